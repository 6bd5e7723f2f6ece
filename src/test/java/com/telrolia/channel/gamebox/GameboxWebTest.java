/*
 * Runs the gamebox channel under Robolectric against a local StubServer with a recording CP. Each
 * test opens WebActivity screens by intent and feeds page messages through JsBridge on a separate
 * thread. It then checks the CP's recorded calls, the User fields, started intents and dialogs.
 * Calls are recorded as name, code and message. Because the SDK answers asynchronously, the checks
 * wait with await or settle.
 */
package com.telrolia.channel.gamebox;

import static com.telrolia.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.telrolia.channel.gamebox.jsBridge.JsBridge;
import com.telrolia.channel.gamebox.view.WebActivity;
import com.telrolia.sdk.SdkTestSupport;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.account.BindingActivity;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.http.HttpUtil;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** The gamebox channel's pages: pay list in WebActivity, the page bridge, Back, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class GameboxWebTest {
    private StubServer server;
    private SdkTestSupport.RecordingCp cp;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub server, a fresh recorder, and a game activity configured to
        // use that server's base url.
        server = SdkTestSupport.server();
        cp = new SdkTestSupport.RecordingCp();
        game = SdkTestSupport.configure(cp, server.baseUrl());
        TelroliaSDK.showLogo(false);
        // Clearing the static instance stops a screen left by an earlier test from counting as
        // current.
        WebActivity.instance = null;
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started for this test.
        server.stop();
    }

    /**
     * Waits for a successful initDone, then clears the record so later checks see only this test's
     * own calls.
     */
    private void init() throws Exception {
        TelroliaSDK.initSDK();
        await(() -> cp.calls.contains("initDone 0 null"));
        cp.calls.clear();
    }

    /**
     * setup() takes the activity through create, start and resume, with the url and page type the
     * SDK itself would pass.
     */
    private WebActivity open(String url, int type) {
        Intent intent = new Intent(game, WebActivity.class).putExtra("url", url).putExtra("type", type);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** The page calls the bridge on its own (JavaScript) thread. */
    private void notifyFromPage(String json) throws Exception {
        Thread t = new Thread(() -> new JsBridge().notify(json));
        t.start();
        t.join();
    }

    /**
     * Searches every captured log message; the tests use it to confirm that tokens and passwords
     * were not logged.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).contains(text));
    }

    /**
     * Delivers a Back key-down straight to onKeyDown, as the system would.
     */
    private void back(WebActivity web) {
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void payListOpensInWebActivityWithTheUrlOfEachOperationMode() throws Exception {
        init();
        // Session and token must appear, in that order, right after the chargeList path.
        User.setSid("s1");
        User.setToken("t1");
        TelroliaSDK.getController().startPaySdk("r1", "http://cb/pay?game=1&role=r1", "o1");
        // The SDK starts WebActivity for a result from the game activity; type 2 is the pay list.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        String url = intent.getStringExtra("url");
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("type", 0));
        assertTrue(url, url.startsWith(server.baseUrl() + "/chargeList.htm?session=s1&token=t1&"));
        // The callback url survives intact as one query parameter, which holds only if its own ?
        // and & are encoded.
        assertEquals("http://cb/pay?game=1&role=r1", Uri.parse(url).getQueryParameter("callback"));
        assertEquals("o1", Uri.parse(url).getQueryParameter("order"));
        // The login url builds its notifyUrl parameter from msgBundle.
        GameBoxSPInsertImpl.msgBundle.put("notifyUrl", "http://cb/login?game=1&role=r1");
        assertEquals("http://cb/login?game=1&role=r1", Uri.parse(GameBoxSPInsertImpl.getLoginUrl()).getQueryParameter("notifyUrl"));

        WebActivity web = open(url, 2);
        assertEquals(url, shadowOf(web.webview).getLastLoadedUrl());
        assertTrue(shadowOf(web.webview).getJavascriptInterface("JsBridge") instanceof JsBridge);
        // Both bridge methods need @JavascriptInterface, or scripts in the page cannot call them.
        assertTrue(JsBridge.class.getMethod("notify", String.class).isAnnotationPresent(JavascriptInterface.class));
        assertTrue(JsBridge.class.getMethod("setRechargeResult", String.class, String.class)
                .isAnnotationPresent(JavascriptInterface.class));

        // the page's pay button: its passage, the WeChat stand-in, answers unpaid for the order
        String page = HttpUtil.get(url, null);
        // Takes the argument of the button's JsBridge.notify( call: 16 is that prefix's length,
        // and the argument ends before the )'> that closes the attribute.
        String call = page.substring(page.indexOf("JsBridge.notify(") + 16, page.indexOf(")'>"));
        // HTML entities are undone first, then JSONTokener reads the quoted JavaScript string out
        // of the argument.
        notifyFromPage((String) new JSONTokener(call.replace("&#39;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&")).nextValue());
        // The passage reports order o1 unpaid, so the game gets code -2 and the pay screen closes.
        await(() -> cp.calls.contains("rechargeDone -2 微信支付未完成：订单o1未支付"));
        assertTrue(web.isFinishing());

        // isOperated 1 switches to rechargeList, which carries the token but no session; the
        // finally block restores 0 for later tests.
        TelroliaConfig.isOperated = 1;
        try {
            TelroliaSDK.getController().startPaySdk("r1", "http://cb/pay?game=1&role=r1", "o2");
            url = shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("url");
            assertTrue(url, url.startsWith(server.baseUrl() + "/rechargeList.htm?token=t1&"));
            assertEquals("http://cb/pay?game=1&role=r1", Uri.parse(url).getQueryParameter("callback"));
            assertEquals("o2", Uri.parse(url).getQueryParameter("order"));
        } finally {
            TelroliaConfig.isOperated = 0;
        }
    }

    @Test
    public void pageResultsCloseThePageAndReachTheGame() throws Exception {
        init();
        WebActivity web = open(server.baseUrl() + "/chargeList.htm", 2);
        // An exit message closes the pay screen and passes its code and msg to the game as a
        // recharge result.
        notifyFromPage("{type:'exit',code:'-113',msg:'退出充值'}");
        await(() -> cp.calls.contains("rechargeDone -113 退出充值"));
        assertTrue(web.isFinishing());

        open(server.baseUrl() + "/center.htm", 14);
        // A successful login fills User and stores username, pwd and guest as the gamebox account.
        notifyFromPage("{type:'login',code:'0',username:'player01',sid:'s2',token:'t2',pwd:'enc',guest:'0',uid:'u2',grade:1,playerGrade:3}");
        await(() -> cp.calls.contains("loginDone 0 登录成功"));
        assertEquals("s2", User.getSid());
        assertEquals(3, User.getPlayerGrade());
        assertEquals("player01,enc,0", String.join(",", GameboxAcc.getGameboxAcc()));
        // Page code 1 reaches the game as login code -1, keeping the page's msg.
        notifyFromPage("{type:'login',code:'1',msg:'密码错误'}");
        await(() -> cp.calls.contains("loginDone -1 密码错误"));

        // quickLogin logs in and picks the area in one step, so the game receives serverDone; its
        // token and pwd must stay out of the log.
        notifyFromPage("{type:'quickLogin',code:'0',username:'player01',sid:'s3',token:'t3',pwd:'pw3',targetKey:'7',targetName:'七区'}");
        await(() -> cp.calls.contains("serverDone 0 区服选择成功"));
        assertEquals("t3", User.getToken());
        assertFalse(logged("t3") || logged("pw3"));
        assertEquals("七区", User.getAreaName());
        notifyFromPage("{type:'server',code:'0',targetKey:'8',targetName:'八区',serverVersion:'5',miniClientVersion:'2'}");
        // The count reaches 2 only after the second server choice, because the quickLogin result
        // is still recorded.
        await(() -> cp.calls.stream().filter("serverDone 0 区服选择成功"::equals).count() == 2);
        // serverVersion and miniClientVersion reach the game's bundle under the keys checked here.
        assertEquals("5", cp.lastBundle.getString("targetVersion"));
        assertEquals("2", cp.lastBundle.getString("miniCleintVersion"));
        notifyFromPage("{type:'server',code:'1',msg:'维护中'}");
        await(() -> cp.calls.contains("serverDone -3 维护中"));
        // A failed server choice maps to -3 and sends no bundle.
        assertNull(cp.lastBundle);

        // the chosen pay mode has no pay plugin in the gamebox config: a recharge failure
        web = open(server.baseUrl() + "/chargeList.htm", 2);
        notifyFromPage("{type:'rechargePassage',order:'o9',passage:'gamebox',amount:'6',modeName:'gamebox'}");
        await(() -> cp.calls.contains("rechargeDone -5 通道调用失败"));
        assertTrue(web.isFinishing());
        // Called off the main thread as a page would call it; code 0 reaches the game as a
        // recharge success.
        Thread t = new Thread(() -> new JsBridge().setRechargeResult("0", ""));
        t.start();
        t.join();
        await(() -> cp.calls.contains("rechargeDone 0 提交成功"));

        // openWin hands the url to an outside ACTION_VIEW activity instead of loading it in the
        // screen.
        notifyFromPage("{type:'openWin',url:'http://127.0.0.1/bbs'}");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/bbs", view.getDataString());
        // so does a link to another site; the configured servers' pages stay in the screen
        web = open(server.baseUrl() + "/center.htm", 14);
        // Calls the page's WebViewClient directly to exercise both link branches: outside sites go
        // to ACTION_VIEW, while the server's own pages load in place.
        WebViewClient client = shadowOf(web.webview).getWebViewClient();
        client.shouldOverrideUrlLoading(web.webview, "http://example.com/offer");
        assertEquals("http://example.com/offer", shadowOf(game).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(web.webview, server.baseUrl() + "/areaList.htm");
        assertEquals(server.baseUrl() + "/areaList.htm", shadowOf(web.webview).getLastLoadedUrl());

        web = open(server.baseUrl() + "/chargeList.htm?quick=1", 2);
        // bindAccount closes the pay screen and starts BindingActivity with the notification to
        // act on once binding ends; settle waits because no CP call marks this step.
        notifyFromPage("{type:'bindAccount',notification:'Telrolia_Start_Paylist',roleId:'r1',order:'o1'}");
        SdkTestSupport.settle(100);
        assertTrue(web.isFinishing());
        Intent bind = shadowOf(game).getNextStartedActivity();
        assertEquals(BindingActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("Telrolia_Start_Paylist", bind.getStringExtra("notification"));
    }

    @Test
    public void reloadsKeepThePageAndBackReportsTheCancelOfWhatIsShown() throws Exception {
        init();
        // a second screen replaces the first, whose end leaves the second in place
        ActivityController<WebActivity> first = Robolectric.buildActivity(WebActivity.class,
                new Intent(game, WebActivity.class).putExtra("url", server.baseUrl() + "/center.htm").putExtra("type", 14)).setup();
        // The second screen becomes the instance; destroying the first afterwards must not clear
        // it.
        WebActivity web = open(server.baseUrl() + "/center.htm", 14);
        first.pause().stop().destroy();
        assertSame(web, WebActivity.instance);
        // updateAcc with a notification stores the account and reloads the screen at areaList.
        notifyFromPage("{type:'updateAcc',account:'player01',pwd:'enc',guest:'0',notification:'Telrolia_Start_Server'}");
        SdkTestSupport.settle(50);
        assertTrue(shadowOf(web.webview).getLastLoadedUrl().startsWith(server.baseUrl() + "/areaList.htm?"));
        assertEquals("player01,enc,0", String.join(",", GameboxAcc.getGameboxAcc()));

        // loginReload updates User and reloads into the pay list with the new session and token.
        notifyFromPage("{type:'loginReload',username:'player02',sid:'s5',token:'t5',pwd:'enc2',notification:'Telrolia_Start_Paylist'}");
        SdkTestSupport.settle(50);
        assertEquals("s5", User.getSid());
        assertFalse(logged("t5") || logged("enc2"));
        assertTrue(shadowOf(web.webview).getLastLoadedUrl().startsWith(server.baseUrl() + "/chargeList.htm?session=s5&token=t5"));

        // a reload with no known target leaves the page as it is
        String shown = shadowOf(web.webview).getLastLoadedUrl();
        // Without a notification there is no reload target, so the screen neither closes nor loads
        // anything.
        notifyFromPage("{type:'updateAcc',account:'player02',pwd:'enc2'}");
        SdkTestSupport.settle(50);
        assertFalse(web.isFinishing());
        assertEquals(shown, shadowOf(web.webview).getLastLoadedUrl());

        // Back on the current pay-list screen reports the recharge exit.
        back(web);
        await(() -> cp.calls.contains("rechargeDone -113 退出充值"));

        // Each page type maps Back to its own cancel: 4 server, 1 login, 14 personal centre.
        // Counting the recharge exit at index 0, that makes four calls.
        back(open(server.baseUrl() + "/areaList.htm", 4));
        back(open(server.baseUrl() + "/login.htm", 1));
        back(open(server.baseUrl() + "/center.htm", 14));
        await(() -> cp.calls.size() == 4);
        assertEquals("serverDone -112 退出区服", cp.calls.get(1));
        assertEquals("loginDone -111 退出登录", cp.calls.get(2));
        assertEquals("error -119 退出个人中心", cp.calls.get(3));
    }

    @Test
    public void anUpdateShowsItsDialogAndEachChoiceActs() throws Exception {
        // The stub server now offers an optional update.
        server.settings.put("update", "1");
        TelroliaSDK.initSDK();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is built from the server's version and update notes.
        assertEquals("发现游戏最新版本为V2，更新内容：\n新版本\n修复问题", shadowOf(dialog).getMessage().toString());
        assertEquals("残忍拒绝", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // On an optional update the positive button refuses it, and init goes on to initDone.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> cp.calls.contains("initDone 0 null"));

        TelroliaSDK.initSDK();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        // The negative button opens the download url through an ACTION_VIEW intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SdkTestSupport.settle(50);
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "/download/game.apk", view.getDataString());
        // Back goes on as the refusal does
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        TelroliaSDK.initSDK();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != optional);
        // Back on the optional dialog acts like refusal: a second initDone arrives.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        await(() -> cp.calls.stream().filter("initDone 0 null"::equals).count() == 2);

        // forced, updated in the game: one button, the game gets the update url
        server.settings.put("update.force", "1");
        // Together these settings make the update forced and delivered inside the game.
        server.settings.put("update.model", "1");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        TelroliaSDK.initSDK();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update hides the refusal button, and Back leaves the dialog showing.
        assertFalse(forced.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        assertEquals("立即更新", forced.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The update url reaches the game through checkUpdate instead of a download intent, and
        // init reports done no further time, so the count stays 2.
        await(() -> cp.calls.contains("checkUpdate 0 null"));
        assertEquals(server.baseUrl() + "/download/game.apk", cp.lastBundle.getString("updateUrl"));
        assertEquals(2, cp.calls.stream().filter("initDone 0 null"::equals).count());
    }
}
