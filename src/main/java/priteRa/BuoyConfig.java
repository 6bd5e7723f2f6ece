/*
 * Holds the values that BuoyLauncher copies into its launch intent; the setters only assign.
 */
package priteRa;

/** What BuoyLauncher hands the AppMarket when the buoy circle starts. */
public class BuoyConfig {
    /**
     * False by default; BuoyLauncher.launch returns without starting anything until
     * setEnabled(true) is called.
     */
    public boolean enabled;
    public String packageName;
    public int versionCode;
    public String appId;
    public String title;
    /**
     * Travels as the "sdkVersionCode" extra, still as a string.
     */
    public String sdkVersion;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
