/*
 * Stand-in for the NetEase IM UI kit's DataCacheManager (the UI kit is not served): after a login it
 * fills, in the background, its cache of IM profiles with the one of the UI kit's account.
 */
package com.netease.nim.uikit.cache;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataCacheManager {

    private static final Map<String, NimUserInfo> userInfos = new ConcurrentHashMap<String, NimUserInfo>();

    private DataCacheManager() {
    }

    public static void buildDataCacheAsync() {
        String account = NimUIKit.getAccount();
        if (account == null) {
            return;
        }
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account))
                .setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<NimUserInfo> infos) {
                        for (NimUserInfo info : infos) {
                            userInfos.put(info.getAccount(), info);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
    }

    /** The cached profile of the account, null when it is not cached. */
    public static NimUserInfo getUserInfo(String account) {
        return userInfos.get(account);
    }
}
