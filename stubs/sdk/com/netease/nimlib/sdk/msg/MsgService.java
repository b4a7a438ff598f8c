/*
 * Stand-in for the NetEase IM SDK's MsgService: sends a message into its conversation on the
 * in-memory IM service (LocalImServer).
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgService {

    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);
}
