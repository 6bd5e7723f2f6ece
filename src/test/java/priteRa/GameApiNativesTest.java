/*
 * Calls the BaseRes natives the way a page does. res pushes each argument onto ValueStack, ints as
 * ints and anything else as an object, then looks up an opcode by name and descriptor and
 * dispatches it. Any result stays on the stack for the test to pop. cache builds Resource records
 * byte by byte and stores them by id, so sprites, maps and drawPng can name them as "201", "205"
 * or "206". setUp empties the stack first, and the sprite test ends by checking that every pushed
 * value was consumed.
 */
package priteRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The BaseRes natives as pages call them: NativeCallDispatcher with arguments on ValueStack. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameApiNativesTest {
    /**
     * The descriptor for String is spliced into method descriptors, so "(" + S + S + "II)I" reads
     * as two Strings and two ints returning int.
     */
    static final String S = "Ljava/lang/String;";
    /**
     * Opaque red in ARGB, compared directly with pixels read back from drawn bitmaps.
     */
    static final int RED = 0xFFFF0000;

    @Before
    public void setUp() {
        // Values left by an earlier test would upset the final getTop check and shift what popInt
        // returns.
        ValueStack.reset();
    }

    /**
     * Arguments are pushed in call order; boolean parameters (Z) are passed as the Integers 0 or
     * 1.
     */
    static void res(String name, String desc, Object... args) {
        for (Object a : args) {
            if (a instanceof Integer) {
                ValueStack.pushInt((Integer) a);
            } else {
                ValueStack.pushObject(a);
            }
        }
        // A name or descriptor with no entry gives a value that is not positive, so the assertion
        // fails before anything is dispatched.
        byte op = NativeCallDispatcher.findOpCode(name, desc);
        assertTrue(name + desc, op > 0);
        NativeCallDispatcher.dispatch(op);
    }

    static void cache(ByteArrayOutputStream record) throws Exception {
        // The record is read from its first byte, and the cache key is the id that readResource
        // parsed from it.
        Resource r = Resource.readResource(new DataInputStream(new ByteArrayInputStream(record.toByteArray())));
        ResourceLoader.putCachedById(r.id, r);
    }

    @Test
    public void spritesAndMapsThroughTheTable() throws Exception {
        // 201: an 8x8 red image (type 1, PNG chunks without signature and IEND)
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Offsets 8 and size-12 cut the 8-byte PNG signature and the empty IEND chunk (4 length, 4
        // type and 4 CRC bytes).
        byte[] chunks = Arrays.copyOfRange(png.toByteArray(), 8, png.size() - 12);
        ByteArrayOutputStream r1 = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(r1);
        o.writeShort(201); o.writeByte(1); o.writeShort(8); o.writeShort(8);
        o.writeByte(1); o.writeShort(0); o.writeShort(0); o.writeShort(8); o.writeShort(8);
        o.writeByte(0); o.writeInt(chunks.length); o.write(chunks);
        cache(r1);
        // 205: an animation; action 0 has one frame, action 1 two frames (12x10, anchor 2,3), each 201
        ByteArrayOutputStream r3 = new ByteArrayOutputStream();
        o = new DataOutputStream(r3);
        o.writeShort(205); o.writeByte(3); o.writeShort(100); o.writeByte(2);
        for (int frames = 1; frames <= 2; frames++) {
            o.writeByte(frames); o.writeShort(12); o.writeShort(10); o.writeShort(2); o.writeShort(3);
            for (int f = 0; f < frames; f++) {
                o.writeShort(0); o.writeByte(1);
                o.writeShort(201); o.writeShort(0); o.writeShort(0); o.writeShort(0xFF3F);
            }
        }
        cache(r3);
        // 206: a map of 320x240 with no parts (type 4)
        ByteArrayOutputStream r4 = new ByteArrayOutputStream();
        o = new DataOutputStream(r4);
        o.writeShort(206); o.writeByte(4); o.writeShort(320); o.writeShort(240); o.writeByte(0);
        cache(r4);

        // Creating a new name at 10,5 returns 0.
        res("newSprite", "(" + S + S + "II)I", "hero", "205", 10, 5);
        assertEquals(0, ValueStack.popInt());
        res("newSprite", "(" + S + S + "II)I", "hero", "205", 0, 0);
        assertEquals(2, ValueStack.popInt());          // the name is taken
        // The getters then read 20 and 6, not 30 and 11, so moveSprite sets the position rather
        // than adding to it.
        res("moveSprite", "(" + S + "II)V", "hero", 20, 6);
        res("getSpriteX", "(" + S + ")I", "hero");
        assertEquals(20, ValueStack.popInt());
        res("getSpriteY", "(" + S + ")I", "hero");
        assertEquals(6, ValueStack.popInt());
        // Playing action 1 reports playing 1, series 1 and 2 frames, and the size and base X are
        // that action's 12 and 2.
        res("playSprite", "(" + S + "II)V", "hero", 1, 0);
        res("isPlaying", "(" + S + ")I", "hero");
        assertEquals(1, ValueStack.popInt());
        res("getSpriteSeries", "(" + S + ")I", "hero");
        assertEquals(1, ValueStack.popInt());
        res("getSpriteFrameNum", "(" + S + ")I", "hero");
        assertEquals(2, ValueStack.popInt());
        res("getSpriteW", "(" + S + ")I", "hero");
        assertEquals(12, ValueStack.popInt());
        res("getSpriteBaseX", "(" + S + ")I", "hero");
        assertEquals(2, ValueStack.popInt());
        res("showFrame", "(" + S + "IIZ)V", "hero", 1, 1, 1);
        res("getSpriteFrame", "(" + S + ")I", "hero");
        assertEquals(1, ValueStack.popInt());

        // setGraphics makes this 64x32 image the target of the draws that follow.
        Bitmap2 target = Bitmap2.create(64, 32, true);
        res("setGraphics", "(LengineBase/graphics/Graphics;)V", target.getGraphics());
        res("drawSprite", "(" + S + "I)V", "hero", 0);
        assertEquals(RED, target.getImage().getBitmap().getPixel(21, 7));
        // drawPng places image 201 at 40,20, so pixel 41,21 falls inside its 8x8 red area.
        res("drawPng", "(" + S + "III)V", "201", 40, 20, 0);
        assertEquals(RED, target.getImage().getBitmap().getPixel(41, 21));

        // Names with no sprite are left out of the sorted result, so only hero comes back.
        res("sortSprite", "([" + S + ")[" + S, (Object) new String[] {"nobody", "hero"});
        assertEquals(Arrays.asList("hero"), Arrays.asList((String[]) ValueStack.popObject()));
        // After clearSprite, isPlaying gives 2 instead of the 1 seen while it played.
        res("clearSprite", "(" + S + "Z)V", "hero", 0);
        res("isPlaying", "(" + S + ")I", "hero");
        assertEquals(2, ValueStack.popInt());

        // X reads back 70 only after setMapOffX, while Y keeps the 4 given at creation.
        res("newMap", "(" + S + S + "II)V", "town", "206", 3, 4);
        res("setMapOffX", "(" + S + "I)V", "town", 70);
        res("getMapOffX", "(" + S + ")I", "town");
        assertEquals(70, ValueStack.popInt());
        res("getMapOffY", "(" + S + ")I", "town");
        assertEquals(4, ValueStack.popInt());
        res("getMapW", "(" + S + ")I", "town");
        assertEquals(320, ValueStack.popInt());
        res("getMapH", "(" + S + ")I", "town");
        assertEquals(240, ValueStack.popInt());
        // clearMap with the flag set brings the X offset back to 0.
        res("clearMap", "(" + S + "Z)V", "town", 1);
        res("getMapOffX", "(" + S + ")I", "town");
        assertEquals(0, ValueStack.popInt());

        // A known name with a descriptor that matches no entry gives -1, so a lookup needs the
        // full descriptor.
        assertEquals(-1, NativeCallDispatcher.findOpCode("newSprite", "(" + S + ")I"));
        // Every value pushed was popped by its native or by the test, leaving the stack empty.
        assertEquals(0, ValueStack.getTop());
    }

    @Test
    public void soundStatesThroughTheTable() {
        Activity act = Robolectric.buildActivity(Activity.class).create().get();
        // Every source reports a 1000 ms length with no preparation delay, so the shadow player
        // can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The sound natives use the activity set here.
        GameEngine.setActivity(act);
        // Music state reads 1 after play and 2 after pause.
        res("playSound", "(" + S + "I)V", "sound/beep.wav", -1);
        res("getSoundState", "()I");
        assertEquals(1, ValueStack.popInt());
        res("pauseSound", "()V");
        res("getSoundState", "()I");
        assertEquals(2, ValueStack.popInt());
        res("resumeSound", "()V");
        // setVolume stores 40, and getVolume returns it unchanged.
        res("setVolume", "(I)V", 40);
        res("getVolume", "()I");
        assertEquals(40, ValueStack.popInt());
        // Effect state is asked for by file path and reads 1 after playEffectSound.
        res("playEffectSound", "(" + S + ")V", "sound/beep.wav");
        res("getEffectSoundState", "(" + S + ")I", "sound/beep.wav");
        assertEquals(1, ValueStack.popInt());
        // stopAllSound brings the music and the effect back to state 0.
        res("stopAllSound", "()V");
        res("getSoundState", "()I");
        assertEquals(0, ValueStack.popInt());
        res("getEffectSoundState", "(" + S + ")I", "sound/beep.wav");
        assertEquals(0, ValueStack.popInt());
        // a sound that is not there leaves the music stopped
        res("playSound", "(" + S + "I)V", "sound/none.wav", 0);
        res("getSoundState", "()I");
        assertEquals(0, ValueStack.popInt());
    }
}
