/*
 * Shows the user's chat groups in a list and opens the IM UI kit's team session for the tapped
 * one. Each onResume posts a signed request carrying the app token and version name. A list
 * response replaces the adapter contents and switches the empty-state text on or off. The list
 * view, adapter and empty view are set up in initView when the view is created, before any request
 * can start from onResume.
 */
package com.gardano.yzw.groupchat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseNetworkFragment;
import com.gardano.yzw.model.ClassChatModel;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.netease.nim.uikit.NimUIKit;
import com.telratix.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The user's class and family groups; a tap opens the group's chat (the IM UI kit's team session).
 */
public class ClassChatListFragment extends BaseNetworkFragment {

    private ListView listView;
    private TextView emptyView;
    /**
     * Holds the group rows. The list-success callback refills it, and the item click reads the
     * tapped row's net group id from it.
     */
    private ArrayAdapter<ClassChatModel> adapter;

    public static ClassChatListFragment newInstance() {
        return new ClassChatListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_chat_list, container, false);
        // initView runs on the freshly inflated view here, so the fields are set before onResume
        // triggers loadGroups.
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        listView = (ListView) view.findViewById(R.id.fccl_lv_groups);
        emptyView = (TextView) view.findViewById(R.id.fccl_tv_empty);
        // ArrayAdapter first writes each item's toString into icc_tv_name; getView then overwrites
        // that text with getName and fills the type label.
        adapter = new ArrayAdapter<ClassChatModel>(getActivity(), R.layout.item_class_chat, R.id.icc_tv_name) {
            // A type of "1" shows 班级群 (class group). Any other value, null included, shows 家庭群
            // (family group), and putting the constant first in equals keeps a null type from
            // throwing.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row, so only the two texts need setting.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.icc_tv_name)).setText(getItem(position).getName());
                ((TextView) row.findViewById(R.id.icc_tv_type)).setText(
                        "1".equals(getItem(position).getType()) ? "班级群" : "家庭群");
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's net group id is the team id handed to the IM session.
                NimUIKit.startTeamSession(getActivity(), adapter.getItem(position).getNet_groupid());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after the user returns from a chat or
        // another screen.
        loadGroups();
    }

    private void loadGroups() {
        // A TreeMap iterates its keys in sorted order, token then vcode, so the encryption and the
        // signature both see the same key order on every call.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("token", YZApplication.getInstance().getToken());
        map.put("vcode", CommonUtils.getVersionName(getActivity()));
        Map<String, String> params = new TreeMap<String, String>();
        // The server receives only the encrypted payload and its signature, both built from the
        // same map; the token is not sent as a field of its own.
        params.put("param", SignUtil.encryptParams(map));
        params.put("sign", SignUtil.buildSign(map));
        postRequestWithListener(ApiUrls.getInstance().getGroupListUrl, params,
                new JsonResponseHandler<ClassChatModel>(getActivity(), ClassChatModel.class) {
                    @Override
                    protected void onSuccess(ClassChatModel model) {
                    }

                    @Override
                    protected void onSuccess(ArrayList<ClassChatModel> list) {
                        // Clearing first keeps repeated resumes from stacking duplicate rows.
                        adapter.clear();
                        adapter.addAll(list);
                        // An empty list shows the empty text, and any rows hide it.
                        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // A failed call shows the generic network-error string, not the message
                        // passed in.
                        ToastUtils.show(R.string.net_error);
                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                        // Server messages are shown as sent, and the code is ignored.
                        ToastUtils.show(msg);
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley transport errors go to the base fragment's onError.
                        onError(error);
                    }
                });
    }
}
