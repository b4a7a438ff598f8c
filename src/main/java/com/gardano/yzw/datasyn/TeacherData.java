/*
 * Entry point for teacher requests: each method builds the request pairs with listParams from
 * param and sign, passes them to a new TeacherDataSyn and returns its ReturnData as is.
 */
package com.gardano.yzw.datasyn;

import com.gardano.yzw.model.Teacher;

import java.util.List;

public class TeacherData extends BaseData{
	/**
	 * 获取教师列表
	 */
	public ReturnData<List<Teacher>> getTeacherList(String param, String sign) {
		TeacherDataSyn tds = new TeacherDataSyn();
		return tds.getTeacherListFromServer(listParams(param, sign));
	}

	public ReturnData<Boolean> teachShouCang(String param, String sign) {
		TeacherDataSyn tds = new TeacherDataSyn();
		return tds.teachShouCangFromServer(listParams(param, sign));
	}
	
	public ReturnData<Teacher> getTeacherDetail(String param, String sign) {
		TeacherDataSyn tds = new TeacherDataSyn();
		return tds.getTeacherDetailFromServer(listParams(param, sign));
	}
}
