/*
 * Serializable entry for one row of a class chat list. It combines group data (group_id,
 * net_groupid, class_id, logo, add_time, remove_members) with session data: unread count, contact
 * id, sender, session type, and the last message's content, type and time. It can also carry the
 * NIM SDK RecentContact it relates to, next to the copied fields. Every accessor passes its field
 * through with no default, so unset strings and lists read as null and unset numbers as 0.
 */
package com.gardano.yzw.model;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//班级聊天列表的 实体

public class ClassChatModel implements Serializable{

	/**
	 * Fixed serialization version; altering it breaks reading instances serialized under the old
	 * value.
	 */
	private static final long serialVersionUID = 563290095730898687L;
	
	private String group_id;
	private String name;
	private String net_groupid;
	private String class_id;
	private String type;
	private String date;
	/**
	 * Primitive int, so an entry that was never given a count reads 0 rather than null.
	 */
	private int unReadCount;
	private String contactId;
	private String fromNickName;
	private String sessonType;
	private String msgContent;
	private String msgType;
	/**
	 * Kept as a long, unlike the string date and add_time fields; it reads 0 when unset.
	 */
	private long msgdate;
	private String fromAccount;
	private String logo;
	private String add_time;
	/**
	 * Declared as ArrayList rather than List, so setCustem_data accepts only ArrayList instances.
	 */
	private ArrayList<String> custem_data;
	private String user_id;
	/**
	 * The getter and setter hand over the same list reference, so changes a caller makes to the
	 * returned list show up in this entry.
	 */
	private List<String> remove_members;//该成员有被踢的记录。 
	private int msg_status;
	
	/**
	 * The SDK object is kept next to the copied fields, and nothing here keeps the two in step.
	 * After a setter changes a copied field, the RecentContact still holds its own values.
	 */
	private RecentContact recentContact;
	
	
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNet_groupid() {
		return net_groupid;
	}
	public void setNet_groupid(String net_groupid) {
		this.net_groupid = net_groupid;
	}
	public String getClass_id() {
		return class_id;
	}
	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getUnReadCount() {
		return unReadCount;
	}
	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getFromNickName() {
		return fromNickName;
	}
	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}
	public String getSessonType() {
		return sessonType;
	}
	public void setSessonType(String sessonType) {
		this.sessonType = sessonType;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public long getMsgdate() {
		return msgdate;
	}
	public void setMsgdate(long msgdate) {
		this.msgdate = msgdate;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getFromAccount() {
		return fromAccount;
	}
	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public ArrayList<String> getCustem_data() {
		return custem_data;
	}
	public void setCustem_data(ArrayList<String> custem_data) {
		this.custem_data = custem_data;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public List<String> getRemove_members() {
		return remove_members;
	}
	public void setRemove_members(List<String> remove_members) {
		this.remove_members = remove_members;
	}
	public int getMsg_status() {
		return msg_status;
	}
	public void setMsg_status(int msg_status) {
		this.msg_status = msg_status;
	}
	public RecentContact getRecentContact() {
		return recentContact;
	}
	public void setRecentContact(RecentContact recentContact) {
		this.recentContact = recentContact;
	}
	
	
}
