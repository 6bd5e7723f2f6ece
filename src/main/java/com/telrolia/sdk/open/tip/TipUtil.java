/*
 * Static helpers for one shared progress dialog and short toasts. showProgress dismisses the
 * tracked dialog before creating the next, and every method returns true.
 */
package com.telrolia.sdk.open.tip;

import android.content.Context;
import android.widget.Toast;

public class TipUtil {
	public static CustomProgress progressDialog;

	public static boolean hideProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();

		return true;
	}

	public static boolean showProgress(Context context, String pmessage) {
		hideProgress();

		progressDialog = CustomProgress.show(context, pmessage);

		return true;
	}

	public static boolean showTip(Context context, String text){
		if (text != null && context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}

		return true;
	}
}
