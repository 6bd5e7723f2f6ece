/*
 * Draws one map layer from a tile table read off a stream. Each tile entry names a resource, a
 * frame or part index, a position and a draw value. Resources not preloaded are fetched through
 * ResourceLoader when first drawn. Animation2 resources are drawn through a per-tile
 * AnimatedSprite, and Sprite resources are drawn directly. A second, cached mode keeps a window of
 * per-region entry lists in cacheData: readRegion parks parsed regions in the parallel
 * cachekey/cachevalue vectors, refreshLayer moves them into the window as it scrolls and returns
 * regions that leave it, and drawCached draws the window when mapCache is set.
 */
package priteRa;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class TileMap2 extends Resource {

    /**
     * tiles, tileData, tileFlags and tileSprites are parallel arrays sized by readTiles. Per tile,
     * tileData holds the resource id, the frame or part index, x, y and a draw value.
     */
    public Resource tiles[];
    public short tileData[][];
    public byte tileFlags[];
    /**
     * Filled only for tiles whose resource is an Animation2; entries for Sprite tiles stay null.
     */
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
     * Parallel vectors: the key at an index packs a region's row and column, and the value at the
     * same index is that region's entry array. They must always be changed together. The oldest
     * pairs sit at the front and refreshLayer evicts them first.
     */
    public Vector cachekey = new Vector();
    public Vector cachevalue = new Vector();

    /**
     * When true, drawRegion hands off to drawCached and the tile table is not drawn at all.
     */
    public boolean mapCache = false;

    public void setCacheEnabled(boolean enable) {
        mapCache = enable;
    }

    /**
     * The first two header shorts are read and discarded. Each tile record is a short id, a flag
     * byte, a byte index, shorts x and y, and a byte draw value, so the stream must follow exactly
     * this layout.
     */
    public void readTiles(DataInputStream dis) throws IOException {
        dis.readShort();
        dis.readShort();
        short count = dis.readShort();
        tiles = new Resource[count];
        tileData = new short[count][5];
        tileFlags = new byte[count];
        tileSprites = new AnimatedSprite[count];
        for(int i = 0; i < tileData.length; i++) {
            tileData[i][0] = dis.readShort();
            tileFlags[i] = dis.readByte();
            // readByte is signed, so stored byte values above 127 are read back as negative
            // numbers.
            tileData[i][1] = dis.readByte();
            tileData[i][2] = dis.readShort();
            tileData[i][3] = dis.readShort();
            tileData[i][4] = dis.readByte();

            // tiles are only preloaded on screens up to 1280x800
            if(ScreenSize.width <= 1280 && ScreenSize.height <= 800) {
                tiles[i] = ResourceLoader.getResource(
                        tileData[i][0], true);
                if(tiles[i] instanceof Animation2) {
                    // Each animated tile starts at a random part. The >>> 1 clears the sign bit so
                    // the remainder is non-negative; with 7 parts the start part is 0..6.
                    // partCount must be positive.
                    Random random = new Random();
                    int partCount = ((Animation2) tiles[i])
                            .getPartCount(tileData[i][1]);
                    tileSprites[i] = new AnimatedSprite(
                            (Animation2) tiles[i], tileData[i][2],
                            tileData[i][3]);
                    tileSprites[i].setAnimation(tileData[i][1],
                            (short) ((random.nextInt() >>> 1) % partCount));
                }
            }
        }

    }

    /**
     * Parses one region: a short count followed by that many records of three shorts and a byte.
     * The region is appended under its packed key at the back of the cache, where refreshLayer
     * later takes it. Row and column must fit in 16 bits each. If a region is read twice, it gets
     * two pairs, and indexOf finds the earlier one. Returns the shared key vector itself.
     */
    public Vector readRegion(DataInputStream dis, int row, int col)
            throws IOException {
        short count = dis.readShort();
        short data[][] = new short[count][4];
        for(int i = 0; i < count; i++) {
            data[i][0] = dis.readShort();
            data[i][1] = dis.readShort();
            data[i][2] = dis.readShort();
            data[i][3] = dis.readByte();
        }
        // key packs the region row in the high 16 bits and the column in the low 16 bits
        cachekey.addElement(new Integer(
                (row << 16 & 0xffff0000) + (col & 0xffff)));
        cachevalue.addElement(data);
        return cachekey;
    }

    @Override
    public void release() {
        if(tiles != null) {
            for(int i = 0; i < tiles.length; i++)
                if(tiles[i] != null) {
                    tiles[i].release();
                    ResourceLoader.removeCachedById(tiles[i].id);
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
        // Partly visible tiles are clipped to the view rectangle. The clip is widened to the
        // largest 16-bit size again at the end.
        gfx.setClip(x, y, width, height);
        for(int i = 0; i < tileData.length; i++) {
            short data[] = tileData[i];
            Resource resource = tiles[i];
            // A tile that was not preloaded is fetched on first draw. If it is still unavailable,
            // the tile is skipped for this call and tried again on the next one.
            if(resource == null) {
                resource = ResourceLoader.getResource(data[0], false);
                if(resource == null)
                    continue;
                tiles[i] = resource;
                if(resource instanceof Animation2) {
                    Random random = new Random();
                    Animation2 frameset = (Animation2) resource;
                    int partCount = frameset.getPartCount(data[1]);
                    tileSprites[i] = new AnimatedSprite(frameset, data[2],
                            data[3]);
                    tileSprites[i].setAnimation(data[1],
                            (short) ((random.nextInt() >>> 1) % partCount));
                }
            }
            if(resource instanceof Animation2) {
                Animation2 frameset = (Animation2) resource;
                // Animated tiles are tested at their position shifted by the part's offsets, but
                // setTilePos receives the unshifted position. Only intersect codes 2 and 4 are
                // drawn.
                int clip = ThreadUtil.intersectCode(
                        data[2] - frameset.getOffsetX(data[1]),
                        data[3] - frameset.getOffsetY(data[1]),
                        frameset.getWidth(data[1]),
                        frameset.getHeight(data[1]), viewX, viewY, width,
                        height);
                if(clip == 2 || clip == 4) {
                    tileSprites[i].setTilePos(data[2] + x - viewX,
                            data[3] + y - viewY);
                    // Unlike draw, this path does not call update on the sprite.
                    tileSprites[i].play(data[1], -1);
                    tileSprites[i].draw(gfx, data[4]);
                }
            } else if(resource instanceof Sprite) {
                Sprite sprite = (Sprite) resource;
                int clip = ThreadUtil.intersectCode(
                        data[2],
                        data[3],
                        sprite.getFrameRect(data[1])[2],
                        sprite.getFrameRect(data[1])[3], viewX, viewY,
                        width, height);
                if(clip == 2 || clip == 4)
                    sprite.paintFrame(gfx, data[2] + x - viewX, data[3]
                            + y - viewY, tileFlags[i], data[1], data[4],
                            true);
            }
        }

        gfx.setClip(0, 0, 32767, 32767);
    }

    @Override
    public void draw(Graphics gfx, int x, int y, int time) {
        for(int i = 0; i < tileData.length; i++) {
            if(tiles[i] == null) {
                tiles[i] = ResourceLoader.getResource(tileData[i][0],
                        false);
                if(tiles[i] == null)
                    continue;
                // a lazily loaded frame set gets its sprite here, as in drawRegion
                if(tiles[i] instanceof Animation2)
                    tileSprites[i] = new AnimatedSprite((Animation2) tiles[i],
                            tileData[i][2], tileData[i][3]);
            }
            if(tiles[i] instanceof Animation2) {
                Animation2 frameset = (Animation2) tiles[i];
                if(Resource.isVisible(x, y, tileData[i][2]
                        - frameset.getOffsetX(tileData[i][1]),
                        tileData[i][3]
                                - frameset.getOffsetY(tileData[i][1]),
                        frameset.getWidth(tileData[i][1]),
                        frameset.getHeight(tileData[i][1]))) {
                    tileSprites[i].play(tileData[i][1], -1);
                    tileSprites[i].update();
                    tileSprites[i].draw(gfx, tileData[i][4]);
                }
            } else if(tiles[i] instanceof Sprite) {
                Sprite sprite = (Sprite) tiles[i];
                if(Resource.isVisible(x, y, tileData[i][2],
                        tileData[i][3], sprite.getFrameRect(tileData[i][1])[2],
                        sprite.getFrameRect(tileData[i][1])[3]))
                    ((Sprite) tiles[i]).paintFrame(gfx, tileData[i][2]
                            - x, tileData[i][3] - y, tileFlags[i],
                            tileData[i][1], tileData[i][4], true);
            }
        }

    }

    /**
     * Draws every entry of every region in the window, fetching each resource by id with the
     * preload flag set. When a region is not the first in its window row or column, an entry whose
     * adjusted left or top lies before that region's start is skipped. Example with
     * blockPixelWidth 240, mapregY 2 and col 1: the region starts at x 720, so an entry with left
     * 700 is skipped there, but in column 0 it would be drawn.
     */
    public void drawCached(Graphics gfx, int x, int y, int viewX, int viewY,
            int width, int height) {
        if(cacheData == null)
            return;
        gfx.setClip(x, y, width, height);
        for(int row = 0; row < cacheData.length; row++) {
            for(int col = 0; col < cacheData[row].length; col++) {
                short entries[][] = cacheData[row][col];
                for(int k = 0; k < entries.length; k++) {
                    short entry[] = entries[k];
                    short resourceId = entry[0];
                    int left = entry[1];
                    int top = entry[2];
                    // bits 3..7 select the frame, the low 3 bits are passed on to draw
                    short frame = entry[3];
                    frame = (short) (frame >>> 3 & 0x1f);
                    int flip = entry[3] & 7;
                    Resource resource = ResourceLoader.getResource(resourceId,
                            true);
                    if(resource == null)
                        continue;
                    // code first holds the x offset, then the intersect result, then a 0/1 draw
                    // decision.
                    int code;
                    int offsetY;
                    int frameWidth;
                    int frameHeight;
                    if(resource instanceof Animation2) {
                        Animation2 frameset = (Animation2) resource;
                        code = frameset.getOffsetX(frame);
                        offsetY = frameset.getOffsetY(frame);
                        frameWidth = frameset.getWidth(frame);
                        frameHeight = frameset.getHeight(frame);
                        // The offset-adjusted position is used only for the visibility test and
                        // the region filter; drawing passes the unadjusted entry[1], entry[2].
                        left -= code;
                        top -= offsetY;
                        code = ThreadUtil.intersectCode(left, top, frameWidth, frameHeight, viewX,
                                viewY, width, height);
                        if(code == 2 || code == 4) {
                            code = 1;
                            if(col > 0 && left < (mapregY + col) * FrameConfig.blockPixelWidth)
                                code = 0;
                            if(row > 0 && top < (mapregX + row) * FrameConfig.blockPixelHeight)
                                code = 0;
                            if(code != 0)
                                frameset.draw(gfx, entry[1] + x - viewX,
                                        entry[2] + y - viewY, flip);
                        }
                    } else if(resource instanceof Sprite) {
                        Sprite sprite = (Sprite) resource;
                        // Plain sprites have no offset, so left and top stay entry[1] and entry[2]
                        // and the full sprite size is tested.
                        code = ThreadUtil.intersectCode(left, top,
                                sprite.getWidth(), sprite.getHeight(), viewX,
                                viewY, width, height);
                        if(code == 2 || code == 4) {
                            code = 1;
                            if(col > 0 && left < (mapregY + col) * FrameConfig.blockPixelWidth)
                                code = 0;
                            if(row > 0 && top < (mapregX + row) * FrameConfig.blockPixelHeight)
                                code = 0;
                            if(code != 0)
                                sprite.draw(gfx, entry[1] + x - viewX,
                                        entry[2] + y - viewY, flip);
                        }
                    }
                }

            }

        }

        // Widens the clip again so later drawing is not limited to the view.
        gfx.setClip(0, 0, 32767, 32767);
    }

    /**
     * Moves the window to origin x,y. oldX,oldY is the previous origin; a negative value means
     * there is no previous window to reuse. width and height must match the previous window,
     * because old slots are indexed as regionX - oldX and regionY - oldY.
     */
    public Vector refreshLayer(int x, int y, int oldX, int oldY, int width,
            int height) {
        // On the first call an empty window is created; with a negative old origin its slots are
        // never read.
        if(cacheData == null)
            cacheData = new short[width][height][][];
        short newData[][][][] = new short[width][height][][];
        // Marks old-window slots that stay visible, so the loop after this one returns only the
        // other slots to the cache.
        byte reused[][] = new byte[width][height];
        for(int i = 0; i < width; i++) {
            for(int j = 0; j < height; j++) {
                int regionX = x + i;
                int regionY = y + j;
                // reuse regions that were already inside the previous window
                if(oldX >= 0 && oldY >= 0 && regionX >= oldX
                        && regionX < oldX + width && regionY >= oldY
                        && regionY < oldY + height) {
                    // Example: old origin (3,4), new origin (4,4): new row 0 is region row 4,
                    // which was old row 1.
                    newData[i][j] = cacheData[regionX - oldX][regionY - oldY];
                    reused[regionX - oldX][regionY - oldY] = 1;
                    continue;
                }
                // Regions new to the window must already have been read by readRegion. Taking one
                // out removes its pair, so a region lives either in the window or in the cache. If
                // the key is absent, the slot stays null and a message is printed.
                Integer key = new Integer(
                        (regionX << 16 & 0xffff0000) + (regionY & 0xffff));
                if(cachekey.contains(key)) {
                    int index = cachekey.indexOf(key);
                    newData[i][j] = (short[][]) cachevalue.elementAt(index);
                    cachekey.removeElementAt(index);
                    cachevalue.removeElementAt(index);
                } else {
                    System.out.println("\u5730\u8868\u5c42\u5237\u65b0\u6570\u636e\u9519\u8bef\uff01");
                }
            }

        }

        // regions that left the window go back into the cache
        if(oldX >= 0 && oldY >= 0) {
            for(int i = 0; i < width; i++) {
                for(int j = 0; j < height; j++) {
                    if(reused[i][j] != 0)
                        continue;
                    // The old slot's key is rebuilt from the old origin. Any stale pair with that
                    // key is removed first, so the region is added back exactly once, at the back
                    // of the queue.
                    Integer key = new Integer(
                            (oldX + i << 16 & 0xffff0000)
                                    + ((oldY + j) & 0xffff));
                    int index = cachekey.indexOf(key);
                    if(index >= 0) {
                        cachekey.removeElementAt(index);
                        cachevalue.removeElementAt(index);
                    }
                    cachekey.addElement(key);
                    cachevalue.addElement(cacheData[i][j]);
                }

            }

        }
        // Trims from the front, oldest additions first, until at most FrameConfig.cacheLimit pairs
        // remain; with limit 20 and 23 pairs, the first 3 are dropped.
        for(int limit = FrameConfig.cacheLimit; cachekey.size() > limit;) {
            cachekey.removeElementAt(0);
            cachevalue.removeElementAt(0);
        }

        // Swaps in the new window and records its origin, which drawCached uses for its region
        // filter and the next call should pass as its old origin.
        cacheData = null;
        cacheData = newData;
        mapregX = (short) x;
        mapregY = (short) y;
        return cachekey;
    }
}
