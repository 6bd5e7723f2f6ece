package priteRa;

import android.content.Context;

import com.huawei.hms.api.HuaweiMobileServicesUtil;

/**
 * Looks the app's resources up by name, in the application that HMS was handed at start
 * (HuaweiApplication).
 */
public final class ResourceUtils {
    public static Context context() {
        return HuaweiMobileServicesUtil.application;
    }

    public static int getStringId(String name) {
        return context().getResources().getIdentifier(name, "string", context().getPackageName());
    }

    public static int getId(String name) {
        return context().getResources().getIdentifier(name, "id", context().getPackageName());
    }

    public static String getString(String name) {
        return context().getString(getStringId(name));
    }
}
