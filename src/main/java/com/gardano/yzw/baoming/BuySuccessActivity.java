/*
 * Shows a summary of a paid class, built from the extras passed by BuyConfirmActivity, and leads
 * on to the order list. onCreate must receive the classes, schoolroom and coursename extras before
 * initView binds the views and initData fills them.
 */
package com.gardano.yzw.baoming;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.yzw.model.Classes;
import com.gardano.yzw.model.SchoolRoom;
import com.gardano.yzw.ui.fragment.usercenter.MyOrderActivity;

/**
 * 购买成功的界面
 * 
 */
public class BuySuccessActivity extends BaseTitleActivity {
    
    private TextView tvtitle;
    private TextView tvClassName,tvKeshi,tvwhen,tvstart,tvpupilsnum,tvxueyuan;
    private Button btnqueding;
    
    private String coursename,paytype;
    private Classes c;
    private SchoolRoom sr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buysuccess);
        Intent i = getIntent();
        Bundle b = i.getExtras();
        c = (Classes) b.getSerializable("classes");
        sr = (SchoolRoom) b.getSerializable("schoolroom");
        coursename = b.getString("coursename");
        paytype = b.getString("paytype");
        setTitle("购买成功");
        initView();
        initData();
    }
    
    private void initData() {
        // Concatenates the school room name, course name and class name with no separators between
        // them inside one fixed sentence.
        tvtitle.setText("您已经成功购买" + sr.getName() + coursename + c.getClass_name() + "的课程");
        tvClassName.setText(c.getClass_name());
        // Shows lesson count and lesson length, e.g. 24 lessons of 45 minutes gives "课时：24
        // 每课时45分钟".
        tvKeshi.setText("课时：" + c.getLesson_num() + " 每课时" + c.getLesson_time() + "分钟");
        tvwhen.setText("上课时间：" + c.getWhen_lesson());
        tvstart.setText("开课日期：" + c.getStart_lesson());
        // Shows enrolled over maximum pupils, e.g. 8/15.
        tvpupilsnum.setText("班级人数：" + c.getPupils_num() + "/" + c.getPupils_max());
        // 上课学员暂不显示
        tvxueyuan.setText("上课学员：");
        tvxueyuan.setVisibility(View.GONE);
    }
    
    @Override
    protected void initView() {
        tvtitle = (TextView) findViewById(R.id.abs_tv_title);
        tvClassName = (TextView) findViewById(R.id.abs_tv_classname);
        tvKeshi = (TextView) findViewById(R.id.abs_tv_keshi);
        tvwhen = (TextView) findViewById(R.id.abs_tv_when);
        tvstart = (TextView) findViewById(R.id.abs_tv_start);
        tvpupilsnum = (TextView) findViewById(R.id.abs_tv_puplisnum);
        tvxueyuan = (TextView) findViewById(R.id.abs_tv_xueyuan);
        btnqueding = (Button) findViewById(R.id.abs_btn_ok);
        
        // The confirm button closes this screen and opens the order list, so Back from the order
        // list does not return to this success screen.
        btnqueding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                openActivity(MyOrderActivity.class);
                finish();
            }
        });
        
    }
    
}
