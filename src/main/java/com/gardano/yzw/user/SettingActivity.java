/*
 * Settings screen with four actions: clearing the image and file caches, opening the feedback and
 * about screens, and checking for a newer app version. For the version check, uploadNewApp builds
 * a signed request and update runs it on a background thread. The thread stores the result in the
 * version, code and message fields and posts a message number to handler on the UI thread. For
 * code 200, handler compares the installed version code with the server's forced and latest codes
 * and prompts accordingly. It also saves the version and its flags in YZApplication and toggles
 * the new-version marker.
 */
package com.gardano.yzw.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.UserData;
import com.gardano.yzw.model.Version;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

public class SettingActivity extends BaseTitleActivity implements View.OnClickListener{

	
	/**
	 * Used when the server response carries no Android download URL.
	 */
	private  String defaulturl = "http://app.example/download.apk";
	private YZApplication yzapp;
	private int errcode;
	private int code;
	private Version version;
	private String message;
	private  String localVersion;
	private  int localVersionCode;
	private TextView mtvNew;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 200:
				dismissDialog();
				try
				{
					// Any exception here, such as a null version or a non-numeric code, is caught
					// below and reported as already up to date.
					int minvercode = Integer.parseInt(version.getAndroid_force_version_code());
					String downurl = version.getAndroid_download_url();
					if (downurl == null)
					{
						downurl = defaulturl;
					}
					// Worked case: with forced code 6 and latest code 8, installed code 5 gets the
					// forced prompt, 7 gets the optional prompt, and 8 gets the up-to-date toast.
					if (localVersionCode < minvercode )
					{
						Util.uploadForceNewVersion(SettingActivity.this,downurl);
						YZApplication.getInstance().saveVersion(version);
						mtvNew.setVisibility(View.VISIBLE);
					} else
					{
						if (localVersionCode < Integer.parseInt(version.getAndroid_version_code()) ) 
						{
							Util.uploadNewVersion(SettingActivity.this,downurl);
							YZApplication.getInstance().saveisNewVersion(true);
							YZApplication.getInstance().saveVersion(version);
							mtvNew.setVisibility(View.VISIBLE);
						}else
						{
							ToastUtils.show("当前版本为最新版本");
							YZApplication.getInstance().saveisFirstShow(true);
							YZApplication.getInstance().saveVersion(version);
							YZApplication.getInstance().saveisNewVersion(false);
							mtvNew.setVisibility(View.GONE);
						}

					}
				} catch (Exception e)
				{
					e.printStackTrace();
					ToastUtils.show("当前版本为最新版本");
				}
				
				break;
			case 301:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 97:
			case 98:
			case 99:
				dismissDialog();
				ToastUtils.show(message);	
				break;
			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);	
				break;
			case 115:
				dismissDialog();
				ToastUtils.show(message);	
				showLoginFailureToast();
				break;
			}
			
		};
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		yzapp = YZApplication.getInstance();
		initView();
		localVersion = yzapp.getAppVersionName(SettingActivity.this); 
		// Read once here; the handler compares against this value on every check.
		localVersionCode = yzapp.getAppVersionCode(SettingActivity.this);
	}
	
	@Override
	protected void initView() {
		setTitle("设置");
		hideTitleRight();
		findViewById(R.id.acsl_cache).setOnClickListener(this);
		findViewById(R.id.acsl_yijian).setOnClickListener(this);
		findViewById(R.id.acsl_checknewapp).setOnClickListener(this);
		findViewById(R.id.acsl_about).setOnClickListener(this);
		mtvNew = (TextView)findViewById(R.id.acsl_tv_new);
		// The marker starts from the flag saved by an earlier check, before any new request is
		// made.
		mtvNew.setVisibility(yzapp.haveNewVersion()?View.VISIBLE:View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acsl_cache:
			clearCache();
			break;
		case R.id.acsl_yijian:
			openActivity(OpinionActivity.class);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case R.id.acsl_checknewapp:
			uploadNewApp();
			break;
		case R.id.acsl_about:
			openActivity(AboutActivity.class);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 版本更新
	 */
	@Override
	protected void uploadNewApp()
	{
		yzapp.getLoggedInUser();
		String messageTiemstamp = "0";
		// The sorted TreeMap gives Util a fixed key order for both the parameter string and the
		// sign.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", yzapp.getToken());
		map.put("os_type", "2");
		map.put("message_timestamp", messageTiemstamp);
		String param = Util.getParams(map);
		String sign = Util.getSign(map);
		update(param, sign);
	}
	
	/**
	 * 后台更新获取数据
	 * @param param
	 * @param sign
	 */
	private void update(final String param,final String sign){
		showProgressDialog();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				UserData ud = new UserData();
				ReturnData<Version> rd = ud.checkVerison(param, sign);
				Message msg = new Message();
				errcode = rd.getErrcode();
				// A 555 network error is overridden by any recognised code assigned below.
				if (errcode == 555)
				{
					msg.what = 555;
				}
				if (rd.getCode() == null)
				{
				}else 
				{
					code = Integer.parseInt(rd.getCode());
				}
				// version is replaced only when data is present, so otherwise it keeps the
				// previous check's value.
				if (rd.getData() != null)
				{
					version = rd.getData();
				}
				message = rd.getMsg();
				if (code == 200)
				{
					msg.what = 200;
				}else if(code == 301){
					msg.what = 301;
				}else if(code == 115){
					msg.what = 115;
				}
				else if(code == 97){
					msg.what = 97;
				}else if(code == 98){
					msg.what = 98;
				}else if(code == 99){
					msg.what = 99;
				}
				
				handler.sendMessage(msg);
				
			}
		}).start();
		
	}
	
	
	/** 清理缓存 */
	private void clearCache() {
		ImgLoadUtil.clearCache(this);
		deleteFilesByDirectory(getCacheDir());
		// Internal caches are cleared in every case. The external cache is cleared, and success
		// reported, only when external storage is mounted; otherwise the no-SD-card toast shows.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			deleteFilesByDirectory(SettingActivity.this.getExternalCacheDir());
			ToastUtils.show("清理成功");
		} else {
			ToastUtils
					.show("没有SD卡");
		}
	}
	/**
	 * Deletes only the directory's direct entries; File.delete fails on a non-empty subdirectory,
	 * so nested content stays.
	 */
	private static void deleteFilesByDirectory(File directory){
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
}
