package priteRa;

/**
 * The screen area the renderer draws on, in pixels.
 */
public class Scene {
    public int width;
    public int height;

    public static Scene create(int width, int height) {
        Scene scene = new Scene();
        scene.width = width;
        scene.height = height;
        return scene;
    }
}
