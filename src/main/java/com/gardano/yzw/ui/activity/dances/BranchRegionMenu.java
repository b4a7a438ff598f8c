/*
 * Feeds a horizontal scroll menu with one tab label and one BranchListFragment per region. Every
 * fragment gets the same booking flag, city, course, course type and dance. Both lists are built
 * from the regions list in the same order, so tab i shows fragment i.
 */
package com.gardano.yzw.ui.activity.dances;

import android.support.v4.app.Fragment;

import com.gardano.yzw.model.BranchRegion;
import com.gardano.yzw.model.Dance;
import com.telratix.lib.widget.horizontalscrollmenu.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class BranchRegionMenu extends MenuAdapter {
	private  boolean fromYuyue ;
	private String courseId = "0";
	private String courseType = "0";
	private Dance dance;
	
	private String cityId = "";
	private ArrayList<BranchRegion> regions;
	private List<String> areaNames ;
	
	/**
	 * Stores the shared settings for later; no fragments exist until getContentFragments runs.
	 */
	public BranchRegionMenu(ArrayList<BranchRegion> regions,boolean fromYuyue,String cityId,String courseId,Dance dance,String courseType) {
		this.regions = regions;
		areaNames =  new ArrayList<String>();
		this.fromYuyue = fromYuyue;
		this.courseId = courseId;
		this.courseType = courseType;
		this.cityId = cityId;
		this.dance = dance;
	}
	
	@Override
	public List<String> getMenuItems() {
		for(BranchRegion data : regions){
			areaNames.add(data.getArea());
		}
		return areaNames;
	}

	@Override
	public ArrayList<Fragment> getContentFragments() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		for(BranchRegion data : regions){
			// Each call creates new fragment instances; region is the only value that differs
			// between them.
			BranchListFragment fragment = new BranchListFragment(data,fromYuyue,cityId,courseId,dance,courseType);
			fragments.add(fragment);
		}
		return fragments;
	}

	@Override
	public void onPageChanged(int position, boolean arrange) {
		//Do nothing
	}
}
