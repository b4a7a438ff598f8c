/*
 * Asks the IM SDK's UserService to fetch profile data for a list of accounts. The asynchronous
 * result is delivered to the request callback below.
 */
package com.gardano.yzw.groupchat;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoFetcher {

    public static void fetchUserInfos(ArrayList<String> accounts) {
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                // The callback is raw, so the result arrives as Object and is cast to
                // List<NimUserInfo> before it is passed on.
                handleUserInfos((List<NimUserInfo>) object);
            }

            public void handleUserInfos(List<NimUserInfo> users) {
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

}
