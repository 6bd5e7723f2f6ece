package priteRa;

/**
 * Thread helpers of the engine's worker loops.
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
}
