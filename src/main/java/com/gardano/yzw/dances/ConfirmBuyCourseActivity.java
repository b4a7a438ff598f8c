/*
 * Drives the course purchase confirmation screen. It loads a class's details and the account's
 * students, lets the user pick students and a coupon, and works out how much the stored balance
 * covers and what is left for an external payment. It then places a new order or continues an
 * existing one and hands the returned parameters to the Alipay or WeChat SDK. Which of three modes
 * applies comes from the launching intent; the mode decides whether student selection is shown and
 * which request is sent. Data flows from the class-detail request sent in onResume into
 * resolveClassesCourseData, and in purchase modes it chains a student-list request; both must
 * finish before the order controls appear. Several fields are static so that the static
 * wxPaySuccess and getStudentidsCount can reach them without an instance.
 */
package com.gardano.yzw.dances;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.model.Coupons;
import com.gardano.yzw.conpons.CouponsSelectActivity;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.GsonUtils;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.model.Lessons;
import com.gardano.yzw.dances.util.LogUtils;
import com.telratix.lib.util.ToastUtils;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.ClassesNew;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.WXPay;
import com.gardano.yzw.model.ZfbPay;
import com.gardano.yzw.ui.activity.dances.PayResult;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;
import com.gardano.yzw.model.ClassesCourse;
import com.gardano.yzw.model.ClassDetailForPaymentBean;
import com.gardano.yzw.ui.activity.dances.CourseBuySuccessActivity;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.Util;
import com.gardano.yzw.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ralrefen.liabrary.autolabel.AutoLabelUI;
import org.ralrefen.liabrary.autolabel.Label;
import com.telratix.lib.widget.PayDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认购买课程
 */
public class ConfirmBuyCourseActivity extends YZBaseTitleActivity implements
		View.OnClickListener {

	/**
	 * Intent extra keys read in onCreate. EXTRA_FLAG picks the mode. The class object is read only
	 * in normal mode, the class id in continue and buy-again modes, and students, amount and order
	 * id only in continue mode.
	 */
	public static final String EXTRA_CLASSES = "classesnew";
	public static final String EXTRA_FLAG = "flag";
	public static final String EXTRA_STUDENTS = "students";
	public static final String EXTRA_CLASS_ID = "classid";
	public static final String EXTRA_AMOUNT = "amount";
	public static final String EXTRA_ORDER_ID = "orderid";
	/**
	 * When the data field of a buy or continue-pay response equals this string, the order was
	 * settled from the balance, and paySuccess runs without any external payment.
	 */
	public static final String CONST_STRING_PAY_BY_REMAIN = "artseedpayok";

	/**
	 * Mode values compared against mFlag; any other value leaves every mode-specific branch in
	 * onCreate and onClick unrun.
	 */
	private static final String I_FLAG_NORMAL = "0";// 正常购买
	private static final String I_FLAG_CONTINUE = "1";// 继续支付
	private static final String I_FLAG_BUYAGAIN = "2";// 重新购买

	private TextView mtvCourseName, mtvBranchName, mtvBranchLocal,
			mtvAddStudent, mtVSelStudent, mtvClassPlace, mtvClassYuanjia,
			mtvUsefullRemain, mtvHeJi, mtvClassStart, mtvClassnum,
			mtvClassAge, mtvTeacherName, mtvClassPriceAll, mTvOtherPay;
	private TextView mtvClassName, mtvClassPrice, mtvClassKeShi, mtvClassWhen;
	private ImageView mivTeacherLogo, mivClassTe;
	private RelativeLayout mRlRemain;
	private TextView mTvDesRemain;
	/**
	 * Static so that static helpers such as getStudentidsCount can read the selection; onDestroy
	 * nulls it only while it still belongs to the instance being destroyed.
	 */
	private static AutoLabelUI maluStudents;
	private LinearLayout mLlClassAndStudents;
	private RelativeLayout mRlSureBuy;
	private RadioButton mrbwx, mrbzfb, mrbRemain;

	/**
	 * Class passed in normal mode; its id goes into the detail request and the order. In the other
	 * modes it stays null and mClassId is used instead.
	 */
	private ClassesNew mClasses;
	private List<Student> mListStudent;
	/**
	 * Holds label tags (student ids) chosen by clicks; getSelectStudents uses it to restore label
	 * highlighting after the labels are rebuilt.
	 */
	private List<Object> mySelectStudents = new ArrayList<Object>();// 当前用户所选学员集合

	/**
	 * Tags of the labels present before the last clear. If this list is non-empty,
	 * sendStudentsRequest preselects every loaded student whose id is not in it.
	 */
	private List<Object> mOldListStudent = new ArrayList<Object>();
	/**
	 * Account seen on the previous onResume; a different user id triggers a reset of all student
	 * state.
	 */
	private UserBean mLastUser = null;
	private String mClassId = "0";
	private String mAmount = "";
	private String mOrderId = "";
	/**
	 * Order amount in continue mode, parsed from EXTRA_AMOUNT after stripping the "元" suffix, with
	 * an empty extra counting as 0; e.g. "88.5元" becomes 88.5.
	 */
	private float mHeji = 0;
	/**
	 * Static so that getStudentidsCount and getStudentsName can branch on the mode; it holds the
	 * normal value until onCreate reads the extra.
	 */
	private static String mFlag = I_FLAG_NORMAL;
	/**
	 * Comma-joined student names passed in continue mode; shown as plain text and returned by
	 * getStudentsName in that mode.
	 */
	private static String mStudents = "";
	/**
	 * These two flags are set when the class details and the student list have loaded; whichever
	 * load finishes second reveals the order controls.
	 */
	private boolean mIsClassOk = false;
	private boolean mIsStudentsOk = false;
	/**
	 * Whether the stored balance is to be used. It is forced to false whenever the balance is
	 * zero, and toggled by clicks on the balance row.
	 */
	private boolean mRbIsRemain = true;
	/**
	 * Balance available to the account. It is first taken from the logged-in user in onResume,
	 * then overwritten by the balance in the class-detail response.
	 */
	private float mUsefullRemain = 0;
	private TextView mtvStudents;
	/**
	 * Latest class details; static so that wxPaySuccess can raise its pupil count and put it in
	 * the broadcast.
	 */
	private static ClassesCourse mClassesCourse;
	/**
	 * Ids of students already enrolled in the class, split from student_ids; their labels are
	 * greyed out and clicking them only shows a notice.
	 */
	private List<String> listStudentIds;

	private PullToRefreshScrollView psv;

	private UserBean user;

	/**
	 * Application context, used to create the WeChat API object so that object does not hold on to
	 * this activity.
	 */
	private static Context context = YZApplication.getInstance()
			.getApplicationContext();

	// 微信相关
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI mWXApi;
	/**
	 * One pay request object, refilled by wxGenPayReq before each WeChat payment.
	 */
	private PayReq req;
	/**
	 * Static so that wxPaySuccess can broadcast without an instance; it is set in onCreate, so
	 * wxPaySuccess needs an instance to have been created first.
	 */
	private static LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;
	/**
	 * Set when the WeChat app is launched for payment; if it is still set when this activity
	 * restarts, onRestart reports the payment as cancelled.
	 */
	private static boolean mIsCancelPay = false;

	/**
	 * Coupon returned by the coupon screen; while it is null, orders send coupon_id "0".
	 */
	private Coupons mCoupons;// 优惠券信息
	/**
	 * Kept in hundredths of the yuan totals, so every use divides it by 100: a value of 1000 takes
	 * 10 off the total.
	 */
	private float moneyCoupon = 0f;// 优惠券金额
	/**
	 * Bound to the same view as maluStudents in initView, so getStudentsNamestatic reads the same
	 * labels.
	 */
	private static AutoLabelUI maluStudentss;
	private RelativeLayout mRlStudent = null;
	private RelativeLayout mLayoutCoupons;
	private TextView mtvCouponsNum, mtvCouponsUse;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		// The mode branches below touch views bound in initView; those views must already be
		// non-null once the layout is set.
		setContentView(R.layout.activity_confirmbuycourse);
		mWXApi = WXAPIFactory.createWXAPI(context, APP_ID);
		setTitle("确认购买课程");

		// Message reused by showVCodeDialog to start the verification countdown the first time the
		// dialog opens.
		ms = Message.obtain();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extra must be present, since equals is called on it; each branch below decides which
		// student controls show and which ids are read.
		mFlag = bundle.getString(EXTRA_FLAG);
		// Normal purchase: the class object arrives whole and the student picker is shown.
		if (mFlag.equals(I_FLAG_NORMAL)) {
			mClasses = (ClassesNew) (bundle.get(EXTRA_CLASSES));
			mtVSelStudent.setVisibility(View.VISIBLE);
			mtvAddStudent.setVisibility(View.VISIBLE);
			maluStudents.setVisibility(View.VISIBLE);
			maluStudentss.setVisibility(View.VISIBLE);
			mRlStudent.setVisibility(View.VISIBLE);
			mtvStudents.setVisibility(View.GONE);

		} else if (mFlag.equals(I_FLAG_CONTINUE)) {
			// Continuing an existing order: the students are fixed, so pull-to-refresh is turned
			// off and the names are shown as text instead of labels.
			psv.setMode(PullToRefreshBase.Mode.DISABLED);
			mClassId = bundle.getString(EXTRA_CLASS_ID);
			mStudents = bundle.getString(EXTRA_STUDENTS);
			mAmount = bundle.getString(EXTRA_AMOUNT);
			mHeji = Float
					.valueOf(TextUtils.isEmpty(mAmount) ? "0" : mAmount
							.replace("元", ""));
			mOrderId = bundle.getString(EXTRA_ORDER_ID);
			mtvAddStudent.setVisibility(View.GONE);
			maluStudents.setVisibility(View.GONE);
			maluStudentss.setVisibility(View.GONE);
			mtvStudents.setVisibility(View.VISIBLE);
			mRlStudent.setVisibility(View.GONE);
			mtVSelStudent.setVisibility(View.GONE);
			mtvStudents.setText("学员姓名：" + mStudents);
		} else if (mFlag.equals(I_FLAG_BUYAGAIN)) {
			// Buy again: same picker as normal mode, but only the class id is known, so the
			// details come from the server.
			mClassId = bundle.getString(EXTRA_CLASS_ID);
			mtVSelStudent.setVisibility(View.VISIBLE);
			mtvAddStudent.setVisibility(View.VISIBLE);
			maluStudents.setVisibility(View.VISIBLE);
			maluStudentss.setVisibility(View.VISIBLE);
			mRlStudent.setVisibility(View.VISIBLE);
			mtvStudents.setVisibility(View.GONE);
		}
		req = new PayReq();
		// 广播接收器
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardano.yzw.wxpaysuccess");
		// Receives the broadcast sent by wxPaySuccess and opens the success screen from this
		// instance's own state; the extras placed in the broadcast are not read here.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.gardano.yzw.wxpaysuccess")) {
					Bundle b = new Bundle();
					b.putSerializable("classes", getPaidClass());
					b.putString("studentnames", getStudentsName());
					openActivity(CourseBuySuccessActivity.class, b);
				}
			}
		};
		// Unregistered in onDestroy.
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onResume() {
		super.onResume();
		// Dismisses the keyboard and hides the class and student area until both loads finish
		// again.
		if (mLlClassAndStudents != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mLlClassAndStudents.getWindowToken(),
					0);
			mLlClassAndStudents.setVisibility(View.INVISIBLE);
			mLlClassAndStudents.setFocusable(true);

		}

		// Request body of class_id and token, passed through Util.getParams and Util.getSign; the
		// TreeMap gives both calls the keys in sorted order.
		Map<String, String> mapcourse = new TreeMap<String, String>();
		if (mClasses != null) {
			mapcourse.put("class_id", mClasses.getClass_id());
		} else {
			mapcourse.put("class_id", mClassId);
		}
		mapcourse.put("token", YZApplication.getInstance().getToken());
		params.clear();
		params.put("param", Util.getParams(mapcourse));
		params.put("sign", Util.getSign(mapcourse));
		// Runs on every resume, so each return to this screen, including from the coupon screen,
		// reloads the class and, in purchase modes, the students.
		sendClassesDetailRequest();

		if (YZApplication.getInstance().isLogin()) {
			user = YZApplication.getInstance().getLoggedInUser();

		}

		// When a different account has logged in since the last resume, the earlier account's
		// students, labels and selections are dropped before the reload.
		if (mLastUser != null && !user.getUser_id().equals(mLastUser.getUser_id())) {
			if (mListStudent != null) {
				mListStudent.clear();
				mListStudent = null;
			}
			if (maluStudents != null) {
				maluStudents.removeAllViews();
			}
			if (maluStudentss != null) {
				maluStudentss.removeAllViews();
			}
			if (mySelectStudents != null) {
				mySelectStudents.clear();
			}
			if (mOldListStudent != null) {
				mOldListStudent.clear();
			}
		} 
		mLastUser = user;
		
		// An empty balance counts as 0. The balance row text is reset to 0.00 until
		// setRemainAndOther fills in the amount the balance covers.
		mUsefullRemain = Float.valueOf((TextUtils.isEmpty(user.getYue()) ? "0"
				: user.getYue()));
		if (mtvUsefullRemain != null) {
			mtvUsefullRemain.setText("可用余额¥ " + user.getYue());
			mrbRemain.setText("¥ " + "0.00");
		}

		// With no balance, the balance option is disabled and greyed. The API check picks the
		// getDrawable overload that takes a theme on Lollipop and later.
		if (mUsefullRemain == 0) {
			mRbIsRemain = false;
			mRlRemain.setEnabled(false);
			mrbRemain.setChecked(false);
			mrbRemain.setClickable(false);
			mrbRemain.setFocusable(false);
			mTvDesRemain.setTextColor(getResources().getColor(
					R.color.tv_classes));
			mrbRemain.setTextColor(getResources().getColor(R.color.tv_classes));
			Drawable drawGray = null;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				drawGray = getResources().getDrawable(
						R.drawable.ic_checkbox_gray_uncheck);
			} else {
				drawGray = getResources().getDrawable(
						R.drawable.ic_checkbox_gray_uncheck, null);
			}
			drawGray.setBounds(0, 0, Util.dip2px(ConfirmBuyCourseActivity.this,
					32), Util.dip2px(this, 32));
			mrbRemain.setCompoundDrawables(null, null, drawGray, null);
			mrbRemain.setPadding(0, 0, 0, 0);
		} else {
			// Otherwise the option stays enabled and keeps the user's last choice.
			mRlRemain.setEnabled(true);
			if (mRbIsRemain) {
				mrbRemain.setChecked(true);
			} else {
				mrbRemain.setChecked(false);
			}
			mrbRemain.setClickable(true);
			mrbRemain.setFocusable(true);
			mTvDesRemain.setTextColor(getResources().getColor(
					R.color.font_black));
			mrbRemain.setTextColor(getResources().getColor(R.color.font_black));
			Drawable drawGray = getResources().getDrawable(
					R.drawable.ic_checkbox_zhifu);
			drawGray.setBounds(0, 0, Util.dip2px(ConfirmBuyCourseActivity.this,
					32), Util.dip2px(this, 32));
			mrbRemain.setCompoundDrawables(null, null, drawGray, null);
			mrbRemain.setPadding(0, 0, 0, 0);
		}

		// This must run before the student response arrives: it records the current label tags in
		// mOldListStudent and clears the labels, which that response then rebuilds.
		setAutoLabelListeners();// 设置标签的监听
		// Continue mode has no class price to multiply, so the total is the passed amount less the
		// coupon in yuan; e.g. 88.5 with a coupon of 1000 gives 78.5.
		if (mFlag.equals(I_FLAG_CONTINUE)) {
			mHeji = Float
					.valueOf(TextUtils.isEmpty(mAmount) ? "0" : mAmount
							.replace("元", ""));
			setRemainAndOther(mHeji - moneyCoupon / 100);
			mtvHeJi.setText("合计：￥" + mAmount + "元");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mOldListStudent.clear();
		mySelectStudents.clear();
		// Static views are cleared only when they belong to this instance, so a newer instance's
		// labels survive the destruction of an older one.
		if (maluStudents != null && maluStudents.getContext() == this) {
			maluStudents = null;
			maluStudentss = null;
		}
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
		// Cancels in-flight requests by their tags so that their callbacks do not reach a
		// destroyed screen.
		YZApplication.getInstance().cancelPendingRequests(
				Config.getInstance().H_GET_CLASS_BYID);
		YZApplication.getInstance().cancelPendingRequests(
				Config.getInstance().S_STUDNET_LIST);
		YZApplication.getInstance()
				.cancelPendingRequests(Config.getInstance().H_BUY_COURSE);
		YZApplication.getInstance().cancelPendingRequests(
				Config.getInstance().H_CONTINUE_PAY);
	}

	/**
	 * Posts the shared params map as last filled. In purchase modes both callbacks chain the
	 * student-list request, so students load even when the details come back empty.
	 */
	private void sendClassesDetailRequest() {
		showProgressDialog();
		sendPost4ListAuthRequest(Config.getInstance().H_GET_CLASS_BYID, params,
				new BaseAuth4ListResponseListener<ClassesCourse>(
						ConfirmBuyCourseActivity.this) {

					@Override
					protected void processEmptyData(String response) {
						ToastUtils.show(R.string.net_no);
						ConfirmBuyCourseActivity.this.psv.onRefreshComplete();
						// Re-enables pull-to-refresh, which also replaces the DISABLED mode that
						// onCreate set for continue mode.
						psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						dismissDialog();
						if (mFlag.equals(I_FLAG_NORMAL)
								|| mFlag.equals(I_FLAG_BUYAGAIN)) {
							sendStudentsRequest();
						}
					}

					@Override
					protected void processData(String response) {
						if (mFlag.equals(I_FLAG_NORMAL)
								|| mFlag.equals(I_FLAG_BUYAGAIN)) {
							// The student request goes out before the details are parsed, so the
							// two responses can arrive in either order; mIsClassOk and
							// mIsStudentsOk cover both orders.
							sendStudentsRequest();
						}
						dismissDialog();
						ConfirmBuyCourseActivity.this.psv.onRefreshComplete();
						psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						if (response != null) {

							resolveClassesCourseData(response);
						}
					}

				});
	}

	/**
	 * Fetches the account's students with a token-only signed body held in local maps, which
	 * leaves the shared params untouched.
	 */
	private void sendStudentsRequest() {
		Map<String, String> maps = new TreeMap<String, String>();
		maps.clear();
		maps.put("token", YZApplication.getInstance().getToken());
		Map<String, String> paramss = new TreeMap<String, String>();
		paramss.clear();
		paramss.put("param", Util.getParams(maps));
		paramss.put("sign", Util.getSign(maps));
		showProgressDialog();
		sendPost4ListAuthRequest(Config.getInstance().S_STUDNET_LIST, paramss,
				new BaseAuth4ListResponseListener<Student>(
						ConfirmBuyCourseActivity.this) {

					@Override
					protected void processEmptyData(String response) {
						dismissDialog();
						ToastUtils.show("获取失败");
						ConfirmBuyCourseActivity.this.psv.onRefreshComplete();
						psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}

					@Override
					protected void processData(String response) {
						dismissDialog();
						ConfirmBuyCourseActivity.this.psv.onRefreshComplete();
						psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						ReturnData<List<Student>> rd = resolveStudentsList(response);
						if (rd != null) {
							String code = rd.getCode();
							if (TextUtils.equals(code, "200")) {
								if (rd.getData() != null) {
									List<Student> listData = rd.getData();
									// Each student becomes a label tagged with its id. Backgrounds
									// of all labels are reset on each pass, and getSelectStudents
									// reapplies the selection afterwards.
									for (int i = 0; i < rd.getData().size(); i++) {
										Student s = listData.get(i);
										maluStudents.addLabel(s.getName(),
												s.getStudent_id());
										for (int j = 0; j < maluStudents
												.getChildCount(); j++) {
											maluStudents
													.getLabel(j)
													.setBackgroundResource(
															R.drawable.autolabel_label_bg_default);
										}
										// Example: earlier tags {a, b} and a loaded list a, b, c
										// preselect only c. With no earlier tags, nothing is
										// preselected.
										if (mOldListStudent.size() > 0
												&& !mOldListStudent.contains(s
														.getStudent_id())) {
											mySelectStudents.add(s
													.getStudent_id());
										}

									}
									getSelectStudents();
									maluStudents.requestLayout();
									// The order controls appear here only if the class details are
									// also in.
									mIsStudentsOk = true;
									if (mIsClassOk) {
										mRlSureBuy.setVisibility(View.VISIBLE);
										mLlClassAndStudents
												.setVisibility(View.VISIBLE);
									}
								}
								return;
							} else if (TextUtils.equals(code, "115")) {
								showLoginDialogNew("用户信息验证失败，请重新登录！");
								return;
							} else {
								ToastUtils.show(rd.getMsg());
								return;
							}
						} else {
							ToastUtils.show("获取失败");
							return;
						}

					}

				});

	}

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Parses code and msg, and for code 200 turns each data element into a Student through Gson.
	 * On a JSON error it returns whatever fields were set before the failure.
	 */
	private ReturnData<List<Student>> resolveStudentsList(String response) {
		ReturnData<List<Student>> rd = new ReturnData<List<Student>>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			rd.setCode(jsonObject.getString("code"));
			rd.setMsg(jsonObject.getString("msg"));
			if (jsonObject.getString("code").equals("200")) {
				JSONArray array = jsonObject.getJSONArray("data");
				List<Student> listData = new ArrayList<Student>();
				for (int i = 0; i < array.length(); i++) {
					String str = array.getString(i);
					Gson gson = new Gson();
					Student s = gson.fromJson(str, Student.class);
					listData.add(s);
				}
				rd.setData(listData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rd;

	}

	/**
	 * Fills the whole screen from the class-detail response: enrolled ids, the fullness check, the
	 * balance option, coupon count, total, class texts and lesson times. It then sets mIsClassOk
	 * and reveals the order controls when allowed.
	 */
	private void resolveClassesCourseData(String response) {
		ReturnData<ClassesCourse> rd = new ReturnData<ClassesCourse>();
		try {
			JSONObject obj = new JSONObject(response);
			rd.setCode(obj.getString("code"));
			rd.setMsg(obj.getString("msg"));
			if (rd.getCode().equals("200")) {
				String str = obj.getString("data");
				if (!TextUtils.isEmpty(str)) {
					rd.setData(GsonUtils.fromJson(str, ClassesCourse.class));
					mClassesCourse = rd.getData();
					if (mClassesCourse != null) {
						// student_ids is a comma list; e.g. "12,15" gives ["12", "15"], and
						// getSelectStudents greys those labels.
						listStudentIds = Arrays.asList(mClassesCourse
								.getStudent_ids().split(","));
					}
					// Fullness is checked only outside continue mode. Status 3, or pupils_num
					// equal to pupils_max as strings, shows a dialog whose button closes the
					// screen.
					if (!mFlag.equals(I_FLAG_CONTINUE)) {
						String status = mClassesCourse.getStatus();
						int nRes = Integer.valueOf(status);
						if (nRes > 1) {
							switch (nRes) {
							case 3:// 已经满员
								showDialogBuyFail("本班级报名已满！");

								break;

							default:
								break;
							}
						} else if (mClassesCourse.getPupils_num().equals(
								mClassesCourse.getPupils_max())) {
							showDialogBuyFail("本班级报名已满！");
						}
					}

					LogUtils.SystemOut(mClassesCourse.toString());
					// The balance in this response replaces the one taken from the user in
					// onResume.
					mUsefullRemain = Float.valueOf(TextUtils.isEmpty(mClassesCourse.getYue())?"0":mClassesCourse.getYue());
					if (mUsefullRemain == 0) {
						mRbIsRemain = false;
						mRlRemain.setEnabled(false);
						mrbRemain.setChecked(false);
						mrbRemain.setClickable(false);
						mrbRemain.setFocusable(false);
						mTvDesRemain.setTextColor(getResources().getColor(
								R.color.tv_classes));
						mrbRemain.setTextColor(getResources().getColor(
								R.color.tv_classes));
						Drawable drawGray = getResources().getDrawable(
								R.drawable.ic_checkbox_gray_uncheck);
						drawGray.setBounds(
								0,
								0,
								Util.dip2px(ConfirmBuyCourseActivity.this, 32),
								Util.dip2px(this, 32));
						mrbRemain.setCompoundDrawables(null, null, drawGray,
								null);
						mrbRemain.setPadding(0, 0, 0, 0);
					} else {
						mRlRemain.setEnabled(true);
						mrbRemain.setClickable(true);
						mrbRemain.setFocusable(true);
						mTvDesRemain.setTextColor(getResources().getColor(
								R.color.font_black));
						mrbRemain.setTextColor(getResources().getColor(
								R.color.font_black));
						Drawable drawGray = getResources().getDrawable(
								R.drawable.ic_checkbox_zhifu);
						drawGray.setBounds(
								0,
								0,
								Util.dip2px(ConfirmBuyCourseActivity.this, 32),
								Util.dip2px(this, 32));
						mrbRemain.setCompoundDrawables(null, null, drawGray,
								null);
						mrbRemain.setPadding(0, 0, 0, 0);
					}
					if (mtvUsefullRemain != null) {
						mtvUsefullRemain.setText("可用余额¥ "
								+ mClassesCourse.getYue());
					}
					
					mtvCouponsNum.setText(mClassesCourse.getCoupons()+"张可用");
					// Total: continue mode uses the passed amount, and purchase modes multiply the
					// class amount by the number of selected labels. E.g. amount 120, two students
					// and a coupon of 1000 give 240 - 10 = 230.
					if (mFlag.equals(I_FLAG_CONTINUE)) {
						setRemainAndOther(mHeji - moneyCoupon / 100);
					}else if(mFlag.equals(I_FLAG_BUYAGAIN)||mFlag.equals(I_FLAG_NORMAL)){
						
						setRemainAndOther(Float.parseFloat(mClassesCourse.getAmount())
								* ConfirmBuyCourseActivity.getStudentidsCount()-moneyCoupon / 100);
					}
					mtvCourseName.setText(mClassesCourse.getCourse_name() + "");
					mtvBranchLocal.setText(mClassesCourse.getLocale());
					mtvBranchName.setText(mClassesCourse.getClass_room());
					mtvClassName.setText(mClassesCourse.getClass_name());
					mtvClassPrice.setText("价格：￥" + mClassesCourse.getPrice()
							+ "元/课时");
					mtvClassPlace.setText("教室：" + mClassesCourse.getClassroom_name());

					mtvClassKeShi.setText("课时：" + mClassesCourse.getLesson_num()
							+ "节" + "(每课时" + mClassesCourse.getLesson_time()
							+ "分钟)");

					mtvClassStart.setText("开课日期："
							+ mClassesCourse.getStart_lesson());
					mtvClassnum.setText("班级人数：" + mClassesCourse.getPupils_num()+"/"
							+ mClassesCourse.getPupils_max());

					mtvClassPriceAll.setText("￥" + mClassesCourse.getAmount()
							+ "元");
					mtvClassYuanjia.setText("原价：￥"
							+ mClassesCourse.getOld_amount() + "元");
					mtvTeacherName.setText(mClassesCourse.getTeacher_name());
					// Bit 0 of discount_type marks a special price: 3 & 1 = 1 adds "(特惠)", while 2
					// & 1 = 0 does not. A non-numeric value throws NumberFormatException here.
					int disCount = Integer.parseInt(mClassesCourse
							.getDiscount_type());
					if ((disCount & 1) == 1) {
						mtvClassPriceAll.setText("￥"
								+ mClassesCourse.getAmount() + "元(特惠)");
					} else {
						mtvClassPriceAll.setText("￥"
								+ mClassesCourse.getAmount() + "元");
					}

					// The original price is shown only when its text differs from the current
					// amount's text.
					if (TextUtils.equals(mClassesCourse.getAmount(),
							mClassesCourse.getOld_amount())) {
						mtvClassYuanjia.setVisibility(View.GONE);
					} else {
						mtvClassYuanjia.setVisibility(View.VISIBLE);
					}
					ImgLoadUtil.setImageDefaultUrl(
							mClassesCourse.getTeacher_logo(), mivTeacherLogo);
					// Lessons are joined as "week time", one per line; the run of tabs after each
					// newline indents the following lines under the first.
					StringBuffer sb = new StringBuffer();
					List<Lessons> listLessons = mClassesCourse.getLessons();
					if (listLessons != null) {
						for (int i = 0; i < listLessons.size(); i++) {
							Lessons l = listLessons.get(i);
							if (i < listLessons.size() - 1) {
								sb.append(l.getWeek() + " "
										+ l.getWhen_lesson());
								sb.append("\n\t\t\t\t\t\t\t");
							} else {
								sb.append(l.getWeek() + " "
										+ l.getWhen_lesson());
							}
						}
						mtvClassWhen.setText("上课时间：" + sb.toString());
						mtvClassWhen.setVisibility(View.VISIBLE);
					} else {
						mtvClassWhen.setVisibility(View.GONE);
					}

					mtvClassWhen.requestLayout();
					mIsClassOk = true;
					if (mFlag.equals(I_FLAG_CONTINUE)) {
						mRlSureBuy.setVisibility(View.VISIBLE);
						mLlClassAndStudents.setVisibility(View.VISIBLE);
					}
					if (mIsStudentsOk) {
						mRlSureBuy.setVisibility(View.VISIBLE);
						mLlClassAndStudents.setVisibility(View.VISIBLE);
					}
					if (maluStudents != null) {
						maluStudents.requestLayout();
					}

				} else {
					mtvClassWhen.setVisibility(View.GONE);
					ToastUtils.show("获取失败");
				}
			} else if (rd.getCode().equals("115")) {
				ToastUtils.show(rd.getMsg());
				showLoginDialogNew("用户信息验证失败，请重新登录！");
			} else {
				ToastUtils.show(rd.getMsg());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Snapshots the current label tags into mOldListStudent, clears the labels, then installs the
	 * click handlers for labels and for the add-student text. mOldListStudent is not cleared here,
	 * so repeated calls add to it.
	 */
	private void setAutoLabelListeners() {
		for (int i = 0; i < maluStudents.getChildCount(); i++) {
			Label l = maluStudents.getLabel(i);
			mOldListStudent.add(l.getTag());
		}
		maluStudents.clear();
		maluStudents
				.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
					@Override
					@SuppressLint("ResourceAsColor")
					public void onClickLabel(View v) {
						// A student already in the class only gets a notice, and the label is left
						// unchanged.
						if (listStudentIds != null&&listStudentIds.contains(((Label) v).getTag())) {
						     ToastUtils.show("此学员已经购买过该课程，无需再次购买!");
						}else if (v.isSelected()) {
							v.setBackgroundResource(R.drawable.autolabel_label_bg_default);
							v.setSelected(false);
							if (mySelectStudents.contains(((Label) v).getTag())) {
								mySelectStudents.remove(((Label) v).getTag());
							}
							((Label) v)
									.getRadioButton()
									.setTextColor(
											getResources().getColor(
													android.R.color.black));
							if (mClassesCourse != null) {
								try {
									float allmoney=Float.parseFloat(ConfirmBuyCourseActivity.mClassesCourse.getAmount())
											* ConfirmBuyCourseActivity.getStudentidsCount();
									setRemainAndOther(allmoney-moneyCoupon / 100);
									mtvHeJi.setText("合计：￥"
											+ allmoney+ "元");
									// ambit is the coupon's minimum spend in hundredths, so ambit
									// 20000 means 200 yuan. Falling below it with students still
									// selected asks the user to drop the coupon; falling to a
									// total of 0 drops it without asking.
									if (mCoupons != null&&mCoupons.getAmbit()!=null) {
										float ambitmoney=Float.parseFloat(ConfirmBuyCourseActivity.this.mCoupons.getAmbit())/100;
										if (allmoney>0&&allmoney-ambitmoney<0) {
											DialogUtils.showAttentionDialog(ConfirmBuyCourseActivity.this, "所选优惠券满 \""+ambitmoney+"\" 元才可使用","确定", new DialogUtils.DialogBaseListener(){

												@Override
												public void onPositiveClick(
														DialogInterface dialog,
														int which) {
													mCoupons=null;
													mtvCouponsUse.setText("未使用");
													moneyCoupon=0f;
													setRemainAndOther(allmoney);
													dialog.dismiss();
												}});
										}else if(allmoney==0){
											mCoupons=null;
											mtvCouponsUse.setText("未使用");
											moneyCoupon=0f;
											setRemainAndOther(allmoney);
										}
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
									// An amount that does not parse sets the split and the total
									// display to 0.0.
									setRemainAndOther(Float.valueOf("0.0"));
									mtvHeJi.setText("合计：￥"
											+ "0.0" + "元");
								}

							}
						} else {
							// Capacity check: enrolled plus already selected must stay below the
							// maximum. E.g. 18 enrolled, a maximum of 20 and 2 selected give 20 >=
							// 20, so a third student is refused.
							if ((Integer.valueOf(mClassesCourse.getPupils_num()) + mySelectStudents.size()) >= (Integer
									.valueOf(mClassesCourse.getPupils_max()))) {
								ToastUtils.show("此班级最多容纳"
										+ mClassesCourse.getPupils_max() + "位学员！");
							} else {
								v.setBackgroundResource(R.drawable.autolabel_label_bg_selected);
								((Label) v)
										.getRadioButton()
										.setTextColor(
												getResources().getColor(
														android.R.color.white));
								v.setSelected(true);
								if (!mySelectStudents.contains(((Label) v)
										.getTag())) {
									// The id is added only if it is absent, so the list never
									// holds it twice.
									mySelectStudents
											.add(((Label) v).getTag());
								}

								if (mClassesCourse != null) {
									try {
										// This total counts selected labels through
										// getStudentidsCount, not the entries of mySelectStudents.
										setRemainAndOther(
												Float.parseFloat(ConfirmBuyCourseActivity.mClassesCourse
														.getAmount())
														* ConfirmBuyCourseActivity
																.getStudentidsCount()-moneyCoupon / 100);
										mtvHeJi.setText("合计：￥"
												+ Float.parseFloat(ConfirmBuyCourseActivity.mClassesCourse
														.getAmount())
														* ConfirmBuyCourseActivity
																.getStudentidsCount()
												+ "元");
									} catch (NumberFormatException e) {
										e.printStackTrace();
										setRemainAndOther(Float.valueOf("0.0"));
										mtvHeJi.setText("合计：￥"
												+ "0.0" + "元");
									}

								}

							}
						}
					}
				});

		mtvAddStudent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Allows at most five student labels; below that, the dialog from DialogUtils is
				 // shown.
				 if (maluStudents.getChildCount()>=5) {
					 ToastUtils.show("最多只能有5个宝贝！");
				} else {
					 DialogUtils.showBabyAttentionDialog(ConfirmBuyCourseActivity.this);
				}

			}
		});

	}

	/**
	 * Binds views and listeners. The balance row and its radio button share one onClick case,
	 * which toggles balance use.
	 */
	@Override
	protected void initView() {
		super.initView();
		mtvCourseName = (TextView) findViewById(R.id.acbc_tv_coursename);
		mtvBranchName = (TextView) findViewById(R.id.acbc_tv_branchname);
		mtvBranchLocal = (TextView) findViewById(R.id.acbc_tv_branchlocal);
		mRlStudent = (RelativeLayout) findViewById(R.id.rlStudensSel);
		mtvAddStudent = (TextView) findViewById(R.id.acbc_tv_addstudent);
		mtVSelStudent = (TextView) findViewById(R.id.acbc_tv_selStu);
		mtvHeJi = (TextView) findViewById(R.id.acbc_tv_heji);
		mtvClassName = (TextView) findViewById(R.id.acbc_i_tv_class_name);
		mtvClassPrice = (TextView) findViewById(R.id.acbc_i_tv_per_prices);
		mtvClassKeShi = (TextView) findViewById(R.id.acbc_i_tv_keshi);

		mtvClassPlace = (TextView) findViewById(R.id.acbc_i_tv_classroomname);
		mtvClassWhen = (TextView) findViewById(R.id.acbc_i_tv_when);
		mtvClassStart = (TextView) findViewById(R.id.acbc_i_tv_start);
		mtvClassnum = (TextView) findViewById(R.id.acbc_i_tv_num);
		mtvClassAge = (TextView) findViewById(R.id.acbc_i_tv_age);
		mtvStudents = (TextView) findViewById(R.id.acbc_i_tv_students);
		mtvClassPriceAll = (TextView) findViewById(R.id.acbc_i_tv_price);
		mtvClassYuanjia = (TextView) findViewById(R.id.acbc_i_tv_yuanjia);
		mtvTeacherName = (TextView) findViewById(R.id.acbc_i_tv_teaachername);
		mtvUsefullRemain = (TextView) findViewById(R.id.tv_usefull_remain);
		mRlSureBuy = (RelativeLayout) findViewById(R.id.acbc_rl_bottom);
		mLlClassAndStudents = (LinearLayout) findViewById(R.id.ll_Clss_students);
		mivTeacherLogo = (ImageView) findViewById(R.id.acbc_i_iv_teacherlogo);
		mivClassTe = (ImageView) findViewById(R.id.acbc_i_iv_tejia);
		mRlRemain = (RelativeLayout) findViewById(R.id.rl_rmb_remain);
		mTvDesRemain = (TextView) findViewById(R.id.tv_des_remain);
		mrbwx = (RadioButton) findViewById(R.id.acbc_rg_weixin);
		mrbzfb = (RadioButton) findViewById(R.id.acbc_rg_zfb);
		mTvOtherPay = (TextView) findViewById(R.id.tv_other_pay_rmb);
		mrbRemain = (RadioButton) findViewById(R.id.rb_rmb_remain);
		mRlRemain.setOnClickListener(this);
		mrbRemain.setOnClickListener(this);

		maluStudents = (AutoLabelUI) findViewById(R.id.acbc_alu_students);
		maluStudentss = (AutoLabelUI) findViewById(R.id.acbc_alu_students);

		maluStudents.setFocusable(true);
		mtvClassAge.setVisibility(View.GONE);
		mtvClassYuanjia.setVisibility(View.VISIBLE);

		findViewById(R.id.acbc_tv_submit).setOnClickListener(this);
		mLayoutCoupons=(RelativeLayout) findViewById(R.id.acbc_layout_coupons);
		mLayoutCoupons.setOnClickListener(this);
		mtvCouponsNum=(TextView) findViewById(R.id.acbc_tv_coupons_num);
		mtvCouponsUse=(TextView) findViewById(R.id.acbc_tv_coupons_notuse);
		
		initPullRefresh();

	}

	private void initPullRefresh() {
		psv = (PullToRefreshScrollView) findViewById(R.id.acbc_sv_refresh);
		psv.scrollTo(0, 0);
		psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		psv.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.loading_now));
		psv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		psv.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));

		psv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Records and clears the labels as setAutoLabelListeners does, so the reload can
				// preselect newly added students; the total shows 0.00 until the reload recomputes
				// it.
				for (int i = 0; i < maluStudents.getChildCount(); i++) {
					Label l = maluStudents.getLabel(i);
					mOldListStudent.add(l.getTag());
				}
				maluStudents.clear();
				if (mtvHeJi != null) {
					mtvHeJi.setText("合计：￥" + "0.00元");
				}

				sendClassesDetailRequest();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acbc_tv_submit:
			// "1" when the Alipay option is checked, "2" for WeChat, and empty when neither is;
			// the request methods use this value to pick the parser and the payment path.
			String sPayType = "";
			if(mrbzfb.isChecked()){
				sPayType="1";
			}else if(mrbwx.isChecked()){
				sPayType="2";
			}
			if (mFlag.equals(I_FLAG_NORMAL)) {
				if (mClasses != null) {
					String studentids = getStudentids();
					if (TextUtils.isEmpty(studentids)) {
						ToastUtils.show("请先选择学员");
						break;
					}
					// The total is read back from its label: "合计：￥240.0元" gives the substring from
					// index 4 up to "元", i.e. 240.0. The label must keep that prefix and suffix
					// for this to parse.
					String hejistr=mtvHeJi.getText().toString().trim();
					float allmoney=Float.valueOf(hejistr.substring(4,hejistr.indexOf("元")));
					// A coupon worth more than the total skips the verification step and orders
					// directly through showcouponspaytype.
					if (allmoney-(moneyCoupon / 100)<0) {
						showcouponspaytype(sPayType);
						break;
					}
					// Paying from the balance needs an SMS code. The dialog opens on every submit,
					// but the SMS is requested automatically only on the first; later sends go
					// through the dialog's resend text.
					if (mrbRemain.isChecked()) {
						showVCodeDialog(misFirstVCode);
						if (misFirstVCode) {
							sendMsmbuyueRequest();
							misFirstVCode=false;
						}
					
					} else {
						// Without the balance, the order is placed straight away with the chosen
						// external pay type.
						Map<String, String> map = new TreeMap<String, String>();
						map.put("token", YZApplication.getInstance().getToken());
						map.put("class_id", mClasses.getClass_id());
						map.put("student_ids", studentids);
						map.put("pay_type", sPayType);
						map.put("is_yue", mRbIsRemain ? "1" : "0");
						map.put("coupon_id", mCoupons!=null?mCoupons.getCoupon_id():"0");
						sendBuyCourseRequest(map,sPayType);
					}
				}
			} else if (mFlag.equals(I_FLAG_CONTINUE)) {
				String hejistr=mtvHeJi.getText().toString().trim();
				float allmoney=Float.valueOf(hejistr.substring(4,hejistr.indexOf("元")));
				if (allmoney-(moneyCoupon / 100)<0) {
					showcouponspaytype(sPayType);
					break;
				}
				if (mrbRemain.isChecked()) {
					showVCodeDialog(misFirstVCode);
					if (misFirstVCode) {
						misFirstVCode=false;
						sendMsmbuyueRequest();
					}
				} else {
					// Continue mode sends only the order id plus payment choices; vercode "0" is
					// sent because no code is entered on this path.
					sendContinuePayRequest(true, mOrderId,sPayType, mRbIsRemain ? "1":"0",mCoupons!=null?mCoupons.getCoupon_id():"0","0");
				}

			} else if (mFlag.equals(I_FLAG_BUYAGAIN)) {
				String studentids = getStudentids();
				if (TextUtils.isEmpty(studentids)) {
					ToastUtils.show("请先选择学员");
					break;
				}
				String hejistr=mtvHeJi.getText().toString().trim();
				float allmoney=Float.valueOf(hejistr.substring(4,hejistr.indexOf("元")));
				if (allmoney-(moneyCoupon / 100)<0) {
					showcouponspaytype(sPayType);
					break;
				}
				if (mrbRemain.isChecked()) {
					showVCodeDialog(misFirstVCode);
					if (misFirstVCode) {
						misFirstVCode=false;
						sendMsmbuyueRequest();
					}
				} else {
					Map<String, String> map = new TreeMap<String, String>();
					map.put("token", YZApplication.getInstance().getToken());
					map.put("class_id", mClassId);
					map.put("student_ids", studentids);
					map.put("pay_type", sPayType);
					map.put("is_yue", mRbIsRemain ? "1" : "0");
					map.put("coupon_id", mCoupons!=null?mCoupons.getCoupon_id():"0");
					sendBuyCourseRequest(map,sPayType);
				}

			}
			break;
		case R.id.acbc_layout_coupons:
			// In purchase modes the coupon screen opens only after at least one student is
			// selected.
			if (TextUtils.equals(mFlag, I_FLAG_NORMAL)||TextUtils.equals(mFlag, I_FLAG_BUYAGAIN)) {
				if (getStudentidsCount()==0) {
					ToastUtils.show("请先选择学员");
					break;
				}
			}
			// The coupon count comes from the class details, so this case expects them to be
			// loaded.
			if (TextUtils.equals("0", mClassesCourse.getCoupons())) {
				ToastUtils.show("没有可用优惠券");
				break;
			}
			Intent i = new Intent(this, CouponsSelectActivity.class);
			LogUtils.SystemOut("mCoupons==null" + mCoupons == null);
			i.putExtra("coupons_bean", mCoupons);
			i.putExtra("classid", mClassesCourse.getClass_id());
			// The coupon screen lists the coupons for an order; there is one when an order is continued.
			i.putExtra("order_id", mOrderId);
			String hejistr=mtvHeJi.getText().toString().trim();
			// The current total goes to the coupon screen, whose result comes back to
			// onActivityResult under request code 999.
			float allmoney=Float.valueOf(hejistr.substring(4,hejistr.indexOf("元")));
			i.putExtra("coursemoney", allmoney);
			startActivityForResult(i, 999);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);

			break;
		case R.id.rl_rmb_remain:
		case R.id.rb_rmb_remain:
			if (mUsefullRemain == 0) {
				ToastUtils.show("没有可用余额!");
				break;
			}
			if (mRbIsRemain) {
				mRbIsRemain = false;
				mrbRemain.setChecked(false);
			} else {
				mRbIsRemain = true;
				mrbRemain.setChecked(true);
			}
			// Toggling balance use recomputes the split. Purchase modes here multiply by the size
			// of mySelectStudents, while other places count selected labels.
			if (mFlag.equals(I_FLAG_CONTINUE)) {
				setRemainAndOther(mHeji-moneyCoupon / 100);
			}else{
				setRemainAndOther(Float.parseFloat(mClassesCourse.getAmount())
						* mySelectStudents.size()-moneyCoupon / 100);
			}
			
			break;
		}
	}

	/**
	 * 优惠券金额超过合计时，直接下单
	 */
	private void showcouponspaytype(String sPayType) {
		// pay_type is read again from the radio buttons for the balance branch's map, while
		// sPayType still chooses the request path in sendBuyCourseRequest.
		String pay_type = "";
		if(mrbzfb.isChecked()){
			pay_type="1";
		}else if(mrbwx.isChecked()){
			pay_type="2";
		}
		// Both branches build the same orders and differ only in where pay_type comes from.
		// Continue mode sends an empty vercode.
		if (mrbRemain.isChecked()) {
			if (TextUtils.equals(mFlag, I_FLAG_NORMAL)) {
				Map<String, String> map = new TreeMap<String, String>();
				map.put("token", YZApplication.getInstance().getToken());
				map.put("class_id", mClasses!=null?mClasses.getClass_id():"0");
				map.put("student_ids", getStudentids());
				map.put("pay_type", pay_type);
				map.put("is_yue", mRbIsRemain ? "1" : "0");
				map.put("coupon_id", mCoupons!=null?mCoupons.getCoupon_id():"0");
				sendBuyCourseRequest(map,sPayType);
			}else if(TextUtils.equals(mFlag, I_FLAG_BUYAGAIN)){
				Map<String, String> map = new TreeMap<String, String>();
				map.put("token", YZApplication.getInstance().getToken());
				map.put("class_id", mClassId);
				map.put("student_ids", getStudentids());
				map.put("pay_type", pay_type);
				map.put("is_yue", mRbIsRemain ? "1" : "0");
				map.put("coupon_id", mCoupons!=null?mCoupons.getCoupon_id():"0");
				sendBuyCourseRequest(map,sPayType);
			}else if(TextUtils.equals(mFlag,I_FLAG_CONTINUE)){
				sendContinuePayRequest(true, mOrderId,sPayType, mRbIsRemain ? "1":"0",mCoupons!=null?mCoupons.getCoupon_id():"0","");
			}
			
		}else{
			if (TextUtils.equals(mFlag, I_FLAG_NORMAL)) {
				Map<String, String> map = new TreeMap<String, String>();
				map.put("token", YZApplication.getInstance().getToken());
				map.put("class_id", mClasses!=null?mClasses.getClass_id():"0");
				map.put("student_ids", getStudentids());
				map.put("pay_type", sPayType);
				map.put("is_yue", mRbIsRemain ? "1" : "0");
				map.put("coupon_id", mCoupons!=null?mCoupons.getCoupon_id():"0");
				sendBuyCourseRequest(map,sPayType);
			}else if(TextUtils.equals(mFlag, I_FLAG_BUYAGAIN)){
				Map<String, String> map = new TreeMap<String, String>();
				map.put("token", YZApplication.getInstance().getToken());
				map.put("class_id", mClassId);
				map.put("student_ids", getStudentids());
				map.put("pay_type", sPayType);
				map.put("is_yue", mRbIsRemain ? "1" : "0");
				map.put("coupon_id", mCoupons!=null?mCoupons.getCoupon_id():"0");
				sendBuyCourseRequest(map,sPayType);
			}else if(TextUtils.equals(mFlag,I_FLAG_CONTINUE)){
				sendContinuePayRequest(true, mOrderId,sPayType, mRbIsRemain ? "1":"0",mCoupons!=null?mCoupons.getCoupon_id():"0","");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 999 is the coupon screen. RESULT_OK carries the chosen coupon under
		// "coupons_data", and 998 means use none.
		if(requestCode==999){
			if (resultCode==Activity.RESULT_OK) {
				mCoupons=(Coupons) data.getSerializableExtra("coupons_data");
				if (mCoupons!=null) {
					// Coupon money arrives in hundredths; 1000 shows "10.0元优惠券" and takes 10 off
					// the total read back from the label.
					moneyCoupon=Float.valueOf(mCoupons.getCoupon_money()==null?"0":mCoupons.getCoupon_money());
					mtvCouponsUse.setText(moneyCoupon/100+"元优惠券");
					String hejistr=mtvHeJi.getText().toString().trim();
					float allmoney=Float.valueOf(hejistr.substring(4,hejistr.indexOf("元")));
					setRemainAndOther(allmoney-moneyCoupon / 100);
				} else {
					ToastUtils.show("此订单没有可使用的优惠券");
					mtvCouponsUse.setText("未使用");
				}
				
			}else if(resultCode==998){
				// The split is recomputed once onResume reloads the class details.
				moneyCoupon = 0;
				mCoupons=null;
				mtvCouponsUse.setText("未使用");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the server to text a verification code for paying from the balance; it refills the
	 * shared map and params fields with a token-only body.
	 */
	private void sendMsmbuyueRequest() {
		map.clear();
		map.put("token", YZApplication.getInstance().getToken());
		params.clear();
		params.put("param", Util.getParams(map));
		params.put("sign", Util.getSign(map));
		sendPost4ListAuthRequest(Config.getInstance().SEND_SMS_BYYUE, params,
				new BaseAuth4ListResponseListener<ClassesCourse>(
						ConfirmBuyCourseActivity.this) {

					@Override
					protected void processEmptyData(String response) {
						ToastUtils.show("发送失败，请重新获取验证码");
					}

					@Override
					protected void processData(String response) {
						if (response != null) {
							ReturnData rd = new ReturnData();

							try {
								JSONObject obj = new JSONObject(response);
								rd.setCode(obj.getString("code"));
								rd.setMsg(obj.getString("msg"));
								
								if (rd.getCode().equals("200")) {
									ToastUtils.show("请查看手机验证码");
								} else if (rd.getCode().equals("115")) {
									ToastUtils.show(rd.getMsg());
									showLoginDialogNew("用户信息验证失败，请重新登录！");
								} else {
									ToastUtils.show(rd.getMsg());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 验证码倒计时秒数
	 */
	private int seconds = 60;

	/**
	 * Resend text of the code dialog opened most recently; the countdown handler updates whichever
	 * view this field points at.
	 */
	private TextView tvVCode;
	/**
	 * Each dialog is created once and reused; later calls only show it again, so its message stays
	 * as first built.
	 */
	AlertDialog loginDialog, buyFailDialog;

	private Message ms;

	/**
	 * True until the first balance submit; it decides whether that submit starts the countdown and
	 * sends the SMS automatically.
	 */
	private boolean misFirstVCode = true;

	/**
	 * Countdown: each 2002 message lowers seconds by one and posts the next message a second
	 * later. At 0 it resets seconds to 60 and re-enables resend; starting from 60, the text reads
	 * 59s, 58s and so on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 2002: {
				if(tvVCode!=null){
					tvVCode.setText(String.valueOf(--seconds) + "s");
					if (seconds > 0) {
						tvVCode.setEnabled(false);
						tvVCode.setTextColor(getResources().getColor(
								R.color.tv_classes));
						this.sendMessageDelayed(this.obtainMessage(2002), 1000);
					} else {
						tvVCode.setText("重新获取验证码");
						tvVCode.setTextColor(getResources()
								.getColor(R.color.pink));
						seconds = 60;
						tvVCode.setEnabled(true);
					}
				}
			}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Builds the balance payment dialog with a code field, a resend text and a masked phone
	 * number. On pay it checks that the code has six characters and places the order for the
	 * current mode with the code as vercode.
	 */
	private void showVCodeDialog(boolean isFirstVCode) {
		View view = LayoutInflater.from(ConfirmBuyCourseActivity.this).inflate(
				R.layout.dialog_pay_edit, null);
		final EditText et = (EditText) view.findViewById(R.id.dpe_et);
		tvVCode = (TextView) view.findViewById(R.id.dpe_tv_vcode);
		// A finished countdown leaves seconds at 60, so resend is offered; a running countdown
		// keeps its state.
		if (seconds == 60) {
			tvVCode.setEnabled(true);
			tvVCode.setText("重新获取验证码");
		}

		TextView tvdes = (TextView) view.findViewById(R.id.dpe_tv_des);
		String phone = YZApplication.getInstance().getUserPhone();
		// Masking keeps the first three and last four characters: "12345678901" shows as
		// "123xxx8901".
		if (phone != null && phone != "") {
			String phonemi = phone.substring(0, 3) + "xxx"
					+ phone.substring(phone.length() - 4, phone.length());
			tvdes.setText("验证码已发送到" + phonemi + "手机");
		} else {
			tvdes.setText("验证码已发送到你的手机");
		}

		// The first opening starts the countdown with the Message obtained in onCreate.
		if (isFirstVCode) {
			ms.what = 2002;
			myHandler.sendMessage(ms);
			tvVCode.setEnabled(false);
		} else {
			if (seconds == 60) {
				tvVCode.setEnabled(true);
				tvVCode.setText("重新获取验证码");
			}
		}
		final PayDialog paydialog = new PayDialog.Builder(
				ConfirmBuyCourseActivity.this)
				.setContent(view)
				.setPositiveButton("付款", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String etstr = et.getText().toString().trim();
						// Trimmed input that is empty or not exactly six characters long is
						// rejected below, and the dialog stays open.
						if (etstr == null || etstr == "") {
							ToastUtils.show("请输入验证码");
						} else {
							if(etstr!=null){
								if (etstr.length()==0) {
									ToastUtils.show("请输入验证码");
									return;
								}else if(etstr.length()!=6){
									ToastUtils.show("验证码输入错误，请重新输入");
									return;
								}
							}
							String sPayType="";
							if(mrbzfb.isChecked()){
								sPayType="1";
							}else if(mrbwx.isChecked()){
								sPayType="2";
							}
							if (TextUtils.equals(mFlag, I_FLAG_NORMAL)) {
								Map<String, String> map = new TreeMap<String, String>();
								map.put("token", YZApplication.getInstance().getToken());
								map.put("class_id", mClasses!=null?mClasses.getClass_id():"0");
								map.put("student_ids", getStudentids());
								map.put("pay_type", sPayType);
								map.put("is_yue", mRbIsRemain ? "1" : "0");
								map.put("coupon_id", mCoupons!=null?mCoupons.getCoupon_id():"0");
								map.put("vercode", etstr);
								sendBuyCourseRequest(map,sPayType);
							}else if(TextUtils.equals(mFlag, I_FLAG_BUYAGAIN)){
								Map<String, String> map = new TreeMap<String, String>();
								map.put("token", YZApplication.getInstance().getToken());
								map.put("class_id", mClassId);
								map.put("student_ids", getStudentids());
								map.put("pay_type", sPayType);
								map.put("is_yue", mRbIsRemain ? "1" : "0");
								map.put("coupon_id", mCoupons!=null?mCoupons.getCoupon_id():"0");
								map.put("vercode", etstr);
								sendBuyCourseRequest(map,sPayType);
							}else if(TextUtils.equals(mFlag,I_FLAG_CONTINUE)){
								sendContinuePayRequest(true, mOrderId,sPayType, mRbIsRemain ? "1":"0",mCoupons!=null?mCoupons.getCoupon_id():"0",etstr);
							}
							dialog.dismiss();
						}
					}
				})
				.setNeutralButton("close",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Closing disables resend; the countdown re-enables it when it
								// reaches 0.
								tvVCode.setEnabled(false);
								dialog.dismiss();

							}
						}).create();
		showPayDialogCancle(paydialog);
		if (tvVCode != null) {
			tvVCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Resend works only while enabled, i.e. after a countdown has finished; it
					// sends the SMS and restarts the countdown from 60.
					if (tvVCode.isEnabled()) {
						sendMsmbuyueRequest();
						if (ms != null) {
							myHandler.sendEmptyMessage(2002);
						}
						tvVCode.setEnabled(false);
					}
				}
			});
		}
	}

	/**
	 * The pay dialog cannot be dismissed by touching outside or by back. The search key is consumed;
	 * all other keys fall through.
	 */
	private void showPayDialogCancle(PayDialog payDialog) {
		payDialog.setCanceledOnTouchOutside(false);
		payDialog.setCancelable(false);
		payDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					android.view.KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		payDialog.show();
	}

	private void showNeutralDialog(final DialogInterface basedialog) {
		new AlertDialog.Builder(ConfirmBuyCourseActivity.this)
				.setCancelable(false)
				.setMessage("验证码短信可能略有延迟,确定关闭并取消支付？")
				.setPositiveButton("等待", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (basedialog != null) {
							basedialog.dismiss();
						}
					}
				}).create().show();
	}

	/**
	 * Signs the order map into its own params and posts it. The pay type chooses the listener's
	 * model and the step after a 200: "1" passes the returned param to payzfb, and "2" builds a
	 * WeChat request if the installed app supports it.
	 */
	private void sendBuyCourseRequest(Map<String, String> map,final String zfpaytype) {
		LogUtils.SystemOut("paytype: "+zfpaytype);
		Map<String, String> params = new TreeMap<String, String>();
		params.put("param", Util.getParams(map));
		params.put("sign", Util.getSign(map));
		showProgressDialog();
		if (TextUtils.equals(zfpaytype, "1")) {
			sendPost4ListAuthRequest(Config.getInstance().H_BUY_COURSE, params,
					new BaseAuth4ListResponseListener<ZfbPay>(
							ConfirmBuyCourseActivity.this) {

						@Override
						protected void processEmptyData(String response) {
							dismissDialog();
							ToastUtils.show("下单失败，请重新下单");
						}

						@Override
						protected void processData(String response) {
							dismissDialog();
							// An order settled from the balance goes straight to the success
							// screen.
							if (isPayByRemain(response)) {
								paySuccess();
							} else {
								ReturnData<ZfbPay> rd = reslovebuycourse(
										zfpaytype, response);
								if (rd != null) {
									if (rd.getCode().equals("200")) {
										payzfb(rd.getData().getParam());
									} else if (rd.getCode().equals("115")) {
										showLoginDialogNew("用户信息验证失败，请重新登录！");
									} else {
										ToastUtils.show("下单失败! 错误码："
												+ rd.getCode()
												+ "消息：" + rd.getMsg());
									}
								}
							}

						}

					});
		} else if (TextUtils.equals(zfpaytype, "2")) {
			sendPost4ListAuthRequest(Config.getInstance().H_BUY_COURSE, params,
					new BaseAuth4ListResponseListener<WXPay>(
							ConfirmBuyCourseActivity.this) {

						@Override
						protected void processEmptyData(String response) {
							dismissDialog();
							ToastUtils.show("下单失败，请重新下单");
						}

						@Override
						protected void processData(String response) {
							dismissDialog();
							if (isPayByRemain(response)) {
								paySuccess();
							} else {
								ReturnData<WXPay> rd = reslovebuycourse(
										zfpaytype, response);
								if (rd != null) {
									if (rd.getCode().equals("200")) {
										if(isSuportWxPay()){
											wxGenPayReq(rd.getData());
										}else{
											ToastUtils.show("没有安装微信或者微信版本过低");
										}
									} else if (rd.getCode().equals("115")) {
										showLoginDialogNew("用户信息验证失败，请重新登录！");
									} else {
										ToastUtils.show("下单失败! 错误码："
												+ rd.getCode()
												+ "消息：" + rd.getMsg());
									}
								}
							}
							
						}
						
					});
		}
	}

	/**
	 * The class just bought as the success screen (ui.activity.dances.CourseBuySuccessActivity)
	 * reads it under "classes".
	 */
	private ClassDetailForPaymentBean getPaidClass() {
		ClassDetailForPaymentBean paid = new ClassDetailForPaymentBean();
		paid.setCourse_name(mClassesCourse.getCourse_name());
		paid.setCourse_title(mClassesCourse.getClass_name());
		if (mClassesCourse.getBranch() != null) {
			paid.setBranch_name(mClassesCourse.getBranch().getName());
			paid.setPhone(mClassesCourse.getBranch().getPhone());
		}
		paid.setLocale(mClassesCourse.getLocale());
		paid.setStart_lesson(mClassesCourse.getStart_lesson());
		paid.setStudents(getStudentsName());
		return paid;
	}

	/**
	 * Returns false for unparseable JSON and for a data field that is an object or any other text.
	 */
	private boolean isPayByRemain(String response) {
		boolean b = false;
		try {
			JSONObject obj = new JSONObject(response);
			if (obj.getString("data").equals(CONST_STRING_PAY_BY_REMAIN)) {
				b = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;

	}

	/**
	 * Builds and signs the continue-pay body around the order id, turning a null vcode into an
	 * empty string. Responses are handled the same way as in sendBuyCourseRequest.
	 */
	private void sendContinuePayRequest(boolean isFromYue,String sOrderid,final String paytype, String isYue,String couponsid,String vcode) {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("order_id", sOrderid);
		map.put("pay_type", paytype);
		map.put("is_yue", isYue);
		map.put("coupon_id", couponsid);
		map.put("vercode", vcode==null?"":vcode);
		Map<String, String> params = new TreeMap<String, String>();
		params.put("param", Util.getParams(map));
		params.put("sign", Util.getSign(map));
		showProgressDialog();
		if (TextUtils.equals(paytype, "1")) {
			sendPost4ListAuthRequest(Config.getInstance().H_CONTINUE_PAY, params,
					new BaseAuth4ListResponseListener<ZfbPay>(
							ConfirmBuyCourseActivity.this) {

						@Override
						protected void processEmptyData(String response) {
							dismissDialog();
							ToastUtils.show("继续支付失败，请重新支付");
						}

						@Override
						protected void processData(String response) {
							dismissDialog();
							if (isPayByRemain(response)) {
								paySuccess();
							} else {
								ReturnData<ZfbPay> rd = reslovebuycourse(
										paytype, response);
								if (rd != null) {
									if (rd.getCode().equals("200")) {
										payzfb(rd.getData().getParam());
									} else if (rd.getCode().equals("115")) {
										showLoginDialogNew("用户信息验证失败，请重新登录！");
									} else {
										ToastUtils.show("下单失败! 错误码："
												+ rd.getCode()
												+ "消息：" + rd.getMsg());
									}
								}
							}
						}

					});
		} else if (TextUtils.equals(paytype, "2")) {
			sendPost4ListAuthRequest(Config.getInstance().H_CONTINUE_PAY, params,
					new BaseAuth4ListResponseListener<WXPay>(
							ConfirmBuyCourseActivity.this) {

						@Override
						protected void processEmptyData(String response) {
							dismissDialog();
							ToastUtils.show("继续支付失败，请重新支付");
						}

						@Override
						protected void processData(String response) {
							dismissDialog();
							if (isPayByRemain(response)) {
								paySuccess();
							} else {
								ReturnData<WXPay> rd = reslovebuycourse(
										paytype, response);
								if (rd != null) {
									if (rd.getCode().equals("200")) {
										if(isSuportWxPay()){
											wxGenPayReq(rd.getData());
										}else{
											ToastUtils.show("没有安装微信或者微信版本过低");
										}
									} else if (rd.getCode().equals("115")) {
										showLoginDialogNew("用户信息验证失败，请重新登录！");
									} else {
										ToastUtils.show("下单失败! 错误码："
												+ rd.getCode()
												+ "消息：" + rd.getMsg());
									}
								}
							}
						}

					});
		}
		
	}

	/**
	 * Builds a ReturnData whose data is a ZfbPay or a WXPay, read from the fields of the data
	 * object according to the pay type; other pay types leave data unset. On a JSON error the
	 * fields parsed before it are kept.
	 */
	private ReturnData reslovebuycourse(String paytype, String response) {
		ReturnData returnData = new ReturnData();
		try {
			JSONObject obj = new JSONObject(response);
			returnData.setCode(obj.getString("code"));
			returnData.setMsg(obj.getString("msg"));
			if (returnData.getCode().equals("200")) {
				JSONObject jo = obj.getJSONObject("data");
				if (paytype.equals("1")) {
					ZfbPay pay = new ZfbPay();
					pay.setParam(jo.getString("param"));
					returnData.setData(pay);
				} else if (paytype.equals("2")) {
					WXPay zf = new WXPay();
					zf.setNoncestr(jo.getString("noncestr"));
					zf.setPackages(jo.getString("package"));
					zf.setPartnerid(jo.getString("partnerid"));
					zf.setPrepayid(jo.getString("prepayid"));
					zf.setTimestamp(jo.getString("timestamp"));
					zf.setSign(jo.getString("sign"));
					zf.setPackageValue(jo.getString("packageValue"));
					LogUtils.SystemOut("wxzf: "+zf.toString());
					returnData.setData(zf);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnData;
	}

	private static final int SDK_PAY_FLAG = 1;

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts the
	 * result string to mHandler.
	 */
	private void payzfb(final String param) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ConfirmBuyCourseActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(param);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Runs on the thread that created the activity and turns the Alipay result status into a
	 * toast. Status 9000 also adds the selected students to the pupil count and opens the success
	 * screen.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtils.show("支付成功");
					Bundle b = new Bundle();
					// The pupil count is raised locally so the success data reflects the new
					// enrollment; e.g. 18 plus 2 selected gives 20.
					int nPupilNum = Integer.valueOf(
							mClassesCourse.getPupils_num()).intValue()
							+ ConfirmBuyCourseActivity.getStudentidsCount();
					mClassesCourse.setPupils_num(String.valueOf(nPupilNum));
					b.putSerializable("classes", getPaidClass());
					b.putString("studentnames", getStudentsName());
					openActivity(CourseBuySuccessActivity.class, b);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtils.show("支付结果确认中");

					} else if (TextUtils.equals(resultStatus, "4000")) {
						ToastUtils.show("订单支付失败");
					} else if (TextUtils.equals(resultStatus, "6001")) {
						ToastUtils.show("取消支付");
					} else if (TextUtils.equals(resultStatus, "6002")) {
						ToastUtils.show("网络连接出错");
					} else {
						ToastUtils.show("支付失败");
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Static counterpart of getStudentsName for wxPaySuccess: it joins the names of selected
	 * labels with commas, e.g. "A,B", and returns "没有学员" when the view is gone.
	 */
	private static String getStudentsNamestatic() {
		if (maluStudentss != null) {
			int studentcount = maluStudentss.getChildCount();
			ArrayList<String> studentnames = new ArrayList<String>();
			for (int i = 0; i < studentcount; i++) {
				Label label = maluStudentss.getLabel(i);
				RadioButton rb = label.getRadioButton();
				if (rb.isSelected()) {
					studentnames.add(label.getText().toString());
				}
			}
			StringBuffer sb = new StringBuffer();
			if (studentnames != null) {
				int idscount = studentnames.size();
				for (int i = 0; i < idscount; i++) {
					if (i < idscount - 1) {
						sb.append(studentnames.get(i) + ",");
					} else {
						sb.append(studentnames.get(i));
					}
				}
				LogUtils.SystemOut(sb.toString());
			}
			return sb.toString();
		}
		return "没有学员";
	}
	/**
	 * In purchase modes, joins the selected label names with commas; in continue mode, returns the
	 * names passed in the intent.
	 */
	private String getStudentsName() {
		if (mFlag.equals(I_FLAG_NORMAL)||mFlag.equals(I_FLAG_BUYAGAIN)) {
			if (maluStudents != null) {
				int studentcount = maluStudents.getChildCount();
				ArrayList<String> studentnames = new ArrayList<String>();
				for (int i = 0; i < studentcount; i++) {
					Label label = maluStudents.getLabel(i);
					RadioButton rb = label.getRadioButton();
					if (rb.isSelected()) {
						studentnames.add(label.getText().toString());
					}
				}
				StringBuffer sb = new StringBuffer();
				if (studentnames != null) {
					int idscount = studentnames.size();
					for (int i = 0; i < idscount; i++) {
						if (i < idscount - 1) {
							sb.append(studentnames.get(i) + ",");
						} else {
							sb.append(studentnames.get(i));
						}
					}
					LogUtils.SystemOut(sb.toString());
				}
				return sb.toString();
			}
			return "没有学员";
		}else{
			return mStudents;
		}
	}

	/**
	 * Copies the server's prepay fields into the shared PayReq and sends it through the
	 * application object. mIsCancelPay and the progress dialog stay set until this activity
	 * restarts.
	 */
	private void wxGenPayReq(WXPay zf) {
		if(zf!=null){
			req.appId = APP_ID;
			req.partnerId = zf.getPartnerid();
			req.prepayId = zf.getPrepayid();
			req.packageValue = zf.getPackageValue();
			req.nonceStr = zf.getNoncestr();
			req.timeStamp = zf.getTimestamp();
			req.sign = zf.getSign();
			WXPayEntryActivity.setPayType(0);
			YZApplication.getInstance().paywx(req);
			mIsCancelPay = true;
			showProgressDialog();
		}
		
	}

	/**
	 * True only when the WeChat app reports support and its API level reaches
	 * TIMELINE_SUPPORTED_VERSION.
	 */
	public boolean isSuportWxPay() {
		boolean b = false;
		if (!mWXApi.isWXAppSupportAPI()) {
			ToastUtils.show("没有安装微信或者微信版本过低");
		} else {
			if (isWXSupportAPI()) {
				b = true;
			}
		}
		return b;
	}

	public boolean isWXSupportAPI() {
		boolean result = false;
		if (mWXApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			result = true;
		}
		return result;
	}

	/**
	 * Used when the balance covered the order: it raises the pupil count by the selected students
	 * (0 in continue mode) and opens the success screen.
	 */
	public void paySuccess() {
		int nPupilNum = Integer.valueOf(mClassesCourse.getPupils_num())
				.intValue() + getStudentidsCount();
		mClassesCourse.setPupils_num(String.valueOf(nPupilNum));
		Bundle b = new Bundle();
		b.putSerializable("classes", getPaidClass());
		b.putString("studentnames", getStudentsName());
		openActivity(CourseBuySuccessActivity.class, b);
	}

	@Override
	protected void onRestart() {
		// Returning from WeChat with mIsCancelPay still set means nothing cleared it, so the user
		// is told the payment was cancelled. The 300 ms sleep runs on the main thread before the
		// toast.
		if (mIsCancelPay) {
			mIsCancelPay = false;
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ToastUtils.show("您已经取消了支付");
		}
		dismissDialog();
		super.onRestart();
	}

	/**
	 * Callable without an instance: it raises the pupil count on the static class details and
	 * sends a local broadcast, and the receiver registered in onCreate opens the success screen.
	 * onCreate must have run so that the broadcast manager and the details exist.
	 */
	public static void wxPaySuccess() {
		Intent intent = new Intent("com.gardano.yzw.wxpaysuccess");
		int nPupilNum = Integer.valueOf(mClassesCourse.getPupils_num())
				.intValue() + getStudentidsCount();
		mClassesCourse.setPupils_num(String.valueOf(nPupilNum));
		intent.putExtra("classes", mClassesCourse);
		intent.putExtra("studentnames", getStudentsNamestatic());
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Lets other code clear the cancel flag before this activity restarts, which suppresses the
	 * cancelled toast.
	 */
	public static void setCancelPay(boolean isCancel) {
		ConfirmBuyCourseActivity.mIsCancelPay = isCancel;
	}

	public static boolean getCancelPay(boolean isCancel) {
		return ConfirmBuyCourseActivity.mIsCancelPay;
	}

	/**
	 * Joins the tags of labels whose radio button is selected with commas, e.g. "12,15". Returns
	 * an empty string when none is selected, which submit rejects.
	 */
	private String getStudentids() {
		int studentcount = maluStudents.getChildCount();
		ArrayList<String> studentids = new ArrayList<String>();
		for (int i = 0; i < studentcount; i++) {
			Label label = maluStudents.getLabel(i);
			RadioButton rb = label.getRadioButton();
			if (rb.isSelected()) {
				studentids.add(label.getTag().toString());
			}
		}
		StringBuffer sb = new StringBuffer();
		if (studentids != null) {
			int idscount = studentids.size();
			for (int i = 0; i < idscount; i++) {
				if (i < idscount - 1) {
					sb.append(studentids.get(i) + ",");
				} else {
					sb.append(studentids.get(i));
				}
			}
			LogUtils.SystemOut(sb.toString());
		}
		return sb.toString();
	}

	/**
	 * Counts selected labels in purchase modes; continue mode always returns 0, so pupil counts
	 * and label-based totals add nothing there.
	 */
	private static int getStudentidsCount() {
		if (mFlag.equals(I_FLAG_NORMAL) || mFlag.equals(I_FLAG_BUYAGAIN)) {
			int studentcount = maluStudents.getChildCount();
			ArrayList<String> studentids = new ArrayList<String>();
			for (int i = 0; i < studentcount; i++) {
				Label label = maluStudents.getLabel(i);
				RadioButton rb = label.getRadioButton();
				if (rb.isSelected()) {
					studentids.add(label.getTag().toString());
				}
			}
			return studentids.size();
		} else {
			return 0;
		}

	}

	/**
	 * Restores label highlighting from mySelectStudents after the labels are rebuilt, and sets the
	 * total from the size of that list. It then greys and unselects every label whose id is in
	 * listStudentIds.
	 */
	private void getSelectStudents() {
		for (int i = 0; i < maluStudents.getChildCount(); i++) {
			Label label = maluStudents.getLabel(i);
			RadioButton rb = label.getRadioButton();
			LogUtils.SystemOut("mySelectStudents is null ",
					mySelectStudents == null);
			if (mySelectStudents != null) {
				if (mClassesCourse != null) {
					setRemainAndOther(Float.parseFloat(mClassesCourse
							.getAmount()) * mySelectStudents.size()-moneyCoupon / 100);
					mtvHeJi.setText("合计：￥"
							+ Float.parseFloat(mClassesCourse.getAmount())
							* mySelectStudents.size() + "元");
				}
				if (mySelectStudents.contains((String) label.getTag())) {
					rb.setSelected(true);
					label.setSelected(true);
					label.setBackgroundResource(R.drawable.autolabel_label_bg_selected);
					rb.setTextColor(getResources().getColor(
							android.R.color.white));
				} else {
					rb.setSelected(false);
					label.setSelected(false);
					label.setBackgroundResource(R.drawable.autolabel_label_bg_default);
					rb.setTextColor(getResources().getColor(
							android.R.color.black));
				}
			}
		}

		if (mClassesCourse != null && listStudentIds != null) {
			for (int i = 0; i < maluStudents.getChildCount(); i++) {
				Label label = maluStudents.getLabel(i);
				RadioButton rb = label.getRadioButton();
				LogUtils.SystemOut(listStudentIds.toString() + "  tag   "
						+ label.getTag());
				LogUtils.SystemOut(listStudentIds.contains((String) label
						.getTag()));

				if (listStudentIds.contains((String) label.getTag())) {
					rb.setSelected(false);
					label.setSelected(false);
					label.setBackgroundResource(R.drawable.autolabel_label_bg_gray);
					rb.setTextColor(getResources().getColor(R.color.color_b9));
				}

			}
		}

	}

	private void getStudentsGray(ClassesCourse cc,List<Student> list) {
		if (cc!=null&&cc.getStudent_ids()!=null) {
			listStudentIds = Arrays.asList(cc.getStudent_ids());
		}
	}

	/**
	 * Shows the relogin prompt: 否 clears the stored user and returns to MainActivity, and 是 opens
	 * LoginActivity.
	 */
	protected void showLoginDialogNew(String sMsg) {
		if (loginDialog != null) {
			if (!loginDialog.isShowing()) {
				loginDialog.show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmBuyCourseActivity.this);
			builder.setTitle("提示");
			builder.setMessage(sMsg);
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							YZApplication.getInstance().updateUser(null);// 清空已经登录那部分的信息
							Intent intent = new Intent(
									ConfirmBuyCourseActivity.this,
									MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							// 切换动画
							overridePendingTransition(
									R.anim.slide_in_left,
									R.anim.slide_out_right);

							finish();
						}
					});
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openActivity(LoginActivity.class);
				}
			});
			loginDialog = builder.create();
			loginDialog.setCancelable(false);
			loginDialog.setCanceledOnTouchOutside(false);
			loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});
			loginDialog.show();
		}

	}

	/**
	 * Shows a prompt that cannot be cancelled; its only button closes this screen.
	 */
	protected void showDialogBuyFail(String sMsg) {
		if (buyFailDialog != null) {
			if (!buyFailDialog.isShowing()) {
				buyFailDialog.show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmBuyCourseActivity.this);
			builder.setTitle("提示");
			builder.setMessage(sMsg);
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ConfirmBuyCourseActivity.this.finish();
						}
					});
			buyFailDialog = builder.create();
			buyFailDialog.setCancelable(false);
			buyFailDialog.setCanceledOnTouchOutside(false);
			buyFailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});

			buyFailDialog.show();
		}

	}

	/**
	 * Splits a total between the balance and an external payment and sets the radio states; a
	 * negative total, from a coupon worth more than the order, counts as 0.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setRemainAndOther(float blance) {
		blance = blance<0?0:blance;
		// The balance covers everything. With the balance on, nothing remains and both external
		// options are disabled; with it off, the full total goes external with WeChat preselected.
		if (mUsefullRemain >= blance) {
			setRBCanChecked(mrbwx, true, false, false);
			setRBCanChecked(mrbzfb, false, false, false);
			mrbRemain.setText("¥ " +blance+"");
			if (mRbIsRemain) {
				mrbRemain.setChecked(true);
				mTvOtherPay.setText("¥ " + "0.0");
				setRBCanChecked(mrbzfb, false, false, false);
				setRBCanChecked(mrbwx, true, false, false);
			} else {
				mrbRemain.setChecked(false);
				mTvOtherPay.setText("¥ " + blance);
				setRBCanChecked(mrbzfb, false, true, true);
				setRBCanChecked(mrbwx, true, true, true);
				mrbzfb.setChecked(false);
				mrbwx.setChecked(true);
			}
		} else {
			setRBCanChecked(mrbzfb, false, true, false);
			setRBCanChecked(mrbwx, true, true, true);
			if (mUsefullRemain == 0) {
				mRbIsRemain = false;
				mRlRemain.setEnabled(false);
				mrbRemain.setChecked(false);
				mrbRemain.setClickable(false);
				mrbRemain.setFocusable(false);
				mTvDesRemain.setTextColor(getResources().getColor(
						R.color.tv_classes));
				mrbRemain.setTextColor(getResources().getColor(R.color.tv_classes));
				Drawable drawGray = null;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					drawGray = getResources().getDrawable(
							R.drawable.ic_checkbox_gray_uncheck);
				} else {
					drawGray = getResources().getDrawable(
							R.drawable.ic_checkbox_gray_uncheck, null);
				}
				drawGray.setBounds(0, 0, Util.dip2px(ConfirmBuyCourseActivity.this,
						32), Util.dip2px(this, 32));
				mrbRemain.setCompoundDrawables(null, null, drawGray, null);
				mrbRemain.setPadding(0, 0, 0, 0);
			} else {
				mRlRemain.setEnabled(true);
				mrbRemain.setClickable(true);
				mrbRemain.setFocusable(true);
				mTvDesRemain.setTextColor(getResources().getColor(
						R.color.font_black));
				mrbRemain.setTextColor(getResources().getColor(
						R.color.font_black));
				Drawable drawGray=null;
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
					 drawGray= getResources().getDrawable(
							R.drawable.ic_checkbox_zhifu);
				}else{
					 drawGray= getResources().getDrawable(
								R.drawable.ic_checkbox_zhifu,null);
				}
				
				drawGray.setBounds(0, 0, Util.dip2px(ConfirmBuyCourseActivity.this,
						32), Util.dip2px(this, 32));
				mrbRemain.setCompoundDrawables(null, null, drawGray, null);
				mrbRemain.setPadding(0, 0, 0, 0);
			}
			// Shortfall in two decimals, truncated rather than rounded: a total of 230 and a
			// balance of 50.5 give (23000 - 5050) / 100 = 179.5.
			float fFOther = (int) (blance * 100 - mUsefullRemain * 100) / 100f;
			mrbRemain.setText("¥ " +mUsefullRemain+"");
			if (mRbIsRemain) {
				mrbRemain.setChecked(true);
				mTvOtherPay.setText("¥ " + fFOther);
				setRBCanChecked(mrbwx, true, false, false);
				setRBCanChecked(mrbzfb, false, false, false);
			} else {
				mrbRemain.setChecked(false);
				mTvOtherPay.setText("¥ " + blance);
				setRBCanChecked(mrbzfb, false, true, true);
				setRBCanChecked(mrbwx, true, true, true);
				mrbzfb.setChecked(false);
				mrbwx.setChecked(true);
			}
			// Runs last, so it overrides the choices above: any shortfall enables both external
			// options with WeChat checked, and a zero shortfall disables them.
			if(fFOther>0){
				setRBCanChecked(mrbzfb, false, true, true);
				setRBCanChecked(mrbwx, true, true, true);
				mrbzfb.setChecked(false);
				mrbwx.setChecked(true);
			}else{
				setRBCanChecked(mrbzfb, false, false, false);
				setRBCanChecked(mrbwx, true, false, false);
			}
		}
	}
	
	/**
	 * Applies the enabled and checked state and redraws the icons. The left icon is WeChat or
	 * Alipay according to iswx and fades to alpha 80 when disabled. The right icon is the active
	 * or grey checkbox; both are sized in dp through Util.dip2px.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setRBCanChecked(RadioButton rb,boolean iswx,boolean enabled,boolean checked) {
		rb.setEnabled(enabled);
		rb.setChecked(checked);
		rb.setClickable(enabled);
		rb.setFocusable(enabled);
		Drawable drawGray=null;
		Drawable drawleft=null;
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			 drawGray= getResources().getDrawable(
					 enabled?R.drawable.ic_checkbox_zhifu: R.drawable.ic_checkbox_gray_uncheck);
			 drawleft = getResources().getDrawable(iswx ?R.drawable.ic_icon_wx: R.drawable.ic_icon_zfb);
		}else{
			 drawGray= getResources().getDrawable(
					 enabled?R.drawable.ic_checkbox_zhifu:R.drawable.ic_checkbox_gray_uncheck,null);
			 drawleft = getResources().getDrawable(iswx?R.drawable.ic_icon_wx:R.drawable.ic_icon_zfb,null);
		}
		
		drawGray.setBounds(0, 0, Util.dip2px(ConfirmBuyCourseActivity.this,
				32), Util.dip2px(this, 32));
		drawleft.setBounds(0, 0, Util.dip2px(ConfirmBuyCourseActivity.this,
				44), Util.dip2px(this, 44));
		if(enabled){
			rb.setTextColor(getResources().getColor(
					android.R.color.black));
			drawleft.setAlpha(255);
		}else{
			drawleft.setAlpha(80);
			rb.setTextColor(getResources().getColor(R.color.gray_dark));
		}
		rb.setCompoundDrawables(drawleft, null, drawGray, null);
		rb.setPadding(0, 0, 0, 0);
	}
	

}
