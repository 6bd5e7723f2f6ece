package priteRa;

import android.content.Context;

/** The buoy's settings kept on the device (shared preferences "buoy_settings"). */
public final class SettingsStore {
    public static final SettingsStore instance = new SettingsStore();

    public static SettingsStore getInstance() {
        return instance;
    }

    /** How the player is reminded when the buoy hides; "nomind" turns the reminder off. */
    public String getMindMode(Context context) {
        return context.getSharedPreferences("buoy_settings", Context.MODE_PRIVATE).getString("mindMode", "");
    }
}
