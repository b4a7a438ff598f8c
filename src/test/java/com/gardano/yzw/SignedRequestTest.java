/*
 * Sends a signed request through MainActivity.postRequest to the ApiServer that TestServer.start
 * runs for each test. A JsonResponseHandler subclass records in result whatever it receives. Each
 * test then waits with TestServer.idleUntil, for up to 10 s, until result[0] is set, and checks
 * it.
 */
package com.gardano.yzw;

import android.widget.TextView;

import com.gardano.app.YZApplication;
import com.gardano.server.ApiServer;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.VersionBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.SignUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A request goes out through the app's BaseNetworkActivity.postRequest with SignUtil's "param" and
 * "sign"; the server stand-in decodes it, answers from its store, and the app's
 * JsonResponseHandler hands the decoded data (or the error code) on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {

    /**
     * A new server is started before each test and stopped after it.
     */
    private ApiServer server;
    private MainActivity activity;
    /**
     * Slot 0 holds whatever arrived first: a bean, a list, a failure message or an error code.
     * Slot 1 holds the message from onMsg. An array is used because the anonymous handlers cannot
     * assign to the test's locals.
     */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Saves user "1" with this token, which versionHeaders then reads back through getToken, so
     * logIn must run first.
     */
    private void logIn(String token) {
        UserBean user = new UserBean();
        user.setUser_id("1");
        user.setToken(token);
        YZApplication.getInstance().saveUser(user);
    }

    /** The map as the app's screens send it: param and sign over the same TreeMap. */
    private static Map<String, String> signed(Map<String, String> headers) {
        Map<String, String> params = new TreeMap<>();
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));
        return params;
    }

    /**
     * The token is read when this is called, so it reflects the latest logIn.
     */
    private Map<String, String> versionHeaders() {
        Map<String, String> headers = new TreeMap<>();
        headers.put("token", YZApplication.getInstance().getToken());
        headers.put("os_type", "2");
        headers.put("local_version", "1.0");
        headers.put("vcode", "1.0");
        return headers;
    }

    @Test
    public void checkVersionAnswersTheConfigAndTheUsersUnreadMessages() throws Exception {
        // The token the server's store holds for the seed user that the unread count below refers
        // to.
        logIn("seed-token-1");
        activity.postRequest(ApiUrls.getInstance().checkVersionUrl, signed(versionHeaders()),
                new JsonResponseHandler<VersionBean>(activity, VersionBean.class) {
                    @Override
                    protected void onSuccess(VersionBean version) {
                        result[0] = version;
                    }

                    @Override
                    protected void onSuccess(ArrayList<VersionBean> list) {
                        result[0] = list;
                    }

                    @Override
                    protected void onFailure(String msg) {
                        result[0] = msg;
                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                        result[0] = code;
                    }
                });
        // The wait ends as soon as any of the four callbacks writes result[0].
        TestServer.idleUntil(() -> result[0] != null, 10000);

        // The cast means a failure message or code in result[0] throws ClassCastException here
        // rather than failing an assertion.
        VersionBean version = (VersionBean) result[0];
        assertEquals("2.1.0", version.getDance_version());
        assertEquals("1", version.getAndroid_force_version_code());
        assertEquals(1, version.getProtocol_version());
        // Two of the seed user's three notices are unread.
        assertEquals("2", version.getMessage_num());
    }

    @Test
    public void anUnknownTokenOnAnEndpointThatNeedsALoginLogsTheUserOut() throws Exception {
        logIn("expired-token");
        // The version headers are reused; the test checks the answer to a token the server does
        // not know.
        activity.postRequest(ApiUrls.getInstance().getPayTypeUrl, signed(versionHeaders()),
                new JsonResponseHandler<Serializable>(activity, Serializable.class) {
                    @Override
                    protected void onSuccess(Serializable data) {
                        result[0] = "success";
                    }

                    @Override
                    protected void onSuccess(ArrayList<Serializable> list) {
                        result[0] = "success";
                    }

                    @Override
                    protected void onFailure(String msg) {
                        result[0] = msg;
                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                        result[0] = code;
                        result[1] = msg;
                    }
                });
        TestServer.idleUntil(() -> result[0] != null, 10000);

        // This code and the message come from onMsg, so the server answered with an error rather
        // than data.
        assertEquals("115", result[0]);
        assertEquals("账号已失效", result[1]);
        // The app's handling of this answer clears the saved user and shows an alert, whose text
        // differs from the server's message.
        assertFalse(YZApplication.getInstance().isLoggedIn());
        // Reads the last AlertDialog shown, which is the one this answer opened.
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("账号已失效，请重新登录", message.getText().toString());
    }
}
