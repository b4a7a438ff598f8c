/*
 * Shows the weekly course timetable of one branch for one course, as a pull-to-refresh list with
 * the branch name in a header row. The course id, branch id, branch name and an optional Branch
 * object come from the intent extras or from saved state. loadCourses posts a signed request and
 * passes the returned day entries to BranchAdapter, and each of its rows nests a WeekAdapter over
 * that day's lessons. While no Branch is held, loadBranch fetches one on resume, so the title
 * bar's right icon can open BranchDetailActivity with it. Both loaders clear the inherited
 * headers2 map, and onDestroy cancels pending requests by URL.
 */
package com.gardano.yzw.ui.activity.dancesnew;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.BranchCourceDetails;
import com.gardano.yzw.model.WeekDeatils;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.dances.BranchDetailActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;
import com.telratix.view.NoScrollListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CardBranchDetailActivity extends BaseTitleActivity {
    private String courseId;
    /**
     * Full branch record handed to BranchDetailActivity by the right icon. It is null until the
     * caller supplies it or a successful loadBranch stores it.
     */
    private Branch branch;
    private XRecyclerView recyclerView;
    private BranchAdapter adapter;

    /**
     * Sent as branch_id in both requests, and stays "0" when neither the intent nor the saved
     * state carries one.
     */
    private String branchId = "0";
    private String branchName;
    /**
     * Header row added to the recycler in setupViews, and it holds the branch name text.
     */
    private View headerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardbranchdetail);
        setTitleBarBackground(R.color.title_blue_darklight);
        setTitleText("网点课程详情");
        setRightIcon(R.drawable.icon_nav_particulars, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen opens only once branch is known; before that, a tap only
                // raises a debug toast.
                if (branch != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("branch_detail", branch);
                    IntentUtils.startActivitySlideRightWithBundle(CardBranchDetailActivity.this, BranchDetailActivity.class, bundle);
                } else {
                    ToastUtils.showDebug("mBranch = null");
                }
            }
        });

        // Saved state takes priority over the intent, so a recreated activity keeps the same ids.
        // The keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            courseId = savedInstanceState.getString("COURSE_ID");
            branch = (Branch) savedInstanceState.getSerializable("branch_bean");
            branchId = savedInstanceState.getString("branch_id", "0");
            branchName = savedInstanceState.getString("branch_name");
        } else {
            courseId = getIntent().getStringExtra("COURSE_ID");
            // Precondition: the launching intent must carry extras, because bundle is used without
            // a null check.
            Bundle bundle = getIntent().getExtras();
            branch = (Branch) bundle.getSerializable("branch_bean");
            branchId = bundle.getString("branch_id", "0");
            branchName = bundle.getString("branch_name");
        }
        // headerView is assigned only in setupViews, so that method must have run before this
        // line.
        TextView nameText = (TextView) headerView.findViewById(R.id.branch_name);
        nameText.setText(branchName);

        // When offline, no request is sent; the error view appears instead, and its retry reloads
        // both the courses and the branch.
        if (YZApplication.getInstance().isNetworkAvailable(this)) {
            loadCourses(false);
        } else {
            showLoadError();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume while branch is still null, so a failed or ignored branch fetch is
        // tried again when the screen returns.
        if (branch == null) {
            loadBranch();
        }
    }

    @Override
    public void setupViews() {
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        headerView = LayoutInflater.from(this).inflate(R.layout.card_branch_header_item, null);
        recyclerView.addHeaderView(headerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        // Only pull-to-refresh is on. loadCourses sends no paging field, so the whole list arrives
        // in one response and onLoadMore stays empty.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Passing true leaves the current rows on screen and reports errors as toasts
                // instead of replacing the content with the error view.
                loadCourses(true);
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter = new BranchAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a signed request from token, branch_id, course_id and vcode, then routes the outcome
     * by isRefreshing: a first load uses the full-screen progress, empty and error views, while a
     * refresh only ends the pull animation and toasts.
     */
    public void loadCourses(final boolean isRefreshing) {
        // headers2 and params2 are shared by both loaders, so they are cleared first to keep keys
        // from an earlier request out of this signature.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("branch_id", branchId);
        headers2.put("course_id", courseId);
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        // param carries the encrypted fields and sign a signature over the same map, so both are
        // built only after all four fields are in place.
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        if (!isRefreshing) {
            showProgress();
        }
        postRequestWithListener(ApiUrls.getInstance().getCardByBranchUrl, params2, new JsonResponseHandler(this, BranchCourceDetails.class) {

            @Override
            protected void onSuccess(Serializable serializable) {
                handleDetails((BranchCourceDetails) serializable);
            }

            // The single-object path only ends refresh and loading; it never touches the adapter,
            // so rows change only through the list callback.
            protected void handleDetails(BranchCourceDetails bcd) {
                recyclerView.refreshComplete();
                hideLoading();
            }

            @Override
            protected void onSuccess(ArrayList arrayList) {
                showContent();
                hideLoading();
                recyclerView.refreshComplete();
                adapter.setData(arrayList);
                adapter.notifyDataSetChanged();
                if (arrayList == null || arrayList.size() == 0) {
                    showEmpty(null);
                }
            }

            @Override
            protected void onMsg(String msg, String detailMsg) {
                // On a first load the server message replaces the content in the empty view; on a
                // refresh it is only toasted and the old rows stay.
                if (!isRefreshing) {
                    showEmpty(msg);
                    hideLoading();
                } else {
                    recyclerView.refreshComplete();
                    ToastUtils.show(msg);
                }
            }

            @Override
            protected void onFailure(String errMsg) {
                if (!isRefreshing) {
                    showLoadError();
                    hideLoading();
                } else {
                    recyclerView.refreshComplete();
                    ToastUtils.show(R.string.net_error);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isRefreshing) {
                    showLoadError();
                    hideLoading();
                } else {
                    recyclerView.refreshComplete();
                    ToastUtils.show(R.string.net_error);
                }
            }
        });
    }

    private void showLoadError() {
        // Retry checks connectivity first and, when online, reloads the courses and also the
        // branch record, since branch may still be null.
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                if (YZApplication.getInstance().isNetworkAvailable(CardBranchDetailActivity.this)) {
                    loadCourses(false);
                    loadBranch();
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    private void showEmpty(String msg) {
        // A null or empty server message falls back to the default no-courses text.
        showEmpty(TextUtils.isEmpty(msg) ? "暂无课程" : msg, new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                if (YZApplication.getInstance().isNetworkAvailable(CardBranchDetailActivity.this)) {
                    loadCourses(false);
                    loadBranch();
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreate reads back, so renaming one here means renaming it
        // there as well.
        outState.putString("COURSE_ID", courseId);
        outState.putSerializable("branch_bean", branch);
        outState.putString("branch_id", branchId);
        outState.putString("branch_name", branchName);
    }

    /**
     * Outer list with one row per day entry, and each row embeds a non-scrolling list of that
     * day's lessons.
     */
    class BranchAdapter extends RecyclerView.Adapter {
        private List<BranchCourceDetails> branches;

        /**
         * Keeps the given list reference without notifying; the caller calls notifyDataSetChanged
         * afterwards.
         */
        public void setData(List<BranchCourceDetails> branches) {
            this.branches = branches;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.branch_details_list_item, null);
            return new BranchViewHolder(view);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BranchViewHolder viewHolder = (BranchViewHolder) holder;
            BranchCourceDetails bcd = branches.get(position);
            // Week values 1 to 6 map to Monday to Saturday with the matching icon. Any other
            // value, such as 7, 0 or 9, falls to the last branch and shows Sunday with
            // week_icon_7.
            if (1 == bcd.getWeek()) {
                viewHolder.icon.setImageResource(R.drawable.week_icon_1);
                viewHolder.weekName.setText("周一");
            } else if (2 == bcd.getWeek()) {
                viewHolder.icon.setImageResource(R.drawable.week_icon_2);
                viewHolder.weekName.setText("周二");
            } else if (3 == bcd.getWeek()) {
                viewHolder.weekName.setText("周三");
                viewHolder.icon.setImageResource(R.drawable.week_icon_3);
            } else if (4 == bcd.getWeek()) {
                viewHolder.icon.setImageResource(R.drawable.week_icon_4);
                viewHolder.weekName.setText("周四");
            } else if (5 == bcd.getWeek()) {
                viewHolder.icon.setImageResource(R.drawable.week_icon_5);
                viewHolder.weekName.setText("周五");
            } else if (6 == bcd.getWeek()) {
                viewHolder.icon.setImageResource(R.drawable.week_icon_6);
                viewHolder.weekName.setText("周六");
            } else {
                viewHolder.icon.setImageResource(R.drawable.week_icon_7);
                viewHolder.weekName.setText("周日");
            }
            // A fresh WeekAdapter is set on each bind, so a recycled row never keeps the previous
            // day's lessons.
            viewHolder.weekList.setAdapter(new WeekAdapter(bcd.getWeek_list()));

        }

        @Override
        public int getItemCount() {
            // Before the first response branches is null, and the list shows no rows.
            return branches == null ? 0 : branches.size();
        }

        public class BranchViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView weekName;
            private com.telratix.view.NoScrollListView weekList;

            public BranchViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                weekName = (TextView) itemView.findViewById(R.id.week_name);
                weekList = (com.telratix.view.NoScrollListView) itemView.findViewById(R.id.listview);
            }
        }
    }

    /**
     * Inner list adapter for one day's lessons, showing the lesson time and the class with its
     * classroom.
     */
    class WeekAdapter extends BaseAdapter {
        private List<WeekDeatils> weeks;

        public WeekAdapter(List<WeekDeatils> weeks) {
            this.weeks = weeks;
        }

        @Override
        public int getCount() {
            // A null lesson list from the server gives an empty inner list rather than a crash.
            return weeks == null ? 0 : weeks.size();
        }

        @Override
        public Object getItem(int position) {
            return weeks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WeekViewHolder viewHolder;
            // Inflates and caches the two text views only for a new row; a reused row takes its
            // holder from the view tag.
            if (null == convertView) {
                viewHolder = new WeekViewHolder();
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.week_list_item, null);
                viewHolder.courseName = (TextView) convertView.findViewById(R.id.course_name);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (WeekViewHolder) convertView.getTag();
            }
            WeekDeatils detail = weeks.get(position);
            viewHolder.date.setText(detail.getWhen_lesson());
            // Class name and classroom are joined as name(room), so class A in room B shows as
            // A(B).
            viewHolder.courseName.setText(detail.getClass_name() + "(" + detail.getClassroom_name() + ")");
            return convertView;
        }

        class WeekViewHolder {
            public TextView courseName;
            public TextView date;

        }
    }

    /**
     * Fetches the branch record with only token and branch_id signed, using its own local maps for
     * the signed fields and the request body.
     */
    private void loadBranch() {
        headers2.clear();
        Map<String, String> branchParams = new TreeMap<>();
        branchParams.put("token", YZApplication.getInstance().getToken());
        branchParams.put("branch_id", branchId);
        headers2.put("vcode", CommonUtils.getVersionName(this));
        Map<String, String> params = new TreeMap<>();
        params.put("param", SignUtil.encryptParams(branchParams));
        params.put("sign", SignUtil.buildSign(branchParams));
        postRequestWithListener(ApiUrls.getInstance().getBranchInfoUrl, params, new JsonResponseHandler(this, Branch.class) {

            @Override
            protected void onSuccess(Serializable serializable) {
                handleBranch((Branch) serializable);
            }

            // A successful fetch only stores the record for the right icon; nothing on screen is
            // redrawn.
            protected void handleBranch(Branch branch) {
                CardBranchDetailActivity.this.branch = branch;
            }

            @Override
            protected void onSuccess(ArrayList arrayList) {

            }

            @Override
            protected void onMsg(String msg, String detailmsg) {

            }

            @Override
            protected void onFailure(String errMsg) {
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled by passing each endpoint URL to RequestManager, one call
        // for the course list and one for the branch info.
        RequestManager.cancel(ApiUrls.getInstance().getCardByBranchUrl);
        RequestManager.cancel(ApiUrls.getInstance().getBranchInfoUrl);
    }
}
