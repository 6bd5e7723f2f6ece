/*
 * Robolectric tests of the SDK core. Each test starts its own local StubServer and resets the SDK
 * through SdkTestSupport with every server URL pointed at it. It then drives initSDK, exit or an
 * upload and checks three things: the callbacks the recording game side received, the counters in
 * the server's settings map, and the saved settings. The helpers await and settle pump the main
 * looper while worker threads answer, so each assertion runs only after the replies have been
 * delivered. tearDown stops the server, and the next test starts a new one on a new ephemeral
 * port.
 */
package com.telrolia.sdk;

import static com.telrolia.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.telrolia.channel.gamebox.GameBoxSPInsertImpl;
import com.telrolia.sdk.open.http.support.CommAsyncTask;
import com.telrolia.sdk.open.http.support.HttpResult;
import com.telrolia.sdk.open.http.support.ParamModel;
import com.telrolia.sdk.spInsert.SPOpenForm;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.TelroliaSetting;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The SDK core: configure and initialize with the gamebox plugin, routing of game calls, server down. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    /**
     * One per test; its settings map holds counters such as activations, which the assertions
     * read.
     */
    private StubServer server;
    /**
     * Collects every SDK callback as "name code msg" text, in arrival order.
     */
    private SdkTestSupport.RecordingCp cp;

    @Before
    public void setUp() throws Exception {
        // The server must exist before configure, because configure points every server URL at its
        // base URL.
        server = SdkTestSupport.server();
        cp = new SdkTestSupport.RecordingCp();
        SdkTestSupport.configure(cp, server.baseUrl());
        // Turned off after configure, because configure's reset switches showLogo back on.
        TelroliaSDK.showLogo(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initReadsConfigLoadsGameboxAndReportsInitDoneActivatingOnce() throws Exception {
        // initSDK returns true at once; the plugin's initDone comes later, through the main
        // looper, so the later checks use await.
        assertTrue(TelroliaSDK.initSDK());
        assertEquals("gamebox", TelroliaConfig.firstName);
        assertEquals("GameBoxSPInsertImpl", TelroliaConfig.login_class);
        assertEquals("GameBoxSPInsertImpl", TelroliaConfig.recharge_list_class);
        assertTrue(SPOpenForm.getSPOpenForm().getSPInsert("GameBoxSPInsertImpl") instanceof GameBoxSPInsertImpl);
        // Equals the quartzes entry that pointAt set: the base URL with a trailing slash.
        assertEquals(server.baseUrl() + "/", GameBoxSPInsertImpl.url);

        // Waits for both the callback and the saved activation flag before reading the server's
        // activations counter, which must be 1.
        await(() -> cp.calls.contains("initDone 0 null") && TelroliaSetting.get("isActivity") != null);
        assertEquals("1", server.settings.get("activations"));

        // a second start: the plugin is loaded again and reports again, the activation is remembered
        TelroliaSDK.initSDK();
        // A size of 2 means the second initDone has arrived, since only init callbacks have come
        // in so far.
        await(() -> cp.calls.size() == 2);
        assertEquals("initDone 0 null", cp.calls.get(1));
        // settle leaves time for any late activation request; the count staying at 1 shows that a
        // second start does not activate again.
        SdkTestSupport.settle(300);
        assertEquals("1", server.settings.get("activations"));
    }

    @Test
    public void exitReachesThePluginAndComesBackWithAndWithoutTheExitDialog() throws Exception {
        TelroliaSDK.initSDK();
        await(() -> cp.calls.contains("initDone 0 null"));
        // With the ad dialog off, and before showExitDialog is set here, exit reaches the plugin
        // directly and reports exit 0 null.
        TelroliaSDK.setShowAdDialog(false);

        TelroliaSDK.exit();
        await(() -> cp.calls.contains("exit 0 null"));

        // From here the exit dialog is shown first: its cancel button must not report exit, and
        // its exit button must.
        TelroliaConfig.showExitDialog = true;
        TelroliaSDK.exit();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Buttons are found by resource name, because their ids are resolved at runtime from the
        // SDK context.
        TextView cancel = dialog.getWindow().findViewById(id("telrolia_dialog_button"));
        cancel.performClick();
        SdkTestSupport.settle(300);
        // Still one exit callback, so the cancel click dismissed the dialog without calling the
        // plugin.
        assertEquals(1, count("exit 0 null"));

        TelroliaSDK.exit();
        // Waits for a different dialog object, so the cancelled one is not taken for the second.
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        TextView exit = ShadowDialog.getLatestDialog().getWindow().findViewById(id("telrolia_dialog_button2"));
        exit.performClick();
        // The exit button's click reaches the plugin, which makes two exit callbacks in total.
        await(() -> count("exit 0 null") == 2);
    }

    @Test
    public void serverDownDuringUpdateCheckStillInitsAndKeepsActivationPending() throws Exception {
        // With the server stopped first, every request made during initSDK fails.
        server.stop();
        TelroliaSDK.initSDK();
        await(() -> cp.calls.contains("initDone 0 null"));
        SdkTestSupport.settle(300);
        // No isActivity is saved, so activation stays pending; initDone was still reported and pk
        // is still set.
        assertNull(TelroliaSetting.get("isActivity"));
        assertNotNull(TelroliaConfig.pk);
    }

    @Test
    public void anUploadCarriesTheCallersHeaders() throws Exception {
        // The route echoes the request's X-Token header back as token, so the response shows
        // whether the header was sent.
        server.route("/upload.action", (p, ex) -> StubServer.ok(new JSONObject().put("token", ex.getRequestHeaders().getFirst("X-Token"))));
        // The request carries a file parameter holding the path of an empty temp file.
        ParamModel model = new ParamModel(server.baseUrl() + "/upload.action", null,
                Map.of("file", File.createTempFile("upload", ".txt").getPath()));
        model.header = Map.of("X-Token", "t1");
        // A one-slot array, because the anonymous class can only capture effectively final locals.
        HttpResult[] result = new HttpResult[1];
        new CommAsyncTask(TelroliaSDK.getContext()) {
            @Override
            public void onPostExecute(HttpResult r) {
                result[0] = r;
            }
        }.execute(model);
        await(() -> result[0] != null);
        // StubServer.ok wraps the reply under data, so the token is read from inside it.
        assertEquals("t1", new JSONObject(result[0].getResult()).getJSONObject("data").optString("token"));
    }

    /**
     * Counts exact matches, so a repeated callback is seen, which contains alone would miss.
     */
    private long count(String call) {
        return cp.calls.stream().filter(call::equals).count();
    }

    /**
     * Resolves a view id by name in the SDK context's package; getIdentifier gives 0 when no such
     * id exists.
     */
    private static int id(String name) {
        android.content.Context c = TelroliaSDK.getContext();
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }
}
