package priteRa;

import java.util.Vector;

/**
 * A map resource (record type 4): its size and its parts (TileLayer, TileMap2, ImageRefPart,
 * GridLayer, ScriptPart, TileMap) in record order, drawn in that order. A streamed map
 * (ByteCallback.load) has a TileMap, a TileLayer2 and a TileMap2 whose blocks come later.
 */
public class FrameConfig extends Resource {
    public int width;
    public int height;
    public Vector parts = new Vector();
    public ImageRefPart imageRef;

    /** Streamed map: first block row of the window and its width in blocks. */
    public int minFrame;
    public int maxFrame;
    /** Streamed map: the blocks still needed, as {row, column}. */
    public short[][] requests = new short[0][];
    /** While running, the grid parts' sprites animate when drawn. */
    public boolean running = true;

    /** Block width and height in pixels and the blocks kept in cache, of every streamed map. */
    public static int blockPixelWidth = 240;
    public static int blockPixelHeight = 240;
    public static int cacheLimit = 9;

    @Override
    public void release() {
        for (int i = 0; i < parts.size(); i++) {
            ((Resource) parts.elementAt(i)).release();
        }
    }

    /** The whole map with the view's top-left at map (x, y), the view being the screen. */
    @Override
    public void draw(Graphics g, int x, int y, int flip) {
        draw(g, x, y, Viewport.width, Viewport.height);
    }

    /** Draws the parts seen through a width x height view whose top-left is at map (x, y). */
    public void draw(Graphics g, int x, int y, int width, int height) {
        for (int i = 0; i < parts.size(); i++) {
            Object part = parts.elementAt(i);
            if (part instanceof GridLayer) {
                if (running) {
                    ((GridLayer) part).updateItems();
                }
                ((GridLayer) part).drawLayers(g, x, y, width, height, true);
            } else if (part instanceof TileMap2) {
                ((TileMap2) part).drawRegion(g, 0, 0, x, y, width, height);
            } else if (part instanceof TileLayer) {
                ((TileLayer) part).drawTilesClipped(g, 0, 0, x, y, width, height);
            } else if (part instanceof TileMap) {
                ((TileMap) part).draw(g, 0, 0, x, y, width, height);
            } else if (part instanceof TileLayer2) {
                ((TileLayer2) part).drawLayer(g, 0, 0, x, y, width, height);
            } else if (part instanceof ImageRefPart) {
                ((ImageRefPart) part).draw(g, x, y, 0);
            }
        }
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /** The grid layer (0..4) that the grid parts' own sprites are shown on. */
    public void setEnabled(int level) {
        for (int i = 0; i < parts.size(); i++) {
            if (parts.elementAt(i) instanceof GridLayer) {
                GridLayer grid = (GridLayer) parts.elementAt(i);
                grid.setLayerIndex(level);
                grid.refreshItems();
            }
        }
    }

    /** Shows or hides one grid layer. */
    public void setFlagAt(int row, boolean visible) {
        for (int i = 0; i < parts.size(); i++) {
            if (parts.elementAt(i) instanceof GridLayer) {
                ((GridLayer) parts.elementAt(i)).setLayerVisible(row, visible);
            }
        }
    }

    /** Puts a sprite on grid layer row, drawn with flip. */
    public void attach(int row, AnimatedSprite sprite, int flip) {
        for (int i = 0; i < parts.size(); i++) {
            if (parts.elementAt(i) instanceof GridLayer) {
                ((GridLayer) parts.elementAt(i)).addItem(row, sprite, flip);
                return;
            }
        }
    }

    public short[][] getData() {
        return requests;
    }
}
