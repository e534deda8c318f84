/*
 * Reads and writes whole text files in the app's private storage through Context file streams,
 * using an encoding the caller chooses.
 */
package com.xq.xhdyy.update;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class FileUtil {

	private static String TAG = "FileUtil";

	/**
	 * Writes the content in one go, passing mode straight to openFileOutput; I/O errors reach the
	 * caller after the writer is closed.
	 */
	public static void writeTo(Context context, String fileName,
			String encoding, String content, int mode) throws IOException {
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new OutputStreamWriter(context.openFileOutput(
					fileName, mode), encoding));
			pw.print(content);
		} finally {
			if (pw != null)
				pw.close();
		}
	}

	/**
	 * Line breaks are dropped, so a file holding "a\nb" returns "ab". A missing file or a read
	 * error is logged rather than thrown, and the result is whatever was read so far, which is
	 * empty if nothing was.
	 */
	public static String readFrom(Context context, String fileName,
			String encoding) {
		StringBuffer sb = new StringBuffer();
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					in, encoding));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			sb.append("");
			Log.e(TAG, e.toString());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
		return sb.toString();
	}

}
