/*
 * Fetches home-screen, booking, payment and student data from the server and turns each JSON reply
 * into a ReturnData. Each public method looks up an endpoint on the Config singleton and sends the
 * caller's name-value pairs through HttpClientManager.getDataFromServer. It then copies code and
 * msg from the reply's top-level object and maps its data member into model objects, either field
 * by field or with Gson. The methods keep no state between calls and can be called in any order. A
 * null reply sets errcode 555; a JSONException is printed and the partly filled ReturnData is
 * still returned.
 */
package com.gardano.yzw.datasyn;

import com.google.gson.Gson;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.model.Banner;
import com.gardano.yzw.model.ClassBaseList;
import com.gardano.yzw.model.ClassList;
import com.gardano.yzw.model.ClassYuyue;
import com.gardano.yzw.model.Classes;
import com.gardano.yzw.model.Courses;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.model.SchoolRoom;
import com.gardano.yzw.model.SecondData;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.model.WXPay;
import com.gardano.yzw.model.ZfbPay;
import com.gardano.yzw.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.ralrefen.library.network.HttpClientManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataSyn extends BaseDataSyn{

	/**
	 * 获得舞种列表
	 */
	public ReturnData<List<Dance>> getDanceFromServer(List<NameValuePair> nvps) {
		ReturnData<List<Dance>> rd = new ReturnData<List<Dance>>();
		String jsonStr = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_DANCE, nvps);
		// A null reply is the only case that sets errcode here; code, msg and data then stay
		// unset.
		if (jsonStr == null) {
			rd.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				// data is read as text and parsed again as an array. If it is missing or is not
				// array text, the parse throws and data stays unset while code and msg are already
				// filled.
				String danceStr = obj.getString("data");
				JSONArray danceja = new JSONArray(danceStr);
				List<Dance> list = new ArrayList<Dance>();
				for (int i = 0; i < danceja.length(); i++) {
					JSONObject joa = danceja.getJSONObject(i);
					Dance da = new Dance();
					da.setDance_id(joa.getString("dance_id"));
					da.setName(joa.getString("name"));
					list.add(da);
				}
				rd.setData(list);
				return rd;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached on a null reply or after a caught JSONException.
		return rd;
	}

	/**
	 * 获得Courses列表
	 * 
	 */
	public ReturnData<SecondData> getCourseListFromServer(
			List<NameValuePair> nvps) {
		ReturnData<SecondData> rd = new ReturnData<SecondData>();
		String jsonStr = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_COURSE_LIST, nvps);
		if (jsonStr == null) {
			rd.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				// data must be an object holding both a banners array and a courses array. If
				// either is missing, the exception skips setData, so the caller gets code and msg
				// without data.
				JSONObject data = obj.getJSONObject("data");
				SecondData sd = new SecondData();
				JSONArray bannersja = data.getJSONArray("banners");
				List<Banner> listBanner = new ArrayList<Banner>();
				for (int i = 0; i < bannersja.length(); i++) {
					JSONObject joa = bannersja.getJSONObject(i);
					Banner ba = new Banner();
					ba.setTitle(joa.getString("title"));
					ba.setImage(joa.getString("image"));
					ba.setLink_url(joa.getString("link_url"));
					ba.setCategory(joa.getString("category"));
					ba.setCorrelate(joa.getString("correlate"));
					ba.setDance_id(joa.getString("dance_id"));
					listBanner.add(ba);
				}
				sd.setBanners(listBanner);
				
				JSONArray coursesja = data.getJSONArray("courses");
				List<Courses> listCourse = new ArrayList<Courses>();
				for (int i = 0; i < coursesja.length(); i++) {
					JSONObject joc = coursesja.getJSONObject(i);
					// Each course object goes through getCourseModel, the same mapping
					// getDetailCourseFromServer uses for a single course.
					listCourse.add(getCourseModel(joc));
				}
				sd.setCourses(listCourse);
				rd.setData(sd);
				return rd;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rd;
	}

	/**
	 * Only code and msg reach the caller; the data member is printed to the log but never parsed
	 * or stored.
	 */
	public ReturnData getTeacherListFromServer(List<NameValuePair> nvps) {
		ReturnData<List<Dance>> rd = new ReturnData<List<Dance>>();
		String jsonStr = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_TEACHER_LIST, nvps);
		if (jsonStr == null) {
			rd.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				System.out
						.println("==========HomeDataSyn getTeacherListFromServer()=============");
				// getInt needs code to be numeric; if it is not, the exception is caught after
				// code and msg are already set.
				LogUtils.SystemOut(obj.getInt("code") + "  " + obj.getString("msg")
						+ "  " + obj.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rd;
	}

	/**
	 * 获取教室列表
	 */
	public ReturnData<List<SchoolRoom>> getShoolRoomListFromServer(
			List<NameValuePair> nvps) {
		ReturnData<List<SchoolRoom>> rd = new ReturnData<List<SchoolRoom>>();
		String jsonStr = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_SCHOOLROOM, nvps);
		if (jsonStr == null) {
			rd.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				JSONArray dataja = obj.getJSONArray("data");
				List<SchoolRoom> list = new ArrayList<SchoolRoom>();
				for (int i = 0; i < dataja.length(); i++) {
					// Every entry must carry all five keys; one missing key aborts the whole list,
					// not just that room.
					JSONObject joa = dataja.getJSONObject(i);
					SchoolRoom g = new SchoolRoom();
					g.setRoom_id(joa.getString("room_id"));
					g.setName(joa.getString("name"));
					g.setLocale(joa.getString("locale"));
					g.setLatitude(joa.getString("latitude"));
					g.setLongitude(joa.getString("longitude"));
					list.add(g);
				}
				rd.setData(list);
				System.out
						.println("==========HomeDataSyn getShoolRoomListFromServer()=============");
				LogUtils.SystemOut(obj.getInt("code") + "  " + obj.getString("msg")
						+ "  " + obj.getString("data"));
				return rd;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rd;
	}

	/**
	 * Reads a week timetable. data.class_list is an object of eight arrays keyed Rmd, Sat, Sun,
	 * Mon, Tues, Wed, Thur and Fri, and getClassList turns each one into a Classes list. All eight
	 * keys are required: a missing one throws before setData, so rd carries only code and msg.
	 */
	public ReturnData<ClassBaseList> getClassesListFromServer(
			List<NameValuePair> nvps) {
		ReturnData<ClassBaseList> rd = new ReturnData<ClassBaseList>();
		String jsonStr = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_CLASSES, nvps);
		if (jsonStr == null) {
			rd.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				JSONObject data = obj.getJSONObject("data");
				LogUtils.SystemOut(data.toString());
				ClassBaseList cbl = new ClassBaseList();
				cbl.setCourse_name(data.getString("course_name"));
				JSONObject classlist = data.getJSONObject("class_list");
				ClassList cl = new ClassList();
				cl.setRmd(getClassList(classlist.getJSONArray("Rmd")));
				cl.setSat(getClassList(classlist.getJSONArray("Sat")));
				cl.setSun(getClassList(classlist.getJSONArray("Sun")));
				cl.setMon(getClassList(classlist.getJSONArray("Mon")));
				cl.setTues(getClassList(classlist.getJSONArray("Tues")));
				cl.setWed(getClassList(classlist.getJSONArray("Wed")));
				cl.setThur(getClassList(classlist.getJSONArray("Thur")));
				cl.setFri(getClassList(classlist.getJSONArray("Fri")));
				cbl.setClass_list(cl);
				rd.setData(cbl);
				System.out
						.println("==========HomeDataSyn getClassesListFromServer()=============");
				LogUtils.SystemOut(obj.getInt("code") + "  " + obj.getString("msg")
						+ "  " + obj.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rd;
	}

	/**
	 * 获得课程详情
	 * 
	 */
	public ReturnData<Courses> getDetailCourseFromServer(
			List<NameValuePair> nvps) {
		ReturnData<Courses> rd = new ReturnData<Courses>();
		String jsonStr = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_COURSE_DETAIL, nvps);
		if (jsonStr == null) {
			rd.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				JSONObject data = obj.getJSONObject("data");
				// The single course sits under data.courses, one level deeper than in the list
				// reply, and is built by the same getCourseModel as each entry of the course list.
				JSONObject jod = data.getJSONObject("courses");
				Courses c = getCourseModel(jod);
				rd.setData(c);
				System.out
						.println("==========HomeDataSyn getCourseDetailFromServer()=============");
				LogUtils.SystemOut(obj.getInt("code") + "  " + obj.getString("msg")
						+ "  " + obj.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rd;
	}

	/**
	 * Same endpoint and parsing as getShoolRoomListFromServer; only the log label differs.
	 */
	public ReturnData<List<SchoolRoom>> getYuyueShoolRoomListFromServer(List<NameValuePair> nvps) {
ReturnData<List<SchoolRoom>> rd = new ReturnData<List<SchoolRoom>>();
		
		String jsonStr = HttpClientManager.getDataFromServer(Config.getInstance().H_GET_SCHOOLROOM, nvps);
		if(jsonStr == null) {
			rd.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				
				JSONArray dataja = obj.getJSONArray("data");
				List<SchoolRoom> list = new ArrayList<SchoolRoom>();
				for (int i = 0; i < dataja.length(); i++) {
					JSONObject joa = dataja.getJSONObject(i);
					SchoolRoom g = new SchoolRoom();
					g.setRoom_id(joa.getString("room_id"));
					g.setName(joa.getString("name"));
					g.setLocale(joa.getString("locale"));
					g.setLatitude(joa.getString("latitude"));
					g.setLongitude(joa.getString("longitude"));
					list.add(g);
				}
				rd.setData(list);
				
				System.out.println("==========HomeDataSyn getYuyueShoolRoomListFromServer()=============");
				LogUtils.SystemOut(obj.getInt("code") + "  " + obj.getString("msg") + "  " + obj.getString("data"));
				return rd;
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		return rd;
	}

	/**
	 * Uses the same H_GET_CLASSES endpoint as getClassesListFromServer but expects data.class_list
	 * to be a flat array rather than an object keyed by day. An object there throws JSONException
	 * and leaves data unset.
	 */
	public ReturnData<ClassYuyue> getYuyueClassFromServer(List<NameValuePair> nvps) {
ReturnData<ClassYuyue> rd = new ReturnData<ClassYuyue>();
		
		String jsonStr = HttpClientManager.getDataFromServer(Config.getInstance().H_GET_CLASSES, nvps);
		if(jsonStr == null) {
			rd.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				
				JSONObject data = obj.getJSONObject("data");
				ClassYuyue cyy = new ClassYuyue();
				cyy.setCourse_name(data.getString("course_name"));
				JSONArray classlist = data.getJSONArray("class_list");
				List<Classes> list = new ArrayList<Classes>();
				for (int i = 0; i < classlist.length(); i++) {
					// fails with JSONException if the entry is not an object
					classlist.getJSONObject(i);
					
					// A new Gson is made for each entry and parses the string that getString
					// returns for it. A Gson parse error is unchecked, so the catch below does not
					// handle it.
					Gson gson = new Gson();
					Classes c = gson.fromJson(classlist.getString(i), Classes.class);
					list.add(c);
				}
				cyy.setClass_list(list);

				rd.setData(cyy);
				
				System.out.println("==========HomeDataSyn getYuyueClassFromServer()=============");
				LogUtils.SystemOut(obj.getInt("code") + "  " + obj.getString("msg") + "  " + obj.getString("data"));
				return rd;
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		return rd;
	}

	/**
	 * An empty reply string also counts as no reply here. Without this check it would reach the
	 * JSONObject constructor, which throws on empty text.
	 */
	public ReturnData getYuyueFromServer(List<NameValuePair> nvps) {
		ReturnData rd = new ReturnData();
		String jsonStr = HttpClientManager.getDataFromServer(Config.getInstance().H_ORDER_COURSE, nvps);
		if(jsonStr == null || jsonStr.equals("")) {
			rd.setErrcode(555);
		}
		else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				// data is kept as raw text in an untyped ReturnData, so callers must cast it.
				rd.setData(obj.getString("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		return rd;
	}

	/**
	 * paytype picks the payment model built from data. "1" gives a ZfbPay holding param, "2" gives
	 * a WXPay with seven fields, and any other value leaves data unset while code and msg are
	 * filled. paytype must not be null, because equals is called on it and only JSONException is
	 * caught.
	 */
	public ReturnData getbuyCourseFromServer(List<NameValuePair> nvps, String paytype) {
		ReturnData rd = new ReturnData();
		String jsonStr = HttpClientManager.getDataFromServer(Config.getInstance().H_BUY_COURSE, nvps);
		if(jsonStr == null){
			rd.setErrcode(555);
		}
		else{
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				JSONObject data =obj.getJSONObject("data");
				if(paytype.equals("1")) {
					ZfbPay pay = new ZfbPay();
					pay.setParam(data.getString("param"));
					rd.setData(pay);
				}
				else if(paytype.equals("2")) {
					WXPay zf = new WXPay();
					zf.setNoncestr(data.getString("noncestr"));
					// The reply key package is stored through setPackages, separately from the
					// packageValue key read below.
					zf.setPackages(data.getString("package"));
					zf.setPartnerid(data.getString("partnerid"));
					zf.setPrepayid(data.getString("prepayid"));
					zf.setTimestamp(data.getString("timestamp"));
					zf.setSign(data.getString("sign"));
					zf.setPackageValue(data.getString("packageValue"));
					rd.setData(zf);
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		return rd;
	}

	public ReturnData<List<Student>> getStudentListFromServer(List<NameValuePair> nvps) {
		ReturnData<List<Student>> rd = new ReturnData<List<Student>>();
		String jsonStr = HttpClientManager.getDataFromServer(Config.getInstance().S_STUDNET_LIST, nvps);
		if(jsonStr == null) {
			rd.setErrcode(555);
		} else {		
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				JSONArray data = obj.getJSONArray("data");
				List<Student> list = new ArrayList<Student>();
				for(int i = 0; i < data.length(); i++) {
					
					// Each entry is read back as a string, logged, and mapped to Student by a
					// fresh Gson. A JSONException on any entry drops the whole list.
					String json = data.getString(i);
					LogUtils.SystemOut("======json=======");
					LogUtils.SystemOut(json);
					
					Gson gson = new Gson();
					Student s = gson.fromJson(json, Student.class);
					list.add(s);
				}
				rd.setData(list);				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		return rd;
	}

	/**
	 * Reports only code and msg; any data member in the reply is ignored.
	 */
	public ReturnData getStudentDelFromServer(List<NameValuePair> nvps) {
		ReturnData rd = new ReturnData();
		
		String jsonStr = HttpClientManager.getDataFromServer(Config.getInstance().S_STUDNET_DEL, nvps);
		if(jsonStr == null) {
			rd.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return rd;
	}

	/**
	 * Maps a JSON array of class objects to Classes with Gson. The try wraps the whole loop, so a
	 * JSONException at entry j returns the entries before j and drops the rest. An empty array
	 * gives an empty list, never null.
	 */
	private List<Classes> getClassList(JSONArray jarmd) {
		List<Classes> list = new ArrayList<Classes>();
		try {
			for (int j = 0; j < jarmd.length(); j++) {
				Gson gson = new Gson();
				Classes crmd = gson.fromJson(jarmd.getString(j), Classes.class);
				list.add(crmd);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
