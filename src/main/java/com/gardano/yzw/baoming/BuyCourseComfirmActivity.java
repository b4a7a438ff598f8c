/*
 * Shows a course summary before purchase and asks the server to create an order for the chosen
 * payment channel. onCreate reads the class, school room, course name and selected student ids,
 * initView binds the views, and initData fills them and wires the confirm button. The button
 * triggers getBuyCourse, which sends user, class, pay type and comma-joined student ids from a
 * worker thread. That thread stores the response code, message and payment object in fields, then
 * posts a message whose what mirrors the response code. The handler dismisses the progress dialog
 * for every message and, on 200, forwards the payment data to BuyConfirmActivity.
 */
package com.gardano.yzw.baoming;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.HomeData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.Classes;
import com.gardano.yzw.model.SchoolRoom;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.WXPay;
import com.gardano.yzw.model.ZfbPay;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.CircleImageView;

/**
 * 购买前的课程确认界面
 * 
 */
public class BuyCourseComfirmActivity extends BaseTitleActivity {
    
    private TextView tvCourseName;
    // 带传参数
    private String coursename;
    private Classes c;
    private SchoolRoom sr;
    private UserBean user;
    
    /**
     * Student ids chosen on the previous screen; when the extra is absent studentCount stays 0.
     */
    private ArrayList<String> studentids;
    private int studentCount;
    
    // 公用的控件
    private TextView tvslName, tvslLocal;
    private TextView tvZongji;
    private TextView tvStudentCount;
    
    // item课程的控件
    private TextView tvClassName, tvkeshi, tvwhen, tvstart, tvpupilsnum, tvprice, tvperprice, tvTeaName;
    private CircleImageView ivteaicon;
    
    private RadioButton rbWeixin, rbzfb;
    private Button btnConfirm;
    
    /**
     * Payment data filled by the worker thread in getBuyCourse, zfbpay for pay type "1" and zf for
     * "2"; the handler reads them after the message arrives.
     */
    private ZfbPay zfbpay;
    private WXPay zf;
    /**
     * Response code and message written by the worker thread before it posts to handler, so the
     * handler reads the values from the latest request.
     */
    private int code;
    private String message;
    
    private int errcode;
    private YZApplication yzapp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_bcconfirm);
        
        Intent i = getIntent();
        Bundle b = i.getExtras();
        c = (Classes) b.getSerializable("coursedetail");
        sr = (SchoolRoom) b.getSerializable("schoolroomdetail");
        coursename = b.getString("coursename");
        studentids = b.getStringArrayList("studentids");
        if (studentids != null) {
            studentCount = studentids.size();
        }
        setTitle("确认购买课程");
        
        yzapp = YZApplication.getInstance();
        // user stays null when nobody is logged in, and getBuyCourse then sends "0" as user_id.
        if (yzapp.isLogin()) {
            user = yzapp.getLoggedInUser();
        }
        
        initView();
        initData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the user on return, so a login done on another screen applies to the next
        // purchase request.
        if (yzapp.isLogin()) {
            user = yzapp.getLoggedInUser();
        }
    }
    
    @Override
    protected void initView() {
        tvCourseName = (TextView) findViewById(R.id.abcf_tv_coursename);
        
        // 学习中心的信息
        tvslName = (TextView) findViewById(R.id.abcc_tv_slname);
        tvslLocal = (TextView) findViewById(R.id.abcc_tv_sllocal);
        tvZongji = (TextView) findViewById(R.id.abcc_tv_zongji);
        tvStudentCount = (TextView) findViewById(R.id.abcc_tv_students_count);
        
        // 课程的信息
        tvClassName = (TextView) findViewById(R.id.ilbc_tv_class_name);
        tvkeshi = (TextView) findViewById(R.id.ilbc_tv_keshi);
        tvwhen = (TextView) findViewById(R.id.ilbc_tv_when);
        tvstart = (TextView) findViewById(R.id.ilbc_tv_start);
        tvpupilsnum = (TextView) findViewById(R.id.ilbc_tv_num);
        tvprice = (TextView) findViewById(R.id.ilbc_tv_price);
        tvperprice = (TextView) findViewById(R.id.ilbc_tv_per_prices);
        
        tvTeaName = (TextView) findViewById(R.id.ilbc_tv_tea_name);
        ivteaicon = (CircleImageView) findViewById(R.id.ilbc_iv_icon);
        
        rbWeixin = (RadioButton) findViewById(R.id.abcc_rg_weixin);
        rbzfb = (RadioButton) findViewById(R.id.abcc_rg_zfb);
        btnConfirm = (Button) findViewById(R.id.abcc_btn_confirm);
    }
    
    private void initData() {
        tvslName.setText(sr.getName());
        tvslLocal.setText(sr.getLocale());
        tvCourseName.setText(coursename);
        tvStudentCount.setText("共" + studentCount + "位学员");
        
        // 课程本身信息
        tvClassName.setText(c.getClass_name());
        tvkeshi.setText("课时：" + c.getLesson_num());
        tvwhen.setText("上课时间：" + c.getWhen_lesson());
        tvstart.setText("开课日期：" + c.getStart_lesson());
        // Shows enrolled over maximum pupils, e.g. 12/20.
        tvpupilsnum.setText("班级人数：" + c.getPupils_num() + "/" + c.getPupils_max());
        
        tvprice.setTextColor(getResources().getColor(R.color.red));
        // tvprice shows the amount for one student; tvZongji below multiplies it by the student
        // count.
        tvprice.setText(c.getMoney_unit() + c.getAmount());
        tvperprice.setText("价格：" + c.getMoney_unit() + c.getPrice());
        
        // 教师信息
        tvTeaName.setText(c.getTeacher_name());
        ImgLoadUtil.setImageUrl(c.getLogo(), ivteaicon);
        
        // The amount must parse as an integer, e.g. "200" with 2 students shows the unit followed
        // by 400.
        tvZongji.setText("总计：" + c.getMoney_unit() + Integer.parseInt((c.getAmount())) * studentCount);
        
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked radio button decides the pay type code sent to the server, "1" for
                // Alipay and "2" for WeChat; if neither is checked no request is made.
                if (rbzfb.isChecked()) {
                    getBuyCourse(c.getClass_id(), "1", getStudentids(studentids));
                } else if (rbWeixin.isChecked()) {
                    getBuyCourse(c.getClass_id(), "2", getStudentids(studentids));
                }
            }
        });
    }
    
    /**
     * Main-thread receiver for getBuyCourse; every branch dismisses the progress dialog shown
     * before the request.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 200:// 请求成功
                    dismissDialog();
                    // The radio buttons are read again at reply time, and the matching payment
                    // object must have been parsed, so a 200 reply without data opens nothing.
                    if (rbzfb.isChecked() && zfbpay != null) {
                        Bundle b = new Bundle();
                        b.putSerializable("classes", c);
                        b.putString("coursename", coursename);
                        b.putSerializable("schoolroom", sr);
                        b.putString("paytype", "1");
                        b.putSerializable("zhifushuju", zfbpay);
                        // The int is boxed to an Integer, which BuyConfirmActivity reads back with
                        // getInt.
                        b.putSerializable("studentCount", studentCount);
                        openActivity(BuyConfirmActivity.class, b);
                        
                    } else if (rbWeixin.isChecked() && zf != null) {
                        Bundle b = new Bundle();
                        b.putSerializable("classes", c);
                        b.putString("coursename", coursename);
                        b.putSerializable("schoolroom", sr);
                        b.putString("paytype", "2");
                        b.putSerializable("zhifushuju", zf);
                        b.putSerializable("studentCount", studentCount);
                        openActivity(BuyConfirmActivity.class, b);
                    }
                    break;
                // A 206 reply carries a server message, which is shown to the user.
                case 206:
                    dismissDialog();
                    ToastUtils.show(message);
                    break;
                case 501:
                    dismissDialog();
                    break;
                case 502:
                    dismissDialog();
                    break;
                case 97:
                    dismissDialog();
                    break;
                case 98:
                    dismissDialog();
                    break;
                case 99:
                    dismissDialog();
                    break;
                // 555 comes from the transport error code rather than from the response code.
                case 555:
                    dismissDialog();
                    ToastUtils.show(R.string.net_error_no_net);
                    break;
                default:
                    dismissDialog();
                    break;
            }
        };
    };
    
    /**
     * 获得选中的学员id，以逗号分隔
     */
    private String getStudentids(ArrayList<String> ids) {
        // Joins the first studentCount ids from the field with commas and no trailing comma, e.g.
        // ["7","9","12"] gives "7,9,12"; with no students the loop does not run.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < studentCount; i++) {
            if (i < studentCount - 1) {
                sb.append(studentids.get(i)).append(",");
            } else {
                sb.append(studentids.get(i));
            }
        }
        System.out.println(sb.toString());
        return sb.toString();
    }
    
    private void getBuyCourse(final String classid, final String paytype, final String studentids) {
        showProgressDialog();
        
        // TreeMap iterates its keys in sorted order, so the parameter string and the signature are
        // both built from the same key order.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("user_id", user != null ? user.getUser_id() : "0");
        map.put("class_id", classid);
        map.put("pay_type", paytype);
        map.put("student_ids", studentids);
        
        final String param = Util.getParams(map);
        final String sign = Util.getSign(map);
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                HomeData hd = new HomeData();
                
                // The network call blocks, which is why this runs on its own thread.
                ReturnData rd = hd.getbuyCourse(param, sign, paytype);
                
                Message msg = new Message();
                // msg.what starts at 0 and becomes 555 on a transport error; a response code in
                // the list below then replaces it, and any other code leaves it unchanged so the
                // handler's default branch only closes the dialog.
                errcode = rd.getErrcode();
                // code is reset so that a reply without a code matches none of the listed values.
                code = 0;
                if (errcode == 555) {
                    msg.what = 555;
                }
                if (rd.getCode() != null) {
                    code = Integer.parseInt(rd.getCode());
                }
                message = rd.getMsg();
                // The data object is cast by the requested pay type, so its runtime type must
                // match the channel that was asked for.
                if (rd.getData() != null) {
                    if (paytype.equals("1")) {
                        zfbpay = (ZfbPay) rd.getData();
                    } else if (paytype.equals("2")) {
                        zf = (WXPay) rd.getData();
                    }
                    
                }
                if (code == 200) {
                    msg.what = 200;
                } else if (code == 206) {
                    msg.what = 206;
                } else if (code == 501) {
                    msg.what = 501;
                } else if (code == 502) {
                    msg.what = 502;
                } else if (code == 97) {
                    msg.what = 97;
                } else if (code == 98) {
                    msg.what = 98;
                } else if (code == 99) {
                    msg.what = 99;
                }
                
                handler.sendMessage(msg);
            }
        }).start();
        
    }
    
}
