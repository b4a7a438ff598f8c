/*
 * Lists one branch's classes as a paged, pull-to-refresh list under a header that shows the branch
 * and a row of eight day buttons, loading every page from the class-list-by-week endpoint.
 * onCreate builds the eight day models and restores the branch, dance, course id and course type.
 * onCreateView builds the views and the day buttons, and onStart asks for page 1. Every load goes
 * through requestClasses, which signs the filters into the request; the response reaches
 * onClassesLoaded, which fills the adapter and advances pageNum. Picking a day sets weekFilter to
 * that button's index and restarts at page 1. Tapping a row's buy button checks login and the
 * token, then acts on the class status.
 */
package com.gardano.yzw.ui.fragment.branch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseLoadingFragment;
import com.gardano.yzw.listener.DialogClickListener;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.ClassBean;
import com.gardano.yzw.model.ClassesByWeekBean;
import com.gardano.yzw.model.ClassesWeekModel;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.model.Lessons;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.dances.BranchDetailActivity;
import com.gardano.yzw.ui.activity.dancesnew.SubmitClassCashOrderActivity;
import com.gardano.yzw.ui.activity.dancesnew.SubmitClassOrderActivity;
import com.gardano.yzw.ui.yuyue.YuYueCourseActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.ProgressLayout;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses the headers and params maps and the progress, error and loading-dialog helpers, which are
 * not declared here and so come from BaseLoadingFragment. requestClasses refills both maps on
 * every call.
 */
public class ClassesByTimeFragment extends BaseLoadingFragment {

    /**
     * Inflated separately and added as the list's header. The branch info, the no-class text, the
     * day menu and the course radio group all live inside it, so their views are found on this
     * view.
     */
    private View headerView;

    private XRecyclerView classesRecyclerView;
    private ClassesAdapter adapter;
    /**
     * Sits in the header, so it appears above an empty list; onClassesLoaded shows it only when
     * page 1 comes back empty.
     */
    private TextView noClassView;

    private TextView branchNameView;
    private TextView localeView;
    private ImageView logoView;

    private HorizontalScrollView weekMenuScroll;
    private RadioGroup weekRadioGroup;
    private RadioGroup courseRadioGroup;

    /**
     * These four values come from the four-argument constructor or from saved state. A courseType
     * of "2" hides the day menu and sends course_type "1" to the server.
     */
    private Branch branch;
    private Dance dance;
    private String courseId;
    private String courseType;
    /**
     * Eight entries built in onCreate. populateWeekMenu makes one button per entry, and
     * updateWeekButtons reads entry i for button i, so there must be at least as many entries as
     * buttons.
     */
    private List<ClassesWeekModel> weekModels;
    /**
     * Sent as is_start. The course radio group's listener sets it back to empty.
     */
    private String startFilter = "";
    /**
     * The next page to request. It is reset to 1 on start, refresh, retry and day change.
     * onClassesLoaded increments it after each non-empty page, so load-more asks for the following
     * page.
     */
    private int pageNum = 1;
    /**
     * Holds the index of the checked day button as a string, for example "2" for the third button.
     * It stays empty until a day is picked.
     */
    private String weekFilter = "";
    /**
     * Buttons in creation order, so a button's index here is the position sent as weekFilter.
     */
    private List<RadioButton> weekButtons = new ArrayList<>();
    /**
     * Padding in pixels for each day button. It is reapplied after a background change, because
     * setting a new background drawable can replace the view's padding.
     */
    private int paddingLeft = 20;
    private int paddingTop = 20;
    private int paddingRight = 28;
    private int paddingBottom = 28;
    /**
     * Gathers have_weeks from every successful response and is never cleared here.
     */
    private List<String> haveWeeks = new ArrayList<>();
    /**
     * True until a response is handled, and set true again by every position 0 request. Error
     * callbacks use it to choose between the retry layout and just dismissing the dialog.
     */
    private boolean firstLoad = true;
    /**
     * Set by the retry button when the failed load was not the first one. It makes handleResponse
     * restore the content layout.
     */
    private boolean reloading = false;
    private ProgressLayout progressLayout;
    private List<Integer> loadingTags = new ArrayList<>();

    /**
     * The framework recreates fragments through this constructor. The fields are then filled from
     * savedInstanceState in onCreate.
     */
    public ClassesByTimeFragment() {
    }

    /**
     * These values are kept only in fields, not in an arguments Bundle, which is why
     * onSaveInstanceState stores them itself.
     */
    public ClassesByTimeFragment(Branch branch, String courseId, Dance dance, String courseType) {
        this.branch = branch;
        this.courseId = courseId;
        this.dance = dance;
        this.courseType = courseType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before onCreateView, which calls populateWeekMenu and needs these models to exist.
        weekModels = new ArrayList<>();
        weekModels.add(new ClassesWeekModel("0", ""));
        weekModels.add(new ClassesWeekModel("1", ""));
        weekModels.add(new ClassesWeekModel("2", ""));
        weekModels.add(new ClassesWeekModel("3", ""));
        weekModels.add(new ClassesWeekModel("4", ""));
        weekModels.add(new ClassesWeekModel("5", ""));
        weekModels.add(new ClassesWeekModel("6", ""));
        weekModels.add(new ClassesWeekModel("7", ""));

        // Uses the same keys that onSaveInstanceState writes. Note that the course type is stored
        // under "course_type", not "courseType".
        if (savedInstanceState != null) {
            branch = (Branch) savedInstanceState.getSerializable("branch");
            dance = (Dance) savedInstanceState.getSerializable("dance");
            courseId = savedInstanceState.getString("courseId");
            courseType = savedInstanceState.getString("course_type");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The serializable objects are stored only when present, while the two strings are put
        // directly even when null.
        if (branch != null) {
            outState.putSerializable("branch", branch);
        }
        if (dance != null) {
            outState.putSerializable("dance", dance);
        }
        outState.putString("courseId", courseId);
        outState.putString("course_type", courseType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classesbytime, container, false);

        // initView has to run first because it assigns weekRadioGroup and weekMenuScroll, which
        // populateWeekMenu uses.
        initView(view);
        populateWeekMenu(null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible again, for example on return from an
        // order screen. The list therefore reloads from page 1 with the current filters, and
        // position 0 shows the progress layout.
        pageNum = 1;
        if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
            requestClasses(0, weekFilter, startFilter, pageNum + "");
        } else {
            // With no network, the error layout with its retry button replaces the content, and a
            // toast explains why.
            showRetry();
            ToastUtils.showMessageRes(R.string.net_no);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Inflated with no parent because the list, not a view group, hosts it as a header.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_classesbytime, null);
        progressLayout = (ProgressLayout) view.findViewById(R.id.fcbt_progress);
        classesRecyclerView = (XRecyclerView) view.findViewById(R.id.fcbt_rv_classes);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayout.VERTICAL);
        classesRecyclerView.setLayoutManager(manager);
        classesRecyclerView.addHeaderView(headerView);
        classesRecyclerView.setRefreshProgressStyle(22);
        classesRecyclerView.setLaodingMoreProgressStyle(7);
        classesRecyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        classesRecyclerView.setLoadingMoreEnabled(true);
        classesRecyclerView.setPullRefreshEnabled(true);
        // Refresh restarts at page 1 with position 1, and load-more uses position 2 with the
        // current pageNum. Neither position shows the progress layout or the dialog; the list's
        // own indicators cover them.
        classesRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                requestClasses(1, weekFilter, startFilter, pageNum + "");
            }

            @Override
            public void onLoadMore() {
                requestClasses(2, weekFilter, startFilter, pageNum + "");
            }
        });
        adapter = new ClassesAdapter();
        classesRecyclerView.setAdapter(adapter);
        noClassView = (TextView) headerView.findViewById(R.id.hcbt_tv_noclass);

        branchNameView = (TextView) headerView.findViewById(R.id.ilbln_tv_branchname);
        localeView = (TextView) headerView.findViewById(R.id.ilbln_tv_locale);
        logoView = (ImageView) headerView.findViewById(R.id.ilbln_iv_logo);

        // The header reuses a branch-row layout, so the fields that the header does not use are
        // hidden.
        headerView.findViewById(R.id.ilbln_tv_have_courses).setVisibility(View.GONE);
        headerView.findViewById(R.id.ilbln_tv_distance).setVisibility(View.GONE);
        headerView.findViewById(R.id.ilbln_tv_isuse).setVisibility(View.GONE);

        weekMenuScroll = (HorizontalScrollView) headerView.findViewById(R.id.hcbt_hsv_week_menu);
        // Course type "2" has no per-day view, so the day menu is hidden for it.
        if ("2".equals(courseType)){
            weekMenuScroll.setVisibility(View.GONE);
        }else{
            weekMenuScroll.setVisibility(View.VISIBLE);
        }
        weekRadioGroup = (RadioGroup) headerView.findViewById(R.id.hcbt_rg_week_items);
        courseRadioGroup = (RadioGroup) headerView.findViewById(R.id.hcbt_rg_course);
        // The group is hidden, so its listener fires only when a button is checked from code. Both
        // cases clear the list and filters. If day 0 is already checked they request directly,
        // because re-checking a checked button sends no change event. Otherwise, checking day 0
        // fires the day listener, which makes the request.
        courseRadioGroup.setVisibility(View.GONE);
        courseRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.hcbt_rb_course_starting:
                        adapter.clearItems();
                        pageNum = 1;
                        startFilter = "";
                        weekFilter = "";

                        if (((RadioButton) weekRadioGroup.getChildAt(0)).isChecked()) {
                            loadClassesByWeek(weekFilter, startFilter, pageNum + "");
                        }
                        ((RadioButton) weekRadioGroup.getChildAt(0)).setChecked(true);
                        break;
                    case R.id.hcbt_rb_course_nostart:
                        adapter.clearItems();
                        pageNum = 1;
                        startFilter = "";
                        weekFilter = "";

                        if (((RadioButton) weekRadioGroup.getChildAt(0)).isChecked()) {
                            loadClassesByWeek(weekFilter, startFilter, pageNum + "");
                        }
                        ((RadioButton) weekRadioGroup.getChildAt(0)).setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        });
        // Tapping the branch area opens the branch detail screen, passing the branch under
        // "branch_detail", with a fade transition.
        headerView.findViewById(R.id.hcbt_layout_branch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BranchDetailActivity.class);
                intent.putExtra("branch_detail", branch);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Called last so that the header views it fills are already found.
        showBranch();
    }

    private void showBranch() {
        // With no branch, the header keeps whatever its layout shows.
        if (branch != null) {

            localeView.setText(branch.getLocale());
            // The name and phone are joined into one line with a closing parenthesis after the
            // phone.
            branchNameView.setText(branch.getName() + "" + branch.getPhone() + ")");

            // banner_default is the placeholder drawable for the logo load.
            ImageLoader.displayImage(getActivity(), logoView, branch.getLogo(), R.drawable.banner_default);
        }
    }

    /**
     * Receives the response's have_weeks list. On the first load it marks button 0 as checked,
     * with the checked background and orange text.
     */
    private void updateWeekButtons(List<String> enabledDays) {
        for (int i = 0; i < weekRadioGroup.getChildCount(); i++) {
            RadioButton dayButton = (RadioButton) weekRadioGroup.getChildAt(i);

            // get(i) throws if the group has more children than there are models; populateWeekMenu
            // caps the children at eight to match the eight models.
            ClassesWeekModel weekModel = weekModels.get(i);

            // Appends one "0" per button to the passed list. haveWeeks copied that list's elements
            // before this call, so it does not see these additions.
            if (enabledDays != null) {
                enabledDays.add("0");
            }

            // On the first load button 0 is already checked by populateWeekMenu, so checking it
            // again sends no change event and no second request.
            if (firstLoad) {
                if (i == 0) {
                    dayButton.setChecked(true);
                    dayButton.setBackgroundResource(R.drawable.selector_rb_week_checked);
                    dayButton.setTextColor(getActivity().getResources().getColor(R.color.orange));
                }
            }
        }
    }

    private void populateWeekMenu(List<String> enabledDays) {
        // Returns early on an empty model list, which leaves the day menu with no buttons.
        if (weekModels == null || weekModels.size() == 0) {
            return;
        }
        Logger.log("==============================mlistweek size: " + weekModels.size());
        for (ClassesWeekModel week : weekModels) {
            // Caps the group at eight buttons, so calling this again on the same group adds none.
            if (weekRadioGroup.getChildCount() < 8) {
                RadioButton rb = new RadioButton(getActivity());
                // Removing the radio circle leaves only the text and background, which the day
                // listener styles.
                rb.setButtonDrawable(null);
                rb.setTextColor(getActivity().getResources().getColor(R.color.selector_color_checkedtext));
                rb.setButtonDrawable(android.R.color.transparent);
                rb.setText(week.getWeek_name());
                rb.setTextSize(14);
                rb.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                weekRadioGroup.addView(rb);
                // Every new button starts unchecked. Child 0 is then checked before the listener
                // is attached, so this first check requests nothing; onStart makes the first
                // request.
                rb.setChecked(false);
                weekButtons.add(rb);
            }
        }

        ((RadioButton) weekRadioGroup.getChildAt(0)).setChecked(true);
        // Child 0 must exist here, so at least one model has to yield a button.
        weekRadioGroup.getChildAt(0).setBackgroundResource(R.drawable.selector_rb_week_checked);
        ((RadioButton) weekRadioGroup.getChildAt(0)).setTextColor(getActivity().getResources().getColor(R.color.orange));

        // Attached last so that building and pre-checking the buttons does not trigger loads.
        setWeekListener();
    }

    /**
     * Position 3 shows the loading dialog while the request runs.
     */
    private void loadClassesByWeek(String week, String start, String pageNum) {
        requestClasses(3, week, start, pageNum);
    }

    private void setWeekListener() {
        // Each check change restyles the buttons, records an analytics event, scrolls the chosen
        // day into view, and reloads page 1 with that day as the filter.
        weekRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                resetWeekBackgrounds();
                rb.setBackgroundResource(R.drawable.selector_rb_week_checked);
                rb.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                // The trimmed button label becomes the analytics event value.
                String week = rb.getText().toString().trim();
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "branch_course_by_week_click", week);
                // Falls back to 0 when the checked button is not in weekButtons. Otherwise it
                // finds the index and paints every other button white.
                int position = 0;
                for (int i = 0; i < weekButtons.size(); i++) {
                    if (weekButtons.get(i) == rb) {
                        position = i;
                    } else {
                        weekButtons.get(i).setTextColor(getActivity().getResources().getColor(R.color.white));
                    }
                }
                scrollToButton(rb);

                // Re-asserts the checked state and the orange text for the chosen button after the
                // loop has whitened the others.
                weekButtons.get(position).setChecked(true);
                weekButtons.get(position).setTextColor(getActivity().getResources().getColor(R.color.orange));
                // clearItems does not notify the adapter. The rows are redrawn when the response
                // arrives, through addItems or the empty-page notify in onClassesLoaded.
                adapter.clearItems();

                pageNum = 1;
                classesRecyclerView.reset();
                rb.setChecked(true);
                // Example: checking the third button gives position 2, so weekFilter becomes "2".
                weekFilter = position + "";
                requestClasses(3, weekFilter, startFilter, pageNum + "");
            }
        });
    }

    /**
     * Scrolls the menu so the button's centre lands at the screen's centre. The offset is the
     * button's left edge in the window plus half its width, minus half the screen width. Example:
     * a 1080 px screen and a 120 px button at x 900 give 900 + 60 - 540 = 420 px to the right; a
     * negative result scrolls left.
     */
    private void scrollToButton(RadioButton rb) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int[] location = new int[2];
        rb.getLocationInWindow(location);
        int width = rb.getWidth();
        weekMenuScroll.smoothScrollBy(location[0] + width / 2 - widthPixels / 2, 0);
    }

    /**
     * Clears every day button to a transparent background so that only the newly checked one keeps
     * the highlight.
     */
    private void resetWeekBackgrounds() {
        if (weekRadioGroup != null) {
            for (int i = 0; i < weekRadioGroup.getChildCount(); i++) {
                weekRadioGroup.getChildAt(i).setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    // position 0 shows the progress layout, 3 shows the loading dialog
    private void requestClasses(final int position, String week, String start, String pageNum) {
        // Positions 1 and 2 (refresh and load-more) show neither the progress layout nor the
        // dialog. Both maps are shared fields, so they are cleared first to drop the previous
        // call's entries.
        headers.clear();
        headers.put("token", YZApplication.getInstance().getToken());
        // Without a branch, "0" is sent as the branch id.
        headers.put("branch_id", branch != null ? branch.getBranch_id() : "0");
        headers.put("course_id", courseId);
        // Maps the course type to the server's flag: "2" sends "1", and anything else, including
        // null, sends "0".
        headers.put("course_type", "2".equals(courseType)? "1":"0");
        headers.put("", week);
        headers.put("is_start", start);
        headers.put("page_num", pageNum);
        headers.put("vcode", CommonUtils.getVersionName(getActivity()));
        params.clear();

        // The request carries only two fields: the header map in encrypted form as "param", and a
        // signature built from the same map as "sign".
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));
        // A position 0 request also sets firstLoad, so a failure shows the retry layout and a
        // success restores the content through updateLayout.
        if (position == 0) {
            showProgressLayout(progressLayout, loadingTags);
            firstLoad = true;
        }
        if (3 == position) {
            showLoadingDialog();
        }
        // The handler parses the reply into a ClassesByWeekBean for onSuccess. Server messages go
        // to onMsg and parse failures to onFailure, while transport errors reach the ErrorListener
        // passed after it.
        postRequestWithListener(ApiUrls.getInstance().getClassListByWeekUrl,
                params,
                new JsonResponseHandler(getActivity(), ClassesByWeekBean.class) {

                    @Override
                    protected void onSuccess(Serializable bean) {
                        handleResponse((ClassesByWeekBean) bean);
                    }

                    @Override
                    protected void onMsg(String code, String msg) {
                        // On a first load the retry layout replaces the progress layout; otherwise
                        // the loading dialog is dismissed. The list's refresh and load-more states
                        // are then ended so that new pulls are accepted.
                        if (firstLoad) {
                            showRetry();
                        } else {
                            dismissLoadingDialog();
                        }
                        dismissLoadingDialog();
                        ToastUtils.showMessage(code);

                        classesRecyclerView.refreshComplete();
                        classesRecyclerView.loadMoreComplete();
                        classesRecyclerView.reset();
                    }

                    /**
                     * @Description: 处理回复请求
                     */
                    protected void handleResponse(ClassesByWeekBean response) {

                        // Must run before updateWeekButtons, which appends entries to the same
                        // list.
                        haveWeeks.addAll(response.getHave_weeks());

                        updateWeekButtons(response.getHave_weeks());
                        // Uses the fragment's pageNum, not the page string that was sent, to
                        // decide whether to clear the list and whether this is the first page.
                        onClassesLoaded(response.getClass_list());

                        // Restores the content layout after a position 0 load, including one
                        // started from the retry button, where reloading is also set; other loads
                        // just dismiss the dialog.
                        if (firstLoad) {
                            updateLayout(progressLayout, loadingTags);
                        }else{
                            dismissLoadingDialog();
                        }

                        if (reloading) {
                            updateLayout(progressLayout, loadingTags);
                        }else{
                            dismissLoadingDialog();
                        }
                        dismissLoadingDialog();

                        // Cleared only after a handled response, so later errors dismiss the
                        // dialog instead of showing the retry layout.
                        firstLoad = false;
                        reloading = false;
                    }

                    @Override
                    protected void onSuccess(ArrayList list) {
                        classesRecyclerView.refreshComplete();
                        classesRecyclerView.loadMoreComplete();
                        classesRecyclerView.setLoadingMoreEnabled(true);
                        classesRecyclerView.setPullRefreshEnabled(true);
                        dismissLoadingDialog();
                    }

                    /**
                     * @Description: 处理失败请求
                     */
                    @Override
                    protected void onFailure(String errMsg) {

                        // A failure leaves the current rows in place, ends the list's loading
                        // states and re-enables pulling, so the user can retry by refresh.
                        classesRecyclerView.refreshComplete();
                        classesRecyclerView.loadMoreComplete();
                        classesRecyclerView.reset();
                        classesRecyclerView.setLoadingMoreEnabled(true);
                        classesRecyclerView.setPullRefreshEnabled(true);
                        ToastUtils.showMessage("");

                        if (firstLoad) {
                            showRetry();
                        } else {
                            dismissLoadingDialog();
                        }
                        dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors are reported with the no-network message and follow the
                        // same first-load rule as the other failure paths.
                        classesRecyclerView.refreshComplete();
                        classesRecyclerView.loadMoreComplete();
                        classesRecyclerView.setLoadingMoreEnabled(true);
                        classesRecyclerView.setPullRefreshEnabled(true);
                        classesRecyclerView.reset();
                        ToastUtils.showMessageRes(R.string.net_no);
                        if (firstLoad) {
                            showRetry();
                        } else {
                            dismissLoadingDialog();
                        }
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Example: a first page of 10 classes is shown and pageNum becomes 2, so load-more asks for
     * "2". If page 2 is empty or null, pageNum stays at 2 and noMoreLoading ends paging.
     */
    protected void onClassesLoaded(List<ClassBean> classes) {
        // Page 1 replaces the list rather than appending to it, so a refresh or day change never
        // shows old rows.
        if (pageNum == 1) {
            adapter.clearItems();
        }
        // A null list is treated the same as an empty one.
        if (classes == null || classes.size() == 0) {
            classesRecyclerView.refreshComplete();
            classesRecyclerView.loadMoreComplete();
            if (pageNum == 1) {
                noClassView.setVisibility(View.VISIBLE);
                ToastUtils.showMessage("");
            } else {
                classesRecyclerView.noMoreLoading();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            dismissLoadingDialog();
        } else if (classes.size() > 0) {
            noClassView.setVisibility(View.GONE);
            adapter.addItems(classes);
            pageNum++;
            dismissLoadingDialog();
            classesRecyclerView.refreshComplete();
            classesRecyclerView.loadMoreComplete();
        }
    }

    /**
     * The retry button restarts at page 1 with position 0. It sets reloading when the failure came
     * after a first load, so handleResponse still restores the content layout.
     */
    private void showRetry() {
        showErrorLayout(progressLayout, loadingTags, new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                pageNum = 1;
                reloading = !firstLoad;
                if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
                    requestClasses(0, weekFilter, startFilter, pageNum + "");
                } else {
                    ToastUtils.showMessageRes(R.string.net_no);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests for the class-list URL when the fragment is destroyed.
        RequestManager.cancelRequest(ApiUrls.getInstance().getClassListByWeekUrl);
    }

    /**
     * Holds the ClassBean rows for the list. addItems notifies the adapter, but clearItems does
     * not, so callers rely on a later notify.
     */
    private class ClassesAdapter extends RecyclerView.Adapter<ClassesAdapter.ClassViewHolder> {

        private List<ClassBean> classes = new ArrayList<>();

        @Override
        public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ClassViewHolder holder, int position) {
            bindItemHolder(holder, position);
        }

        public void clearItems() {
            classes.clear();
        }

        public void addItems(List<ClassBean> items) {
            classes.addAll(items);
            notifyDataSetChanged();
        }

        public ClassViewHolder createItemHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cl_classes, parent, false);
            return new ClassViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return classes.size();
        }

        public void bindItemHolder(ClassViewHolder holder, int position) {
            holder.bind(classes.get(position));
        }

        /**
         * Binds one class row. It keeps the bound bean so that a tap on the buy button acts on the
         * class currently shown in this recycled holder.
         */
        public class ClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView priceView;
            TextView oldPriceView;
            ImageView promoIcon;
            TextView buyButton;
            TextView statusView;


            TextView classNameView;
            TextView teacherView;
            ProgressBar progressBar;

            private ClassBean classBean;

            TextView whenView;
            TextView startView;
            TextView numView;

            public ClassViewHolder(View itemView) {
                super(itemView);
                priceView = (TextView) itemView.findViewById(R.id.iclc_tv_price);
                oldPriceView = (TextView) itemView.findViewById(R.id.iclc_tv_price_old);
                promoIcon = (ImageView) itemView.findViewById(R.id.iclc_iv_te);
                buyButton = (TextView) itemView.findViewById(R.id.iclc_tv_buy);
                statusView = (TextView) itemView.findViewById(R.id.iclc_tv_zhuangtai);

                classNameView = (TextView) itemView.findViewById(R.id.iclc_tv_class_name);
                teacherView = (TextView) itemView.findViewById(R.id.iclc_tv_teacher);
                progressBar = (ProgressBar) itemView.findViewById(R.id.iclc_i_progressbar);

                whenView = (TextView) itemView.findViewById(R.id.iclc_tv_when);
                startView = (TextView) itemView.findViewById(R.id.iclc_tv_start);
                numView = (TextView) itemView.findViewById(R.id.iclc_tv_num); //学习人数
            }

            /**
             * Expects the class to have non-null lessons, teacher, status and pupil counts; a null
             * value for any of them throws here.
             */
            public void bind(ClassBean classBean) {
                this.classBean = classBean;

                List<Lessons> whenList = this.classBean.getLessons();
                StringBuilder when = new StringBuilder();

                // Each lesson adds its week and time separated by a space, and every lesson except
                // the last is followed by a separator.
                for (int i = 0; i < whenList.size(); i++) {
                    Lessons lessons = whenList.get(i);
                    if (i < whenList.size() - 1) {
                        when.append(lessons.getWeek() + " " + lessons.getWhen_lesson());
                        when.append("");
                    } else {
                        when.append(lessons.getWeek() + " " + lessons.getWhen_lesson());
                    }
                }
                new StringBuffer(this.classBean.getClass_name()).append("(").append(this.classBean.getTeacher().getTeacher_name()).append(")");

                classNameView.setText("" + this.classBean.getClass_name());
                teacherView.setText("" + this.classBean.getTeacher().getTeacher_name());
                buyButton.setText("");

                SpannableStringBuilder priceStyle = new SpannableStringBuilder();
                SpannableStringBuilder priceOldStyle = new SpannableStringBuilder("");
                // Price text depends on course type. Type "2" shows the price doubled as a plain
                // integer, for example "15" becomes "30", and an empty price gives 0. Types "1"
                // and "3" convert cents to yuan and style one character, and any other type shows
                // the raw price.
                if ("2".equals(classBean.getCourse_type())) {
                    int costs;

                    if (TextUtils.isEmpty(this.classBean.getPrice())) {
                        costs = 0;
                    } else {
                        // A non-numeric price throws NumberFormatException.
                        costs = Integer.parseInt(this.classBean.getPrice()) * 2;
                    }

                    priceStyle.append(costs + "");
                } else if ("1".equals(classBean.getCourse_type())) {
                    priceStyle.append("");
                    priceStyle.append(CommonUtils.centsToYuan(this.classBean.getPrice()) + "");
                    // The span covers the character at index 1, so the price text must be at least
                    // two characters long or setSpan throws.
                    priceStyle.setSpan(new SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceStyle.setSpan(new AbsoluteSizeSpan(9, true), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if ("3".equals(classBean.getCourse_type())) {

                    priceOldStyle.append(CommonUtils.centsToYuan(this.classBean.getOld_price()) + "");
                    // The old-price spans cover index 2, so that text needs at least three
                    // characters.
                    priceOldStyle.setSpan(new AbsoluteSizeSpan(9, true), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceOldStyle.setSpan(new SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    priceStyle.append("");
                    priceStyle.append(CommonUtils.centsToYuan(this.classBean.getPrice()) + "");
                    priceStyle.setSpan(new SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceStyle.setSpan(new AbsoluteSizeSpan(9, true), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    priceStyle.append(this.classBean.getPrice() + "");
                }


                priceView.setText(priceStyle);
                // OR-ing in the strike-through flag keeps the paint's other flags.
                oldPriceView.getPaint().setFlags(oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                oldPriceView.setText(priceOldStyle);

                oldPriceView.setVisibility(View.GONE);

                // Status "1" shows only the buy button, status "3" shows only the status text, and
                // any other status shows both when places remain (pupils_num below pupils_max).
                if (this.classBean.getStatus().equalsIgnoreCase("1")) {
                    statusView.setVisibility(View.GONE);
                    buyButton.setText("");
                    buyButton.setVisibility(View.VISIBLE);
                    applyStatusStyle(when, R.color.black_414042);
                } else if (this.classBean.getStatus().equalsIgnoreCase("3")) {
                    statusView.setVisibility(View.VISIBLE);
                    buyButton.setText("");
                    buyButton.setVisibility(View.GONE);
                    applyStatusStyle(when, R.color.black_414042);
                } else if (Integer.valueOf(this.classBean.getPupils_num()) < Integer.valueOf(this.classBean.getPupils_max())) {
                    statusView.setVisibility(View.VISIBLE);
                    buyButton.setText("");
                    buyButton.setVisibility(View.VISIBLE);
                    applyStatusStyle(when, R.color.black_414042);
                }

                //设置显示进度
                progressBar.setMax(Integer.parseInt(this.classBean.getPupils_max()));
                progressBar.setProgress(Integer.parseInt(this.classBean.getPupils_num()));
                // The holder itself handles the click, and onClick checks the view id.
                buyButton.setOnClickListener(this);
            }

            /**
             * Course type "2" shows only the pupil count and status. Other types also show the
             * lesson schedule and the start lesson. Every shown field gets the same colour.
             */
            private void applyStatusStyle(StringBuilder when, int colorRes) {
                if ("2".equals(classBean.getCourse_type())) {

                    numView.setText(classBean.getPupils_num() + "/" + classBean.getPupils_max());

                    setTextColorRes(numView, colorRes);
                    statusView.setText(statusText(classBean.getStatus()));
                    setTextColorRes(statusView, colorRes);

                    whenView.setVisibility(View.GONE);
                    startView.setVisibility(View.GONE);
                } else {
                    whenView.setVisibility(View.VISIBLE);
                    startView.setVisibility(View.VISIBLE);
                    whenView.setText("" + when.toString());
                    setTextColorRes(whenView, colorRes);
                    startView.setText("" + classBean.getStart_lesson());
                    setTextColorRes(startView, colorRes);
                    numView.setText(classBean.getPupils_num() + "/" + classBean.getPupils_max());

                    setTextColorRes(numView, colorRes);
                    statusView.setText(statusText(classBean.getStatus()));
                    setTextColorRes(statusView, colorRes);
                }
            }

            private void setTextColorRes(TextView textView, int colorRes) {
                // API 23 and later use the theme-aware getColor with no theme; older versions use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= 23) {
                    textView.setTextColor(getActivity().getResources().getColor(colorRes, null));
                } else {
                    textView.setTextColor(getActivity().getResources().getColor(colorRes));
                }

            }

            /**
             * Maps status "2", status "3" and any other code to the text shown in the status view,
             * ignoring case. A null code throws.
             */
            private String statusText(String classStatusCode) {
                if (classStatusCode.equalsIgnoreCase("2")) {
                    return "";
                }
                if (classStatusCode.equalsIgnoreCase("3")) {
                    return "";
                }
                return "";
            }


            /*点击购买事件*/

            private void openOrder(ClassBean classBean) {

                // Course type "3" goes to the cash order screen with only the class id. Every
                // other type sends the class id, the class and the branch to the regular order
                // screen.
                if ("3".equals(classBean.getCourse_type())) {
                    /*打开现金订单页面*/
                    Bundle mbundle = new Bundle();
                    mbundle.putString("classid", classBean.getClass_id());/*班级*/
                    IntentUtils.startActivitySlideRightWithBundle(getActivity(), SubmitClassCashOrderActivity.class, mbundle);
                } else {
                    Bundle mbundle = new Bundle();
                    mbundle.putString("classid", classBean.getClass_id());/*班级*/
                    mbundle.putSerializable("classbean", classBean);/*班级*/
                    mbundle.putSerializable("branchbean", branch);/*分校*/

                    IntentUtils.startActivitySlideRightWithBundle(getActivity(), SubmitClassOrderActivity.class, mbundle);

                }
            }

            @Override
            public void onClick(View v) {
                // Only the buy button is handled, and any other id does nothing.
                switch (v.getId()) {
                    case R.id.iclc_tv_buy:
                        // Not being logged in shows the login prompt. A token of "0" forces a
                        // logout dialog. Either way no order flow starts.
                        if (!YZApplication.getInstance().isLoggedIn()) {
                            DialogUtils.showLoginRequiredDialog((Context) getActivity());
                            return;
                        }
                        if (TextUtils.equals("0", YZApplication.getInstance().getToken())) {
                            /** 强制用户重新登录*/
                            DialogUtils.showForceLogoutDialog(getActivity());
                            return;
                        }
                        // A non-numeric status throws. Status 1 asks the user to accept the
                        // purchase protocol before opening the order. Status 2 steers toward
                        // booking a trial class. Status 3 shows a toast. Any other status does
                        // nothing.
                        switch (Integer.valueOf(classBean.getStatus())) {
                            case 1:
                                DialogUtils.showBuyCourseDialog(getActivity(), YZApplication.getInstance().getProtocolVersionConfig().mk_protocol,
                                        new DialogClickListener() {
                                            @Override
                                            public void onDialogClick(DialogInterface dialog, int button) {
                                                openOrder(classBean);
                                            }
                                        });
                                break;
                            case 2:
                                // A caninsert of "1" offers two choices: positive opens trial
                                // booking, and negative falls through to the purchase dialog. "0"
                                // offers only booking. Any other value shows nothing, and null
                                // throws.
                                if (classBean.getCaninsert().equals("1")) {
                                    DialogUtils.showConfirmDialogWithButtons(getActivity(), "建议您先预约试听课程，由老师来判断您是否符合插班要求"
                                            , "", "", new DialogUtils.ConfirmCallback() {
                                                @Override
                                                public void onConfirm(DialogInterface dialog, int button) {
                                                    if (button == DialogInterface.BUTTON_POSITIVE) {
                                                        Intent intent = new Intent(getActivity(), YuYueCourseActivity.class);
                                                        intent.putExtra("branch_info", branch);
                                                        // Type 1, the branch, the class and the dance are
                                                        // passed to the booking screen.
                                                        intent.putExtra("type", 1);
                                                        intent.putExtra("classbean", classBean);
                                                        intent.putExtra("dancebean", dance);
                                                        getActivity().startActivity(intent);
                                                    } else if (button == DialogInterface.BUTTON_NEGATIVE) {
                                                        DialogUtils.showBuyCourseDialog(getActivity(), YZApplication.getInstance().getProtocolVersionConfig().mk_protocol,
                                                                new DialogClickListener() {
                                                                    @Override
                                                                    public void onDialogClick(DialogInterface dialog, int button) {
                                                                        openOrder(classBean);
                                                                    }
                                                                });
                                                    }
                                                    // The dialog is closed after either button, once the
                                                    // chosen action has started.
                                                    dialog.dismiss();
                                                }
                                            });
                                } else if (classBean.getCaninsert().equals("0")) {
                                    DialogUtils.showConfirmDialog(getActivity(), "建议您先预约试听课程，由老师来判断您是否符合插班要求",
                                            "", new DialogUtils.ConfirmCallback() {
                                                @Override
                                                public void onConfirm(DialogInterface dialog, int button) {
                                                    Intent intent = new Intent(getActivity(), YuYueCourseActivity.class);
                                                    intent.putExtra("branch_info", branch);
                                                    intent.putExtra("type", 1);
                                                    intent.putExtra("classbean", classBean);
                                                    intent.putExtra("dancebean", dance);
                                                    getActivity().startActivity(intent);
                                                    // This dialog has one action, so the callback always
                                                    // opens booking and then closes the dialog.
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                                break;
                            case 3:
                                ToastUtils.showLongMessage("kongweitongzhi");
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }

        }

    }


}
