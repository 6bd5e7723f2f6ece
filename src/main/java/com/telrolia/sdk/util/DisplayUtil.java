package com.telrolia.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Screen-unit conversion and bitmap loading.
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Decodes a drawable resource; null for id 0 (a missing frame) or when it cannot be read. */
	public static Bitmap readBitMap(Context context, int resId) {
		if (resId == 0) {
			return null;
		}
		try {
			return BitmapFactory.decodeResource(context.getResources(), resId);
		} catch (Exception e) {
			return null;
		}
	}
}
