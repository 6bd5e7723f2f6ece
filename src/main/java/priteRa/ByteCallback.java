package priteRa;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A map shown by the pages: a map resource (FrameConfig) or a streamed map whose blocks arrive
 * from the server, seen through a screen-sized window whose top-left is at map (x, y).
 *
 * Streamed map: load(width, height, header) with the map size in pixels and the header: the
 * TileMap header (short tileW, tileH, byte layers, per layer byte n + n shorts) then the TileLayer2
 * tile size (short tileW, tileH). The map is cut into FrameConfig.blockPixelWidth x
 * blockPixelHeight blocks; the window holds the blocks the view touches. Drawing asks (through
 * config.getData()) for the window's blocks that are neither held nor cached, as {row, column};
 * onData then takes records of: byte part (1 TileMap block, 2 TileLayer2 block, 3 TileMap2
 * region), short row, short column, and that part's block body. The window moves once all its
 * blocks are there.
 */
public class ByteCallback {
    public int x;
    public int y;
    public FrameConfig config;
    public boolean done;

    public TileMap tiles;
    public TileLayer2 wap;
    public TileMap2 objects;
    /** Window origin (block row, column), -1 before the first; window size in blocks. */
    public int row0 = -1;
    public int col0 = -1;
    public int rows;
    public int cols;

    public ByteCallback() {
    }

    public ByteCallback(FrameConfig config) {
        this.config = config;
    }

    public void load(int width, int height, byte[] header) {
        config = new FrameConfig();
        config.width = width;
        config.height = height;
        tiles = new TileMap();
        wap = new TileLayer2();
        objects = new TileMap2();
        objects.setCacheEnabled(true);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(header));
            tiles.readTiles(in);
            wap.readTileSize(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        config.parts.addElement(tiles);
        config.parts.addElement(wap);
        config.parts.addElement(objects);
        rows = Math.min(ThreadUtil.ceilDiv(Viewport.height, FrameConfig.blockPixelHeight) + 1,
                ThreadUtil.ceilDiv(height, FrameConfig.blockPixelHeight));
        cols = Math.min(ThreadUtil.ceilDiv(Viewport.width, FrameConfig.blockPixelWidth) + 1,
                ThreadUtil.ceilDiv(width, FrameConfig.blockPixelWidth));
        config.maxFrame = cols;
    }

    public boolean isLoaded() {
        return tiles != null;
    }

    /** Block records (see the top); the window moves when they complete it. */
    public void onData(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            while (in.available() > 0) {
                int part = in.readByte();
                int row = in.readShort();
                int col = in.readShort();
                if (part == 1) {
                    tiles.readBlock(in, row, col);
                } else if (part == 2) {
                    wap.readTileBlock(in, row, col);
                } else if (part == 3) {
                    objects.readRegion(in, row, col);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        update();
    }

    /** Streamed map: asks for what the window at (x, y) lacks, or moves it there. */
    public void update() {
        if (tiles == null) {
            return;
        }
        int mapRows = ThreadUtil.ceilDiv(config.height, FrameConfig.blockPixelHeight);
        int mapCols = ThreadUtil.ceilDiv(config.width, FrameConfig.blockPixelWidth);
        int r = Math.max(0, Math.min(y / FrameConfig.blockPixelHeight, mapRows - rows));
        int c = Math.max(0, Math.min(x / FrameConfig.blockPixelWidth, mapCols - cols));
        Vector missing = new Vector();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (!held(r + i, c + j)) {
                    missing.addElement(new short[] {(short) (r + i), (short) (c + j)});
                }
            }
        }
        config.requests = new short[missing.size()][];
        missing.copyInto(config.requests);
        if (missing.size() == 0 && (r != row0 || c != col0)) {
            tiles.updateBlockCache(r, c, row0, col0, rows, cols);
            wap.refreshWindow(r, c, row0, col0, rows, cols);
            objects.refreshLayer(r, c, row0, col0, rows, cols);
            row0 = r;
            col0 = c;
            config.minFrame = r;
        }
    }

    boolean held(int row, int col) {
        if (row0 >= 0 && row >= row0 && row < row0 + rows && col >= col0 && col < col0 + cols) {
            return true;
        }
        Integer key = new Integer((row << 16 & 0xffff0000) + (col & 0xffff));
        return tiles.cacheKeys.contains(key) && wap.cacheKeys.contains(key) && objects.cachekey.contains(key);
    }

    public void draw(Graphics g) {
        if (tiles != null) {
            update();
            if (row0 < 0) {
                return;
            }
        }
        config.draw(g, x, y, Viewport.width, Viewport.height);
    }

    /** The tile of TileMap layer `layer` at map pixel (px, py), -1 where there is none. */
    public int getValueAt(int px, int py, int layer) {
        for (int i = 0; i < config.parts.size(); i++) {
            if (config.parts.elementAt(i) instanceof TileMap) {
                TileMap map = (TileMap) config.parts.elementAt(i);
                int row = py / map.tileHeight;
                int col = px / map.tileWidth;
                if (map.layers != null) {
                    if (layer < map.layers.length && row >= 0 && row < map.mapHeight && col >= 0 && col < map.mapWidth) {
                        return map.layers[layer][row][col];
                    }
                } else if (map.blocks != null) {
                    int br = py / FrameConfig.blockPixelHeight - row0;
                    int bc = px / FrameConfig.blockPixelWidth - col0;
                    if (br >= 0 && br < rows && bc >= 0 && bc < cols && layer < map.blocks[br][bc].length) {
                        int info = map.blockOffsets[br][bc];
                        byte[][] cells = map.blocks[br][bc][layer];
                        int r = row - (info >>> 16), c = col - (info & 0xffff);
                        if (r >= 0 && r < cells.length && c >= 0 && c < cells[r].length) {
                            return cells[r][c];
                        }
                    }
                }
                return -1;
            }
        }
        return -1;
    }

    /** Streamed map: the blocks held in the window, as {row, column}. */
    public short[][] getMap() {
        if (row0 < 0) {
            return new short[0][];
        }
        short[][] held = new short[rows * cols][];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                held[i * cols + j] = new short[] {(short) (row0 + i), (short) (col0 + j)};
            }
        }
        return held;
    }

    /** First block column of the window. */
    public int getFrame() {
        return col0;
    }

    /** Window height in blocks. */
    public int getSize() {
        return rows;
    }

    /** Streamed map: forgets the window and the cached blocks, so they are asked for again. */
    public void reload() {
        if (tiles != null) {
            tiles.blocks = null;
            tiles.cacheKeys.removeAllElements();
            tiles.cacheInfo.removeAllElements();
            tiles.cacheBlocks.removeAllElements();
            wap.tileData = null;
            wap.cacheKeys.removeAllElements();
            wap.cacheValues.removeAllElements();
            wap.cacheTiles.removeAllElements();
            objects.cacheData = null;
            objects.cachekey.removeAllElements();
            objects.cachevalue.removeAllElements();
            row0 = -1;
            col0 = -1;
        }
    }

    public void release() {
        config.release();
        if (tiles == null) {
            ResourceLoader.removeCachedById(config.id);
        }
    }
}
