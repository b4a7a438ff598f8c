/*
 * Single entry point that creates a BranchRegionDataSyn and passes it the params built from param
 * and sign.
 */
package com.gardano.yzw.datasyn;

import com.gardano.yzw.model.BranchRegion;

import java.util.List;

public class BranchRegionData extends BaseData {

	public ReturnData<List<BranchRegion>> getBranchRegionList(String param, String sign) {
		BranchRegionDataSyn bds = new BranchRegionDataSyn();
		return bds.getBranchRegionListFromServer(listParams(param, sign));
	}

}
