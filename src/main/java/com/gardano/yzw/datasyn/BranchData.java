/*
 * Entry points for branch requests: each method creates a new BranchDataSyn, hands it the
 * parameter list that listParams builds from param and sign, and returns its ReturnData unchanged.
 */
package com.gardano.yzw.datasyn;

import com.gardano.yzw.model.Branch;

import java.util.List;

public class BranchData extends BaseData {

	public ReturnData<List<Branch>> getBranchList(String param, String sign) {
		BranchDataSyn bds = new BranchDataSyn();
		return bds.getBranchListFromServer(listParams(param, sign));
	}
	
	public ReturnData<Boolean> branchShouCang(String param, String sign) {
		BranchDataSyn bds = new BranchDataSyn();
		return bds.branchShouCangFromServer(listParams(param, sign));
	}
	
	public ReturnData<Branch> getBranchDetail(String param, String sign) {
		BranchDataSyn bds = new BranchDataSyn();
		return bds.getBranchDetailFromServer(listParams(param, sign));
	}

}
