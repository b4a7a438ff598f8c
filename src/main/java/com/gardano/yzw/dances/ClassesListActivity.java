/*
 * Shows one dance branch's courses, the teachers of the chosen course and a paged list of that
 * course's classes, and lets the user favourite the branch or start buying or booking a class.
 * onCreate reads the branch and an optional course id from the intent, then sendCourseList fetches
 * the branch's courses; its reply fills mCourseList, picks the course to show in initCoursesData
 * and asks for page 1 of classes through getClasses. Tapping a course or a teacher calls
 * resetClasses before asking for page 1 again, and each non-empty classes reply appends to
 * mListClassesNew and advances mPageNum, which pull-up sends for the next page. Every request
 * clears and refills the shared map and params fields just before it is sent, and getClasses reads
 * the course id back from the mtvCourseId text, so that text must be set first.
 */
package com.gardano.yzw.dances;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshScrollView;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.ui.activity.dances.BranchDetailActivity;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.BaseAuthResponseListener;
import com.gardano.yzw.dances.util.CommonAdapter;
import com.gardano.yzw.dances.util.CommonViewHolder;
import com.gardano.yzw.dances.util.GsonUtils;
import com.telratix.lib.widget.HorizontalListView;
import com.gardano.yzw.dances.util.HorizontalListViewAdapters;
import com.gardano.yzw.model.Lessons;
import com.gardano.yzw.dances.util.LogUtils;
import com.telratix.lib.util.ToastUtils;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.ClassesNew;
import com.gardano.yzw.model.Teacher;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;
import com.gardano.yzw.ui.yuyue.YuyueListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.telratix.lib.widget.AttentionDialog;
import com.telratix.lib.widget.InnerListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassesListActivity extends YZBaseTitleActivity {

    /**
     * Intent extra key for the Serializable Branch this screen shows; without it onCreate sets a
     * generic title and sends no request.
     */
    public static final String EXTRA_BRANCHINFO = "branch_info";
    /**
     * Intent extra key for a numeric course id string to preselect; when it is absent miCourseId
     * stays "0", which selects the first course.
     */
    public static final String EXTRA_COURSEID = "course_id";

    /**
     * Favourite icon in the title bar, found in initShouCangData; its background is swapped after
     * each successful favourite toggle.
     */
    private ImageView mabivRight;

    private TextView mtvBranchName, mtvBranchLocal;

    private ImageView mivBranchLogo;

    private HorizontalListView mhlvCourses, mhlvTeachers;

    private InnerListView mlvClasses;

    private PullToRefreshScrollView mpsvMain;
    private LinearLayout mLayoutCourseIntro, mLayoutBranch;

    /**
     * mtvCourseId holds the selected course id as text; getClasses and the course intro click both
     * read the id back from it.
     */
    private TextView mtvCourseName, mtvCourseIntro, mtvCourseId;

    /**
     * Branch from the intent; its branch_id goes into every request and its iscollect flag drives
     * the favourite icon and the favourite request type.
     */
    private Branch miBranch;

    /**
     * Built once in initTeacherListData over listTeacher and reused each time that list is
     * refilled.
     */
    private CommonAdapter<Teacher> adapterTeacher;

    /**
     * This default is overwritten in onCreate by the intent extra when that extra is present.
     */
    private String miCourseId = "0";

    /**
     * Course strip adapter, rebuilt on every course reply with selectcourseid; course taps move
     * its select index to the tapped position.
     */
    private HorizontalListViewAdapters<List<CourseListBean>> listAdapter;

    /**
     * Checked for login before any buy or booking action starts.
     */
    private YZApplication yzapp = null;

    /**
     * mPageNum is the next class page to request. It starts at 1 and is reset to 1 when the course
     * or teacher changes and on pull-down refresh.
     */
    private int mPageNum = 1;

    // Teacher id used by pull-up; "0" means all teachers.
    private String mTeacherId = "0";

    // 保存班级信息
    private List<ClassesNew> mListClassesNew = new ArrayList<ClassesNew>();
    /**
     * Courses of the branch, copied from each course reply; mPos indexes into it when a trial
     * booking is started.
     */
    private List<CourseListBean> mCourseList = new ArrayList<CourseListBean>();

    /**
     * Made visible only once a course reply holds at least one course.
     */
    private LinearLayout mLlClassListMain = null;
    /**
     * Shown when the selected course has no classes at all, hidden as soon as a non-empty page
     * arrives.
     */
    private TextView mTvNoClass = null;

    /**
     * Index in mCourseList of the selected course: set by the id match in initCoursesData and by
     * course taps, and read for the dance id and name in the trial booking dialogs.
     */
    private int mPos = 0;

    /**
     * 根据是否收藏设置不同的icon
     *
     * @return
     */
    private int getDrawableResId(Branch bb) {
        // A null or "0" iscollect counts as not favourited; any other value shows the on icon.
        if (bb.getIscollect() == null || bb.getIscollect().equals("0")) {
            return R.drawable.ic_collect_off;
        } else {
            return R.drawable.ic_collect_on;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classeslist_new);
        Intent i = getIntent();
        // A missing extra leaves miBranch null; then only the title is set below and no request is
        // sent.
        miBranch = (Branch) i.getSerializableExtra(EXTRA_BRANCHINFO);

        if (i.getStringExtra(EXTRA_COURSEID) != null) {
            miCourseId = i.getStringExtra(EXTRA_COURSEID);
        }
        yzapp = YZApplication.getInstance();
        // 初始化ActionBar数据
        initActionbar();
        // The branch views used here must already be bound by initView, as onCreate only calls
        // setContentView before using them.
        if (miBranch != null) {
            mtvBranchLocal.setText(miBranch.getLocale());
            mtvBranchName.setText(miBranch.getName());
            ImgLoadUtil.setImageUrl(miBranch.getLogo(), mivBranchLogo);

            // sendCourseList sends whatever the params field holds, so the course list parameters
            // (only token and branch_id) are built here first.
            map.clear();
            map.put("token", YZApplication.getInstance().getToken());
            map.put("branch_id", miBranch.getBranch_id());
            params.clear();
            params.put("param", Util.getParams(map));
            params.put("sign", Util.getSign(map));

            // 读取课程信息
            sendCourseList();
            // The favourite button on the right of the title bar.
            initShouCangData();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests tagged with the course list and class list URLs when the screen
        // goes away.
        super.onDestroy();
        YZApplication.getInstance().cancelPendingRequests(
                Config.getInstance().H_GET_COURSELIST_BYBRANCH);
        YZApplication.getInstance().cancelPendingRequests(
                Config.getInstance().H_GET_CLASSES_BYCT);
    }

    /**
     * Posts the course list request with the current params and shows a progress dialog until the
     * reply. An empty reply toasts that the branch has no courses; a full reply is parsed by hand
     * from its code, msg and data fields into CourseListBean items.
     */
    private void sendCourseList() {
        showProgressDialog();
        sendPost4ListAuthRequest(
                Config.getInstance().H_GET_COURSELIST_BYBRANCH, params,
                new BaseAuth4ListResponseListener<CourseListBean>(this) {

                    @Override
                    protected void processEmptyData(String response) {
                        dismissDialog();
                        mpsvMain.onRefreshComplete();
                        ToastUtils.show("此网点内没有课程，请选择其他网点");
                    }

                    @Override
                    protected void processData(String response) {
                        dismissDialog();

                        mpsvMain.onRefreshComplete();
                        // Only pull-down is allowed until a classes page arrives and
                        // sendClassesData switches the mode to BOTH.
                        mpsvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                        if (response != null) {
                            ReturnData<List<CourseListBean>> rd = new ReturnData<List<CourseListBean>>();
                            try {
                                JSONObject obj = new JSONObject(response);
                                rd.setCode(obj.getString("code"));
                                rd.setMsg(obj.getString("msg"));
                                // A missing field or a non-array data throws JSONException, which
                                // is only logged; the dialog and the refresh were already finished
                                // above.
                                JSONArray array = obj.getJSONArray("data");

                                List<CourseListBean> list = new ArrayList<CourseListBean>();
                                for (int i = 0; i < array.length(); i++) {
                                    // 逐个获取数据
                                    JSONObject jo = array.getJSONObject(i);
                                    CourseListBean cb = getCoursesNewModel(jo);
                                    // Items Gson cannot map come back null from getCoursesNewModel
                                    // and are dropped, so list can be shorter than array.
                                    if (cb != null) {
                                        list.add(cb);
                                    }
                                }
                                rd.setData(list);

                                // Only code "200" counts as success; any other code shows the
                                // server's msg instead.
                                if (rd.getCode().equals("200")) {
                                    if (rd.getData() != null) {
                                        if (rd.getData().size() > 0) {
                                            mLlClassListMain
                                                    .setVisibility(View.VISIBLE);
                                            // normalCourseData is only reached with a non-empty
                                            // list, which initCoursesData needs because it reads
                                            // element 0 when miCourseId is "0".
                                            normalCourseData(rd.getData());
                                        } else {
                                            ToastUtils.show("此网点没有课程，请选择其他网点");
                                        }
                                    }
                                } else {
                                    ToastUtils.show(rd.getMsg());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.show("此网点内没有课程，请选择其他网点");
                        }
                    }
                });
    }

    /**
     * 得到课程信息实体
     *
     * @param jo
     * @return
     */
    protected CourseListBean getCoursesNewModel(JSONObject jo) {
        CourseListBean bean = null;
        try {
            // A JsonSyntaxException is logged and null is returned, so one bad item does not end
            // parsing of the whole list.
            bean = GsonUtils.fromJson(jo.toString(), CourseListBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Copies the reply into mCourseList, which becomes the course strip's list, then empties the
     * passed list, so callers must not use it afterward.
     */
    private void normalCourseData(List<CourseListBean> response) {
        mCourseList.clear();
        mCourseList.addAll(response);
        response.clear();
        initCoursesData(mCourseList);
    }

    /**
     * Picks the course to show from miCourseId, fills the course header and teacher strip for it,
     * binds the course strip, wires course and teacher taps and asks for page 1 of classes for all
     * teachers.
     */
    private void initCoursesData(final List<CourseListBean> response) {
        // 1-based position handed to the course adapter; for example miCourseId "7" over course
        // ids 3, 7, 9 gives mPos 1 and selectcourseid 2.
        int selectcourseid = 1;

        if (TextUtils.equals("0", miCourseId)) {
            selectcourseid = 1;
        } else {
            // miCourseId must be a numeric string. A non-numeric extra makes parseInt throw
            // NumberFormatException here.
            selectcourseid = Integer.parseInt(miCourseId);
        }

        // When no course id matches, including the usual case of miCourseId "0", mPos keeps its
        // previous value.
        for (int i = 0; i < response.size(); i++) {
            if (miCourseId.equals(response.get(i).getCourse_id())) {
                mPos = i;
                break;
            }
        }

        if (TextUtils.equals("0", miCourseId)) {
            /**
             * miCourseId为0时,在课程的第一位设置选中
             */
            CourseListBean clb = response.get(0);
            mtvCourseName.setText(clb.getName());
            mtvCourseIntro.setText(clb.getIntroduction());
            mtvCourseId.setText(clb.getCourse_id());
            // The teacher strip is filled from the shown course, so its teacher ids belong to the
            // course sent in the classes request.
            initTeacherListData(clb.getTeacher());
            selectcourseid = 1;
        } else {
            /**
             * miCourseId不为0时,若课程集合只有一个,应只显示这个对象;
             * 若课程集合有多个对象,找到miCourseId对应的对象
             */
            if (response.size() == 1) {
                // With a single course it is shown even when its id differs from miCourseId, and
                // mtvCourseId ends with that course's own id.
                selectcourseid = 1;
                mtvCourseId.setText(miCourseId);
                CourseListBean clb = response.get(0);

                // 加载老师数据
                initTeacherListData(clb.getTeacher());

                mtvCourseName.setText(clb.getName());
                mtvCourseIntro.setText(clb.getIntroduction());
                mtvCourseId.setText(clb.getCourse_id());
            } else if (response.size() > 1) {
                // If no course id matches, no header, teacher strip or course id is set here, so
                // mtvCourseId keeps its earlier text and the request below uses it.
                for (int i = 0; i < response.size(); i++) {
                    if (TextUtils.equals(miCourseId, response.get(i)
                            .getCourse_id())) {
                        selectcourseid = i + 1;
                        mtvCourseId.setText(miCourseId);
                        CourseListBean clb = response.get(i);
                        mtvCourseName.setText(clb.getName());
                        mtvCourseIntro.setText(clb.getIntroduction());
                        mtvCourseId.setText(clb.getCourse_id());
                        initTeacherListData(response.get(i).getTeacher());
                        break;
                    }
                }
            }
        }
        // Binds the course strip to the list passed in, which is mCourseList when the call comes
        // from normalCourseData.
        listAdapter = new HorizontalListViewAdapters<List<CourseListBean>>(this, response, selectcourseid);
        mhlvCourses.setAdapter(listAdapter);
        // 设置课程列表监听
        mhlvCourses.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Moves the teacher highlight to position 0, the all-teachers entry, since the
                // classes below are asked for with teacher_id "0".
                setSelectindex(0);
                CourseListBean cl = (CourseListBean) parent
                        .getItemAtPosition(position);
                listAdapter.setSelectIndex(position);
                mPos = position;
                listAdapter.notifyDataSetChanged();

                // resetClasses runs before the map is built, so the old course's rows are cleared
                // and page_num below is sent as 1.
                resetClasses("0");

                mtvCourseName.setText(cl.getName());
                mtvCourseIntro.setText(cl.getIntroduction());
                mtvCourseId.setText(cl.getCourse_id());

                // 通过课程id和网点id获取班级
                map.clear();
                map.put("token", YZApplication.getInstance().getToken());
                // The tapped course's id is used directly here; mtvCourseId gets the same id just
                // above for later pull-up requests.
                map.put("branch_id", miBranch.getBranch_id());
                map.put("course_id", cl.getCourse_id());
                map.put("teacher_id", "0");
                map.put("page_num", String.valueOf(mPageNum));
                params.clear();
                params.put("param", Util.getParams(map));
                params.put("sign", Util.getSign(map));
                // The params field built above is passed in as sendClassesData's argument.
                sendClassesData(params);

                // The teacher strip is refilled after the request goes out; its highlight was
                // already reset to position 0.
                initTeacherListData(cl.getTeacher());

            }
        });
        // Asks for page 1 for all teachers using the course id that mtvCourseId holds after the
        // selection above.
        if (!response.isEmpty())
            getClasses("0", "1");

        // 当前课程id获取老师列表获取班级
        mhlvTeachers
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Position 0 is the all-teachers entry with id "0"; resetClasses stores
                        // the tapped id so later pull-up pages keep the same teacher.
                        Teacher t = (Teacher) parent.getItemAtPosition(position);
                        setSelectindex(position);
                        adapterTeacher.notifyDataSetChanged();
                        resetClasses(t.getTeacher_id());
                        getClasses(t.getTeacher_id(), "1");
                    }
                });

    }

    /**
     * Teacher strip contents, refilled in place by initTeacherListData and shared with
     * adapterTeacher.
     */
    List<Teacher> listTeacher = new ArrayList<Teacher>();

    private void initTeacherListData(List<Teacher> teacher) {
        listTeacher.clear();
        // A leading entry with id "0" stands for all teachers, so strip position 0, selectindex 0
        // and teacher_id "0" all mean the same choice.
        listTeacher.add(new Teacher("0", "全部"));
        // teacher must be non-null, because ArrayList.addAll throws NullPointerException on a null
        // collection.
        listTeacher.addAll(teacher);

        if (adapterTeacher == null) {
            adapterTeacher = new CommonAdapter<Teacher>(this, listTeacher,
                    R.layout.item_cl_teacher) {

                @Override
                public void convert(CommonViewHolder holder, Teacher t,
                                    int position, View convertView, ViewGroup parent) {
                    holder.setText(R.id.iclct_tv_teachername,
                            t.getTeacher_name());
                    LogUtils.SystemOut("teachername: ", t.getTeacher_name());
                    TextView tvteachername = (TextView) holder
                            .getView(R.id.iclct_tv_teachername);
                    // The row at selectindex is drawn pink and every other row black, so
                    // notifyDataSetChanged after setSelectindex moves the highlight.
                    int pos = getSelectindex();
                    if (position == pos) {
                        tvteachername.setTextColor(getResources().getColor(
                                R.color.pink));
                    } else {
                        tvteachername.setTextColor(getResources().getColor(
                                android.R.color.black));
                    }
                }
            };
        }
        // Setting the adapter again rebinds the strip to the refilled listTeacher.
        mhlvTeachers.setAdapter(adapterTeacher);
        adapterTeacher.notifyDataSetChanged();
    }

    /**
     * Highlighted position in the teacher strip; 0 is the all-teachers entry.
     */
    private int selectindex = 0;

    public int getSelectindex() {
        return selectindex;
    }

    public void setSelectindex(int selectindex) {
        this.selectindex = selectindex;
    }

    /**
     * Builds the class list request for the branch, the course id shown in mtvCourseId, the given
     * teacher id and page number, with a fresh token from YZApplication, then sends it through
     * sendClassesData.
     */
    private void getClasses(String teacherid, String pageNum) {

        map.clear();
        map.put("token", YZApplication.getInstance().getToken());
        map.put("branch_id", miBranch.getBranch_id());
        map.put("course_id", mtvCourseId.getText().toString());
        map.put("teacher_id", teacherid);
        map.put("page_num", pageNum);
        params.clear();
        params.put("param", Util.getParams(map));
        params.put("sign", Util.getSign(map));

        sendClassesData(params);
    }

    /**
     * Posts one class page request with the given params. A non-empty page is appended and
     * advances mPageNum; empty, failed or malformed replies leave only pull-down, except an empty
     * reply while no classes are held, which allows both directions.
     */
    private void sendClassesData(Map<String, String> map) {
        showProgressDialog();
        sendPost4ListAuthRequest(Config.getInstance().H_GET_CLASSES_BYCT, map,
                new BaseAuth4ListResponseListener<ClassesNew>(this) {

                    @Override
                    protected void processEmptyData(String response) {
                        dismissDialog();
                        // An empty mListClassesNew means this was a first page, so no "no more
                        // classes" toast is shown.
                        if (mListClassesNew.isEmpty()) {
                            mpsvMain.onRefreshComplete();
                            mpsvMain.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            ToastUtils.show("没有更多班级！");
                            mpsvMain.onRefreshComplete();
                            mpsvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }

                    @Override
                    protected void processData(String response) {
                        dismissDialog();

                        if (response != null) {
                            ReturnData<List<ClassesNew>> rd = new ReturnData<List<ClassesNew>>();
                            try {
                                JSONObject obj = new JSONObject(response);
                                rd.setCode(obj.getString("code"));
                                rd.setMsg(obj.getString("msg"));
                                JSONArray array = obj.getJSONArray("data");

                                List<ClassesNew> list = new ArrayList<ClassesNew>();
                                for (int i = 0; i < array.length(); i++) {
                                    // 逐个获取数据
                                    JSONObject jo = array.getJSONObject(i);
                                    list.add(getClassesNewModel(jo));
                                }
                                rd.setData(list);

                                // Only code "200" is a success; other codes toast the server's msg
                                // and leave only pull-down.
                                if (rd.getCode().equals("200")) {
                                    if (rd.getData() != null) {
                                        if (rd.getData().size() > 0) {
                                            mTvNoClass
                                                    .setVisibility(View.GONE);
                                            // This appends the page to the held classes, so the
                                            // adapter built below shows every page loaded so far.
                                            // It also makes mListClassesNew non-empty, so a
                                            // later empty reply reads as "没有更多班级" rather than "no
                                            // classes".
                                            mListClassesNew.addAll(rd.getData());
                                            normalClassesData(mListClassesNew);
                                            // After page n is added mPageNum becomes n + 1, which
                                            // pull-up sends next; after page 1 it is 2.
                                            mPageNum++;

                                            mpsvMain.onRefreshComplete();
                                            // BOTH lets the user pull up for the next page.
                                            mpsvMain.setMode(PullToRefreshBase.Mode.BOTH);
                                        } else {
                                            // An empty data array ends paging: with nothing held
                                            // it means the course has no classes, otherwise there
                                            // are no more pages.
                                            if (mListClassesNew.isEmpty()) {
                                                mTvNoClass
                                                        .setVisibility(View.VISIBLE);
                                                ToastUtils
                                                        .show("此课程下没有班级,请选择其他课程！");
                                            } else {
                                                mTvNoClass
                                                        .setVisibility(View.GONE);
                                                ToastUtils.show("没有更多班级！");
                                            }
                                            mpsvMain.onRefreshComplete();
                                            mpsvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        }
                                    }
                                } else {
                                    ToastUtils.show(rd.getMsg());
                                    mpsvMain.onRefreshComplete();
                                    mpsvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            } catch (JSONException e) {
                                // A malformed reply is handled like the end of paging: a toast,
                                // then only pull-down.
                                e.printStackTrace();
                                ToastUtils.show("班级数据加载失败");
                                mpsvMain.onRefreshComplete();
                                mpsvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            ToastUtils.show("此课程下没有班级,请选择其他课程！");
                            mpsvMain.onRefreshComplete();
                            mpsvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                    }
                });
    }

    private ClassesNew getClassesNewModel(JSONObject jo) {
        // Maps one class item with Gson through its JSON text.
        ClassesNew cn = GsonUtils.fromJson(jo.toString(), ClassesNew.class);

        return cn;
    }

    /**
     * Empties the shown classes and starts paging again at page 1 for the given teacher ("0" is
     * all teachers).
     */
    private void resetClasses(String teacherId) {
        mListClassesNew.clear();
        // Binding the emptied list clears the shown rows at once, before any reply arrives.
        initClassesData(mListClassesNew);
        mPageNum = 1;
        mTeacherId = teacherId;
    }

    /**
     * Rebinds the class list to the whole list passed in, which is mListClassesNew when called
     * from sendClassesData.
     */
    private void normalClassesData(List<ClassesNew> response) {
        initClassesData(response);
    }

    private void initClassesData(List<ClassesNew> response) {
        // Creates a fresh adapter over the given list on every call; each row shows teacher,
        // schedule, price and status, and its button starts a flow chosen by login state and class
        // status.
        CommonAdapter<ClassesNew> adapterClasses = new CommonAdapter<ClassesNew>(
                this, response, R.layout.item_cl_classes) {

            @Override
            public void convert(CommonViewHolder holder, final ClassesNew c,
                                int position, View convertView, ViewGroup parent) {
                // c.getTeacher() must be non-null; it supplies both the avatar and the teacher
                // name below.
                holder.setImageUrl(R.id.iclc_iv_teacherlogo, c.getTeacher()
                        .getLogo());// 设置老师头像

                List<Lessons> listLessons = c.getLessons();

                StringBuilder sb = new StringBuilder();
                // Joins lessons as "week time" with a newline and tabs between entries and none
                // after the last; two lessons give "W1 T1", newline, seven tabs, "W2 T2".
                for (int i = 0; i < listLessons.size(); i++) {
                    Lessons l = listLessons.get(i);
                    if (i < listLessons.size() - 1) {
                        sb.append(l.getWeek() + " " + l.getWhen_lesson());
                        sb.append("\n\t\t\t\t\t\t\t");
                    } else {
                        sb.append(l.getWeek() + " " + l.getWhen_lesson());
                    }
                }

                // The price text set in this chain is replaced just below according to
                // discount_type.
                holder.setText(R.id.iclc_tv_class_name, c.getClass_name())
                        .setText(
                                R.id.iclc_tv_price,
                                c.getAmount().equals(c.getOld_amount()) ? "现价：￥"
                                        + c.getAmount() : c.getAmount()
                                        + "元(特惠)").setText(R.id.iclc_tv_buy, "购买")
                        .setText(R.id.iclc_tv_teaachername,
                                c.getTeacher().getTeacher_name());
                TextView tvAmount = (TextView) holder.getView(R.id.iclc_tv_price);
                // Bit 0 of discount_type decides the special price suffix: "3" gives 3 & 1 = 1, so
                // the suffix is shown, while "2" gives 0, so it is not; a non-numeric value throws
                // NumberFormatException.
                if ((Integer.parseInt(c.getDiscount_type()) & 1) == 1) {
                    tvAmount.setText("￥" + c.getAmount() + "元(特惠)");
                } else {
                    tvAmount.setText("￥" + c.getAmount() + "元");
                }

                TextView tvSubmit = (TextView) holder.getView(R.id.iclc_tv_buy);

                // 判断班级信息
                if (c.getStatus().equalsIgnoreCase("1")) {
                    // 正常
                    holder.getView(R.id.iclc_tv_zhuangtai).setVisibility(
                            View.GONE);

                    tvSubmit.setText("购买");
                    tvSubmit.setVisibility(View.VISIBLE);

                    // Fills the detail lines in one colour: black for an open class, tv_classes
                    // for full or reservation rows.
                    setClassesAdapterData(holder, c, sb, android.R.color.black);

                } else if (c.getStatus().equalsIgnoreCase("3")) {
                    // 报名已满
                    holder.getView(R.id.iclc_tv_zhuangtai).setVisibility(
                            View.VISIBLE);

                    tvSubmit.setText("空位通知");
                    // A full class hides its button, so only the status label is shown for it.
                    tvSubmit.setVisibility(View.GONE);

                    setClassesAdapterData(holder, c, sb, R.color.tv_classes);

                } else if (Integer.valueOf(c.getPupils_num()) < Integer.valueOf(c.getPupils_max())) {
                    // 预约插班
                    holder.getView(R.id.iclc_tv_zhuangtai).setVisibility(
                            View.VISIBLE);

                    // Reached for a status other than "1" or "3" when pupils_num is below
                    // pupils_max, for example 12 of 24; both values must be numeric strings, and
                    // when neither condition holds no status-specific view change is made.
                    tvSubmit.setText("预约插班");
                    tvSubmit.setVisibility(View.VISIBLE);

                    setClassesAdapterData(holder, c, sb, R.color.tv_classes);
                }

                // 设置购买按钮监听
                holder.getView(R.id.iclc_tv_buy).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Not logged in shows one prompt and a token of "0" shows another;
                                // only a logged-in user with a real token reaches the status
                                // switch.
                                if (!yzapp.isLogin()) {
                                    // 登录
                                    showUnLoginDialog();
                                } else if (TextUtils.equals("0",
                                        YZApplication.getInstance().getToken())) {
                                    showLoginDialog();
                                } else {
                                    // 判断班级信息
                                    switch (Integer.valueOf(c.getStatus())) {
                                        // Status 1 goes to the purchase notice, status 2 offers
                                        // trial booking or joining depending on caninsert, and any
                                        // other status does nothing on tap.
                                        case 1:
                                            // 正常
                                            showAttentionDialog(c);
                                            break;
                                        case 2:
                                            // 判断插班

                                            if (c.getCaninsert().equals("1")) {
                                                // 能插班
                                                DialogUtils
                                                        .showChangeDialog(
                                                                ClassesListActivity.this,
                                                                "建议您先预约试听课程，由老师来判断您是否符合插班要求",
                                                                "预约试听", "插班",
                                                                new DialogUtils.DialogBaseListener() {

                                                                    @Override
                                                                    public void onPositiveClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        // The positive button opens trial booking for the
                                                                        // course at mPos in mCourseList; the negative one
                                                                        // goes on to the purchase notice as for an open
                                                                        // class.
                                                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                                                            // 预约试听
                                                                            Intent i = new Intent(
                                                                                    ClassesListActivity.this,
                                                                                    YuyueListActivity.class);
                                                                            i.putExtra(
                                                                                    "branch_info",
                                                                                    miBranch);
                                                                            // mPos must be a valid index into mCourseList; it is
                                                                            // the course chosen by id match or by the last
                                                                            // course tap.
                                                                            i.putExtra(
                                                                                    "courseid",
                                                                                    mCourseList
                                                                                            .get(mPos)
                                                                                            .getDance_id());
                                                                            i.putExtra(
                                                                                    "dance_name",
                                                                                    mCourseList
                                                                                            .get(mPos)
                                                                                            .getDance_name());
                                                                            startActivity(i);
                                                                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                                                            // 选择插班
                                                                            showAttentionDialog(c);
                                                                        }
                                                                        dialog.dismiss();
                                                                    }
                                                                });

                                            } else if (c.getCaninsert().equals(
                                                    "0")) {
                                                // 不能插班
                                                DialogUtils
                                                        .showSelfOneDialog(
                                                                ClassesListActivity.this,
                                                                "建议您先预约试听课程，由老师来判断您是否符合插班要求",
                                                                "预约试听",
                                                                new DialogUtils.DialogBaseListener() {

                                                                    @Override
                                                                    public void onPositiveClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        // 预约试听
                                                                        Intent i = new Intent(
                                                                                ClassesListActivity.this,
                                                                                YuyueListActivity.class);
                                                                        // With caninsert "0" trial booking is the only
                                                                        // choice, and the same branch, dance id and dance
                                                                        // name extras are sent.
                                                                        i.putExtra(
                                                                                "branch_info",
                                                                                miBranch);
                                                                        i.putExtra(
                                                                                "courseid",
                                                                                mCourseList
                                                                                        .get(mPos)
                                                                                        .getDance_id());
                                                                        i.putExtra(
                                                                                "dance_name",
                                                                                mCourseList
                                                                                        .get(mPos)
                                                                                        .getDance_name());
                                                                        startActivity(i);

                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                            }

                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }

                        });

            }
        };
        mlvClasses.setAdapter(adapterClasses);
    }

    /**
     * 购买（增加同意按钮）
     */
    private void showAttentionDialog(final ClassesNew c) {

        // Builds the purchase notice: agreeing opens ConfirmBuyCourseActivity with flag "0" and
        // the class as a Serializable, while close only dismisses.
        AttentionDialog.Builder builder = new AttentionDialog.Builder(
                ClassesListActivity.this);
        builder.setTitle(R.string.attention_title_course);
        builder.setMessage(getString(R.string.attention_content_course));

        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Bundle bundle = new Bundle();
                bundle.putString("flag", "0");
                bundle.putSerializable("classesnew", c);

                openActivity(ConfirmBuyCourseActivity.class, bundle);
            }
        });

        builder.setNeutralButton("close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AttentionDialog attentionDialog = builder.create();
        // Outside touches and the back key cannot close it, so the user has to press one of its
        // buttons.
        attentionDialog.setCanceledOnTouchOutside(false);
        attentionDialog.setCancelable(false);

        attentionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes only the search key; other keys keep their default
                // handling.
                return keyCode == KeyEvent.KEYCODE_SEARCH;// 拦截搜索键
            }
        });

        attentionDialog.show();
    }

    /**
     * Maps status "2" and "3" to their labels, ignoring case; any other status, including "1",
     * gets the buyable label.
     */
    private String getClassStatus(String status) {
        return status.equalsIgnoreCase("2") ? "已开课"
                : status.equalsIgnoreCase("3") ? "报名已满" : "可购买";
    }

    /**
     * Writes schedule, per-lesson price, lesson count, room, start date, head count as
     * pupils_num/pupils_max, age range and status label into one row, all in the given colour.
     */
    private void setClassesAdapterData(CommonViewHolder holder, ClassesNew c,
                                       StringBuilder sb, int color) {
        holder.setText(R.id.iclc_tv_when, "上课时间：" + sb.toString(), color)
                .setText(R.id.iclc_tv_per_prices,
                        "价格：￥" + c.getPrice() + "元/课时", color)
                .setText(R.id.iclc_tv_keshi, "课时：" + c.getLesson_num() + "节",
                        color)
                .setText(R.id.iclc_tv_classroomname,
                        "上课地点：" + c.getClassroom_name(), color)
                .setText(R.id.iclc_tv_start, "开课日期：" + c.getStart_lesson(), color)
                .setText(
                        R.id.iclc_tv_num,
                        "班级人数：" + c.getPupils_num() + "/" + c.getPupils_max(),
                        color)
                .setText(R.id.iclc_tv_age,
                        "学员年龄：" + c.getMinage() + "-" + c.getMaxage(), color)
                .setText(R.id.iclc_tv_zhuangtai, getClassStatus(c.getStatus()),
                        color);
    }

    /**
     * Binds every view field, sets up pull-to-refresh and the two header taps; the views onCreate
     * fills rely on this binding.
     */
    @Override
    protected void initView() {
        super.initView();

        mLlClassListMain = (LinearLayout) findViewById(R.id.ll_class_group);
        mLayoutCourseIntro = (LinearLayout) findViewById(R.id.acl_layout_courseintro);
        mLayoutBranch = (LinearLayout) findViewById(R.id.acl_layout_branch);

        mtvBranchName = (TextView) findViewById(R.id.acl_icp_tv_branchname);
        mtvBranchLocal = (TextView) findViewById(R.id.acl_icp_tv_branchlocal);
        mtvCourseName = (TextView) findViewById(R.id.acl_icc_tv_coursename);
        mtvCourseIntro = (TextView) findViewById(R.id.acl_icc_tv_courseintro);
        mtvCourseId = (TextView) findViewById(R.id.acl_icc_tv_courseid);
        mivBranchLogo = (ImageView) findViewById(R.id.acl_icp_iv_branchlogo);

        mhlvCourses = (HorizontalListView) findViewById(R.id.acl_hsv_courses);
        mhlvTeachers = (HorizontalListView) findViewById(R.id.acl_hsv_teachers);
        mlvClasses = (InnerListView) findViewById(R.id.acl_lv_classes);

        mpsvMain = (PullToRefreshScrollView) findViewById(R.id.acl_main);

        mTvNoClass = (TextView) findViewById(R.id.tv_No_Class);

        mpsvMain.scrollTo(0, 0);

        // The page starts at the top with only pull-down allowed until a classes page arrives.
        mpsvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The (false, true) proxy sets the labels of the pull-up end only.
        mpsvMain.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.loading_now));
        mpsvMain.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.loading));
        mpsvMain.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.release_to_load));
        mpsvMain.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 刷新数据时 数据初始化
                // The course reply requests page 1 of the classes.
                resetClasses("0");
                // The course reply reselects the course from miCourseId, not from the last tapped
                // course, and then loads its page 1.
                sendCourseList();
                // The teacher highlight returns to the all-teachers entry to match the teacher id
                // "0" just reset.
                setSelectindex(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up loads the next page for the highlighted teacher ("0" is all teachers).
                getClasses(mTeacherId, String.valueOf(mPageNum));
            }
        });

        mLayoutBranch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ClassesListActivity.this,
                        BranchDetailActivity.class);
                // Opens branch details with the branch under the "branch_detail" key.
                i.putExtra("branch_detail", miBranch);
                startActivity(i);
            }
        });

        mLayoutCourseIntro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ClassesListActivity.this,
                        CourseDetailActivityNew.class);
                // Course id and title are read from the header text views, so they follow the
                // selected course; the buy and order actions are turned off on that screen.
                i.putExtra("coursedetail_id", mtvCourseId
                        .getText().toString());
                i.putExtra("coursedetail_title",
                        mtvCourseName.getText().toString());
                i.putExtra("is_show_buy_and_order", false);
                startActivity(i);
            }
        });
    }

    /**
     * With a branch the title is its name and the right side of the action bar is hidden; without
     * one a generic course title is set.
     */
    private void initActionbar() {
        if (miBranch != null) {
            setTitle(miBranch.getName());
            hideActionbarRight();
        } else {
            setTitle("选择课程");
        }
    }

    /**
     * Binds the favourite icon and its tap handler; onCreate only calls this when miBranch is
     * non-null.
     */
    private void initShouCangData() {

        mabivRight = (ImageView) findViewById(R.id.yzab_rl_right_iv_one);

        setRightiv1Click(getDrawableResId(miBranch), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                map.clear();
                map.put("token", YZApplication.getInstance().getToken());
                map.put("branch_id", miBranch.getBranch_id());
                // type "1" asks to favourite and "2" to remove: an iscollect of null or "0" gives
                // "1", anything else "2".
                map.put("type", miBranch.getIscollect() == null
                        || miBranch.getIscollect().equals("0") ? "1" : "2");
                params.clear();
                params.put("param", Util.getParams(map));
                params.put("sign", Util.getSign(map));

                dismissDialog();
                sendPostAuthRequest(Config.getInstance().H_BRANCH_COLLECT,
                        params, new BaseAuthResponseListener<String>(
                                ClassesListActivity.this) {

                            @Override
                            protected void processSubData(String response) {
                                dismissDialog();
                                // The server took the change: the branch and its icon follow it.
                                boolean collect = miBranch.getIscollect() == null
                                        || miBranch.getIscollect().equals("0");
                                // The flag is flipped by the same test used for type, so a branch
                                // sent with type "1" ends with iscollect "1" and the on icon.
                                miBranch.setIscollect(collect ? "1" : "0");
                                mabivRight.setBackgroundResource(getDrawableResId(miBranch));
                                ToastUtils.show(collect ? "已收藏" : "取消收藏");
                            }

                            @Override
                            protected void processEmptyData(String response) {
                                // An empty reply changes neither the branch flag nor the icon.
                                dismissDialog();
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissDialog();
                                // The branch and its icon keep their current state.
                                ToastUtils.show("网络错误，请稍后重试");
                            }
                        });
            }
        });
    }

    /**
     * 数据测试
     */
    private void testCourseData() {
        List<CourseListBean> response = new ArrayList<CourseListBean>();
        List<Teacher> listteacher = new ArrayList<Teacher>();
        listteacher.add(new Teacher("1", "alice",
                "http://img.dance.example/upload/moren/teacher/Alice.jpg"));
        listteacher.add(new Teacher("2", "bella",
                "http://img.dance.example/upload/moren/teacher/Bella.jpg"));

        CourseListBean ccc1 = new CourseListBean("1", "中国舞启蒙班",
                "http://img.dance.example/upload/moren/qm.jpg?v=1", "中国舞启蒙班-中国舞启蒙班",
                listteacher);
        CourseListBean ccc2 = new CourseListBean("2", "中国舞高级班",
                "http://img.dance.example/upload/moren/qm.jpg?v=1", "中国舞高级班-中国舞高级班",
                listteacher);
        CourseListBean ccc3 = new CourseListBean("3", "中国舞高级班",
                "http://img.dance.example/upload/moren/qm.jpg?v=1", "中国舞高级班-中国舞高级班",
                listteacher);
        CourseListBean ccc4 = new CourseListBean("4", "中国舞高级班",
                "http://img.dance.example/upload/moren/qm.jpg?v=1", "中国舞高级班-中国舞高级班",
                listteacher);
        CourseListBean ccc5 = new CourseListBean("5", "中国高级班1",
                "http://img.dance.example/upload/moren/qm.jpg?v=1", "中国舞高级班-中国舞高级班",
                listteacher);
        CourseListBean ccc6 = new CourseListBean("6", "中国高级班2",
                "http://img.dance.example/upload/moren/qm.jpg?v=1", "中国舞高级班1-中国舞高级班",
                listteacher);
        CourseListBean ccc7 = new CourseListBean("7", "中国高级班3",
                "http://img.dance.example/upload/moren/qm.jpg?v=1", "中国舞高级班2-中国舞高级班",
                listteacher);
        CourseListBean ccc8 = new CourseListBean("4", "中国舞班",
                "http://img.dance.example/upload/moren/qm.jpg?v=1", "中国班-中国班",
                listteacher);
        response.add(ccc1);
        response.add(ccc2);
        response.add(ccc3);
        response.add(ccc4);
        response.add(ccc5);
        response.add(ccc6);
        response.add(ccc7);
        response.add(ccc8);

        ToastUtils.show("is test");
        LogUtils.SystemOut(response.toString());
        if (response != null)
            initCoursesData(response);
    }

    private void testClassesData() {
        List<ClassesNew> response = new ArrayList<ClassesNew>();

        ClassesNew cn1 = new ClassesNew("1", "小美人鱼班", "20", "60",
                testLessons(), "2015-12-01", "2", "8", "12", "24", "80yuan",
                "1600", "2000", "1", "youhui", "1", "中国舞启蒙班", "北教室",
                new Teacher("1", "alice",
                        "http://img.dance.example/upload/moren/teacher/Alice.jpg"),
                miBranch);
        response.add(cn1);

        ToastUtils.show("is test");
        initClassesData(response);
    }

    private List<Lessons> testLessons() {
        List<Lessons> list = new ArrayList<Lessons>();
        list.add(new Lessons("星期五", "13：00-14：00"));
        list.add(new Lessons("星期六", "09：00-11：00"));
        return list;
    }
}
