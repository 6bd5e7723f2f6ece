/*
 * Base type for drawable resources with the subtypes Sprite, Animation2 and FrameConfig, plus
 * static helpers that look resources up by id, measure them, draw them and test overlap with the
 * viewport. Lookups go through ResourceLoader.getResource, and drawing calls each subtype's draw
 * with a flip index. readResource parses one resource record from a stream: a short id, a type
 * byte, then data that the matching subtype reads.
 */
package priteRa;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Resource
{
    public int id;
    public boolean loaded;


    /**
     * Indexed by drawSprite's flip argument, so flip must be 0..7. drawRegion receives the table
     * entry as its transform, not the flip itself.
     */
    public static final int[] flipTransforms = new int[] { 0, 1, 2, 3, 2, 7, 1, 4 };


    public static Resource getResource(int resId)
    {
        return ResourceLoader.getResource(resId, true);
    }

    /**
     * The cast throws ClassCastException when the id names a resource that is not a Sprite, so
     * null comes back only for a missing resource.
     */
    public static Sprite getSprite(int resId) {
        Resource res = getResource(resId);
        if (res != null) {
            return (Sprite) res;
        }
        return null;
    }

    /**
     * index matters only for Animation2, and null or other kinds give 0. getHeight follows the same
     * rule.
     */
    public static int getWidth(Resource res, int index) {
        if (null == res) return 0;
        if ((res instanceof Sprite)) return ((Sprite)res).getWidth();
        if ((res instanceof Animation2)) return ((Animation2)res).getWidth(index);
        // A FrameConfig reports the width and height read from its record, not sizes measured from
        // its parts.
        if ((res instanceof FrameConfig)) return ((FrameConfig)res).width;
        return 0;
    }

    public static int getHeight(Resource res, int index) {
        if (null == res) return 0;
        if ((res instanceof Sprite)) return ((Sprite)res).getHeight();
        if ((res instanceof Animation2)) return ((Animation2)res).getHeight(index);
        if ((res instanceof FrameConfig)) return ((FrameConfig)res).height;
        return 0;
    }

    public static void drawSprite(Graphics g, Bitmap2 img, int left, int top, int width, int height, int flip, int x, int y, int anchor)
    {
        // Example: flip 4 maps to transform 2 and flip 6 maps to transform 1, so those flips draw
        // the same as flips 2 and 1.
        g.drawRegion(img, left, top, width, height, flipTransforms[flip], x, y, anchor);
    }

    // true when the rectangle at (x, y) overlaps the viewport placed at (viewX, viewY)
    public static boolean isVisible(int viewX, int viewY, int x, int y, int width, int height)
    {
        // Edges count as touching. With the view at (0, 0), a 10-wide rectangle at x = -10 has
        // width + x = 0, which still counts as visible.
        return width + x >= viewX && height + y >= viewY && x <= viewX + Viewport.width && y <= viewY + Viewport.height;
    }

    public static void drawResource(Graphics g, int id, int x, int y, int flip)
    {
        // A missing id is logged and skipped, while the overload taking a Resource skips null
        // without logging.
        Resource res = getResource(id);
        if (null == res) {
            Logger.logDebug("绘制资源为空 ： " + id);
            return;
        }
        res.draw(g, x, y, flip);
    }

    public static void drawResource(Graphics g, Resource res, int x, int y, int flip)
    {
        if (res != null) {
            res.draw(g, x, y, flip);
        }
    }

    public abstract void release();

    public abstract void draw(Graphics g, int x, int y, int flip);

    public static Resource readResource(DataInputStream dis) throws IOException
    {
        // readShort is signed, so ids above 32767 in the stream come back negative.
        int resId = dis.readShort();
        int type = dis.readByte();
        Logger.logDebug("读取资源|| resType = " + type + "   id = " + resId);
        switch (type)
        {
            case 4:
                FrameConfig frameConfig = new FrameConfig();
                frameConfig.id = resId;
                short temp = dis.readShort();
                frameConfig.width = temp;
                temp = dis.readShort();
                frameConfig.height = temp;
                // This is a signed byte, so a count above 127 reads as negative and the loop adds
                // no parts.
                int count = dis.readByte();
                // A part type not listed below adds nothing and reads no further bytes, so the
                // following bytes are read as the next part type.
                for (int i = 0; i < count; i++) {
                    int partType = dis.readByte();
                    if (partType == 1) {
                        TileLayer part = new TileLayer();
                        part.readData(dis);
                        frameConfig.parts.addElement(part);
                    } else if (partType == 2) {
                        TileMap2 tilemap2 = new TileMap2();
                        tilemap2.readTiles(dis);
                        frameConfig.parts.addElement(tilemap2);
                    } else if (partType == 3) {
                        ImageRefPart imageref = new ImageRefPart();
                        imageref.readImageRef(dis);
                        // An image-ref part is kept in parts and also held in imageRef. A later
                        // one replaces imageRef, while both stay in parts.
                        frameConfig.imageRef = imageref;
                        frameConfig.parts.addElement(imageref);
                    } else if (partType == 7) {
                        GridLayer grid = new GridLayer();
                        grid.readTiles(dis);
                        grid.refreshItems();
                        frameConfig.parts.addElement(grid);
                    } else if (partType == 8) {
                        ScriptPart script = new ScriptPart();
                        script.readScript(dis);
                        frameConfig.parts.addElement(script);
                    } else if (partType == 9) {
                        TileMap tilemap = new TileMap();
                        tilemap.readLayers(dis);
                        frameConfig.parts.addElement(tilemap); }
                }
                return frameConfig;
            case 3:
                Animation2 frameSet = new Animation2();
                frameSet.readFrom(dis);
                frameSet.id = resId;
                return frameSet;
            case 1:
                // Types 1 and 13 also set the type field after reading, whereas types 5 and 6 only
                // pass the type to the constructor.
                Sprite frame = new Sprite(1);
                frame.readImageData(dis);
                frame.id = resId;
                frame.type = 1;
                return frame;
            case 13:
                Sprite frame2 = new Sprite(13);
                frame2.readFrames(dis);
                frame2.id = resId;
                frame2.type = 13;
                return frame2;
            case 5:
                Sprite mod = new Sprite(5);
                mod.readFrameRef(dis);
                mod.id = resId;
                return mod;
            case 6:
                Sprite modEx = new Sprite(6);
                modEx.readParent(dis);
                modEx.id = resId;
                return modEx;
        }
        // An unknown type closes the caller's stream and returns null, so nothing more can be read
        // from that stream.
        dis.close();
        return null;
    }
}
