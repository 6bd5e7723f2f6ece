/*
 * Drives GLSurfaceView rendering for a game canvas. Each frame draws into an off-screen texture
 * sized to ScreenSize.textureWidth by textureHeight, then stretches that texture onto the main
 * screen buffer at ScreenSize.width by height. onSurfaceCreated sets GL state and image support
 * before the buffers exist. Both surface callbacks store the GL handle before updateSurface builds
 * or resizes the buffers. Frames are paced to about frameDelay milliseconds by sleeping on the
 * render thread.
 */
package priteRa;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
    /**
     * Its render method fills the off-screen buffer each frame, and its activity is passed to
     * Bitmap2.init.
     */
    public GameCanvas callback;
    /**
     * Draws into surface, the off-screen texture, while mainBuffer draws to the screen.
     */
    public GlGraphics currentBuffer;
    /**
     * Target milliseconds between frame starts; 33 gives about 30 frames per second.
     */
    public int frameDelay = 33;
    /**
     * Time the previous frame began drawing, taken after its sleep.
     */
    public long lastFrameTime;
    public GlGraphics mainBuffer;
    public static GL10 gl = null;
    public Scene scene = null;
    public Bitmap2 surface = null;

    public GameRenderer(GameCanvas gameCanvas) {
        this.callback = gameCanvas;
    }

    public final void initGl(GL10 gl10) {
        gl10.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        gl10.glShadeModel(GL10.GL_FLAT);
        gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl10.glDisable(GL10.GL_DITHER);
        gl10.glDisable(GL10.GL_DEPTH_TEST);
        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl10.glEnable(GL10.GL_BLEND);
        gl10.glEnable(GL10.GL_SCISSOR_TEST);
    }

    public Scene getScene() {
        if (scene == null) {
            scene = Scene.create(ScreenSize.width, ScreenSize.height);
        }
        return scene;
    }

    /**
     * The scene is rebuilt at the current screen size on every call. The off-screen texture is
     * created once and is recreated only when the texture size changes, after the old one is
     * disposed; in a new GL context it uploads again and gets a new framebuffer
     * (GlBitmap.getGlTexture).
     */
    public final void updateSurface() {
        scene = Scene.create(ScreenSize.width, ScreenSize.height);
        if (this.mainBuffer == null) {
            this.mainBuffer = Graphics.createScreen();
            Bitmap2 created = Bitmap2.create(ScreenSize.textureWidth, ScreenSize.textureHeight, false);
            this.surface = created;
            created.getGlImage().getTexture().setSmooth(true);
            this.currentBuffer = (GlGraphics) this.surface.getGraphics();
        } else {
            Bitmap2 texture = this.surface;
            if (texture != null && (texture.getWidth() != ScreenSize.textureWidth || this.surface.getHeight() != ScreenSize.textureHeight)) {
                scene = null;
                getScene();
                this.surface.recycle();
                this.surface = null;
                Bitmap2 recreated = Bitmap2.create(ScreenSize.textureWidth, ScreenSize.textureHeight, false);
                this.surface = recreated;
                recreated.getGlImage().getTexture().setSmooth(true);
                this.currentBuffer = (GlGraphics) this.surface.getGraphics();
            }
        }
        this.mainBuffer.getPainter().setViewport(0, ScreenSize.width, ScreenSize.height);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        try {
            long elapsed = System.currentTimeMillis() - this.lastFrameTime;
            // Example: 10 ms since the last frame gives a 23 ms sleep; 40 ms gives -7, which
            // becomes a 1 ms sleep.
            long delay = this.frameDelay - elapsed;
            if (delay <= 0) {
                delay = 1;
            }
            Thread.sleep(delay);
            this.lastFrameTime = System.currentTimeMillis();
            gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
            this.currentBuffer.begin();
            this.callback.render();
            // When render drew nothing, the frame stops here, before end and before the copy to
            // the screen.
            if (GlSupport.getDrawCount() == 0) {
                return;
            }
            this.currentBuffer.end();
            this.mainBuffer.begin();
            this.mainBuffer.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            // The whole texture is scaled to the full screen size.
            this.mainBuffer.getPainter().drawImage(this.surface.getGlImage(), 0, 0, ScreenSize.width, ScreenSize.height, 0);
            this.mainBuffer.end();
        } catch (Exception e) {
            // An exception only drops this frame; the next call draws again.
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // The static gl and GlSupport.gl are set before updateSurface, which creates textures.
        GlSupport.setGl(gl10);
        gl = gl10;
        updateSurface();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
        GlSupport.setGl(gl10);
        gl = gl10;
        initGl(gl10);
        Bitmap2.init(this.callback.activity);
        updateSurface();
    }

    public Graphics getCurrentBuffer() {
        return this.currentBuffer;
    }
}
