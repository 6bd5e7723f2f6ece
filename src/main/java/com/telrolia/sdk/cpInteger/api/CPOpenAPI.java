package com.telrolia.sdk.cpInteger.api;

import com.telrolia.sdk.callback.SPCallback;

/**
 * The game side of the SDK: the game's CPIntegrAPI and the results routed to it.
 */
public interface CPOpenAPI {

	boolean excuteMSG(SPCallback callback);

	void setCPIntegr(CPIntegrAPI cpIntegr);

	CPIntegrAPI getCPIntegr();
}
