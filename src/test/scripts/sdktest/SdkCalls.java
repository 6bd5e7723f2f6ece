/*
 * Test page whose static methods the tests run by name; each forwards to SdkManager and, where it
 * returns something, builds a string from SdkManager and User values, so one assertion can check
 * several of them at once.
 */
package sdktest;

import com.telrolia.sdk.userInfo.User;
import priteRa.SdkManager;

/** Test page: the game's calls to the SDK, all through SdkManager. */
public class SdkCalls {
    public static String state() {
        // String concatenation prints a null uid as "null".
        return SdkManager.getState() + "," + SdkManager.getLastCode() + "," + SdkManager.getUid() + "," + SdkManager.isSdkInitialized();
    }

    public static void login(String area) {
        SdkManager.startLogin(area);
    }

    public static String area(String key, String name) {
        SdkManager.setAreaInfo(key, name);
        return User.getAreaKey() + " " + User.getAreaName();
    }

    public static void pay(String roleId, String callbackUrl, String order) {
        SdkManager.pay(roleId, callbackUrl, order);
    }

    public static void logoff() {
        SdkManager.logoff();
    }

    public static void exit() {
        SdkManager.exitGame();
    }

    public static String roleAndInfo(String roleId) {
        SdkManager.extendRoleEnter(roleId, "hero", "3", "k52", "区服52", "0", "0");
        byte[] device = SdkManager.getInfoBytes(1, null);
        // Reports whether info kind 9 gives null, then the first ten characters of the device info
        // bytes decoded with the default charset.
        return User.getRoleId() + " " + (SdkManager.getInfoBytes(9, null) == null) + " " + new String(device).substring(0, 10);
    }

    public static void pages() {
        SdkManager.openWebsite();
        SdkManager.openBbs();
        SdkManager.openUserCenter2();
    }

    public static void replay() {
        SdkManager.dispatchPending();
    }
}
