/*
 * Stand-in for Umeng's update SDK (com.umeng.update), which no registry serves.
 * updateStatus: 0 a newer version, 1 none.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
