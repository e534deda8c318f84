/*
 * Mutable holder for one comment's fields, with plain getters and setters. String fields start as
 * empty strings and int fields at 0, so a fresh object holds no null until a setter stores one.
 */
package com.xq.xhdyy.model;

/**
 * A comment on a joke.
 */
public class Feedback {
	private int cid;
	/**
	 * The text is stored as given, with no length or format check here.
	 */
	private String contents = "";
	private String email = "";
	private int fid;
	private int id;
	private String name = "";
	private String photo = "";
	/**
	 * Kept as the string received; no date parsing happens here.
	 */
	private String pubdate = "";
	private String qq = "";
	private String tel = "";
	private int uid;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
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

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
