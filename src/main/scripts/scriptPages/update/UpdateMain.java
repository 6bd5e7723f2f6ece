package scriptPages.update;

import engineBase.BasePaint;
import priteRa.Viewport;

/**
 * The update page, which runs first. This build ships every page and resource in its assets, so
 * the update stage has nothing to fetch: it shows its screen once and then reports "0" (done).
 */
public class UpdateMain {
    boolean shown;

    public void init() {
        shown = false;
    }

    public String run() {
        return shown ? "0" : "1";
    }

    public void draw() {
        BasePaint.setColor(0x000000);
        BasePaint.fillRect(0, 0, Viewport.width, Viewport.height);
        BasePaint.setColor(0xFFFFFF);
        BasePaint.drawString("Checking for updates", 20, 20, 20);
        shown = true;
    }
}
