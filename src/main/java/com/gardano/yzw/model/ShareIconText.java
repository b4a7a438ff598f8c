/*
 * Pairs an int icon value with a name string. Both are set through the constructor and can be
 * replaced later through the setters.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class ShareIconText implements Serializable{
	
	private static final long serialVersionUID = 6818531640706622231L;
	private int shareicon;
	private String sharename;
	
	/**
	 * There is no no-argument constructor, so every instance must be created with both values.
	 */
	public ShareIconText(int shareicon,String sharename){
		this.shareicon=shareicon;
		this.sharename=sharename;
	}
	
	public int getShareicon() {
		return shareicon;
	}
	
	public void setShareicon(int shareicon) {
		this.shareicon = shareicon;
	}
	
	public String getSharename() {
		return sharename;
	}
	
	public void setSharename(String sharename) {
		this.sharename = sharename;
	} 
	
}
