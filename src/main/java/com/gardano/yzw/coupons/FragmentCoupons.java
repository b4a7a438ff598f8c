/*
 * Lists the signed-in user's coupons in one tab, either usable or unusable. The flag set by the id
 * constructor travels in the arguments and is read back in onCreateView. Each onResume and each
 * pull from the top posts a signed request, and resolveMyCouponsData parses the reply. It then
 * installs a fresh CouponsListAdapter or shows a message in mtvNo. initView runs in onCreateView,
 * before onResume sends the first request, so plv, mListView and mtvNo exist when replies come
 * back.
 */
package com.gardano.yzw.coupons;

import com.gardano.yzw.model.Coupons;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.fragment.YZBaseFragment;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.GsonUtils;
import com.telratix.lib.util.ToastUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 优惠券各个对应界面显示的fragment
 */
public class FragmentCoupons extends YZBaseFragment {

    private PullToRefreshListView plv;
    private ListView mListView;
    private CouponsListAdapter adapter;
    /**
     * The backing list handed to each new adapter; it is cleared before each refresh and before
     * each refill.
     */
    private List<Coupons> mList = new ArrayList<Coupons>();
    private boolean misSelect = false;
    private int start = 1;

    private TextView mtvNo;
    private int id;
    /**
     * Read back from the arguments in onCreateView, so the value chosen in the constructor reaches
     * the rows even after the fragment is recreated.
     */
    private boolean mIsUseful = false;
    private View view;

    public FragmentCoupons() {

    }
    

    /**
     * An id of 1 marks the usable list. Any other id leaves mIsUseful false. mIsUseful is kept in
     * the arguments, which a fragment recreated by the system gets back.
     */
    public FragmentCoupons(int id) {
        super();
        this.id = id;
        if(id == 1){
            mIsUseful = true;
        } else if(id == 2){
            mIsUseful = false;
        }
        Bundle args = new Bundle();
        args.putBoolean("is_useful", mIsUseful);
        setArguments(args);
    }


    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_coupons, null);
        // A fragment made with the no-argument constructor has no arguments, so it shows the
        // unusable style.
        mIsUseful = getArguments() != null && getArguments().getBoolean("is_useful");
        initView(view);

        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads the list.
        sendMyCouponsRequest();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests keyed by the coupon list URL that sendMyCouponsRequest posts
        // to.
        YZApplication.getInstance().cancelPendingRequests(
                Config.getInstance().GET_MYCOUPONS);
    }
    
    //发送请求
    private void sendMyCouponsRequest() {
        // Both maps are TreeMaps, so Util.getParams and Util.getSign see the keys in sorted order.
        // The type sent is "1" for every tab; mIsUseful only changes how the rows are drawn.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("token", YZApplication.getInstance().getToken());
        map.put("type", "1");
        Map<String, String> params = new TreeMap<String, String>();
        params.put("param", Util.getParams(map));
        params.put("sign", Util.getSign(map));
        // Without an attached activity no dialog or listener can be built, so nothing is sent.
        if (this.getActivity() != null) {
            showProgressDialog();
            sendPost4LilstRequest(Config.getInstance().GET_MYCOUPONS, params,
                    null, plv,
                    new BaseAuth4ListResponseListener<Coupons>(getActivity()) {
                        
                        // Both handlers end the refresh animation and set the mode back to
                        // pull-from-start, so the next pull works the same whichever way the reply
                        // ended.
                        @Override
                        protected void processEmptyData(String response) {
                            ToastUtils.show(R.string.net_no);
                            plv.onRefreshComplete();
                            plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            dismissDialog();
                        }
                        
                        @Override
                        protected void processData(String response) {
                            dismissDialog();
                            plv.onRefreshComplete();
                            plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            resolveMyCouponsData(response);
                        }
                    });
        }
    }
    
    //解析数据
    private void resolveMyCouponsData(String response) {
        ReturnData<List<Coupons>> rd = new ReturnData<List<Coupons>>();
        // Parse errors are swallowed, and fields set before the failure keep their values. If code
        // "200" was read but data fails to parse, data stays null and "优惠券列表为空" is shown.
        try {
            JSONObject jo = new JSONObject(response);
            rd.setCode(jo.getString("code"));
            rd.setMsg(jo.getString("msg"));
            List<Coupons> listdata = (List<Coupons>) GsonUtils.fromJson(
                    jo.getString("data"),
                    new TypeToken<List<Coupons>>() {
                    }.getType());
            rd.setData(listdata);
        } catch (Exception e) {
        }
        // "200" is success. "115" means the login check failed and opens the login dialog. Any
        // other code, or none, keeps the current list and toasts the server message.
        if(TextUtils.equals(rd.getCode(), "200")){
            if(rd.getData() != null){
                if(getActivity() != null){
                    // An empty result still gets a fresh adapter, so old rows disappear, and a
                    // text notice is shown.
                    if (rd.getData().size() == 0) {// 没有数据
                        mList.clear();
                        mListView.setAdapter(new CouponsListAdapter(
                            getActivity(), mList, 0, mIsUseful, misSelect));
                        mListView.setVisibility(View.VISIBLE);
                        mtvNo.setVisibility(View.VISIBLE);
                        mtvNo.setText("没有可用优惠券");
                    } else {// 有可用的优惠券
                        mList.clear();
                        mList.addAll(rd.getData());
                        mListView.setVisibility(View.VISIBLE);
                        mtvNo.setVisibility(View.GONE);
                        mListView.setAdapter(new CouponsListAdapter(
                            getActivity(), mList, 0, mIsUseful, misSelect));
                    }
                } else {
                    // Reached when the fragment has no activity; tapping the message resets start
                    // and sends the request again.
                    mListView.setVisibility(View.VISIBLE);
                    mtvNo.setVisibility(View.VISIBLE);
                    mtvNo.setText("获取失败，下拉重新获取");
                    mtvNo.setOnClickListener(new View.OnClickListener() {
    
                        @Override
                        public void onClick(View v) {
                            start = 1;
                            sendMyCouponsRequest();
    
                        }
                    });
                }
            } else {
                mListView.setVisibility(View.VISIBLE);
                mtvNo.setVisibility(View.VISIBLE);
                mtvNo.setText("优惠券列表为空");
            }
        } else if (TextUtils.equals(rd.getCode(), "115")) {
            ToastUtils.show(rd.getMsg());
            if(getActivity()!= null){
                DialogUtils.showLoginDialogNew(getActivity(), "用户信息验证失败，请重新登录！");
            }
        }else {
            // Whether the empty notice shows depends on rows kept from an earlier successful
            // reply.
            if(mList.size()==0){
                //现在没能获取到数据
                mtvNo.setVisibility(View.VISIBLE);
                mtvNo.setText("优惠券列表为空");
            } else {
                mtvNo.setVisibility(View.GONE);
            }
            ToastUtils.show(rd.getMsg());
        }
    }

    /**
     * 初始化view
     * 
     */
    private void initView(View rootView) {
        // mtvNo stays hidden until a reply needs a message.
        mtvNo = (TextView) rootView.findViewById(R.id.fco_tv_no);
        mtvNo.setVisibility(View.GONE);
        plv = (PullToRefreshListView) rootView.findViewById(R.id.fco_lv_coupons);
        mListView = plv.getRefreshableView();
        plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // getLoadingLayoutProxy(false, true) addresses only the end loading layout, so these three
        // labels apply to pulls from the end.
        plv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loading_now));// 刚拉动时，显示的提示
        plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.loading));// 刷新时
        plv.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.release_to_load));// 拉动达到一定距离时，显示的提示
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                if(getActivity() != null){
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            Util.getCurrentTime(getActivity()));
                }
                // Only a pull from the top clears and reloads; a pull from the end does nothing,
                // and the mode set above allows only pulls from the top.
                if (plv.isHeaderShown()) {
                    mList.clear();
                    // The list is told at once: laying out a list whose rows changed unnoticed throws.
                    mListView.setAdapter(new CouponsListAdapter(
                        getActivity(), mList, 0, mIsUseful, misSelect));
                    start = 1;
                    sendMyCouponsRequest();
                } else if (plv.isFooterShown()) {
                }
            }

        });

        // The 8dp divider is converted to pixels; without an activity the raw value 8 is used as
        // pixels.
        if(getActivity() != null){
            mListView.setDividerHeight(Util.dip2px(getActivity(), 8));
        }else {
            mListView.setDividerHeight(8);
        }
    }

}
