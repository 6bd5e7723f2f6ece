package com.telrolia.sdk.util.fileIO;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import priteRa.StreamUtils;

/**
 * Text files in the app's private files folder (UTF-8).
 */
public class TelroliaFileOper {

	/** The whole file, or null when it does not exist or cannot be read. */
	public static String getFileContent(Context context, String name) {
		try {
			FileInputStream in = context.openFileInput(name);
			byte[] content = StreamUtils.readAll(in);
			in.close();
			return new String(content, StandardCharsets.UTF_8);
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			Log.e("TelroliaFileOper", "read " + name, e);
			return null;
		}
	}

	/** Replaces the file's content. */
	public static void setFileContent(Context context, String name, String content) {
		try {
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(content.getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (Exception e) {
			Log.e("TelroliaFileOper", "write " + name, e);
		}
	}

	public static void deleteFile(Context context, String name) {
		context.deleteFile(name);
	}
}
