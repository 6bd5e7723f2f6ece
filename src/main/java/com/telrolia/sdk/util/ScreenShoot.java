package com.telrolia.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.telrolia.sdk.TelroliaSDK;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image files for sharing: a new file path in the SDK activity's cache folder, a bitmap written
 * there as JPEG, and a bitmap read back from a path.
 */
public class ScreenShoot {

	/** A new file path for a share image (the folder is created if needed). */
	public static String getFilePath() {
		File dir = TelroliaSDK.getContext().getExternalCacheDir();
		if (dir == null) {
			dir = TelroliaSDK.getContext().getCacheDir();
		}
		dir = new File(dir, "share");
		dir.mkdirs();
		return new File(dir, "telrolia_share_" + System.currentTimeMillis() + ".jpg").getPath();
	}

	/** Writes the bitmap to the path as JPEG; nothing for a null bitmap. */
	public static void compressBmpToFile(Bitmap bmp, String path) {
		if (bmp == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			Log.e("ScreenShoot", "write " + path, e);
		}
	}

	/** The image at the path, or null if it cannot be read. */
	public static Bitmap getLocalBitmap(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}
}
