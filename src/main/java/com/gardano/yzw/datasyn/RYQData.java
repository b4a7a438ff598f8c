/*
 * Entry point for honor requests. Each method builds the request pairs with listParams from param
 * and sign, hands them to a new RYQDataSyn and returns its ReturnData unchanged. No state is kept
 * between calls.
 */
package com.gardano.yzw.datasyn;

import com.gardano.yzw.model.RYQHonor;

import java.util.List;

public class RYQData extends BaseData{
	
	public ReturnData<List<RYQHonor>> getHonorList(String param, String sign) {
		RYQDataSyn ryqSyn = new RYQDataSyn();
		return ryqSyn.getHonorListFromServer(listParams(param, sign));
	}
	
	public ReturnData<RYQHonor> getHonorDetail(String param, String sign) {
		RYQDataSyn ryqSyn = new RYQDataSyn();
		return ryqSyn.getHonorDetailFromServer(listParams(param, sign));
	}

	/**
	 * The raw ReturnData holds only code and msg, as set by getDeleteHonorFromServer.
	 */
	public ReturnData getDeleteHonor(String param, String sign) {
		RYQDataSyn ryqSyn = new RYQDataSyn();
		return ryqSyn.getDeleteHonorFromServer(listParams(param, sign));
	}

	public ReturnData<String> getShare2Community(String param, String sign) {
		RYQDataSyn ryqSyn = new RYQDataSyn();
		return ryqSyn.getShare2CommunityFromServer(listParams(param, sign));
	}
	
	public ReturnData<Integer> getUpHonor(String param, String sign) {
		RYQDataSyn ryqSyn = new RYQDataSyn();
		return ryqSyn.getUpHonorFromServer(listParams(param, sign));
	}
}
