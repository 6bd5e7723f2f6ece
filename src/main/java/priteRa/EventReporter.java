package priteRa;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Collects analytics events; flush writes the pending ones to the log (there is no analytics
 * server here) and clears them.
 */
public class EventReporter {
    public final List<String> pending = new ArrayList<>();

    public synchronized void onEvent(Context context, String key, String value) {
        pending.add(key + "=" + value);
    }

    public synchronized void onEvent(int type, String key, LinkedHashMap<String, String> data) {
        pending.add(type + ":" + key + "=" + data);
    }

    /** Writes out the pending events (the SDK flushes all types at once, -1). */
    public synchronized void flush(int type) {
        for (String event : pending) {
            LogUtil.info("EventReporter", event);
        }
        pending.clear();
    }
}
