/*
 * Shows one notice from the "noticeitem" Serializable extra: its name as the title, plus its
 * content and timestamp. getExtras() must not be null, and if the extra is absent the views keep
 * their layout defaults.
 */
package com.gardano.yzw.user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.yzw.model.Notice;

/**
 * 通知详情
 */
public class NoticeDetailActivity extends BaseTitleActivity {
	private Notice n;
	private TextView tvcontent;
	private TextView tvtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		Intent i = this.getIntent();
		n = (Notice) i.getExtras().getSerializable("noticeitem");// 得到传过来的值
		tvcontent = (TextView) this.findViewById(R.id.ande_tv_content);
		tvtime = (TextView) this.findViewById(R.id.ande_tv_time);
		if (n != null) {
			setTitle(n.getName());
			tvcontent.setText(n.getContent());
			tvtime.setText(n.getMessage_timestamp());
		}
	}

}
