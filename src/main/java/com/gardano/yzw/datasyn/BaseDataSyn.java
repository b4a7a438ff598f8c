/*
 * Helpers that turn org.json objects from server replies into model objects: string lists,
 * show-list sections, and Courses, Teacher, Branch and BranchRegion records. Subclasses call them
 * after parsing a reply body into a JSONObject. Each model builder catches JSONException itself,
 * prints the stack trace and returns what it has built so far, so a missing or mistyped key gives
 * a partly filled object instead of an exception. The course and teacher builders call the
 * show-list readers, whose own failures stay local to the show list.
 */
package com.gardano.yzw.datasyn;

import android.util.Log;

import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.BranchRegion;
import com.gardano.yzw.model.Courses;
import com.gardano.yzw.model.ShowListBranch;
import com.gardano.yzw.model.ShowListCourse;
import com.gardano.yzw.model.ShowListTeacher;
import com.gardano.yzw.model.Teacher;
import com.gardano.yzw.model.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseDataSyn {
	
	/**
	 * Derives the small-image URL by appending a fixed suffix, e.g. "img/a" becomes
	 * "img/a_100x100.jpg"; null or empty input returns null, and the result is logged at debug
	 * level either way.
	 */
	protected static String resetSmallImgUrl(String srcUrl) {
		String desUrl = null;
		if (srcUrl != null && srcUrl.length() > 0 && !srcUrl.equals("")) {
			desUrl = srcUrl + "_100x100.jpg";
		}
		Log.d("resetSmallImgUrl", "desUrl "+desUrl);
		return desUrl;
	}
	
	/**
	 * 解析JSONArray 转化成String list
	 * @throws JSONException
	 */
	public static List<String> getImgStringList(JSONArray jo) throws JSONException {
		List<String> imgList = new ArrayList<String>();
		for (int j = 0; j < jo.length(); j++) {
			// Every element goes through resetSmallImgUrl, so empty strings become null entries
			// while the list keeps the array's length and order.
			imgList.add(resetSmallImgUrl(jo.getString(j)));
		}
		return imgList;
	}
	
	/**
	 * 解析JSONArray 转化成String list
	 * @throws JSONException
	 */
	protected List<String> getStringList(JSONArray jo) throws JSONException {
		List<String> imgList = new ArrayList<String>();
		for (int j = 0; j < jo.length(); j++) {
			// Elements are copied as sent, with no small-image suffix, unlike getImgStringList.
			imgList.add(jo.getString(j));
		}
		return imgList;
	}
	
	/**
	 * Reads "show_list", where each entry has a "title" string and a "content" array of strings;
	 * returns null when "show_list" is absent, and if a later entry fails the list holds only the
	 * entries parsed before it.
	 */
	protected List<ShowListCourse> getShowList(JSONObject jo) {
		List<ShowListCourse> l = null;	
		JSONArray a ;
		JSONException e;
		try {
			a = jo.getJSONArray("show_list");
			// Created only after the array lookup succeeds, which is why a null result means
			// "show_list" could not be read.
			l = new ArrayList<ShowListCourse>();
			for (int j = 0; j < a.length(); j++) {
				
		    	JSONObject js = a.getJSONObject(j);
		    	ShowListCourse sl = new ShowListCourse();
		    	sl.setTitle(js.getString("title"));
		    	JSONArray joslc = js.getJSONArray("content");
		    	List<String> listconent = new ArrayList<String>();
		    	for(int z=0; z<joslc.length(); z++){
		    		String content = joslc.getString(z);
		    		listconent.add(content);
		    	}
		    	sl.setContent(listconent);
		        l.add(sl);
			}
		} catch (JSONException e1) {
			e = e1;
			e.printStackTrace();
		}
	    return l;
	}
	
	/**
	 * Same walk as getShowList, but "content" is one string per entry; the same null-or-partial
	 * result applies on a JSONException.
	 */
	protected List<ShowListTeacher> getTeachShowList(JSONObject jo) {
		List<ShowListTeacher> l = null;	
		JSONArray a ;
		JSONException e;
		try {
			a = jo.getJSONArray("show_list");
			l = new ArrayList<ShowListTeacher>();
			for (int j = 0; j < a.length(); j++) {
				
		    	JSONObject js = a.getJSONObject(j);
		    	ShowListTeacher sl = new ShowListTeacher();
		    	sl.setTitle(js.getString("title"));
		    	sl.setContent(js.getString("content"));
		        l.add(sl);
			}
		} catch (JSONException e1) {
			e = e1;
			e.printStackTrace();
		}
	    return l;
	}
	
	protected List<ShowListBranch> getBranchShowList(JSONObject jo) {
		List<ShowListBranch> l = null;	
		JSONArray a ;
		JSONException e;
		try {
			a = jo.getJSONArray("show_list");
			l = new ArrayList<ShowListBranch>();
			for (int j = 0; j < a.length(); j++) {
				
		    	JSONObject js = a.getJSONObject(j);
		    	ShowListBranch sl = new ShowListBranch();
		    	sl.setTitle(js.getString("title"));
		    	sl.setContent(js.getString("content"));
		        l.add(sl);
			}
		} catch (JSONException e1) {
			e = e1;
			e.printStackTrace();
		}
	    return l;
	}
	
	/**
	 * Fields are read in this order; a JSONException stops at the failing key, so earlier fields
	 * are set, later ones stay unset, and a non-null Courses is still returned.
	 */
	protected Courses getCourseModel(JSONObject joc) {
		Courses c = null;
		 try {
			c = new Courses();
			c.setCourse_id(joc.getString("course_id"));
			c.setName(joc.getString("name"));
			c.setLogo(joc.getString("logo"));
			c.setIntroduction(joc.getString("introduction"));
			
			JSONArray images = joc.getJSONArray("showimages");
			List<String> showImgList = new ArrayList<String>();
			for (int j = 0; j < images.length(); j++) {
				// Image URLs are kept as sent; the small-image suffix is not applied here.
				showImgList.add(images.getString(j));
			}
			c.setShowimages(showImgList);
			c.setPrice(joc.getString("price"));
			
			 JSONObject videoObject = joc.getJSONObject("video");
			 Video vl= new Video();
			 vl.setUrl(videoObject.getString("url"));
			 vl.setImg(videoObject.getString("img"));
			c.setVideo(vl);
			
			// getShowList handles its own errors, so a missing "show_list" only leaves show_list
			// null.
			c.setShow_list(getShowList(joc));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return c;
	}
	
	/**
	 * Same partial-fill behaviour as getCourseModel; each "showvideos" entry needs "img" and
	 * "url", and "iscollect" is read last, as an int.
	 */
	protected Teacher getTeacherModel(JSONObject jo) {
		Teacher t = null;
		 try {
			t = new Teacher();
			t.setTeacher_id(jo.getString("teacher_id"));
			t.setTeacher_name(jo.getString("teacher_name"));
			t.setLogo(jo.getString("logo"));
			t.setTeachdances(jo.getString("teachdances"));
			t.setTeacherage(jo.getString("teacherage"));
			t.setTeacherintr(jo.getString("teacherintr"));
			JSONArray arrayImage = jo.getJSONArray("showimages");
			List<String> listImage = new ArrayList<String>();
			for(int j=0; j<arrayImage.length(); j++){
				listImage.add(arrayImage.getString(j));
			}
			
			t.setShowimages(listImage);
			JSONArray arrayVideo = jo.getJSONArray("showvideos");
			List<Video> listVideo = new ArrayList<Video>();
			for(int j=0; j<arrayVideo.length(); j++){
				JSONObject jovideolist = arrayVideo.getJSONObject(j);
				Video vl = new Video();
				vl.setImg(jovideolist.getString("img"));
				vl.setUrl(jovideolist.getString("url"));
				listVideo.add(vl);
			}
			t.setShowvideos(listVideo);
			t.setShow_list(getTeachShowList(jo));
			t.setIscollect(jo.getInt("iscollect"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return t;
	}
	
	/**
	 * Keys match case-sensitively and mix cases, such as "Logo", "Phone", "ShowImage" and "Photo";
	 * every value, including coordinates and "distance", is stored as a string.
	 */
	protected Branch getBranchModel(JSONObject jo) {
		
		Branch branch = null;
		 try {
			 branch = new Branch();
			 branch.setBranch_id(jo.getString("branch_id"));
			 branch.setName(jo.getString("name"));
			 branch.setLogo(jo.getString("Logo"));
			 branch.setPhone(jo.getString("Phone"));
			 branch.setShowImage(jo.getString("ShowImage"));
			 branch.setLocale(jo.getString("locale"));
			 branch.setLongitude(jo.getString("longitude"));
			 branch.setLatitude(jo.getString("latitude"));
			 branch.setPhoto(jo.getString("Photo"));
			 branch.setType(jo.getString("type"));
			 branch.setIscollect(jo.getString("iscollect"));
			 branch.setIsuse(jo.getString("isuse"));
			 branch.setDistance(jo.getString("distance"));
			 branch.setHav_course(jo.getString("hav_course"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return branch;
	}
	
	/**
	 * On a missing key the object comes back with only the fields read before it.
	 */
	protected BranchRegion getBranchRegionModel(JSONObject jo) {
		
		BranchRegion branchRegion = null;
		 try {
			 branchRegion = new BranchRegion();
			 branchRegion.setAreaID(jo.getString("areaID"));
			 branchRegion.setArea(jo.getString("area"));
			 branchRegion.setBranch_num(jo.getString("branch_num"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return branchRegion;
	}
	
}
