/*
 * Stand-in for HMS Account's com.huawei.hms.support.hwid.HuaweiIdAuthManager. The device's account
 * is one generated open id per process (displayName settable); a result intent without an account
 * is a cancelled sign-in (code 2012).
 */
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.feature.service.AuthService;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import java.util.UUID;

import priteRa.TaskCompletionSource;
import priteRa.TaskResult;

/**
 * Makes one random open id per process and reads sign-in results from intents; in HMS Account the
 * open id belongs to the signed-in Huawei ID.
 */
public final class HuaweiIdAuthManager {
    public static String displayName = "HMS player";
    private static String openId;

    public static synchronized String accountOpenId() {
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "");
        }
        return openId;
    }

    public static AuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new AuthService(params);
    }

    public static TaskResult<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        TaskCompletionSource<AuthHuaweiId> source = new TaskCompletionSource<>();
        String id = data == null ? null : data.getStringExtra("openId");
        if (id == null) {
            source.setException(new ApiException(2012, "sign in cancelled"));
        } else {
            source.setResult(new AuthHuaweiId(id, data.getStringExtra("displayName")));
        }
        return source.getTask();
    }
}
