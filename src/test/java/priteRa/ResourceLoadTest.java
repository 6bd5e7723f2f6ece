/*
 * Checks that ResourceLoader finds an id in each of its sources: records written under the
 * activity's files directory and reloaded through ResourceFiles, the bundled asset data/7.dat, a
 * record saved in the record store, and files served by StubServer through a registered AssetEntry
 * channel. The server and its temporary directory are shared by the class; they are created once
 * before the test and stopped after it. The same test covers GameApi.getData in immediate and
 * queued mode, a missing id that returns null within a time bound, and a derived id whose frame
 * and mirror bits drawing honours.
 */
package priteRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * ResourceLoader finds a record by id in the downloaded files, the assets (data/7.dat, a test
 * asset), the record store and the resource server stand-in; derived ids carry frame and mirror;
 * a page's getData downloads a file through the loader's store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceLoadTest {
    static StubServer server;
    static File serverDir;

    /** A type-13 record (frames sprite) with no chunks: id, type, w, h, no rects, 0 colour and 0 alpha chunks. */
    static byte[] record(int id) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(id);
        out.writeByte(13);
        out.writeShort(16);
        out.writeShort(8);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        return bytes.toByteArray();
    }

    /**
     * Creates missing parent directories first, so nested paths such as res/data/5.dat can be
     * written into a fresh directory; try-with-resources closes the stream even if the write
     * fails.
     */
    static void write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        // The server serves files from this directory, named by the resource.dir setting; files
        // written here later are fetched through the channel's /res/ URL below.
        serverDir = java.nio.file.Files.createTempDirectory("res").toFile();
        server.settings.put("resource.dir", serverDir.getPath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void recordsComeFromFilesAssetsRecordStoreAndServer() throws Exception {
        // The static context and the attached activity are set first, since the records below are
        // written under that activity's files directory.
        GameActivity.context = RuntimeEnvironment.getApplication();
        Activity act = Robolectric.buildActivity(Activity.class).create().get();
        ScriptEngine.attach(act);
        write(new File(act.getFilesDir(), "res/data/5.dat"), record(5));
        write(new File(act.getFilesDir(), "res/data/101.dat"), ResourceDrawTest.imageRecord(101));
        write(new File(act.getFilesDir(), "res/data/103.dat"), ResourceDrawTest.framesRecord(103));
        // Called after the three writes so that ids 5, 101 and 103 are found among the downloaded
        // files.
        ResourceFiles.reload();
        write(new File(serverDir, "8.dat"), record(8));
        write(new File(serverDir, "notes.dat"), new byte[] {1, 2, 3});

        // The loader is initialised before rmsStore is used and before the channel is added.
        ResourceLoader.init();
        ResourceLoader.rmsStore.save(6, record(6));
        HttpFetcher.useProxy = false;
        AssetEntry channel = new AssetEntry();
        channel.set("res", server.baseUrl() + "/res/", 10240);
        ResourceLoader.add(channel);
        // Set to 3000 so that the lookup of id 9, which no source has, gives up quickly; the check
        // below only requires it to end within 10 s.
        ResourceLoader.requireTimeout = 3000;

        // Id 5 comes from the files directory, 7 from the asset, 6 from the record store and 8
        // from the server; width 16 shows the bytes were parsed as record() wrote them.
        Resource fromFiles = ResourceLoader.getResource(5, true);
        assertEquals(5, fromFiles.id);
        assertEquals(16, ((Sprite) fromFiles).width);
        assertEquals(7, ResourceLoader.getResource(7, true).id);
        assertEquals(6, ResourceLoader.getResource(6, true).id);
        Resource fromServer = ResourceLoader.getResource(8, true);
        assertEquals(8, fromServer.id);
        // A lookup without the blocking flag returns the very object of the first fetch, so id 8
        // was cached.
        assertSame(fromServer, ResourceLoader.getResource(8, false));
        // getData: at once, or queued for the loader thread and taken by a later call
        String dataUrl = server.baseUrl() + "/res/";
        // With true the bytes come back at once; with false the first call gives null and queues
        // the download, so the loop calls again every 50 ms for up to 5 s. The keys "now" and
        // "queued" differ, so the queued call is not answered by the first one.
        assertArrayEquals(new byte[] {1, 2, 3}, GameApi.getData(dataUrl, "notes.dat", "now", true));
        byte[] queued = GameApi.getData(dataUrl, "notes.dat", "queued", false);
        assertNull(queued);
        for (long t = System.currentTimeMillis(); queued == null && System.currentTimeMillis() - t < 5000; Thread.sleep(50)) {
            queued = GameApi.getData(dataUrl, "notes.dat", "queued", false);
        }
        assertArrayEquals(new byte[] {1, 2, 3}, queued);

        long start = System.currentTimeMillis();
        assertNull(ResourceLoader.getResource(9, true));
        assertTrue(System.currentTimeMillis() - start < 10000);

        // frame 1 (yellow), mirror 3 of a green/yellow animation; mirror 2 of a red|blue image
        int derivedId = 103 | (1 << 17) | (3 << 23);
        Sprite derived = (Sprite) ResourceLoader.getResource(derivedId, true);
        assertEquals(derivedId, derived.id);
        assertEquals(1, derived.frameIndex);
        assertEquals(3, derived.mirror);
        assertSame(ResourceLoader.getCachedById(103), derived.parent);
        // each draws its parent's frame at the parent's size, a mirror code mirrored
        Bitmap2 target = Bitmap2.create(24, 8, true);
        Resource.drawResource(target.getGraphics(), derivedId, 0, 0, 0);
        Resource.drawResource(target.getGraphics(), 101 | (2 << 23), 10, 0, 0);
        Bitmap px = target.getImage().getBitmap();
        assertEquals(ResourceDrawTest.YELLOW, px.getPixel(3, 3));
        assertEquals(ResourceDrawTest.BLUE, px.getPixel(11, 1));
        assertEquals(ResourceDrawTest.RED, px.getPixel(17, 6));
    }
}
