/*
 * Takes MultiPathManager's singleton through one app's lifecycle. A start is refused with -1 until
 * enableAppPolicy sets a status, and a started path sends a JSON note to the callback it was
 * given. Disabling and removing answer 0 on success and a negative code otherwise.
 */
package priteRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The multipath manager's calls reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class NetStoreTest {

    @Before
    public void setUp() {
        GameActivity.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void multiPathCallsReachTheEngine() {
        MultiPathManager mp = MultiPathManager.getInstance();
        String pkg = "priteRa.client";
        // Collects every note the manager sends, so its size counts callbacks.
        final List<String> notes = new ArrayList<>();

        assertEquals(-1, mp.getPolicyStatus(pkg));
        assertEquals(-1, mp.startMultiPath(pkg, "127.0.0.1", "127.0.0.2", notes::add));
        mp.enableAppPolicy(pkg, 3);
        assertEquals(3, mp.getPolicyStatus(pkg));
        assertEquals(0, mp.startMultiPath(pkg, "127.0.0.1", "127.0.0.2", notes::add));
        assertEquals(1, notes.size());
        assertTrue(notes.get(0).contains("\"targetIp\":\"127.0.0.2\""));

        // a callback set for the app hears a start that brings none
        assertEquals(0, mp.setMultipathAppCallback(pkg, notes::add));
        // No callback is passed here, yet the callback registered for the package still gets the
        // second note.
        assertEquals(0, mp.startMultiPath(pkg, "127.0.0.1", "127.0.0.3", null));
        assertEquals(2, notes.size());

        // A null policy string is refused with -2.
        assertEquals(-2, mp.disableMultipathPolicy(pkg, null));
        assertEquals(0, mp.disableMultipathPolicy(pkg, "{}"));
        assertEquals(0, mp.getPolicyStatus(pkg));
        assertEquals(0, mp.removeMultipathApp(pkg));
        // Removing the same app a second time fails with -1.
        assertEquals(-1, mp.removeMultipathApp(pkg));
    }
}
