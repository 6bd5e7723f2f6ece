/*
 * Robolectric tests of SDK parts shared by channels: AdController's ad and exit dialogs, the
 * MoneyActivity amount screen and TelroliaCharge orders, and the LogoActivity splash. setUp gets
 * the host activity from SdkTestSupport.configure, wired to the recording callback and a fresh
 * StubServer. Most tests call initAndLogin first. Results are read from the server's settings keys
 * (ad.records, order.amounts, submitData), the recorded callback strings and the activities
 * started from the game. The splash test moves both real time and the main looper's clock with
 * run, because the splash depends on both.
 */
package com.telrolia.sdk;

import static com.telrolia.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telrolia.sdk.UI.showlogo.LogoActivity;
import com.telrolia.sdk.ad.AdController;
import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.charge.MoneyActivity;
import com.telrolia.sdk.spInsert.SPOpenForm;
import com.telrolia.sdk.spInsert.api.SPInsertAPI;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Ads, the exit dialog, the charge amount and order, and the splash logo, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdChargeLogoTest {
    private StubServer server;
    private SdkTestSupport.RecordingCp cp;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        cp = new SdkTestSupport.RecordingCp();
        game = SdkTestSupport.configure(cp, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Turns the splash off before initSDK so init ends in "initDone 0 null". It then logs in by
     * sending the login callback directly, as AreaBulletinTest.login does.
     */
    private void initAndLogin() throws Exception {
        TelroliaSDK.showLogo(false);
        TelroliaSDK.initSDK();
        await(() -> cp.calls.contains("initDone 0 null"));
        AreaBulletinTest.login(cp, "s1", "player1");
    }

    @Test
    public void activityAdShowsItsPictureRecordsTheClickAndTheExitDialogEndsInTheGamesExit() throws Exception {
        initAndLogin();
        // The flag makes showActivity display the ad. It is cleared once the ad shows, as asserted
        // below, so the activity ad appears only once.
        AdController.showActivity = true;
        AdController ads = new AdController();
        ads.showActivity(game);
        await(() -> AdController.dlg != null && AdController.dlg.isShowing());
        // the first picture comes from the stand-in (48 px wide; the placeholder is 64) and is counted as shown
        await(() -> ads.content.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ads.content.getDrawable()).getBitmap().getWidth() == 48);
        // Each ad.records entry pairs an ad id with an action: 0 for shown, 1 for clicked.
        // String.valueOf covers the key's absence before the first record, which a direct contains
        // call would not survive.
        await(() -> String.valueOf(server.settings.get("ad.records")).contains("ad00:0"));
        assertFalse(AdController.showActivity);

        ads.content.performClick();
        await(() -> server.settings.get("ad.records").contains("ad00:1"));
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "/web/ad/ad00", view.getDataString());
        // A click opens the ad's web page and closes the dialog, clearing the static dlg.
        assertNull(AdController.dlg);

        // the channel's exit shows the exit dialog; "exit" ends in the game's exit callback
        TelroliaSDK.exit();
        await(() -> AdController.dlg != null && AdController.dlg.isShowing());
        // telrolia_dialog_button2 is the exit button. The exit ends in the game's exit callback, a
        // submitData of "0" at the server and a cleared session id.
        AdController.dlg.findViewById(id("telrolia_dialog_button2")).performClick();
        await(() -> cp.calls.contains("exit 0 null"));
        await(() -> "0".equals(server.settings.get("submitData")));
        assertNull(User.sid);
    }

    @Test
    public void oneControllersLaterDialogsRotateTheirOwnShorterLists() throws Exception {
        initAndLogin();
        AdController.showActivity = true;
        AdController ads = new AdController();
        ads.showActivity(game);
        await(() -> String.valueOf(server.settings.get("ad.records")).contains("ad00:0"));
        // closed while the next picture would be the list's second; the ad page's list has one
        AdController.dlg.findViewById(id("telrolia_dialog_button")).performClick();
        ads.showAd(game);
        await(() -> server.settings.get("ad.records").contains("ad20:0"));
        // the exit dialog replaces the open ad dialog
        ads.showClose(game);
        await(() -> server.settings.get("ad.records").contains("ad10:0"));
        // Closes the exit dialog with the plain button, so the game's exit callback is never sent.
        AdController.dlg.findViewById(id("telrolia_dialog_button")).performClick();
    }

    @Test
    public void moneyScreenAndOrdersReachTheChannelsPayAndAFailedOrderReachesRechargeDone() throws Exception {
        initAndLogin();
        List<MsgBundle> pays = new CopyOnWriteArrayList<>();
        // The proxy records every startPay bundle and returns null from each method. A SPInsertAPI
        // method returning a primitive would throw NullPointerException if the SDK called it.
        SPInsertAPI payChannel = (SPInsertAPI) Proxy.newProxyInstance(SPInsertAPI.class.getClassLoader(),
                new Class<?>[] {SPInsertAPI.class}, (proxy, m, args) -> {
                    if (m.getName().equals("startPay")) {
                        pays.add((MsgBundle) args[0]);
                    }
                    return null;
                });
        SPOpenForm.getSPOpenForm().spSdks.put("PayChannel", payChannel);
        // Maps the gamebox channel's recharge to the proxy's key, so charges reach startPay here
        // and not a real channel.
        TelroliaConfig.recharge_class.put("gamebox", "PayChannel");

        // no amount from the game: the money screen; a preset amount
        TelroliaCharge.amountCharge(charge(null, null));
        MoneyActivity money = Robolectric.buildActivity(MoneyActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ((RadioButton) money.findViewById(id("telrolia_charge_money_id_30"))).performClick();
        ((RadioButton) money.findViewById(id("telrolia_charge_money_id_200"))).performClick();
        EditText value = money.findViewById(id("telrolia_charge_money_value"));
        assertEquals("200", value.getText().toString());
        // Picking 200 after 30 leaves the small-amount group unchecked, so one preset holds at a
        // time across the groups.
        assertEquals(-1, ((RadioGroup) money.findViewById(id("telrolia_charge_money_small"))).getCheckedRadioButtonId());
        money.findViewById(id("telrolia_charge_money_submit")).performClick();
        await(() -> pays.size() == 1);
        assertEquals("200", pays.get(0).getString("amount"));
        // O1 is the order number the server returned, since the game gave none.
        assertEquals("O1", pays.get(0).getString("order"));
        assertEquals("Gold", pays.get(0).getString("productName"));
        assertTrue(money.isFinishing());

        // a typed amount: out of range refused, then one in range
        TelroliaCharge.amountCharge(charge(null, null));
        MoneyActivity typed = Robolectric.buildActivity(MoneyActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        EditText typedValue = typed.findViewById(id("telrolia_charge_money_value"));
        typedValue.setText("5000");
        typed.findViewById(id("telrolia_charge_money_submit")).performClick();
        // The refusal toast is posted to the main looper, so the looper is idled before reading
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("单笔充值金额最低1元，最高4999元。", ShadowToast.getTextOfLatestToast());
        assertFalse(typed.isFinishing());
        typedValue.setText("66");
        typed.findViewById(id("telrolia_charge_money_submit")).performClick();
        await(() -> pays.size() == 2);
        assertEquals("66", pays.get(1).getString("amount"));
        // The server joins each order's amount with commas: 200 from the preset, then 66 typed.
        assertEquals("200,66", server.settings.get("order.amounts"));

        // the game's own order (isOperated 1) becomes a third-party order
        TelroliaConfig.isOperated = 1;
        // With isOperated 1, the game's order G7 is sent on with a T prefix as TG7. The flag is
        // put back to 0 afterwards because TelroliaConfig is static.
        TelroliaCharge.amountCharge(charge("G7", "30"));
        await(() -> pays.size() == 3);
        assertEquals("TG7", pays.get(2).getString("order"));
        TelroliaConfig.isOperated = 0;

        // logged out: the order is refused and the game hears of it
        User.clear();
        // Logged out, the charge returns rechargeDone -2 with an empty message, and startPay is
        // not called a fourth time.
        TelroliaCharge.amountCharge(charge(null, "30"));
        await(() -> cp.calls.contains("rechargeDone -2 "));
        assertEquals(3, pays.size());
    }

    /**
     * A null order or amount leaves it to the SDK to supply an order number or ask for an amount.
     */
    private static MsgBundle charge(String order, String amount) {
        MsgBundle b = new MsgBundle();
        b.put("order", order);
        b.put("roleId", "role1");
        b.put("propsId", "p1");
        b.put("productName", "Gold");
        b.put("amount", amount);
        return b;
    }

    @Test
    public void splashShowsStaticOrAnimatedAndEndsInLogoAfter() throws Exception {
        TelroliaConfig.showCPLogo = 1;
        TelroliaSDK.setUseStaticLogo(true);
        TelroliaSDK.initSDK();
        LogoActivity still = Robolectric.buildActivity(LogoActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, still.findViewById(id("static_layout")).getVisibility());
        ImageView staticImage = still.findViewById(id("static_logo_image"));
        assertTrue(staticImage.getDrawable() instanceof BitmapDrawable);
        // logoAfter is the gamebox channel's update check, which reports the end of init
        run(Duration.ofMillis(2500));
        assertFalse(cp.calls.contains("initDone 0 null"));
        run(Duration.ofMillis(700));
        await(() -> cp.calls.contains("initDone 0 null"));
        assertTrue(still.isFinishing());

        TelroliaSDK.setUseStaticLogo(false);
        TelroliaSDK.initSDK();
        ActivityController<LogoActivity> shown = Robolectric.buildActivity(LogoActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        LogoActivity animated = shown.get();
        View channel = animated.findViewById(id("image_channel_Logo"));
        assertEquals(View.VISIBLE, channel.getVisibility());
        // The channel logo is hidden within 2200 ms, before the frames play.
        run(Duration.ofMillis(2200));
        assertEquals(View.GONE, channel.getVisibility());
        // the frames play, then the logo slides, fades in and out and the splash ends
        for (int i = 0; i < 300 && cp.calls.size() < 2; i++) {
            run(Duration.ofMillis(50));
        }
        // position is the animation's frame counter, which stops at 38 when the frames end.
        assertEquals(38, animated.position);
        assertEquals("initDone 0 null", cp.calls.get(1));
        assertTrue(animated.isFinishing());
        // its end leaves the resources' logo whole for a later showing
        shown.destroy();
        int logo = game.getResources().getIdentifier("telrolia_logo", "drawable", game.getPackageName());
        assertFalse(((BitmapDrawable) game.getDrawable(logo)).getBitmap().isRecycled());
    }

    /** Lets the given time pass for both the worker timers (real time) and the main looper's clock. */
    private static void run(Duration d) throws InterruptedException {
        // Moves in 20 ms steps, sleeping 20 ms of real time and advancing the looper 20 ms each
        // step, so timers on both clocks move together. A length that is not a multiple of 20
        // rounds up: 30 ms would run two steps, 40 ms.
        for (long left = d.toMillis(); left > 0; left -= 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }
}
