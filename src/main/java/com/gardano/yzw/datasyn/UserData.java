/*
 * Offers one entry point per user-account request, each taking a user agent string and a JSON
 * string. Each one packs them with the inherited listParams and hands the resulting pair list to
 * the matching UserDataSyn call. The methods do no parsing or checking of their own: the
 * ReturnData they return comes straight from UserDataSyn, so the caller must read error codes,
 * messages and data from it. Only completeRegist uses the shared static UserDataSyn, and
 * startRegister calls a static method on UserDataSyn. Every other method builds a fresh
 * UserDataSyn per call.
 */
package com.gardano.yzw.datasyn;

import com.gardano.yzw.model.MyClass;
import com.gardano.yzw.model.MyOrder;
import com.gardano.yzw.model.MyYueyue;
import com.gardano.yzw.model.News;
import com.gardano.yzw.model.Notice;
import com.gardano.yzw.model.Teacher;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.Version;

import java.util.List;

public class UserData extends BaseData{
	/**
	 * Shared by every UserData instance and created once when the class loads. Only completeRegist
	 * reads it, because the other instance methods declare a local of the same name that hides it.
	 */
	private static UserDataSyn userDataSyn =  new UserDataSyn();

	/**
	 * Static, so it can be called without a UserData instance; it goes through the static
	 * UserDataSyn.startRegistFromServer rather than through any UserDataSyn object.
	 */
	public static ReturnData startRegister(String useragent, String json) {
		return UserDataSyn.startRegistFromServer(listParams(useragent, json));
	}
	
	public ReturnData<UserBean> completeRegist(String useragent, String json){
		return userDataSyn.completeRegistFromServer(listParams(useragent, json));
	}
	
	public ReturnData resendVerifyCode(String useragent, String json){
		// This local shadows the static field of the same name, so the request runs on a new
		// UserDataSyn, as in each method below.
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.resendVerifyCodeFromServer(listParams(useragent, json));
	}

	public ReturnData<UserBean> checkLogin(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.checkLoginFromServer(listParams(useragent, json));
	}
	public ReturnData<UserBean> getUserInfoByToken(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.getUserInfoByTokenFromServer(listParams(useragent, json));
	}
	public ReturnData passFind(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.passFindFromServer(listParams(useragent, json));
	}
	public ReturnData loginout(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.loginoutFromServer(listParams(useragent, json));
	}
	public ReturnData<UserBean> passwordReset(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.passwordResetFromServer(listParams(useragent, json));
	}
	public ReturnData<Version> checkVerison(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.checkVerisonFromServer(listParams(useragent, json));
	}
	public ReturnData feedback(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.feedbackFromServer(listParams(useragent, json));
	}
	public ReturnData<UserBean> changeName(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.changeNameFromServer(listParams(useragent, json));
	}
	public ReturnData<UserBean> changeIcon(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.changeIconFromServer(listParams(useragent, json));
	}
	public ReturnData<UserBean> checkVerify(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.checkVerifyFromServer(listParams(useragent, json));
	}
	
	/**
	 * Returns teachers for the collected items, not a generic list.
	 */
	public ReturnData<List<Teacher>> getShoucangList(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.getShoucangListFromServer(listParams(useragent, json));
	}
	
	public ReturnData<List<MyYueyue>> getYuyueList(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.getYuyueListFromServer(listParams(useragent, json));
	}
	
	public ReturnData<List<MyOrder>> getMyOrderList(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.getMyOrderListFromServer(listParams(useragent, json));
	}
	public ReturnData<List<Notice>> getMyNotice(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.getMyNoticeFromServer(listParams(useragent, json));
	}
	
	/**
	 * Delegates to getMyNoticeNumFromServer, and the value in data is typed as a String, not as a
	 * number.
	 */
	public ReturnData<String> getNewNoticeNum(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.getMyNoticeNumFromServer(listParams(useragent, json));
	}
	
	public ReturnData<List<News>> getNews(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.getNewsFromServer(listParams(useragent, json));
	}

	public ReturnData<List<MyClass>> getMyClassList(String useragent, String json) {
		UserDataSyn userDataSyn = new UserDataSyn();
		return userDataSyn.getMyClassListFromServer(listParams(useragent, json));
	}

}
