/*
 * Stand-in for HMS Core's com.huawei.hms.api.HuaweiMobileServicesUtil (not served by any registry):
 * only the call the app makes, handing HMS the application object.
 */
package com.huawei.hms.api;

import android.app.Application;

public final class HuaweiMobileServicesUtil {
    public static Application application;

    public static void setApplication(Application app) {
        application = app;
    }
}
