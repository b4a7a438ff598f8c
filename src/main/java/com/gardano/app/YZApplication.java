package com.gardano.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.gardano.yzw.AutoLoginService;
import com.gardano.yzw.MyPushReceiver;
import com.gardano.yzw.PushManager;
import com.gardano.yzw.groupchat.NimSession;
import com.gardano.yzw.groupchat.attachment.ShareAttachment;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.model.ProtocolVersionBean;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.VersionBean;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.viewholder.ShareMsgViewHolder;
import com.telratix.lib.YiziApplication;
import com.telratix.lib.base.PrefsUtil;
import com.telratix.lib.util.JsonUtil;
import com.telratix.lib.util.RequestManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's Application: the logged-in user and the settings that the screens keep, stored in
 * PrefsUtil's preferences. The server address is the stored setting "server_host", Config.HOST
 * when none is stored.
 */
public class YZApplication extends YiziApplication {

	public static final String KEY_SERVER_HOST = "server_host";
	private static final String KEY_USER = "user";
	private static final String KEY_USER_INFO = "user_info";
	private static final String KEY_USER_PASS = "user_pass";
	private static final String KEY_USER_PHONE = "user_phone";
	private static final String KEY_PROTOCOL_CONFIG = "protocol_version_config";
	private static final String KEY_PROTOCOL_VERSION = "protocol_version";
	private static final String KEY_VERSION_CONFIG = "version_config";
	private static final String KEY_VERSION_CHECKED = "version_checked";
	private static final String KEY_FIRST_SHOW = "first_show";
	private static final String KEY_NEW_MSG_NUM = "new_msg_num";
	private static final String KEY_DANCES = "dances";
	private static final String KEY_CURRENT_CITY = "current_city";
	private static final String KEY_LAST_MSG_UPDATE_TIME = "last_msg_update_time";

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	private static YZApplication instance;
	/** The last position the location service reported. */
	private static BDLocation location;
	private IWXAPI wxApi;

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		wxApi.registerApp(WX_APP_ID);
		LocationClient locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				location = bdLocation;
			}
		});
		locationClient.start();
		NimSession.init(this);
		PushManager.init(this);
		// TIME_TICK reaches only a receiver registered while the app runs.
		registerReceiver(new MyPushReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
		// The old screens show their images through ImgLoadUtil's image loader.
		ImageLoader.getInstance().init(ImgLoadUtil.getConfig());
		NimUIKit.registerMsgItemViewHolder(ShareAttachment.class, ShareMsgViewHolder.class);
		// Logs the saved account in again.
		startService(new Intent(this, AutoLoginService.class));
	}

	public static BDLocation getLocation() {
		return location;
	}

	public static YZApplication getInstance() {
		return instance;
	}

	public static BDLocation getCurrentBDLocation() {
		return location;
	}

	private SharedPreferences prefs() {
		return PrefsUtil.getPrefs(this);
	}

	private <T> T read(String key, Class<T> cls) {
		String json = prefs().getString(key, null);
		return json == null ? null : JsonUtil.fromJson(json, cls);
	}

	private void write(String key, Object value) {
		prefs().edit().putString(key, value == null ? null : JsonUtil.toJson(value)).commit();
	}

	/** The server's base address, ending in "/". */
	public String getServerHost() {
		return prefs().getString(KEY_SERVER_HOST, Config.HOST);
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		RequestManager.addRequest(request, tag);
	}

	public void cancelPendingRequests(Object tag) {
		RequestManager.cancelAll(tag);
	}

	public boolean checkWxPaySupport() {
		return wxApi.isWXAppSupportAPI();
	}

	public void sendWxPayRequest(PayReq req) {
		wxApi.sendReq(req);
	}

	/** Old-generation name: whether WeChat is there to pay with (checkWxPaySupport). */
	public boolean isWXInstalled() {
		return checkWxPaySupport();
	}

	public void paywx(PayReq req) {
		sendWxPayRequest(req);
	}

	public boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The logged-in user; not named getUser, since Context has a getUser() of its own. */
	public UserBean getLoggedInUser() {
		return read(KEY_USER, UserBean.class);
	}

	public void saveUser(UserBean user) {
		write(KEY_USER, user);
	}

	/** The last account that logged in; it stays after a logout. */
	public UserBean getUserInfo() {
		return read(KEY_USER_INFO, UserBean.class);
	}

	public void saveUserInfo(UserBean user) {
		write(KEY_USER_INFO, user);
	}

	/** Old-generation name of saveUser. */
	public void updateUser(UserBean user) { saveUser(user); }

	/** Old-generation name of saveUser: the user the server answered a login with. */
	public void login(UserBean user) { saveUser(user); }

	/** Old-generation name of isLoggedIn. */
	public boolean isLogin() { return isLoggedIn(); }

	public boolean isLoggedIn() {
		UserBean user = getLoggedInUser();
		return user != null && !TextUtils.isEmpty(user.getToken());
	}

	/** The logged-in user's token, "0" when nobody is logged in. */
	public String getToken() {
		return isLoggedIn() ? getLoggedInUser().getToken() : "0";
	}

	public void saveUserPass(String pass) {
		prefs().edit().putString(KEY_USER_PASS, pass).commit();
	}

	/** The password of the last login, null after a logout. */
	public String getPass() {
		return prefs().getString(KEY_USER_PASS, null);
	}

	/** The plain phone: the stored one is as the server sent it, encrypted. */
	public String getUserPhone() {
		return Util.getUserPhone(prefs().getString(KEY_USER_PHONE, null));
	}

	public void saveUserPhone(String phone) {
		prefs().edit().putString(KEY_USER_PHONE, phone).commit();
	}

	/** Logs out: the user and the password go, the last account stays for the login screen. */
	public void clearUserData() {
		prefs().edit().remove(KEY_USER).remove(KEY_USER_PASS).commit();
	}

	public ProtocolVersionBean getProtocolVersionConfig() {
		ProtocolVersionBean config = read(KEY_PROTOCOL_CONFIG, ProtocolVersionBean.class);
		return config == null ? new ProtocolVersionBean() : config;
	}

	public void saveProtocolVersionConfig(ProtocolVersionBean config) {
		write(KEY_PROTOCOL_CONFIG, config);
	}

	public int getProtocolVersion() {
		return prefs().getInt(KEY_PROTOCOL_VERSION, 0);
	}

	public void saveProtocolVersion(int version) {
		prefs().edit().putInt(KEY_PROTOCOL_VERSION, version).commit();
	}

	public VersionBean getVersionConfig() {
		return read(KEY_VERSION_CONFIG, VersionBean.class);
	}

	public void saveVersionConfig(VersionBean version) {
		write(KEY_VERSION_CONFIG, version);
	}

	public boolean isVersionChecked() {
		return prefs().getBoolean(KEY_VERSION_CHECKED, false);
	}

	public void setVersionChecked(boolean checked) {
		PrefsUtil.putBoolean(this, KEY_VERSION_CHECKED, checked);
	}

	public void setFirstShow(boolean firstShow) {
		PrefsUtil.putBoolean(this, KEY_FIRST_SHOW, firstShow);
	}

	public void saveNewMsgNum(String num) {
		prefs().edit().putString(KEY_NEW_MSG_NUM, num).commit();
	}

	/** The dance categories the old home screen loaded last (kept across starts). */
	public List<Dance> getDance() {
		Dance[] dances = read(KEY_DANCES, Dance[].class);
		return dances == null ? null : new ArrayList<>(Arrays.asList(dances));
	}

	public boolean hasDance() {
		return getDance() != null;
	}

	public void saveDance(List<Dance> dances) {
		write(KEY_DANCES, dances);
	}

	/** The city the old city chooser saved last, null before any. */
	public String getCurrentCity() {
		return prefs().getString(KEY_CURRENT_CITY, null);
	}

	public void saveLocation(String city) {
		prefs().edit().putString(KEY_CURRENT_CITY, city).commit();
	}

	/** When the old community screen last read its messages, "0" before any. */
	public String getLastMsgUpdateTime() {
		return prefs().getString(KEY_LAST_MSG_UPDATE_TIME, "0");
	}

	public Point getScreenSize() {
		Point size = new Point();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
		return size;
	}
}
