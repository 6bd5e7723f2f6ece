/*
 * Builds resource records of types 1, 6, 13, 5 and 3 byte by byte, reads each one through
 * Resource.readResource, caches it by id, and draws all five side by side on one 64x16 bitmap.
 * Records that name others (types 6 and 3 name 101, type 5 names 103) are read after their targets
 * so the cache lookup succeeds. The PNG helpers produce chunk data in the form these records
 * carry. The same image record is later written to a file to show that a released sprite reloads
 * from the resource root. MapDrawTest reuses these colours and helpers.
 */
package priteRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Records of types 1, 6, 13, 5 and 3 read by Resource.readResource and drawn by CanvasGraphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceDrawTest {
    /**
     * Opaque ARGB colours, compared exactly against getPixel results.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, YELLOW = 0xFFFFFF00;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An 8x8 PNG, left half red, right half blue, as type-1 chunks (no signature, no IEND). */
    static byte[] pngChunks() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) b.setPixel(x, y, x < 4 ? RED : BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] all = png.toByteArray();
        // Drops the 8-byte PNG signature at the front and the 12-byte IEND chunk (length, type and
        // CRC, no data) at the end.
        return Arrays.copyOfRange(all, 8, all.length - 12);
    }

    /** Chunk data followed by its CRC, as type-13 records hold them. */
    static byte[] withCrc(String type, byte[] data) {
        // CRC-32 over the chunk type and then the data, as PNG defines it.
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        byte[] out = Arrays.copyOf(data, data.length + 4);
        long c = crc.getValue();
        // Appended big-endian: i 0 shifts by 24 to take the top byte, i 3 by 0 to take the lowest.
        for (int i = 0; i < 4; i++) out[data.length + i] = (byte) (c >>> (24 - 8 * i));
        return out;
    }

    /**
     * A 4-byte length followed by the bytes, the framing used for every chunk and image blob in
     * these records.
     */
    static void block(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }

    /** A type-1 record: 8x8 with two rects (left and right halves). */
    static byte[] imageRecord(int id) throws IOException {
        ByteArrayOutputStream r1 = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(r1);
        o.writeShort(id); o.writeByte(1); o.writeShort(8); o.writeShort(8);
        // Two rects, each written as x, y, width, height: (0, 0, 4, 8) and (4, 0, 4, 8).
        o.writeByte(2); for (int x : new int[] {0, 4}) { o.writeShort(x); o.writeShort(0); o.writeShort(4); o.writeShort(8); }
        o.writeByte(0); block(o, pngChunks());
        return r1.toByteArray();
    }

    /** A type-13 record: a 4x4 palette image with two frames (green, yellow). */
    static byte[] framesRecord(int id) throws IOException {
        ByteArrayOutputStream r13 = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(r13);
        o.writeShort(id); o.writeByte(13); o.writeShort(4); o.writeShort(4);
        o.writeByte(1); o.writeShort(0); o.writeShort(0); o.writeShort(4); o.writeShort(4);
        o.writeByte(0);
        // IHDR: width 4, height 4, bit depth 8, colour type 3 (palette), then zero compression,
        // filter and interlace.
        byte[] ihdr = {0, 0, 0, 4, 0, 0, 0, 4, 8, 3, 0, 0, 0};
        Deflater d = new Deflater();
        d.setInput(new byte[20]); // 4 rows: filter byte + 4 palette indexes 0
        d.finish();
        byte[] z = new byte[64];
        // deflate returns the count it wrote into the 64-byte buffer, and only those bytes are
        // kept.
        byte[] idat = Arrays.copyOf(z, d.deflate(z));
        // Three shared chunks follow: the placeholder, then IHDR and IDAT.
        o.writeByte(3);
        block(o, new byte[4]); // chunk 0 is never written
        block(o, withCrc("IHDR", ihdr));
        block(o, withCrc("IDAT", idat));
        // Four per-frame chunks follow: a PLTE and tRNS pair for frame 0 (green) and another for
        // frame 1 (yellow), each mapping index 0 to one fully opaque colour.
        o.writeByte(4);
        block(o, withCrc("PLTE", new byte[] {0, (byte) 255, 0}));
        block(o, withCrc("tRNS", new byte[] {(byte) 255}));
        block(o, withCrc("PLTE", new byte[] {(byte) 255, (byte) 255, 0}));
        block(o, withCrc("tRNS", new byte[] {(byte) 255}));
        return r13.toByteArray();
    }

    static Resource read(byte[] rec) throws IOException {
        Resource r = Resource.readResource(new DataInputStream(new ByteArrayInputStream(rec)));
        ResourceLoader.putCachedById(r.id, r);
        return r;
    }

    @Test
    public void recordsAreReadAndDrawn() throws Exception {
        Sprite image = (Sprite) read(imageRecord(101));

        // type 6: the right half of 101
        ByteArrayOutputStream r6 = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(r6);
        o.writeShort(102); o.writeByte(6); o.writeShort(101); o.writeByte(1);
        Resource half = read(r6.toByteArray());

        Resource frames = read(framesRecord(103));

        // type 5: frame 1 of 103
        ByteArrayOutputStream r5 = new ByteArrayOutputStream();
        o = new DataOutputStream(r5);
        o.writeShort(104); o.writeByte(5); o.writeShort(103); o.writeByte(1); o.writeByte(0);
        Resource frame1 = read(r5.toByteArray());

        // type 3: one action, one frame, one part: 101 mirrored (flip 2), whole image
        ByteArrayOutputStream r3 = new ByteArrayOutputStream();
        o = new DataOutputStream(r3);
        o.writeShort(105); o.writeByte(3); o.writeShort(100); o.writeByte(1);
        o.writeByte(1); o.writeShort(8); o.writeShort(8); o.writeShort(0); o.writeShort(0);
        o.writeShort(0); o.writeByte(1);
        o.writeShort(101); o.writeShort(0); o.writeShort(2 << 13); o.writeShort(0xFF3F);
        Resource anim = read(r3.toByteArray());
        assertTrue(anim instanceof Animation2);

        Bitmap2 target = Bitmap2.create(64, 16, true);
        Graphics g = target.getGraphics();
        Resource.drawResource(g, image, 0, 0, 0);
        Resource.drawResource(g, half, 10, 0, 0);
        Resource.drawResource(g, frames, 20, 0, 0);
        Resource.drawResource(g, frame1, 30, 0, 0);
        Resource.drawResource(g, 105, 40, 0, 0);

        Bitmap px = target.getImage().getBitmap();
        // Each probe sits one or two pixels into a draw origin (0, 10, 20, 30 or 40).
        assertEquals(RED, px.getPixel(1, 1));
        assertEquals(BLUE, px.getPixel(6, 6));
        assertEquals(BLUE, px.getPixel(11, 1));
        // x 15 is 5 pixels past the half's origin, beyond its 4-pixel width, so it stays
        // transparent.
        assertEquals(0, Color.alpha(px.getPixel(15, 1)));
        // Drawn directly, the type-13 record shows frame 0 (green); the type-5 record selects
        // frame 1 (yellow).
        assertEquals(GREEN, px.getPixel(21, 2));
        assertEquals(YELLOW, px.getPixel(31, 2));
        // Mirrored, the animation's left side shows the blue half and its right side the red half.
        assertEquals(BLUE, px.getPixel(41, 1));
        assertEquals(RED, px.getPixel(46, 1));

        // release frees the sprite's own bitmap and its cache entry
        Bitmap2 texture = image.getTexture(true);
        image.release();
        assertTrue(texture.isRecycled());
        assertFalse(Sprite.textureCache.containsKey("101"));
        // and the next use rebuilds it from a fresh record (here a downloaded file)
        File data = new File(tmp.getRoot(), "data");
        data.mkdirs();
        Files.write(new File(data, "101.dat").toPath(), imageRecord(101));
        ResourceFiles.setRoot(tmp.getRoot());
        // The same Sprite object reloads: the rebuild reads data/101.dat under the new root, and
        // its first pixel is red again.
        Bitmap2 again = image.getTexture(true);
        assertFalse(again.isRecycled());
        assertEquals(RED, again.getImage().getBitmap().getPixel(0, 0));
    }
}
