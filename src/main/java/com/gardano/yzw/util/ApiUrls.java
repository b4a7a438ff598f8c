/*
 * Holds one process-wide set of server endpoint addresses, each built by prefixing a fixed path
 * with the host returned by getBaseUrl. Every address is a field initializer, so all of them run
 * in declaration order while the instance is constructed, and the host is captured at that moment.
 * Callers read the fields through getInstance(), which builds the object lazily under
 * double-checked locking; setInstance replaces or clears it. A host change reaches the addresses
 * only after a new instance is built, for example by calling setInstance(null) so that the next
 * getInstance() constructs one from the current host.
 */
package com.gardano.yzw.util;

import com.gardano.app.YZApplication;

/**
 * No constructor is declared, so the implicit public one lets code create separate instances
 * besides the shared one; each such instance captures the host at its own construction.
 */
public class ApiUrls {
	
	/**
	 * Volatile so that a thread seeing a non-null reference in getInstance's unlocked first check
	 * also sees every field the constructor wrote; without it the object could be observed
	 * half-initialized.
	 */
	private static volatile ApiUrls instance;
	/**
	 * No separator is inserted between host and path, so the host string must end in its own
	 * slash: a host H ending in '/' yields H + 'api.php/order/...'. Paths are sent exactly as
	 * written, including their mixed or lower case.
	 */
	public String payActivityOrderByTicketUrl = getBaseUrl()+ "api.php/order/payActivityOderByTicket"; //演出票支付活动订单
	/**
	 * The fields are public and not final, so any caller holding the instance can overwrite a
	 * single address, and the change is seen by every other user of the shared instance.
	 */
	public String confirmUserProtocolUrl      = getBaseUrl()+ "api.php/user/confirmUserProtocol"; //免责协议
	public String getUserTicketListUrl        = getBaseUrl()+ "api.php/user/getUserTicketList";   //获取我的票夹演出票
	public String getUserTicketLogListUrl     = getBaseUrl()+ "api.php/user/getUserTicketLoglist";//获取我的票夹流水列表
	public String getAllBranchListUrl         = getBaseUrl()+ "api.php/branch/getAllBranchList";  //获取搜索分店列表
	public String getBranchTicketListUrl      = getBaseUrl()+ "api.php/branch/getBranchTicketList";//获取分店的演出票列表
	public String addToClassUrl               = getBaseUrl()+ "api.php/class/addToClass";         //加入开业班级页面
	public String getStartClassDateUrl        = getBaseUrl()+ "api.php/class/getStartClassDate";  //获取开业班级时间
	public String addTicketOrderUrl           = getBaseUrl()+ "api.php/order/addTicketOrder";     //添加演出票订单接口;
	public String payTicketOrderUrl           = getBaseUrl()+ "api.php/order/payTicketOrder";     //订单支付
	public String getOrderListUrl             = getBaseUrl()+ "api.php/order/getOrderList";       //获取订单列表
	/**
	 * Fetching the user protocol goes to the version path, while confirming it
	 * (confirmUserProtocolUrl) goes to the user path, so the two are not interchangeable.
	 */
	public String getUserProtocolUrl          = getBaseUrl()+ "api.php/version/getUserProtocol";  //获取服务条款
	
	
	
	/**
	 * The five paths from here down to cancelLeaveApplyUrl all carry the sp24 suffix, which is
	 * part of the path string itself.
	 */
	public String getCourseDetailsUrl         = getBaseUrl()+ "api.php/course/getcoursedetailssp24";//课程接口
	public String getClassTablesUrl           = getBaseUrl()+ "api.php/class/getClassTablesp24";  //班级功能
	public String getNext2TableUrl            = getBaseUrl()+ "api.php/course/getnext2tablesp24"; //获取下个月课表
	public String postLeaveApplyUrl           = getBaseUrl()+ "api.php/course/postleaveapplysp24";//提交请假申请
	public String cancelLeaveApplyUrl         = getBaseUrl()+ "api.php/course/cancelleaveapplysp24";//取消请假申请
	public String getLimitUserListUrl         = getBaseUrl()+ "api.php/group/getlimituserlist";	  //获取限制组用户列表
	public String searchUserUrl               = getBaseUrl()+ "api.php/user/searchuser";          //用户搜索
	public String addUserToGroupUrl           = getBaseUrl()+ "api.php/group/addusertogroup";     //添加用户到组
	public String kickUserExitGroupUrl        = getBaseUrl()+ "api.php/group/kickuserexitgroup";  //从组中删除用户
	public String getVideoByGroupUrl          = getBaseUrl()+ "api.php/group/getvideobygroup";    //获取组可用格式视频
	public String addHomeGroupUrl             = getBaseUrl()+ "api.php/group/addhomegroup";       //创建小家
	public String getStartClassPriceUrl       = getBaseUrl()+ "api.php/class/getstartclassprice"; //获取开业班级名称和费用
	public String getGroupListUrl             = getBaseUrl()+ "api.php/group/getgrouplist";       //获取小家组列表
	public String addShareNumUrl              = getBaseUrl()+ "api.php/news/addsharenum";         //增加分享数量
	public String addOrderByActivityUrl       = getBaseUrl()+ "api.php/order/addorderbyact";      //添加订单
	public String getActivityListUrl          = getBaseUrl()+ "api.php/activity/getactivitylist"; //获取活动列表
	public String getMyActivityUrl            = getBaseUrl()+ "api.php/activity/getmyactivity";   //获取我的活动列表
	public String addOrderSp22Url             = getBaseUrl()+ "api.php/order/addordersp22";       //创建订单接口
	public String getFeeMoneySp22Url          = getBaseUrl()+ "api.php/class/getfeemoneysp22";    //获取金额接口
	public String getCardListUrl              = getBaseUrl()+ "api.php/card/getcardlist";         //获取会员卡列表
	/**
	 * addOrderSp14Url, addOrderSp22Url and addOrderUrl point at three different order paths; each
	 * caller chooses which one to post to.
	 */
	public String addOrderSp14Url             = getBaseUrl()+ "api.php/order/addordersp14";       //创建订单接口
	public String getMyCardListUrl            = getBaseUrl()+ "api.php/card/getmycardlist";       //获取我的会员卡列表
	public String getCouponSp14Url            = getBaseUrl()+ "api.php/coupon/getcouponsp14";     //获取优惠券接口
	public String getCardByBranchUrl          = getBaseUrl()+ "api.php/card/getcardbybranch";     //获取分店会员卡列表
	public String getClassByIdSp12Url         = getBaseUrl()+ "api.php/class/getclassbyidsp12";   //获取班级信息
	public String addOrderUrl                 = getBaseUrl()+ "api.php/order/addorder";           //预订接口
	public String getPayMoneyUrl              = getBaseUrl()+ "api.php/order/getpaymoney";		  //获取支付金额
	/**
	 * payOrderUrl, payTicketOrderUrl and payActivityOrderByTicketUrl are separate endpoints under
	 * the same order path.
	 */
	public String payOrderUrl                 = getBaseUrl()+ "api.php/order/payorder";           //订单支付
	public String getPlayInfoUrl              = getBaseUrl()+ "api.php/class/getplayinfo";		  //获取小视频接口地址
	public String getPayTypeUrl               = getBaseUrl()+ "api.php/version/getpaytype";	      //获取支付类型
	public String getNewsListUrl              = getBaseUrl()+ "api.php/news/getnewslist";		  //获取资讯列表
	/**
	 * Holds a different path from getNewsListUrl, even though both carry the same trailing
	 * comment.
	 */
	public String getNewsListSp13Url          = getBaseUrl()+ "api.php/news/getnewslistsp13";	  //获取资讯列表
	public String getClassListByWeekUrl       = getBaseUrl()+ "api.php/class/getclasslistbyweek"; //根据周几获取班级列表
	public String getCourseListUrl            = getBaseUrl()+ "api.php/course/getcourselist";	  //获取课程列表
	public String getMyClassDateUrl           = getBaseUrl()+ "api.php/class/getmyclassdate";	  //获取当前用户所有班级时间列表接口地址
	public String getClassByDateUrl           = getBaseUrl()+ "api.php/class/getclassbydate";     //根据课程 时间获取班级列表接口
	public String modifyPasswordUrl           = getBaseUrl()+ "api.php/user/modifypassword";      //修改用户密码
	public String sendSmsByYueUrl             = getBaseUrl()+ "api.php/user/sendsmsbyyue";        //发送短信验证码
	public String getMyCouponsUrl             = getBaseUrl()+ "api.php/coupon/getmycoupons";      //获取我的优惠券列表
	public String getCouponsAtCourseUrl       = getBaseUrl()+ "api.php/coupon/getcouponsatcourse";//课程进行中时的优惠券接口
	public String getMyCourseListSp15Url      = getBaseUrl()+ "api.php/course/getmycourselistsp15";//获取我的课程
	public String cancelBespeakUrl            = getBaseUrl()+ "api.php/bespeak/cancelbespeak";    //取消学生预约
	public String getRefundReasonUrl          = getBaseUrl()+ "api.php/refund/getrefundreason";   //查询取消原因
	public String setRefundUrl                = getBaseUrl()+ "api.php/refund/setrefund";         //提交申请退款
	public String setTsRefundUrl              = getBaseUrl()+ "api.php/refund/setTsRefund";         //提交退款接口
	public String cancelRefundUrl             = getBaseUrl()+ "api.php/refund/cancelrefund";      //取消申请退款
	public String getUserInfoByTokenUrl       = getBaseUrl()+ "api.php/user/getuserinfobytoken";  //验证用户token
	public String checkVersionUrl             = getBaseUrl()+ "api.php/version/checkversion";     //获取当前版本信息
	public String registerNewUrl              = getBaseUrl()+ "api.php/user/registernew";         //注册接口
	public String resendUrl                   = getBaseUrl()+ "api.php/user/resend";              //重发验证码
	public String loginUrl                    = getBaseUrl()+ "api.php/user/login";               //登录接口
	public String resetPasswordUrl            = getBaseUrl()+ "api.php/user/resetpswd";           //重置密码
	public String logoutUrl                   = getBaseUrl()+ "api.php/user/loginout";            //退出登录
	public String editUserInfoUrl             = getBaseUrl()+ "api.php/user/edituserinfo";        //修改用户信息
	public String addStudentUrl               = getBaseUrl()+ "api.php/student/addstudent";       //添加一个学生
	public String editStudentUrl              = getBaseUrl()+ "api.php/student/editstudent";      //修改学生信息
	public String deleteStudentUrl            = getBaseUrl()+ "api.php/student/delstudent";       //删除一个学生
	public String getStudentsUrl              = getBaseUrl()+ "api.php/student/getstudents";      //获取学生列表
	public String addBespeakUrl               = getBaseUrl()+ "api.php/bespeak/addbespeak";       //课程预约接口
	public String getMyBespeakStudentsUrl     = getBaseUrl()+ "api.php/bespeak/getmybespeakstudents";//获取我的预约学生列表
	public String getMyBespeakListUrl         = getBaseUrl()+ "api.php/bespeak/getmybespeaklist"; //获取我预约的课程
	public String getBalanceListUrl           = getBaseUrl()+ "api.php/user/getbalancelist";      //获取用户的账户余额列表
	public String getBespeakListByDanceUrl    = getBaseUrl()+ "api.php/bespeak/getbespeaklistbydance";//根据课程和日期获取可预约课程列表
	public String getRechargeUrl              = getBaseUrl()+ "api.php/recharge/getrecharge";     //获取充值套餐信息
	public String setRechargeUrl              = getBaseUrl()+ "api.php/recharge/setrecharge";     //提交充值套餐信息
	public String checkRechargeCodeUrl        = getBaseUrl()+ "api.php/recharge/checkcode";       //兑换码接口
	public String getMessageListUrl           = getBaseUrl()+ "api.php/message/getmessagelist";   //获取消息列表
	public String deleteMessageUrl            = getBaseUrl()+ "api.php/message/delmessage";       //删除消息接口
	public String getNewMsgNumUrl             = getBaseUrl()+ "api.php/message/getnewmsgnum";     //获取新消息数量
	public String getDanceUrl                 = getBaseUrl()+ "api.php/course/getdance";          //获取课程名称和id
	public String getDanceListByBranchUrl     = getBaseUrl()+ "api.php/branch/getdancelistbybranch";//通过分店获取课程列表
	public String getCourseInfoUrl            = getBaseUrl()+ "api.php/course/getcourseinfo";     //根据班级获取课程信息
	public String addQuestionUrl              = getBaseUrl()+ "api.php/other/addquestion";        //   提交问题接口
	public String deleteOrderUrl              = getBaseUrl()+ "api.php/order/delorder";           //取消订单接口
	public String getTeacherListUrl           = getBaseUrl()+ "api.php/teacher/getteacherlist";   //获取讲师列表接口
	public String getTeacherUrl               = getBaseUrl()+ "api.php/teacher/getteacher";       //获取讲师详情接口
	public String getBranchListUrl            = getBaseUrl()+ "api.php/branch/getbranchlist";     //获取分店列表接口地址
	public String getBranchInfoUrl            = getBaseUrl()+ "api.php/branch/getbranchinfo";     //获取分店详情接口
	public String getAreaListUrl              = getBaseUrl()+ "api.php/branch/getarealist";       //获取城市接口
	public String getCommunityListUrl         = getBaseUrl()+ "api.php/community/getcommunitylist";//获取社区列表接口地址
	public String getMyCommunityListUrl       = getBaseUrl()+ "api.php/community/getmycommunitylist";//获取我的社区列表接口地址
	public String getOneCommunityUrl          = getBaseUrl()+ "api.php/community/getonecommunity";//获取单个社区
	public String addCommunityUrl             = getBaseUrl()+ "api.php/community/addcommunity";   //发布社区接口
	public String deleteCommunityUrl          = getBaseUrl()+ "api.php/community/delcommunity";   //删除社区接口地址
	/**
	 * The same path is also stored in shareCommunityAltUrl, and editing one field does not change
	 * the other.
	 */
	public String shareCommunityUrl           = getBaseUrl()+ "api.php/community/sharecommunity"; //分享社区接口地址
	public String getMsgNum2Url               = getBaseUrl()+ "api.php/community/getmsgnum2";     //获取消息数量接口地址
	public String getMsgList2Url              = getBaseUrl()+ "api.php/community/getmsglist2";    //获取消息列表接口
	public String addCommentUrl               = getBaseUrl()+ "api.php/ccomment/addcomment";      //提交点评接口
	public String deleteCommentUrl            = getBaseUrl()+ "api.php/ccomment/delcomment";      //删除一个点评接口
	public String addPraiseUrl                = getBaseUrl()+ "api.php/ccomment/addpraise";       //点赞一个评论
	public String setUserBackgroundUrl        = getBaseUrl()+ "api.php/user/setuserbackground";   //修改用户背景
	public String getHonorListUrl             = getBaseUrl()+ "api.php/honors/gethonorlist";		  //获取学生荣誉列表
	public String getOneHonorUrl              = getBaseUrl()+ "api.php/honors/getonehonor";		  //获取一个学生荣誉详情
	public String addHonorUrl                 = getBaseUrl()+ "api.php/honors/addhonor";		  //添加一个荣誉
	/**
	 * Same path as getStudentsUrl, so the two fields hold equal strings and reach the same
	 * endpoint.
	 */
	public String getStudentListUrl           = getBaseUrl()+ "api.php/student/getstudents";	  //获取所有学生列表
	public String getPrizeTypeUrl             = getBaseUrl()+ "api.php/honors/getprizetype";	  //获取学生荣誉奖项
	/**
	 * ShareDialog.shareHonor posts honor shares through this field rather than through
	 * shareCommunityUrl.
	 */
	public String shareCommunityAltUrl        = getBaseUrl()+ "api.php/community/sharecommunity";
	public String deleteHonorUrl              = getBaseUrl()+ "api.php/honors/delhonor";			  //删除一个荣誉
	
	
	

	/**
	 * Every field initializer calls this during construction, which is roughly a hundred calls per
	 * instance, and the result is not cached. YZApplication.getInstance() must already be set
	 * before the first getInstance(), or construction fails. Whatever getServerHost() returns
	 * becomes the prefix of every endpoint.
	 */
	public String getBaseUrl(){
		return YZApplication.getInstance().getServerHost();
	}

	/**
	 * Lazily builds the shared instance on first use. The unlocked null test keeps later calls
	 * from taking the lock. The second test inside the lock stops two threads that both saw null
	 * from each constructing an instance.
	 */
	public static ApiUrls getInstance() {
		if (instance == null) {
			synchronized (ApiUrls.class) {
				if (instance == null) {
					// If construction throws, instance is left null, so the next getInstance()
					// call attempts construction again.
					instance = new ApiUrls();
				}
			}
		}
		// Once non-null, returns whatever was built or last stored by setInstance, even if the
		// server host has changed since.
		return instance;
	}

	/**
	 * Passing null makes the next getInstance() build a fresh instance from the current host;
	 * passing a prepared object makes every caller use its addresses.
	 */
	public static void setInstance(ApiUrls apiUrls) {
		ApiUrls.instance = apiUrls;
	}
	
	
}
