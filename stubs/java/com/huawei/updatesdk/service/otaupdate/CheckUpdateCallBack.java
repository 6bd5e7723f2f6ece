/*
 * Stand-in for HMS update SDK's com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack: the
 * answers of an update check.
 */
package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

public interface CheckUpdateCallBack {
    void onMarketInstallInfo(Intent intent);

    void onMarketStoreError(int responseCode);

    void onUpdateInfo(Intent intent);

    void onUpdateStoreError(int responseCode);
}
