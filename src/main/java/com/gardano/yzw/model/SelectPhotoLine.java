/*
 * Pairs an int photo value with a mutable selection flag. Unlike the other models here, it is not
 * Serializable.
 */
package com.gardano.yzw.model;

public class SelectPhotoLine {
	
	boolean isSelect;
	public int photo;
	public int getPhoto() {
		return photo;
	}
	public void setPhoto(int photo) {
		this.photo = photo;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
