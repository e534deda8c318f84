/*
 * Declares the callbacks a download reports through: numeric error codes, progress per chunk, and
 * a completion event carrying size, elapsed time, success flag and file.
 */
package com.normerix.download;

import java.io.File;

public interface DownloadThreadListener {

    /**
     * HTTP/文件系统错误信息
     */
    void returncode(int code);

    /**
     * 文件下载结束时的事件
     */
    void downCompleted(String url, long completedsize, long spendtime, boolean completed, File file);

    /**
     * 下载过程中，每下载一部分后都会记录
     */
    void afterPerDown(String url, long completedsize, long spendtime);
}
