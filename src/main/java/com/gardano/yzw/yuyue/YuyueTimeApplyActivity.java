/*
 * Lets the user pick which students an appointment request is for. On each resume, and on each
 * pull-down, it records the tags of the current student labels, clears the labels and fetches the
 * student list with a token request that carries a signed parameter set. Each returned student
 * becomes a label tagged with its id. Clicking a label toggles its look and whether its id is in
 * mySelectStudents. After each load, getSelectStudents copies that list onto the labels and their
 * radio buttons, and students that were not among the earlier labels are selected automatically.
 */
package com.gardano.yzw.yuyue;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshScrollView;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.LogUtils;
import com.telratix.lib.util.ToastUtils;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.ui.activity.usercenter.StudentAddEditActivity;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ralrefen.liabrary.autolabel.AutoLabelUI;
import org.ralrefen.liabrary.autolabel.Label;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请预约
 *
 */

public class YuyueTimeApplyActivity extends YZBaseTitleActivity implements View.OnClickListener {
    /**老师名称**/
    private EditText metTeacherName;
    /**预约时间**/
    private EditText metTime;
    /**老师电话**/
    private EditText metPhone;
    /**布局类**/
    private AutoLabelUI mLabelUI;
    /**刷新类**/
    private PullToRefreshScrollView psv;
    /**已选择的学生**/
    private List<Object> mySelectStudents = new ArrayList<>();
    /**原来的学生集合**/
    private List<Object> mOldListStudent = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyuetimeapply);
        setTitle("申请");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Labels are cleared before every fetch so that a resume does not add them twice. The tags
        // of the dropped labels are appended to mOldListStudent, which processData uses to spot
        // students that appear for the first time, such as one added on another screen.
        setAutoLabelListeners();
        sendStudentsRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both lists are held only by this activity, so clearing them here drops the selection and
        // the remembered tags together.
        mOldListStudent.clear();
        mySelectStudents.clear();
    }

    @Override
    protected void initView() {
        super.initView();
        metTeacherName = (EditText) findViewById(R.id.ayyta_et_teachername);
        metTime = (EditText) findViewById(R.id.ayyta_et_time);
        metPhone = (EditText) findViewById(R.id.ayyta_et_phone);
        mLabelUI = (AutoLabelUI) findViewById(R.id.ayyta_alu_students);
        psv = (PullToRefreshScrollView) findViewById(R.id.ayyta_psv_refresh);
        findViewById(R.id.ayyta_btn_submit).setOnClickListener(this);
        findViewById(R.id.ayyta_tv_addstudent).setOnClickListener(this);
        initPullRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ayyta_btn_submit:
                // The count is read from radio-button state, which getSelectStudents sets after
                // each load. Apart from this empty-selection prompt, no other submit step runs
                // here.
                if(getStudentidsCount() == 0){
                    ToastUtils.show("请先选择学员");
                }
                break;
            case R.id.ayyta_tv_addstudent:
                // The cap counts the labels currently shown. With five students loaded the add
                // screen is not opened; while a load is in progress the labels have been cleared,
                // so the count is lower.
                if(mLabelUI.getChildCount() >= 5){
                    ToastUtils.show("最多只能有5个宝贝！");
                }else{
                    ToastUtils.show("添加宝贝！");
                    openActivity(StudentAddEditActivity.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化刷新
     */
    private void initPullRefresh() {
        psv.scrollTo(0,0);
        // Only pull-down is enabled. The same mode is set again in both response callbacks after
        // onRefreshComplete, so the gesture stays available for the next refresh.
        psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        psv.getLoadingLayoutProxy(false,true).setPullLabel(getString(R.string.loading_now));// 刚下拉时，显示的提示
        psv.getLoadingLayoutProxy(false,true).setRefreshingLabel(getString(R.string.loading));// 刷新时
        psv.getLoadingLayoutProxy(false,true).setReleaseLabel(getString(R.string.release_to_load));// 下来达到一定距离时，显示的提示
        /**正在刷新的事件**/
        psv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新操作
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Util.getCurrentTime(YuyueTimeApplyActivity.this));
                //清空
                for (int i = 0; i < mLabelUI.getChildCount(); i++) {
                    // Tags are appended without removing earlier entries, so mOldListStudent
                    // collects repeats across refreshes; processData only tests membership, so
                    // repeats do not change its result.
                    Label l = mLabelUI.getLabel(i);
                    mOldListStudent.add(l.getTag());
                }//end for
                // Clearing before the request means the response rebuilds the labels from scratch
                // instead of appending to the old ones.
                mLabelUI.clear();
                sendStudentsRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 上拉加载更多
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Util.getCurrentTime(YuyueTimeApplyActivity.this));
            }
        });
    }

    /**
     * 设置自动布局的点击事件
     */
    private void setAutoLabelListeners(){
        //清空
        for (int i = 0; i < mLabelUI.getChildCount(); i++) {
            Label l = mLabelUI.getLabel(i);
            mOldListStudent.add(l.getTag());
        }//end for
        mLabelUI.clear();
        mLabelUI.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onClickLabel(View v) {
                //判断是否是选中状态
                if (v.isSelected()) {
                    v.setBackgroundResource(R.drawable.autolabel_label_bg_default);
                    v.setSelected(false);
                    //删除容器中的数据
                    if (mySelectStudents.contains(((Label) v).getTag())) {
                        mySelectStudents.remove(((Label) v).getTag());
                    }
                    ((Label)v).getRadioButton().setTextColor(getResources().getColor(android.R.color.black));
                } else {
                    v.setBackgroundResource(R.drawable.autolabel_label_bg_selected);
                    ((Label)v).getRadioButton().setTextColor(getResources().getColor(android.R.color.white));
                    v.setSelected(true);
                    // 未在已选集合中则加入
                    if (!mySelectStudents.contains(((Label) v).getTag())) {
                        mySelectStudents.add(((Label) v).getTag());
                    }
                }
            }
        });
    }

    /**
     * 获取学生列表
     * @variable sign用签名数组生成的签名
     * @variable  param参数数组会自动变成json字符串，
     * {
     *     "token": "abc"
     * }
     */
    private void sendStudentsRequest(){
        // A TreeMap keeps its keys sorted, so the param string and the sign are both built from
        // the same ordered entries; here the only entry is the token.
        Map<String, String> maps = new TreeMap<String, String>();
        maps.clear();
        maps.put("token", YZApplication.getInstance().getToken());
        Map<String, String> paramss = new TreeMap<String, String>();
        paramss.clear();
        paramss.put("param", Util.getParams(maps));
        paramss.put("sign", Util.getSign(maps));
        // The dialog is dismissed in both callbacks, so it is removed whether the response is
        // empty or has data.
        showProgressDialog(); //显示进度条
        sendPost4ListAuthRequest(Config.getInstance().S_STUDNET_LIST, paramss, new BaseAuth4ListResponseListener<Student>(YuyueTimeApplyActivity.this) {
            @Override
            protected void processEmptyData(String response) {
                //消除进度条
                dismissDialog();
                // An empty response is treated as a failed fetch. The refresh indicator is stopped
                // so that the list can be pulled again.
                ToastUtils.show("获取失败");
                //数据展示失败，停止刷新
                psv.onRefreshComplete();
                psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            @Override
            protected void processData(String response) {
                //消除进度条
                dismissDialog();
                //数据展示成功，停止刷新
                psv.onRefreshComplete();
                psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                //解析服务器返回的信息
                ReturnData<List<Student>> rd = resolveStudentsList(response);
                if (rd != null) {
                    String code = rd.getCode();
                    // Code "200" means success and "115" opens the login dialog; any other code
                    // shows the server's message.
                    if (TextUtils.equals(code, "200")) {
                        if(rd.getData() != null){
                            List<Student> listData = rd.getData();
                            for(int i = 0;i < rd.getData().size();i++){
                                Student s = listData.get(i);
                                // Each label's tag is the student id. Selection checks later
                                // compare this tag with the entries in mySelectStudents and
                                // mOldListStudent.
                                mLabelUI.addLabel(s.getName(),s.getStudent_id());
                                // Every label's background is reset after each addition. Since the
                                // labels were cleared before the request, n students cause
                                // n(n+1)/2 resets, for example 6 for three students. The selected
                                // look is applied afterwards by getSelectStudents.
                                for(int j = 0;j < mLabelUI.getChildCount();j++){
                                    Label l = mLabelUI.getLabel(j);
                                    l.setBackgroundResource(R.drawable.autolabel_label_bg_default);
                                }

                                // When earlier labels were recorded, an id not among them is
                                // treated as new and pre-selected: with old tags [A, B] and a
                                // response of A, B, C, only C is added. On the first load no
                                // labels existed yet, so the list is empty and nothing is
                                // pre-selected.
                                if(mOldListStudent.size() > 0 && !mOldListStudent.contains(s.getStudent_id())){
                                    mySelectStudents.add(s.getStudent_id());
                                }
                            }//end for
                            //刷新是后选择上次的选中
                            getSelectStudents();
                            mLabelUI.requestLayout();
                        }
                    } else if (TextUtils.equals(code, "115")) {
                        Util.showLoginDialog(YuyueTimeApplyActivity.this);
                    } else {
                        // After a parse failure the code can be null, and it also ends up in this
                        // branch.
                        ToastUtils.show(rd.getMsg());
                    }
                } else {
                    ToastUtils.show("获取失败");
                }
            }
        });
    }

    /**
     * 解析服务器返回的json，并加入集合返回
     * @param response
     * @return ReturnData 包含学生列表的返回数据
     */
    private ReturnData<List<Student>> resolveStudentsList(String response) {
        // The result is never null. On a JSONException it keeps whatever fields were set before
        // the failure; for example, when "msg" is missing, only the code is set.
        ReturnData<List<Student>> rd = new ReturnData<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            rd.setCode(jsonObject.getString("code"));
            rd.setMsg(jsonObject.getString("msg"));
            // The data array is read only for code "200". For any other code, data stays unset and
            // processData does not add labels.
            if(jsonObject.getString("code").equals("200")){
                JSONArray array = jsonObject.getJSONArray("data");
                List<Student> listData = new ArrayList<Student>();
                for(int i = 0;i < array.length();i++){
                    // Each array element is taken as a JSON string and parsed by Gson into a
                    // Student, so field mapping follows Gson's rules for the Student class.
                    String str = array.getString(i);
                    Gson gson = new Gson();
                    Student s = gson.fromJson(str, Student.class);
                    listData.add(s);
                }
                rd.setData(listData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rd;
    }

    /**
     * Joins the text of the labels whose radio button is selected, separated by commas: selecting
     * Tom and Ann gives "Tom,Ann", and selecting none gives an empty string. The fallback text is
     * returned only when mLabelUI is null.
     */
    private String getStudentsName(){
        StringBuffer sb = null;
        if(mLabelUI != null){
            sb = new StringBuffer();
            int studentcount = mLabelUI.getChildCount();
            ArrayList<String> studentnames = new ArrayList<String>();
            for(int i = 0;i < studentcount;i++){
                Label label = mLabelUI.getLabel(i);
                RadioButton rb = label.getRadioButton();
                if(rb.isSelected()){
                    studentnames.add(label.getText().toString());
                }
            }// end for

            //拼接
            if(studentnames != null){
                int idscount = studentnames.size();
                for(int i = 0;i < idscount;i++){
                    // A comma follows every name except the last, so the result has no trailing
                    // separator.
                    if(i < idscount-1){
                        sb.append(studentnames.get(i)).append(",");
                    }else{
                        sb.append(studentnames.get(i));
                    }
                }
                LogUtils.SystemOut(sb.toString());
            }
            return sb.toString();
        }
        return "没有学员";
    }

    /**
     * 获取选择状态的ids
     * @return
     */
    private String getStudentids(){
        // Does the same join as getStudentsName, but over label tags (student ids): selected ids
        // 12 and 15 give "12,15". Unlike that method, it does not check mLabelUI for null.
        StringBuffer sb = null;
            sb = new StringBuffer();
            int studentcount = mLabelUI.getChildCount();
            ArrayList<String> studentids = new ArrayList<String>();
            for(int i = 0;i < studentcount;i++){
                Label label = mLabelUI.getLabel(i);
                RadioButton rb = label.getRadioButton();
                if(rb.isSelected()){
                    studentids.add(label.getTag().toString());
                }
            }// end for

            //拼接
            if(studentids != null){
                int idscount = studentids.size();
                for(int i = 0;i < idscount;i++){
                    if(i < idscount-1){
                        sb.append(studentids.get(i)).append(",");
                    }else{
                        sb.append(studentids.get(i));
                    }
                }
                LogUtils.SystemOut(sb.toString());
            }
            return sb.toString();
    }

    /**
     * 获取选择状态的选中状态个数
     * @return
     */
    private int getStudentidsCount(){
        // Counts labels whose RadioButton is selected, which is the state getSelectStudents sets.
        int studentcount = mLabelUI.getChildCount();
        ArrayList<String> studentids = new ArrayList<String>();
        for(int i = 0;i < studentcount;i++){
            Label label = mLabelUI.getLabel(i);
            RadioButton rb = label.getRadioButton();
            if(rb.isSelected()){
                studentids.add(label.getTag().toString());
            }
        }// end for
        return studentids.size();
    }

    /**
     * 将选中的学员取出
     */
    private void getSelectStudents(){
        //设置选中状态
        for(int i = 0;i < mLabelUI.getChildCount();i++){
            // The label and its radio button are set selected, or cleared, together, with matching
            // background and text color, so both kinds of selection state agree after each load.
            Label label = mLabelUI.getLabel(i);
            RadioButton rb = label.getRadioButton();
            LogUtils.SystemOut("mySelectStudents is null ",mySelectStudents == null);
            if(mySelectStudents != null){
                // Any label whose tag is not in mySelectStudents is cleared, so it loses a
                // selected look left over from an earlier state.
                if(mySelectStudents.contains((String)label.getTag())){
                    rb.setSelected(true);
                    label.setSelected(true);
                    label.setBackgroundResource(R.drawable.autolabel_label_bg_selected);
                    rb.setTextColor(getResources().getColor(android.R.color.white));
                }else{
                    rb.setSelected(false);
                    label.setSelected(false);
                    label.setBackgroundResource(R.drawable.autolabel_label_bg_default);
                    rb.setTextColor(getResources().getColor(android.R.color.black));
                }
            }

        }// end for
    }
}
