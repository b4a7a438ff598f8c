/*
 * Lists the user's bookings in a paged XRecyclerView and lets a pending booking be cancelled.
 * loadBookings posts a signed request for one page. By its loadMode, it either replaces the list
 * (first load or pull-to-refresh) or appends to it (load more), while pageNum tracks the last page
 * requested. onResume restarts from page 1 whenever shouldSkipReload is true. The adapter renders
 * each booking by its status code. Its cancel button, after a confirm dialog, calls cancelBooking,
 * which removes the row on success. Both request paths fill the inherited headers2 and params2
 * maps, so each path clears them first.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.MyYueyueNew;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约
 *
 */
public class MyYuyueNewActivity extends BaseTitleActivity {
    private XRecyclerView recyclerView;
    private BookingAdapter adapter;
    private List<MyYueyueNew> bookings = new ArrayList<>();
    /**
     * The last page requested. For example, load more raises it from 3 to 4 before asking; if that
     * request fails, it drops back to 3, so the next load more asks for page 4 again.
     */
    private int pageNum = 1;
    /**
     * When true, each onResume reloads from page 1. When false, one resume skips the reload and
     * sets the flag back to true.
     */
    private boolean shouldSkipReload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myyuyuenew);
        setTitleRes(R.string.str_myyuyue);
        setTitleBarBackground(R.color.title_orange);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldSkipReload) {
            pageNum = 1;
            // The adapter does not show this list; it shows the list it was given in onSuccess.
            if (bookings != null && bookings.size() > 0) {
                bookings.clear();
            }

            // Without a network, no request is made and the error page with a retry is shown
            // instead.
            if (YZApplication.getInstance().isNetworkAvailable(this)) {
                loadBookings(pageNum, 0);
            } else {
                showLoadError();
            }
        } else {
            shouldSkipReload = true;
        }
    }

    @Override
    protected void setupViews() {
        recyclerView = (XRecyclerView) findViewById(R.id.xrecycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyYuyueNewActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);

        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        // loadBookings calls noMoreLoading once a load-more page comes back empty.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh requests page 1 and resets pageNum once it succeeds. Load more advances
                // pageNum before requesting, and every failure path in loadBookings undoes that step.
                loadBookings(1, 1);
            }

            @Override
            public void onLoadMore() {
                pageNum++;
                loadBookings(pageNum, 2);
            }
        });

        // The adapter starts with no items, and getItemCount returns 0 until the first list
        // response sets one.
        adapter = new BookingAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     *
     * @param pageNum 页码
     * @param loadMode 0用于初次加载，1下拉刷新 2上拉加载 用于第一次加载完毕后，有下拉刷新和上拉加载的操作
     */
    private void loadBookings(int pageNum, final int loadMode) {
        // headers2 and params2 are shared with cancelBooking, so they are cleared first. Otherwise
        // a bespeak_id left over from a cancel would be signed into this request.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("page_num", String.valueOf(pageNum));
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        // The encrypted param and the sign are both built from headers2, so every field must
        // already be in headers2 when these lines run.
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        // Only the first load shows the blocking progress; refresh and load more use the list's
        // own indicators.
        if(loadMode == 0)
            showProgress();
        postRequestWithListener(ApiUrls.getInstance().getMyBespeakListUrl, params2, new JsonResponseHandler(MyYuyueNewActivity.this, MyYueyueNew.class) {
            @Override
            protected void onSuccess(Serializable obj) {
                handleResult((MyYueyueNew) obj);
            }

            @Override
            protected void onSuccess(ArrayList arr) {
                showContent();
                if(loadMode == 0){
                    hideLoading();
                    // setItems keeps the response list itself, so later appends and removals
                    // change that same list.
                    adapter.setItems(arr);
                }else if(1 == loadMode){
                    // A successful refresh resets pageNum to 1, so the next load more asks for
                    // page 2.
                    MyYuyueNewActivity.this.pageNum = 1;
                    if(adapter.getItems() != null)
                        adapter.getItems().clear();
                    adapter.setItems(arr);
                    recyclerView.refreshComplete();
                }else{
                    // Appending needs a list already set by an earlier successful load. An empty
                    // page calls noMoreLoading, which stops further load-more requests.
                    adapter.getItems().addAll(arr);
                    recyclerView.loadMoreComplete();
                    if(arr == null || arr.size() == 0){
                        recyclerView.noMoreLoading();
                    }
                }
                adapter.notifyDataSetChanged();
                // This check runs in every mode, so a refresh that returns nothing also shows the
                // empty view.
                if(adapter.getItems() == null || adapter.getItems().size() == 0){
                    showEmptyView(null);
                }
            }

            // Single-object responses leave the list unchanged.
            protected void handleResult(MyYueyueNew info) {

            }

            @Override
            protected void onFailure(String msg) {
                // Mode 0 has no list indicator to close, so it shows the full error page. Modes 1
                // and 2 keep the current list, show a toast, and close both indicators.
                if(loadMode == 0){
                    showLoadError();
                    hideLoading();
                }else{
                    ToastUtils.show(R.string.net_no);
                    recyclerView.loadMoreComplete();
                    recyclerView.refreshComplete();
                }
                // Undoes the pageNum++ from onLoadMore, so the failed page is requested again next
                // time.
                if(2 == loadMode){
                    MyYuyueNewActivity.this.pageNum--;
                }
            }

            @Override
            protected void onMsg(String msg, String code) {
                // Server messages follow the same split, except that mode 0 shows the message on
                // the empty page, whose retry reloads page 1.
                if(loadMode == 0){
                    showEmptyView(msg);
                    hideLoading();
                }else{
                    ToastUtils.show(msg);
                    recyclerView.loadMoreComplete();
                    recyclerView.refreshComplete();
                }
                if(2 == loadMode){
                    MyYuyueNewActivity.this.pageNum--;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors take the same path as onFailure.
                if(loadMode == 0){
                    showLoadError();
                    hideLoading();
                }else{
                    ToastUtils.show(R.string.net_no);
                    recyclerView.loadMoreComplete();
                    recyclerView.refreshComplete();
                }
                if(2 == loadMode){
                    MyYuyueNewActivity.this.pageNum--;
                }
            }
        });
    }

    /**
     * position is the adapter index captured when the row was bound; the row at that index is
     * removed on success.
     */
    private void cancelBooking(MyYueyueNew ori, final int position) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        // Because headers2 was cleared, only the token, bespeak_id and vcode are signed here;
        // page_num is not sent.
        headers2.put("bespeak_id", ori.getBespeak_id());
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        // 提交数据
        showLoading();
        postRequestWithListener(ApiUrls.getInstance().cancelBespeakUrl, params2, new JsonResponseHandler(MyYuyueNewActivity.this, MyYueyueNew.class) {
            @Override
            protected void onSuccess(Serializable obj) {
                handleResult((MyYueyueNew) obj);
            }

            @Override
            protected void onSuccess(ArrayList arr) {

            }

            protected void handleResult(MyYueyueNew info) {
                hideLoading();
                if(adapter != null){
                    // notifyDataSetChanged rebinds every row, so the positions captured by the
                    // remaining cancel listeners match the shortened list again.
                    adapter.getItems().remove(position);
                    adapter.notifyDataSetChanged();
                    ToastUtils.show("取消预约成功");
                    if(adapter.getItems().size() == 0){
                        showEmptyView(null);
                    }
                }
            }

            @Override
            protected void onFailure(String msg) {
                ToastUtils.show(R.string.net_no);
                hideLoading();
            }

            @Override
            protected void onMsg(String msg, String code) {
                ToastUtils.show(msg);
                hideLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show(R.string.net_no);
                hideLoading();
            }
        });
    }

    /**
     * Retry reloads in mode 0, which replaces the list with page 1.
     */
    private void showLoadError() {
        // Retry checks the network first. Without one it shows only a toast, and the error page
        // stays.
        showEmpty(getString(R.string.net_no), new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(MyYuyueNewActivity.this)) {
                    pageNum = 1;
                    loadBookings(pageNum, 0);
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    private void showEmptyView(String emptyMsg) {
        // A null or empty message falls back to the default empty-list text. In mode 0, onMsg
        // passes the server message here.
        showEmpty(TextUtils.isEmpty(emptyMsg) ? "暂无预约" : emptyMsg, new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(MyYuyueNewActivity.this)) {
                    pageNum = 1;
                    loadBookings(pageNum, 0);
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.BookingViewHolder> {
        /**
         * Holds the last response list itself rather than a copy, and is null until the first
         * successful load.
         */
        List<MyYueyueNew> items;

        public List<MyYueyueNew> getItems() {
            return items;
        }

        public void setItems(List<MyYueyueNew> items) {
            this.items = items;
        }

        @Override
        public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_myuyuenew, null);
            return new BookingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BookingViewHolder holder, int position) {
            // The item is final so that the cancel listener set below acts on the booking bound
            // now.
            final MyYueyueNew item = items.get(position);
            holder.branchName.setText(item.getBranch_name());
            holder.danceName.setText("预约课程：" + item.getDance_name());
            // Type 0 bookings have no class line. Both branches set visibility because holders are
            // recycled.
            if (item.getType() == 0) {
                holder.className.setVisibility(View.GONE);
            } else {
                holder.className.setText("意向班级：" + item.getClass_name());
                holder.className.setVisibility(View.VISIBLE);
            }

            holder.applyDate.setText(item.getTime_id());
            holder.studentDesc.setText("学员说明：" + item.getRemark());
            holder.studentNames.setText("预约学员：" + item.getStudent_name());
            // Status 0 is pending and is the only state with a cancel button. Status 1 shows the
            // trial time and the advisor, and 2 shows the trial time. Status 5, status 3 and any
            // other value hide the extra lines. Every branch sets the visibility of the cancel
            // button, advisor line and trial-time line, so a recycled holder never keeps a
            // previous row's state.
            if (item.getStatus() == 0) {
                holder.status.setText("申请中");
                holder.status.setTextColor(getResources().getColor(R.color.color_ed673d));
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.managerPhone.setVisibility(View.GONE);
                holder.yuyueDate.setText("试听时间：" + item.getTime_id());
                holder.yuyueDate.setVisibility(View.GONE);
            } else if (1 == item.getStatus()) {
                holder.status.setText("已预约");
                holder.status.setTextColor(getResources().getColor(R.color.color_65cf6a));
                holder.yuyueDate.setText("试听时间：" + item.getBooking_date() + "\t" + item.getBooking_time());
                holder.managerPhone.setText("教育顾问：" + item.getManager());
                holder.cancelButton.setVisibility(View.GONE);
                holder.managerPhone.setVisibility(View.VISIBLE);
                holder.yuyueDate.setVisibility(View.VISIBLE);
            } else if (2 == item.getStatus()) {
                holder.status.setText("已完成");
                holder.status.setTextColor(getResources().getColor(R.color.black));
                holder.yuyueDate.setText("试听时间：" + item.getBooking_date() + "\t" + item.getBooking_time());
                holder.cancelButton.setVisibility(View.GONE);
                holder.managerPhone.setVisibility(View.GONE);
                holder.yuyueDate.setVisibility(View.VISIBLE);

            } else if (5 == item.getStatus()) {
                holder.status.setText("已取消");
                holder.status.setTextColor(getResources().getColor(R.color.color_b3b3b3));
                holder.yuyueDate.setText(item.getBooking_date() + "\t" + item.getBooking_time());
                holder.cancelButton.setVisibility(View.GONE);
                holder.managerPhone.setVisibility(View.GONE);
                holder.yuyueDate.setVisibility(View.GONE);
            } else if (3 == item.getStatus()) {
                holder.status.setText("已关闭");
                holder.status.setTextColor(getResources().getColor(R.color.color_b3b3b3));
                holder.yuyueDate.setText(item.getBooking_date() + "\t" + item.getBooking_time());
                holder.cancelButton.setVisibility(View.GONE);
                holder.managerPhone.setVisibility(View.GONE);
                holder.yuyueDate.setVisibility(View.GONE);
            } else {
                holder.status.setText("已过期");
                holder.status.setTextColor(getResources().getColor(R.color.color_b3b3b3));
                holder.yuyueDate.setText(item.getBooking_date() + "\t" + item.getBooking_time());
                holder.cancelButton.setVisibility(View.GONE);
                holder.managerPhone.setVisibility(View.GONE);
                holder.yuyueDate.setVisibility(View.GONE);
            }

            // The listener is set on every bind, so it captures this bind's item and position. It
            // is attached for every status, but the button is visible only for status 0.
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.showConfirmDialog(MyYuyueNewActivity.this, "取消已约课程", "确定取消",
                            "再想想", new DialogUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog, int which) {
                                    // The dialog closes right after the request is sent, and
                                    // cancelBooking's callbacks report the result.
                                    cancelBooking(item, position);
                                    Logger.log("position onpositiveclick:" + position);
                                    dialog.dismiss();
                                }
                            });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Null items count as an empty list, which covers the time before any load succeeds.
            return items == null ? 0 : items.size();
        }

        public class BookingViewHolder extends RecyclerView.ViewHolder {
            public TextView branchName;
            public TextView status;
            public TextView danceName;
            public TextView applyDate;
            public TextView studentDesc;
            public TextView studentNames;
            public TextView yuyueDate;
            public TextView cancelButton;
            public TextView managerPhone;
            public TextView className;


            public BookingViewHolder(View itemView) {
                super(itemView);
                branchName = (TextView) itemView.findViewById(R.id.branch_name);
                status = (TextView) itemView.findViewById(R.id.status);
                danceName = (TextView) itemView.findViewById(R.id.dance_name);
                applyDate = (TextView) itemView.findViewById(R.id.apply_date);
                studentDesc = (TextView) itemView.findViewById(R.id.student_desc);
                studentNames = (TextView) itemView.findViewById(R.id.student_names);
                yuyueDate = (TextView) itemView.findViewById(R.id.yuyue_date);
                cancelButton = (TextView) itemView.findViewById(R.id.cancal);
                managerPhone = (TextView) itemView.findViewById(R.id.mananger_phone);
                className = (TextView) itemView.findViewById(R.id.class_name);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending for either URL when the screen is destroyed.
        RequestManager.cancel(ApiUrls.getInstance().getMyBespeakListUrl);
        RequestManager.cancel(ApiUrls.getInstance().cancelBespeakUrl);
    }
}
