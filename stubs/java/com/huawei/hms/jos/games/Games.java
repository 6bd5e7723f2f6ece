/*
 * Stand-in for HMS Games' com.huawei.hms.jos.games.Games: the players client and the floating
 * buoy, whose shown state the stand-in keeps (floatWindowShown).
 */
package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public final class Games {
    public static boolean floatWindowShown;

    public static PlayersClient getPlayersClient(Activity activity, AuthHuaweiId account) {
        return new PlayersClientImpl(account);
    }

    public static BuoyClient getBuoyClient(Activity activity) {
        return new BuoyClient();
    }

    public static class BuoyClient {
        public void showFloatWindow() {
            floatWindowShown = true;
        }

        public void hideFloatWindow() {
            floatWindowShown = false;
        }
    }
}
