/*
 * Stand-in for HMS Account's sign-in service (com.huawei.hms.support.feature.service.AuthService).
 * The sign-in intent names HMS Core's sign-in page and carries the account that page signs in
 * (HuaweiIdAuthManager's); that page answers with the same extras, which
 * HuaweiIdAuthManager.parseAuthResultFromIntent reads.
 */
package com.huawei.hms.support.feature.service;

import android.content.Intent;

import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;

public class AuthService {
    private final HuaweiIdAuthParams params;

    public AuthService(HuaweiIdAuthParams params) {
        this.params = params;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.huawei.hms.account.signIn");
        intent.setPackage("com.huawei.hwid");
        intent.putExtra("scope", params.scope);
        intent.putExtra("openId", HuaweiIdAuthManager.accountOpenId());
        intent.putExtra("displayName", HuaweiIdAuthManager.displayName);
        return intent;
    }
}
