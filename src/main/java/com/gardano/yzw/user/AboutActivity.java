/*
 * Shows the about screen and fills its version label with the app's version name, read through
 * YZApplication, prefixed with "A" and followed by a fixed build suffix that is shown as written.
 */
package com.gardano.yzw.user;

import android.os.Bundle;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;

public class AboutActivity extends BaseTitleActivity {
	private YZApplication yzapp;
	private TextView tvVersion;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		yzapp = YZApplication.getInstance();
		tvVersion = (TextView) findViewById(R.id.ab_tv_version);
		tvVersion.setText("版本号：A" + yzapp.getAppVersionName(AboutActivity.this)
				+ "_buildsp160218001");
	}

}
