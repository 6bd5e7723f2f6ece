/*
 * Keeps a window of map blocks, each a small grid of tile bytes, and draws them as half-height
 * staggered rows of tiles taken from shared resources. readTileBlock loads blocks from a stream
 * into a cache of three parallel Vectors keyed by packed block coordinates. refreshWindow builds
 * the width-by-height window for a new origin: it reuses blocks still inside the old window, takes
 * the rest out of the cache, and puts the blocks that left back into it. drawLayer walks the
 * current window and draws each nonzero tile through tileIds. readTileSize and refreshWindow must
 * run before drawLayer, which reads tileData.
 */
package priteRa;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class TileLayer2 extends Resource {
    /**
     * tileData[dx][dy] is the tile grid of the block at window cell (dx, dy), indexed by row and
     * then column. A tile byte of 0 means no tile, and a byte n means tileIds[n-1].
     */
    public byte[][][][] tileData;
    /**
     * Each entry packs the block's tile offsets: offsetY in the high 16 bits and offsetX in the
     * low 16. drawLayer scales offsetX by tileWidth and offsetY by tileHeight/2.
     */
    public int[][] tileOffsets;
    public short tileWidth;
    public short tileHeight;
    /**
     * This field is static, so every layer shares it. With these six entries, tile bytes 1 to 6
     * are valid, and a negative entry makes drawLayer skip that tile.
     */
    public static short[] tileIds = new short[]{16, 15, 13, 14, 17, 18};
    /**
     * Index i in all three cache Vectors belongs to the same block, so each add or remove must
     * touch all three together.
     */
    public Vector cacheKeys = new Vector();
    public Vector cacheValues = new Vector();
    public Vector cacheTiles = new Vector();
    public short originX = -1;
    public short originY = -1;

    public int getTileHeight() {
        return tileHeight;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    /**
     * Stream layout: short offsetY, byte rows, short offsetX, byte columns, then rows*columns tile
     * bytes row by row. The block is appended to the cache under key (x, y) and reaches the window
     * only through a later refreshWindow. The returned Vector is the live key list itself.
     */
    public Vector readTileBlock(DataInputStream stream, int x, int y) throws IOException {
        int offsetY = stream.readShort();
        short rows = stream.readByte();
        int offsetX = stream.readShort();
        short columns = stream.readByte();
        byte[][] tiles = new byte[rows][columns];

        for(int row = 0; row < rows; ++row) {
            for(int column = 0; column < columns; ++column) {
                tiles[row][column] = stream.readByte();
            }
        }

        // Keys and offsets pack two 16-bit values into one int.
        this.cacheValues.addElement(new Integer((offsetY << 16 & -65536) + (offsetX & '\uffff')));
        this.cacheTiles.addElement(tiles);
        // For example, x=2 and y=7 give 0x00020007. Integer equality lets contains and indexOf
        // find the same key again later.
        this.cacheKeys.addElement(new Integer((x << 16 & -65536) + (y & '\uffff')));
        return this.cacheKeys;
    }

    @Override
    public void release() {
    }

    public void readTileSize(DataInputStream stream) throws IOException {
        this.tileWidth = stream.readShort();
        this.tileHeight = stream.readShort();
    }

    /**
     * The array itself is stored, so later changes to ids show in every layer.
     */
    public static void setTileIds(short[] ids) {
        tileIds = ids;
    }

    /**
     * Left empty; this layer paints only through drawLayer.
     */
    @Override
    public void draw(Graphics graphics, int x, int y, int anchor) {
    }

    /**
     * x, y is the new window origin and oldX, oldY the previous one, both in blocks; a negative
     * old value means there is no previous window. width and height must match the previous call,
     * because the old arrays are indexed with them. Example: a 3 by 3 window moving from (0,0) to
     * (1,0) copies old dx 1-2 to new dx 0-1, takes new dx 2 from the cache and caches old dx 0.
     */
    public Vector refreshWindow(int x, int y, int oldX, int oldY, int width, int height) {
        int dx;
        if(this.tileData == null) {
            this.tileData = new byte[width][height][][];
            this.tileOffsets = new int[width][height];
        }

        byte[][][][] newData = new byte[width][height][][];
        int[][] newOffsets = new int[width][height];
        // reused is indexed by old-window cell and marks the blocks copied forward, so the
        // return-to-cache loop below skips them.
        byte[][] reused = new byte[width][height];

        int dy;
        for(dx = 0; dx < width; ++dx) {
            for(dy = 0; dy < height; ++dy) {
                int blockX = x + dx;
                int blockY = y + dy;
                if(oldX >= 0 && oldY >= 0 && blockX >= oldX && blockX < oldX + width && blockY >= oldY && blockY < oldY + height) {
                    newData[dx][dy] = this.tileData[blockX - oldX][blockY - oldY];
                    newOffsets[dx][dy] = this.tileOffsets[blockX - oldX][blockY - oldY];
                    reused[blockX - oldX][blockY - oldY] = 1;
                } else {
                    Integer key = new Integer((blockX << 16 & -65536) + (blockY & '\uffff'));
                    int index;
                    // A cached block is moved out of the cache into the window. A block found
                    // neither in the old window nor in the cache only prints a message and leaves
                    // its cell null.
                    if(this.cacheKeys.contains(key)) {
                        index = this.cacheKeys.indexOf(key);
                        newData[dx][dy] = (byte[][]) this.cacheTiles.elementAt(index);
                        newOffsets[dx][dy] = ((Integer)this.cacheValues.elementAt(index)).intValue();
                        this.cacheKeys.removeElementAt(index);
                        this.cacheValues.removeElementAt(index);
                        this.cacheTiles.removeElementAt(index);
                    } else {
                        System.out.println("wap\u5c42\u6b21\u5237\u65b0\u7f13\u51b2\u6570\u636e\u9519\u8bef\uff01");
                    }
                }
            }
        }

        // Blocks that left the window go back into the cache.
        if(oldX >= 0 && oldY >= 0) {
            for(dx = 0; dx < width; ++dx) {
                for(dy = 0; dy < height; ++dy) {
                    if(reused[dx][dy] == 0) {
                        // Any entry already stored under this key is removed first, so the key
                        // ends up once, at the end, where eviction reaches it last.
                        Integer key = new Integer((oldX + dx << 16 & -65536) + (oldY + dy & '\uffff'));
                        int index = this.cacheKeys.indexOf(key);
                        if(index >= 0) {
                            this.cacheKeys.removeElementAt(index);
                            this.cacheValues.removeElementAt(index);
                            this.cacheTiles.removeElementAt(index);
                        }

                        this.cacheKeys.addElement(key);
                        this.cacheValues.addElement(new Integer(this.tileOffsets[dx][dy]));
                        this.cacheTiles.addElement(this.tileData[dx][dy]);
                    }
                }
            }
        }

        // Eviction takes from index 0, where the oldest added blocks sit, until at most
        // FrameConfig.cacheLimit remain.
        dx = FrameConfig.cacheLimit;

        while(this.cacheKeys.size() > dx) {
            this.cacheKeys.removeElementAt(0);
            this.cacheValues.removeElementAt(0);
            this.cacheTiles.removeElementAt(0);
        }

        // The origin is narrowed to short and later read by drawLayer's edge test.
        this.tileData = null;
        this.tileOffsets = null;
        this.tileData = newData;
        this.tileOffsets = newOffsets;
        this.originX = (short)x;
        this.originY = (short)y;
        return this.cacheKeys;
    }

    /**
     * x and y place the layer on screen; viewX, viewY, viewWidth and viewHeight give the visible
     * map area in pixels. Drawing is clipped to that size at x, y, and afterwards the clip is
     * widened back to (0, 0, 32767, 32767).
     */
    public void drawLayer(Graphics graphics, int x, int y, int viewX, int viewY, int viewWidth, int viewHeight) {
        graphics.setClip(x, y, viewWidth, viewHeight);

        for(int blockRow = 0; blockRow < this.tileData.length; ++blockRow) {
            for(int blockColumn = 0; blockColumn < this.tileData[blockRow].length; ++blockColumn) {
                byte[][] tiles = this.tileData[blockRow][blockColumn];
                int baseX = (this.tileOffsets[blockRow][blockColumn] & '\uffff') * this.tileWidth;
                // Rows sit half a tile apart. For example, tileHeight 32 with a packed offsetY of
                // 3 gives baseY 48, and each further row adds 16.
                int baseY = (this.tileOffsets[blockRow][blockColumn] >>> 16 & '\uffff') * (this.tileHeight / 2);

                for(int row = 0; row < tiles.length; ++row) {
                    for(int column = 0; column < tiles[row].length; ++column) {
                        int tileIndex = tiles[row][column] - 1;
                        if(tileIndex >= 0) {
                            int tileX = baseX + column * this.tileWidth;
                            int tileY = baseY + row * (this.tileHeight / 2);
                            // The test box is twice tileWidth wide and one tileHeight tall. Only
                            // intersectCode results 2 and 4 lead on to drawing.
                            int overlap = ThreadUtil.intersectCode(tileX, tileY, this.tileWidth * 2, this.tileHeight, viewX, viewY, viewWidth, viewHeight);
                            if(overlap == 2 || overlap == 4) {
                                short resourceId = tileIds[tileIndex];
                                if(resourceId >= 0) {
                                    Object resource = Resource.getResource(resourceId);
                                    if(resource instanceof Sprite) {
                                        boolean visible = true;
                                        // Except in the window's last column or last row, a tile
                                        // is skipped when its centre passes the pixel edge of the
                                        // next block. The column test uses originY with
                                        // blockPixelWidth, and the row test uses originX with
                                        // blockPixelHeight.
                                        if(blockColumn < this.tileData[blockRow].length - 1 && tileX + this.tileWidth / 2 > (this.originY + blockColumn + 1) * FrameConfig.blockPixelWidth) {
                                            visible = false;
                                        }

                                        if(blockRow < this.tileData.length - 1 && tileY + this.tileHeight / 2 > (this.originX + blockRow + 1) * FrameConfig.blockPixelHeight) {
                                            visible = false;
                                        }

                                        if(visible) {
                                            // Map pixels become screen pixels by subtracting the
                                            // view origin and adding the layer's screen position
                                            // x, y.
                                            Resource.drawResource(graphics, resourceId, tileX + x - viewX, tileY + y - viewY, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        graphics.setClip(0, 0, 32767, 32767);
    }

    public void onPress(int keyCode) {
    }

    public void onRelease(int keyCode) {
    }
}
