package com.telrolia.sdk.help.util;

import android.content.Context;

/**
 * Resource lookup by name, for code that has a Context but no activity of its own.
 */
public class HelpUtil {

	/** The resource id of the given name and type in the app package; 0 when there is none. */
	public static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
