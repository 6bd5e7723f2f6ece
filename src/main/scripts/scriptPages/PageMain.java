package scriptPages;

import com.telrolia.sdk.userInfo.User;
import engineBase.BasePaint;
import priteRa.GameHost;
import priteRa.Viewport;
import priteRa.SdkManager;

/**
 * The game's main page: it configures the SDK with the game's codes, starts the SDK's login on a
 * tap and paints the SDK state, the user and the server area.
 */
public class PageMain {
    int taps;

    public void init() {
        // cpCode, gameId, gameVersion, channel type
        SdkManager.login("cp01", "game01", "1", "android");
    }

    public void resume() {
    }

    public void run() {
        if (GameHost.getPressX() >= 0) {
            // a tap: the finger was released at (pressX, pressY)
            GameHost.setPressX(-1);
            GameHost.setPressY(-1);
            taps++;
            if (SdkManager.isSdkInitialized()) {
                SdkManager.startLogin("1");
            }
        }
    }

    public String draw() {
        int line = BasePaint.getFontHeight() + 8;
        BasePaint.setColor(0x203050);
        BasePaint.fillRect(0, 0, Viewport.width, Viewport.height);
        BasePaint.setColor(0xFFFFFF);
        BasePaint.drawString("SDK state " + SdkManager.getState() + ", last code " + SdkManager.getLastCode()
                + (SdkManager.isSdkInitialized() ? ", ready" : ", starting"), 20, 20, 20);
        BasePaint.drawString("User " + User.getUsername() + " (uid " + SdkManager.getUid() + ")", 20, 20 + line, 20);
        BasePaint.drawString("Area " + User.getAreaName(), 20, 20 + 2 * line, 20);
        BasePaint.drawString("Taps " + taps + ": tap to log in", 20, 20 + 3 * line, 20);
        return "";
    }
}
