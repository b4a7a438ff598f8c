/*
 * Serializable video playback descriptor: an access token, camera id and name, device id, class
 * text, a play time as a long, and several int levels and statuses. Only two getters alter their
 * field: the token falls back to "0" when empty and the online status is clamped at zero.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

public class PlayInfoBean implements Serializable{
	private static final long serialVersionUID = -5958259070054877073L;
	private String accessToken;
	private String cameraId;
	private String cameraName;
	private String class_info;
	/**
	 * A long, so it reads as 0 until set.
	 */
	private long play_time;
	private int level;
	private String deviceId;
	private int videoLevel;
	private int shareStatus;
	private int status;
	
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public int getVideoLevel() {
		return videoLevel;
	}
	public void setVideoLevel(int videoLevel) {
		this.videoLevel = videoLevel;
	}
	public int getShareStatus() {
		return shareStatus;
	}
	public void setShareStatus(int shareStatus) {
		this.shareStatus = shareStatus;
	}
	public int getOnlineStatus() {
		// A negative status reads as 0, e.g. -1 gives 0 while 2 gives 2; positive values pass
		// through unchanged.
		return status < 0 ? 0 : status;
	}
	/**
	 * Named for online status but writes the status field, the same one getOnlineStatus reads.
	 */
	public void setOnlineStatus(int status) {
		this.status = status;
	}
	@Override
	public String toString() {
		// Prints token, camera, play time and class fields only; device, level and status fields
		// are omitted.
		return "PlayInfoBean [accessToken=" + accessToken + ", cameraId="
				+ cameraId + ", cameraName=" + cameraName + ", play_time="
				+ play_time + ", class_info=" + class_info + "]";
	}
	public String getAccessToken() {
		// Null or empty token reads as "0".
		return TextUtils.isEmpty(accessToken) ? "0" : accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getCameraId() {
		return cameraId;
	}
	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}
	public String getCameraName() {
		return cameraName;
	}
	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}
	
	public long getPlay_time() {
		return play_time;
	}
	public void setPlay_time(long play_time) {
		this.play_time = play_time;
	}
	public String getClass_info() {
		return class_info;
	}
	public void setClass_info(String class_info) {
		this.class_info = class_info;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}

}
