package com.telrolia.sdk.spInsert;

import android.content.Intent;

/**
 * Telrolia SDK interface notified of the events of an activity.
 * 
 * @see TelroliaSDK
 */
public interface TelroliaCallbackHandler {
	/**
	 * Called when the corresponding activity is created.
	 * 
	 * @param mIntent the intent the activity was created with
	 * @param callbackFinish must be invoked once the callback has completed
	 */
	abstract void callbackCreate(Intent mIntent,TelroliaCallbckFinish callbackFinish);
	/**
	 * Called when the corresponding activity receives a new intent.
	 * 
	 * @param intent the new intent
	 * @param callbackFinish must be invoked once the callback has completed
	 */
	public abstract void callbackNewIntent(Intent intent,TelroliaCallbckFinish callbackFinish);

}
