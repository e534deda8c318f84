package com.normerix.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into file. The listener hears the total length and the bytes so far after each
 * chunk, then the file; on failure it hears the HTTP status, or -1, and the partial file is removed.
 */
public class DownLoadThread extends Thread {
    String url;
    File file;
    DownloadThreadListener listener;

    public DownLoadThread(String url, File file, DownloadThreadListener listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void run() {
        int code = -1;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            if (conn.getResponseCode() != 200) {
                code = conn.getResponseCode();
                throw new Exception("HTTP " + code);
            }
            long total = conn.getContentLength();
            long done = 0;
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        listener.afterPerDown(url, total, done);
                    }
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            listener.downCompleted(url, total, done, true, file);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            listener.returncode(code);
        }
    }
}
