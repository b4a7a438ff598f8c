/*
 * Wraps each user-facing server call in one method. Each method posts the caller's name-value
 * pairs through HttpClientManager to an endpoint URL taken from the Config singleton, then turns
 * the JSON reply into a ReturnData. A null reply sets errcode 555. Otherwise the top-level code
 * and msg are copied before the data field is read, and data is then converted by Gson, by
 * GsonUtils, or by reading fields one by one into model objects. Every method catches
 * JSONException and prints it, so callers get whatever fields were filled before the failure. The
 * class declares no fields, and each call builds its own parser objects, so calls share no state
 * and need no order.
 */
package com.gardano.yzw.datasyn;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.gardano.yzw.dances.util.GsonUtils;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.model.MyClass;
import com.gardano.yzw.model.MyOrder;
import com.gardano.yzw.model.MyYueyue;
import com.gardano.yzw.model.News;
import com.gardano.yzw.model.Notice;
import com.gardano.yzw.model.SchoolRoom;
import com.gardano.yzw.model.Teacher;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.Version;
import com.gardano.yzw.util.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.ralrefen.library.network.HttpClientManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getTeacherModel, used by getShoucangListFromServer, is not declared here and is called
 * unqualified, so it comes from BaseDataSyn or a class above it; all other parsing is written
 * inline.
 */
public class UserDataSyn extends BaseDataSyn {
	
	/**
	 * Static, unlike the other methods, so it is called without an instance. Only code and msg
	 * reach the caller. data is read just for logging, yet getString still throws when the key is
	 * absent, which ends in the catch below.
	 */
	public static ReturnData startRegistFromServer(List<NameValuePair> params){
		ReturnData returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().U_REGISTER, params);
		// 555 is set only when HttpClientManager returns no text; in that case this method sets
		// neither code nor msg.
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				 jsonObject = new JSONObject(responseDate);
				 // code and msg are stored before anything else is read, so a reply that fails
				 // later on data still returns the server's code and msg.
				 returnData.setCode(jsonObject.getString("code"));
				 returnData.setMsg(jsonObject.getString("msg"));

				 String data = jsonObject.getString("data");
				 LogUtils.SystemOut("user data from server========register: " +
				 data);


				LogUtils.SystemOut(
						"==========UserDataSyn startRegistFromServer()=============");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  "
						);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return returnData;
 
	}
	/**
	 * Posts to the same SMS-code check endpoint as checkVerifyFromServer and converts data into a
	 * UserBean.
	 */
	public ReturnData<UserBean> completeRegistFromServer(List<NameValuePair> params){
		ReturnData<UserBean>returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().U_SMSCODE_CHECK, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				 jsonObject = new JSONObject(responseDate);
				 returnData.setCode(jsonObject.getString("code"));
				 returnData.setMsg(jsonObject.getString("msg"));

				 // When data is an object, getString returns its JSON text, which Gson then parses
				 // again into a UserBean.
				 String data = jsonObject.getString("data");
				 LogUtils.SystemOut("user data from server========: " +
				 data);
				
				 
				 if(data!=null){
					 // Gson reports bad input with JsonSyntaxException. It is caught here, so a
					 // malformed data payload leaves data unset.
					 Gson gson=new Gson();
					 try {
						UserBean u= gson.fromJson(data, UserBean.class);
						 returnData.setData(u);
					 } catch (JsonSyntaxException ex) {
						LogUtils.SystemOut("gson 解析异常");
					 }
				 }

				LogUtils.SystemOut(
						"==========UserDataSyn completeRegistFromServer()=============");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  "
						);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
 
		return returnData;

	}
	
	/**
	 * Only code and msg are read, so a reply with no data key parses fully here.
	 */
	public ReturnData resendVerifyCodeFromServer(List<NameValuePair> params){
		ReturnData returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().U_SMSCODE_RESEND, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				 jsonObject = new JSONObject(responseDate);
				 returnData.setCode(jsonObject.getString("code"));
				 returnData.setMsg(jsonObject.getString("msg"));

				LogUtils.SystemOut("=====UserDataSyn resendVerifyCodeFromServer()===");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")
						);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return returnData;
	}
	
	/**
	 * Parsing matches completeRegistFromServer, but the request goes to U_LOGIN. A malformed data
	 * payload is caught as JsonSyntaxException and logged, which leaves data unset while code and
	 * msg are kept.
	 */
	public ReturnData<UserBean> checkLoginFromServer(List<NameValuePair> params){
		ReturnData<UserBean>returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().U_LOGIN, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				 jsonObject = new JSONObject(responseDate);
				 returnData.setCode(jsonObject.getString("code"));
				 returnData.setMsg(jsonObject.getString("msg"));

				 String data = jsonObject.getString("data");
				 LogUtils.SystemOut("user data from server========: " +
				 data);
				 if(data!=null){
					 Gson gson=new Gson();
					 try {
						UserBean u= gson.fromJson(data, UserBean.class);
						 returnData.setData(u);
					 } catch (JsonSyntaxException ex) {
						LogUtils.SystemOut("gson 解析异常");
					 }
				 }
				LogUtils.SystemOut(
						"==========UserDataSyn checkLoginFromServer()=============");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  "
						);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
 
		return returnData;
		
	}

	/**
	 * Nothing is logged here, and no JsonSyntaxException handler is present. A data payload that
	 * Gson rejects leaves the method as that unchecked exception, because the catch below takes
	 * only JSONException.
	 */
	public ReturnData<UserBean> getUserInfoByTokenFromServer(List<NameValuePair> params) {
		ReturnData<UserBean> returnData = new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().U_GET_USER_BY_OTKEN, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				jsonObject = new JSONObject(responseDate);
				returnData.setCode(jsonObject.getString("code"));
				returnData.setMsg(jsonObject.getString("msg"));


				String data = jsonObject.getString("data");
				if (data != null) {
					Gson gson = new Gson();
					UserBean u = gson.fromJson(data, UserBean.class);
					returnData.setData(u);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return returnData;
	}

	/**
	 * Reads only code and msg, so the caller learns the outcome from the server's code alone.
	 */
	public ReturnData passFindFromServer(List<NameValuePair> params){
		ReturnData returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().U_PASS_FIND, params);
		
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				 jsonObject = new JSONObject(responseDate);
				 returnData.setCode(jsonObject.getString("code"));
				 returnData.setMsg(jsonObject.getString("msg"));

				LogUtils.SystemOut("=====UserDataSyn passFindFromServer()===");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")
						);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
 
		return returnData;
	}

	/**
	 * Like passFindFromServer, it reads only code and msg and never touches data.
	 */
	public ReturnData loginoutFromServer(List<NameValuePair> params){
		ReturnData returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().U_LOGIN_OUT, params);
		
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				 jsonObject = new JSONObject(responseDate);
				 returnData.setCode(jsonObject.getString("code"));
				 returnData.setMsg(jsonObject.getString("msg"));

				LogUtils.SystemOut("=====UserDataSyn passFindFromServer()===");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")
						);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
 
		return returnData;
	}
	/**
	 * Converts data without a null test or a Gson handler. A reply without data ends in the
	 * JSONException catch, and a payload that Gson rejects propagates to the caller.
	 */
	public ReturnData<UserBean> passwordResetFromServer(List<NameValuePair> params){
		ReturnData<UserBean> returnData = new ReturnData();
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().U_PWD_RESET, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(responseDate);
				returnData.setCode(obj.getString("code"));
				returnData.setMsg(obj.getString("msg"));

				String data = obj.getString("data");
				Gson gson = new Gson();
				UserBean u = gson.fromJson(data, UserBean.class);
				returnData.setData(u);

				LogUtils.SystemOut(
						"==========UserDataSyn passwordResetFromServer()=============");
				LogUtils.SystemOut(obj.getString("code") + "  " + obj.getString("msg")
						+ "  ");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return returnData;
 
	}
	/**
	 * Both a missing data key and a data value that is not an object end in the catch below, with
	 * code and msg already set.
	 */
	public ReturnData<Version> checkVerisonFromServer(List<NameValuePair> params) {
		ReturnData<Version> returnData = new ReturnData();
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().VERSION_CHECK, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(responseDate);
				returnData.setCode(obj.getString("code"));
				returnData.setMsg(obj.getString("msg"));

				// getJSONObject throws unless data is a JSON object. An array or a plain string
				// therefore skips the conversion and leaves data unset.
				JSONObject dataObject = obj.getJSONObject("data");
				String data = obj.getString("data");
				if (data != null) {
					// The conversion goes through GsonUtils instead of a local Gson instance, so
					// its failure handling is whatever GsonUtils does.
					Version v = GsonUtils.fromJson(obj.getString("data"), Version.class);
					returnData.setData(v);
				}
				LogUtils.SystemOut(
						"==========UserDataSyn checkLoginFromServer()=============");
				obj.getString("data");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return returnData;
	}
	/**
	 * Only code and msg are read, so a feedback reply needs no data key.
	 */
	public ReturnData feedbackFromServer(List<NameValuePair> params){
		ReturnData returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().OPINION_FEEDBACK, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				 jsonObject = new JSONObject(responseDate);
				 returnData.setCode(jsonObject.getString("code"));
				 returnData.setMsg(jsonObject.getString("msg"));

				LogUtils.SystemOut("=====UserDataSyn feedbackFromServer()===");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")
						);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
 
		return returnData;
		
	}
	
	/**
	 * Posts to U_EIDT_INFO, the same endpoint that changeIconFromServer uses, and parses the same
	 * way. Which profile field changes depends only on params. A JsonSyntaxException from Gson is
	 * not caught here.
	 */
	public ReturnData<UserBean> changeNameFromServer(List<NameValuePair> params){
		ReturnData<UserBean>returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().U_EIDT_INFO, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				 jsonObject = new JSONObject(responseDate);
				 returnData.setCode(jsonObject.getString("code"));
				 returnData.setMsg(jsonObject.getString("msg"));

				 String data = jsonObject.getString("data");
				 LogUtils.SystemOut("user data from server========: " +
				 data);
				
				 
				 if(data!=null){
					 Gson gson=new Gson();
					UserBean u= gson.fromJson(data, UserBean.class);
					 returnData.setData(u);
				 }

				LogUtils.SystemOut(
						"==========UserDataSyn changeNameFromServer()=============");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  "
						);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
 
		return returnData;
		
	}
	
	/**
	 * Uses the same U_SMSCODE_CHECK endpoint as completeRegistFromServer. It converts data with no
	 * null test, but it catches JsonSyntaxException, so a bad payload only leaves data unset.
	 */
	public ReturnData<UserBean>checkVerifyFromServer(List<NameValuePair> params){
		ReturnData<UserBean>returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().U_SMSCODE_CHECK, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				 jsonObject = new JSONObject(responseDate);
				 returnData.setCode(jsonObject.getString("code"));
				 returnData.setMsg(jsonObject.getString("msg"));

				 String data = jsonObject.getString("data");
				 Gson gson=new Gson();
				 try {
					UserBean u= gson.fromJson(data, UserBean.class);
					 returnData.setData(u);
				 } catch (JsonSyntaxException ex) {
					LogUtils.SystemOut("gson 解析异常");
				 }

				LogUtils.SystemOut(
						"==========UserDataSyn changeNameFromServer()=============");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  "
						);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
 
		return returnData;
		
	}
	/**
	 * data must be a JSON array; an object or a string makes getJSONArray throw. Elements become
	 * Teacher objects in array order. setData runs only after the loop, so any JSONException
	 * inside it leaves data unset instead of returning a partial list.
	 */
	public ReturnData<List<Teacher >>getShoucangListFromServer(List<NameValuePair>params){
		ReturnData<List<Teacher>>returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().H_TEACHER_GET_COLLECT, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				jsonObject = new JSONObject(responseDate);
				returnData.setCode(jsonObject.getString("code"));
				returnData.setMsg(jsonObject.getString("msg"));
				JSONArray array=jsonObject.getJSONArray("data");
				
				List<Teacher>list=new ArrayList();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					list.add(getTeacherModel(jo));
				}
				returnData.setData(list);
				LogUtils.SystemOut(
						"==========UserDataSyn getShoucangListFromServer()=============");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  "
						);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return returnData;
		
	}
	
	/**
	 * Every key read in the loop is required, because getString and getInt throw when a key is
	 * absent, and isover must convert to an int. One bad element sends control to the catch before
	 * setData runs, so the whole list is lost. For example, if 4 bookings come back and the third
	 * lacks week, data stays unset.
	 */
	public ReturnData<List<MyYueyue>> getYuyueListFromServer(List<NameValuePair> params){
		ReturnData<List<MyYueyue>>returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_BESPEAKLIST, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				jsonObject = new JSONObject(responseDate);
				returnData.setCode(jsonObject.getString("code"));
				returnData.setMsg(jsonObject.getString("msg"));
				
				JSONArray array=jsonObject.getJSONArray("data");
				LogUtils.SystemOut("yuyue list data: 1=======================");
				List<MyYueyue>list=new ArrayList();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i); 
					MyYueyue myy=new MyYueyue();
					myy.setBespeak_id(jo.getString("bespeak_id"));
					myy.setStart_lesson(jo.getString("start_lesson"));
					myy.setTitle(jo.getString("title"));
					myy.setOrder_time(jo.getString("order_time"));
					myy.setStart_time(jo.getString("start_time"));
					myy.setCourse_id(jo.getString("course_id"));
					myy.setLogo(jo.getString("logo"));
					myy.setWeek(jo.getString("week"));
					myy.setTeacher_name(jo.getString("teacher_name"));
					myy.setTeacher_id(jo.getString("teacher_id"));
					myy.setClass_name(jo.getString("class_name"));
					myy.setStudents(jo.getString("students"));
					myy.setIsover(jo.getInt("isover"));
					LogUtils.SystemOut(jo.getString("room_object"));
					
					
						
					
					
					// room_object may be a JSON boolean, which getString turns into "true" or
					// "false". Both values give a booking with no room. Any other value must be an
					// object, and its room_id, name, locale, latitude, longitude and course_id are
					// copied into a SchoolRoom. A string that is neither boolean word makes
					// getJSONObject throw and aborts the whole list.
					String roomObject=jo.getString("room_object");
					if(TextUtils.equals("false", roomObject)){
						
						myy.setRoom_object(null);
					}else if(TextUtils.equals("true", roomObject)){
						myy.setRoom_object(null);
					}else{
						JSONObject ro=jo.getJSONObject("room_object");
						SchoolRoom sr=new SchoolRoom();
						sr.setRoom_id(ro.getString("room_id"));
						sr.setName(ro.getString("name"));
						sr.setLocale(ro.getString("locale"));
						sr.setLatitude(ro.getString("latitude"));
						sr.setLongitude(ro.getString("longitude"));
						sr.setCourse_id(ro.getString("course_id"));
						myy.setRoom_object(sr);
					}
					
				
					list.add(myy);
				}
				returnData.setData(list);
				
				LogUtils.SystemOut(
						"==========UserDataSyn getYuyueListFromServer()=============");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  "
						);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return returnData;
		
	}
	
	/**
	 * Each element is read with getString, so an object comes back as its JSON text and is handed
	 * to Gson one at a time.
	 */
	public ReturnData<List<MyOrder>>getMyOrderListFromServer(List<NameValuePair> params){
		ReturnData<List<MyOrder>> returnData = new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().H_MY_ORDERLIST, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				jsonObject = new JSONObject(responseDate);
				returnData.setCode(jsonObject.getString("code"));
				returnData.setMsg(jsonObject.getString("msg"));

				JSONArray array = jsonObject.getJSONArray("data");
				List<MyOrder> list = new ArrayList();
				Gson gson = new Gson();
				for (int i = 0; i < array.length(); i++) {
					String sTemp = array.getString(i);
					// The per-element catch drops only the failing order. For example, 3 orders
					// with the second one malformed give a 2-element list, and code and msg are
					// still set.
					try {
						MyOrder order = gson.fromJson(sTemp,MyOrder.class);
						list.add(order);
					} catch (JsonSyntaxException ex) {
						LogUtils.SystemOut("gson 解析异常");
					}
				}
				returnData.setData(list);
				LogUtils.SystemOut(
						"==========UserDataSyn getMyOrderListFromServer()=============");
				// The log line reads data again as text, so an array reply is printed whole after
				// the list is stored.
				LogUtils.SystemOut(jsonObject.getString("code") + "  " + jsonObject.getString("msg") + "  "+jsonObject.getString("data"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		return returnData;
	}
	
	/**
	 * Each notice needs content, logo, name and message_timestamp. data must be an array, and any
	 * JSONException inside the loop leaves data unset because setData comes after the loop.
	 */
	public ReturnData<List<Notice>>getMyNoticeFromServer(List<NameValuePair>params){
		ReturnData<List<Notice>>returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_NOTICE, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				jsonObject = new JSONObject(responseDate);
				returnData.setCode(jsonObject.getString("code"));
				returnData.setMsg(jsonObject.getString("msg"));
				
				if(jsonObject.getString("data")!=null){
					JSONArray array=jsonObject.getJSONArray("data");
					List<Notice >list=new ArrayList();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i); 
						Notice n=new Notice();
						n.setContent(jo.getString("content"));
						n.setLogo(jo.getString("logo"));
						n.setName(jo.getString("name"));
						n.setMessage_timestamp(jo.getString("message_timestamp"));
						list.add(n);
					}
					returnData.setData(list);
				}else{
					returnData.setData(null);
				}
				LogUtils.SystemOut(
						"==========UserDataSyn getMyNoticeFromServer()=============");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  "+jsonObject.getString("data")
						);
				LogUtils.SystemOut(
						"==========UserDataSyn getMyNoticeFromServer() end =============");
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return returnData;
		
	}
	
	/**
	 * Returns the unread-message count as text, and the result falls back to "0" on every path
	 * that does not produce a count.
	 */
	public ReturnData<String> getMyNoticeNumFromServer(List<NameValuePair>params){
		ReturnData<String > returnData=new ReturnData<String>();
		// The default is set before the request, so a null reply or a JSONException still returns
		// "0" instead of no data.
		returnData.setData("0");
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_NEW_MSG_NUM, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				jsonObject = new JSONObject(responseDate);
				returnData.setCode(jsonObject.getString("code"));
				returnData.setMsg(jsonObject.getString("msg"));
				
				// A count is taken only when the stored code equals "200" exactly. For example, a
				// reply with code "401" yields "0" even if data holds msg_num.
				if(jsonObject.getString("data")!=null&&returnData.getCode().equals("200")){
					// data is reparsed from its text, so it must be an object with a msg_num key.
					// getString turns a number into text, so msg_num 3 gives "3", and an empty
					// string is replaced by "0".
					JSONObject jsonObject2=new JSONObject(jsonObject.getString("data"));
					String sMsgNum=jsonObject2.getString("msg_num");
					if(sMsgNum.equals("")||sMsgNum==null){
						sMsgNum="0";
					}
					returnData.setData(sMsgNum);
				}else{
					returnData.setData("0");
				}
				LogUtils.SystemOut(
						"==========UserDataSyn getMyNoticeNumFromServer()=============");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  "+jsonObject.getString("data")
						);
				LogUtils.SystemOut(
						"==========UserDataSyn getMyNoticeNumFromServer() end =============");
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return returnData;
		
	}
	
	/**
	 * Same endpoint and parsing as changeNameFromServer; params decide which field the server
	 * updates. A payload that Gson rejects propagates as an unchecked exception.
	 */
	public ReturnData<UserBean> changeIconFromServer(List<NameValuePair> params){
		ReturnData<UserBean>returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().U_EIDT_INFO, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {
			try {
				 jsonObject = new JSONObject(responseDate);
				 returnData.setCode(jsonObject.getString("code"));
				 returnData.setMsg(jsonObject.getString("msg"));

				 String data = jsonObject.getString("data");
				 LogUtils.SystemOut("user data from server========: " +
				 data);
				
				 
				 if(data!=null){
					 Gson gson=new Gson();
					UserBean u= gson.fromJson(data, UserBean.class);
					 returnData.setData(u);
				 }

				LogUtils.SystemOut(
						"==========UserDataSyn changeNameFromServer()=============");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  "
						);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
 
		return returnData;
		
	}
	
	/**
	 * Each element needs new_id, html_url, addtime, title, image_url and introduction. Because the
	 * list is stored only after the loop, one incomplete article leaves data unset.
	 */
	public ReturnData<List<News >>getNewsFromServer(List<NameValuePair>params){
		ReturnData<List<News >>returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_NEWS, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {

			try {
				jsonObject = new JSONObject(responseDate);
				returnData.setCode(jsonObject.getString("code"));
				returnData.setMsg(jsonObject.getString("msg"));
				
				JSONArray array=jsonObject.getJSONArray("data");
				List<News >list=new ArrayList();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i); 
					News n=new News();
					n.setNew_id(jo.getString( "new_id"));
					n.setHtml_url(jo.getString("html_url"));
					n.setAddtime(jo.getString("addtime"));
					n.setTitle(jo.getString("title"));
					n.setImage_url(jo.getString("image_url"));
					n.setIntroduction(jo.getString("introduction"));
					list.add(n);
				}
				returnData.setData(list);
				LogUtils.SystemOut(
						"==========UserDataSyn getNewsFromServer()=============");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  "
						);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return returnData;
	}
	/**
	 * Unlike the other list methods, this one hands the whole data text to Gson in one call
	 * instead of walking a JSONArray.
	 */
	public ReturnData<List<MyClass>> getMyClassListFromServer(List<NameValuePair>params){
		ReturnData<List<MyClass>> returnData=new ReturnData();
		JSONObject jsonObject;
		String responseDate = HttpClientManager.getDataFromServer(
				Config.getInstance().M_CLASS_LIST, params);
		if (responseDate == null) {
			returnData.setErrcode(555);
		} else {

			try {
				jsonObject = new JSONObject(responseDate);
				returnData.setCode(jsonObject.getString("code"));
				returnData.setMsg(jsonObject.getString("msg"));
				 String data=jsonObject.getString("data");
				 if(data!=null){
					 
					 
					 Gson gson=new Gson();
					// The anonymous TypeToken subclass keeps the element type, so Gson builds
					// MyClass objects instead of generic maps. If data is not a JSON array, Gson
					// throws an unchecked exception, which the JSONException catch does not take.
					List<MyClass> myclass= gson.fromJson(data, new TypeToken<List<MyClass>>(){}.getType());
					
					returnData.setData(myclass);
						
				 }
			
				LogUtils.SystemOut(
						"==========UserDataSyn getNewsFromServer()=============");
				LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  "
						);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return returnData;
		
	}
	
	/**
	 * Flattens only the top-level keys. Values come from getString, so numbers become text and
	 * nested objects or arrays become their JSON text. For example, {"a":1,"b":{"c":2}} maps a to
	 * "1" and b to "{\"c\":2}". A HashMap does not keep the input key order.
	 */
	private Map<String, String> getMapForJson(String jsonStr) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);

			@SuppressWarnings("unchecked")
			Iterator<String> keyIter = jsonObject.keys();
			String key;
			String value;
			Map<String, String> valueMap = new HashMap<String, String>();
			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = jsonObject.getString(key);
				valueMap.put(key, value);
			}
			return valueMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
