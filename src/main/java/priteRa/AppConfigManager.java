/*
 * A process-wide holder of string settings: the single instance owns one Config, whose values sit
 * in a ConcurrentHashMap keyed by name. Typed setters go through set, where a null value removes
 * the key, and the int getters parse the stored text, giving 0 for a missing key.
 */
package priteRa;

import android.content.Context;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The buoy app's settings for the process, one value per key. */
public final class AppConfigManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one Config.
     */
    public static final AppConfigManager instance = new AppConfigManager();
    private final Config config = new Config();

    public static AppConfigManager getInstance() {
        return instance;
    }

    public Set<String> getKeySet() {
        // The map's live key view, not a copy: keys set or removed later show up in it.
        return config.values.keySet();
    }

    public Config getConfig() {
        return config;
    }

    public static final class Config {
        final Map<String, String> values = new ConcurrentHashMap<>();

        private void set(String key, String value) {
            // ConcurrentHashMap rejects null values, so a null clears the key instead, and the
            // matching getter then returns null.
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        private int number(String key) {
            String value = values.get(key);
            // A missing key gives 0 and "12" gives 12; text that is not a decimal int makes
            // parseInt throw NumberFormatException to the getter's caller.
            return value == null ? 0 : Integer.parseInt(value);
        }

        public void setToken(String token) {
            set("token", token);
        }

        public String getToken() {
            return values.get("token");
        }

        public void setPackageName(String packageName) {
            set("packageName", packageName);
        }

        public String getUserId() {
            return values.get("userId");
        }

        public void setKind(String kind) {
            set("kind", kind);
        }

        public String getTitle() {
            return values.get("title");
        }

        public String getSummaryContainer() {
            return values.get("summaryContainer");
        }

        public String getIconUrl() {
            return values.get("iconUrl");
        }

        public String getVersion() {
            return values.get("version");
        }

        public int getPriority() {
            return number("priority");
        }

        public int getFlags() {
            return number("flags");
        }

        public Context getContext() {
            return ResourceUtils.context();
        }
    }
}
