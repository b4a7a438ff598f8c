package com.gardano.yzw.groupchat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.YZQMsgNumBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.gardano.yzw.yzqnew.YZQLineActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassChatListActivity extends BaseTitleActivity {
    private LinearLayout yzqClickLayout;
    private TextView msgCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarBackground(R.color.title_pink);
        setTitleText("私信");
        setContentView(R.layout.activity_class_chat_list);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_content,
                            ClassChatListFragment.newInstance()).commit();
        }
        yzqClickLayout = (LinearLayout) findViewById(R.id.yzq_click);
        yzqClickLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtils.startActivitySlideRight(ClassChatListActivity.this,
                        YZQLineActivity.class);
            }
        });
        msgCountView = (TextView) findViewById(R.id.yzq_msg_count);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMsgNum();
    }

    private void loadMsgNum() {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        postRequestWithListener(ApiUrls.getInstance().getMsgNum2Url, params2,
                new JsonResponseHandler(this, YZQMsgNumBean.class) {

                    @Override
                    protected void onSuccess(Serializable data) {
                        showMsgNum((YZQMsgNumBean) data);
                    }

                    @Override
                    protected void onSuccess(ArrayList data) {
                    }

                    protected void showMsgNum(YZQMsgNumBean msg_bean) {
                        if (msg_bean == null) {
                            msgCountView.setVisibility(View.GONE);
                        } else if (TextUtils.isEmpty(msg_bean.getMsgnum())
                                || "0".equals(msg_bean.getMsgnum())) {
                            msgCountView.setVisibility(View.GONE);
                        } else {
                            msgCountView.setVisibility(View.VISIBLE);
                            if (msg_bean.getMsgnum().length() >= 3) {
                                msgCountView.setText("99+");
                            } else {
                                msgCountView.setText(msg_bean.getMsgnum());
                            }

                        }
                    }

                    @Override
                    protected void onMsg(String msgcode, String message) {
                        msgCountView.setVisibility(View.GONE);
                    }

                    @Override
                    protected void onFailure(String errormsg) {
                        msgCountView.setVisibility(View.GONE);
                    }
                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        msgCountView.setVisibility(View.GONE);
                    }
                });
    }

}
