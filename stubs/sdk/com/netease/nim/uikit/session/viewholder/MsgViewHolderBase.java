/*
 * Stand-in for the NetEase IM UI kit's MsgViewHolderBase (the UI kit is not served): one chat row.
 * getView makes the row from getContentResId the first time, then binds the message each time; a
 * tap on the row calls onItemClick. A message is received when another account than the UI kit's
 * wrote it.
 */
package com.netease.nim.uikit.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {

    protected Context context;
    protected IMMessage message;
    private View view;

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected void onItemClick() {
    }

    protected boolean isReceivedMessage() {
        return message.getFromAccount() == null || !message.getFromAccount().equals(NimUIKit.getAccount());
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    public View getView(Context context, IMMessage message, ViewGroup parent) {
        this.message = message;
        if (view == null) {
            this.context = context;
            view = LayoutInflater.from(context).inflate(getContentResId(), parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick();
                }
            });
            inflateContentView();
        }
        bindContentView();
        return view;
    }
}
