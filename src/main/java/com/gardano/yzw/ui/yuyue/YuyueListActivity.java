/*
 * Shows the bookable class sessions of one branch and course as a paged, pull-to-refresh list
 * under a header that describes the branch, and lets a logged-in user open the booking screen for
 * a session. onCreate reads the branch, course id and dance from the intent, fills the header and
 * sends the first signed request. Pull-to-refresh and load-more reuse loadData with a load type,
 * and that type decides how results, empty pages and errors are shown. The pageNum field is shared
 * by all three paths and advances only when a page comes back non-empty. The inner adapter owns
 * the loaded sessions, and its view holders run the booking checks when a session is tapped.
 */
package com.gardano.yzw.ui.yuyue;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.base.DividerItemDecoration;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.model.YuYueNew;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.dances.BranchDetailActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.DateUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class YuyueListActivity extends BaseTitleActivity {

    private ImageView      logoView;
    private TextView       branchNameText;
    private TextView       localeText;
    private TextView       isUseText;
    private TextView       distanceText;
    private XRecyclerView  recyclerView;
    private TextView       emptyText;
    private RelativeLayout branchLayout;
    private View                 headerView;
    private YuyueListAdapter     adapter;
    private Branch   branch;
    private Dance    dance;
    /**
     * Course id from the intent, sent as dance_id by the first load, by retries and by
     * pull-to-refresh. The "0" default is overwritten in onCreate by the intent extra, which is
     * null if the extra is absent.
     */
    private String courseId   = "0";
    /**
     * Set in onCreate to the same value as courseId; load-more sends it, and the booking tap uses
     * it to look up a logo.
     */
    private String danceId    = "0";
    private boolean              requesting   = false;
    /**
     * Searched by getLogoByDanceId; while it is null that lookup returns an empty string.
     */
    private List<Dance> danceList    = null;
    /**
     * Next page to request, starting at 1. For example, the first load requests page 1 and leaves
     * 2, then a load-more requests 2 and leaves 3; pull-to-refresh resets it to 1.
     */
    private int                  pageNum      = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyuelist);
        Intent intent = getIntent();
        branch = (Branch) intent.getSerializableExtra("branch_info");
        courseId = intent.getStringExtra("courseid");
        danceId = courseId;
        dance = (Dance) intent.getSerializableExtra("dancebean");
        initTitleBar();
        // bindBranchInfo writes into the header views, so setupViews must already have assigned
        // them by this point.
        bindBranchInfo();
        // Without a network no request is sent, and the error view with a retry action is shown
        // instead.
        if (YZApplication.getInstance().isNetworkAvailable(YuyueListActivity.this)) {
            loadData(courseId, 0);
        } else {
            showLoadError();
        }
    }

    /**
     * Full-screen error state. Its retry repeats the first load (type 0, with progress) when a
     * network is available, and otherwise only shows the no-network toast.
     */
    private void showLoadError() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(YuyueListActivity.this)) {
                    loadData(courseId, 0);
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    /**
     * Empty state showing the server message, or the default text when msg is null or empty; its
     * retry behaves like the error retry.
     */
    private void showEmptyMessage(String msg) {
        showEmpty((TextUtils.isEmpty(msg)) ? "预约列表为空" : msg, new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(YuyueListActivity.this)) {
                    loadData(courseId, 0);
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Inflated without a parent because XRecyclerView attaches it below as the list header.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_yuyuelist, null);
        branchLayout = (RelativeLayout) headerView.findViewById(R.id.ayl_layout_branch);
        branchNameText = (TextView) headerView.findViewById(R.id.ilbl_tv_branchname);
        localeText = (TextView) headerView.findViewById(R.id.ilbl_tv_locale);
        distanceText = (TextView) headerView.findViewById(R.id.ilbl_tv_distance);
        isUseText = (TextView) headerView.findViewById(R.id.ilbl_tv_isuse);
        logoView = (ImageView) headerView.findViewById(R.id.ilbl_iv_logo);
        emptyText = (TextView) headerView.findViewById(R.id.ayl_tv_nolist);
        branchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YuyueListActivity.this, BranchDetailActivity.class);
                intent.putExtra("branch_detail", branch);
                YuyueListActivity.this.startActivity(intent);
            }
        });
        recyclerView = (XRecyclerView) findViewById(R.id.ayl_rv_list);
        recyclerView.addHeaderView(headerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The getColor overload that takes a theme exists from API 23; older devices fall back to
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 4, getResources().getColor(R.color.gray_d9, null)));
        } else {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 4, getResources().getColor(R.color.gray_d9)));
        }
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // 重新加载数据
                pageNum = 1; // 重新设置分页当前页为第一页
                requesting = true;
                // Load type 1 replaces the adapter contents when the refreshed first page is
                // non-empty.
                loadData(courseId, 1);
            }

            @Override
            public void onLoadMore() {
                // 加载更多
                requesting = true;
                Logger.log("danceid:" + danceId);
                // Load type 2 appends the next page to the current items.
                loadData(danceId, 2);
            }
        });
        adapter = new YuyueListAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending list requests so their responses do not reach a destroyed screen.
        RequestManager.cancel(ApiUrls.getInstance().getDanceListByBranchUrl);
        RequestManager.cancel(ApiUrls.getInstance().getBespeakListByDanceUrl);
    }

    private void initTitleBar() {
        setTitleRes(R.string.str_yuyuelisttitle);
        setTitleBarBackground(R.color.title_blue_darklight);
    }

    /**
     * Leaves the header untouched when no branch was passed. The in-use label is shown only when
     * getIsuse is exactly "1".
     */
    private void bindBranchInfo() {
        if (branch != null) {
            localeText.setText(branch.getLocale());
            branchNameText.setText(branch.getName());
            ImageLoader.display(this, logoView, branch.getLogo(), R.drawable.banner_default);
            if (TextUtils.equals("1", branch.getIsuse())) {
                isUseText.setVisibility(View.VISIBLE);
            } else {
                isUseText.setVisibility(View.GONE);
            }
            distanceText.setText(formatDistance(branch.getDistance()));
        }
    }

    /**
     * Clears headers2 and fills it with the request fields, then encrypts them into param and
     * signs them into sign inside params2. Both maps are cleared first so fields from an earlier
     * call don't carry over. The danceId parameter shadows the field. Only load type 0 shows the
     * progress view; types 1 and 2 rely on the list's own indicators.
     */
    private void loadData(String danceId, final int loadType) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("dance_id", danceId);
        // Without a branch, branch_id falls back to "0".
        headers2.put("branch_id", (branch != null) ? branch.getBranch_id() : "0");
        headers2.put("page_num", String.valueOf(pageNum));
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        // param and sign are both computed from the complete headers2, so every field must be put
        // before these lines.
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        if (loadType == 0) {
            showProgress();
        }
        postRequestWithListener(ApiUrls.getInstance().getBespeakListByDanceUrl,
                params2, new JsonResponseHandler(this, YuYueNew.class) {

                    // A single-object response is passed to onItemSuccess, which has an empty body
                    // here, so only list responses change the screen.
                    @Override
                    protected void onSuccess(Serializable item) {
                        onItemSuccess((YuYueNew) item);
                    }

                    protected void onItemSuccess(YuYueNew item) {
                    }

                    @Override
                    protected void onSuccess(ArrayList items) {
                        hideLoading();
                        showContent();
                        // First load: an empty or null list shows the empty state; otherwise the
                        // page is appended and pageNum advances.
                        if (loadType == 0) {
                            if (items == null || items.size() == 0) {
                                showEmptyMessage(null);
                            } else {
                                pageNum++;
                                adapter.addItems(items);
                            }
                        } else if (1 == loadType) {
                            // On refresh, an empty result shows the empty state but keeps the old
                            // items in the adapter.
                            if (items == null || items.size() == 0) {
                                showEmptyMessage(null);
                            } else {
                                pageNum++;
                                // clearItems does not notify the adapter; the addItems call right
                                // after it triggers the redraw.
                                adapter.clearItems();
                                adapter.addItems(items);
                            }
                            recyclerView.refreshComplete();
                        } else {
                            // An empty page ends paging with noMoreLoading, without calling
                            // loadMoreComplete, and leaves pageNum unchanged.
                            if (items == null || items.size() == 0) {
                                recyclerView.noMoreLoading();
                            } else {
                                pageNum++;
                                adapter.addItems(items);
                                recyclerView.loadMoreComplete();
                            }
                        }
                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                        // For the first load the server message becomes the empty state, while
                        // refresh and load-more only show it as a toast. Both list indicators are
                        // completed because this branch does not separate type 1 from type 2.
                        if (loadType == 0) {
                            hideLoading();
                            showEmptyMessage(msg);
                        } else {
                            ToastUtils.show(msg);
                            recyclerView.loadMoreComplete();
                            recyclerView.refreshComplete();
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // Same split as onMsg, but the first load shows the retryable error view,
                        // and the other types show the no-network toast.
                        if (loadType == 0) {
                            hideLoading();
                            showLoadError();
                        } else {
                            ToastUtils.show(R.string.net_no);
                            recyclerView.loadMoreComplete();
                            recyclerView.refreshComplete();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley-level errors are handled exactly like onFailure.
                        if (loadType == 0) {
                            hideLoading();
                            showLoadError();
                        } else {
                            ToastUtils.show(R.string.net_no);
                            recyclerView.loadMoreComplete();
                            recyclerView.refreshComplete();
                        }
                    }
                });
    }

    /**
     * A null or empty string counts as 0, and a non-numeric string makes Float.valueOf throw
     * NumberFormatException. Values above 1000 are shown in kilometres: "1234" becomes 1.234,
     * rounded half-up to one decimal as "1.2 公里". Exactly 1000 is not above the limit and stays as
     * "1000.0 米".
     */
    private String formatDistance(String d) {
        String dis;
        String distance = (TextUtils.isEmpty(d)) ? "0" : d;
        float disf = Float.valueOf(distance);
        if (disf > 1000) {
            Float fdisf = disf / 1000f;
            dis = String.valueOf(new BigDecimal(fdisf).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()) + " 公里";
        } else {
            dis = String.valueOf(new BigDecimal(disf).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()) + " 米";
        }
        return dis;
    }

    /**
     * Linear search that returns the logo of the first dance whose id equals danceId, or an empty
     * string when there is no match or no list.
     */
    public String getLogoByDanceId(String danceId) {
        if (danceList != null) {
            for (int i = 0; i < danceList.size(); i++) {
                if (danceList.get(i).getDance_id().equals(danceId)) {
                    return danceList.get(i).getLogo();
                }
            }
            return "";
        }
        return "";
    }

    /**
     * Keeps the sessions in arrival order; each addItems appends to the list and redraws
     * everything with notifyDataSetChanged.
     */
    private class YuyueListAdapter extends RecyclerView.Adapter {

        private List<YuYueNew> items = new ArrayList<YuYueNew>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((YuyueViewHolder) holder, position);
        }

        /**
         * newItems must not be null, because addAll throws on null; the response callbacks check
         * for null and empty lists before calling this.
         */
        public void addItems(List<YuYueNew> newItems) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public void clearItems() {
            items.clear();
        }

        public YuyueViewHolder createHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_yuyue, parent, false);
            YuyueViewHolder viewHolder = new YuyueViewHolder(rootView);
            return viewHolder;
        }

        public void bindHolder(YuyueViewHolder holder, int position) {
            holder.setIsRecyclable(true);
            holder.bind(position, items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Keeps the session last bound to this row in item, so the click listener, which is set
         * again on each bind, always acts on the row's current session.
         */
        public class YuyueViewHolder extends RecyclerView.ViewHolder {

            private TextView pupilsText;
            private TextView timeText;
            private TextView submitText;
            private YuYueNew item;

            public YuyueViewHolder(View rootView) {
                super(rootView);
                pupilsText = (TextView) rootView.findViewById(R.id.ayli_tv_puplis);
                timeText = (TextView) rootView.findViewById(R.id.ayli_tv_time);
                submitText = (TextView) rootView.findViewById(R.id.ayli_tv_submit);
            }

            public void bind(int position, YuYueNew yuyuenew) {
                item = yuyuenew;
                // Shows booked and maximum counts, for example 预约人数：12/20.
                pupilsText.setText("预约人数：" + item.getPupils_num() + "/" + item.getPupils_max());
                timeText.setText(item.getStart_lesson() + " " + item.getWeek() + " " + item.getWhen_lesson());
                // A session counts as full once the maximum is not above the booked count. With
                // max "20" and 20 booked, the full label appears in orange on white; with 12
                // booked, 预约 appears in white on orange. Non-numeric counts make Integer.valueOf
                // throw.
                if (Integer.valueOf(item.getPupils_max()) <= Integer.valueOf(item.getPupils_num())) {
                    submitText.setText(R.string.str_yuyue_yiman);
                    submitText.setTextColor(getResources().getColor(R.color.orange));
                    submitText.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    submitText.setText("预约");
                    submitText.setTextColor(getResources().getColor(R.color.white));
                    submitText.setBackgroundColor(getResources().getColor(R.color.orange));
                }
                submitText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A user who is not logged in gets the login-required dialog, and none of
                        // the checks below run.
                        if (YZApplication.getInstance().isLoggedIn()) {
                            String nowDate = DateUtil.formatDate(System.currentTimeMillis());
                            // Today's formatted date is compared with start_lesson, and a result
                            // of zero or more is handled as an expired lesson, so the booking is
                            // refused.
                            int flag = DateUtil.compareDates(nowDate, item.getStart_lesson());
                            if (flag >= 0) {
                                ToastUtils.show("当前课程已过期，请预约其他课程！");
                            } else if (Integer.valueOf(item.getPupils_max()) <= Integer.valueOf(item.getPupils_num())) {
                                ToastUtils.show("预约已满！");
                            } else {
                                // The logo is filled in before the session is passed on, and it is
                                // an empty string when no dance matches.
                                item.setLogo(getLogoByDanceId(danceId));
                                Bundle bundle = new Bundle();
                                // The booking screen receives the session, the dance and the
                                // branch under these keys; dance and branch are null if they were
                                // absent from this activity's intent.
                                bundle.putSerializable("yuyue_info", item);
                                bundle.putSerializable("dancebean", dance);
                                bundle.putSerializable("branch_info", branch);
                                IntentUtils.startActivitySlideRightWithBundle(YuyueListActivity.this, YuYueCourseActivity.class, bundle);
                            }
                        } else {
                            DialogUtils.showLoginRequiredDialog((Context) YuyueListActivity.this);
                        }
                    }
                });
            }
        }
    }
}
