/*
 * Stand-in for the NetEase IM SDK's UserService: fetches the IM profiles of accounts from the
 * in-memory IM service (LocalImServer); accounts it does not know are left out.
 */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public interface UserService {

    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);
}
