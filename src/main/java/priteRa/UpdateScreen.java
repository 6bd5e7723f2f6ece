package priteRa;

/**
 * The update stage of the engine's own screens (GameApp state 0). The game's update runs as the
 * script page scriptPages/update/UpdateMain (state 1); the engine has no update of its own, so
 * this stage is finished at once and draws nothing. pause and resume are also called in state 1.
 */
public final class UpdateScreen {
    public static void init() {
    }

    public static void pause() {
    }

    public static void resume() {
    }

    /** "0": the stage is finished. */
    public static String run() {
        return "0";
    }

    public static void draw() {
    }
}
