/*
 * Lists the logged-in user's purchased courses in a paged XRecyclerView with pull-to-refresh, and
 * opens a detail screen when a card is tapped. Every fetch goes through loadCourses. Its type
 * argument (0 full-screen first load, 1 pull-to-refresh, 2 load more) decides how the callbacks
 * update the adapter, the indicators and the state layout. pageNum is shared state: refresh resets
 * it, load more bumps it before the request, and failures roll it back. onResume reloads page 1
 * each time, first dropping old rows if the logged-in user changed.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseLoadingFragment;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Lessons;
import com.gardano.yzw.model.MyCourses;
import com.gardano.yzw.model.MyCoursesStudent;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.ProgressLayout;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程页面
 *
 */
public class MyCoursesFragment extends BaseLoadingFragment {
    /**
     * Container that the inherited show/update layout helpers switch between progress, error,
     * empty and content states, always passed together with stateViewIds.
     */
    private ProgressLayout progressLayout;
    /**
     * 1-based page number sent as page_num; loadCourses reads it when building the request, so it
     * must be set before each call.
     */
    private int pageNum = 1;
    private List<Integer> stateViewIds = new ArrayList<>();
    /**
     * User whose courses are on screen, captured in onCreate and compared by user id in onResume
     * to detect an account switch.
     */
    private UserBean currentUser;
    private XRecyclerView recyclerView;
    private MyCoursesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = YZApplication.getInstance().getLoggedInUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycourses, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserBean user = YZApplication.getInstance().getLoggedInUser();
        // Nothing reloads unless both the remembered and the current user are non-null;
        // currentUser is only reassigned inside this branch, so a fragment created with no
        // logged-in user does not load here.
        if (currentUser != null && user != null) {
            // Each resume starts again from page 1, whichever branch runs below.
            pageNum = 1;
            // A different user id means the rows belong to another account, so the adapter's list
            // is emptied before the reload.
            if (!TextUtils.equals(currentUser.getUser_id(), user.getUser_id())) {
                if (adapter.getCourses() != null)
                    adapter.getCourses().clear();
                if (YZApplication.getInstance().isNetworkAvailable(getActivity()))
                    loadCourses(0);
                else showLoadError();
                // Updated after the reload is started so the next resume compares against the new
                // account.
                currentUser = user;
            } else {
                if (YZApplication.getInstance().isNetworkAvailable(getActivity()))
                    loadCourses(0);
                else showLoadError();
            }
        }
    }


    /**
     * Shows the error layout; its retry repeats a full-screen load (type 0) when the network is
     * up, otherwise it only toasts the no-network string.
     */
    private void showLoadError() {
        showErrorLayout(progressLayout, stateViewIds, new ViewClickListener() {

            @Override
            public void onRetryClick(View view) {
                if (YZApplication.getInstance().isNetworkAvailable(getActivity()))
                    loadCourses(0);
                else ToastUtils.showToastRes(R.string.net_no);

            }
        });
    }

    /**
     * Shows the empty layout with the server's message, or the default no-purchased-courses text
     * when msg is null or empty (the empty-list success path passes null); its action retries like
     * showLoadError.
     */
    private void showEmptyState(String msg) {
        showEmptyLayoutWithAction(TextUtils.isEmpty(msg) ? "无已购买课程" : msg, progressLayout, stateViewIds, new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                if (YZApplication.getInstance().isNetworkAvailable(getActivity()))
                    loadCourses(0);
                else ToastUtils.showToastRes(R.string.net_no);
            }
        });
    }


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void initView(View view) {
        progressLayout = (ProgressLayout) view.findViewById(R.id.fmcs_progress);
        recyclerView = (XRecyclerView) view.findViewById(R.id.xrecycler_view);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyCoursesAdapter();
        recyclerView.setAdapter(adapter);
        // Gestures map to loadCourses types: pulling down resets to page 1 and replaces the list
        // (type 1), reaching the end asks for the next page and appends (type 2).
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                loadCourses(1);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; the error callbacks decrement it again, e.g.
                // page 3 becomes 4, the request fails, it returns to 3, so the next scroll asks
                // for page 4 again.
                pageNum++;
                loadCourses(2);
            }

        });

    }

    /**
     * Posts the signed course-list request for the current pageNum; type only selects how the
     * reply is shown: 0 full-screen first load, 1 pull-to-refresh, 2 load more.
     */
    private void loadCourses(final int type) {
        // The inherited headers and params maps are reused by every call, so they are cleared
        // first to drop the previous request's values.
        headers.clear();
        headers.put("token", YZApplication.getInstance().getToken());
        headers.put("page_num", "" + pageNum);
        headers.put("vcode", CommonUtils.getVersionName(getActivity()));
        params.clear();
        // Both entries are computed from the filled headers map, so they must come after all three
        // puts; token, page and version travel only inside param and sign.
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));

        // Only the first load re-enables load more, which noMoreLoading may have switched off, and
        // covers the list with the progress layout.
        if (type == 0) {
            recyclerView.setLoadingMoreEnabled(true);
            showProgressLayout(progressLayout, stateViewIds);
        }

        postRequestWithListener(ApiUrls.getInstance().getMyCourseListSp15Url, params, new JsonResponseHandler(getActivity(), MyCourses.class) {

            @Override
            protected void onSuccess(Serializable serializable) {
                onCourseSuccess((MyCourses) serializable);
            }

            protected void onCourseSuccess(MyCourses course) {
                dismissLoadingDialog();
            }

            @Override
            protected void onSuccess(ArrayList list) {
                // Restores the content state before the list is filled, or before the empty layout
                // replaces it.
                updateLayout(progressLayout, stateViewIds);
                if (list != null && list.size() != 0) {
                    if (1 == type) {
                        adapter.setCourses(list);
                        recyclerView.refreshComplete();
                    } else if (2 == type) {
                        // Load more appends to the list the adapter already holds, while refresh
                        // and first load hand the adapter the reply list itself.
                        adapter.getCourses().addAll(list);
                        recyclerView.loadMoreComplete();
                    } else {
                        dismissLoadingDialog();
                        adapter.setCourses(list);
                        recyclerView.refreshComplete();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty reply means no courses at all for refresh or first load, but only
                    // the end of the data for load more, which stops further paging and keeps the
                    // rows already shown.
                    if (2 != type) {
                        showEmptyState(null);
                        recyclerView.refreshComplete();
                    } else {
                        recyclerView.loadMoreComplete();
                        recyclerView.noMoreLoading();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onMsg(String msg, String statusCode) {
                // On the first load a server message replaces the whole screen, since no list is
                // shown yet; otherwise it is a toast and both indicators are stopped, as which one
                // is running is not checked.
                if (type == 0) {
                    showEmptyState(msg);
                    dismissLoadingDialog();
                } else {
                    ToastUtils.showToast(msg);
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                }
                // Load more undoes its pageNum increment so the same page is requested on the next
                // scroll.
                if (2 == type) {
                    --pageNum;
                }
            }

            @Override
            protected void onFailure(String msg) {
                // Same split as onMsg, but with the retryable error layout on first load and a
                // generic network-error toast otherwise.
                if (type == 0) {
                    showLoadError();
                    dismissLoadingDialog();
                } else {
                    ToastUtils.showToast(getString(R.string.net_error));
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                }
                if (2 == type) {
                    --pageNum;
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley-level errors are handled exactly like onFailure, including the page
                // rollback.
                if (type == 0) {
                    showLoadError();
                    dismissLoadingDialog();
                } else {
                    ToastUtils.showToast(getString(R.string.net_error));
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                }
                if (2 == type) {
                    --pageNum;
                }
            }

        });
    }

    /**
     * 课程列表适配器
     */
    class MyCoursesAdapter extends RecyclerView.Adapter {
        /**
         * Null until the first successful load; getItemCount treats null as zero rows.
         */
        private List<MyCourses> courses;

        public List<MyCourses> getCourses() {
            return courses;
        }

        /**
         * Keeps the given list itself, so the addAll done on load more changes that same list.
         */
        public void setCourses(List<MyCourses> courses) {
            this.courses = courses;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mycourses, null);
            return new MyCoursesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
            MyCoursesViewHolder holder = (MyCoursesViewHolder) viewholder;
            final MyCourses course = courses.get(i);

            // Class info, teacher, branch and course are read without null checks; only student is
            // checked, here and below.
            holder.courseName.setText(course.getClass_info().getName() + "(" + course.getTeacher().getName() + ")");
            holder.priceText.setText("每节课消耗：" + course.getClass_info().getPrice() + "张课次券");

            holder.branchName.setText(course.getBranch().getName());
            holder.studentName.setText(course.getStudent() != null ? course.getStudent().getName() : "");
            holder.startLesson.setText("首次上课：" + course.getClass_info().getStart_lesson());
            holder.lessonNum.setText("课程设置：" + course.getClass_info().getLesson_time() + "分钟/共" + course.getClass_info().getLesson_num() + "节");

            // Course type 2 formats my_lesson with formatHalf; every other type shows the raw
            // value.
            String myLesson = "";
            if ("2".equals(course.getCourse().getCourse_type())) {
                myLesson = CommonUtils.formatHalf(course.getMy_lesson());
            } else {
                myLesson = course.getMy_lesson();
            }
            holder.myLesson.setText(myLesson);
            // Reset on every bind because type 3 hides it and holders are reused for other
            // courses.
            holder.priceText.setVisibility(View.VISIBLE);

            // Type 2 shows the hourHide view; type 3 hides the price and shows used over total
            // lessons, e.g. 5/20课时; any other type appends only 课时 to the count.
            if ("2".equals(course.getCourse().getCourse_type())) {
                holder.hourHide.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("3", course.getCourse().getCourse_type())) {
                holder.priceText.setVisibility(View.GONE);
                // For type 3 the price field is treated as cents and shown in yuan.
                holder.priceText.setText("每节课消耗：" + CommonUtils.centsToYuan(course.getClass_info().getPrice()) + "元");
                holder.myLesson.setText(myLesson + "/" + course.getAll_lesson() + "课时");
                holder.hourHide.setVisibility(View.GONE);

            } else {
                holder.myLesson.setText(myLesson + "课时");
                holder.hourHide.setVisibility(View.GONE);
            }

            List<Lessons> lessons = course.getClass_info().getLessons();
            StringBuffer lessonSb = new StringBuffer();
            if (lessons != null && lessons.size() > 0) {
                for (int j = 0; j < lessons.size(); j++) {
                    Lessons lesson = lessons.get(j);
                    if (j < lessons.size() - 1) {
                        lessonSb.append(lesson.getWeek() + " " + lesson.getWhen_lesson());
                        lessonSb.append("\n");
                    } else {
                        lessonSb.append(lesson.getWeek() + " " + lesson.getWhen_lesson());
                    }
                }
            }
            // The reason row appears only for a non-empty no_audit_reason; the else branch clears
            // and hides it so a reused holder does not keep an earlier course's reason.
            if (course.getNo_audit_reason() != null && !"".equals(course.getNo_audit_reason())) {
                holder.reasonText.setText(getStatusText(course));
                holder.reasonText.setMovementMethod(LinkMovementMethod.getInstance());
                holder.reasonText.setVisibility(View.VISIBLE);
                holder.reasonLayout.setVisibility(View.VISIBLE);
            } else {
                holder.reasonText.setText("");
                holder.reasonText.setVisibility(View.GONE);
                holder.reasonLayout.setVisibility(View.GONE);
            }
            // Attached on every bind, whether or not the row is visible, and opens a dialog with
            // the reason of the course bound now.
            holder.seeReasonButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DialogUtils.showMessage((Context) getActivity(), course.getNo_audit_reason());
                }
            });

            // Status codes 1 to 4 each show their own label (completed, withdrawing, on leave,
            // withdrawn); 0 and any unknown code hide the label.
            if (TextUtils.equals(course.getStatus(), "1")) {
                holder.statusText.setText("已完结");
                holder.statusText.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(course.getStatus(), "2")) {
                holder.statusText.setText("退班中");
                holder.statusText.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(course.getStatus(), "3")) {
                holder.statusText.setText("请假中");
                holder.statusText.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(course.getStatus(), "4")) {
                holder.statusText.setText("已退班");
                holder.statusText.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(course.getStatus(), "0")) {
                holder.statusText.setVisibility(View.GONE);
            } else {
                holder.statusText.setVisibility(View.GONE);
            }

            // A missing student is replaced in the model by an empty MyCoursesStudent, so the logo
            // call gets an object, later binds take the first branch, and the detail screen
            // receives that empty student.
            if (course.getStudent() != null) {
                ImageLoader.displayImage(getActivity(), holder.logoImage, course.getStudent().getLogo(), R.drawable.ic_icon_default);
            } else {
                course.setStudent(new MyCoursesStudent());
                ImageLoader.displayImage(getActivity(), holder.logoImage, course.getStudent().getLogo(), R.drawable.ic_icon_default);
            }
            // Passes the whole course as a Serializable under mycourses_bean to
            // MycourseDetailActivity.
            holder.topLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mycourses_bean", course);
                    IntentUtils.startActivitySlideRightWithBundle(getActivity(), MycourseDetailActivity.class, bundle);
                }
            });

        }

        @Override
        public int getItemCount() {
            return courses == null ? 0 : courses.size();
        }

        /**
         * 课程列表项布局
         */
        public class MyCoursesViewHolder extends RecyclerView.ViewHolder {
            private TextView courseName;
            private TextView branchName;
            private TextView studentName;
            private TextView startLesson;
            private TextView lessonNum;
            private TextView myLesson;
            TextView priceText;
            private TextView hourHide;
            private TextView statusText;
            private TextView reasonText;
            TextView seeReasonButton;
            private LinearLayout reasonLayout;
            private ImageView logoImage;
            private RelativeLayout topLayout;

            /**
             * Looks up each card view once per holder, so binding only sets text and visibility.
             */
            public MyCoursesViewHolder(View itemView) {
                super(itemView);
                courseName = (TextView) itemView.findViewById(R.id.amc_i_tv_coursename);
                branchName = (TextView) itemView.findViewById(R.id.amc_i_tv_local);
                studentName = (TextView) itemView.findViewById(R.id.amc_i_tv_student);
                startLesson = (TextView) itemView.findViewById(R.id.amc_i_tv_startlesson);
                lessonNum = (TextView) itemView.findViewById(R.id.amc_i_tv_num);
                myLesson = (TextView) itemView.findViewById(R.id.amc_i_tv_mylesson);
                priceText = (TextView) itemView.findViewById(R.id.amc_i_tv_price);
                hourHide = (TextView) itemView.findViewById(R.id.hour_hide);
                statusText = (TextView) itemView.findViewById(R.id.amc_i_tv_des);
                reasonText = (TextView) itemView.findViewById(R.id.amc_i_tv_reason);
                seeReasonButton = (TextView) itemView.findViewById(R.id.amc_i_tv_seereason);
                reasonLayout = (LinearLayout) itemView.findViewById(R.id.amc_layout_reason);
                logoImage = (ImageView) itemView.findViewById(R.id.amc_i_iv_logo);
                topLayout = (RelativeLayout) itemView.findViewById(R.id.amc_layout_top);
            }
        }
    }

    /**
     * Label for the reason row: status 4 reads as withdrawal review passed and every other status
     * as review failed; it is only called when a no_audit_reason exists.
     */
    private String getStatusText(MyCourses course) {
        String status = "";
        if (TextUtils.equals("4", course.getStatus()))
            status = "退班审核通过";
        else status = "退班审核失败";
        return status;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests that RequestManager keys by the course-list URL, the same URL
        // loadCourses posts to.
        RequestManager.cancelRequests(ApiUrls.getInstance().getMyCourseListSp15Url);
    }

}
