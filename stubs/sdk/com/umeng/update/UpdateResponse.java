/*
 * Stand-in for Umeng's update SDK (com.umeng.update), which no registry serves: a version
 * published to the stand-in.
 */
package com.umeng.update;

public class UpdateResponse {
	public final int versionCode;
	public final String version;
	public final String updateLog;

	public UpdateResponse(int versionCode, String version, String updateLog) {
		this.versionCode = versionCode;
		this.version = version;
		this.updateLog = updateLog;
	}
}
