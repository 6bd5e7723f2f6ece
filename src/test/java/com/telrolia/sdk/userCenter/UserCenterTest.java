/*
 * Tests the user center's screens against a StubServer whose settings map, aliased as st, holds
 * per-player records keyed as "kind.player": account, token, phone, email, code, codeFor,
 * indulgeIn, realName and charges. Tests seed these records and read them back after each request.
 * setUp puts the SDK in the state a login leaves, matching those records, so every screen's
 * requests authenticate with tok1. Screens are built through start, which keeps each controller
 * for tearDown to destroy. tearDown also clears the static TelroliaConfig.overseas that one test
 * sets. Requests finish asynchronously, so each check waits with await.
 */
package com.telrolia.sdk.userCenter;

import static com.telrolia.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolia.channel.gamebox.GameboxAcc;
import com.telrolia.sdk.SdkTestSupport;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.Security;
import com.telrolia.sdk.util.TelroliaConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The user center: its grid, phone and email binding, password, real-name certification, charge history. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private StubServer server;
    private Activity game;
    /**
     * An alias of the server's settings map, read and written throughout.
     */
    private Map<String, String> st;
    /**
     * Controllers kept in start order, destroyed in tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        st = server.settings;
        // configure returns the game activity that the tests use as the context of every intent
        // they build.
        game = SdkTestSupport.configure(new SdkTestSupport.RecordingCp(), server.baseUrl());
        // logged in as a login leaves it: the server's account and token, the SDK's user, the saved account
        st.put("account.player01", "oldpass1");
        st.put("token.tok1", "player01");
        User.setUsername("player01");
        User.setToken("tok1");
        // The password is stored DES-encoded, as the password test decodes it; that test checks
        // the third field "0" stays unchanged.
        GameboxAcc.setGameboxAcc("player01", Security.desEncode("oldpass1"), "0");
    }

    @After
    public void tearDown() {
        started.forEach(ActivityController::destroy);      // stops the code countdowns
        // overseas is static, so leaving it at "1" would give later tests the three-entry grid
        // instead of six.
        TelroliaConfig.overseas = null;
        server.stop();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // A null intent means a plain intent for cls with game as its context; either way the
        // controller is recorded for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(game, cls) : intent).setup();
        started.add(c);
        return c.get();
    }

    private static View view(Activity act, String id) {
        // Looks up a view by its layout id name in the app package, so tests can name views
        // without generated R fields.
        return act.findViewById(act.getResources().getIdentifier(id, "id", act.getPackageName()));
    }

    private static String text(Activity act, String id) {
        return ((TextView) view(act, id)).getText().toString();
    }

    private static void type(Activity act, String id, String text) {
        ((EditText) view(act, id)).setText(text);
    }

    /**
     * Grid entries start their screen only after a server reply, so this waits with a peek, which
     * consumes nothing, and then takes the intent, leaving the queue in order for the next call.
     */
    private Intent nextStarted(Activity from) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachGridEntryLandsOnItsScreenForThePlayersInfo() throws Exception {
        // With a phone on record, the phone entry passes HAS_PHONE_KEY 1 and the number.
        st.put("phone.player01", "13800138000");
        String url = server.baseUrl() + "/member/sdk-login.action?token=tok1";
        UserCenterActivity uc = start(UserCenterActivity.class,
                new Intent(game, UserCenterActivity.class).putExtra(UserCenterActivity.USER_CENTER_URL_KEY, url));
        assertEquals("player01", text(uc, "telrolia_uc_username"));
        assertEquals("用户中心", text(uc, "telrolia_uc_title"));
        GridView grid = (GridView) view(uc, "telrolia_uc_gridview");
        // Six entries in this order: 0 password, 1 phone, 2 email, 3 certification, 4 charges, 5
        // the URL, as the clicks below show.
        assertEquals(6, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted(uc).getComponent().getClassName());
        grid.performItemClick(null, 4, 0);
        assertEquals(ChargeListActivity.class.getName(), nextStarted(uc).getComponent().getClassName());
        grid.performItemClick(null, 1, 0);
        Intent phone = nextStarted(uc);
        assertEquals(BindingPhoneShowActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals(1, phone.getIntExtra(BindingPhoneShowActivity.HAS_PHONE_KEY, 0));
        assertEquals("13800138000", phone.getStringExtra(BindingPhoneShowActivity.PHONE_NUM_KEY));
        grid.performItemClick(null, 2, 0);
        Intent email = nextStarted(uc);
        assertEquals(BindingEmailShowActivity.class.getName(), email.getComponent().getClassName());
        // 0 because player01 has no email on record.
        assertEquals(0, email.getIntExtra("com.telrolia.sdk.userCenter.has_email_account_key", -1));
        grid.performItemClick(null, 3, 0);
        Intent cert = nextStarted(uc);
        assertEquals(CertificationActivity.class.getName(), cert.getComponent().getClassName());
        // 0 because player01 has no indulgeIn record yet.
        assertEquals(0, cert.getIntExtra(CertificationActivity.INDULGEIN_KEY, -1));
        grid.performItemClick(null, 5, 0);
        // The view intent is recorded on game rather than on uc, and it carries the URL that was
        // passed in as its data.
        Intent more = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(url, more.getDataString());

        // the show screens offer unbinding (with the number) or binding
        BindingPhoneShowActivity show = start(BindingPhoneShowActivity.class, phone);
        assertEquals("绑定手机：13800138000", text(show, "telrolia_uc_binding_mssage"));
        assertEquals("解除绑定", text(show, "telrolia_uc_ok"));
        // With a phone bound, the button leads to unbinding, passes the number on, and finishes
        // the show screen.
        view(show, "telrolia_uc_ok").performClick();
        Intent unbind = shadowOf(show).getNextStartedActivity();
        assertEquals(UnbindingPhoneActivity.class.getName(), unbind.getComponent().getClassName());
        assertEquals("13800138000", unbind.getStringExtra(UnbindingPhoneActivity.PHONE_NUM_KEY));
        assertTrue(show.isFinishing());
        BindingEmailShowActivity emailShow = start(BindingEmailShowActivity.class, email);
        // With no email bound, the same button leads to the binding screen instead.
        view(emailShow, "telrolia_uc_ok").performClick();
        assertEquals(BindingEmailActivity.class.getName(), shadowOf(emailShow).getNextStartedActivity().getComponent().getClassName());

        // an expired login: the server's message, no screen
        User.setToken("gone");
        // The server does not know the token "gone", so the phone entry's request gets the
        // server's expired-login message, and no intent is recorded.
        grid.performItemClick(null, 1, 0);
        awaitToast("登录已失效");
        assertNull(shadowOf(uc).getNextStartedActivity());

        // overseas: password, email, charge
        TelroliaConfig.overseas = "1";
        // overseas must be set before start, because the grid is built at creation; it has three
        // entries (password, email, charge), so index 1 is email.
        UserCenterActivity overseas = start(UserCenterActivity.class, null);
        GridView grid2 = (GridView) view(overseas, "telrolia_uc_gridview");
        assertEquals(3, grid2.getAdapter().getCount());
        // The token is restored so that the email entry's request succeeds.
        User.setToken("tok1");
        grid2.performItemClick(null, 1, 0);
        assertEquals(BindingEmailShowActivity.class.getName(), nextStarted(overseas).getComponent().getClassName());
    }

    @Test
    public void bindAPhoneWithItsCodeThenUnbindIt() throws Exception {
        BindingPhoneActivity bind = start(BindingPhoneActivity.class, null);
        type(bind, "telrolia_uc_phone", "1380013800");
        view(bind, "telrolia_uc_send").performClick();
        // Ten digits are refused before any request, which is why the toast is checked without
        // await.
        assertEquals("请输入正确手机号。", ShadowToast.getTextOfLatestToast());
        type(bind, "telrolia_uc_phone", "13800138000");
        view(bind, "telrolia_uc_send").performClick();
        // The message masks the middle digits: 13800138000 shows as 138***8000, keeping the first
        // 3 and the last 4.
        await(() -> text(bind, "telrolia_uc_mssage_layout").contains("138***8000"));
        // The code the server issued for this request, stored per player.
        String code = st.get("code.player01");
        // the countdown: the send button waits
        await(() -> text(bind, "telrolia_uc_send").matches("\\(5\\d\\)重新发送"));
        // While counting down, the send button has no listener; "(5x)" means 50 to 59 seconds are
        // left.
        assertFalse(view(bind, "telrolia_uc_send").hasOnClickListeners());

        // Picks a code that surely differs from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        type(bind, "telrolia_uc_vertification_code", "000000".equals(code) ? "111111" : "000000");
        view(bind, "telrolia_uc_ok").performClick();
        awaitToast("验证码错误");
        assertFalse(bind.isFinishing());
        type(bind, "telrolia_uc_vertification_code", code);
        view(bind, "telrolia_uc_ok").performClick();
        await(bind::isFinishing);
        // Only a correct code binds the number on the server and closes the screen.
        assertEquals("13800138000", st.get("phone.player01"));
        assertEquals("绑定手机成功！", ShadowToast.getTextOfLatestToast());

        UnbindingPhoneActivity unbind = start(UnbindingPhoneActivity.class, new Intent(game, UnbindingPhoneActivity.class)
                .putExtra(UnbindingPhoneActivity.PHONE_NUM_KEY, "13800138000"));
        // The number given in PHONE_NUM_KEY is shown prefilled, so the unbind flow sends its code
        // without typing.
        assertEquals("13800138000", text(unbind, "telrolia_uc_phone"));
        view(unbind, "telrolia_uc_send").performClick();
        await(() -> text(unbind, "telrolia_uc_mssage_layout").contains("138***8000"));
        // The code is read again because the unbind send replaced the earlier one under the same
        // key.
        type(unbind, "telrolia_uc_vertification_code", st.get("code.player01"));
        view(unbind, "telrolia_uc_ok").performClick();
        await(unbind::isFinishing);
        assertNull(st.get("phone.player01"));
        assertEquals("解绑手机成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhoneScreenClosedInItsCountdownsLastSecondClosesQuietly() throws Exception {
        // Built directly rather than through start, so tearDown does not destroy this controller a
        // second time.
        ActivityController<BindingPhoneActivity> screen = Robolectric.buildActivity(BindingPhoneActivity.class, new Intent(game, BindingPhoneActivity.class)).setup();
        BindingPhoneActivity bind = screen.get();
        type(bind, "telrolia_uc_phone", "13800138000");
        view(bind, "telrolia_uc_send").performClick();
        await(() -> text(bind, "telrolia_uc_send").matches("\\(5\\d\\)重新发送"));
        bind.mCount = 1;        // the last second: its tick posts the count of 0
        // Sleeping just over a second lets that last tick happen before the screen is destroyed.
        Thread.sleep(1100);
        screen.destroy();
        // Idling the main looper runs the message the tick posted, after the destroy; the test
        // passes when handling it throws nothing, so no assertions follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindAnEmailWithItsCodeThenUnbindIt() throws Exception {
        BindingEmailActivity bind = start(BindingEmailActivity.class, null);
        type(bind, "telrolia_uc_email", "player01@example.com");
        view(bind, "telrolia_uc_send").performClick();
        // Waits for both the stored code and the started countdown, so the send has finished
        // before the code is typed.
        await(() -> st.get("code.player01") != null && !view(bind, "telrolia_uc_send").hasOnClickListeners());
        type(bind, "telrolia_uc_vertification_code", st.get("code.player01"));
        view(bind, "telrolia_uc_ok").performClick();
        await(bind::isFinishing);
        assertEquals("player01@example.com", st.get("email.player01"));

        UnbindingEmailActivity unbind = start(UnbindingEmailActivity.class, new Intent(game, UnbindingEmailActivity.class)
                .putExtra("com.telrolia.sdk.userCenter.email_account_key", "player01@example.com"));
        assertEquals("player01@example.com", text(unbind, "telrolia_uc_email"));
        view(unbind, "telrolia_uc_send").performClick();
        // code.player01 still holds the binding code, so the wait keys on codeFor, which records
        // the unbind purpose and address of the new request.
        await(() -> "unbind:player01@example.com".equals(st.get("codeFor.player01")) && st.get("code.player01") != null);
        type(unbind, "telrolia_uc_vertification_code", st.get("code.player01"));
        view(unbind, "telrolia_uc_ok").performClick();
        await(unbind::isFinishing);
        assertNull(st.get("email.player01"));
    }

    @Test
    public void changeThePasswordAndTheSavedAccountFollows() throws Exception {
        ChangePasswordActivity act = start(ChangePasswordActivity.class, null);
        type(act, "telrolia_uc_old_password", "oldpass1");
        type(act, "telrolia_uc_new_password", "newpass2");
        // letters and digits: middle strength
        assertEquals(Color.rgb(255, 115, 17), ((ColorDrawable) view(act, "telrolia_uc_password_middle").getBackground()).getColor());
        // The strong bar stays grey, since letters and digits reach only the middle level.
        assertEquals(Color.rgb(144, 144, 144), ((ColorDrawable) view(act, "telrolia_uc_password_strong").getBackground()).getColor());
        type(act, "telrolia_uc_repeat_password", "newpass3");
        view(act, "telrolia_uc_ok").performClick();
        // The mismatch is caught locally: the toast appears without await and the server's
        // password is unchanged.
        assertEquals("密码与重复密码不一致，请重新输入。", ShadowToast.getTextOfLatestToast());
        assertEquals("oldpass1", st.get("account.player01"));

        type(act, "telrolia_uc_repeat_password", "newpass2");
        view(act, "telrolia_uc_ok").performClick();
        await(act::isFinishing);
        assertEquals("newpass2", st.get("account.player01"));
        // On success the new password reaches the server, the SDK's User and the saved account
        // alike.
        assertEquals("newpass2", User.getPwd());
        String[] saved = GameboxAcc.getGameboxAcc();
        assertEquals("player01", saved[0]);
        // The saved password is stored DES-encoded and decodes back to the new one.
        assertEquals("newpass2", Security.desDecode(saved[1]));
        assertEquals("0", saved[2]);
    }

    @Test
    public void realNameCertificationRefusesABadIdNumber() throws Exception {
        CertificationActivity done = start(CertificationActivity.class,
                new Intent(game, CertificationActivity.class).putExtra(CertificationActivity.INDULGEIN_KEY, 1));
        // INDULGEIN_KEY 1 shows layout_one and hides layout_two; without the extra, layout_one is
        // gone.
        assertEquals(View.VISIBLE, view(done, "layout_one").getVisibility());
        assertEquals(View.GONE, view(done, "layout_two").getVisibility());

        CertificationActivity act = start(CertificationActivity.class, null);
        assertEquals(View.GONE, view(act, "layout_one").getVisibility());
        type(act, "telrolia_uc_realname", "张三");
        type(act, "telrolia_uc_idcard", "110101199001011234");
        view(act, "telrolia_uc_ok").performClick();
        // The first id number is refused locally, with no request and no await; the second is
        // accepted.
        assertEquals("请输入正确的身份证号。", ShadowToast.getTextOfLatestToast());
        type(act, "telrolia_uc_idcard", "11010519491231002X");
        view(act, "telrolia_uc_ok").performClick();
        await(act::isFinishing);
        // The server records the certification flag and the real name for player01.
        assertEquals("1", st.get("indulgeIn.player01"));
        assertEquals("张三", st.get("realName.player01"));
        assertEquals("实名验证成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chargeHistoryLoadsItsPagesAndShowsItsEmptyState() throws Exception {
        // 60 charges on record. Page 1 brings 50 of them, page 2 the remaining 10.
        st.put("charges.player01", "60");
        ChargeListActivity act = start(ChargeListActivity.class, null);
        ListView list = act.mListView;
        await(() -> act.mChargeList.size() == 50);
        // The empty-state layout stays hidden while there are charges.
        assertEquals(View.GONE, view(act, "telrolia_uc_layout").getVisibility());
        // row 2 of the list is the second charge (row 0 is the header)
        View row = act.mAdapter.getView(1, null, list);
        assertEquals("订单号：Oplayer01-2", ((TextView) row.findViewById(act.getId("telrolia_uc_charge_order", "id"))).getText().toString());
        // The second charge shows order "Oplayer01-2", amount 2.99, and the failed state.
        assertEquals("2.99", ((TextView) row.findViewById(act.getId("telrolia_uc_charge_amount", "id"))).getText().toString());
        TextView state = row.findViewById(act.getId("telrolia_uc_charge_state", "id"));
        assertEquals("充值失败", state.getText().toString());
        row = act.mAdapter.getView(2, null, list);
        state = row.findViewById(act.getId("telrolia_uc_charge_state", "id"));
        assertEquals("充值成功", state.getText().toString());
        // A successful charge's state is drawn in green, rgb 24, 195, 102.
        assertEquals(Color.rgb(24, 195, 102), state.getCurrentTextColor());

        // scrolled to its end, the list fetches page 2, the last
        list.setSelection(list.getCount() - 2);
        // Scrolling near the end asks for page 2: 50 plus 10 makes 60, and mData's currentPage
        // becomes 2.
        await(() -> act.mChargeList.size() == 60);
        assertEquals(2, act.mData.get("currentPage"));
        list.setSelection(list.getCount() - 2);
        // After the last page, a further scroll fetches nothing; the list stays at 60 after the
        // wait.
        SdkTestSupport.settle(300);
        assertEquals(60, act.mChargeList.size());

        // another player without charges: the empty state
        st.put("token.tok2", "player02");
        // tok2 maps to player02, who has no charges record.
        User.setToken("tok2");
        ChargeListActivity empty = start(ChargeListActivity.class, null);
        await(() -> view(empty, "telrolia_uc_layout").getVisibility() == View.VISIBLE);
        // With no charges the empty-state layout shows and the pull-down list is hidden.
        assertEquals(View.GONE, empty.mPullDownView.getVisibility());
    }
}
