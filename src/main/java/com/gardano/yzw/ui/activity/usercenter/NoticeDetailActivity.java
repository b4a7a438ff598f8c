/*
 * Shows one notice passed in through the launching intent: the notice's name becomes the title,
 * and its content and timestamp fill the two text views under an orange title bar.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.Notice;

public class NoticeDetailActivity extends BaseTitleActivity {

    private TextView timeText, contentText;
    private Notice notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        setTitleBarBackground(R.color.title_orange);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras; a missing "noticeitem" entry leaves the title
        // and both text views as the layout set them.
        notice = (Notice) bundle.getSerializable("noticeitem");
        timeText = (TextView) findViewById(R.id.ande_tv_time);
        contentText = (TextView) findViewById(R.id.ande_tv_content);
        if (notice != null) {
            setTitleText(notice.getName());
            contentText.setText(notice.getContent());
            timeText.setText(notice.getMessage_timestamp());
        }
    }
}
