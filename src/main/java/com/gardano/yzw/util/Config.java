/*
 * Holds the app's configuration: a lazily built shared instance whose public string fields are
 * server endpoint URLs, plus response key names and static helpers that read the installed package
 * version. Each URL field is built when a Config object is constructed, by appending a path to
 * getHOST(), which asks YZApplication for the current server host. The URLs therefore keep the
 * host that was in force at construction. getInstance creates the instance on first use, and
 * setInstance swaps or clears it. After setInstance(null), the next getInstance builds a fresh
 * object with the host current at that moment.
 */
package com.gardano.yzw.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gardano.app.YZApplication;

/**
 * 项目常量配置文件
 */
public class Config {

	/**
	 * volatile is needed for the double-checked locking in getInstance. A thread that reads a
	 * non-null value then also sees a fully constructed object, with every URL field already set.
	 */
	private static volatile Config mInstance; // 单例

	public static Config getInstance() {
		// This unsynchronized first check skips the lock on every call once the instance exists.
		if (mInstance == null) {
			synchronized (Config.class) {
				// The second check inside the lock covers two threads that both passed the first
				// check. Only the first thread to enter constructs the object, and the other
				// reuses it.
				if (mInstance == null) {
					// Construction runs every field initializer, and each one calls getHOST().
					// YZApplication's instance must therefore already exist and report a host
					// before the first getInstance call.
					mInstance = new Config();
				}
			}
		}
		// All callers get the same shared object until setInstance replaces it.
		return mInstance;
	}

	/**
	 * The shared reference is replaced without taking the lock. Passing an object makes later
	 * getInstance calls return it. Passing null makes the next getInstance build a new Config,
	 * which rereads the host for every URL field.
	 */
	public static void setInstance(Config mInstance) {
		Config.mInstance = mInstance;
	}

	/** 请求接口域名 */
	public static final String HOST_TEST = "http://api.test.dance-school.example/"; // 测试服务器
	/**
	 * HOST and HOST_TEST are compile-time constants. The URL fields below do not read either one;
	 * they are built from getHOST().
	 */
	public static final String HOST = "http://api.dance-school.example/"; // 正式服务器
	/**
	 * Each call asks YZApplication again, so it returns the host current at that moment. URL
	 * fields that were already built keep the host they were built with.
	 */
	public String getHOST() {
		return YZApplication.getInstance().getServerHost();
	}

	/**
	 * Key names for the code, message and data entries of a server response, grouped as constants
	 * so they are not spelled out at each use.
	 */
	public static class ResponseBean {
		public static final String RESP_CODE = "code";
		public static final String RESP_MSG = "msg";
		public static final String RESP_DATA = "data";
	}

	/*** 接口地址 ***/
	public final static int ERR_CODE = 555; // 定义一个错误的Code
	// 重置密码接口
	public String U_PWD_RESET = getHOST() + "api.php/user/modifypassword";
	// 发送语音短信
	public String SEND_SMS_BYYUE = getHOST() + "api.php/user/sendsmsbyyue";
	// 获取我的优惠券
	public String GET_MYCOUPONS = getHOST() + "api.php/coupon/getmycoupons";
	// 获取课程优惠券
	public String GET_COUPONS_AT_COURSE = getHOST()
			+ "api.php/coupon/getcouponsatcourse";
	// 获取我的课程列表
	public String H_MY_COURSES = getHOST() + "api.php/course/getmycourselist";
	// 取消预约
	public String H_MY_YUYUE_CANCLE = getHOST()
			+ "api.php/bespeak/cancelbooking";
	// 获取退款理由
	public String H_REFUND_RESSON = getHOST() + "api.php/refund/getrefundreason";
	// 退款
	public String H_REFUND = getHOST() + "api.php/refund/setrefund";
	// 取消退款
	public String H_CANCEL_REFUND = getHOST() + "api.php/refund/cancelrefund";
	// 用户 根据otken获取用户信息
	public String U_GET_USER_BY_OTKEN = getHOST()
			+ "api.php/user/getuserinfobytoken";
	// 根据组合获取课程班级列表
	public String H_GET_CLASSES_BYCT = getHOST()
			+ "api.php/course/getclassbyct";
	// 根据id获取班级详情
	public String H_GET_CLASS_BYID = getHOST() + "api.php/course/getclassbyid";
	// 获取分店的课程
	public String H_GET_COURSELIST_BYBRANCH = getHOST()
			+ "api.php/branch/getcourselistbybranch";
	// 获取APP最新版本信息
	public String VERSION_CHECK = getHOST() + "api.php/version/checkversion";

	// 注册接口
	public String U_REGISTER = getHOST() + "api.php/user/register";
	// 重新发送验证码
	public String U_SMSCODE_RESEND = getHOST() + "api.php/user/resend";
	// 检测手机验证码
	public String U_SMSCODE_CHECK = getHOST() + "api.php/user/checkverify";
	// 获取验证码图片
	public String U_IMGCODE = getHOST() + "api.php/user/getverifycode";
	// 登录接口
	public String U_LOGIN = getHOST() + "api.php/user/login";
	// 找回密码
	public String U_PASS_FIND = getHOST() + "api.php/user/findpassword";
	// 重置密码
	public String U_PASS_RESET = getHOST() + "api.php/user/resetpassword";
	// 退出登录
	public String U_LOGIN_OUT = getHOST() + "api.php/user/loginout";
	// 修改用戶資料
	public String U_EIDT_INFO = getHOST() + "api.php/user/edituserinfo";
	// 添加学生
	public String S_STUDNET_ADD = getHOST() + "api.php/student/addstudent";
	// 编辑学生
	public String S_STUDNET_EDIT = getHOST() + "api.php/student/editstudent";
	// 删除学生
	public String S_STUDNET_DEL = getHOST() + "api.php/student/delstudent";
	// 获取学生
	public String S_STUDNET_LIST = getHOST() + "api.php/student/getstudents";
	// 预约课程
	public String H_YUYUE_ORDER = getHOST() + "api.php/bespeak/ordercourse";
	// 获取我的预约
	public String H_MY_YUYUE = getHOST() + "api.php/bespeak/getbespeaklist";
	// 获取积分和余额记录
	public String H_MY_BALANCELIST = getHOST() + "api.php/user/getbalancelist";
	// 获取约课记录
	public String H_GET_SPEAKLIST_BY_DANCE = getHOST()
			+ "api.php/bespeak/getbespeaklistbydance";
	// 获取充值信息
	public String H_GET_RECHARGE_ACCOUNT = getHOST()
			+ "api.php/recharge/getrecharge";
	// 充值
	public String H_SET_RECHARGE = getHOST() + "api.php/recharge/setrecharge";

	// 获取公告
	public String H_GET_NOTICE = getHOST() + "api.php/message/getmessagelist";
	// 获取新消息数量
	public String H_GET_NEW_MSG_NUM = getHOST()
			+ "api.php/message/getnewmsgnum";
	// 获取课程序列
	public String H_GET_DANCE = getHOST() + "api.php/course/getdance";
	// 根据分店获取课程序列
	public String H_GET_DANCE_BY_BRANCH = getHOST()
			+ "api.php/branch/getdancelistbybranch";
	// 获取课程列表
	public String H_GET_COURSE_LIST = getHOST() + "api.php/course/getcourselist";
	// 获取课程详情
	public String H_GET_COURSE_DETAIL = getHOST()
			+ "api.php/course/getcourseinfo";
	// 获取我的班级列表
	public String M_CLASS_LIST = getHOST() + "api.php/order/getmyclasslist";
	// 意见反馈
	public String OPINION_FEEDBACK = getHOST() + "api.php/other/addquestion";
	// 获取课程地点
	public String H_GET_SCHOOLROOM = getHOST()
			+ "api.php/course/getschoolroom";
	// 获取班级
	public String H_GET_CLASSES = getHOST() + "api.php/course/getclass";
	// 购买课程
	public final String H_BUY_COURSE = getHOST() + "api.php/course/buycourse";
	// 继续支付
	public final String H_CONTINUE_PAY = getHOST()
			+ "api.php/course/payorderagain";
	// 获取我的订单
	public String H_MY_ORDERLIST = getHOST() + "api.php/order/getorderlist";
	// 删除订单
	public String H_DEL_ORDER = getHOST() + "api.php/order/delorder";
	// 直接下单接口
	public String H_ORDER_COURSE = getHOST() + "api.php/course/ordercourse";
	// 获取一键赴约接口
	public String H_GET_BESPEAKLIST = getHOST()
			+ "api.php/order/getbespeaklist";

	// 获取新闻资讯
	public String H_GET_NEWS = getHOST() + "api.php/news/getnewslist";
	// 获取老师列表
	public String H_GET_TEACHER_LIST = getHOST()
			+ "api.php/teacher/getteacherlist";
	// 获取老师详情
	public String H_GET_TEACHER_DETAIL = getHOST()
			+ "api.php/teacher/getteacher";
	// 收藏老师
	public String H_TEACHER_COLLECT = getHOST()
			+ "api.php/teacher/collectteacher";
	// 获取收藏老师列表
	public String H_TEACHER_GET_COLLECT = getHOST()
			+ "api.php/teacher/getcollectteacherlist";
	// 获得分店列表
	public String H_GET_BRANCH_LIST = getHOST()
			+ "api.php/branch/getbranchlist";
	// 获得分点详情
	public String H_GET_BRANCH_DETAIL = getHOST()
			+ "api.php/branch/getbranchinfo";
	// 收藏分点
	public String H_BRANCH_COLLECT = getHOST()
			+ "api.php/branch/collectbranch";
	// 获取分店地区列表
	public String H_GET_BRANCH_REGION_LIST = getHOST()
			+ "api.php/branch/getarealist";

	// 我的圈————————————————————————————————————————————
	// 获得圈列表
	public String H_YZQ_GET_COMMUNITY_LIST = getHOST()
			+ "api.php/community/getcommunitylist";
	// 我创建的圈
	public String H_YZQ_GET_MY_COMMUNITY_LIST = getHOST()
			+ "api.php/community/getmycommunitylist";
	// 获得一条圈
	public String H_YZQ_GET_ONE_COMMUNITY = getHOST()
			+ "api.php/community/getonecommunity";
	// 添加一条圈
	public String H_YZQ_ADD_COMMUNITY = getHOST()
			+ "api.php/community/addcommunity";
	// 删除一条圈
	public String H_YZQ_DEL_COMMUNITY = getHOST()
			+ "api.php/community/delcommunity";
	// 分享一次
	public String H_YZQ_SHARE_COMMUNITY = getHOST()
			+ "api.php/community/sharecommunity";
	// 获得未读消息数
	public String H_YZQ_GET_MSG_NUM = getHOST()
			+ "api.php/community/getmsgnum2";
	// 获得消息列表
	public String H_YZQ_GET_MSG_LIST = getHOST()
			+ "api.php/community/getmsglist2";
	// 新增评论
	public String H_YZQ_ADD_COMMENT = getHOST()
			+ "api.php/ccomment/addcomment";
	// 删除评论
	public String H_YZQ_DELETE_COMMENT = getHOST()
			+ "api.php/ccomment/delcomment";
	// 新增点赞
	public String H_YZQ_ADD_PRAISE = getHOST() + "api.php/ccomment/addpraise";

	// 荣耀圈————————————————————————————————————————————
	// 获得荣誉列表
	public String H_RYQ_GET_HONORLIST = getHOST()
			+ "api.php/honors/gethonorlist";
	// 获得一条荣誉
	public String H_RYQ_GET_ONE_HONOR = getHOST()
			+ "api.php/honors/getonehonor";
	// 添加一条荣誉
	public String H_RYQ_ADD_HONOR = getHOST() + "api.php/honors/addhonor";
	// 上传奖励图片
	public String H_RYQ_UPLOAD_PRIZEIMG = getHOST()
			+ "api.php/honors/uploadprizeimg";
	// 删除一条荣誉
	public String H_RYQ_DEL_HONOR = getHOST() + "api.php/honors/delhonor";
	// 推一条荣誉
	public String H_RYQ_UP_HONOR = getHOST() + "api.php/honors/uphonor";

	/**
	 * Returns the versionCode declared by this app's own package, looked up through the
	 * PackageManager with flags 0.
	 */
	public static int getAppVersionCode() {
		int versionCode = 0;
		try {
			// The package name comes from YZApplication itself, so the lookup is for the running
			// app's own package.
			PackageInfo pi = YZApplication.getInstance().getPackageManager()
					.getPackageInfo(
							YZApplication.getInstance().getPackageName(), 0);
			// Assigned only when the lookup succeeds. Otherwise the initial 0 stays.
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A NameNotFoundException is swallowed, so a failed lookup returns 0 instead of throwing.
		// A caller that compares this value with a server version number sees 0 in that case.
		return versionCode;
	}

	/**
	 * Same lookup as getAppVersionCode, but it returns the versionName text of the package.
	 */
	public static String getAppVersionName() {
		String versionName = "";
		try {
			PackageInfo pi = YZApplication.getInstance().getPackageManager()
					.getPackageInfo(
							YZApplication.getInstance().getPackageName(), 0);
			// Replaces the empty default only when getPackageInfo returns without throwing.
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A failed lookup returns the empty string set at the start, not null and not an
		// exception.
		return versionName;
	}
}
