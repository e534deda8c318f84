/*
 * Decodes an image from a content Uri with a power-of-two downsample, so the bitmap stays near the
 * requested size. A first pass reads only the bounds; a second pass opens the Uri again and
 * decodes with the computed inSampleSize.
 */
package com.xq.xhdyy.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/*
 *图片安全加载
 **/
public class SafeDecodeStream {
	public static Bitmap safeDecodeStream(Uri uri, int width, int height,Context ctx) 
	    	    throws FileNotFoundException { 
	    	BitmapFactory.Options options = new BitmapFactory.Options(); 
	    	ContentResolver resolver = ctx.getContentResolver(); 
	 
	    	int scale = 1; 
	    	// A width or height of zero or less ignores that dimension; with both unset, scale
	    	// stays 1 and the image is decoded at full size.
	    	if (width > 0 || height > 0) { 
	    		options.inJustDecodeBounds = true; 
	    		InputStream in = resolver.openInputStream(uri);
	    		BitmapFactory.decodeStream(new BufferedInputStream(in,
	    		        16 * 1024), null, options); 
	    		close(in);
	    		int w = options.outWidth; 
	    		int h = options.outHeight; 

	    		// Mimic the function calculateInSampleSize 
	    		while (true) { 
	    			// Halving continues while every requested dimension would still be met; e.g.
	    			// 4000x3000 with width 1000 gives scale 4, about 1000x750.
	    			if ((width > 0 && w / 2 < width) 
	    					|| (height > 0 && h / 2 < height)) { 
	    				break; 
	    			} 
	    			w /= 2; 
	    			h /= 2; 
	    			scale *= 2; 
	    		} 
	    	} 
	    	
	    	options.inJustDecodeBounds = false; 
	    	options.inSampleSize = scale; 
	    	// A fresh stream is needed because the bounds pass consumed the first one.
	    	InputStream in = resolver.openInputStream(uri);
	    	Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(
	    				in,
	    			16 * 1024), null, options); 
	    	close(in);
	    	return bitmap;
	    	}

	private static void close(InputStream in) {
		try {
			// Close failures are ignored.
			in.close();
		} catch (IOException e) {
		}
	}
}
