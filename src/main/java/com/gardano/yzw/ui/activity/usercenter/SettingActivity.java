/*
 * Runs the settings screen: clearing caches, links to the feedback, about and rules screens, and a
 * version check. checkVersion signs the device and version details and posts them. The response
 * selects one of three cases: a forced-update dialog, an optional-update dialog, or "up to date".
 * In the last case a newer user-agreement version is also fetched and stored. YZApplication's
 * version-checked flag, set by the version check, decides whether newVersionBadge shows when the
 * screen is next built.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.ProtocolVersionBean;
import com.gardano.yzw.model.VersionBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DeviceUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class SettingActivity extends BaseTitleActivity implements
		View.OnClickListener {
	/**
	 * Used as the download link when the server's VersionBean gives no Android download URL.
	 */
	private String defaultDownloadUrl = "http://download.example/app.apk";
	private TextView newVersionBadge;// 更新按钮右侧的更新图标
	/**
	 * Read once in onCreate and compared with the integer codes parsed from the server response.
	 */
	private int localVersionCode;// 本地版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitleBarBackground(R.color.title_orange);
		setTitleRes(R.string.str_setting);
		CommonUtils.getVersionName(this);
		localVersionCode = CommonUtils.getVersionCode(this);
	}

	@Override
	protected void setupViews() {
		findViewById(R.id.acsl_cache).setOnClickListener(this);
		findViewById(R.id.acsl_yijian).setOnClickListener(this);
		findViewById(R.id.acsl_checknewapp).setOnClickListener(this);
		findViewById(R.id.acsl_about).setOnClickListener(this);
		findViewById(R.id.acsl_rules).setOnClickListener(this);

		newVersionBadge = (TextView) findViewById(R.id.acsl_tv_new);

		// The badge reflects the flag saved by the last version check: true after an optional
		// update was offered, false after the "up to date" case.
		boolean isVersionChecked = YZApplication.getInstance()
				.isVersionChecked();
		newVersionBadge.setVisibility(isVersionChecked ? View.VISIBLE
				: View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acsl_cache:
			clearCache();
			break;
		// 意见
		case R.id.acsl_yijian:
			IntentUtils.startActivitySlideRight(SettingActivity.this,
					OpinionActivity.class);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		// 检查新版本
		case R.id.acsl_checknewapp:
			checkVersion();
			break;
		// 关于
		case R.id.acsl_about:
			IntentUtils.startActivitySlideRight(SettingActivity.this,
					AboutActivity.class);
			break;
		// 规则
		case R.id.acsl_rules:
			IntentUtils.startActivitySlideRight(SettingActivity.this,
					YZProvisionActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * The device and version fields are collected in headers2. Only the encrypted copy and its
	 * signature are sent, under "param" and "sign" in params2. Both inherited maps are cleared
	 * first so that protocol-request keys are not reused.
	 */
	protected void checkVersion() {
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("os_type", "2");
		headers2.put("local_version", CommonUtils.getVersionName(this));
		headers2.put("device_id", DeviceUtils.getNetworkInfo(this));
		headers2.put("model", DeviceUtils.getDeviceInfo());
		headers2.put("vcode", CommonUtils.getVersionName(this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		requestVersionInfo(params2);
	}

	private void requestVersionInfo(Map<String, String> paramsMap) {
		postRequest(ApiUrls.getInstance().checkVersionUrl, paramsMap,
				new JsonResponseHandler(SettingActivity.this,
						VersionBean.class) {

					@Override
					protected void onSuccess(Serializable t) {
						handleVersionSuccess((VersionBean) t);
					}

					@Override
					protected void onFailure(String msg) {

					}

					@Override
					protected void onMsg(String message, String retCode) {
						hideLoading();
						ToastUtils.showToast(message);

					}

					@Override
					protected void onSuccess(ArrayList t) {

					}

					protected void handleVersionSuccess(VersionBean version) {
						// A null body is treated as "already the latest version".
						if (version == null) {
							ToastUtils.showToast("当前版本为最新版本!");
						} else {
							try {
								// A code that Integer.parseInt cannot read jumps to the catch
								// block, which also reports the app as up to date.
								int androidFocusVersionCode = Integer
										.parseInt(version
												.getAndroid_force_version_code());
								String url = version
										.getAndroid_download_url();
								// Without a server URL, both update dialogs use
								// defaultDownloadUrl.
								if (url == null) {
									url = defaultDownloadUrl;// 默认下载地址
								}
								// For example, local 10 with forced minimum 12 shows the forced
								// dialog. Local 10, minimum 8 and latest 11 shows the optional
								// dialog. Local 11 with latest 11 falls through to the "up to
								// date" case.
								if (localVersionCode < androidFocusVersionCode) {
									// 【1】 本地版本号小于强制升级最低版本号的时候
									ToastUtils
											.showDebugToast((1 + "").concat((localVersionCode >= androidFocusVersionCode ? false
													: true) + ""));
									DialogUtils.showForceUpdateDialog(
											SettingActivity.this, url);
									YZApplication.getInstance()
											.saveVersionConfig(version);
									newVersionBadge.setVisibility(View.VISIBLE);
								} else if (localVersionCode < Integer
										.parseInt(version
												.getAndroid_version_code())) {
									// 【2】最新版本号大于本地版本号的时候
									ToastUtils
											.showDebugToast((2 + "")
													.concat((localVersionCode >= Integer
															.parseInt(version
																	.getAndroid_version_code()) ? false
															: true) + ""));
									DialogUtils.showUpdateDialog(
											SettingActivity.this, url);

									// The flag is set only in the optional-update case, so the
									// badge shows again the next time the screen is built.
									YZApplication.getInstance()
											.setVersionChecked(true);
									YZApplication.getInstance()
											.saveVersionConfig(version);
									newVersionBadge.setVisibility(View.VISIBLE);
								} else {
									// 【3】其他
									ToastUtils.showToast("当前版本为最新版本");
									YZApplication.getInstance().setFirstShow(
											true);
									YZApplication.getInstance()
											.saveVersionConfig(version);
									YZApplication.getInstance()
											.setVersionChecked(false);
									newVersionBadge.setVisibility(View.GONE);
									// 检测用户协议版本
									if (YZApplication.getInstance()
											.getProtocolVersion() < version
											.getProtocol_version()) {
										// The agreement is fetched only when the stored protocol
										// version is lower than the server's. The new number is
										// passed on and saved only when the fetch succeeds.
										requestProtocolVersion(version
												.getProtocol_version());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.showToast("当前版本为最新版本.");
							}
						}
					}

				});
	}

	// 用户协议版本检测
	private void requestProtocolVersion(final int protocolVersion) {
		headers2.clear();
		headers2.put("protocol_version", String.valueOf(protocolVersion));
		headers2.put("vcode", CommonUtils.getVersionName(this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		postRequest(ApiUrls.getInstance().getUserProtocolUrl,
				params2,
				new JsonResponseHandler(
						SettingActivity.this, ProtocolVersionBean.class) {

					@Override
					protected void onMsg(String message, String retCode) {
						hideLoading();
						ToastUtils.showToast(message);
					}

					@Override
					protected void onSuccess(Serializable t) {
						handleProtocolSuccess((ProtocolVersionBean) t);
					}

					@Override
					protected void onFailure(String msg) {

					}

					@Override
					protected void onSuccess(ArrayList t) {
						Logger.log("success lsit ", t.toString());
					}

					protected void handleProtocolSuccess(
							ProtocolVersionBean bean) {
						Logger.log("success ", String.valueOf(bean));
						// The version is saved only together with a non-null bean. After an empty
						// response the stored number stays lower, and a later check requests the
						// agreement again.
						if (bean != null) {
							YZApplication.getInstance().saveProtocolVersion(
									protocolVersion);
							YZApplication.getInstance()
									.saveProtocolVersionConfig(bean);
						}
					}

				});
	}

	/**
	 * The image cache and the internal cache directory are always cleared. The external cache is
	 * cleared only when storage is mounted, and only that branch reports success.
	 */
	private void clearCache() {
		ImageLoader.clearCache();
		deleteFiles(this.getCacheDir());
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			deleteFiles(this.getExternalCacheDir());
			ToastUtils.showToast("清理成功");
		} else {
			ToastUtils.showToast("没有SD卡");
		}
	}

	/**
	 * Works depth first: each entry's children are removed before the entry itself. The directory
	 * passed in is emptied but kept.
	 */
	private static void deleteFiles(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				deleteFiles(item);
				item.delete();
			}
		}
	}

}
