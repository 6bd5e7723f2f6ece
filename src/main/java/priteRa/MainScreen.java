package priteRa;

/**
 * The main stage of the engine's own screens (GameApp state 0). The game itself is the script
 * page scriptPages/PageMain (state 1); the engine has no screen of its own to run or draw here.
 * pause and resume are also called in state 1.
 */
public final class MainScreen {
    public static void init() {
    }

    public static void pause() {
    }

    public static void resume() {
    }

    public static void run() {
    }

    public static void draw() {
    }
}
