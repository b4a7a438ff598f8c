/*
 * Stand-in for the NetEase IM UI kit's team chat screen (the UI kit is not served): lists the
 * messages of the team (from the in-memory IM service, LocalImServer), each as the row of the view
 * holder registered for its attachment (NimUIKit.registerMsgItemViewHolder), else as its JSON.
 */
package com.netease.nim.uikit.session;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.LocalImServer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a team's messages from LocalImServer, reloaded only in onResume, each row made by a new
 * instance of the view holder registered for its attachment class, else shown as the attachment's
 * JSON; unlike the UI kit's team chat, this stub has no input for sending.
 */
public class TeamMessageActivity extends FragmentActivity {

    public static final String EXTRA_TEAM_ID = "team_id";

    private final List<IMMessage> messages = new ArrayList<IMMessage>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                IMMessage message = messages.get(position);
                Class<? extends MsgViewHolderBase> holderClass = NimUIKit.viewHolderFor(message.getAttachment());
                if (holderClass != null) {
                    try {
                        return holderClass.newInstance().getView(TeamMessageActivity.this, message, parent);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
                TextView text = new TextView(TeamMessageActivity.this);
                text.setText(message.getAttachment() == null ? "" : message.getAttachment().toJson(false));
                return text;
            }
        };
        list.setAdapter(adapter);
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        messages.clear();
        messages.addAll(LocalImServer.messagesOf(getIntent().getStringExtra(EXTRA_TEAM_ID)));
        adapter.notifyDataSetChanged();
    }
}
