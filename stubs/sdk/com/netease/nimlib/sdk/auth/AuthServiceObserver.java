/*
 * Stand-in for the NetEase IM SDK's AuthServiceObserver: (un)registers observers of this client's
 * online status; each change of status reaches them.
 */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public interface AuthServiceObserver {

    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
