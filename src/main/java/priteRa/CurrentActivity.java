package priteRa;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that an ActivityCallback was last attached to, weakly, as the current one.
 */
public final class CurrentActivity {
    private static final CurrentActivity INSTANCE = new CurrentActivity();

    private WeakReference<Activity> current;

    public static CurrentActivity getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity) {
        this.current = new WeakReference<>(activity);
    }
}
