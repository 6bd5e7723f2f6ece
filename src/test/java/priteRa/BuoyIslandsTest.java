/*
 * Exercises several buoy-side classes directly, without a server. It covers BuoyNoticeManager's
 * top notice, three BaseDialog subclasses and their buttons, SdkDelegate's reporting gate, and a
 * ServiceRegistry built from a PluginLoader's list. Dialog callbacks append to the acted list, so
 * the order of button presses across one test is checked at its end. The delegate test sets the
 * AnalyticsManager and ReportSwitch singletons and SdkDelegate's static delegate before reporting.
 */
package priteRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The buoy's top notice, its dialogs, the analytics delegate and the plugin registry. */
@RunWith(RobolectricTestRunner.class)
public class BuoyIslandsTest {
    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> acted = new ArrayList<>();

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void noticeIsAddedHiddenShownAndRemoved() {
        Activity activity = activity();
        BuoyNoticeManager manager = new BuoyNoticeManager();
        // showNotice attaches the notice to the activity's window but leaves it hidden; showView
        // and hideView only change its visibility.
        manager.showNotice(activity);
        TopNoticeView notice = manager.notice;
        assertTrue("in a window", notice.getParent() != null);
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(ResourceUtils.getId("top_notice_bg"), notice.getNoticeView().getId());

        manager.showView();
        assertEquals(View.VISIBLE, notice.getVisibility());
        manager.hideView();
        assertEquals(View.GONE, notice.getVisibility());

        // hideNotice detaches the view and clears the manager's field.
        manager.hideNotice(activity);
        assertNull(manager.notice);
        assertNull(notice.getParent());
    }

    /**
     * Each callback appends its label, so the order of the presses can be checked later.
     */
    private Callback record(final String what) {
        return new Callback() {
            @Override
            public void run() {
                acted.add(what);
            }
        };
    }

    private AlertDialog show(BaseDialog dialog) {
        dialog.show(activity(), record("confirm"), record("cancel"));
        // The dialog is taken from Robolectric's record of the latest one shown.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted before dismissal is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogsShowTheirStringsAndTheirButtonsAct() {
        AlertDialog install = show(new InstallPromptDialog());
        assertEquals("Install the latest AppMarket to use this feature?", shadowOf(install).getMessage().toString());
        assertEquals("Install", install.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", install.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(install, DialogInterface.BUTTON_POSITIVE);

        AlertDialog retry = show(new RetryStrings());
        assertEquals("The download failed. Try again?", shadowOf(retry).getMessage().toString());
        assertEquals("Retry", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(retry, DialogInterface.BUTTON_NEGATIVE);

        AlertDialog noSpace = show(new NoSpaceBuoyTip());
        assertEquals("Not enough storage space for the download.", shadowOf(noSpace).getMessage().toString());
        click(noSpace, DialogInterface.BUTTON_POSITIVE);

        // Install's positive, Retry's negative and No Space's positive give confirm, cancel,
        // confirm.
        assertEquals(Arrays.asList("confirm", "cancel", "confirm"), acted);
    }

    @Test
    public void sdkDelegateReportsOnlyWhenReportingIsOn() {
        EventReporter reporter = new EventReporter();
        AnalyticsManager.getInstance().reporter = reporter;
        SdkDelegate.delegate = null;
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("bindTime", "12");

        // With reporting off, reportData queues nothing.
        ReportSwitch.getInstance().enabled = false;
        SdkDelegate.reportData(1, "buoyBindService", data);
        assertTrue(reporter.pending.isEmpty());

        ReportSwitch.getInstance().enabled = true;
        SdkDelegate.reportData(1, "buoyBindService", data);
        SdkDelegate.reportData(2, "outOfRange", data);
        // Only the type 1 event is queued, as "type:name=" followed by its map; the type 2 call
        // adds nothing. The LinkedHashMap keeps the map's text in a fixed order.
        assertEquals(Arrays.asList("1:buoyBindService={bindTime=12}"), reporter.pending);
        SdkDelegate.flushData();
        // flushData empties the pending queue.
        assertTrue(reporter.pending.isEmpty());
    }

    private static Plugin plugin(final Class<?> type) {
        return new Plugin() {
            @Override
            public Class<?> getType() {
                return type;
            }
        };
    }

    @Test
    public void registryFindsTheLoadedPluginOfAType() {
        final Plugin first = plugin(Runnable.class);
        final Plugin hub = plugin(CallbackHub.class);
        final Plugin later = plugin(Runnable.class);
        PluginLoader loader = new PluginLoader() {
            @Override
            public List<Plugin> loadPlugins(Context context) {
                return Arrays.asList(first, hub, later);
            }

            @Override
            public void initPlugins(Context context) {
            }
        };
        ServiceRegistry registry = new ServiceRegistry(loader.loadPlugins(null));
        // Two plugins share the Runnable type, and the later one wins, so the registry keeps the
        // last plugin for each type.
        assertSame(hub, registry.servicesByType.get(CallbackHub.class));
        assertSame(later, registry.servicesByType.get(Runnable.class));
        // A null plugin list gives an empty registry rather than an exception.
        assertTrue(new ServiceRegistry(null).servicesByType.isEmpty());
    }
}
