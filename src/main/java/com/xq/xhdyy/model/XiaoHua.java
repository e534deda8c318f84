/*
 * Mutable record of one joke together with its author's name and photo. It is Serializable, so
 * with the default ArrayList of XhPic, which is Serializable too, the whole object, pictures
 * included, can travel in an Intent extra. String fields start empty and ints at 0.
 */
package com.xq.xhdyy.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A joke as the server and the offline database give it; passed between screens as an extra.
 */
public class XiaoHua implements Serializable {
	private int id;
	private int uid;
	private String pubdate = "";
	private String title = "";
	private int badpost;
	private int goodpost;
	private int category;
	private String contents = "";
	/**
	 * Stored on its own and not derived from any list here; it changes only through its setter.
	 */
	private int feedbackcount;
	private String uname = "";
	private String uphoto = "";
	private String litpic = "";
	/**
	 * Starts as an empty list rather than null, so callers can iterate it on a fresh joke. getPics
	 * hands out the live list, so changes made through it change this joke, and setPics replaces
	 * the reference outright.
	 */
	private List<XhPic> pics = new ArrayList<XhPic>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBadpost() {
		return badpost;
	}

	public void setBadpost(int badpost) {
		this.badpost = badpost;
	}

	public int getGoodpost() {
		return goodpost;
	}

	public void setGoodpost(int goodpost) {
		this.goodpost = goodpost;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public int getFeedbackcount() {
		return feedbackcount;
	}

	public void setFeedbackcount(int feedbackcount) {
		this.feedbackcount = feedbackcount;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUphoto() {
		return uphoto;
	}

	public void setUphoto(String uphoto) {
		this.uphoto = uphoto;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public List<XhPic> getPics() {
		return pics;
	}

	public void setPics(List<XhPic> pics) {
		this.pics = pics;
	}
}
