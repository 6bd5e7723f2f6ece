/*
 * Stand-in for HMS's com.huawei.hms.jos.JosApps: the games-service init (recorded in initialized)
 * and the app update check, which finds the update set in availableUpdate (none unless a test sets
 * one) and answers on the main looper as the update SDK does.
 */
package com.huawei.hms.jos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public final class JosApps {
    public static final int HAS_UPGRADE_INFO = 7;
    public static final int NO_UPGRADE_INFO = 3;
    public static boolean initialized;
    public static ApkUpgradeInfo availableUpdate;

    public static JosAppsClient getJosAppsClient(Activity activity, AuthHuaweiId account) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }

    public static class JosAppsClient {
        public void init() {
            initialized = true;
        }
    }

    public static class AppUpdateClient {
        public void checkAppUpdate(Context context, final CheckUpdateCallBack callBack) {
            final Intent result = new Intent();
            ApkUpgradeInfo info = availableUpdate;
            result.putExtra("status", info == null ? NO_UPGRADE_INFO : HAS_UPGRADE_INFO);
            if (info != null) {
                result.putExtra("updatesdk_update_info", info);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callBack.onUpdateInfo(result);
                }
            });
        }

        public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("Update")
                    .setMessage("Version " + info.getVersion_() + " is available.")
                    .setPositiveButton("Update", null)
                    .setCancelable(!forceUpdate);
            if (!forceUpdate) {
                builder.setNegativeButton("Later", null);
            }
            builder.show();
        }
    }
}
