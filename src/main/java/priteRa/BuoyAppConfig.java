/*
 * Gives code static access to the single shared config, without holding a manager reference. The
 * getters read its values. Setters exist only for token, package name and kind, so the other
 * values are read-only through this class.
 */
package priteRa;

import android.content.Context;

import java.util.Set;

/**
 * Static shortcuts to the config held by the AppConfigManager singleton. Each call fetches that
 * shared config again and caches nothing here, so a setter's change is seen by every later getter
 * in the process.
 */
public abstract class BuoyAppConfig {
    /**
     * The key set comes from the manager itself, not from its config.
     */
    public static Set<String> getKeySet() {
        return AppConfigManager.getInstance().getKeySet();
    }

    /**
     * The token is stored on the shared config; getToken then returns it until a later set
     * replaces it.
     */
    public static void setToken(String token) {
        AppConfigManager.getInstance().getConfig().setToken(token);
    }

    public static String getToken() {
        return AppConfigManager.getInstance().getConfig().getToken();
    }

    /**
     * The package name can be set here but has no getter in this class.
     */
    public static void setPackageName(String packageName) {
        AppConfigManager.getInstance().getConfig().setPackageName(packageName);
    }

    public static String getUserId() {
        return AppConfigManager.getInstance().getConfig().getUserId();
    }

    public static void setKind(String kind) {
        AppConfigManager.getInstance().getConfig().setKind(kind);
    }

    public static String getTitle() {
        return AppConfigManager.getInstance().getConfig().getTitle();
    }

    public static String getSummaryContainer() {
        return AppConfigManager.getInstance().getConfig().getSummaryContainer();
    }

    public static String getIconUrl() {
        return AppConfigManager.getInstance().getConfig().getIconUrl();
    }

    public static String getVersion() {
        return AppConfigManager.getInstance().getConfig().getVersion();
    }

    public static int getPriority() {
        return AppConfigManager.getInstance().getConfig().getPriority();
    }

    public static int getFlags() {
        return AppConfigManager.getInstance().getConfig().getFlags();
    }

    public static Context getContext() {
        return AppConfigManager.getInstance().getConfig().getContext();
    }
}
