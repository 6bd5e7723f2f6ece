package priteRa;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/** What the device says about an installed app and the running processes. */
public class AppChecker {
    private final Context context;

    public AppChecker(Context context) {
        this.context = context;
    }

    /** The installed version of the package, 0 when it is not installed. */
    public int getVersionCode(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static ActivityManager.RunningAppProcessInfo process(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (processName.equals(info.processName)) {
                    return info;
                }
            }
        }
        return null;
    }

    /** The pid of the package's main process, 0 when it is not running. */
    public static int getProcessId(Context context, String packageName) {
        ActivityManager.RunningAppProcessInfo info = process(context, packageName);
        return info == null ? 0 : info.pid;
    }

    /** Whether the app of this context (the one with this app id) runs in the foreground. */
    public static boolean isForeground(Context context, String appId) {
        if (context == null) {
            return false;
        }
        ActivityManager.RunningAppProcessInfo info = process(context, context.getPackageName());
        return info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
