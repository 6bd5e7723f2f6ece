/*
 * Stand-in for HMS Account's com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper: builds
 * sign-in params from a base.
 */
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParamsHelper {
    private final HuaweiIdAuthParams base;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams base) {
        this.base = base;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(base.scope);
    }
}
