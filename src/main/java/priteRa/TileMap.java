/*
 * Holds a layered tile map and draws it in one of two modes. In whole-map mode, readLayers loads
 * the tile tables and every layer's cell grid, and draw paints the visible cells as Sprite frames.
 * In block mode, readTiles loads only the tile tables and readBlock decodes one block at a time
 * into a cache of three parallel Vectors. updateBlockCache then builds the grid of blocks around a
 * new origin from the previous grid and that cache. draw picks its mode by whether layers is null,
 * and both modes need tileIndices set before any block or draw call.
 */
package priteRa;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class TileMap extends Resource {
   
    /**
     * Indexed [layer][row][column]. Each byte is an entry in that layer's tile table, and negative
     * values mark empty cells that draw skips. Only readLayers fills it, and its being non-null
     * selects whole-map drawing.
     */
    public byte[][][] layers; //图层
    
    /**
     * Indexed [dx][dy][layer][row][column], matching the grid updateBlockCache builds, where dx
     * and dy count blocks from the origin blockX, blockY.
     */
    public byte[][][][][] blocks; //块
    
    /**
     * Uses the same [dx][dy] grid as blocks. Each int packs the block's first tile row in the high
     * 16 bits and its first tile column in the low 16, as readBlock stores them.
     */
    public int[][] blockOffsets; //块偏移
    
    /**
     * cacheKeys, cacheInfo and cacheBlocks are parallel: one cached block uses the same index in
     * all three, holding its packed block coordinates, its packed tile position and its layer
     * data. Every add or remove must therefore touch all three. Entries are appended, so index 0
     * is the oldest.
     */
    public Vector cacheKeys;//缓冲
    public Vector cacheInfo;
    public Vector cacheBlocks;

    /**
     * Parallels tileIndices. An entry stays null until its resource is loaded, either at once by
     * readTiles or on first draw in whole-map mode.
     */
    public Resource[][] tileObjects; //场景显示元素
    /**
     * Drawing offsets for each tile-table entry, set only by readLayers and passed to paintFrame
     * by whole-map drawing.
     */
    public byte[][] offsetX;
    public byte[][] offsetY;
    /**
     * tileIndices[layer][entry] is the resource index for a tile-table entry, negative for none.
     * Its length is the layer count that readBlock, draw and updateBlockCache use.
     */
    public short[][] tileIndices;

    /**
     * Block coordinates of the grid's origin, -1 until updateBlockCache first runs. Block-mode
     * drawing uses them for its edge limits.
     */
    public short blockX = (short) (-1);
    public short blockY = (short) (-1);

    public int tileWidth;
    public int tileHeight;
    public int mapWidth;
    public int mapHeight;

    /**
     * The cache Vectors are created here so readBlock can append blocks before updateBlockCache
     * has ever run.
     */
    public TileMap() {
        cacheKeys = new Vector();
        cacheInfo = new Vector();
        cacheBlocks = new Vector();
    }

    /** 从串流中读取地图块 */
    public Vector readBlock(DataInputStream dis, int blockX, int blockY) throws IOException {
        // The stream header comes in this order: first tile row (short), rows (byte), first tile
        // column (short), columns (byte). The blockX and blockY parameters shadow the fields and
        // only form the cache key.
        short blockTileY = dis.readShort();
        byte tilesY = dis.readByte();
        short blockTileX = dis.readShort();
        byte tilesX = dis.readByte();

        // Needs tileIndices from readTiles or readLayers first; the block gets one plane per known
        // layer whatever the stream holds.
        int layerCount = tileIndices.length;
        byte[][][] blockData3d = new byte[layerCount][tilesY][tilesX];

        // With no layers the per-tile bytes are not read, and the block is cached with empty
        // planes.
        if (layerCount > 0) {
            // initialize all to -1
            for (int y = 0; y < tilesY; y++) {
                for (int x = 0; x < tilesX; x++) {
                    for (int i = 0; i < layerCount; i++) {
                        // A cell for which the stream gives no value in a layer stays -1, which
                        // draw treats as empty.
                        blockData3d[i][y][x] = (byte) (-1);
                    }
                }
            }

            // read and apply data
            for (int y = 0; y < tilesY; y++) {
                for (int x = 0; x < tilesX; x++) {
                    // Each tile states how many layer bytes follow, so one tile can set several
                    // layers; a count of zero or less leaves the tile empty in every layer.
                    byte layersPerTile = dis.readByte();
                    for (int i = 0; i < layersPerTile; i++) {
                        byte layerValue = dis.readByte();

                        // The top three bits pick the layer and the low five pick the tile-table
                        // entry: 0x45 gives layer 2, entry 5. The & 7 also clears the sign that >>
                        // copies, so the byte 0xA3 gives layer 5, not a negative index. Bytes for
                        // a layer at or above layerCount are consumed but dropped.
                        int layerIndex = (layerValue >> 5) & 7;
                        if (layerIndex < layerCount) {
                            blockData3d[layerIndex][y][x] = (byte) (layerValue & 31);
                        }
                    }
                }
            }
        }

        // blockX goes into the high 16 bits and blockY into the low 16: block (3, 2) becomes
        // 0x00030002, or 196610. Coordinates are cut to 16 bits, so a blockX of 65539 gets the
        // same key as 3.
        cacheKeys.addElement(new Integer(
            (((blockX << 16) & 0xFFFF0000) +
             (blockY & 0x0000FFFF))));
        // First tile row goes high and first tile column goes low. Block-mode drawing multiplies
        // these by the tile size to place the block.
        cacheInfo.addElement(new Integer(
            (((blockTileY << 16) & 0xFFFF0000) +
             (blockTileX & 0x0000FFFF))));
        cacheBlocks.addElement(blockData3d);

        return cacheKeys;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public void setMapHeight(int mapH) {
        mapHeight = mapH;
    }

    /**
     * Loads only the tile tables for block mode: tile size, layer count, then for each layer an
     * entry count and one short resource index per entry. The counts are signed bytes, so they
     * must be 0 to 127.
     */
    public void readTiles(DataInputStream dis) throws IOException {
        tileWidth = dis.readShort();
        tileHeight = dis.readShort();
        int layerCount = dis.readByte();

        // Only the first call keeps the tables. Later calls read the same layout and discard it,
        // so the stream stays aligned while tileIndices and tileObjects stay unchanged. tileWidth
        // and tileHeight are still overwritten each time.
        if (tileIndices == null) {
            tileIndices = new short[layerCount][];
            tileObjects = new Resource[layerCount][];

            for (int x = 0; x < layerCount; x++) {
                int xRows = dis.readByte();

                tileIndices[x] = new short[xRows];
                tileObjects[x] = new Resource[xRows];

                for (int y = 0; y < xRows; y++) {
                    tileIndices[x][y] = dis.readShort();
                    if (tileIndices[x][y] >= 0) {
                        // Entries with a non-negative index have their resource loaded here at
                        // once; negative ones leave a null entry.
                        tileObjects[x][y] = ResourceLoader.getResource(tileIndices[x][y], true);

                    }
                }
            }
        } else {
            for (int x = 0; x < layerCount; x++) {
                int xRows = dis.readByte();

                for (int y = 0; y < xRows; y++) {
                    dis.readShort();
                }
            }
        }
    }

    public void setMapWidth(int mapW) {
        mapWidth = mapW;
    }

    /**
     * Loads a whole map: tile size, map height then width in tiles, layer count, then each layer's
     * tile table with one short index and two offset bytes per entry, then every layer's cells.
     */
    public void readLayers(DataInputStream dis) throws IOException {
        tileWidth = dis.readShort();
        tileHeight = dis.readShort();
        mapHeight = dis.readShort();
        mapWidth = dis.readShort();

        int layerCount = dis.readByte();

        // Unlike readTiles, this always replaces the tile tables. tileObjects starts all null, so
        // draw loads each tile on first use.
        tileIndices = new short[layerCount][];
        tileObjects = new Resource[layerCount][];
        offsetX = new byte[layerCount][];
        offsetY = new byte[layerCount][];

        for (int x = 0; x < layerCount; x++) {
            int xRows = dis.readByte();

            tileIndices[x] = new short[xRows];
            tileObjects[x] = new Resource[xRows];
            offsetX[x] = new byte[xRows];
            offsetY[x] = new byte[xRows];

            for (int y = 0; y < xRows; y++) {
                tileIndices[x][y] = dis.readShort();
                offsetX[x][y] = dis.readByte();
                offsetY[x][y] = dis.readByte();
            }
        }

        int yRows = mapHeight;
        int xRows = mapWidth;

        // Cells are read layer by layer, rows top to bottom and each row left to right, one byte
        // per cell: a 2-layer map of 10 by 8 tiles takes 160 bytes here.
        layers = new byte[layerCount][yRows][xRows];

        for (int i = 0; i < layerCount; i++) {
            for (int y = 0; y < yRows; y++) {
                for (int x = 0; x < xRows; x++) {
                    layers[i][y][x] = dis.readByte();
                }
            }
        }
    }

    /**
     * ox and oy are where the view's top-left corner lands on screen, and clipX, clipY, clipW and
     * clipH are the view rectangle in map pixels. Each tile is drawn at its map position minus
     * clipX and clipY, plus ox and oy.
     */
    public void draw(Graphics g, int ox, int oy, int clipX, int clipY, int clipW, int clipH) {
        // Clipping to the view stops partly visible edge tiles from drawing outside it; the clip
        // is widened again at the end.
        g.setClip(ox, oy, clipW, clipH);

        if (layers != null) {
            // With clipX 50 and 16-pixel tiles, the first visible column is 3, drawn at ox - 2 so
            // its first two pixels are clipped. The end index adds the count from
            // ThreadUtil.ceilDiv and is inclusive, which covers a partly visible last tile.
            int x0 = (clipX / tileWidth);
            int y0 = (clipY / tileHeight);
            int x1 = (x0 + ThreadUtil.ceilDiv(clipW, tileWidth));
            int y1 = (y0 + ThreadUtil.ceilDiv(clipH, tileHeight));

            if (x0 < 0) {
                x0 = 0;
            }
            if (y0 < 0) {
                y0 = 0;
            }
            // Because the end indices are inclusive, they are capped at the last column and row,
            // not at mapWidth or mapHeight.
            if (x1 >= mapWidth) {
                x1 = mapWidth - 1;
            }
            if (y1 >= mapHeight) {
                y1 = mapHeight - 1;
            }

            // layers, tileObjects, offsetX and offsetY are indexed by the same layer number;
            // readLayers gives them all the same length.
            int layerCount = tileIndices.length;

            for (int i = 0; i < layerCount; i++) {
                byte[][] layerMap = layers[i];
                short[] layerTileIndices = tileIndices[i];
                Resource[] layerTiles = tileObjects[i];
                byte[] layerOffsetX = offsetX[i];
                byte[] layerOffsetY = offsetY[i];

                for (int y = y0; y <= y1; y++) {
                    byte[] row = layerMap[y];

                    for (int x = x0; x <= x1; x++) {
                        byte tile = row[x];

                        // Negative cells and entries past the tile table are skipped, so a stray
                        // cell value never indexes out of range.
                        if (tile < 0 || tile >= layerTiles.length) {
                            continue;
                        }

                        Resource obj = layerTiles[tile];
                        // The resource is loaded on first use and stored back, so later frames
                        // reuse it. Tile resources must be Sprite.
                        if (obj == null) {
                            obj = ResourceLoader.getResource(layerTileIndices[tile], true);
                            layerTiles[tile] = obj;
                        }

                        // A resource that could not be loaded stays null and is tried again on the
                        // next frame.
                        if (obj != null) {
                            ((Sprite) obj).paintFrame(g, (ox + (tileWidth * x) - clipX), (oy + (tileHeight * y) - clipY),
                                                      layerOffsetX[tile], layerOffsetY[tile], 0, true);
                        }
                    }
                }
            }
        } else {
            // In block mode, each cached block carries its own tile position, so blocks are placed
            // by that position rather than by their grid slot. The outer index is the grid's first
            // (dx) dimension.
            for (int y = 0; y < blocks.length; y++) {
                for (int x = 0; x < blocks[y].length; x++) {
                    byte[][][] block = blocks[y][x];
                    // The low half of the packed offset is the first tile column and the high half
                    // is the first tile row, each scaled by the tile size. For example, 0x00040006
                    // with 16-pixel tiles puts the block at x 96, y 64.
                    int blockPixelX = (blockOffsets[y][x] & 0x0000FFFF) * tileWidth;
                    int blockPixelY = ((blockOffsets[y][x] >>> 16) & 0x0000FFFF) * tileHeight;

                    for (int i = 0; i < block.length; i++) {
                        for (int j = 0; j < block[i].length; j++) {
                            for (int k = 0; k < block[i][j].length; k++) {
                                // block[i][j][k] is layer i, tile row j and tile column k within
                                // the block.
                                byte tile = block[i][j][k];

                                if (tile < 0 || tile >= tileIndices[i].length) {
                                    continue;
                                }

                                int x0 = blockPixelX + (k * tileWidth);
                                int y0 = blockPixelY + (j * tileHeight);
                                // Only tiles for which ThreadUtil.intersectCode returns 2 or 4
                                // against the view rectangle are drawn.
                                int s = ThreadUtil.intersectCode(x0, y0, 
                                               tileWidth, tileHeight, clipX, clipY, clipW, clipH);

                                if ((s == 2) || (s == 4)) {
                                    short index = tileIndices[i][tile];

                                    if (index >= 0) {
                                        // With blockY 4 and FrameConfig.blockPixelWidth 160, a
                                        // tile in inner slot 0 is dropped once its right edge
                                        // passes (4 + 1 + 0) * 160 = 800. The last inner slot has
                                        // no such limit.
                                        boolean canDraw = true;

                                        // skip tiles that spill over into the next block
                                        if ((x < (blocks[y].length - 1)) && ((x0 + tileWidth) > ((blockY + 1 + x) * FrameConfig.blockPixelWidth))) {
                                            canDraw = false;
                                        }

                                        // The same kind of limit applies down the outer index:
                                        // (blockX + 1 + y) times FrameConfig.blockPixelHeight,
                                        // with no limit in the last outer slot.
                                        if ((y < (blocks.length - 1)) && ((y0 + tileHeight) > ((blockX + 1 + y) * FrameConfig.blockPixelHeight))) {
                                            canDraw = false;
                                        }

                                        if (canDraw) {
                                            // drawResource gets the tile-table resource index, not
                                            // the cell byte, with the same map-to-screen shift as
                                            // whole-map mode.
                                            Resource.drawResource(g, index, (x0 + ox - clipX), (y0 + oy - clipY),
                                                                  0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // 32767 is the largest short, so this clip no longer limits later drawing to the view.
        g.setClip(0, 0, 32767, 32767);
    }

    /**
     * Moves the block grid so its origin is block (x, y). viewportX and viewportY are the previous
     * origin, negative when there was none; viewportW and viewportH are the grid size in blocks,
     * used for both the old and the new grid. Blocks still inside move to their new slot, blocks
     * entering come from the cache, and blocks leaving go into it.
     */
    public Vector updateBlockCache(int x, int y, int viewportX, int viewportY, int viewportW, int viewportH) {
        // On the first call this allocates the old grid, so the copy steps below have arrays to
        // read.
        if (blocks == null) {
            int layerCount = tileIndices.length;
            blocks = new byte[viewportW][viewportH][layerCount][][];
            blockOffsets = new int[viewportW][viewportH];
        }

        int layerCount = tileIndices.length;
        // Each new cell starts as layerCount null planes with offset 0 until it is filled below.
        byte[][][][][] newBlocks = new byte[viewportW][viewportH][layerCount][][];
         
        int[][] newOffsets = new int[viewportW][viewportH];
        // Indexed by old-grid slot; a 1 means that old block moved into the new grid and must not
        // be cached.
        byte[][] blockReused = new byte[viewportW][viewportH];
      
        for (int dx = 0; dx < viewportW; dx++) {
            for (int dy = 0; dy < viewportH; dy++) {
                int blockX = x + dx;
                int blockY = y + dy;

               
                // Example: old origin (2, 3), new origin (3, 3), size 2 by 2. New slot dx 0 is
                // block 3, inside the old range 2 to 3, so it takes old slot 1. New slot dx 1 is
                // block 4, outside that range, so it comes from the cache.
                if ((viewportX >= 0) && (viewportY >= 0) &&
                    (blockX >= viewportX) &&
                    (blockX < (viewportX + viewportW)) &&
                    (blockY >= viewportY) &&
                    (blockY < (viewportY + viewportH))) {
                    // reusable block
                    newBlocks[dx][dy] = blocks[blockX - viewportX][blockY - viewportY];
                    newOffsets[dx][dy] = blockOffsets[blockX - viewportX][blockY - viewportY];
                    blockReused[blockX - viewportX][blockY - viewportY] = 1;
                } else {
                    Integer key = new Integer(
                        (((blockX << 16) & 0xFFFF0000) +
                         (blockY & 0x0000FFFF)));
                    // A cache hit moves the block out of all three Vectors, so a block is never in
                    // both the grid and the cache.
                    if (cacheKeys.contains(key)) {
                        int pos = cacheKeys.indexOf(key);

                        newBlocks[dx][dy] = (byte[][][]) cacheBlocks.elementAt(pos);
                        newOffsets[dx][dy] = ((Integer) cacheInfo.elementAt(pos)).intValue();
                        cacheKeys.removeElementAt(pos);
                        cacheInfo.removeElementAt(pos);
                        cacheBlocks.removeElementAt(pos);
                    } else {
                        // On a miss the slot keeps its empty planes, so every block entering the
                        // grid must have gone through readBlock beforehand.
                        System.out.println("规则层刷新缓冲去错误");
                    }
                }
            }
        }

        // Put blocks we're no longer using to the blocks cache
        if ((viewportX >= 0) && (viewportY >= 0)) {
            for (int dx = 0; dx < viewportW; dx++) {
                for (int dy = 0; dy < viewportH; dy++) {
                    if (blockReused[dx][dy] == (byte) 0) {
                        Integer key = new Integer(
                            (((viewportX + dx << 16) & 0xFFFF0000) +
                             ((viewportY + dy) & 0x0000FFFF)));
                        // An existing entry under the same key is removed first, so each key
                        // appears at most once and the block moves to the end as the newest.
                        int pos = cacheKeys.indexOf(key);
                        if (pos >= 0) {
                            cacheKeys.removeElementAt(pos);
                            cacheInfo.removeElementAt(pos);
                            cacheBlocks.removeElementAt(pos);
                        }
                        cacheKeys.addElement(key);
                        cacheInfo.addElement(new Integer(blockOffsets[dx][dy]));
                        cacheBlocks.addElement(blocks[dx][dy]);
                    }
                }
            }
        }

        // drop the oldest cached blocks beyond the configured limit
        int cacheSize = FrameConfig.cacheLimit;

        // Entries are dropped from index 0, the oldest, until at most FrameConfig.cacheLimit
        // remain. An evicted block has to be read again with readBlock before it can re-enter the
        // grid.
        while (cacheKeys.size() > cacheSize) {
            cacheKeys.removeElementAt(0);
            cacheInfo.removeElementAt(0);
            cacheBlocks.removeElementAt(0);
        }

        // The new grid replaces the old one only now, because the caching loop above still reads
        // the old blocks and blockOffsets.
        blocks = null;
        blockOffsets = null;
        blocks = newBlocks;
        blockOffsets = newOffsets;

        // The origin is stored as a short, so values above 32767 wrap.
        blockX = (short) x;
        blockY = (short) y;

        return cacheKeys;
    }

    @Override
    public void release() {
    }

    @Override
    public void draw(Graphics g, int x, int y, int anchor) {
    }
}
