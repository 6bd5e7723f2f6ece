/*
 * Stand-in for HMS Account's com.huawei.hms.support.hwid.result.AuthHuaweiId: the signed-in
 * account (open id and display name).
 */
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    public final String openId;
    public final String displayName;

    public AuthHuaweiId(String openId, String displayName) {
        this.openId = openId;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return "AuthHuaweiId{" + displayName + "}";
    }
}
