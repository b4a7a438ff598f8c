/*
 * Stand-in for the NetEase IM cloud and this client's line to it, kept in memory. It knows the
 * accounts that have logged in and the messages sent into each conversation (by session id, for the
 * app the team of a class). This client:
 * - login: an account with a token logs in (status LOGINING, then LOGINED); logout: UNLOGIN.
 *   Each change of status reaches the observers registered through AuthServiceObserver.
 * - sendMessage: while logged in, the message is kept in its conversation; otherwise it fails.
 * - fetchUserInfo: the profiles of the accounts that have logged in here.
 * Outcomes and events are delivered on the main thread. The app itself never calls this class;
 * loginOnOtherDevice, messagesOf and reset are there for the tests.
 */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocalImServer {

    /** onFailed code: no account or token given. */
    public static final int CODE_BAD_LOGIN = 400;
    /** onFailed code: a message sent while not logged in. */
    public static final int CODE_NOT_LOGGED_IN = 403;

    private static final Set<String> accounts = new LinkedHashSet<String>();
    private static final Map<String, List<IMMessage>> conversations = new HashMap<String, List<IMMessage>>();
    private static final List<Observer<StatusCode>> statusObservers = new ArrayList<Observer<StatusCode>>();
    private static String account;
    private static StatusCode status = StatusCode.UNLOGIN;

    private LocalImServer() {
    }

    static <T> T service(Class<T> service) {
        Object impl;
        if (service == AuthService.class) {
            impl = new Auth();
        } else if (service == AuthServiceObserver.class) {
            impl = new AuthObserver();
        } else if (service == MsgService.class) {
            impl = new Messages();
        } else if (service == UserService.class) {
            impl = new Users();
        } else {
            throw new IllegalArgumentException("no IM service " + service.getName());
        }
        return service.cast(impl);
    }

    static synchronized StatusCode status() {
        return status;
    }

    /** The account this client is logged in with, null when it is not. */
    public static synchronized String account() {
        return account;
    }

    /** The account logs in on another device: this client, if logged in with it, is put out (KICKOUT). */
    public static synchronized void loginOnOtherDevice(String otherAccount) {
        accounts.add(otherAccount);
        if (otherAccount != null && otherAccount.equals(account) && status == StatusCode.LOGINED) {
            account = null;
            setStatus(StatusCode.KICKOUT);
        }
    }

    /** The messages of a conversation, oldest first. */
    public static synchronized List<IMMessage> messagesOf(String sessionId) {
        List<IMMessage> messages = conversations.get(sessionId);
        return messages == null ? new ArrayList<IMMessage>() : new ArrayList<IMMessage>(messages);
    }

    /** Forgets everything: accounts, messages, observers; this client is logged out. */
    public static synchronized void reset() {
        accounts.clear();
        conversations.clear();
        statusObservers.clear();
        account = null;
        status = StatusCode.UNLOGIN;
    }

    private static void setStatus(final StatusCode newStatus) {
        status = newStatus;
        final List<Observer<StatusCode>> observers = new ArrayList<Observer<StatusCode>>(statusObservers);
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<StatusCode> observer : observers) {
                    observer.onEvent(newStatus);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** An outcome known at once, handed to the callback on the main thread once one is set. */
    private static final class Outcome<T> implements InvocationFuture<T> {

        private final T result;
        private final int failure;

        Outcome(T result, int failure) {
            this.result = result;
            this.failure = failure;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (failure != 0) {
                        callback.onFailed(failure);
                    } else {
                        callback.onSuccess(result);
                    }
                }
            });
        }
    }

    private static final class Auth implements AuthService {

        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            synchronized (LocalImServer.class) {
                if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                    return new Outcome<LoginInfo>(null, CODE_BAD_LOGIN);
                }
                accounts.add(info.getAccount());
                account = info.getAccount();
                setStatus(StatusCode.LOGINING);
                setStatus(StatusCode.LOGINED);
                return new Outcome<LoginInfo>(info, 0);
            }
        }

        @Override
        public void logout() {
            synchronized (LocalImServer.class) {
                account = null;
                if (status != StatusCode.UNLOGIN) {
                    setStatus(StatusCode.UNLOGIN);
                }
            }
        }
    }

    private static final class AuthObserver implements AuthServiceObserver {

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            synchronized (LocalImServer.class) {
                if (!register) {
                    statusObservers.remove(observer);
                } else if (observer != null && !statusObservers.contains(observer)) {
                    statusObservers.add(observer);
                }
            }
        }
    }

    private static final class Messages implements MsgService {

        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            synchronized (LocalImServer.class) {
                if (status != StatusCode.LOGINED) {
                    return new Outcome<Void>(null, CODE_NOT_LOGGED_IN);
                }
                List<IMMessage> messages = conversations.get(message.getSessionId());
                if (messages == null) {
                    messages = new ArrayList<IMMessage>();
                    conversations.put(message.getSessionId(), messages);
                }
                if (!(resend && messages.contains(message))) {
                    messages.add(message);
                }
                return new Outcome<Void>(null, 0);
            }
        }
    }

    private static final class Users implements UserService {

        @Override
        public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> wanted) {
            synchronized (LocalImServer.class) {
                List<NimUserInfo> infos = new ArrayList<NimUserInfo>();
                for (String one : wanted) {
                    if (accounts.contains(one)) {
                        infos.add(new NimUserInfo(one));
                    }
                }
                return new Outcome<List<NimUserInfo>>(infos, 0);
            }
        }
    }
}
