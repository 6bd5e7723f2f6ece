package com.telrolia.sdk.util.tip;

import android.app.Activity;
import android.widget.Toast;

import com.telrolia.sdk.TelroliaSDK;

/**
 * Short messages for the player as toasts on the SDK activity's UI thread; callable from any thread
 * (network workers, the page's JavaScript thread).
 */
public class MBTipShowUtil {

	public static void showTextDialog(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showTextDialogLong(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	private static void show(final String text, final int duration) {
		final Activity context = TelroliaSDK.getContext();
		if (context == null) {
			return;
		}
		context.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}
