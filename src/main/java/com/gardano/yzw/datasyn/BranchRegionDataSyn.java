/*
 * Fetches the branch region list over HTTP, returning errcode 555 when no body arrives and
 * otherwise the reply's code, msg and a list of BranchRegion parsed by Gson.
 */
package com.gardano.yzw.datasyn;

import com.google.gson.Gson;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.model.BranchRegion;
import com.gardano.yzw.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.ralrefen.library.network.HttpClientManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchRegionDataSyn extends BaseDataSyn {
	
	public ReturnData<List<BranchRegion>> getBranchRegionListFromServer(
			List<NameValuePair> params) {
		ReturnData<List<BranchRegion>> returnData = new ReturnData<List<BranchRegion>>();
		String getDataFromServer = HttpClientManager.getDataFromServer(
				Config.getInstance().H_GET_BRANCH_REGION_LIST, params);
		if (getDataFromServer == null) {
			returnData.setErrcode(555);// 查询网络错误
		} else {
			try {
				JSONObject obj = new JSONObject(getDataFromServer);

				returnData.setCode(obj.getString("code"));
				returnData.setMsg(obj.getString("msg"));

				JSONArray array = obj.getJSONArray("data");
				LogUtils.SystemOut("branchRegion list data: " + obj.getString("data"));
				List<BranchRegion> list = new ArrayList<BranchRegion>();
				Gson gson = new Gson();
				
				// Elements map onto BranchRegion by Gson field names; getBranchRegionModel is not
				// used here.
				for (int i = 0; i < array.length(); i++) {
					BranchRegion brg = gson.fromJson(
							array.getString(i), BranchRegion.class);
					list.add(brg);
				}

				returnData.setData(list);
				System.out.println("==========BranchRegionDataSyn getBranchRegionListFromServer()=============");		
				LogUtils.SystemOut(obj.getString("code") + "  " + obj.getString("msg") + "  " );

			} catch (JSONException e) {
				// No errcode is set here, so a malformed body leaves only whatever code and msg
				// were already read, and data stays unset.
				e.printStackTrace();
			}
		}
		return returnData;
	}

}
