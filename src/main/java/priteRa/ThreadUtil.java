package priteRa;

/**
 * Thread helpers of the engine's worker loops, and the rectangle tests of map and sprite drawing.
 */
public class ThreadUtil {

    /** Sleeps the calling thread (the loader and network workers); an interrupt ends it early. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits while another thread works (callers outside the loader thread). */
    public static void pause(long ms) {
        sleep(ms);
    }

    /** a / b rounded up, for positive b. */
    public static int ceilDiv(int a, int b) {
        return (a + b - 1) / b;
    }

    /**
     * How rectangle 1 (x1, y1, w1, h1) lies against rectangle 2 (x2, y2, w2, h2): 1 apart, 2 inside
     * it, 3 touching only along an edge, 4 overlapping otherwise (including covering it). Callers
     * draw on 2 and 4.
     */
    public static int intersectCode(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x1 > x2 + w2 || x2 > x1 + w1 || y1 > y2 + h2 || y2 > y1 + h1) {
            return 1;
        }
        if (x1 >= x2 && y1 >= y2 && x1 + w1 <= x2 + w2 && y1 + h1 <= y2 + h2) {
            return 2;
        }
        if (x1 == x2 + w2 || x2 == x1 + w1 || y1 == y2 + h2 || y2 == y1 + h1) {
            return 3;
        }
        return 4;
    }

    /** Whether the point (px, py) lies in the rectangle, edges included (a drag point: -1 is none). */
    public static boolean isDragInRect(int px, int py, int x, int y, int w, int h) {
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }
}
