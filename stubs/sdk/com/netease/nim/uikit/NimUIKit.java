/*
 * Stand-in for the NetEase IM UI kit's NimUIKit (the UI kit is not served): keeps the account the
 * chat views belong to, which tells sent messages from received ones; keeps the chat row
 * (MsgViewHolderBase) registered for each kind of custom message; opens a team's chat
 * (TeamMessageActivity).
 */
package com.netease.nim.uikit;

import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.session.TeamMessageActivity;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.util.HashMap;
import java.util.Map;

public final class NimUIKit {

    private static String account;
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders =
            new HashMap<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>>();

    private NimUIKit() {
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static String getAccount() {
        return account;
    }

    /** Messages whose attachment is of this class are shown by rows of the view holder class. */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attachment,
                                                 Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attachment, viewHolder);
    }

    /** The view holder class registered for the attachment's class, or null. */
    public static Class<? extends MsgViewHolderBase> viewHolderFor(MsgAttachment attachment) {
        return attachment == null ? null : viewHolders.get(attachment.getClass());
    }

    /** Opens the chat of the team (its IM session id). */
    public static void startTeamSession(Context context, String teamId) {
        Intent intent = new Intent(context, TeamMessageActivity.class);
        intent.putExtra(TeamMessageActivity.EXTRA_TEAM_ID, teamId);
        context.startActivity(intent);
    }
}
