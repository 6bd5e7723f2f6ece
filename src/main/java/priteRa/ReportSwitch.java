package priteRa;

/** Whether the player lets the SDK report data (on unless switched off). */
public final class ReportSwitch {
    public static final ReportSwitch instance = new ReportSwitch();
    public volatile boolean enabled = true;

    public static ReportSwitch getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
