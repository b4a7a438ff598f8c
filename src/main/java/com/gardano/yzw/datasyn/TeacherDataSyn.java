/*
 * Fetches teacher data from the server and turns the JSON replies into ReturnData results. Each of
 * the three methods sends the caller's name-value pairs to one Config endpoint through
 * HttpClientManager and sets errcode 555 when no response string comes back. Otherwise it copies
 * the top-level code and msg before parsing data. A JSONException is printed and swallowed, so
 * callers always get a ReturnData back and must check errcode, code and data themselves. Teacher
 * objects are built by the inherited getTeacherModel.
 */
package com.gardano.yzw.datasyn;

import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.model.Teacher;
import com.gardano.yzw.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.ralrefen.library.network.HttpClientManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherDataSyn extends BaseDataSyn {

	/**
	 * Returns the teacher list; an empty data array yields an empty list rather than no data.
	 */
	public ReturnData<List<Teacher>> getTeacherListFromServer(
			List<NameValuePair> listPairs) {
		ReturnData<List<Teacher>> receiveData = new ReturnData<List<Teacher>>();

		String jsonObjectString = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_TEACHER_LIST, listPairs);

		if (jsonObjectString == null) {
			receiveData.setErrcode(555);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonObjectString);
				receiveData.setCode(jsonObject.getString("code"));
				receiveData.setMsg(jsonObject.getString("msg"));
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				LogUtils.SystemOut("teacher list data: " + jsonObject.getString("data"));
				List<Teacher> list = new ArrayList<Teacher>();
				// If any element is not an object, the loop stops with a JSONException and setData
				// is never reached, so only code and msg are left set.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					list.add(getTeacherModel(jsonObject2));
				}
				receiveData.setData(list);

				 System.out.println("==========TeacherDataSyn getTeacherListFromServer()=============");
	             LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  ");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return receiveData;
	}
	
	/**
	 * Sends a collect request and stores the boolean from data. If data is missing or can't be
	 * read as a boolean, the exception leaves data unset while code and msg are already filled.
	 */
	public ReturnData<Boolean> teachShouCangFromServer(
			List<NameValuePair> listPairs) {
		ReturnData<Boolean> receiveData = new ReturnData<Boolean>();
		
		String jsonObjectString = HttpClientManager.getDataFromServer(
				Config.getInstance().H_TEACHER_COLLECT, listPairs);

		if (jsonObjectString == null) {
			receiveData.setErrcode(555);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonObjectString);
				receiveData.setCode(jsonObject.getString("code"));
				receiveData.setMsg(jsonObject.getString("msg"));
				
				Boolean data = jsonObject.getBoolean("data");
				receiveData.setData(data);

				 System.out.println("==========TeacherDataSyn getTeacherListFromServer()=============");
	             LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  ");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return receiveData;
	}

	/**
	 * Returns a single teacher. Here data must be a JSON object, not an array, or getJSONObject
	 * throws and data stays unset.
	 */
	public ReturnData<Teacher> getTeacherDetailFromServer(
			List<NameValuePair> listPairs) {
		ReturnData<Teacher> receiveData = new ReturnData<Teacher>();

		String jsonObjectString = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_TEACHER_DETAIL, listPairs);

		if (jsonObjectString == null) {
			receiveData.setErrcode(555);
		} else {

			try {
				JSONObject jsonObject = new JSONObject(jsonObjectString);
				receiveData.setCode(jsonObject.getString("code"));
				receiveData.setMsg(jsonObject.getString("msg"));

				JSONObject jsonObject2 = jsonObject.getJSONObject("data");
				receiveData.setData(getTeacherModel(jsonObject2));

				 System.out.println("==========TeacherDataSyn getTeacherDetailFromServer()=============");
	             LogUtils.SystemOut(jsonObject.getString("code")+"  "+jsonObject.getString("msg")+"  "+jsonObject.getString("data"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return receiveData;
	}

}
