/*
 * Shows the about page with a contact line and the app's version. The contact comes from the
 * application's version config, and the version name gets a V prefix and a fixed build suffix.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.VersionBean;
import com.gardano.yzw.util.CommonUtils;

/**
 * 关于页面
 */
public class AboutActivity extends BaseTitleActivity {
    
    TextView versionText; //版本号
    TextView contactsText;// 联系我们
    VersionBean versionInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitleRes(R.string.str_about);
        setTitleBarBackground(R.color.title_orange);
        versionInfo = YZApplication.getInstance().getVersionConfig();
        contactsText = (TextView)findViewById(R.id.ab_tv_contacts);
        if(contactsText != null){
            // When no version config has been loaded, a fixed phone number is shown instead of the
            // configured contact.
            contactsText.setText("联系我们："+(versionInfo == null ? "400-000-0000": versionInfo.getContact_us()));
        }
        versionText = (TextView) findViewById(R.id.ab_tv_version);
        // Unlike the contact view, this view is used without a null check, so the layout must
        // contain it.
        versionText.setText("版本号："+"V"+CommonUtils.getVersionName(AboutActivity.this) + ".1108");
    }
    

}
