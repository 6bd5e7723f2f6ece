package com.telrolia.sdk.spInsert;

/**
 * Telrolia SDK notification that a callback has finished.
 * @see TelroliaCallbackHandler
 */
public interface TelroliaCallbckFinish {
	/**
	 *  Tells the SDK that the execution of the callback method has been completed.
	 */
	public abstract void finish();

}
