/*
 * Shows a read-only summary of a finished booking: the branch and dance, classroom, lesson time,
 * students and address, taken from intent extras. The fields are filled only when both the booking
 * and the branch extras are present. The back key is kept from the superclass, and the OK button
 * returns to the main screen with a slide animation.
 */
package com.gardano.yzw.ui.yuyue;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.YuYueNew;
import com.gardano.yzw.ui.activity.MainActivity;

/**
 * studentsName and danceName default to empty strings, but the extras can overwrite them with
 * null, which then appears as "null" in the text.
 */
public class YuYueSuccessActivity extends BaseTitleActivity {

    private TextView introView;
    private TextView publicCountView;
    private TextView roomView;
    private TextView timeView;
    private TextView studentsView;
    private TextView localView;
    private String studentsName = "";
    private String danceName = "";
    private YuYueNew yuyueNew;
    private Branch branch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyuesuccess);
        setTitleRes(R.string.str_yuyuesuccess);
        setTitleBarBackground(R.color.title_blue_darklight);

        hideBackButton();
        hideRightContainer();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            yuyueNew = (YuYueNew) bundle.getSerializable("yuyue_info");
            branch = (Branch) bundle.getSerializable("branch_info");
            studentsName = bundle.getString("studentsname");
            danceName = bundle.getString("dancename");
            // Without either object the views keep their layout defaults.
            if (yuyueNew != null && branch != null)
                initViews();
        }
    }

    private void initViews() {
        // The participant count is hidden here, even though its text is still filled in below.
        publicCountView.setVisibility(View.GONE);
        introView.setText("");

        SpannableString ss1 = new SpannableString("您已成功预约");
        // The size is 16 in density-independent units because the second argument is true; the
        // intro is cleared first so the two spans are appended to empty text.
        ss1.setSpan(new AbsoluteSizeSpan(16, true), 0, ss1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        introView.append(ss1);

        // The branch name and dance name are joined with no separator, then "课程!", all in one
        // colour.
        SpannableString ss2 = new SpannableString(branch.getName() + danceName +"课程!");
        ss2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_classes)), 0, ss2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        introView.append(ss2);

        roomView.setText("教室: " + yuyueNew.getClassroom_name());
        timeView.setText("时间: " + yuyueNew.getStart_lesson() + " " + yuyueNew.getWeek() + " " + yuyueNew.getWhen_lesson());
        publicCountView.setText("预约人数: " + yuyueNew.getPupils_num() +"/" + yuyueNew.getPupils_max() +"人");
        studentsView.setText("学员：" + studentsName);
        localView.setText("地址: " + branch.getLocale());
    }

    @Override
    protected void setupViews() {
        // These fields are used by initViews, so they must be bound before onCreate calls it.
        introView = (TextView)findViewById(R.id.ays_tv_intro);
        publicCountView = (TextView)findViewById(R.id.ays_tv_puplis);
        roomView = (TextView)findViewById(R.id.ays_tv_room);
        timeView = (TextView)findViewById(R.id.ays_tv_time);
        studentsView = (TextView)findViewById(R.id.ays_tv_students);
        localView = (TextView)findViewById(R.id.ays_tv_local);
        // Brings MainActivity to the top of the stack, closing any activities above it, and
        // finishes this one with a slide-out animation.
        findViewById(R.id.ays_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YuYueSuccessActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                YuYueSuccessActivity.this.startActivity(intent);
                YuYueSuccessActivity.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                YuYueSuccessActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches the superclass handler, so its default back navigation does
        // not start and the OK button is the way off this screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
