/*
 * Stand-in for the NetEase IM SDK's NimUserInfo: the IM profile of an account.
 */
package com.netease.nimlib.sdk.uinfo.model;

public final class NimUserInfo {

    private final String account;

    public NimUserInfo(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
