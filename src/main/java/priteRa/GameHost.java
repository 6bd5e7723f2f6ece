/*
 * Chooses between two rendering views by GlSupport.getMode() and forwards view creation, lifecycle
 * calls and input state to whichever one is active. The constructor must run first because it
 * records the activity and the shared instance. initView must then run before getView or any
 * lifecycle method, since it builds only the view for the current mode and leaves the other field
 * null. The mode is read again on every call, so it has to stay the same after initView for the
 * instance methods to reach the view that exists.
 */
package priteRa;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Routes input queries and lifecycle calls to GlView when GlSupport.getMode() is 0 and to
 * GameView otherwise. The static accessors read static view fields, so they work before any view
 * exists.
 */
public class GameHost {

    /**
     * After initView exactly one of gameView and glView is non-null, matching the mode at that
     * moment.
     */
    public GameView gameView;
    public GlView glView;


    public static GameActivity host;

    /**
     * Holds the most recently constructed GameHost; building another replaces it.
     */
    public static GameHost instance;

    /**
     * The press position is where the finger was released (the tap point) in both modes;
     * setPressX and setPressY write the same fields.
     */
    public static int getPressX() {
        if (GlSupport.getMode() == 0) {
            return GlView.releaseX;
        }
        return GameView.releaseX;
    }

    public static int getPressY() {
        if (GlSupport.getMode() == 0) {
            return GlView.releaseY;
        }
        return GameView.releaseY;
    }

    /**
     * GL mode answers with GlView.pressX, while the other mode answers with GameView.moveX.
     */
    public static int getMoveX() {
        if (GlSupport.getMode() == 0) {
            return GlView.pressX;
        }
        return GameView.moveX;
    }


    /**
     * The drag getters read the active view's current gesture fields; setDragStartX and
     * setDragStartY write the same start fields these getters return.
     */
    public static int getDragEndX() {
        if (GlSupport.getMode() == 0) {
            return GlView.dragEndX;
        }
        return GameView.dragX;

    }

    public static int getDragEndY() {

        if (GlSupport.getMode() == 0) {
            return GlView.dragEndY;
        }
        return GameView.dragY;

    }

    public static int getDragStartX() {
        if (GlSupport.getMode() == 0) {
            return GlView.gestureStartX;
        }

        return GameView.firstX;
    }

    public static int getDragStartY() {
        if (GlSupport.getMode() == 0) {
            return GlView.gestureStartY;
        }

        return GameView.firstY;
    }

    public GameHost(Context context) {
        // The Context must be a GameActivity, or this cast throws ClassCastException.
        host = ((GameActivity) context);

        instance = this;
    }


    public void initView() {
        // NativePaint.init runs before either view is built, in both modes.
        NativePaint.init();
        if (GlSupport.getMode() == 0) {

            glView = new GlView(host);
            gameView = null;
        } else {
            gameView = new GameView(host);
            glView = null;
        }
    }

    public View getView() {
        if (GlSupport.getMode() == 0) {

            return glView;
        }

        return gameView;
    }


    /**
     * In GL mode this maps to GlView.isKeyHeld, while isKeyHeld below maps to
     * GlView.isKeyHeldFlag; the two view classes name these queries differently.
     */
    public static boolean isKeyDown(int key) {

        if (GlSupport.getMode() == 0) {
            return GlView.isKeyHeld(key);
        }
        return GameView.isKeyDown(key);

    }

    public static boolean consumeKey(int key) {

        if (GlSupport.getMode() == 0) {
            return GlView.consumeKey(key);
        }
        return GameView.consumeKey(key);

    }

    public static boolean isKeyHeld(int key) {
        if (GlSupport.getMode() == 0) {
            return GlView.isKeyHeldFlag(key);
        }
        return GameView.isKeyHeld(key);

    }

    public static void resetGlState() {
        if (GlSupport.getMode() == 0) {

            GlView.resetKeys();
        } else {
            GameView.clearKeys();
        }
    }


    /**
     * The GL view only pauses its loop; the other view gets both its own pause and onPause, in
     * that order.
     */
    public void pauseView() {
        if (GlSupport.getMode() == 0) {

            glView.pauseLoop();
        } else {
            gameView.pause();
            gameView.onPause();
        }
    }

    /**
     * Returns whatever Bundle the active view builds; restoreState hands a Bundle back to the same
     * kind of view.
     */
    public Bundle saveState() {
        if (GlSupport.getMode() == 0) {

            return glView.saveState();
        }
        return gameView.saveState();
    }

    public void onHostResume() {
        if (GlSupport.getMode() == 0) {

            glView.resumeLoop();
        } else {
            gameView.resume();
            gameView.onResume();
        }
    }

    /** Ends the view's frame loop and runs the game's destroy hook. */
    public void destroyView() {
        if (GlSupport.getMode() == 0) {
            glView.stopLoop();
        } else {
            // Clearing running ends that view's loop; the game's onDestroy hook runs only in this
            // mode, while GL mode relies on stopLoop alone.
            gameView.running = false;
            GameView.game.onDestroy();
        }
    }

    public void restoreState(Bundle savedState) {
        if (GlSupport.getMode() == 0) {

            glView.restoreState(savedState);
        } else {
            gameView.restoreState(savedState);
        }
    }

    /**
     * Passes the event code and the two corner points to the active view's check and returns its
     * result.
     */
    public static boolean sendEvent(byte event, int x0, int y0, int x1, int y1) {
        if (GlSupport.getMode() == 0) {
            return GlView.isTouchInArea(event, x0, y0, x1, y1);
        }
        return GameView.isActionTriggered(event, x0, y0, x1, y1);
    }

    public static void clearViewState() {
        if (GlSupport.getMode() == 0) {
            GlView.resetTouch();
            return;
        }
        GameView.resetTouch();
    }

    public static void resetViewState() {
        if (GlSupport.getMode() == 0) {
            GlView.resetInput();
            return;
        }
        GameView.reset();
    }

    /**
     * AppConfig.ready wins in either mode; only when it is false does the active view's redraw
     * flag decide.
     */
    public static boolean isReady() {
        if (AppConfig.ready) {
            return true;
        }
        if (GlSupport.getMode() == 0) {
            return GlView.redrawPending;
        }
        return GameView.needsRedraw;
    }

    public static void exitApp() {
        // The activity's onDestroy is called directly, then System.exit(0) ends the process, so
        // nothing after this call in the caller runs.
        host.onDestroy();
        System.exit(0);
    }

    public Context getContext() {
        return host;
    }

    public static GameHost getInstance() {
        return instance;
    }

    public static void setPressX(int pressX) {
        if (GlSupport.getMode() == 0) {

            GlView.releaseX = pressX;
        } else {
            GameView.releaseX = pressX;
        }
    }

    public static void setPressY(int pressY) {
        if (GlSupport.getMode() == 0) {

            GlView.releaseY = pressY;
        } else {
            GameView.releaseY = pressY;
        }
    }

    public static void setDragStartX(int dragStartX) {
        if (GlSupport.getMode() == 0) {

            GlView.gestureStartX = dragStartX;
        } else {
            GameView.firstX = dragStartX;
        }
    }

    public static void setDragStartY(int dragStartY) {
        if (GlSupport.getMode() == 0) {

            GlView.gestureStartY = dragStartY;
        } else {
            GameView.firstY = dragStartY;
        }
    }

}
