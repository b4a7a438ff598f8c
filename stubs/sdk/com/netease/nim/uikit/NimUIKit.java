/*
 * Stand-in for the NetEase IM UI kit's NimUIKit (the UI kit is not served): keeps the account the
 * chat views belong to, which tells sent messages from received ones.
 */
package com.netease.nim.uikit;

public final class NimUIKit {

    private static String account;

    private NimUIKit() {
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static String getAccount() {
        return account;
    }
}
