package com.gardano.yzw.groupchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseNetworkActivity;
import com.gardano.yzw.model.SearchResult;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchTeamMemberAcyivity extends BaseNetworkActivity {
    private ImageView avatarView, backButton;
    private TextView nameView, phoneView, noDataView, titleView, searchMsgView;
    private LinearLayout resultLayout, itemLayout;
    private String teamId;
    private SearchView searchView;
    private KickoutObserver searchHelper;
    private ArrayList<String> netAccounts = new ArrayList<String>();
    private ArrayList<String> userIds = new ArrayList<String>();
    
    public static void start(Context ctx, Bundle bundle) {
        IntentUtils.startActivityForResultWithBundle(ctx, SearchTeamMemberAcyivity.class, bundle, 202);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamId = getIntent().getStringExtra("NET_TEAM_ID");
        setContentView(R.layout.activity_search_team_member);
        initViews();
        searchHelper = new KickoutObserver();
        searchHelper.startObserving(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchHelper.stopObserving();
    }
    
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.yzab_iv_back);
        titleView = (TextView) findViewById(R.id.title);
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setIconified(true);
        TextView textView = (TextView) searchView
                .findViewById(R.id.search_src_text);
        textView.setTextColor(Color.WHITE);
        textView.setHintTextColor(getResources().getColor(
                R.color.color_f75f98));
        textView.setHintTextColor(getResources().getColor(
                R.color.color_AAAAAA));
        ImageView closeButton = (ImageView) searchView
                .findViewById(R.id.search_mag_icon);
        closeButton.setImageResource(R.drawable.search_view_icon);

        searchView.setIconifiedByDefault(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String key) {
                searchMember(key);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String key) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                return false;
            }
        });
        nameView = (TextView) findViewById(R.id.name);
        noDataView = (TextView) findViewById(R.id.no_data);
        noDataView.setVisibility(View.VISIBLE);
        noDataView.setText(R.string.search_page_hide);
        phoneView = (TextView) findViewById(R.id.phone);
        searchMsgView = (TextView) findViewById(R.id.seach_msg);
        avatarView = (ImageView) findViewById(R.id.user_avater);
        resultLayout = (LinearLayout) findViewById(R.id.search_result);
        itemLayout = (LinearLayout) findViewById(R.id.search_item);
        itemLayout.setOnClickListener(new View.OnClickListener() {
        	

			@Override
			public void onClick(View v) {
				String userId = YZApplication.getInstance().getLoggedInUser().getUser_id();
				if(!userIds.contains(userId)){
					returnResult(netAccounts, userIds);		
				}else{
					ToastUtils.show("已经加入该群了");
				}
			}
		});
    }
    /**
     * 返回数据
     */
    public void returnResult(
            ArrayList<String> accounts,ArrayList<String> userIds) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("RESULT_DATA", accounts);
        intent.putStringArrayListExtra("RESULT_USER", userIds);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void searchMember(String key) {
        if (TextUtils.isEmpty(key)) {
            ToastUtils.show("请输入搜索条件");
            return;
        }
        showLoading();
        noDataView.setVisibility(View.GONE);
        params.clear();
        params.put("token", YZApplication.getInstance().getToken());
        params.put("word", key);
        params.put("group_id",teamId);
        params.put("vcode", CommonUtils.getVersionName(this));
        headers.clear();
        headers.put("param", SignUtil.encryptParams(params));
        headers.put("sign", SignUtil.buildSign(params));
        postRequestWithListener(ApiUrls.getInstance().searchUserUrl, headers,
                new JsonResponseHandler(this, SearchResult.class) {

                    @Override
                    protected void onSuccess(Serializable data) {
                        showResult((SearchResult) data);
                    }

                    @Override
                    protected void onSuccess(ArrayList data) {

                    }

                    protected void showResult(SearchResult result) {
                    	netAccounts.clear();
                    	userIds.clear();
                        hideLoading();
                        if (result != null) {
                            resultLayout.setVisibility(View.VISIBLE);
                            nameView.setText(result.getName());
                            searchMsgView.setText(result.getName()+"/"+result.getPhone());
                            ImageLoader.load(SearchTeamMemberAcyivity.this,
                                    avatarView, result.getLogo(),
                                    R.drawable.ic_icon_default_white);
                            phoneView.setText("手机号：  " + result.getPhone());
                            netAccounts.add(result.getNet_account());
                            userIds.add(result.getUser_id());
                        } else {
                            resultLayout.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                            noDataView.setText("该用户不存在，请重新搜索");
                        }
                    }

                    @Override
                    protected void onMsg(String msgcode, String message) {
                        hideLoading();
                        noDataView.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                        noDataView.setText("搜索失败，请检查网络");
                    }

                    @Override
                    protected void onFailure(String errormsg) {
                        hideLoading();
                        noDataView.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                        noDataView.setText("搜索失败，请检查网络");
                    }

                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        noDataView.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                        noDataView.setText("搜索失败，请检查网络");
                    }
                });

    }
}
