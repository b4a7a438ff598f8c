/*
 * Shows the signed-in user's profile and edits the avatar and gender; the nickname and password
 * rows open other screens, and the quit row logs out after a confirmation dialog. onStart fills
 * the fields from the user cached in YZApplication. In onActivityResult, request codes 10 and 11
 * feed an image into a 1:1 crop. The crop result (code 55) is compressed, previewed and uploaded
 * as a file with a signed token body. Choosing a gender posts a signed request only when the
 * choice differs from the shown label. Each successful edit saves the returned user back into
 * YZApplication.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.gardano.yzw.PushManager;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.groupchat.PrefsHelper;
import com.gardano.yzw.groupchat.UserInfoFetcher;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ActionSheet;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.BitmapUtil;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.YiziApplication;
import com.telratix.lib.util.FileUtils;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.ActionSheetDialog;
import com.telratix.lib.widget.core.materialdialogs.DialogAction;
import com.telratix.lib.widget.core.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseTitleActivity implements
		View.OnClickListener {
	private ImageView avatarView;
	private TextView phoneView;
	private TextView genderView;
	private UserBean user;
	private TextView nicknameView;
	/**
	 * Set by the gender menu just before updateGender runs; updateGender puts it into the signed
	 * body as "M" or "F".
	 */
	private String selectedGender = null;
	/**
	 * Holds the compressed crop file last handed to uploadAvatar; updatedUser holds the user
	 * returned by that upload.
	 */
	private File photoFile;
	private UserBean updatedUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		setTitleBarBackground(R.color.title_orange);
		setTitleRes(R.string.str_personal_info);
	}

	@Override
	protected void onStart() {
		super.onStart();
		user = YZApplication.getInstance().getLoggedInUser();
		if (user != null) {
			// Only a null name or phone shows the not-set text; an empty string is shown as it is.
			nicknameView.setText(user.getName() == null ? getResources()
					.getString(R.string.str_notset) : user.getName());
			String phone = SignUtil.decrypt(user.getPhone());
			phoneView.setText(phone == null ? getResources().getString(
					R.string.str_notset) : phone);
			String gender = user.getGender();
			// The gender code is matched case-insensitively: "F" or "f" shows 女, "M" or "m" shows
			// 男, and anything else, including null, shows the not-set text.
			if (gender != null && gender.equalsIgnoreCase("F")) {
				genderView.setText("女");
			} else if (gender != null && gender.equalsIgnoreCase("M")) {
				genderView.setText("男");
			} else {
				genderView.setText(R.string.str_notset);
			}
			if (!TextUtils.isEmpty(user.getLogo())) {
				ImageLoader.displayImage(UserInfoActivity.this,
						avatarView, user.getLogo(), R.drawable.ic_icon_default_white);
			} else {
				avatarView.setImageResource(R.drawable.ic_icon_default_white);
			}
		} else {
			// Without a user the fields are blanked and ic_icon_default is used, not the white
			// default used for a user without a logo.
			nicknameView.setText("");
			phoneView.setText("");
			genderView.setText("");
			avatarView.setImageResource(R.drawable.ic_icon_default);
		}
	}

	@Override
	public void onClick(View v) {
		// A new ActionSheet is made on every click; only the photo and gender cases use it.
		ActionSheet actionSheet = new ActionSheet(this);
		switch (v.getId()) {
		case R.id.iuicon_iv_user_logo:
		case R.id.iuicon_iv_change:
			actionSheet.showPhotoPicker();
			break;
		case R.id.aui_layout_nicheng:
			IntentUtils.startActivitySlideRight(UserInfoActivity.this,
					NameResetActivity.class);
			break;
		case R.id.aui_layout_gender:
			// Captured before the menu opens because picking an option overwrites the label. For
			// example, if the label equals str_man and the user taps button 0, the label is
			// rewritten and no request is sent.
			final String curGenderStr = genderView.getText().toString().trim();
			actionSheet.showMenu("男", "女");
			actionSheet
					.setClickListener(new ActionSheet.ActionSheetClickListener() {
						@Override
						public void onClick(ActionSheetDialog actionSheet,
								int whichButton) {
							// The label is changed before the request is sent; the failure
							// callbacks in updateGender only show a toast and do not restore the
							// previous label.
							if (whichButton == 0) {
								selectedGender = "M";
								genderView.setText(R.string.str_man);
								if (!TextUtils
										.equals(curGenderStr,
												getResources()
														.getString(
																R.string.str_man))) {
									updateGender();
								}
							} else if (whichButton == 1) {
								selectedGender = "F";
								genderView.setText(R.string.str_women);
								if (!TextUtils
										.equals(curGenderStr,
												getResources()
														.getString(
																R.string.str_women))) {
									updateGender();
								}
							}
						}
					});
			break;
		case R.id.aui_layout_pwdreset:
			IntentUtils.startActivitySlideRight(UserInfoActivity.this,
					PassResetActivity.class);
			break;
		case R.id.aui_tv_quit:
			// requestLogout runs only from the positive button; the negative button just closes
			// the dialog.
			new MaterialDialog.Builder(UserInfoActivity.this)
					.title(R.string.str_loginout_title)
					.content(R.string.str_loginout_message).positiveText(R.string.str_yes)
					.negativeText(R.string.str_no)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog,
								DialogAction which) {
							requestLogout();
						}

					}).show();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Three separate checks keyed by request code: 11 crops the URI returned in data, 10 crops
		// the cache file myPhoto/temp.jpg, and both ask for the crop result under code 55.
		if (resultCode == Activity.RESULT_OK && requestCode == 11) {
			Uri uri = data.getData();
			// With no URI a toast is shown and no crop is started.
			if (uri == null) {
				ToastUtils.show("获取照片失败");
			} else {
				CommonUtils.cropImage(UserInfoActivity.this, uri, 1, 1, 55);
			}
		}
		if (resultCode == Activity.RESULT_OK && requestCode == 55) {
			// The crop result is read from the fixed cache path myPhoto/croptemp.jpg; the path
			// returned by compressIcon is what gets decoded, previewed and uploaded.
			String filePath = YiziApplication.getInstance().getCacheDirPath()
					+ "/myPhoto/croptemp.jpg";
			filePath = BitmapUtil.compressIcon(UserInfoActivity.this, filePath);
			Bitmap bt = BitmapUtil.decodeSampledFile(filePath);
			BitmapUtil.saveCropTemp(bt);
			Logger.log("bitmp size width" + bt.getWidth() + " height: "
					+ bt.getHeight());
			Logger.log("bitmp size getByteCount" + bt.getByteCount());

			// The local bitmap is shown as a preview at once; on upload success it is replaced by
			// the logo URL from the server.
			avatarView.setImageBitmap(bt);
			photoFile = new File(filePath);
			uploadAvatar(photoFile);
		}
		if (resultCode == Activity.RESULT_OK && requestCode == 10) {
			String filePath = YiziApplication.getInstance().getCacheDirPath()
					+ "/myPhoto/temp.jpg";
			Uri photoUri = Uri.fromFile(FileUtils.getFile(filePath, -1));
			CommonUtils.cropImage(UserInfoActivity.this, photoUri, 1, 1, 55);
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		phoneView = (TextView) findViewById(R.id.aui_tv_phone);
		genderView = (TextView) findViewById(R.id.aui_tv_gender);
		nicknameView = (TextView) findViewById(R.id.aui_tv_nicheng);
		avatarView = (ImageView) findViewById(R.id.iuicon_iv_user_logo);
		avatarView.setOnClickListener(this);
		findViewById(R.id.aui_layout_gender).setOnClickListener(this);
		findViewById(R.id.aui_layout_nicheng).setOnClickListener(this);
		findViewById(R.id.aui_layout_pwdreset).setOnClickListener(this);
		findViewById(R.id.iuicon_iv_change).setOnClickListener(this);
		findViewById(R.id.aui_tv_quit).setOnClickListener(this);
	}

	/**
	 * 上传用户头像
	 */
	private void uploadAvatar(File attachFile) {
		// The signed body holds only the token and vcode; the image travels as the attached file.
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("vcode", CommonUtils.getVersionName(UserInfoActivity.this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		showLoading();
		postFileRequest(ApiUrls.getInstance().editUserInfoUrl,
				params2,
				attachFile,
				new com.gardano.yzw.yzqnew.JsonResponseHandler<UserBean>(
						UserInfoActivity.this, UserBean.class) {

					@Override
					protected void onSuccess(UserBean objItem) {
						hideLoading();
						ToastUtils.show("修改成功");
						updatedUser = objItem;
						YZApplication.getInstance().saveUser(updatedUser);
						ImageLoader.displayImage(UserInfoActivity.this,
								avatarView, updatedUser.getLogo(),
								R.drawable.ic_icon_default_white);

						// Runs only when the NIM client reports LOGINED; it fetches the user info
						// for the returned net_account so the chat side can load the new avatar.
						if (NIMClient.getStatus().getValue() == StatusCode.LOGINED
								.getValue()) {
							ArrayList<String> accounts = new ArrayList<String>();
							accounts.add(objItem.getNet_account());
							UserInfoFetcher.fetchUserInfos(accounts);
						}
					}

					@Override
					protected void onListSuccess(ArrayList datas) {
					}

					@Override
					protected void onError(String errorMsg, String status) {
						ToastUtils.show(errorMsg);
						hideLoading();
						// Status "115" also opens the token-invalid dialog; other error statuses
						// only show the toast.
						if (TextUtils.equals("115", status)) {
							DialogUtils.showTokenInvalidDialog(UserInfoActivity.this);
						}
					}

					@Override
					protected void onFailure(String error) {
						ToastUtils.show("修改失败");
						hideLoading();
					}

				}, new com.android.volley.Response.ErrorListener() {

					// Network-level errors from the request arrive here, separate from the
					// handler's server-level callbacks.
					@Override
					public void onErrorResponse(VolleyError networkError) {
						ToastUtils.show(R.string.net_no);
						hideLoading();
					}
				});
	}

	/**
	 * 更新用户性别
	 */
	private void updateGender() {
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("vcode", CommonUtils.getVersionName(UserInfoActivity.this));
		// Gender is added to headers2 before encrypting and signing, so it is inside "param" and
		// covered by "sign".
		headers2.put("gender", selectedGender);
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));

		showLoading();
		postRequestWithListener(ApiUrls.getInstance().editUserInfoUrl,
				params2,
				new JsonResponseHandler(UserInfoActivity.this,
						UserBean.class) {

					@Override
					protected void onSuccess(Serializable serializable) {
						handleUpdate((UserBean) serializable);

					}

					protected void handleUpdate(UserBean user) {
						// The user returned by the server replaces the cached one; onMsg only
						// shows the message and saves nothing.
						YZApplication.getInstance().saveUser(user);
						ToastUtils.show(R.string.str_genderreset_success);
						hideLoading();
					}

					@Override
					protected void onSuccess(ArrayList datas) {
					}

					@Override
					protected void onMsg(String msg, String status) {
						hideLoading();
						ToastUtils.show(msg);
					}

					@Override
					protected void onFailure(String error) {
						ToastUtils.show("修改失败");
						hideLoading();
					}

				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError networkError) {
						ToastUtils.show("修改失败");
						hideLoading();
					}
				});
	}

	/**
	 * 注销接口
	 */
	private void requestLogout() {
		// Same signed body as the other requests: token and vcode, encrypted into "param" and
		// signed into "sign".
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("vcode", CommonUtils.getVersionName(UserInfoActivity.this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		// Every outcome, including server messages, failures and network errors, ends in
		// logout. Local logout therefore happens even when the server call does not succeed.
		postRequestWithListener(ApiUrls.getInstance().logoutUrl, params2,
				new JsonResponseHandler(UserInfoActivity.this,
						String.class) {
					@Override
					protected void onSuccess(Serializable serializable) {
						handleLogout((String) serializable);
					}

					protected void handleLogout(String result) {
						logout();
					}

					@Override
					protected void onSuccess(ArrayList datas) {
					}

					@Override
					protected void onMsg(String msg, String status) {
						logout();
					}

					@Override
					protected void onFailure(String error) {
						logout();
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError networkError) {
						logout();
					}
				});
	}

	/**
	 * 退出登录成功，恢复初始状态
	 */
	public void logout() {
		// Teardown order: toast, analytics sign-off, push stop, chat logout, cleared chat account
		// and token, cleared app user data, then the move to MainActivity.
		ToastUtils.show(R.string.str_quit_success);
		com.umeng.analytics.MobclickAgent.onProfileSignOff();
		PushManager.stop(this);

		// 退出网易云账号
		NIMClient.getService(AuthService.class).logout();

		PrefsHelper.saveAccount(null);
		PrefsHelper.saveToken(null);
		YZApplication.getInstance().clearUserData();
		// Runs after clearUserData, so the local user data is already cleared when MainActivity
		// starts.
		IntentUtils.startActivityFadeFinish(UserInfoActivity.this,
				MainActivity.class);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// updateGender and uploadAvatar both post to editUserInfoUrl, so this one cancel covers
		// both.
		RequestManager.cancel(ApiUrls.getInstance().editUserInfoUrl);
		RequestManager.cancel(ApiUrls.getInstance().logoutUrl);
	}
}
