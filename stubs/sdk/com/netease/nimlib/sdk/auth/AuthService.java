/*
 * Stand-in for the NetEase IM SDK's AuthService: logs this client in and out of the in-memory IM
 * service (LocalImServer).
 */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {

    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
