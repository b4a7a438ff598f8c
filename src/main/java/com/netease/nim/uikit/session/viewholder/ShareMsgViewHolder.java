/*
 * Renders a chat message carrying a ShareAttachment as a card with a logo, title and content, and
 * opens a detail screen when the card is tapped. getContentResId names the card layout,
 * inflateContentView caches its three views, and bindContentView later fills them from the current
 * message, so the views must be looked up before binding. Binding and click handling both cast the
 * message attachment and read its shareInfo; the attachment type picks the logo placeholder and
 * the screen that a tap opens.
 */
package com.netease.nim.uikit.session.viewholder;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.groupchat.ShareTeamDetailActivity;
import com.gardano.yzw.groupchat.attachment.ShareAttachment;
import com.gardano.yzw.ui.activity.yizishare.YZHuoDongDetailActivity;
import com.gardano.yzw.util.IntentUtils;
import com.telratix.lib.util.ImageLoader;

public class ShareMsgViewHolder extends MsgViewHolderBase {

    private ImageView mLogo;
    private TextView mTitle;
    private TextView mContent;

    @Override
    protected int getContentResId() {
        return R.layout.nim_chart_msg_item;
    }

    @Override
    protected void inflateContentView() {
        mLogo = (ImageView) findViewById(R.id.share_logo);
        mTitle = (TextView) findViewById(R.id.share_title);
        mContent = (TextView) findViewById(R.id.share_content);
    }

    @Override
    protected void bindContentView() {
        // The cast assumes every message bound here carries a ShareAttachment; the title, content
        // and logo all come from its shareInfo.
        ShareAttachment shareAttachment = (ShareAttachment) message.getAttachment();
        mTitle.setText(shareAttachment.shareInfo.getTitle());
        mContent.setText(shareAttachment.shareInfo.getContent());

        int type = shareAttachment.getType();
        // type 9 shows the honor logo as placeholder
        int default_pic = 9 == type ? R.drawable.ic_honor_logo : R.drawable.ic_icon_default_white1;

        ImageLoader.displayImage(context,mLogo,shareAttachment.shareInfo.getLogo(),default_pic);
        // A null or empty title hides the title view, and the else branch sets it visible again so
        // that state does not carry over if the same views are bound again.
        if (TextUtils.isEmpty(shareAttachment.shareInfo.getTitle())) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
        }

        // Received cards use a dark color resource for both text views and sent cards use white.
        if (isReceivedMessage()) {
            mTitle.setTextColor(context.getResources().getColor(R.color.color_black_b3000000));
            mContent.setTextColor(context.getResources().getColor(R.color.color_black_b3000000));
        } else {
            mTitle.setTextColor(Color.WHITE);
            mContent.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onItemClick() {
        ShareAttachment shareAttachment = (ShareAttachment) message.getAttachment();
        // A null attachment makes the tap do nothing.
        if (shareAttachment != null) {
            // type 8 opens the activity detail page
            if (8 == shareAttachment.getType()) {
                Bundle bundle = new Bundle();
                bundle.putString("LOAD_URL", shareAttachment.shareInfo.getLink());
                bundle.putInt("PAGE_TYPE", 0);
                bundle.putString("ACTIVITY_ID",shareAttachment.shareInfo.getShareId());
                IntentUtils.startActivitySlideRightWithBundle(context, YZHuoDongDetailActivity.class, bundle);
            } else {
                // Every other type, including 9, passes the whole shareInfo as a Serializable
                // under SHARE_INFO to the team share detail screen.
                Bundle bundle = new Bundle();
                bundle.putSerializable("SHARE_INFO", shareAttachment.shareInfo);
                IntentUtils.startActivitySlideRightWithBundle(context, ShareTeamDetailActivity.class, bundle);

            }
        }
    }
}
