/*
 * Gives one entry point per community request. Each packs a user agent and a JSON string with the
 * inherited listParams and delegates to the matching YZQDataSyn method on a new instance created
 * for that call. Results pass through unchanged as ReturnData.
 */
package com.gardano.yzw.datasyn;

import com.gardano.yzw.model.YZQComment;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.model.YZQMsgNumBean;

import java.util.List;

public class YZQData extends BaseData{
	
	public ReturnData<List<YZQCommunity>> getCommunityList(String useragent, String json){
		YZQDataSyn yzqSyn = new YZQDataSyn();
		return yzqSyn.getCommunityListFromServer(listParams(useragent, json));
	}
	
	public ReturnData<List<YZQCommunity>> getMyCommunityList(String useragent, String json){
		YZQDataSyn yzqSyn = new YZQDataSyn();
		return yzqSyn.getMyCommunityListFromServer(listParams(useragent, json));
	}
	
	public ReturnData<List<YZQComment>> getNoticeList(String useragent,String json){
		YZQDataSyn yzqSyn = new YZQDataSyn();
		return yzqSyn.getNoticeListFromServer(listParams(useragent, json));
	}
	
	public ReturnData<YZQCommunity> getOneCommunity(String useragent,String json){
		YZQDataSyn yzqSyn = new YZQDataSyn();
		return yzqSyn.getOneCommunityFromServer(listParams(useragent, json));
	}

	public ReturnData<YZQMsgNumBean> getMsgNum(String useragent,
			String json) {
		YZQDataSyn yzqSyn = new YZQDataSyn();
		return yzqSyn.getMsgNumFromServer(listParams(useragent, json));
	}

	/**
	 * Gets back a single YZQComment that Gson parses from the response data.
	 */
	public ReturnData<YZQComment> getPraise(String useragent,
			String json) {
		YZQDataSyn yzqSyn = new YZQDataSyn();
		return yzqSyn.getPraiseFromServer(listParams(useragent, json));
	}

	public ReturnData<YZQComment> getComment(String useragent,
			String json) {
		YZQDataSyn yzqSyn = new YZQDataSyn();
		return yzqSyn.getCommentFromServer(listParams(useragent, json));
	}
	
	/**
	 * Returns an untyped ReturnData. The matching YZQDataSyn method fills only code and msg, so
	 * data is never set here, and the same holds for getdelComment and getaddcommunity.
	 */
	public ReturnData getdelCommunity(String useragent,
			String json) {
		YZQDataSyn yzqSyn = new YZQDataSyn();
		return yzqSyn.getdelCommunityFromServer(listParams(useragent, json));
	}
	public ReturnData getdelComment(String useragent,
			String json) {
		YZQDataSyn yzqSyn = new YZQDataSyn();
		return yzqSyn.getdelCommentFromServer(listParams(useragent, json));
	}
	public ReturnData getaddcommunity(String useragent,
			String json) {
		YZQDataSyn yzqSyn = new YZQDataSyn();
		return yzqSyn.getaddCommunityFromServer(listParams(useragent, json));
	}
	
}
