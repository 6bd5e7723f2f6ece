/*
 * Test page that draws a red square, a blue line, an 8 by 8 green offscreen image copied to x 12,
 * and the text "Hi" through BasePaint, then returns drawStringRect's line count for the wrapped
 * text.
 */
package painttest;

import engineBase.BasePaint;

/** Test page: paints through the BasePaint natives; returns the wrapped text's line count. */
public class PaintPage {
    public static int draw() {
        BasePaint.setColor(0xFF0000);
        BasePaint.fillRect(0, 0, 10, 10);
        BasePaint.setColor(0x0000FF);
        BasePaint.drawLine(0, 20, 63, 20);
        BasePaint.createImage("off", 8, 8, true);
        BasePaint.setCurGraphics("off");
        BasePaint.setColor(0x00FF00);
        BasePaint.fillRect(0, 0, 8, 8);
        // Drawing goes back to the main target before the offscreen image is drawn onto it.
        BasePaint.resetCurGraphics();
        BasePaint.drawImage("off", 12, 0, 8, 8);
        BasePaint.setColor(0x000000);
        BasePaint.drawString("Hi", 24, 0, 20);
        return BasePaint.drawStringRect("one two three four", 64, 0, 40, 64, 2, 0);
    }
}
