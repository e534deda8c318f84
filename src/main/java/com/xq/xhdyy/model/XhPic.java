package com.xq.xhdyy.model;

import java.io.Serializable;

/**
 * A picture of a joke: pic is its server path, or its local file once stored.
 */
public class XhPic implements Serializable {
	private int id;
	private int cid;
	private int width;
	private int height;
	private String pic = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
