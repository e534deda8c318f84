/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize), which no registry serves: the system
 * share chooser with the text, and the image written to a file and attached where one is given.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMServiceFactory {

	public static void shareTo(Context context, String text, byte[] image) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_TEXT, text);
		send.setType("text/plain");
		if (image != null) {
			try {
				File f = new File(context.getExternalCacheDir(), "share.jpg");
				FileOutputStream out = new FileOutputStream(f);
				out.write(image);
				out.close();
				send.setType("image/*");
				send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		context.startActivity(Intent.createChooser(send, "分享到"));
	}
}
