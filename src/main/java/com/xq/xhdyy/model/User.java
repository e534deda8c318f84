/*
 * Mutable holder for the account that Tool.parseJsonToUser fills field by field from a login
 * reply, and that ThisPhone shares app-wide. Strings start empty and counts at 0.
 */
package com.xq.xhdyy.model;

/**
 * The user of the app; id 0 means not logged in.
 */
public class User {
	/**
	 * A new User keeps 0 until parseJsonToUser copies the server's id in.
	 */
	private int id;
	private String uname = "";
	private String upass = "";
	private String name = "";
	private String email = "";
	private String qq = "";
	private String tel = "";
	private String photo = "";
	/**
	 * These three counts are copied from the reply's dingcount, caicount and pingcount keys;
	 * nothing here updates them locally.
	 */
	private int dingcount;
	private int caicount;
	private int pingcount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUpass() {
		return upass;
	}

	public void setUpass(String upass) {
		this.upass = upass;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getDingcount() {
		return dingcount;
	}

	public void setDingcount(int dingcount) {
		this.dingcount = dingcount;
	}

	public int getCaicount() {
		return caicount;
	}

	public void setCaicount(int caicount) {
		this.caicount = caicount;
	}

	public int getPingcount() {
		return pingcount;
	}

	public void setPingcount(int pingcount) {
		this.pingcount = pingcount;
	}
}
