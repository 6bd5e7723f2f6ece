/*
 * Drives the buoy client on a shadowed Android runtime and records each outcome as a short string
 * in the shared results list. setUp puts a fresh BuoyServiceClient in the static instance, so
 * every test starts unbound. initBuoy runs a BuoyInitTask and idles the main looper, so the task's
 * "ok N" or "fail N" is already in results when it returns. The bind tests change what the shadow
 * application allows: a plain bind, an unbindable action, and a context whose bind never connects.
 * The other tests bind an echoing stub, swap the running pid to stand for a relaunch, and feed the
 * circle callback activity results.
 */
package priteRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.appmarket.component.buoycircle.a.a;
import com.huawei.gamebox.plugin.gameservice.service.ICallback;
import com.huawei.gamebox.plugin.gameservice.service.IGameBuoyService;
import com.huawei.gamebox.plugin.gameservice.service.RequestInfo;
import com.huawei.hms.jos.games.Games;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The buoy: service binding and requests, the hide cache, and the circle's launch result. */
@RunWith(RobolectricTestRunner.class)
public class BuoyServiceTest {
    /**
     * Intent action that the init task binds to; declaring it unbindable on the shadow application
     * makes bindService refuse it.
     */
    private static final String SERVICE = "com.huawei.gamebox.GAME_BUOY_SERVICE";
    /**
     * One list per test collects every callback's outcome, so a whole sequence can be checked with
     * one comparison in call order.
     */
    private final List<String> results = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BuoyServiceClient.instance = new BuoyServiceClient();
    }

    private void initBuoy(Context context) {
        new BuoyInitTask(context, false).execute(new TaskCallback() {
            @Override
            public void onSuccess(int code, String msg) {
                results.add("ok " + code);
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add("fail " + code);
            }
        });
        // Idling runs the bind and the posted callbacks now; delayed work such as the time-out
        // still waits for simulated time to advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initReportsNoServiceBindFailureAndTimeOut() {
        initBuoy(app);                                   // bound, but nothing answers as the service
        shadowOf(app).declareActionUnbindable(SERVICE);
        // Each init gets a new client, so the refused bind does not start from the first attempt's
        // bind state.
        BuoyServiceClient.instance = new BuoyServiceClient();
        initBuoy(app);                                   // bindService refused
        assertEquals(List.of("fail 2", "fail 10"), results);

        results.clear();
        BuoyServiceClient.instance = new BuoyServiceClient();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);   // as on a device
        final Context silent = new ContextWrapper(app) {  // a bind that never connects
            @Override
            public Context getApplicationContext() {
                // Returning itself keeps a bind made through the application context on the
                // overridden bindService below.
                return this;
            }

            @Override
            public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                // It reports success but never calls the connection, which leaves the client
                // waiting until its time-out fires.
                return true;
            }
        };
        initBuoy(silent);
        // Nothing arrives before the clock moves, so the failure can only come from a delayed task
        // and not from the bind call.
        assertTrue(results.isEmpty());
        // Advancing 3000 ms fires the time-out: it reports code 10, and the client drops back to
        // bind state 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(List.of("fail 10"), results);
        assertEquals(0, BuoyServiceClient.getInstance().bindState);
    }

    @Test
    public void requestGetsTheResponseOfItsMethod() {
        // It echoes the method name, so each response can be matched to its own request.
        IGameBuoyService.Stub service = new IGameBuoyService.Stub() {
            @Override
            public void request(RequestInfo requestInfo, ICallback callback) throws RemoteException {
                callback.response(requestInfo.getMethod(), "answer to " + requestInfo.getMethod());
            }
        };
        // Any bind the application makes after this connects to the stub under this component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.huawei.appmarket", "BuoyService"), service);
        BuoyServiceClient client = BuoyServiceClient.getInstance();
        // This request is sent before initBuoy, so the client is unbound and answers at once with
        // code 2; it is not held for later.
        client.request(new RequestInfo("getBuoyInfo", "{}"), new BuoyServiceClient.ResponseHandler() {
            @Override
            public void onResponse(int code, String value) {
                results.add("unbound " + code);
            }
        });
        initBuoy(app);
        // After the bind, each method gets code 0 and the answer to its own name, in request
        // order.
        for (final String method : new String[] {"getBuoyInfo", "hideBuoy"}) {
            client.request(new RequestInfo(method, "{}"), new BuoyServiceClient.ResponseHandler() {
                @Override
                public void onResponse(int code, String value) {
                    results.add(method + " " + code + " " + value);
                }
            });
        }
        assertEquals(List.of("unbound 2", "ok 0", "getBuoyInfo 0 answer to getBuoyInfo",
                "hideBuoy 0 answer to hideBuoy"), results);
    }

    /**
     * It replaces the shadow's process list with one entry, so this pid is what the hide cache
     * sees for the package.
     */
    private static void runningProcess(Context context, String name, int pid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, null);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    @Test
    public void hideCacheKeepsAHideUntilTheAppRelaunches() {
        BuoyHideCache cache = new BuoyHideCache();
        a game = new a.b().a("100000001").c("com.example.game").a();
        runningProcess(app, "com.example.game", 41);
        assertFalse(cache.isBuoyHidden(app, game));

        // Saving with mode 2 while pid 41 runs marks the buoy hidden; the same pid is not a
        // relaunch, and the mode reads back as 2.
        cache.saveHideBuoyEvent(app, game, 2);
        assertTrue(cache.isBuoyHidden(app, game));
        assertFalse(cache.isAppRelaunch(app, game));
        assertEquals(2, cache.getHideMode(app, "100000001", "com.example.game"));
        a other = new a.b().a("100000002").c("com.example.game").a();   // no entry for this app
        assertFalse(cache.isBuoyHidden(app, other));
        assertFalse(cache.isAppRelaunch(app, other));
        // An app with no saved entry reads as not hidden, not relaunched, and mode 0.
        assertEquals(0, cache.getHideMode(app, "100000002", "com.example.game"));

        // The same package under pid 42 counts as a relaunch, and the saved mode no longer
        // applies.
        runningProcess(app, "com.example.game", 42);
        assertTrue(cache.isAppRelaunch(app, game));
        assertEquals(0, cache.getHideMode(app, "100000001", "com.example.game"));

        // Removal clears the entry even though the app has not relaunched.
        cache.removeHideBuoyEvent(app, game);
        assertFalse(cache.isBuoyHidden(app, game));
    }

    /**
     * Attaches a new BuoyCircleCallback to a fresh activity and checks the launch it makes. It
     * then hands the callback resultCode and data, and returns the activity started in response,
     * or null when none is started.
     */
    private Intent resultOfLaunch(int resultCode, Intent data) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BuoyCircleCallback circle = new BuoyCircleCallback();
        // Set true first, so the assertion below shows that attach itself hid the buoy.
        Games.floatWindowShown = true;
        circle.attach(activity);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult launch = shadow.getNextStartedActivityForResult();
        assertEquals(1000, launch.requestCode);
        assertEquals("com.huawei.appmarket", launch.intent.getPackage());
        assertEquals("100000001", launch.intent.getStringExtra("appId"));
        assertFalse("the buoy hides while the circle runs", Games.floatWindowShown);
        shadow.getNextStartedActivity();

        // The callback claims request code 1000, and handling the result finishes the host
        // activity.
        assertTrue(circle.onActivityResult(1000, resultCode, data));
        assertTrue(activity.isFinishing());
        return shadow.getNextStartedActivity();
    }

    @Test
    public void circleResultOpensTheUpdateOrShowsTheBuoy() {
        // RESULT_OK with result 0 opens the market details page and leaves the buoy hidden.
        Intent update = resultOfLaunch(Activity.RESULT_OK, new Intent().putExtra("intent.extra.RESULT", 0));
        assertEquals("market://details?id=com.huawei.appmarket", update.getDataString());
        assertFalse(Games.floatWindowShown);

        // Result 1 starts nothing and shows the buoy again.
        assertNull(resultOfLaunch(Activity.RESULT_OK, new Intent().putExtra("intent.extra.RESULT", 1)));
        assertTrue(Games.floatWindowShown);

        // cancelled with no AppMarket installed: back to the buoy
        assertNull(resultOfLaunch(Activity.RESULT_CANCELED, null));
        assertTrue(Games.floatWindowShown);

        // OK without data reads as result 0
        assertEquals("market://details?id=com.huawei.appmarket",
                resultOfLaunch(Activity.RESULT_OK, null).getDataString());
    }
}
