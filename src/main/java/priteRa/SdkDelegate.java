/*
 * Static front for analytics reporting: it lazily fetches the reporter from AnalyticsManager and
 * forwards events and flushes only while ReportSwitch is enabled.
 */
package priteRa;

import android.content.Context;

import java.util.LinkedHashMap;

public abstract class SdkDelegate {
    public static EventReporter delegate;

    /**
     * Synchronized so that one thread fetches the reporter at a time; a null result is fetched
     * again on the next call.
     */
    public static synchronized EventReporter getDelegate() {
        if (delegate == null) {
            delegate = AnalyticsManager.getInstance().getReporter();
        }
        return delegate;
    }

    @Deprecated
    public static void reportEvent(Context context, String key, String value) {
        // Unlike reportData, this does not check ReportSwitch.
        if (getDelegate() != null) {
            delegate.onEvent(context, key, value);
        }
    }

    public static void reportData(int type, String key, LinkedHashMap<String, String> data) {
        if (getDelegate() == null || !ReportSwitch.getInstance().isEnabled()) {
            return;
        }
        // Only types 0 and 1 are forwarded; any other type is logged and dropped.
        if (type == 1 || type == 0) {
            delegate.onEvent(type, key, data);
        } else {
            LogUtil.warn("hmsSdk", "Data type no longer collects range.type: " + type);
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
