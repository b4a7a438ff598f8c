/*
 * Stand-in for the NetEase IM SDK's StatusCode: the online status of this client.
 */
package com.netease.nimlib.sdk;

public enum StatusCode {

    /** Not logged in (also after a logout). */
    UNLOGIN(0),
    LOGINING(1),
    LOGINED(2),
    /** The account logged in on another device, which put this one out. */
    KICKOUT(3);

    private final int value;

    StatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
