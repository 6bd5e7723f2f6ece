package com.telrolia.sdk.spInsert.api;

import com.telrolia.sdk.callback.SPCallback;

/**
 * The plugin side of the SDK: plugins registered by simple class name, and the messages routed to
 * them.
 */
public interface SPOpenAPI {

	SPInsertAPI getSPInsert(String sdkmodename);

	boolean addSPInsert(String classname, String methodName);

	boolean excuteMSG(SPCallback callback);
}
