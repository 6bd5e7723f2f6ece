/*
 * Drives the help center's three screens under Robolectric against a local StubServer. The
 * server's settings map does two jobs: setting help.error makes the server fail, and the server
 * writes back what the SDK sent (help.gameCode, help.solve). Before each test the SDK is reset and
 * configured for game01 with only the help center, so that configuration is in place before any
 * screen starts. Screens start either from the intent the SDK launched or from a hand-built intent
 * carrying classifyId or searchText. Checks wait with await, because the adapters fill only after
 * the server answers.
 */
package com.telrolia.sdk.help;

import static com.telrolia.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telrolia.sdk.SdkTestSupport;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.help.api.HelpClassifyJsonModel;
import com.telrolia.sdk.help.api.HelpQuestionModel;
import com.telrolia.sdk.help.api.HelpSearchModel;
import com.telrolia.sdk.help.api.HelpTypeJsonModel;
import com.telrolia.sdk.help.util.HelpUtil;
import com.telrolia.sdk.open.tip.TipUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The help center: types and classifies, a classify's questions page by page, search, errors. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {
    /**
     * A fresh server for each test; its settings map is shared by the assertions, which read it,
     * and the error cases, which write it.
     */
    private StubServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        SdkTestSupport.resetSdk();
        // cfgHelpSDK binds to this activity, and openHelpCenter starts its screen from it, which
        // is why the first test reads the launched intent from shadowOf(game).
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // a game that uses only the help center
        TelroliaSDK.cfgHelpSDK(game, "game01", server.baseUrl());
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the next setUp gets its own server.
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, so any request it makes in
     * onCreate has already gone out when this returns.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The row must come from the adapter's getView, so that the click listener the adapter
     * attaches is present; the id is resolved by name with type "id".
     */
    private static void tap(Activity act, View row, String id) {
        row.findViewById(HelpUtil.getId(act, id, "id")).performClick();
    }

    @Test
    public void openHelpCenterShowsTypesAndClassifiesAndAClassifyOpensItsQuestions() throws Exception {
        TelroliaSDK.getController().openHelpCenter();
        // The controller's launch is only recorded here, not run; the test reads the recorded
        // intent and then starts the screen from it itself.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(HelpMainActivity.class.getName(), intent.getComponent().getClassName());
        HelpMainActivity main = start(HelpMainActivity.class, intent);
        await(() -> main.listAdapter != null);
        assertEquals("game01", server.settings.get("help.gameCode"));
        // After the types arrive the progress dialog must have been dismissed, not just covered.
        assertFalse(TipUtil.progressDialog.isShowing());
        // Two types, and the grid starts with the classifies of type 0, two of them.
        assertEquals(2, main.idListView.getAdapter().getCount());
        assertEquals("账号问题", ((HelpTypeJsonModel) main.listAdapter.getItem(0)).getTypeName());
        assertEquals(2, main.gridAdapter.getCount());
        assertEquals("登录", ((HelpClassifyJsonModel) main.gridAdapter.getItem(0)).getClassifyName());

        // a type tap puts its classifies in the grid
        tap(main, main.listAdapter.getView(1, null, main.idListView), "idListTextView");
        // Type 1 has one classify, so a count going from 2 to 1 shows the grid was replaced rather
        // than appended to.
        await(() -> main.gridAdapter.getCount() == 1);
        assertTrue(((HelpTypeJsonModel) main.listAdapter.getItem(1)).isChecked());
        // Only one type is checked at a time; tapping row 1 unchecks row 0.
        assertFalse(((HelpTypeJsonModel) main.listAdapter.getItem(0)).isChecked());
        View cell = main.gridAdapter.getView(0, null, main.idGridView);
        // A grid cell shows a bullet and a space before the classify name.
        assertEquals("\u2022 到账", ((TextView) cell.findViewById(HelpUtil.getId(main, "idGridTextView", "id"))).getText().toString());

        // a classify tap opens its question list
        tap(main, cell, "idGridTextView");
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpListActivity.class.getName(), list.getComponent().getClassName());
        // The tapped classify's id reaches the question list as the classifyId extra.
        assertEquals("c21", list.getStringExtra("classifyId"));

        // a search opens the search screen with the text
        main.idSearchText.setText("到账");
        main.idSendBtn.performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpSearchActivity.class.getName(), search.getComponent().getClassName());
        // The text typed into the search field is passed unchanged as the searchText extra.
        assertEquals("到账", search.getStringExtra("searchText"));
    }

    @Test
    public void questionListLoadsPagesAsItScrollsAndAQuestionOpensItsAnswer() throws Exception {
        HelpListActivity act = start(HelpListActivity.class,
                new Intent(game, HelpListActivity.class).putExtra("classifyId", "c11"));
        // page 1 (7 questions) shows its first answer
        await(() -> act.listAdapter.getCount() == 7);
        assertEquals(1, act.currentPage);
        // a failed page 2 is asked for again at the next scroll to the end
        server.settings.put("help.error", "1");
        // Selecting row 6, the last of page 1, is what triggers the request for the next page.
        act.idListView.setSelection(6);
        await(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure currentPage stays at 1, so the next scroll asks for page 2 again
        // rather than skipping it.
        assertEquals(1, act.currentPage);
        server.settings.remove("help.error");
        // scrolled to its end, the list asks for page 2 (the last)
        act.idListView.setSelection(6);
        // 7 plus 2 makes 9 rows, and isEndOfList turns true because page 2 is the last.
        await(() -> act.listAdapter.getCount() == 9 && act.listAdapter.isEndOfList());
        assertEquals(2, act.currentPage);
        assertEquals("登录答案1", act.idContentTextView.getText().toString().trim());
        assertTrue(((HelpQuestionModel) act.listAdapter.getItem(0)).isChecked());
        // Page 2's first question lands at index 7, right after page 1's seven.
        assertEquals("登录问题8", ((HelpQuestionModel) act.listAdapter.getItem(7)).getTitle());

        // the end of the list asks for no more pages
        act.idListView.setSelection(8);
        // The wait gives any request time to complete; an unchanged currentPage and count show
        // that none was made.
        SdkTestSupport.settle(300);
        assertEquals(2, act.currentPage);
        assertEquals(9, act.listAdapter.getCount());

        tap(act, act.listAdapter.getView(7, null, act.idListView), "idListTextView");
        // Tapping row 7 loads that question's answer and moves the check mark from row 0 to row 7.
        await(() -> act.idContentTextView.getText().toString().trim().equals("登录答案8"));
        assertTrue(((HelpQuestionModel) act.listAdapter.getItem(7)).isChecked());
        assertFalse(((HelpQuestionModel) act.listAdapter.getItem(0)).isChecked());
    }

    @Test
    public void searchAnswersWithTheFirstHitAndExtraQuestionsAndSendsSolve() throws Exception {
        HelpSearchActivity act = start(HelpSearchActivity.class,
                new Intent(game, HelpSearchActivity.class).putExtra("searchText", "登录"));
        // Each search adds two rows: the query text first, then the answer. That is why the answer
        // sits at index 1.
        await(() -> act.listAdapter.getCount() == 2);
        HelpSearchModel answer = (HelpSearchModel) act.listAdapter.getItem(1);
        assertEquals(1, answer.getType());
        assertEquals("<p>登录答案1</p>", answer.getText());
        // The first hit carries the eight other questions as extra questions; the first extra is
        // question 2, because question 1 is the hit itself.
        assertEquals(8, answer.getExtraList().size());

        View row = act.listAdapter.getView(1, null, act.idListView);
        TextView extra1 = row.findViewById(HelpUtil.getId(act, "idExtraQuestionText1", "id"));
        assertEquals("登录问题2", extra1.getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(HelpUtil.getId(act, "idExtraQuestionLayout", "id")).getVisibility());

        tap(act, row, "idSolveBtn");
        // The server records the question id and value it received; a solve on the first hit gives
        // "c11-1:1".
        await(() -> "c11-1:1".equals(server.settings.get("help.solve")));
        // Once a solve is sent, the row's unsolve button is disabled.
        assertFalse(row.findViewById(HelpUtil.getId(act, "idUnSolveBtn", "id")).isEnabled());

        // an extra question appends its answer without extra questions
        extra1.performClick();
        // An extra question's answer adds one row (2 to 3), not a pair, and isHiddenExtraQuestion
        // is set on it.
        await(() -> act.listAdapter.getCount() == 3);
        HelpSearchModel detail = (HelpSearchModel) act.listAdapter.getItem(2);
        assertEquals("<p>登录答案2</p>", detail.getText());
        assertTrue(detail.isHiddenExtraQuestion());
        View detailRow = act.listAdapter.getView(2, null, act.idListView);
        tap(act, detailRow, "idUnSolveBtn");
        // An unsolve on the appended answer is recorded the same way, for that answer's own
        // question id.
        await(() -> "c11-2:2".equals(server.settings.get("help.solve")));

        // the first answer's row, reused for an answer with two more questions, keeps none of its four
        act.idSearchTextView.setText("到账");
        act.idSearchBtn.performClick();
        // A new search appends another pair, taking the count from 3 to 5.
        await(() -> act.listAdapter.getCount() == 5);
        // Passing the old row as convertView reuses it. The answer at index 4 has two extra
        // questions, so slot 3 must be cleared to "" rather than keep the text set for the first
        // answer's eight.
        act.listAdapter.getView(4, row, act.idListView);
        assertEquals("", ((TextView) row.findViewById(HelpUtil.getId(act, "idExtraQuestionText3", "id"))).getText().toString());
    }

    @Test
    public void anEmptySearchAndAServerErrorGiveTheirMessages() throws Exception {
        HelpSearchActivity act = start(HelpSearchActivity.class,
                new Intent(game, HelpSearchActivity.class).putExtra("searchText", "无此内容"));
        await(() -> act.listAdapter.getCount() == 2);
        // With no hit, the answer row holds the not-found text and is flagged to hide its extra
        // info.
        HelpSearchModel none = (HelpSearchModel) act.listAdapter.getItem(1);
        assertEquals("没有找到您需要搜索的内容!", none.getText());
        assertTrue(none.isHiddenExtraInfo());
        View row = act.listAdapter.getView(1, null, act.idListView);
        assertEquals(View.GONE, row.findViewById(HelpUtil.getId(act, "idExtraInfoLayout", "id")).getVisibility());

        // a blank search sends nothing; a search while the server fails answers "not found"
        act.idSearchTextView.setText(" ");
        act.idSearchBtn.performClick();
        // No await is needed here, since a blank query adds no rows and sends nothing.
        assertEquals(2, act.listAdapter.getCount());
        server.settings.put("help.error", "1");
        act.idSearchTextView.setText("到账");
        act.idSearchBtn.performClick();
        // Even with the server failing, a pair is appended: the query at index 2 and the same
        // not-found text as an empty result at index 3.
        await(() -> act.listAdapter.getCount() == 4);
        assertEquals("到账", ((HelpSearchModel) act.listAdapter.getItem(2)).getText());
        assertEquals("没有找到您需要搜索的内容!", ((HelpSearchModel) act.listAdapter.getItem(3)).getText());

        // the main screen's type list fails with its message
        start(HelpMainActivity.class, new Intent(game, HelpMainActivity.class));
        // help.error is still set, so the main screen's type request fails; the toast appears and
        // the progress dialog is closed anyway.
        await(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TipUtil.progressDialog.isShowing());
    }
}
