/*
 * Talks to the community endpoints named in Config and converts their JSON replies into ReturnData
 * values holding YZQCommunity, YZQComment or YZQMsgNumBean objects. Every public method follows
 * the same path: it sends the pair list through HttpClientManager and sets errcode 555 if no
 * response string arrives. Otherwise it reads code and msg from the top-level object and then
 * parses data by hand with org.json or with Gson. Community objects are built by the private
 * getSingleCommunity or getMySingleCommunity, which share getCommentList for praise and comment
 * arrays. JSONException is printed and swallowed, so a failure after code and msg are read still
 * returns those two with data unset.
 */
package com.gardano.yzw.datasyn;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardano.yzw.dances.util.GsonUtils;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.model.YZQComment;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.model.YZQMsgNumBean;
import com.gardano.yzw.util.Config;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.ralrefen.library.network.HttpClientManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YZQDataSyn extends BaseDataSyn {

	/**
	 * Fetches the community feed. Before parsing, the raw text is rewritten with string
	 * replacements, and data is read as text and reparsed into a JSONArray.
	 */
	public ReturnData<List<YZQCommunity>> getCommunityListFromServer(
			List<NameValuePair> listPairs) {
		ReturnData<List<YZQCommunity>> receiveData = new ReturnData<List<YZQCommunity>>();

		String responseString = HttpClientManager.getDataFromServer(
				Config.getInstance().H_YZQ_GET_COMMUNITY_LIST, listPairs);

		if (responseString == null) {
			receiveData.setErrcode(555);
		} else {
			try {
				// Four double quotes in a row become a quote, two apostrophes and a quote. A reply
				// fragment "content":"""" becomes "content":"''", which parses as a two-character
				// string, where the unreplaced text would fail to parse.
				String replase = "\"\"\"\"";
				String replacenew = "\"''\"";
				responseString = responseString.replace(replase, replacenew).replaceAll("\\\n", "\n").replace("\\\r", "\r").replace("\\\b", "\b").replace("\\\t", "\t");

				JSONObject object = new JSONObject(responseString);
				receiveData.setCode(object.getString("code"));
				receiveData.setMsg(object.getString("msg"));
				String data = object.getString("data");
				JSONArray array = new JSONArray(data);
				List<YZQCommunity> communitieList = new ArrayList<YZQCommunity>();
				// Each item goes through getSingleCommunity, which catches its own field errors,
				// so an item with a missing field still adds a partly filled community instead of
				// dropping the list.
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					communitieList.add(getSingleCommunity(json));
				}
				receiveData.setData(communitieList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return receiveData;
	}

	/**
	 * Fetches only the user's own communities. Unlike the feed, it applies just the four-quote
	 * replacement, and it builds each item with getMySingleCommunity.
	 */
	public ReturnData<List<YZQCommunity>> getMyCommunityListFromServer(
			List<NameValuePair> listPairs) {
		ReturnData<List<YZQCommunity>> receiveData = new ReturnData<List<YZQCommunity>>();

		String responseString = HttpClientManager.getDataFromServer(
				Config.getInstance().H_YZQ_GET_MY_COMMUNITY_LIST, listPairs);

		if (responseString == null) {
			receiveData.setErrcode(555);
		} else {
			try {
				String replase = "\"\"\"\"";
				String replacenew = "\"''\"";
				responseString = responseString.replace(replase, replacenew);

				JSONObject object = new JSONObject(responseString);
				receiveData.setCode(object.getString("code"));
				receiveData.setMsg(object.getString("msg"));
				String data = object.getString("data");
				JSONArray array = new JSONArray(data);
				List<YZQCommunity> communitieList = new ArrayList<YZQCommunity>();
				// getMySingleCommunity throws on a missing field, so one bad item aborts the loop
				// and data stays unset for the whole reply.
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					communitieList.add(getMySingleCommunity(json));
				}
				receiveData.setData(communitieList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return receiveData;
	}

	/**
	 * Builds a full community entry, including ispraise, praise_list and comment_list. Fields are
	 * set in order inside one try, so a missing key such as comment_list leaves logo, img_list and
	 * share_url unset while the earlier fields keep their values. The partly filled object is
	 * still returned. The community logo is passed through resetSmallImgUrl before it is stored.
	 */
	private YZQCommunity getSingleCommunity(JSONObject json) {
		YZQCommunity community  = new YZQCommunity();
		
		try {
			community.setCommunity_id(json.getString("community_id"));
			community.setUser_id(json.getString("user_id"));
			community.setContent(json.getString("content"));
			community.setHonor_id(json.getString("honor_id"));
			community.setAdd_time(json.getString("add_time"));
			community.setName(json.getString("name"));
			community.setIspraise(json.getInt("ispraise"));
			JSONArray videoja = json.getJSONArray("video_url");
			community.setVideo_url(getStringList(videoja));
			JSONArray praiseja = json.getJSONArray("praise_list");
			community.setPraise_list(getCommentList(praiseja));
			JSONArray commentja = json.getJSONArray("comment_list");
			community.setComment_list(getCommentList(commentja));
			community.setLogo(resetSmallImgUrl(json.getString("logo")));
			JSONArray imgja = json.getJSONArray("img_list");
			community.setImg_list(getImgStringList(imgja));
			community.setShare_url(json.getString("share_url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return community;
	}

	/**
	 * Builds the shorter entry used for the user's own list. It leaves out ispraise and the praise
	 * and comment lists, and it lets JSONException escape to the caller instead of catching it.
	 */
	private YZQCommunity getMySingleCommunity(JSONObject json) throws JSONException {
		YZQCommunity community  = new YZQCommunity();
		community.setCommunity_id(json.getString("community_id"));
		community.setUser_id(json.getString("user_id"));
		community.setContent(json.getString("content"));
		JSONArray imgja = json.getJSONArray("img_list");
		community.setImg_list(getImgStringList(imgja));
		JSONArray videoja = json.getJSONArray("video_url");
		community.setVideo_url(getStringList(videoja));
		
		community.setHonor_id(json.getString("honor_id"));
		community.setAdd_time(json.getString("add_time"));
		community.setName(json.getString("name"));
		community.setLogo(resetSmallImgUrl(json.getString("logo")));
		community.setShare_url(json.getString("share_url"));
		return community;
	}

	/**
	 * Turns a praise or comment array into YZQComment objects and serves both praise_list and
	 * comment_list. On a JSONException it returns the entries built so far: a three-item array
	 * whose second item lacks reply_user_name yields a one-item list. Logos here are stored as
	 * given, without resetSmallImgUrl.
	 */
	private List<YZQComment> getCommentList(JSONArray praiseja) {
		List<YZQComment> praiseList = new ArrayList<YZQComment>();
		try {
			for (int j = 0; j < praiseja.length(); j++) {
				JSONObject praiseobj = praiseja.getJSONObject(j);
				YZQComment praise = new YZQComment();
				praise.setComment_id(praiseobj.getString("comment_id"));
				praise.setUser_id(praiseobj.getString("user_id"));
				praise.setName(praiseobj.getString("name"));
				praise.setLogo(praiseobj.getString("logo"));
				praise.setContent(praiseobj.getString("content"));
				praise.setComment_type(praiseobj.getString("comment_type"));
				praise.setReply_user_id(praiseobj.getString("reply_user_id"));
				praise.setReply_user_name(praiseobj
						.getString("reply_user_name"));
				praiseList.add(praise);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return praiseList;
	}

	/**
	 * Reads message notices: data is taken as text and mapped by Gson into a list of YZQComment.
	 */
	public ReturnData<List<YZQComment>> getNoticeListFromServer(
			List<NameValuePair> listPairs) {
		ReturnData<List<YZQComment>> receiveData = new ReturnData<List<YZQComment>>();

		String responseString = HttpClientManager.getDataFromServer(
				Config.getInstance().H_YZQ_GET_MSG_LIST, listPairs);

		if (responseString == null) {
			receiveData.setErrcode(555);
		} else {
			try {
				JSONObject object = new JSONObject(responseString);
				receiveData.setCode(object.getString("code"));
				receiveData.setMsg(object.getString("msg"));

				String data = object.getString("data");
				if (data != null) {
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the List<YZQComment> element type,
					// which a plain List.class would lose to erasure. This makes Gson build
					// YZQComment objects rather than maps.
					Type type = new TypeToken<List<YZQComment>>() {
					}.getType();
					// Gson reports bad input with its own unchecked exceptions, which the
					// JSONException catch below does not handle, so they reach the caller.
					List<YZQComment> list = gson.fromJson(data, type);

					receiveData.setData(list);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return receiveData;
	}

	
	/**
	 * Fetches one community. Here data must be an object, and it goes through getSingleCommunity,
	 * so missing fields yield a partly filled community rather than an error.
	 */
	public ReturnData<YZQCommunity> getOneCommunityFromServer(
			List<NameValuePair> listPairs) {
		ReturnData<YZQCommunity> receiveData = new ReturnData<YZQCommunity>();

		String responseString = HttpClientManager.getDataFromServer(
				Config.getInstance().H_YZQ_GET_ONE_COMMUNITY, listPairs);

		if (responseString == null) {
			receiveData.setErrcode(555);
		} else {
			try {
				JSONObject object = new JSONObject(responseString);
				receiveData.setCode(object.getString("code"));
				receiveData.setMsg(object.getString("msg"));
				
				receiveData.setData(getSingleCommunity(object.getJSONObject("data")));
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return receiveData;
	}

	public ReturnData<YZQMsgNumBean> getMsgNumFromServer(
			List<NameValuePair> listPairs) {
		ReturnData<YZQMsgNumBean> receiveData = new ReturnData<YZQMsgNumBean>();

		String responseString = HttpClientManager.getDataFromServer(
				Config.getInstance().H_YZQ_GET_MSG_NUM, listPairs);

		if (responseString == null) {
			receiveData.setErrcode(555);
		} else {
			try {
				JSONObject object = new JSONObject(responseString);
				receiveData.setCode(object.getString("code"));
				receiveData.setMsg(object.getString("msg"));
				receiveData.setData(GsonUtils.fromJson(object.getString("data"), YZQMsgNumBean.class));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return receiveData;
	}

	/**
	 * Sends a praise request and uses Gson to map the returned data into one YZQComment; the else
	 * branch stores null explicitly.
	 */
	public ReturnData<YZQComment> getPraiseFromServer(
			List<NameValuePair> listPairs) {
		ReturnData<YZQComment> receiveData = new ReturnData<YZQComment>();

		String responseString = HttpClientManager.getDataFromServer(
				Config.getInstance().H_YZQ_ADD_PRAISE, listPairs);

		if (responseString == null) {
			receiveData.setErrcode(555);
		} else {
			try {
				JSONObject object = new JSONObject(responseString);
				receiveData.setCode(object.getString("code"));
				receiveData.setMsg(object.getString("msg"));
				String data = object.getString("data");

				if (data != null) {
					Gson gson = new Gson();
					YZQComment comment = gson.fromJson(data, YZQComment.class);
					receiveData.setData(comment);
				} else {
					receiveData.setData(null);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return receiveData;
	}

	/**
	 * Works like getPraiseFromServer but against the comment endpoint, and without the null check
	 * before Gson runs.
	 */
	public ReturnData<YZQComment> getCommentFromServer(
			List<NameValuePair> listPairs) {
		ReturnData<YZQComment> receiveData = new ReturnData<YZQComment>();

		String responseString = HttpClientManager.getDataFromServer(
				Config.getInstance().H_YZQ_ADD_COMMENT, listPairs);

		if (responseString == null) {
			receiveData.setErrcode(555);
		} else {
			try {
				JSONObject object = new JSONObject(responseString);
				receiveData.setCode(object.getString("code"));
				receiveData.setMsg(object.getString("msg"));
				String data = object.getString("data");

				Gson gson = new Gson();
				YZQComment comment = gson.fromJson(data, YZQComment.class);
				receiveData.setData(comment);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return receiveData;
	}

	/**
	 * Deletes a community and reports only code and msg; data is never set on this untyped result.
	 */
	public ReturnData getdelCommunityFromServer(List<NameValuePair> listParams) {
ReturnData  receiveData= new ReturnData<>();
		
		String responseString = HttpClientManager.getDataFromServer(
				Config.getInstance().H_YZQ_DEL_COMMUNITY, listParams);
		
		if (responseString == null) {
			receiveData.setErrcode(555);
		} else {
			try {
				JSONObject object = new JSONObject(responseString);
				receiveData.setCode(object.getString("code"));
				receiveData.setMsg(object.getString("msg"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return receiveData;
	}

	public ReturnData getdelCommentFromServer(List<NameValuePair> listParams) {
		ReturnData  receiveData= new ReturnData<>();
		
		String responseString = HttpClientManager.getDataFromServer(
				Config.getInstance().H_YZQ_DELETE_COMMENT, listParams);
		
		if (responseString == null) {
			receiveData.setErrcode(555);
		} else {
			try {
				JSONObject object = new JSONObject(responseString);
				receiveData.setCode(object.getString("code"));
				receiveData.setMsg(object.getString("msg"));
				
				// Runs only if both code and msg were present, since a JSONException skips it.
				LogUtils.SystemOut(responseString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return receiveData;
	}
	
	/**
	 * Adds a community. Like the delete calls, it fills only code and msg and logs the raw reply
	 * once those are read.
	 */
	public ReturnData getaddCommunityFromServer(List<NameValuePair> listParams) {
		ReturnData  receiveData= new ReturnData<>();
		
		String responseString = HttpClientManager.getDataFromServer(
				Config.getInstance().H_YZQ_ADD_COMMUNITY, listParams);
		
		if (responseString == null) {
			receiveData.setErrcode(555);
		} else {
			try {
				JSONObject object = new JSONObject(responseString);
				receiveData.setCode(object.getString("code"));
				receiveData.setMsg(object.getString("msg"));
				
				LogUtils.SystemOut(responseString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return receiveData;
	}
}
