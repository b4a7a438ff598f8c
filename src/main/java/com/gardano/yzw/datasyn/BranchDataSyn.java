/*
 * Fetches branch data over HTTP and parses the JSON reply into a ReturnData. Each method sends the
 * params to a URL from Config through HttpClientManager, sets errcode 555 when no body comes back,
 * then copies "code" and "msg" before reading "data". How a later parse failure shows up differs
 * between the methods.
 */
package com.gardano.yzw.datasyn;

import com.google.gson.Gson;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.ralrefen.library.network.HttpClientManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchDataSyn extends BaseDataSyn {
	
	public ReturnData<List<Branch>> getBranchListFromServer(
			List<NameValuePair> params) {
		ReturnData<List<Branch>> returnData = new ReturnData<List<Branch>>();
		String getDataFromServer = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_BRANCH_LIST, params);
		if (getDataFromServer == null) {
			returnData.setErrcode(555);// 查询网络错误
		} else {
			// Marks that code and msg were read; a JSONException after this point leaves errcode
			// unset, so the caller sees the server's code and msg with no data.
			boolean parsed = false;
			try {
				JSONObject obj = new JSONObject(getDataFromServer);

				returnData.setCode(obj.getString("code"));
				returnData.setMsg(obj.getString("msg"));
				parsed = true;

				JSONArray array = obj.getJSONArray("data");
				LogUtils.SystemOut("branch list data: " + obj.getString("data"));
				List<Branch> list = new ArrayList<Branch>();
				Gson gson = new Gson();

				
				for (int i = 0; i < array.length(); i++) {
					// Each element is turned back into JSON text by getString and mapped onto
					// Branch fields by Gson, not through getBranchModel.
					Branch br = gson.fromJson(
							array.getString(i), Branch.class);
					list.add(br);
				}
				returnData.setData(list);
				System.out.println("==========BranchDataSyn getBranchListFromServer()=============");		
				LogUtils.SystemOut(obj.getString("code") + "  " + obj.getString("msg") + "  " );

			} catch (JSONException e) {
				e.printStackTrace();
				if (!parsed) {
					returnData.setErrcode(555);
				}
			}
		}
		return returnData;
	}
	
	public ReturnData<Boolean> branchShouCangFromServer(
			List<NameValuePair> params) {
		ReturnData<Boolean> returnData = new ReturnData<Boolean>();
		String getDataFromServer = HttpClientManager.getDataFromServer(
				Config.getInstance().H_BRANCH_COLLECT, params);
		if (getDataFromServer == null) {
			returnData.setErrcode(555);// 查询网络错误
		} else {
			try {
				JSONObject obj = new JSONObject(getDataFromServer);

				returnData.setCode(obj.getString("code"));
				returnData.setMsg(obj.getString("msg"));

				Boolean data = obj.getBoolean("data");
				returnData.setData(data);
				
				System.out.println("==========BranchDataSyn getBranchListFromServer()=============");		
				LogUtils.SystemOut(obj.getString("code") + "  " + obj.getString("msg") + "  " );

			} catch (JSONException e) {
				e.printStackTrace();
				// Set on any JSONException, even one thrown after code and msg were copied, e.g.
				// when "data" is not a boolean.
				returnData.setErrcode(555);
			}
		}
		return returnData;
	}
	
	public ReturnData<Branch> getBranchDetailFromServer(
			List<NameValuePair> params) {
		ReturnData<Branch> returnData = new ReturnData<Branch>();
		String getDataFromServer = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_BRANCH_DETAIL, params);
		if (getDataFromServer == null) {
			returnData.setErrcode(555);// 查询网络错误
		} else {
			try {
				JSONObject obj = new JSONObject(getDataFromServer);

				returnData.setCode(obj.getString("code"));
				returnData.setMsg(obj.getString("msg"));

				JSONObject jo = obj.getJSONObject("data");
				// getBranchModel catches its own key errors, so a partly filled Branch does not
				// lead to errcode 555; only a missing or non-object "data" does.
				returnData.setData(getBranchModel(jo));
				
				System.out.println("==========BranchDataSyn getBranchDetailFromServer()=============");		
				LogUtils.SystemOut(obj.getString("code") + "  " + obj.getString("msg") + "  " + obj.getString("data"));

			} catch (JSONException e) {
				e.printStackTrace();
				returnData.setErrcode(555);
			}
		}
		return returnData;
	}
}
