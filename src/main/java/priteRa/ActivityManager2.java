package priteRa;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that an ActivityCallback was last attached to, weakly, as the current one.
 */
public final class ActivityManager2 {
    private static final ActivityManager2 INSTANCE = new ActivityManager2();

    private WeakReference<Activity> current;

    public static ActivityManager2 getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity) {
        this.current = new WeakReference<>(activity);
    }
}
