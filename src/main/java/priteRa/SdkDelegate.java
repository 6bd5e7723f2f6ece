package priteRa;

import android.content.Context;

import java.util.LinkedHashMap;

public abstract class SdkDelegate {
    public static EventReporter delegate;

    /**
     * Lazily fetches the reporter. Synchronized so concurrent first calls resolve it once. While
     * it stays null, every report is skipped.
     */
    public static synchronized EventReporter getDelegate() {
        if (delegate == null) {
            delegate = AnalyticsManager.getInstance().getReporter();
        }
        return delegate;
    }

    @Deprecated
    public static void reportEvent(Context context, String str, String str2) {
        if (getDelegate() != null) {
            delegate.onEvent(context, str, str2);
        }
    }

    public static void reportData(int i, String str, LinkedHashMap<String, String> linkedHashMap) {
        if (getDelegate() == null || !ReportSwitch.getInstance().isEnabled()) {
            return;
        }
        // Only types 0 and 1 are forwarded; any other type is logged and dropped.
        if (i == 1 || i == 0) {
            delegate.onEvent(i, str, linkedHashMap);
        } else {
            LogUtil.warn("hmsSdk", "Data type no longer collects range.type: " + i);
        }
    }

    public static void flushData() {
        if (getDelegate() == null || !ReportSwitch.getInstance().isEnabled()) {
            return;
        }
        delegate.flush(-1);
    }

    public static boolean isEnabled() {
        return AnalyticsManager.getInstance().isEnabled();
    }
}
