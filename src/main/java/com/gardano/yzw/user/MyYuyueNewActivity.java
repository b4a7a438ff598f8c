/*
 * Shows the user's bookings page by page in a pull-to-refresh list, colours each row by comparing
 * its lesson date with today's date, opens the map for a tapped row's branch and lets the user
 * cancel bookings. onResume and the pull-from-start gesture reset start to 1 and call
 * sendMyYuyueRequest. The response goes to resolveMyYuyueData, which appends rows to the shared
 * list, rebuilds the adapter through showListView and advances start, so a pull from the end
 * fetches the next page. Cancelling runs through sendCancleMyYuyueRequest and
 * resolveCancleMyYuyueData, which remove the row from that same list. mIsReload lets a return from
 * the map page skip the reload.
 */
package com.gardano.yzw.user;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.CommonAdapter;
import com.gardano.yzw.dances.util.CommonViewHolder;
import com.gardano.yzw.dances.util.GsonUtils;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.main.MapActivity;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.MyYueyueNew;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;

import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.CircleImageView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预约  加入位置展示功能 新版
 */
public class MyYuyueNewActivity extends YZBaseTitleActivity {

    private ListView mListView;
    private TextView mtvNo;
    private PullToRefreshListView plv;
    /**
     * Stays null until the first non-empty page arrives. showListView then builds a new adapter
     * over list for every page it shows.
     */
    private CommonAdapter<MyYueyueNew> adapter;
    /**
     * Holds the rows of every page loaded so far. The adapter is built over this same instance, so
     * clearing it and notifying the adapter empties the visible list.
     */
    private List<MyYueyueNew> list = new ArrayList<>();

    /**
     * Page number for the next request. It is incremented only after a page that has rows; for
     * example, after pages 1 and 2 have loaded it is 3.
     */
    private int start = 1;// 开始数
    /**
     * Size of list after the previous showListView call. SetListSelection uses it to scroll to the
     * first row of a newly appended page.
     */
    private int nLastItem = 0;// 上次打开列表数
    /**
     * Cleared just before the map page opens. onResume consumes the cleared flag once and sets it
     * back to true.
     */
    private boolean mIsReload = true;
    /**
     * Overwritten each time a row is bound, so it only refers to the cancel view of the row being
     * bound at that moment.
     */
    private TextView mTvCancel = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myyuyuenew);
        setTitle("我的预约");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsReload) {
            // A resume with reload starts again from page 1. Rows already shown are dropped first,
            // so the new first page does not follow stale rows.
            start = 1;
            if (list != null && list.size() > 0) {
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            sendMyYuyueRequest(start);
        } else {
            // 从地图页返回时不刷新
            mIsReload = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //取消网络请求
        YZApplication.getInstance().cancelPendingRequests(
                Config.getInstance().H_MY_YUYUE);
    }

    @Override
    protected void initView() {
        mtvNo = (TextView) findViewById(R.id.amyyn_tv_no);//暂时没有这类预约
        plv = (PullToRefreshListView) findViewById(R.id.amyyn_lv_list);
        mListView = plv.getRefreshableView();

        // Only pull-from-start is enabled at first. resolveMyYuyueData turns on pull-from-end only
        // after a page with rows has arrived.
        plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // These labels belong to the end (footer) loading layout that is used for paging.
        plv.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.loading_now));
        plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.loading));
        plv.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.release_to_load));

        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        Util.getCurrentTime(MyYuyueNewActivity.this));
                // Pulling the header reloads from page 1. Pulling the footer asks for the page
                // that start already points to, without clearing anything.
                if (plv.isHeaderShown()) {
                    start = 1;
                    if (list != null) {
                        list.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    sendMyYuyueRequest(start);
                } else if (plv.isFooterShown()) {
                    sendMyYuyueRequest(start);
                }
            }
        });

        // 添加点击显示地点信息
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyYueyueNew y = (MyYueyueNew) parent.getItemAtPosition(position);

                // 地址信息对象创建并传值
                Branch b = new Branch();
                b.setLatitude(y.getLatitude());
                b.setLongitude(y.getLongitude());
                b.setName(y.getBranch_name());
                b.setLocale(y.getBranch_locale());

                Bundle bundle = new Bundle();
                bundle.putSerializable(MapActivity.BRANCH_INFO, b);

                openActivity(MapActivity.class, bundle);
                // Set after the map page is launched, so the onResume that follows the return
                // keeps the list and its scroll position.
                mIsReload = false;
            }
        });
    }

    // 发送我的预约list请求
    private void sendMyYuyueRequest(int pagenum) {
        // map and params are inherited fields that the cancel request also fills. Clearing them
        // keeps a previous bespeak_id out of this request.
        map.clear();//每次把参数列表清除，再添加
        map.put("token", YZApplication.getInstance().getToken());
        map.put("page_num", String.valueOf(pagenum));
        //生成防止篡改串
        params.clear();
        params.put("param", Util.getParams(map));
        params.put("sign", Util.getSign(map));

        showProgressDialog();

        // Both callbacks end the refresh animation and fall back to pull-from-start. The footer
        // comes back only if resolveMyYuyueData finds rows.
        sendPost4ListAuthRequest(Config.getInstance().H_MY_YUYUE, params, null,
                plv, new BaseAuth4ListResponseListener<MyYueyueNew>(this) {
                    @Override
                    protected void processEmptyData(String response) {
                        ToastUtils.show(R.string.net_no);
                        dismissDialog();
                        plv.onRefreshComplete();
                        plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    @Override
                    protected void processData(String response) {
                        dismissDialog();
                        plv.onRefreshComplete();
                        plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        resolveMyYuyueData(response);
                    }
                });
    }

    /**
     * Expects a JSON object with code, msg and data. Code 200 adds the rows from data, code 115
     * opens the login dialog, and any other code shows msg as a toast. A JSONException, such as a
     * missing msg key, is only printed and leaves list unchanged.
     */
    private void resolveMyYuyueData(String response) {
        ReturnData<List<MyYueyueNew>> rd = new ReturnData<>();
        List<MyYueyueNew> listyuyue = new ArrayList<MyYueyueNew>();
        try {
            JSONObject obj = new JSONObject(response);
            rd.setCode(obj.getString("code"));
            rd.setMsg(obj.getString("msg"));
            String code = rd.getCode();
            if (rd.getCode().equals("200")) {
                String data = obj.getString("data");
                if (data != null) {
                    // data is JSON array text. Each element is taken back out as a string and
                    // turned into a MyYueyueNew by GsonUtils.
                    JSONArray ja = new JSONArray(data);
                    for (int i = 0; i < ja.length(); i++) {
                        listyuyue.add(GsonUtils.fromJson(ja.getString(i),
                                MyYueyueNew.class));
                    }
                    rd.setData(listyuyue);
                } else {
                    ToastUtils.show("您还没有预约的课程，请预约后查看");
                }

                if (rd.getData() != null) {
                    if (rd.getData().size() > 0) {
                        // A page-1 result replaces any rows that are still in the list instead of
                        // being appended after them.
                        if (start == 1 && list.size() > 0) {
                            list.clear();
                        }
                        list.addAll(rd.getData());
                        // Must run before start++, because SetListSelection inside showListView
                        // treats start == 1 as the first page.
                        showListView(list);
                        start++;
                        mtvNo.setVisibility(View.GONE);

                        // BOTH enables pull-from-end, so the next footer pull requests page start.
                        plv.setMode(PullToRefreshBase.Mode.BOTH);
                        plv.getLoadingLayoutProxy(false, true).setPullLabel(
                                getString(R.string.loading_now));
                        plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                                getString(R.string.loading));
                        plv.getLoadingLayoutProxy(false, true).setReleaseLabel(
                                getString(R.string.release_to_load));
                        plv.onRefreshComplete();
                    } else {
                        // An empty page with nothing loaded shows the empty-state text. With rows
                        // already loaded it means there are no further pages, so the footer is
                        // switched off.
                        if (list.isEmpty()) {
                            mtvNo.setVisibility(View.VISIBLE);
                        } else {
                            mtvNo.setVisibility(View.GONE);
                            ToastUtils.show("没有更多数据！");
                        }
                        plv.onRefreshComplete();
                        plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    mtvNo.setVisibility(View.VISIBLE);
                }
                /* 未登陆 */
            } else if (TextUtils.equals(code, "115")) {
                Util.showLoginDialog(this);
            } else {
                ToastUtils.show(rd.getMsg());
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    // 展示列表
    private void showListView(final List<MyYueyueNew> list) {
        if (list != null) {
            if (list.size() == 0) {
                mtvNo.setVisibility(View.VISIBLE);
            } else {
                mtvNo.setVisibility(View.GONE);


                // Binds one row. count is the number of leading rows for which compareDate(today,
                // lesson date) is positive; it stops at the first row that is not. Example: with 5
                // rows where rows 0 and 1 are positive and row 2 is not, count is 2. Rows 0–1 turn
                // gray with the "_gray.jpg" logo and no cancel button. Row 2 is highlighted pink.
                // Rows 3–4 are white with black text and the cancel button. If all 5 rows are
                // positive, count equals nSize and every row is gray.
                adapter = new CommonAdapter<MyYueyueNew>(MyYuyueNewActivity.this, list,
                        R.layout.item_list_myuyuenew) {
                    @Override
                    public void convert(CommonViewHolder holder, final MyYueyueNew y,
                                        final int position, View convertView, ViewGroup parent) {
                        mTvCancel = (TextView) holder.getView(R.id.tv_cancel);
                        // 取消预约
                        mTvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.showCancleDialog(MyYuyueNewActivity.this,
                                        "确定要取消此预约吗？",
                                        new DialogUtils.DialogBaseListener() {
                                            @Override
                                            public void onPositiveClick(DialogInterface dialog, int which) {
                                                // y and position are the item and row index captured
                                                // when this row was bound. They travel through the
                                                // request to resolveCancleMyYuyueData.
                                                sendCancleMyYuyueRequest(y, position);
                                                LogUtils.SystemOut("position onpositiveclick:" + position);
                                                dialog.dismiss();
                                            }

                                        });
                            }
                        });

                        holder.setText(R.id.amyyn_i_tv_title, y.getTitle())
                                .setText(R.id.amyyn_i_tv_time, "时间：" + y.getStart_lesson() + " " + y.getWeek()+ " " + y.getTime_id())
                                .setText(R.id.amyyn_i_tv_local, "地点：" + y.getBranch_name() + " " + y.getClassroom_name())
                                .setText(R.id.amyyn_i_tv_students, "学员：" + y.getStudents());
                        // Loads the normal logo first. The past-row branches below load the gray
                        // variant over it, and the highlight branch keeps this one.
                        ImgLoadUtil.setImageDefaultUrl(y.getLogo(),
                                (CircleImageView) holder.getView(R.id.amyyn_i_iv_logo));
                        final CircleImageView iv = (CircleImageView) holder.getView(R.id.amyyn_i_iv_logo);
                        RelativeLayout layoutItem = (RelativeLayout) holder.getView(R.id.amyyn_i_layout_main);
                        ImageView iconLocation = (ImageView) holder.getView(R.id.amyyn_i_location);
                        // 通过列表时间与系统时间比较，对已上课程进行状态判定 (color:gray)
                        // 获取当前时间
                        String currentTime = Util.formatDatenotime(System
                                .currentTimeMillis());
                        int count = 0;
                        int nSize = list.size();
                        for (int i = 0; i < getCount(); i++) {
                            String startLessonTime = list.get(i).getStart_lesson();
                            int resultCompare = Util.compareDate(currentTime, startLessonTime);
                            if (resultCompare <= 0) {
                                break;
                            }
                            count++;
                        }

                        // 预约列表存在上课时间晚于当前时间，计算位置(pos)
                        if (count < nSize) {
                            final int pos = count;
                            String time = list.get(pos).getStart_lesson();
                            //最近未上课程
                            if (time.equals(y.getStart_lesson())) {
                                layoutItem.setBackgroundColor(Color.parseColor("#FCE8F3"));
                                setTextColor(holder, Color.BLACK);
                                iconLocation.setImageResource(R.drawable.ic_location_pink_small);
                                mTvCancel.setVisibility(View.VISIBLE);
                            } else {
                                //过期课程与未上课程
                                layoutItem.setBackgroundColor(Color.parseColor("#ffffff"));
                                if (position < pos) {
                                    iconLocation.setImageResource(R.drawable.ic_location_gray_small);
                                    ImgLoadUtil.setImageDefaultUrl(
                                            new StringBuilder(String.valueOf(y.getLogo())).append("_gray.jpg").toString(), iv);
                                    setTextColor(holder, Color.parseColor("#ABA9A9"));
                                    mTvCancel.setVisibility(View.GONE);
                                } else {
                                    setTextColor(holder, Color.BLACK);
                                    iconLocation.setImageResource(R.drawable.ic_location_pink_small);
                                    ImgLoadUtil.setImageDefaultUrl(y.getLogo(), iv);
                                    mTvCancel.setVisibility(View.VISIBLE);
                                }
                            }
                        } else { // 列表全已上课程
                            layoutItem.setBackgroundColor(Color.parseColor("#ffffff"));
                            iconLocation.setImageResource(R.drawable.ic_location_gray_small);
                            ImgLoadUtil.setImageDefaultUrl(
                                    new StringBuilder(String.valueOf(y.getLogo())).append("_gray.jpg").toString(), iv);
                            setTextColor(holder, Color.parseColor("#ABA9A9"));
                            mTvCancel.setVisibility(View.GONE);
                        }

                    }
                };

                // Setting the adapter moves the list back to the top, so the selection is placed
                // again right after.
                mListView.setAdapter(adapter);

                // 列表定位
                SetListSelection(mListView, list);
            }
        }
    }

    // 首次加载定位到最近未上课程，之后定位到上次加载的末尾
    public void SetListSelection(ListView lv, List<MyYueyueNew> list) {
        if (start == 1) {// 第一次进入
            // 获取当前时间
            String currentTime = Util.formatDatenotime(System.currentTimeMillis());
            int count = 0;
            for (int i = 0; i < list.size(); i++) {
                MyYueyueNew myy = list.get(i);
                String startLessonTime = myy.getStart_lesson();
                int resultCompare = Util.compareDate(currentTime, startLessonTime);
                if (resultCompare <= 0) {
                    break;
                }
                count++;
            }
            lv.setSelection(count);
            nLastItem = list.size();
        } else {
            lv.setSelection(nLastItem);
            nLastItem = list.size();
        }
    }

    // 设置item的字体颜色
    private void setTextColor(CommonViewHolder holder, int color) {
        ((TextView) holder.getView(R.id.amyyn_i_tv_title)).setTextColor(color);
        ((TextView) holder.getView(R.id.amyyn_i_tv_time)).setTextColor(color);
        ((TextView) holder.getView(R.id.amyyn_i_tv_local)).setTextColor(color);
        ((TextView) holder.getView(R.id.amyyn_i_tv_students)).setTextColor(color);
    }

    // 预约课程取消请求
    private void sendCancleMyYuyueRequest(MyYueyueNew yuyue, final int position) {
        map.clear();
        map.put("token", YZApplication.getInstance().getToken());
        map.put("bespeak_id", yuyue.getBespeak_id());
        params.clear();
        params.put("param", Util.getParams(map));
        params.put("sign", Util.getSign(map));

        showProgressDialog();
        sendPost4ListAuthRequest(Config.getInstance().H_MY_YUYUE_CANCLE, params, null,
                null, new BaseAuth4ListResponseListener<MyYueyueNew>(this) {

                    @Override
                    protected void processEmptyData(String response) {
                        ToastUtils.show(R.string.net_no);
                        dismissDialog();
                    }

                    @Override
                    protected void processData(String response) {
                        dismissDialog();
                        LogUtils.SystemOut("position processData:" + position);
                        resolveCancleMyYuyueData(response, position);
                    }
                });
    }

    // 预约课程取消
    private void resolveCancleMyYuyueData(String response, int position) {
        ReturnData<MyYueyueNew> rd = new ReturnData<>();
        try {
            JSONObject obj = new JSONObject(response);
            rd.setCode(obj.getString("code"));
            rd.setMsg(obj.getString("msg"));
            String code = rd.getCode();
            if (code.equals("200")) {
                LogUtils.SystemOut("position resolveCancleMyYuyueData:" + position);
                LogUtils.SystemOut("list.size resolveCancleMyYuyueData:" + list.size());
                // When only one row remains it is removed and the empty-state text is shown. The
                // list is then empty, so the bounds check below removes nothing more.
                if (this.list.size() == 1) {
                    this.list.remove(0);
                    mtvNo.setVisibility(View.VISIBLE);
                }
                // A position outside 0..size-1 removes nothing, for example when the list has
                // shrunk since the row was bound.
                if (position >= 0 && position < list.size()) {
                    this.list.remove(position);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if (TextUtils.equals(code, "115")) {
                Util.showLoginDialog(this);
            } else {
                ToastUtils.show(rd.getMsg());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
