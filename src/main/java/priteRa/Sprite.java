/*
 * Holds one sprite resource and turns its stored bytes into bitmaps on demand, then draws them.
 * The read methods fill the fields from a stream: a whole image, a shared set of chunks plus
 * per-frame alpha chunks, or a reference to a parent sprite with frame indexes. getTexture and
 * getFrame build the Bitmap2 lazily, keep it in the static textureCache under the keys "id" and
 * "id-frame", and rebuild it once it is recycled. The release methods recycle those bitmaps and
 * drop them from the cache, and the draw methods pick a bitmap by type and a rectangle from
 * frameRects before calling drawSprite.
 */
package priteRa;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class Sprite extends Resource {
	/**
	 * Kind code: 1 is an own image, 6 shares the parent's image, 5 takes a frame of the parent, 13
	 * has its own frames; any other kind draws nothing.
	 */
	public byte type;
	public Sprite parent;
	public byte parentFrame = -1;
	/** Mirror code of a derived sprite (request id bits 23-28): when set, the flip it draws with. */
	public byte mirror;
	public int frameIndex;
	public short width;
	public short height;
	public byte[] imageData;
	public Bitmap2 texture;
	public Bitmap2[] frames;
	/**
	 * One x, y, w, h entry per frame, clamped by readRects to the sprite's width and height.
	 */
	public short[][] frameRects;
	public byte[][] chunks;
	public byte[][] alphaChunks;
	public static final byte[] pngSignature = new byte[]
			{(byte)0x89, (byte)0x50, (byte)0x4e, (byte)0x47, (byte)0x0d, (byte)0x0a, (byte)0x1a, (byte)0x0a};
	public static final byte[] pngTrailer = new byte[]
			{(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x49, (byte)0x45, (byte)0x4e, (byte)0x44, (byte)0xae, (byte)0x42, (byte)0x60, (byte)0x82};
	public static final String[] chunkNames = new String[]
			{"tEXt", "IHDR", "PLTE", "tRNS", "IDAT"};
	public byte frameHalfCount;
	/**
	 * Shared by all sprites, so two sprites with the same id get the same bitmap.
	 */
	public static Hashtable<String, Bitmap2> textureCache = new Hashtable<String, Bitmap2>();
	public Hashtable<String, Bitmap2> namedTextures = new Hashtable<String, Bitmap2>();
	
	public Sprite(int type) {
		super();
		this.type = (byte) type;
	}
	
	/**
	 * For type 1 the bitmap comes from the cache, else from imageData, else from the bytes taken
	 * over from the media the loader returns for this id; a recycled texture is cleared and the
	 * method runs again to rebuild it.
	 */
	public Bitmap2 getTexture(boolean keep)
	{
		if (type == 1)
		{
			if (texture == null)
			{
				try
				{
					String textureKey = "" + id;
					if ((texture = textureCache.get(textureKey)) == null)
					{
						if (imageData == null)
						{
							Resource res = ResourceLoader.getMediaById(id, keep);
							if (res != null && res instanceof Sprite)
							{
								// The loaded media had already given up its bytes, so it is
								// released, dropped from the cache and loaded once more to get
								// fresh ones.
								if (((Sprite)res).imageData == null)
								{
									ResourceLoader.removeCached("" + id);
									res = ResourceLoader.getMediaById(id, keep);
									if (res != null && res instanceof Sprite)
									{
										imageData = ((Sprite)res).imageData;
										((Sprite)res).imageData = null;
									}
								}
								else
								{
									imageData = ((Sprite)res).imageData;
									((Sprite)res).imageData = null;
								}
							}
						}
						if (imageData != null)
						{
							texture = Bitmap2.decode(new ByteArrayInputStream(imageData));
							if (texture != null)
							{
								textureCache.put(textureKey, texture);
								imageData = null;
							}
						}
						imageData = null;
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				// A bitmap recycled elsewhere, for example by releaseWithParent on another sprite
				// with this id, can't be drawn.
				if (texture.isRecycled())
				{
					texture = null;
					return getTexture(keep);
				}
			}
			return texture;
		}
		else if (type == 6)
		{
			return parent.getTexture(keep);
		}
		else if (type == 5)
		{
			return parent.getFrame(frameIndex);
		}
		else if (type == 13)
		{
			return getFrame(0);
		}
		else
		{
			return null;
		}
	}
	
	public int getHeight()
	{
		// When the sprite points at a parent frame, its size is that frame's rectangle;
		// parentFrame is not clamped here, so it must be below the parent's frame count.
		if (parent != null && parentFrame >= 0)
		{
			return parent.frameRects[parentFrame][3];
		}
		else
		{
			return height;
		}
	}
	
	public int getWidth()
	{
		if (parent != null && parentFrame >= 0)
		{
			return parent.frameRects[parentFrame][2];
		}
		else
		{
			return width;
		}
	}

	/**
	 * Recycles this sprite's texture, frames and named sub-textures, then the parent's through
	 * recursion. The frames array is replaced with an empty one of the same length so getFrame can
	 * fill it again.
	 */
	public void releaseWithParent()
	{
		if (texture != null)
		{
			texture.recycle();
			textureCache.remove("" + id);
		}
		texture = null;
		if (frames != null)
		{
			for (int i = 0; i < frames.length; i++)
			{
				if (frames[i] != null)
				{
					frames[i].recycle();
					textureCache.remove(id + "-" + i);
				}
			}
			frames = new Bitmap2[frames.length];
		}
		Enumeration<String> names = namedTextures.keys();
		while (names.hasMoreElements())
		{
			String key = names.nextElement();
			Bitmap2 nt = namedTextures.get(key);
			if (nt != null)
			{
				nt.recycle();
			}
		}
		namedTextures.clear();
		if (parent != null)
		{
			parent.releaseWithParent();
		}
	}

	/**
	 * Frees this sprite's own bitmaps (not the parent's, which the loader releases as its own
	 * entry) and drops them from textureCache, so the next getTexture rebuilds them.
	 */
	@Override
	public void release()
	{
		Sprite p = parent;
		parent = null;
		releaseWithParent();
		parent = p;
	}
	
	public void readParent(DataInputStream in)
	{
		try
		{
			// The dimensions are copied from the parent, so the parent must already be loaded.
			parent = getSprite(in.readShort());
			parentFrame = in.readByte();
			width = parent.width;
			height = parent.height;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void readFrames(DataInputStream in)
	{
		try
		{
			width = in.readShort();
			height = in.readShort();
			readRects(in);
			// This byte is read and not used.
			in.readByte();
			byte rgbcnt = in.readByte();
			chunks = new byte[rgbcnt][];
			for (int i = 0; i < rgbcnt; i++)
			{
				chunks[i] = readBlock(in, in.readInt());
			}
			byte alphacnt = in.readByte();
			// Each frame uses two alpha chunks, so an odd count leaves the last one unused: 5
			// alpha chunks give 2 frames.
			frames = new Bitmap2[frameHalfCount = (byte)(alphacnt / 2)];
			alphaChunks = new byte[alphacnt][];
			for (int i = 0; i < alphacnt; i++)
			{
				alphaChunks[i] = readBlock(in, in.readInt());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void readFrameRef(DataInputStream in)
	{
		try
		{
			parent = getSprite(in.readShort());
			frameIndex = in.readByte();
			parentFrame = in.readByte();
			width = parent.width;
			height = parent.height;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public short[] getFrameRect(int frame)
	{
		if (frame == -1)
		{
			// Frame -1 means the whole sprite, returned as a new array; other frames return the
			// stored array itself.
			return new short[] {0, 0, width, height};
		}
		if (parent != null)
		{
			return parent.getFrameRect(frame);
		}
		int f = frame;
		if (f > frameRects.length - 1) f = frameRects.length - 1;
		if (f < 0) f = 0;
		return frameRects[f];
	}

	public void readImageData(DataInputStream in)
	{
		try
		{
			width = in.readShort();
			height = in.readShort();
			// readRects clamps to width and height, so both must be read first.
			readRects(in);
			in.readByte();
			int imlen = in.readInt();
			byte[] imdata = readBlock(in, imlen);
			
			// The block is wrapped between the two constant byte arrays to form one stream that
			// Bitmap2.decode can read.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			os.write(pngSignature);
			os.write(imdata);
			os.write(pngTrailer);
			imageData = os.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The frame number is clamped to the frames array, which readFrames must have created. A frame
	 * is taken from the array, then from textureCache, and only then built and decoded.
	 */
	public Bitmap2 getFrame(int frame)
	{
		if (frame < 0) frame = 0;
		if (frame > frames.length - 1) frame = frames.length - 1;
		Bitmap2 bm = null;
		try
		{
			bm = frames[frame];
			if (bm == null)
			{
				String textureKey = id + "-" + frame;
				frames[frame] = textureCache.get(textureKey);
				if (frames[frame] == null)
				{
					// Assemble a PNG from the shared chunks and this frame's two alpha chunks
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					os.write(pngSignature);
					// The result lists chunks 0 and 1, then the frame's two alpha chunks, then
					// chunks from index 2 on. With 4 shared chunks and frame 1: chunks[0],
					// chunks[1], alphaChunks[2], alphaChunks[3], chunks[2], chunks[3].
					byte[][] newChunks = new byte[chunks.length + 2][];
					newChunks[0] = chunks[0];
					newChunks[1] = chunks[1];
					newChunks[2] = alphaChunks[frame * 2];
					newChunks[3] = alphaChunks[frame * 2 + 1];
					for (int i = 4; i < newChunks.length; i++)
					{
						newChunks[i] = chunks[i + 2 - 4];
					}
					
					// Starting at 1 means slot 0 is never written. Slots 2 and 3 take the names
					// PLTE and tRNS, and every slot past 4 is named IDAT; blocks of 4 bytes or
					// fewer are skipped.
					for (int i = 1; i < newChunks.length; i++)
					{
						if (newChunks[i] != null && newChunks[i].length > 4)
						{
							os.write(makeChunk(chunkNames[i <= 4 ? i : 4], newChunks[i]));
						}
					}
					
					os.write(pngTrailer);
					byte[] pngData = os.toByteArray();
					frames[frame] = Bitmap2.decode(new ByteArrayInputStream(pngData));
					os.close();
	
					if (frames[frame] != null)
					{
						textureCache.put(textureKey, frames[frame]);
					}
				}
				bm = frames[frame];
				// A bitmap found recycled right after the cache lookup yields null for this call
				// and empties the slot.
				if (bm == null)
				{
					return bm;
				}
				if (bm.isRecycled())
				{
					frames[frame] = null;
					bm = null;
				}
			}
			else
			{
				if (bm.isRecycled())
				{
					frames[frame] = null;
					bm = getFrame(frame);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bm;
	}
	
	/**
	 * A single read may return fewer bytes than asked, so the loop keeps reading until len bytes
	 * arrive or the stream ends. Negative lengths are rejected, and the first buffer is capped at
	 * 8192 bytes.
	 */
	private static byte[] readBlock(DataInputStream in, int len)
	throws IOException
	{
		if (len < 0)
		{
			throw new IOException("Invalid block length: " + len);
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] buf = new byte[8192];
		int remaining = len;
		while (remaining > 0)
		{
			int n = in.read(buf, 0, Math.min(remaining, buf.length));
			if (n < 0)
			{
				throw new EOFException();
			}
			os.write(buf, 0, n);
			remaining -= n;
		}
		return os.toByteArray();
	}
	
	public final void readRects(DataInputStream in)
	throws IOException
	{
		// The count is one unsigned byte, 0 to 255.
		int frameCount = in.read();
		frameRects = new short[frameCount][4];
		for (int i = 0; i < frameCount; i++)
		{
			frameRects[i][0] = in.readShort();
			frameRects[i][1] = in.readShort();
			frameRects[i][2] = in.readShort();
			frameRects[i][3] = in.readShort();
			// A negative origin moves to 0 and shrinks the size: x = -3, w = 10 becomes x = 0, w =
			// 7. With width 5, x = 0, w = 7 then becomes w = 5.
			if (frameRects[i][0] < 0)
			{
				frameRects[i][2] += frameRects[i][0];
				frameRects[i][0] = 0;
			}
			if (frameRects[i][1] < 0)
			{
				frameRects[i][3] += frameRects[i][1];
				frameRects[i][1] = 0;
			}
			if (frameRects[i][0] + frameRects[i][2] > width)
			{
				frameRects[i][2] = (short)(width - frameRects[i][0]);
			}
			if (frameRects[i][1] + frameRects[i][3] > height)
			{
				frameRects[i][3] = (short)(height - frameRects[i][1]);
			}
		}
	}
	
	/**
	 * The data must already end with its 4-byte CRC, since the length field excludes those bytes.
	 * A 17-byte block gets the length 13, and arr is 25 bytes long: length, type, data.
	 */
	public final byte[] makeChunk(String type, byte[] data)
	{
		byte[] arr = new byte[data.length + 8];
		int len = data.length - 4;
		arr[0] = (byte) (len >>> 24);
		arr[1] = (byte) (len >>> 16);
		arr[2] = (byte) (len >>> 8);
		arr[3] = (byte) (len >>> 0);
		System.arraycopy(type.getBytes(), 0, arr, 4, 4);
		System.arraycopy(data, 0, arr, 8, data.length);
		return arr;
	}

	@Override
	public void draw(Graphics g, int x, int y, int flip)
	{
		// A nonzero mirror overrides the caller's flip.
		paintFrame(g, x, y, frameIndex, parentFrame, mirror != 0 ? mirror : flip, true);
	}

	public void paintFrame(Graphics g, int x, int y, int frame, int parentFrame, int flip, boolean keep)
	{
		Bitmap2 image = null;
		if (type == 1 || type == 6)
		{
			image = getTexture(keep);
		}
		else if (type == 5)
		{
			if (parent != null)
			{
				image = parent.getFrame(frame);
			}
		}
		else if (type == 13)
		{
			image = getFrame(frame);
		}
		if (image != null)
		{
			drawTexture(g, image, x, y, parentFrame, flip);
		}
	}
	
	/**
	 * Frame -1 draws the whole width by height. Other frames use a clamped rectangle from the
	 * parent's frameRects when there is a parent, else from this sprite's own.
	 */
	public final void drawTexture(Graphics g, Bitmap2 image, int x, int y, int frame, int flip)
	{
		short textX = 0;
		short textY = 0;
		short textW = width;
		short textH = height;
		if (frame != -1)
		{
			short[][] rects;
			if (parent == null)
			{
				rects = frameRects;
			}
			else
			{
				rects = parent.frameRects;
			}
			int f = frame;
			if (f > rects.length - 1) f = rects.length - 1;
			if (f < 0) f = 0;
			textX = rects[f][0];
			textY = rects[f][1];
			textW = rects[f][2];
			textH = rects[f][3];
		}
		drawSprite(g, image, textX, textY, textW, textH, flip, x, y, 0);
	}

	/**
	 * Returns -1 for a null name, -2 if the name exists, -3 with no texture, -4 on an exception,
	 * and otherwise 0, even when no sub-image was created. In mode 0 the bitmap comes from the
	 * image, and in other modes from the GL texture.
	 */
	public int defineTexture(String name, int x, int y, int width, int height)
	{
		if (name == null)
		{
			return -1;
		}
		try
		{
			if (namedTextures.containsKey(name))
			{
				return -2;
			}
			
			Bitmap2 texture = getTexture(true);
			
			if (texture == null)
			{
				return -3;
			}
			Bitmap2 subTexture;
			if (GlSupport.getMode() == 0)
			{
				subTexture = Bitmap2.createSubImage(texture.getImage().getBitmap(), x, y, width, height);
			}
			else
			{
				// getTexture has given away imageData; the texture keeps its decoded bitmap
				Bitmap bitmap = texture.getGlImage().getTexture().bitmap;
				subTexture = Bitmap2.createSubImage(bitmap, x, y, width, height);
			}
			if (subTexture != null)
			{
				namedTextures.put(name, subTexture);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return -4;
		}
		return 0;
	}

	public void drawNamed(String name, Graphics g, int x, int y, int flip)
	{
		if (name == null)
		{
			return;
		}
		
		Bitmap2 namedTexture = namedTextures.get(name);
		
		if (namedTexture == null)
		{
			return;
		}
		
		// The sub-texture is drawn with the parentFrame rectangle, or the full sprite size when
		// parentFrame is -1.
		drawTexture(g, namedTexture, x, y, parentFrame, flip);
	}
}
