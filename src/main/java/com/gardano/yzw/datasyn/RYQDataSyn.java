/*
 * Sends honor requests to the server (list, single detail, delete, share and the H_RYQ_UP_HONOR
 * call) and maps each JSON reply into a ReturnData. Each public method takes its endpoint from the
 * Config singleton, sends the given name-value pairs through HttpClientManager.getDataFromServer,
 * and copies code and msg before reading data. The list and detail methods both build RYQHonor
 * objects through getSingleHonor with isSmall set to true. A null reply sets errcode 555; a
 * JSONException is printed and the partly filled result is returned.
 */
package com.gardano.yzw.datasyn;

import com.gardano.yzw.model.RYQHonor;
import com.gardano.yzw.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.ralrefen.library.network.HttpClientManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RYQDataSyn extends BaseDataSyn {

	public ReturnData<List<RYQHonor>> getHonorListFromServer(
			List<NameValuePair> nvps) {
		ReturnData<List<RYQHonor>> rd = new ReturnData<List<RYQHonor>>();
		Config config = Config.getInstance();
		String jsonStr = HttpClientManager.getDataFromServer(config.H_RYQ_GET_HONORLIST, nvps);
		if (jsonStr == null) {
			rd.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				// data is taken as text and parsed again as an array. One bad entry throws and
				// leaves data unset, with code and msg already filled.
				String honorStr = obj.getString("data");
				List<RYQHonor> ryqHonors = new ArrayList<RYQHonor>();
				if (honorStr == null) {
					rd.setData(null);
				} else {
					JSONArray honorja = new JSONArray(honorStr);
					for (int i = 0; i < honorja.length(); i++) {
						JSONObject joa = honorja.getJSONObject(i);
						RYQHonor h = getSingleHonor(joa, true);
						ryqHonors.add(h);
					}
					rd.setData(ryqHonors);
					return rd;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rd;
	}
	
	/**
	 * Copies one honor object's fields into an RYQHonor; every key read here must be present, or
	 * the JSONException goes to the caller. get_prize_time is stored as prize_time. With isSmall
	 * true, prize_img goes through resetSmallImgUrl and img_list through getImgStringList. With
	 * false, prize_img is kept as sent and img_list goes through getStringList.
	 */
	private RYQHonor getSingleHonor(JSONObject joa, boolean isSmall) throws JSONException {
		RYQHonor h = new RYQHonor();
		h.setHonor_id(joa.getString("honor_id"));
		h.setPrize_name(joa.getString("prize_name"));
		h.setPrize_type(joa.getString("prize_type"));
		h.setPrize_level(joa.getString("prize_level"));
		h.setPrize_time(joa.getString("get_prize_time"));
		h.setContent(joa.getString("content"));
		h.setIstop(joa.getString("istop"));
		h.setAdd_time(joa.getString("add_time"));
		
		JSONArray videoja = joa.getJSONArray("video_url");
		h.setVideo_url(getStringList(videoja));
		if(isSmall) {
			h.setPrize_img(resetSmallImgUrl(joa.getString("prize_img")));
			JSONArray imgArray = joa.getJSONArray("img_list");
			h.setImg_list(getImgStringList(imgArray));	
		} else {
			h.setPrize_img(joa.getString("prize_img"));
			JSONArray imgArray = joa.getJSONArray("img_list");
			h.setImg_list(getStringList(imgArray));
		}
		return h;
	}

	public ReturnData<RYQHonor> getHonorDetailFromServer(
			List<NameValuePair> nvps) {
		ReturnData<RYQHonor> rd = new ReturnData<RYQHonor>();
		Config config = Config.getInstance();
		String jsonStr = HttpClientManager.getDataFromServer(config.H_RYQ_GET_ONE_HONOR, nvps);
		if (jsonStr == null) {
			rd.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				String honorStr = obj.getString("data");
				if(honorStr != null) {
					
					JSONObject joa = new JSONObject(honorStr);
					// The detail reply also asks for the small image form, as the list does.
					RYQHonor h = getSingleHonor(joa, true);
					rd.setData(h);
				} else {
					rd.setData(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rd;
	}
	
	public ReturnData<String> getShare2CommunityFromServer(List<NameValuePair> nvps) {
		ReturnData<String> rd = new ReturnData<String>();
		Config config = Config.getInstance();
		String jsonStr = HttpClientManager.getDataFromServer(config.H_YZQ_SHARE_COMMUNITY, nvps);
		if (jsonStr == null) {
			rd.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				// data is returned as plain text; nothing here parses it.
				String data = obj.getString("data");
				rd.setData(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rd;
	}

	/**
	 * Only code and msg are read; any data in the reply is ignored.
	 */
	public ReturnData getDeleteHonorFromServer(List<NameValuePair> nvps) {
		ReturnData rd = new ReturnData();
		Config config = Config.getInstance();
		String jsonStr = HttpClientManager.getDataFromServer(config.H_RYQ_DEL_HONOR, nvps);
		if (jsonStr == null) {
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

	public ReturnData<Integer> getUpHonorFromServer(List<NameValuePair> nvps) {
		ReturnData<Integer> rd = new ReturnData<Integer>();
		Config config = Config.getInstance();
		String jsonStr = HttpClientManager.getDataFromServer(config.H_RYQ_UP_HONOR, nvps);
		if (jsonStr == null) {
			rd.setErrcode(555);
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				// getInt needs data to be a number or numeric text. Otherwise the exception leaves
				// data unset while code and msg are filled.
				rd.setData(obj.getInt("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rd;
	}

}
