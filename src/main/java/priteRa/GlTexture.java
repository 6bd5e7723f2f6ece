package priteRa;

/**
 * A texture that is also a render target: its framebuffer object, size and GL texture id.
 */
public class GlTexture {
    public int framebufferId = -1;
    public int width;
    public int height;
    public int textureId = -1;

    public void init(int framebufferId, int width, int height) {
        this.framebufferId = framebufferId;
        this.width = width;
        this.height = height;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }
}
