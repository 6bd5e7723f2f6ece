/*
 * Robolectric tests of the area list in ServerActivity, the bulletin list and the bulletin screen.
 * setUp inits the SDK and logs in with login, which hands the controller a login callback with a
 * user bundle, skipping any channel. Tests turn on server behaviours through settings keys
 * (area.hold, recent.s1, bulletin.error) and read ServerActivity's lists and maps directly.
 * openAreaList waits until the recommended page and the type buttons have loaded. tearDown
 * destroys that activity before stopping the server.
 */
package com.telrolia.sdk;

import static com.telrolia.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.server.BulletinActivity;
import com.telrolia.sdk.server.BulletinListActivity;
import com.telrolia.sdk.server.ServerActivity;
import com.telrolia.sdk.util.TelroliaSetting;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The area (server) list and the bulletins, logged in, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AreaBulletinTest {
    private StubServer server;
    private SdkTestSupport.RecordingCp cp;
    private Activity game;
    /**
     * Kept so tearDown can destroy the area list it opened.
     */
    private ActivityController<ServerActivity> areaList;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        cp = new SdkTestSupport.RecordingCp();
        game = SdkTestSupport.configure(cp, server.baseUrl());
        TelroliaSDK.showLogo(false);
        TelroliaSDK.initSDK();
        await(() -> cp.calls.contains("initDone 0 null"));
        login(cp, "s1", "player1");
    }

    @After
    public void tearDown() {
        if (areaList != null) {
            areaList.destroy();                          // its bulletin timer stops with it
        }
        server.stop();
    }

    /** Gives the SDK a logged-in user the way a login does: SPCallback(1, 0) with the user's bundle. */
    public static void login(SdkTestSupport.RecordingCp cp, String sid, String user) throws Exception {
        MsgBundle b = new MsgBundle();
        b.put("sid", sid);
        b.put("unm", user);
        b.put("token", "token-" + user);
        b.put("uid", "uid-" + user);
        b.put("grade", 1);
        b.put("playerGrade", 1);
        // 1 selects the login callback and 0 is its success code, which the SDK passes on to the
        // game as loginDone.
        TelroliaSDK.getController().sendMSG(new SPCallback(1, 0, "登录成功", b));
        await(() -> cp.calls.contains("loginDone 0 登录成功"));
    }

    private ServerActivity openAreaList() throws Exception {
        TelroliaSDK.getController().startServerSdk();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ServerActivity.class.getName(), intent.getComponent().getClassName());
        areaList = Robolectric.buildActivity(ServerActivity.class, intent).setup();
        ServerActivity a = areaList.get();
        // The area list is ready when the recommended list holds 8 areas and both type buttons are
        // built.
        await(() -> a.items_recommend.size() == 8 && a.buttonList.size() == 2);
        return a;
    }

    @Test
    public void areaListPagesAndThePickedAreaReachesTheGameAndIsRememberedForQuickLogin() throws Exception {
        ServerActivity a = openAreaList();
        assertEquals("区服1", a.items_recommend.get(0).get("areaName"));
        assertEquals("新服", a.buttonList.get(0).getText().toString());

        // the "all" tab: first page of 50, then the next page when the list asks for more; its
        // reply goes to "all" though the tab changed meanwhile
        a.mRadioButton_all.performClick();
        await(() -> a.items_all.size() == 50);
        // area.hold makes the server hold the next area reply, and it sets area.held once that
        // request has arrived. The tab changes while the reply is held. After it is released,
        // data_all grows from 50 to 60 and recommend keeps its 8 areas, so replies go to the tab
        // that asked.
        server.settings.put("area.hold", "1");
        a.onMore();
        await(() -> server.settings.containsKey("area.held"));
        a.mRadioButton_recommend.performClick();
        server.settings.remove("area.hold");
        await(() -> ((List<?>) a.data_all.get("list")).size() == 60);
        assertEquals(8, ((List<?>) a.data_recommend.get("list")).size());
        a.mRadioButton_all.performClick();
        await(() -> a.items_all.size() == 60);
        assertEquals("区服60", a.items_all.get(59).get("areaName"));

        // a type tab loads that type's areas; the second, the first, the second again keep their own
        a.buttonList.get(1).performClick();
        // items_others is indexed by the area type. The second button fills index 4 with 50 areas
        // from area 1. The first button fills index 3 with 10 areas from area 51. Returning to the
        // second reuses its page.
        await(() -> a.items_others.get(4) != null && a.items_others.get(4).size() == 50);
        a.buttonList.get(0).performClick();
        await(() -> a.items_others.get(3) != null && a.items_others.get(3).size() == 10);
        a.buttonList.get(1).performClick();
        await(() -> a.items_others.get(4).size() == 50);
        assertEquals(5, a.data_others.size());
        assertEquals(5, a.items_others.size());
        assertEquals("区服51", a.items_others.get(3).get(0).get("areaName"));
        assertEquals("区服1", a.items_others.get(4).get(0).get("areaName"));

        // back on "all": row 52 (after the list's header row) is area 52
        a.mRadioButton_all.performClick();
        await(() -> a.items_all.size() == 60);
        // Position 52 is area 52 because row 0 is the list's header.
        a.mListView_all.performItemClick(null, 52, 0);
        await(() -> cp.calls.contains("serverDone 0 区服选择成功"));
        assertEquals("k52", cp.lastBundle.getString("targetKey"));
        assertEquals("区服52", cp.lastBundle.getString("targetName"));
        assertEquals(server.baseUrl() + "/game/52", cp.lastBundle.getString("targetURL"));
        // The picked area is saved under keys ending in the user name, here player1, which quick
        // login reads back.
        assertEquals("k52", TelroliaSetting.get("areaKey_player1"));
        assertEquals("区服52", TelroliaSetting.get("areaName_player1"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void closedOrTooNewAreaGivesItsMessageNewerClientWarnsAndCloseSendsTheCancel() throws Exception {
        // Makes area 7 the recent area for session s1.
        server.settings.put("recent.s1", "a7");
        ServerActivity.currentBulletin = 1;                  // as an earlier screen may leave it
        ServerActivity a = openAreaList();
        LinearLayout recent = a.findViewById(id("telrolia_layout_recent"));
        await(() -> recent.getVisibility() == View.VISIBLE);

        // Rows 2 and 3 each give a refusal dialog. Neither sends serverDone nor closes the list.
        a.mListView_recommend.performItemClick(null, 2, 0);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("区服已关闭"));

        a.mListView_recommend.performItemClick(null, 3, 0);
        await(() -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("您的版本过低，请更新到V5"));
        SdkTestSupport.settle(300);
        assertFalse(cp.calls.stream().anyMatch(c -> c.startsWith("serverDone")));
        assertFalse(a.isFinishing());

        // the recent area (7) has a newer client: a warning that still lets the player in
        assertEquals("区服7", ((TextView) a.findViewById(id("telrolia_recent_area"))).getText().toString());
        recent.performClick();
        await(() -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("有新的客户端版本V3"));
        // The negative button declines the newer-client warning, so no area is chosen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SdkTestSupport.settle(300);
        assertFalse(cp.calls.stream().anyMatch(c -> c.startsWith("serverDone")));

        // the bulletin line opens the bulletin it shows
        await(() -> ((TextView) a.textView_bulletin.getCurrentView()).getText().length() > 0);
        String shown = ((TextView) a.textView_bulletin.getCurrentView()).getText().toString();
        a.textView_bulletin.performClick();
        // The id is "b" plus the shown text after its first two characters. For example, "公告3"
        // gives "b3".
        assertEquals("b" + shown.substring(2), shadowOf(a).getNextStartedActivity().getStringExtra("bulletinId"));

        a.findViewById(id("telrolia_window_close")).performClick();
        await(() -> cp.calls.contains("serverDone -112 关闭区服列表"));
        // Closing sends the cancel code -112 with no bundle.
        assertEquals(null, cp.lastBundle);
    }

    @Test
    public void bulletinListPagesAndAnOpenedBulletinIsMarkedRead() throws Exception {
        // The first bulletin page holds 50.
        BulletinListActivity list = Robolectric.buildActivity(BulletinListActivity.class).setup().get();
        await(() -> list.items.size() == 50);
        // the end of the list asks for more; after a failed page it asks again
        server.settings.put("bulletin.error", "1");
        // A scroll with 52 rows visible out of 52 means the end of the list was reached, which
        // asks for the next page.
        list.mPullDownView.onScroll(list.mListView, 0, 52, 52);
        await(() -> !server.settings.containsKey("bulletin.error"));
        await(() -> {
            // Scrolling again on each poll repeats the request after the failed page, until the
            // second page brings the list to 60.
            list.mPullDownView.onScroll(list.mListView, 0, 52, 52);
            return list.items.size() == 60;
        });

        // Position 3 is items index 2 after the header, bulletin b3. That is why index 2 is
        // checked as read later.
        list.mListView.performItemClick(null, 3, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("b3", open.getStringExtra("bulletinId"));
        BulletinActivity one = Robolectric.buildActivity(BulletinActivity.class, open).setup().get();
        TextView title = one.findViewById(id("telrolia_layout_bulletin_show_title"));
        await(() -> "公告3".contentEquals(title.getText()));
        TextView content = one.findViewById(id("telrolia_layout_bulletin_show_content"));
        // The content shows the title, a newline and the body.
        assertEquals("公告3\n内容", content.getText().toString().trim());

        // back to the list: bulletin 3 is read and shown in the visited colour, bulletin 4 is not
        one.findViewById(id("telrolia_window_back")).performClick();
        Intent back = shadowOf(one).getNextStartedActivity();
        // Going back starts a new list activity, which reloads the list with the read flags from
        // the server.
        BulletinListActivity again = Robolectric.buildActivity(BulletinListActivity.class, back).setup().get();
        await(() -> again.items.size() == 50);
        assertEquals("1", again.items.get(2).get("read"));
        assertEquals("0", again.items.get(3).get("read"));
        int visited = game.getResources().getColor(game.getResources().getIdentifier("telrolia_visited", "color", game.getPackageName()));
        LinearLayout readRow = (LinearLayout) again.mAdapter.getView(2, null, again.mListView);
        assertEquals(visited, ((TextView) readRow.getChildAt(0)).getCurrentTextColor());
        // the read row, reused for bulletin 4
        TextView unreadTitle = (TextView) ((LinearLayout) again.mAdapter.getView(3, readRow, again.mListView)).getChildAt(0);
        assertTrue(visited != unreadTitle.getCurrentTextColor());

        // with the server gone, a bulletin gives the network message and its progress overlay goes away
        server.stop();
        BulletinActivity failed = Robolectric.buildActivity(BulletinActivity.class,
                new Intent(game, BulletinActivity.class).putExtra("bulletinId", "b4")).setup().get();
        await(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> failed.progressBar.getVisibility() == View.INVISIBLE);   // hidden after the toast, by the same worker
    }

    private static String message(AlertDialog d) {
        TextView m = d.findViewById(android.R.id.message);
        // Returns an empty string when the dialog has no message view, so the startsWith checks
        // keep polling instead of throwing.
        return m == null ? "" : m.getText().toString();
    }

    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }
}
