/*
 * Lets the user type a free-text choice and returns it to the caller under
 * RYQMenuActivity.EXTRA_RESULT_LEIBIE with result code 1. Submit trims the input and accepts it
 * only when it is non-empty and at most 20 characters; cancel closes without setting a result.
 */
package com.gardano.yzw.ryq;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.dances.util.LogUtils;

import org.ralrefen.library.BaseActivity;
import com.telratix.lib.util.ToastUtils;

public class RYQMenuCustomActivity extends BaseActivity implements View.OnClickListener 
{
	private EditText metCustom;
	private TextView mtvSubmit;
	private TextView mtvTitle;
	
	private String mtentTitle;
	private int mtentType;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ryq_menu_custom);
		Intent intent=getIntent();
		mtentTitle=intent.getStringExtra(RYQMenuActivity.EXTRA_MENU_TITLE);
		mtentType=intent.getIntExtra(RYQMenuActivity.EXTRA_MENU_TYPE, 0);

		initView();
	}
	@Override
	protected void initView() 
	{
		metCustom=(EditText)findViewById(R.id.aryqmc_et_custom);
		mtvTitle=(TextView)findViewById(R.id.aryqm_tv_title);
		mtvTitle.setText("自定义");
		findViewById(R.id.aryqm_tv_cancle).setOnClickListener(this);
		mtvSubmit=(TextView)findViewById(R.id.aryqm_tv_submit);
		// The shared title-bar layout keeps submit hidden by default, so this screen shows it.
		mtvSubmit.setVisibility(View.VISIBLE);
		mtvSubmit.setOnClickListener(this);
		metCustom.setHint("请输入内容");
	}
	/**
	 * Same default-configuration override as RYQMenuActivity.
	 */
	@Override
	public Resources getResources() 
	{
		Resources res = super.getResources();    
		Configuration config=new Configuration();      
		config.setToDefaults();    
		res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
	}	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.aryqm_tv_cancle:
				finish();
				break;
			case R.id.aryqm_tv_submit:
				// Trimmed first, so input of only spaces counts as empty.
				String custom=metCustom.getText().toString().trim();
				if (TextUtils.isEmpty(custom)) 
				{
					ToastUtils.show("请输入内容");
				}
				else
				{
					// Over-long input is cut back in the field rather than returned; 25 characters
					// leave the first 20 and require a second submit.
					if (custom.length()>20) 
					{
						ToastUtils.show("内容不能超过20个字");
						metCustom.setText(custom.subSequence(0, 20));
					}
					else
					{
						Intent intent=new Intent();
						intent.putExtra(RYQMenuActivity.EXTRA_RESULT_LEIBIE, custom);
						LogUtils.SystemOut("ryqmenucustom: "+custom);
						setResult(1,intent);
						finish();
					}
				}
				break;
			default:
				break;
		}
	}
}
