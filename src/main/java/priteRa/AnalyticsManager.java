package priteRa;

/** Holds the analytics reporter that the SDK's events go to; analytics is on while one is set. */
public final class AnalyticsManager {
    public static final AnalyticsManager instance = new AnalyticsManager();
    public EventReporter reporter = new EventReporter();

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public EventReporter getReporter() {
        return reporter;
    }

    public boolean isEnabled() {
        return reporter != null;
    }
}
