/*
 * Wraps an Android Bitmap in a BitmapTexture together with its logical width and height. The
 * static factories build one from a blank size, an asset, a stream, a pixel array, a
 * color-adjusted copy of a bitmap or rendered text. getGlTexture lazily attaches the texture to an
 * OES framebuffer object so it can be drawn into, rebuilding whenever BitmapTexture.generation
 * changes. deleteFramebuffers and recycle release those GL objects and need GlSupport.gl to be the
 * current context.
 */
package priteRa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class GlBitmap {


    public BitmapTexture texture;
    public GlTexture glTexture;
    public int width;
    public int height;
    /**
     * Holds the id from the latest createFramebuffer call; deleteFramebuffers frees it.
     */
    public int[] framebufferIds;
    public int[] renderbufferIds;
    /** The GL context (BitmapTexture.generation) that glTexture's framebuffer belongs to. */
    public int glTextureGeneration = -1;


    /**
     * Must be set through setActivity before loadFromAssets needs its asset-manager fallback.
     */
    public static Activity activity;

    public static void setActivity(Activity act) {
        activity = act;
    }

    public int getHeight() {
        return height;
    }

    public BitmapTexture getTexture() {
        return texture;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Requires a texture. Frees the texture, then the framebuffer ids.
     */
    public void recycle() {
        texture.free(GlSupport.gl);
        deleteFramebuffers();

    }

    /**
     * Does nothing until getGlTexture has run, and also does nothing without a current GL context
     * or framebuffer-object support, or when the framebuffer went with an older context. The id
     * arrays keep their values after deletion.
     */
    public void deleteFramebuffers() {
        if (glTexture != null && glTextureGeneration == BitmapTexture.generation) {
            GL10 gl = GlSupport.gl;
            if (gl != null) {
                if (!GlSupport.supportsFramebufferObject(gl)) {
                    return;
                }


                GL11ExtensionPack glExt = (GL11ExtensionPack) gl;
                if (framebufferIds != null) {
                    glExt.glDeleteFramebuffersOES(1, framebufferIds, 0);
                }

                if (renderbufferIds != null) {

                    glExt.glDeleteRenderbuffersOES(1, renderbufferIds, 0);
                }
            }
        }
    }

    /**
     * When alpha is true the bitmap is ARGB_8888 with alpha; otherwise it is RGB_565, 16 bits per
     * pixel with no alpha channel.
     */
    public static GlBitmap createBlank(int width, int height, boolean alpha) {
        GlBitmap bitmap = new GlBitmap();
        Bitmap b = Bitmap.createBitmap(width, height, alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        bitmap.texture = new BitmapTexture(b);
        bitmap.width = width;
        bitmap.height = height;
        return bitmap;
    }

    public static GlBitmap loadFromAssets(String assetName) {
        GlBitmap bitmap = new GlBitmap();

        InputStream in = null;
        // ResourceFiles is tried first; the activity's asset manager is used only when that
        // returns null.
        try {
            in = ResourceFiles.open(assetName);
            if (in == null) {
                in = activity.getAssets().open(assetName);
            }
            if (in != null) {
                Bitmap b = BitmapFactory.decodeStream(in);
                if (b != null) {
                    bitmap.texture = new BitmapTexture(b);
                    bitmap.width = b.getWidth();
                    bitmap.height = b.getHeight();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // On any failure the result is still a GlBitmap, but with a null texture and zero width
        // and height.
        return bitmap;
    }

    public static GlBitmap decodeStream(InputStream in) {
        GlBitmap bitmap = new GlBitmap();
        try {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (b != null) {
                bitmap.texture = new BitmapTexture(b);
                bitmap.width = b.getWidth();
                bitmap.height = b.getHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The caller's stream is closed in every case, whether decoding succeeded or not.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static GlBitmap fromPixels(int[] pixels, int width, int height) {
        try {
            GlBitmap bitmap = new GlBitmap();
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            b.setPixels(pixels, 0, width, 0, 0, width, height);
            bitmap.texture = new BitmapTexture(b);
            bitmap.width = width;
            bitmap.height = height;
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other factories, this one returns null when creating the bitmap fails.
            return null;
        }
    }
	
	public static GlBitmap adjustColor(Bitmap bmp, int A, int R, int G, int B) {
		if (bmp == null) {
			return null;
		}
		try {
			// A is given as a percentage; a negative value keeps the pixel's own alpha
			if (A >= 0) {
				// With integer division, 50 percent gives 50*255/100 = 127.
				A = A * 255 / 100;
			}
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			int pix[] = new int[w * h];
			bmp.getPixels(pix, 0, w, 0, 0, w, h);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int index = y * w + x;
					int pixel = pix[index];
					int g = (pixel >> 8) & 0xff;
					int b = pixel & 0xff;

					int a = A;
					int r = (pixel >> 16) & 0xff;
					// Offsets are clamped at 0 and 255. Example: red 0x80 (128) plus 200 gives 328,
					// stored as 255.
					r += R;
					if (r > 255) {
						r = 255;
					} else if (r < 0) {
						r = 0;
					}
					g += G;
					if (g > 255) {
						g = 255;
					} else if (g < 0) {
						g = 0;
					}
					b += B;
					if (b > 255) {
						b = 255;
					} else if (b < 0) {
						b = 0;
					}

					// Alpha is replaced only for nonzero pixels when A is non-negative, so a pixel
					// of 0 keeps alpha 0. Example: 0x80102030 with A 50 and R 20 gets alpha 127
					// and red 0x10+20 = 0x24, giving 0x7F242030.
					if (pixel != 0 && a >= 0) {
						pixel = a << 24;
					}
					pix[index] = (pixel & 0xff000000) + (r << 16 & 0x00ff0000) + (g << 8 & 0x0000ff00) + (b & 0x000000ff);

				}
			}
			// The result is a new bitmap built from the adjusted array; bmp itself is left
			// unchanged.
			return GlBitmap.fromPixels(pix, w, h);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

    public static GlBitmap createText(String text, int color, int size) {
        GlBitmap bitmap = new GlBitmap();

        // Width and height come from the texture the text renders into, so they depend on the
        // text, font and size.
        BitmapTexture texture = new BitmapTexture(text, "宋体", color, size);

        bitmap.texture = texture;
        bitmap.width = texture.getWidth();
        bitmap.height = texture.getHeight();


        return bitmap;
    }


    /**
     * Built once per GL context and cached; must run where GlSupport.gl is current. The framebuffer
     * uses the texture's padded size while the GlTexture keeps the logical width and height.
     */
    public GlTexture getGlTexture() {
        if (glTexture == null || glTextureGeneration != BitmapTexture.generation) {
            // The generation is recorded before the framebuffer is built, so later calls in the
            // same context reuse this result.
            glTextureGeneration = BitmapTexture.generation;
            GL10 gl = GlSupport.gl;
            // Without framebuffer-object support createFramebuffer returns -1, and that value is
            // what init receives.
            int frameBuffer = createFramebuffer(gl, texture.getPaddedWidth(), texture.getPaddedHeight(), texture.getTextureId());
            glTexture = new GlTexture();
            glTexture.init(frameBuffer, getWidth(), getHeight());
            glTexture.setTextureId(texture.getTextureId());
        }
        return glTexture;
    }

    // Attaches the texture to a new framebuffer object, then restores the previously bound framebuffer
    public final int createFramebuffer(GL10 gl, int width, int height, int textureId) {


        if (!GlSupport.supportsFramebufferObject(gl)) {
            System.out.println("unsupportsFrameBufferObject!!!");
            return -1;
        }

        GL11ExtensionPack glExt = (GL11ExtensionPack) gl;
        // This reads and logs any error already pending, so later glGetError reports belong to the
        // calls that follow.
        int error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
            System.out.println("glGetError:" + error);
        }

        // A new one-element array is made on each call, replacing the ids that deleteFramebuffers
        // would free.
        framebufferIds = new int[1];
        glExt.glGenFramebuffersOES(1, framebufferIds, 0);


        error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
            System.out.println("glGetError:" + error);
        }


        int frameBufferId = framebufferIds[0];

        int[] prevFramebuffer = new int[1];
        // The current binding is saved so the caller's render target can be restored once the new
        // framebuffer is checked.
        gl.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, prevFramebuffer, 0);

        glExt.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, frameBufferId);
        error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
            System.out.println("glGetError:" + error);
        }


        glExt.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
                GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, textureId,
                0);
        error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
            System.out.println("glGetError:" + error);
        }

        int status = glExt.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
        if (status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
            // An incomplete framebuffer throws with the status shown in hex, and the id is not
            // returned.
            throw new RuntimeException("Framebuffer is not complete: " + Integer.toHexString(status));


        } else {
            glExt.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, prevFramebuffer[0]);

            error = gl.glGetError();
            if (error != GL10.GL_NO_ERROR) {
                System.out.println("glGetError:" + error);
            }


        }
        return frameBufferId;
    }

}
