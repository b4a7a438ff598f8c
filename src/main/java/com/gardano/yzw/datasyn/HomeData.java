/*
 * Entry points for requests handled by HomeDataSyn. Each method creates a new HomeDataSyn, passes
 * it the parameter list that listParams builds from param and sign, and returns its ReturnData
 * unchanged; no state is kept between calls.
 */
package com.gardano.yzw.datasyn;

import com.gardano.yzw.model.ClassBaseList;
import com.gardano.yzw.model.ClassYuyue;
import com.gardano.yzw.model.Courses;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.model.SchoolRoom;
import com.gardano.yzw.model.SecondData;
import com.gardano.yzw.model.Student;

import java.util.List;

public class HomeData extends BaseData {

	public ReturnData<List<Dance>> getDance(String param, String sign) {
		HomeDataSyn homeSyn = new HomeDataSyn();
		return homeSyn.getDanceFromServer(listParams(param, sign));
	}

	/**
	 * The reply carries one SecondData object rather than a list.
	 */
	public ReturnData<SecondData> getCourseList(String param, String sign) {
		HomeDataSyn homeSyn = new HomeDataSyn();
		return homeSyn.getCourseListFromServer(listParams(param, sign));
	}
	
	public ReturnData<List<SchoolRoom>> getShoolRoomList(String param, String sign) {
		HomeDataSyn homeSyn = new HomeDataSyn();
		return homeSyn.getShoolRoomListFromServer(listParams(param, sign));
	}
	
	/**
	 * Yields a single ClassBaseList object, not a List.
	 */
	public ReturnData<ClassBaseList> getClassesList(String param, String sign) {
		HomeDataSyn homeSyn = new HomeDataSyn();
		return homeSyn.getClassesListFromServer(listParams(param, sign));
	}
	
	public ReturnData<Courses> getDetailCourse(String param, String sign) {
		HomeDataSyn homeSyn = new HomeDataSyn();
		return homeSyn.getDetailCourseFromServer(listParams(param, sign));
	}
	
	public ReturnData<List<SchoolRoom>> getYuyueShoolRoomList(String param, String sign) {
		HomeDataSyn homeSyn = new HomeDataSyn();
		return homeSyn.getYuyueShoolRoomListFromServer(listParams(param, sign));
	}
	
	/**
	 * Yields one ClassYuyue, whereas getYuyueShoolRoomList yields a list of SchoolRoom.
	 */
	public ReturnData<ClassYuyue> getYuyueClassList(String param, String sign) {
		HomeDataSyn homeSyn = new HomeDataSyn();
		return homeSyn.getYuyueClassFromServer(listParams(param, sign));
	}
	
	/**
	 * Returns a raw ReturnData, so callers get no compile-time type for its data.
	 */
	public ReturnData getYuyueList(String param, String sign) {
		HomeDataSyn homeSyn = new HomeDataSyn();
		return homeSyn.getYuyueFromServer(listParams(param, sign));
	}
	
	/**
	 * paytype goes to HomeDataSyn as a separate argument, outside the list that listParams builds.
	 */
	public ReturnData getbuyCourse(String param, String sign, String paytype) {
		HomeDataSyn homeSyn = new HomeDataSyn();
		return homeSyn.getbuyCourseFromServer(listParams(param, sign), paytype);
	}
	
	public ReturnData<List<Student>> getStudentList(String param, String sign) {
		HomeDataSyn homeSyn = new HomeDataSyn();
		return homeSyn.getStudentListFromServer(listParams(param, sign));
	}
	
	/**
	 * Raw ReturnData like getYuyueList; the type of its data is set by HomeDataSyn.
	 */
	public ReturnData getStudentDel(String param, String sign) {
		HomeDataSyn homeSyn = new HomeDataSyn();
		return homeSyn.getStudentDelFromServer(listParams(param, sign));
	}
}
