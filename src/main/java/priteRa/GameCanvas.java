package priteRa;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The OpenGL surface of the OpenGL mode: its GameRenderer calls render() for every frame, which
 * runs the subclass's gameLoop on the renderer's current buffer (getGraphics()).
 */
public abstract class GameCanvas extends GLSurfaceView {
    public GameActivity activity;
    public GameRenderer renderer;

    public GameCanvas(Context context) {
        super(context);
        activity = (GameActivity) context;
        renderer = new GameRenderer(this);
        setRenderer(renderer);
    }

    public void render() {
        gameLoop();
    }

    public abstract void gameLoop();

    public Graphics getGraphics() {
        return renderer.getCurrentBuffer();
    }
}
