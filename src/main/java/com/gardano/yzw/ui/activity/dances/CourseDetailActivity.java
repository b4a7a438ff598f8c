/*
 * Loads one course's detail from the server and shows it: an introduction, an age requirement, a
 * video cover with play icon and a show list, all in a header above a one-column list of show
 * images. onCreate reads the course and dance identifiers from the launching Intent and calls
 * loadCourseDetail, or shows a retryable error view when there is no network. A successful
 * response stores the course and passes it to showCourseDetail, which fills the header and
 * rebuilds the image adapter. The two bottom buttons open BranchHomeActivity with a Bundle that
 * differs by the is_yuyue flag, and the video taps open the course video URL.
 */
package com.gardano.yzw.ui.activity.dances;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.CourseDetailBean;
import com.gardano.yzw.model.Courses;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.model.ImageDetailBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerListView;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情
 *
 */
public class CourseDetailActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Root content layout; it is made visible only after a non-null course has been rendered in
     * showCourseDetail.
     */
    private RelativeLayout mainLayout;

    private XRecyclerView imageRecycler;
    /**
     * Inflated in setupViews without a parent and attached as the recycler's header in showImages,
     * so the course text, video and show list scroll above the images.
     */
    private View headerView;

    /**
     * Sent as course_id in the detail request; the other identifiers are only forwarded to
     * BranchHomeActivity.
     */
    private String courseId;
    private String courseTitle;
    private String danceId;
    private String courseType;
    /**
     * Null until a detail response arrives; the sign-up button and the video taps read it.
     */
    private Courses course;
    private Dance dance;

    //课程介绍
    private TextView introductionView;
    //适合多少岁
    private TextView requirementView;
    //教学视频，兼作课程宣传视频
    private ImageView videoCover;
    //播放按钮
    private ImageView playIcon;
    //列表
    private InnerListView showList;

    /**
     * One Bundle reused by both button launches, so each branch clears it before filling it.
     */
    private Bundle extras;

    private BranchPhotoAdapter imageAdapter;
    /**
     * Rebuilt on every showCourseDetail call from the course's show image URLs, each paired with a
     * parsed width and height.
     */
    List<ImageDetailBean> imageBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);

        //设置背景色
        setTitleBarBackground(R.color.title_blue_dark);

        // The Intent keys must match what the launching screen puts in; a missing key leaves the
        // field null, and a null danceId or course makes the buttons send "0".
        Intent intent = getIntent();
        courseId = intent.getStringExtra("coursedetail_id");
        courseTitle = intent.getStringExtra("coursedetail_title");
        danceId = intent.getStringExtra("dance_id");
        courseType = intent.getStringExtra("course_type");
        dance = (Dance) intent.getSerializableExtra("dancebean");
        setTitleText(courseTitle);
        extras = new Bundle();

        // Without a network no request is made; the error view's retry button repeats this same
        // check before loading.
        if (YZApplication.getInstance().isNetworkAvailable(CourseDetailActivity.this)) {
            loadCourseDetail();
        } else {
            showLoadError();
        }
    }

    /**
     * 处理网络错误
     */
    private void showLoadError() {
        // Retry loads again only when a network is present, otherwise it just shows the no-network
        // toast and keeps the error view.
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(CourseDetailActivity.this)) {
                    loadCourseDetail();
                } else {
                    ToastUtils.showToast(R.string.net_no);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reservation path: is_yuyue true and danceId, or "0" when absent, sent under the
            // "courseid" key.
            case R.id.acdd_btn_yuyue:
                if (extras == null) {
                    extras = new Bundle();
                }
                // Clearing drops keys from an earlier tap, for example a course_type left over
                // from the sign-up branch.
                extras.clear();
                extras.putBoolean("is_yuyue", true);
                extras.putString("courseid", danceId != null ? danceId : "0");
                extras.putSerializable("dancebean", dance);
                IntentUtils.startActivitySlideRightWithBundle(this, BranchHomeActivity.class, extras);
                break;
            // Sign-up path: is_yuyue false, the loaded course's id or "0" before the detail has
            // arrived, plus courseType.
            case R.id.acdd_btn_baoming:
                if (extras == null) {
                    extras = new Bundle();
                }
                extras.clear();
                extras.putBoolean("is_yuyue", false);
                extras.putString("courseid", course != null ? course.getCourse_id() : "0");
                extras.putString("course_type", courseType);
                extras.putSerializable("dancebean", dance);
                IntentUtils.startActivitySlideRightWithBundle(this, BranchHomeActivity.class, extras);
                break;
            case R.id.iacdh_aiv_video:
            case R.id.iacdh_iv_icon:
                // Both the cover and the play icon land here; the video is opened only when the
                // course has a video with a non-empty URL.
                if (course.getVideo() != null && !TextUtils.isEmpty(course.getVideo().getUrl())) {
                    CommonUtils.openFile(this, course.getVideo().getUrl());
                }
                break;
        }
    }

    @Override
    protected void setupViews() {
        findViewById(R.id.acdd_btn_baoming).setOnClickListener(this);
        findViewById(R.id.acdd_btn_yuyue).setOnClickListener(this);

        mainLayout = (RelativeLayout) findViewById(R.id.acdd_main);
        imageRecycler = (XRecyclerView) findViewById(R.id.acdd_rv_showimages);

        // The header's child views are looked up on headerView, not the activity, because it is
        // not yet in the view hierarchy.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_acd_header, null);
        introductionView = (TextView) headerView.findViewById(R.id.iacdh_tv_introduction);
        requirementView = (TextView) headerView.findViewById(R.id.iacdh_tv_requirement);
        videoCover = (ImageView) headerView.findViewById(R.id.iacdh_aiv_video);
        playIcon = (ImageView) headerView.findViewById(R.id.iacdh_iv_icon);
        showList = (InnerListView) headerView.findViewById(R.id.acdd_lv_showlist);

        videoCover.setOnClickListener(this);
        playIcon.setOnClickListener(this);

        // One span in vertical orientation gives a single column of images.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        imageRecycler.setLayoutManager(layoutManager);
        // Pull-to-refresh and load-more are both switched off; the listener below only ends any
        // refresh state and never requests data.
        imageRecycler.setPullRefreshEnabled(false);
        imageRecycler.setLoadingMoreEnabled(false);

        //设置下拉刷新和上拉加载更多的监听
        imageRecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                imageRecycler.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                imageRecycler.refreshComplete();
            }
        });
    }

    /**
     * <b>描述：</b>显示课程详情<br>
     */
    private void showCourseDetail(Courses courses) {
        // Cleared first so a second call does not append to the images of the previous one.
        imageBeans.clear();
        if (courses != null) {
            if (courses.getShow_list() != null) {
                ShowListAdapter showListAdapter = new ShowListAdapter(this, courses.getShow_list(), 2);
                showList.setAdapter(showListAdapter);
            }

            // A course with no show images still gets an empty adapter, which is what attaches the
            // header view.
            if (courses.getShowimages() == null) {
                showImages(new ArrayList<ImageDetailBean>());
            } else {
                for (int i = 0; i < courses.getShowimages().size(); i++) {
                    // Width and height come from the query after ".jpg?". For
                    // "a.jpg?w=640&h=480&x=1" the text after it is "w=640&h=480&x=1"; "&h=" is at
                    // 5, so width is the text from 2 to 5, "640"; height starts at 8 and ends at
                    // the next "&" at 11, giving "480".
                    String url = courses.getShowimages().get(i);
                    //进行字符串切割得到宽高 w&h参数
                    String temp = url.substring(url.indexOf(".jpg?") + 5, url.length());
                    if (temp != null) {
                        String width = "640";
                        String height = "960";
                        // When "&h=" is absent, indexOf gives -1 and the test is false (for
                        // example 2 <= -1), so the 640 by 960 defaults are kept.
                        if (temp.indexOf("w=") + 2 <= temp.indexOf("&h=")) {
                            width = temp.substring(temp.indexOf("w=") + 2, temp.indexOf("&h="));
                            // With no "&" after the height value, heightEnd is -1 and the height
                            // runs to the end of the query.
                            int heightEnd = temp.indexOf("&", temp.indexOf("&h=") + 3);
                            height = temp.substring(temp.indexOf("&h=") + 3, heightEnd < 0 ? temp.length() : heightEnd);
                        }
                        ImageDetailBean detailBean = new ImageDetailBean(url, width, height);
                        imageBeans.add(detailBean);
                    } else {
                        ImageDetailBean detailBean = new ImageDetailBean(url, "640", "960");
                        imageBeans.add(detailBean);
                    }
                }
                showImages(imageBeans);
            }

            // Unlike the other fields, the introduction is set unconditionally, so a null
            // introduction shows empty text.
            introductionView.setText(courses.getIntroduction());

            // A null or empty requirement hides the line and clears its text, so nothing stays
            // from an earlier course.
            if (courses.getRequirement() != null) {
                if (courses.getRequirement().length() == 0) {
                    requirementView.setVisibility(View.GONE);
                    requirementView.setText("");
                } else {
                    // The span covers only the requirement between the two fixed characters: for
                    // "4-6" the string has length 6, so indices 2 to 5 cover "4-6" at 28 dip.
                    String strRequirement = "适合" + courses.getRequirement() + "岁";
                    SpannableString sp = new SpannableString(strRequirement);
                    //字体大小
                    sp.setSpan(new AbsoluteSizeSpan(28, true), 2, sp.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    requirementView.setText(sp);
                    requirementView.setVisibility(View.VISIBLE);
                }
            } else {
                requirementView.setVisibility(View.GONE);
                requirementView.setText("");
            }

            // The cover prefers the video's own image and falls back to the first show image; the
            // play icon shows only when the video has a URL. With no video object, the cover and
            // icon keep their layout state.
            if (courses.getVideo() != null) {
                if (TextUtils.isEmpty(courses.getVideo().getImg())) {
                    if (courses.getShowimages() != null && courses.getShowimages().size() != 0) {
                        ImageLoader.display(this, videoCover,
                                courses.getShowimages().get(0), R.drawable.banner_default);
                    }
                    if (TextUtils.isEmpty(courses.getVideo().getUrl())) {
                        playIcon.setVisibility(View.GONE);
                    } else {
                        playIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    ImageLoader.display(this, videoCover, courses.getVideo().getImg(), R.drawable.banner_default);
                    if (TextUtils.isEmpty(courses.getVideo().getUrl())) {
                        playIcon.setVisibility(View.GONE);
                    } else {
                        playIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh BranchPhotoAdapter and adds headerView as the recycler's header after the
     * adapter is set.
     */
    private void showImages(List<ImageDetailBean> imageDetailBeans) {
        imageRecycler.removeAllViews();
        imageAdapter = new BranchPhotoAdapter(this, imageDetailBeans);
        imageRecycler.setAdapter(imageAdapter);
        imageRecycler.addHeaderView(headerView);
    }

    /**
     * <b>描述：</b>根据课程id请求课程详情信息<br>
     */
    private void loadCourseDetail() {
        // headers and params are shared maps reused between requests, so both are cleared before
        // the new keys are put in.
        headers.clear();
        headers.put("token", YZApplication.getInstance().getToken());
        headers.put("course_id", courseId);
        headers.put("vcode", CommonUtils.getVersionName(this));
        params.clear();
        // The request body carries the header values in two forms: the SignUtil-encrypted form
        // under "param" and the SignUtil signature under "sign".
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));
        showProgress();
        // The handler parses into CourseDetailBean; only the single-object onSuccess is used, and
        // the list variant does nothing.
        postRequestWithListener(ApiUrls.getInstance().getCourseInfoUrl, params, new JsonResponseHandler(this, CourseDetailBean.class) {
            @Override
            protected void onSuccess(ArrayList alist) {
            }

            @Override
            protected void onSuccess(Serializable serializable) {
                handleCourseDetail((CourseDetailBean) serializable);
            }

            // Content is shown even for a null bean; only a non-null bean updates course and
            // renders it.
            protected void handleCourseDetail(CourseDetailBean courseDetailBean) {
                CourseDetailActivity.this.showContent();
                if (courseDetailBean != null) {
                    Logger.log(courseDetailBean.toString());
                    course = courseDetailBean.getCourses();
                    showCourseDetail(courseDetailBean.getCourses());
                }

            }

            // A failure shows the empty-detail message, with no retry listener.
            @Override
            protected void onFailure(String message) {
                showEmptyMessage("详情为空", "详情为空");

            }

            // A server message shows its code as a toast, then the retryable error view; the
            // Volley error listener below does the same with the no-network toast.
            @Override
            protected void onMsg(String code, String message) {
                ToastUtils.showToast(code);
                showLoadError();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast(R.string.net_no);
                showLoadError();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels through RequestManager by the same URL the detail request was posted to.
        RequestManager.cancel(ApiUrls.getInstance().getCourseInfoUrl);
    }

}
