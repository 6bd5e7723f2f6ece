/*
 * Builds map records in memory, parses them with Resource.readResource, and checks what
 * ByteCallback paints and reports for them. record starts a fresh buffer with an id and a type and
 * returns the stream for the remaining fields. read parses that buffer and caches the result by
 * id, so a record that names an earlier id (202 names 201, the map names 201 to 203) must be read
 * after it. The first test draws a whole type-4 map. The second gives a streamed map its header,
 * lets it ask for blocks, answers them, then checks the drawing and the new requests made after
 * scrolling.
 */
package priteRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Maps (type-4 records with every part type) and streamed maps drawn through ByteCallback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapDrawTest {
    static final int RED = ResourceDrawTest.RED, BLUE = ResourceDrawTest.BLUE;

    /**
     * Shared by record and read: each record call replaces both this buffer and o, so only the
     * latest record can be read.
     */
    ByteArrayOutputStream rec;
    DataOutputStream o;

    DataOutputStream record(int id, int type) throws Exception {
        rec = new ByteArrayOutputStream();
        o = new DataOutputStream(rec);
        o.writeShort(id);
        o.writeByte(type);
        return o;
    }

    Resource read() throws Exception {
        // Caching by id is what lets later records and draw calls resolve numeric references such
        // as 201.
        Resource r = Resource.readResource(new DataInputStream(new ByteArrayInputStream(rec.toByteArray())));
        ResourceLoader.putCachedById(r.id, r);
        return r;
    }

    /**
     * Runs before each test, so both see tiles 201, 202 and 203 in the cache and a 64x16 viewport
     * that matches the draw target.
     */
    @Before
    public void tiles() throws Exception {
        // 201: 8x8 red tile (rect 0) and 8x8 blue tile (rect 1), from the 8x8 red|blue image
        record(201, 1).writeShort(8); o.writeShort(8);
        o.writeByte(2); for (int x : new int[] {0, 4}) { o.writeShort(x); o.writeShort(0); o.writeShort(4); o.writeShort(8); }
        o.writeByte(0); ResourceDrawTest.block(o, ResourceDrawTest.pngChunks());
        read();
        // Type 6 with index 0 picks rect 0 of 201, the red left half.
        record(202, 6).writeShort(201); o.writeByte(0);
        read();
        // 203: an animation showing the blue half
        record(203, 3).writeShort(100); o.writeByte(1);
        o.writeByte(1); o.writeShort(4); o.writeShort(8); o.writeShort(0); o.writeShort(0);
        o.writeShort(0); o.writeByte(1);
        o.writeShort(201); o.writeShort(0); o.writeShort(0); o.writeShort(0x013F);
        read();
        // The viewport size is static; the streamed test narrows the width again for its own
        // window.
        Viewport.width = 64;
        Viewport.height = 16;
    }

    /**
     * The block sizes are static and the streamed test lowers them to 16, so they are put back for
     * any later test.
     */
    @After
    public void defaultBlocks() {
        FrameConfig.blockPixelWidth = 240;
        FrameConfig.blockPixelHeight = 240;
    }

    @Test
    public void mapWithEveryPartDraws() throws Exception {
        record(300, 4).writeShort(64); o.writeShort(16); o.writeByte(6);
        o.writeByte(1); // TileLayer: tiles 1 (right half) and 0 at (0, 0), (4, 0) with 4x8 tiles
        o.writeShort(201); o.writeByte(0); o.writeShort(1); o.writeShort(2); o.writeShort(4); o.writeShort(8); o.writeByte(0);
        o.writeByte(1); o.writeByte(0);
        o.writeByte(9); // TileMap: 4x8 tiles, 1 row of 4, one layer with tile 0 = rect 1 of 201 at column 2
        o.writeShort(4); o.writeShort(8); o.writeShort(1); o.writeShort(4); o.writeByte(1);
        o.writeByte(1); o.writeShort(201); o.writeByte(0); o.writeByte(1);
        o.writeByte(-1); o.writeByte(-1); o.writeByte(0); o.writeByte(-1);
        o.writeByte(2); // TileMap2: rect 0 of 201 at (16, 0)
        o.writeShort(0); o.writeShort(0); o.writeShort(1);
        o.writeShort(201); o.writeByte(-1); o.writeByte(0); o.writeShort(16); o.writeShort(0); o.writeByte(0);
        o.writeByte(3); // image: 202 (rect 0 of 201) at (24, 0)
        o.writeShort(202); o.writeShort(24); o.writeShort(0);
        o.writeByte(7); // grid: animation 203 at (32, 0)
        o.writeShort(0); o.writeShort(0); o.writeShort(1);
        o.writeShort(203); o.writeByte(0); o.writeByte(0); o.writeShort(32); o.writeShort(0); o.writeByte(0);
        o.writeByte(8); // script data
        o.writeShort(3); o.write(new byte[] {1, 2, 3});
        FrameConfig map = (FrameConfig) read();
        // Six parts come back, one per part type byte written, and the script part (the sixth)
        // keeps its raw bytes.
        assertEquals(6, map.parts.size());
        assertArrayEquals(new byte[] {1, 2, 3}, ((ScriptPart) map.parts.elementAt(5)).data);

        Bitmap2 target = Bitmap2.create(64, 16, true);
        ByteCallback shown = new ByteCallback(map);
        shown.draw(target.getGraphics());
        Bitmap px = target.getImage().getBitmap();
        // Each probe sits one pixel into a part: x 1 and x 5 are the TileLayer's two 4-wide tiles,
        // x 9 is TileMap column 2 (2 * 4 = 8), x 17 the TileMap2 tile, x 25 the image and x 33 the
        // animation frame.
        assertEquals(BLUE, px.getPixel(1, 1));
        assertEquals(RED, px.getPixel(5, 1));
        assertEquals(BLUE, px.getPixel(9, 1));
        assertEquals(RED, px.getPixel(17, 1));
        assertEquals(RED, px.getPixel(25, 1));
        assertEquals(BLUE, px.getPixel(33, 1));
        // x 13 falls in TileMap column 3 (pixels 12 to 15), whose cell is -1, so nothing is drawn
        // there.
        assertEquals(0, Color.alpha(px.getPixel(13, 1)));
        // getValueAt answers the tile index under a map point: x 9 is column 2, which holds tile
        // 0, and x 1 is column 0, which holds -1.
        assertEquals(0, shown.getValueAt(9, 1, 0));
        assertEquals(-1, shown.getValueAt(1, 1, 0));
    }

    @Test
    public void streamedMapAsksForBlocksAndDrawsThem() throws Exception {
        // With 16-pixel blocks and a 16-pixel window over a 64x32 map, there are 4 block columns
        // and 2 block rows.
        FrameConfig.blockPixelWidth = 16;
        FrameConfig.blockPixelHeight = 16;
        Viewport.width = 16;
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeShort(8); h.writeShort(8); h.writeByte(1); h.writeByte(1); h.writeShort(202); // TileMap: tile 0 = 202
        h.writeShort(8); h.writeShort(16); // TileLayer2 tile size
        ByteCallback map = new ByteCallback();
        // No block data exists yet, so the first draw only queues block requests and leaves the
        // target empty.
        map.load(64, 32, header.toByteArray());
        Bitmap2 target = Bitmap2.create(16, 16, true);
        map.draw(target.getGraphics());
        // Each request is {row, column}: at x 0 the window wants columns 0 and 1 of both rows.
        assertArrayEquals(new short[][] {{0, 0}, {0, 1}, {1, 0}, {1, 1}}, map.config.getData());
        assertEquals(0, Color.alpha(target.getImage().getBitmap().getPixel(1, 1)));

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(data);
        // Answers every requested block with three records; only block (0, 1) gets a tile, so only
        // that block draws anything.
        for (short[] b : map.config.getData()) {
            d.writeByte(1); d.writeShort(b[0]); d.writeShort(b[1]); // 2x2 tiles of 8x8, tile 0 in the first cell of block (0, 1)
            d.writeShort(b[0] * 2); d.writeByte(2); d.writeShort(b[1] * 2); d.writeByte(2);
            d.writeByte(b[0] == 0 && b[1] == 1 ? 1 : 0); if (b[0] == 0 && b[1] == 1) d.writeByte(0);
            d.writeByte(0); d.writeByte(0); d.writeByte(0);
            d.writeByte(2); d.writeShort(b[0]); d.writeShort(b[1]); // empty wap block
            d.writeShort(0); d.writeByte(0); d.writeShort(0); d.writeByte(0);
            d.writeByte(3); d.writeShort(b[0]); d.writeShort(b[1]); d.writeShort(0); // no objects
        }
        map.onData(data.toByteArray());
        // Once every block is answered, the request list is empty.
        assertEquals(0, map.config.getData().length);
        // Scrolling 16 pixels puts block column 1 at screen x 0, so its first 8x8 cell, tile 0 =
        // 202 (red), lands on pixel (1, 1).
        map.x = 16;
        map.draw(target.getGraphics());
        assertEquals(RED, target.getImage().getBitmap().getPixel(1, 1));
        // Map x 17 is inside block column 1's first cell, the one that holds tile 0.
        assertEquals(0, map.getValueAt(17, 1, 0));

        map.x = 40; // the window moves to columns 2 and 3
        map.draw(target.getGraphics());
        // 40 / 16 gives column 2 and the window's last pixel, 55, is in column 3; neither has been
        // answered, so both rows of both columns are requested.
        assertArrayEquals(new short[][] {{0, 2}, {0, 3}, {1, 2}, {1, 3}}, map.config.getData());
    }
}
