/*
 * Stand-in for HMS update SDK's com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo: an
 * available update (here its version only).
 */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    private final String version_;

    public ApkUpgradeInfo(String version) {
        this.version_ = version;
    }

    public String getVersion_() {
        return version_;
    }
}
