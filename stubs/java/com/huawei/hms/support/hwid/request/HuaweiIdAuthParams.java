/*
 * Stand-in for HMS Account's com.huawei.hms.support.hwid.request.HuaweiIdAuthParams: what a sign-in
 * asks for (here only its scope).
 */
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new HuaweiIdAuthParams("game");

    public final String scope;

    public HuaweiIdAuthParams(String scope) {
        this.scope = scope;
    }
}
