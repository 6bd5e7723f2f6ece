package priteRa;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * Map layer resource with two drawing paths: a flat tile list read by readTiles (drawRegion,
 * draw), or a window of region grids in cacheData, used when mapCache is on (drawCached). Regions
 * that leave the window are kept in cachekey/cachevalue.
 */
public class TileMap2 extends Resource {

    public Resource tiles[];
    public short tileData[][];
    public byte tileFlags[];
    public AnimatedSprite tileSprites[];
    /**
     * Indexed [window row][window column][entry][field]. The fields per entry are resource id, x,
     * y, and a packed short holding frame and draw flags.
     */
    public short cacheData[][][][];
    /**
     * Window origin (region row, region column) stored by the last refreshLayer; -1 until the
     * first refresh.
     */
    public short mapregX = -1;
    public short mapregY = -1;
    /**
     * cachekey and cachevalue are parallel lists: index i in one belongs to index i in the other,
     * so every add or remove must touch both at the same position.
     */
    public Vector cachekey = new Vector();
    public Vector cachevalue = new Vector();

    public boolean mapCache = false;

    public void setCacheEnabled(boolean enable) {
        mapCache = enable;
    }

    /**
     * The stream starts with two shorts that are skipped, then the tile count. Each record is id
     * short, flags byte, part byte, x short, y short, last byte; tileData keeps them in columns
     * 0..4 and tileFlags keeps the flags.
     */
    public void readTiles(DataInputStream dis) throws IOException {
        dis.readShort();
        dis.readShort();
        short s1 = dis.readShort();
        tiles = new Resource[s1];
        tileData = new short[s1][5];
        tileFlags = new byte[s1];
        tileSprites = new AnimatedSprite[s1];
        for(int i1 = 0; i1 < tileData.length; i1++) {
            tileData[i1][0] = dis.readShort();
            tileFlags[i1] = dis.readByte();
            tileData[i1][1] = dis.readByte();
            tileData[i1][2] = dis.readShort();
            tileData[i1][3] = dis.readShort();
            tileData[i1][4] = dis.readByte();

            // tiles are only preloaded on screens up to 1280x800
            if(ScreenSize.width <= 1280 && ScreenSize.height <= 800) {
                tiles[i1] = ResourceLoader.getResource(
                        tileData[i1][0], true);
                if(tiles[i1] instanceof Animation2) {
                    Random random = new Random();
                    int i2 = ((Animation2) tiles[i1])
                            .getPartCount(tileData[i1][1]);
                    tileSprites[i1] = new AnimatedSprite(
                            (Animation2) tiles[i1], tileData[i1][2],
                            tileData[i1][3]);
                    // (nextInt() >>> 1) clears the sign bit, so the start frame is in
                    // 0..partCount-1. A part count of zero throws ArithmeticException here.
                    tileSprites[i1].setAnimation(tileData[i1][1],
                            (short) ((random.nextInt() >>> 1) % i2));
                }
            }
        }

    }

    /**
     * Reads one region's entries (id, x, y, packed byte) and appends them to the cache under the
     * packed key. There is no duplicate check, so indexOf later finds the earliest entry for a
     * key.
     */
    public Vector readRegion(DataInputStream dis, int row, int col)
            throws IOException {
        short s1 = dis.readShort();
        short data[][] = new short[s1][4];
        for(int j1 = 0; j1 < s1; j1++) {
            data[j1][0] = dis.readShort();
            data[j1][1] = dis.readShort();
            data[j1][2] = dis.readShort();
            data[j1][3] = dis.readByte();
        }
        // key packs the region row in the high 16 bits and the column in the low 16 bits
        cachekey.addElement(new Integer(
                (row << 16 & 0xffff0000) + (col & 0xffff)));
        cachevalue.addElement(data);
        return cachekey;
    }

    /**
     * Only tiles that were actually loaded are released and dropped from the loader cache by id;
     * null slots are skipped.
     */
    @Override
    public void release() {
        if(tiles != null) {
            for(int i1 = 0; i1 < tiles.length; i1++)
                if(tiles[i1] != null) {
                    tiles[i1].release();
                    ResourceLoader.removeCachedById(tiles[i1].id);
                }

        }
    }

    /**
     * x,y is the screen origin of the view, viewX,viewY the map position shown there, width,height
     * the view size. A tile at map x 300 with viewX=256 and x=10 lands at screen x 54.
     */
    public void drawRegion(Graphics gfx, int x, int y, int viewX, int viewY,
            int width, int height) {
        if(mapCache) {
            drawCached(gfx, x, y, viewX, viewY, width, height);
            return;
        }
        gfx.setClip(x, y, width, height);
        for(int i1 = 0; i1 < tileData.length; i1++) {
            short data[] = tileData[i1];
            Resource resource = tiles[i1];
            // Tiles not preloaded are fetched lazily. If the loader still returns null, the tile
            // is skipped this frame and requested again on the next one.
            if(resource == null) {
                resource = ResourceLoader.getResource(data[0], false);
                if(resource == null)
                    continue;
                tiles[i1] = resource;
                if(resource instanceof Animation2) {
                    Random random = new Random();
                    Animation2 frameset = (Animation2) resource;
                    int j1 = frameset.getPartCount(data[1]);
                    tileSprites[i1] = new AnimatedSprite(frameset, data[2],
                            data[3]);
                    tileSprites[i1].setAnimation(data[1],
                            (short) ((random.nextInt() >>> 1) % j1));
                }
            }
            if(resource instanceof Animation2) {
                Animation2 frameset = (Animation2) resource;
                int k1 = ThreadUtil.intersectCode(
                        data[2] - frameset.getOffsetX(data[1]),
                        data[3] - frameset.getOffsetY(data[1]),
                        frameset.getWidth(data[1]),
                        frameset.getHeight(data[1]), viewX, viewY, width,
                        height);
                // Only intersect codes 2 and 4 lead to drawing; every other code skips the tile.
                if(k1 == 2 || k1 == 4) {
                    tileSprites[i1].setTilePos(data[2] + x - viewX,
                            data[3] + y - viewY);
                    tileSprites[i1].play(data[1], -1);
                    tileSprites[i1].draw(gfx, data[4]);
                }
            } else if(resource instanceof Sprite) {
                Sprite sprite = (Sprite) resource;
                int l1 = ThreadUtil.intersectCode(
                        data[2],
                        data[3],
                        sprite.getFrameRect(data[1])[2],
                        sprite.getFrameRect(data[1])[3], viewX, viewY,
                        width, height);
                if(l1 == 2 || l1 == 4)
                    sprite.paintFrame(gfx, data[2] + x - viewX, data[3]
                            + y - viewY, tileFlags[i1], data[1], data[4],
                            true);
            }
        }

        // Resets the clip after the loop so later drawing is not confined to the view rectangle.
        gfx.setClip(0, 0, 32767, 32767);
    }

    /**
     * Unlike drawRegion, frame sets are advanced here with update() before drawing.
     */
    @Override
    public void draw(Graphics gfx, int x, int y, int time) {
        for(int j1 = 0; j1 < tileData.length; j1++) {
            if(tiles[j1] == null) {
                tiles[j1] = ResourceLoader.getResource(tileData[j1][0],
                        false);
                if(tiles[j1] == null)
                    continue;
                // a lazily loaded frame set gets its sprite here, as in drawRegion
                if(tiles[j1] instanceof Animation2)
                    tileSprites[j1] = new AnimatedSprite((Animation2) tiles[j1],
                            tileData[j1][2], tileData[j1][3]);
            }
            if(tiles[j1] instanceof Animation2) {
                Animation2 frameset = (Animation2) tiles[j1];
                if(Resource.isVisible(x, y, tileData[j1][2]
                        - frameset.getOffsetX(tileData[j1][1]),
                        tileData[j1][3]
                                - frameset.getOffsetY(tileData[j1][1]),
                        frameset.getWidth(tileData[j1][1]),
                        frameset.getHeight(tileData[j1][1]))) {
                    tileSprites[j1].play(tileData[j1][1], -1);
                    tileSprites[j1].update();
                    tileSprites[j1].draw(gfx, tileData[j1][4]);
                }
            } else if(tiles[j1] instanceof Sprite) {
                Sprite sprite = (Sprite) tiles[j1];
                if(Resource.isVisible(x, y, tileData[j1][2],
                        tileData[j1][3], sprite.getFrameRect(tileData[j1][1])[2],
                        sprite.getFrameRect(tileData[j1][1])[3]))
                    ((Sprite) tiles[j1]).paintFrame(gfx, tileData[j1][2]
                            - x, tileData[j1][3] - y, tileFlags[j1],
                            tileData[j1][1], tileData[j1][4], true);
            }
        }

    }

    /**
     * Draws every region in the current window. Each entry's resource is fetched through the
     * loader on every call, and entries whose resource is null are skipped.
     */
    public void drawCached(Graphics gfx, int x, int y, int viewX, int viewY,
            int width, int height) {
        if(cacheData == null)
            return;
        gfx.setClip(x, y, width, height);
        for(int i1 = 0; i1 < cacheData.length; i1++) {
            for(int j1 = 0; j1 < cacheData[i1].length; j1++) {
                short data[][] = cacheData[i1][j1];
                for(int k1 = 0; k1 < data.length; k1++) {
                    short data1[] = data[k1];
                    short s1 = data1[0];
                    int l1 = data1[1];
                    int i2 = data1[2];
                    // bits 3..7 select the frame, the low 3 bits are passed on to draw
                    short word1 = data1[3];
                    // Example: a packed value of 43 gives frame 43>>>3 = 5 and draw value 43&7 =
                    // 3.
                    word1 = (short) (word1 >>> 3 & 0x1f);
                    int c = data1[3] & 7;
                    Resource resource = ResourceLoader.getResource(s1,
                            true);
                    if(resource == null)
                        continue;
                    int j2;
                    int k2;
                    int l2;
                    int i3;
                    if(resource instanceof Animation2) {
                        Animation2 frameset = (Animation2) resource;
                        j2 = frameset.getOffsetX(word1);
                        k2 = frameset.getOffsetY(word1);
                        l2 = frameset.getWidth(word1);
                        i3 = frameset.getHeight(word1);
                        // The offset-adjusted position is used only for the visibility test and
                        // the region filter; drawing passes the unadjusted data1[1], data1[2].
                        l1 -= j2;
                        i2 -= k2;
                        j2 = ThreadUtil.intersectCode(l1, i2, l2, i3, viewX,
                                viewY, width, height);
                        if(j2 == 2 || j2 == 4) {
                            j2 = 1;
                            // An entry is drawn only if it passes both checks. Entries in window
                            // column 0 or row 0 are never filtered out here.
                            if(j1 > 0 && l1 < (mapregY + j1) * FrameConfig.blockPixelWidth)
                                j2 = 0;
                            if(i1 > 0 && i2 < (mapregX + i1) * FrameConfig.blockPixelHeight)
                                j2 = 0;
                            if(j2 != 0)
                                frameset.draw(gfx, data1[1] + x - viewX,
                                        data1[2] + y - viewY, c);
                        }
                    } else if(resource instanceof Sprite) {
                        Sprite sprite = (Sprite) resource;
                        j2 = ThreadUtil.intersectCode(l1, i2,
                                sprite.getWidth(), sprite.getHeight(), viewX,
                                viewY, width, height);
                        if(j2 == 2 || j2 == 4) {
                            j2 = 1;
                            if(j1 > 0 && l1 < (mapregY + j1) * FrameConfig.blockPixelWidth)
                                j2 = 0;
                            if(i1 > 0 && i2 < (mapregX + i1) * FrameConfig.blockPixelHeight)
                                j2 = 0;
                            if(j2 != 0)
                                sprite.draw(gfx, data1[1] + x - viewX,
                                        data1[2] + y - viewY, c);
                        }
                    }
                }

            }

        }

        gfx.setClip(0, 0, 32767, 32767);
    }

    /**
     * Moves the window to origin x,y. oldX,oldY is the previous origin; a negative value means
     * there is no previous window to reuse. width and height must match the previous window,
     * because old slots are indexed as k1 - oldX and l1 - oldY.
     */
    public Vector refreshLayer(int x, int y, int oldX, int oldY, int width,
            int height) {
        if(cacheData == null)
            cacheData = new short[width][height][][];
        short newData[][][][] = new short[width][height][][];
        byte reused[][] = new byte[width][height];
        for(int i1 = 0; i1 < width; i1++) {
            for(int j1 = 0; j1 < height; j1++) {
                int k1 = x + i1;
                int l1 = y + j1;
                // reuse regions that were already inside the previous window
                if(oldX >= 0 && oldY >= 0 && k1 >= oldX
                        && k1 < oldX + width && l1 >= oldY
                        && l1 < oldY + height) {
                    // Example: old origin (3,4), new origin (4,4): new row 0 is region row 4,
                    // which was old row 1.
                    newData[i1][j1] = cacheData[k1 - oldX][l1 - oldY];
                    // Marks the old slot as still in use, indexed by its position in the old
                    // window, so it is not pushed back into the cache below.
                    reused[k1 - oldX][l1 - oldY] = 1;
                    continue;
                }
                Integer integer = new Integer(
                        (k1 << 16 & 0xffff0000) + (l1 & 0xffff));
                if(cachekey.contains(integer)) {
                    int i2 = cachekey.indexOf(integer);
                    newData[i1][j1] = (short[][]) cachevalue.elementAt(i2);
                    cachekey.removeElementAt(i2);
                    cachevalue.removeElementAt(i2);
                } else {
                    // A region found neither in the old window nor in the cache leaves its slot
                    // null.
                    System.out.println("\u5730\u8868\u5c42\u5237\u65b0\u6570\u636e\u9519\u8bef\uff01");
                }
            }

        }

        // regions that left the window go back into the cache
        if(oldX >= 0 && oldY >= 0) {
            for(int j1 = 0; j1 < width; j1++) {
                for(int k1 = 0; k1 < height; k1++) {
                    if(reused[j1][k1] != 0)
                        continue;
                    Integer integer1 = new Integer(
                            (oldX + j1 << 16 & 0xffff0000)
                                    + ((oldY + k1) & 0xffff));
                    // Removing any existing key first makes the re-added entry the newest, at the
                    // end of the list.
                    int i2 = cachekey.indexOf(integer1);
                    if(i2 >= 0) {
                        cachekey.removeElementAt(i2);
                        cachevalue.removeElementAt(i2);
                    }
                    cachekey.addElement(integer1);
                    cachevalue.addElement(cacheData[j1][k1]);
                }

            }

        }
        // Trims from the front, which holds the oldest entries, until at most
        // FrameConfig.cacheLimit remain.
        for(int j1 = FrameConfig.cacheLimit; cachekey.size() > j1;) {
            cachekey.removeElementAt(0);
            cachevalue.removeElementAt(0);
        }

        cacheData = null;
        cacheData = newData;
        mapregX = (short) x;
        mapregY = (short) y;
        return cachekey;
    }
}
