/*
 * Holder for one category row: an id, the display value that the category adapters show, and an
 * allowDownload flag kept as an int.
 */
package com.xq.xhdyy.model;

/**
 * A joke category; allowDownload above 0 lets it be saved offline.
 */
public class XhCategory {
	private int id;
	private String value = "";
	private int allowDownload;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getAllowDownload() {
		return allowDownload;
	}

	public void setAllowDownload(int allowDownload) {
		this.allowDownload = allowDownload;
	}
}
