/*
 * Drives the app's exercise screens under Robolectric the way a finger would, against a
 * StandInServer whose recorded requests the tests read back. Each test starts the app to its home
 * screen through AppRun and reaches exercise pages through the unit list, the start page and the
 * page menus. It answers items through the answer helper, keyed by exercise id, then checks stars
 * in each item's priority field, the submitted JSON and the text on screen. The helpers share the
 * static MainApp.adManager.lastUnit, whose StudyingIndex and m_exerlist say which item the page
 * shows, and most steps end with an AppRun.until call before the next check.
 */
package com.cysaren.cz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.exercise.exerBook;
import com.cysaren.cz.columns.exercise.exerFinish;
import com.cysaren.cz.columns.exercise.exerStart;
import com.cysaren.cz.columns.exercise.exerType6;
import com.cysaren.cz.columns.exercise.exerUnit;
import com.cysaren.cz.userdata.BookInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.data.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The exercises, each job run from the start as a user does (units, start page, every
 * exercise type, the finish page, the wrong-answer book), then each type's marking rule on right,
 * wrong and unanswered input, and the star scale.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExerciseJobsTest {
    /**
     * The app session under test with its server; it is built fresh in setUp and stopped in
     * tearDown, and every endpoint and submitted() lookup in a test goes through it.
     */
    AppRun run;
    /** On each take the microphone hears a child read for 1.7 s (a steady tone), or silence. */
    static boolean silent;
    /** How many recordings the stand-in has scored. */
    static java.util.function.IntSupplier scored;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // silent is static and is read inside the audio source, so it must be reset for each test;
        // speechIsScoredByTheServer sets it to true partway through.
        silent = false;
        // Counts the speechscore requests the server has received; answering item 10109 waits for
        // this count to grow before it reads the score.
        scored = () -> run.server.data.submitted("speechscore").size();
        // a take of fixed length: Robolectric's AudioRecord answers every read at once, so a
        // steady tone grew with the machine's speed, and so did the upload and its scoring time
        java.util.Map<android.media.AudioRecord, long[]> takes = new java.util.WeakHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // take[0] counts the 16-bit samples already delivered to this record.
                long[] take = takes.computeIfAbsent(record, r -> new long[1]);
                // 16000 * 17 / 10 = 27200 samples, which is 1.7 s at 16000 samples a second. The
                // check runs only at the start of a read, so a take ends at the first read that
                // begins past the limit. For example, with reads of 3200 bytes (1600 samples), 17
                // reads are full and the 18th returns 0.
                if (take[0] >= 16000 * 17 / 10) {
                    try {
                        // Past the end of the take, each read sleeps 10 ms and reports 0 bytes, so
                        // a reader that keeps polling gets at most one empty read per 10 ms.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the reading thread can still see that it
                        // was interrupted.
                        Thread.currentThread().interrupt();
                    }
                    return 0;
                }
                // Fills two bytes per sample; i + 1 < size keeps the high byte inside the
                // requested range.
                for (int i = 0; i + 1 < size; i += 2) {
                    long t = take[0]++;
                    // A 440 Hz sine at amplitude 16000, sampled at 16000 Hz from the running
                    // sample count, so consecutive reads join without a jump; silent gives zero
                    // samples instead.
                    short v = silent ? 0 : (short) (16000 * Math.sin(2 * Math.PI * 440 * t / 16000.0));
                    // Little-endian 16-bit PCM: the low byte first, then the high byte from v >>
                    // 8.
                    buffer[offset + i] = (byte) v;
                    buffer[offset + i + 1] = (byte) (v >> 8);
                }
                // Reports the whole request as read, as a blocking read that filled the buffer
                // would.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        run.stop();
    }

    // ---- the jobs ---------------------------------------------------------------------------

    @Test
    public void unitsShowTheLastScoreAndLockedUnitsOpenTheBuyDialog() {
        // Unit 101's last score is 87 and unit 102's is -1, with the right rate as the third
        // column; rows() turns these into a JSON array of arrays.
        run.server.endpoints.put("exerdata/unitscore", request -> StandInServer.Reply.ok(rows(
                new Object[]{101, 87, "93.8%"}, new Object[]{102, -1, "0.0%"})));
        MainActivity home = AppRun.startToHome();
        ListView list = units(home);
        String screen = AppRun.show("exercise units", list);
        // 87 is shown as 8.7 (score / 10 and score % 10, the same format the finish-page test
        // checks), and -1 is shown as 未测.
        assertTrue(screen, screen.contains("Hello!\n你好\n得分：8.7\n") && screen.contains("Colours\n颜色\n未测\n"));
        // The rate string reaches the first bookmark's exerrightrate unchanged.
        assertEquals("93.8%", ((BookInfo.UnitInfo) MainApp.adManager.bookmarks.get(0)).exerrightrate);

        // The test expects row 2 to be a locked unit: tapping it opens a dialog offering 购买 and
        // leaves the unit list in place.
        list.performItemClick(list.getChildAt(2), 2, 2);
        AppRun.until(() -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        String dialog = AppRun.show("locked unit", AppRun.latestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("购买"));
        assertTrue(current(home) instanceof exerUnit);
    }

    @Test
    public void startPageStartsRedoesReviewsAndSwitchesUnits() {
        MainActivity home = AppRun.startToHome();
        Fragment start = openUnit(home, 0);
        String screen = AppRun.show("start", start.getView());
        assertTrue(screen, screen.contains("Unit 1 Hello!") && screen.contains("本次测验共16题。"));
        // By the time openUnit returns, unit 1's media must be under the app's files dir in book1,
        // with a picture and a recording both of nonzero length.
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book1");
        assertTrue(new File(book, "img/ex_blue.png").length() > 0 && new File(book, "audio/ex_101_4.wav").length() > 0);

        start.getView().findViewById(R.id.btStart).performClick();
        AppRun.until(() -> page(home) != null);
        // Starting the set sends exerinit once, carrying all 16 items.
        JsonObject init = run.server.data.submitted("exerinit").get(0);
        assertEquals(16, init.getAsJsonArray("items").size());
        DownloadTask first = item();
        answer(page(home).getView(), first.progress, true);
        next(home);
        // After one right answer and Next, the item holds at least 3 stars.
        assertTrue(first.priority >= 3);

        // review the last set: its finish page
        back(home);
        assertTrue(current(home) instanceof exerStart);
        current(home).getView().findViewById(R.id.btCheck).performClick();
        AppRun.until(() -> current(home) instanceof exerFinish);
        // The review lists item 1 as right with 5 stars and item 2, never reached, as not done.
        assertTrue(AppRun.show("review", current(home).getView()).contains("第1题    正确（5星）\n第2题    未做\n"));

        // redo it: the first item again, its answer cleared, no new set started
        back(home);
        assertTrue(current(home) instanceof exerStart);
        // Redo returns to index 0 and clears the first item's stars to -1, but reuses the set, so
        // exerinit has still been sent only once.
        current(home).getView().findViewById(R.id.btTryagain).performClick();
        AppRun.until(() -> page(home) != null);
        assertEquals(0, MainApp.adManager.lastUnit.StudyingIndex);
        assertEquals(-1, first.priority);
        assertEquals(1, run.server.data.submitted("exerinit").size());

        // another unit from the menu
        back(home);
        assertTrue(current(home) instanceof exerStart);
        // Menu entry 1 on the start page switches unit; the wait checks the new title as well as
        // the class, because the start page is shown again for unit 102.
        menu(home, 1);
        AppRun.until(() -> current(home) instanceof exerStart && AppRun.texts(current(home).getView()).contains("Unit 2 Colours"));
        assertEquals(102, MainApp.adManager.lastUnit._id);
    }

    @Test
    public void everyTypeIsAnsweredMarkedAndSubmitted() {
        MainActivity home = AppRun.startToHome();
        openUnit(home, 0).getView().findViewById(R.id.btStart).performClick();
        AppRun.until(() -> page(home) != null);
        // jump from the menu, previous, and back to the first item
        menu(home, 4);
        assertTrue(AppRun.texts(page(home).getView()).contains(" 5/16"));
        // Previous goes back one item, to " 4/16"; menu entry 0 then returns to the first item for
        // the loop.
        page(home).getView().findViewById(R.id.btPre).performClick();
        AppRun.until(() -> AppRun.texts(page(home).getView()).contains(" 4/16"));
        menu(home, 0);
        for (int i = 0; i < 16; i++) {
            View view = page(home).getView();
            DownloadTask item = item();
            // Each Next advances StudyingIndex by one, so after i answers the page shows item i.
            assertEquals(i, MainApp.adManager.lastUnit.StudyingIndex);
            // Item 10113 has a tips view, and tapping it must reveal the word before the item is
            // answered.
            if (item.progress == 10113) {
                // a peek shows the word for three seconds
                tap(view.findViewById(R.id.tvTips));
                assertTrue(AppRun.texts(view).contains("hello"));
            }
            answer(view, item.progress, true);
            next(home);
        }
        // Sixteen Next taps from index 0 reach the finish page.
        assertTrue(current(home) instanceof exerFinish);
        String screen = AppRun.show("finish", current(home).getView());
        List<JsonObject> submitted = run.server.data.submitted("exersubmit");
        // Every item must end with 5 stars in three places: its priority, its md5 line on the
        // finish screen and the score5 of its last exersubmit.
        for (DownloadTask item : MainApp.adManager.lastUnit.m_exerlist) {
            assertEquals(item.md5, 5, item.priority);
            assertTrue(screen, screen.contains(item.md5 + "    正确（5星）"));
            assertEquals(item.md5, 5, lastOf(submitted, item.progress).get("score5").getAsInt());
        }
        // Speech item 10109 sends score100 "97". Hinted-blank item 10110 joins its typed words
        // with ^. Reading item 10115 joins one value per question, giving 0^1^2 for options A, B
        // and C.
        assertEquals("97", lastOf(submitted, 10109).get("score100").getAsString());
        assertEquals("bye^name", lastOf(submitted, 10110).get("answer").getAsString());
        assertEquals("0^1^2", lastOf(submitted, 10115).get("answer").getAsString());
    }

    @Test
    public void finishPageShowsTheResultsReviewsAnItemAndRedoes() {
        MainActivity home = AppRun.startToHome();
        openUnit(home, 0).getView().findViewById(R.id.btStart).performClick();
        AppRun.until(() -> page(home) != null);
        // Item 1 is answered right, item 2 wrong and item 3 right; the loop then presses Next 14
        // times without answering, so 2 + 14 = 16 presses reach the finish page.
        answer(page(home).getView(), item().progress, true);
        next(home);
        answer(page(home).getView(), item().progress, false);
        next(home);
        answer(page(home).getView(), item().progress, true);
        for (int i = 2; i < 16; i++) next(home);
        exerFinish finish = (exerFinish) current(home);
        String screen = AppRun.show("finish", finish.getView());
        assertTrue(screen, screen.contains("第1题    正确（5星）\n第2题    错误（0星）\n"));
        // Two right out of 16 gives 2/16 = 12.5%; the score and the time vary, so the regex
        // accepts any digits there.
        assertTrue(screen, screen.matches("(?s).*得分：\\d\\.\\d\n共16题，做了\\d+题，做对2题，正确率：12\\.5%\n用时：0分\\d+秒\n.*"));
        // exerlastscore is kept to check the unit list later, where a value of 87 would read 8.7.
        int score = finish.unitInfo.exerlastscore;

        // review the second item: its page shows the answer given and leads back
        ViewGroup rows = finish.getView().findViewById(R.id.llItems);
        // Row 1 of llItems is the second item: its page opens at StudyingIndex 1 with a visible
        // go-back button that leads to the finish page.
        rows.getChildAt(1).performClick();
        AppRun.until(() -> page(home) != null);
        assertEquals(1, MainApp.adManager.lastUnit.StudyingIndex);
        assertEquals(View.VISIBLE, page(home).getView().findViewById(R.id.btGoback).getVisibility());
        page(home).getView().findViewById(R.id.btGoback).performClick();
        AppRun.until(() -> current(home) instanceof exerFinish);

        // the unit list shows the score of the set
        back(home);
        // Two backs leave the finish page and the start page, reaching the unit list.
        back(home);
        AppRun.until(() -> current(home) instanceof exerUnit && ((ListView) home.findViewById(R.id.lvUnitlist)).getCount() > 0);
        String list = AppRun.show("units after the set", home.findViewById(R.id.lvUnitlist));
        assertTrue(list, list.contains(String.format("得分：%d.%d", score / 10, score % 10)));

        // redo from the finish page: every answer cleared, the first item again
        ((ListView) home.findViewById(R.id.lvUnitlist)).performItemClick(null, 0, 0);
        AppRun.until(() -> current(home) instanceof exerStart);
        current(home).getView().findViewById(R.id.btCheck).performClick();
        AppRun.until(() -> current(home) instanceof exerFinish);
        // Try again from the finish page resets every item's priority to -1 and shows index 0.
        current(home).getView().findViewById(R.id.btTryagain).performClick();
        AppRun.until(() -> page(home) != null);
        assertEquals(0, MainApp.adManager.lastUnit.StudyingIndex);
        for (DownloadTask item : MainApp.adManager.lastUnit.m_exerlist) assertEquals(-1, item.priority);
    }

    @Test
    public void wrongAnswerBookCountsPractisesReviewsAndRemoves() {
        MainActivity home = AppRun.startToHome();
        openUnit(home, 0).getView().findViewById(R.id.btStart).performClick();
        AppRun.until(() -> page(home) != null);
        DownloadTask wrong = item();
        answer(page(home).getView(), wrong.progress, false);
        next(home);
        // Waits until exersubmit has been sent before leaving the set.
        AppRun.until(() -> run.server.data.submitted("exersubmit").size() > 0);
        // Three backs leave the page, the start page and the unit list, and the wait is for the
        // home grid.
        back(home);
        back(home);
        back(home);
        AppRun.until(() -> home.findViewById(R.id.gvFunctions) != null);
        home.findViewById(R.id.llExerBook).performClick();
        // The book's start button being enabled marks its content as loaded; the book then becomes
        // lastUnit and holds only the one wrong item.
        AppRun.until(() -> current(home) instanceof exerBook && current(home).getView().findViewById(R.id.btStart).isEnabled());
        String screen = AppRun.show("wrong-answer book", current(home).getView());
        assertTrue(screen, screen.contains("您的错题本共1题。其中：\n    排序题1题；"));
        assertEquals(-400, MainApp.adManager.lastUnit._id);
        assertEquals(1, MainApp.adManager.lastUnit.m_exerlist.size());

        // review: the finish page of the book, and back to the book
        current(home).getView().findViewById(R.id.btCheck).performClick();
        AppRun.until(() -> current(home) instanceof exerFinish);
        // The book's finish page is titled 错题本 instead of a unit name.
        assertTrue(AppRun.texts(current(home).getView()).startsWith("错题本\n"));
        back(home);
        AppRun.until(() -> current(home) instanceof exerBook && current(home).getView().findViewById(R.id.btStart).isEnabled());

        // practise, and take the item out of the book
        current(home).getView().findViewById(R.id.btStart).performClick();
        AppRun.until(() -> page(home) != null);
        // Practising from the book shows the wrongly answered item first.
        assertEquals(wrong.progress, item().progress);
        // On a book item this button removes the item. The checks are its label, the toast and an
        // exerbookedit request with action remove.
        Button remove = page(home).getView().findViewById(R.id.btAddexercise);
        assertEquals("移出错题本", remove.getText().toString());
        remove.performClick();
        AppRun.until(() -> "移出错题本成功。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("remove", run.server.data.submitted("exerbookedit").get(0).get("action").getAsString());
        back(home);
        // After the removal and back, the book page reports that it is empty.
        AppRun.until(() -> current(home) instanceof exerBook && AppRun.texts(current(home).getView()).contains("您的错题本中还没有记录。"));
    }

    // ---- the marking rules ------------------------------------------------------------------

    @Test
    public void starScale() {
        // The pairs pin the bands: 90 and up is 5 stars, 80 is 4, 60 is 3, 50 is 2, 30 is 1 and
        // below 30 is none. Each boundary is also tested just below, for example 89.9 gives 4.
        double[] scores = {100, 90, 89.9, 80, 79.9, 60, 59.9, 50, 49.9, 30, 29.9, 0};
        int[] stars = {5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0};
        for (int i = 0; i < scores.length; i++) assertEquals("" + scores[i], stars[i], MiscUtils.getStarCount(scores[i]));
    }


    /** Choice, picture choice, listening choice: each tap is judged; S(40(T-W)/T + 60 when right). */
    @Test
    public void choiceTypesMarkTheTapsAndTheFinalChoice() {
        MainActivity home = startSet();
        int[] ids = {10102, 10103, 10105};
        // pass returns stars: 5 when the answers are right, 0 when they are wrong and -1 when the
        // items are left unanswered.
        assertArrayEquals(new int[]{5, 5, 5}, pass(home, true, ids));
        // recorded the first time only
        int sent = run.server.data.submitted("exersubmit").size();
        // A second, wrong answer to an item already marked keeps its 5 stars and sends no new
        // exersubmit.
        assertArrayEquals(new int[]{5}, pass(home, false, 10102));
        assertEquals(sent, run.server.data.submitted("exersubmit").size());
        // redo clears the marks so the next pass is scored afresh.
        redo(home);
        assertArrayEquals(new int[]{0, 0, 0}, pass(home, false, ids));
        redo(home);
        assertArrayEquals(new int[]{-1, -1, -1}, pass(home, null, ids));
        redo(home);
        // a wrong tap, then the right one: 20 + 60 = 4 stars; a hint counts as a wrong tap
        goTo(home, 10102);
        answer(page(home).getView(), 10102, false);
        answer(page(home).getView(), 10102, true);
        next(home);
        goTo(home, 10105);
        // The hint tap before the right answer costs as much as a wrong tap, so 10105 also ends at
        // 4 stars and sends score5 4.
        tap(page(home).getView().findViewById(R.id.tvTips));
        answer(page(home).getView(), 10105, true);
        next(home);
        assertEquals(4, byId(10102).priority);
        assertEquals(4, byId(10105).priority);
        assertEquals(4, lastOf(run.server.data.submitted("exersubmit"), 10105).get("score5").getAsInt());
    }

    /** Word order, matching, picture matching: S(60r/n + 40r/D). */
    @Test
    public void dragTypesMarkTheBlanksAndTheDrops() {
        MainActivity home = startSet();
        int[] ids = {10104, 10106, 10107};
        assertArrayEquals(new int[]{5, 5, 5}, pass(home, true, ids));
        redo(home);
        // two of four words in place: 30 + 20; one of three answers: 20 + 13; none of two: 0
        assertArrayEquals(new int[]{2, 1, 0}, pass(home, false, ids));
        redo(home);
        assertArrayEquals(new int[]{0, 0, 0}, pass(home, null, ids));
        redo(home);
        // a hint counts as a drop: two of four words with five drops is 30 + 16, 1 star
        goTo(home, 10104);
        // The hint shows the sentence in Chinese before the wrong order is dropped.
        tap(page(home).getView().findViewById(R.id.tvTips));
        assertEquals("我的名字是迈克。", ((TextView) page(home).getView().findViewById(R.id.tvTips)).getText().toString());
        // Four drops plus the hint make five, so 40·2/5 = 16 and 30 + 16 = 46, below 50, which is
        // one star.
        answer(page(home).getView(), 10104, false);
        next(home);
        assertEquals(1, byId(10104).priority);
        // unit 2's items with four blanks: every blank and chip on the screen, all four filled and sent
        back(home);
        // Back may land on the finish page rather than the start page, hence the second back.
        if (current(home) instanceof exerFinish) back(home);
        AppRun.until(() -> current(home).getView().findViewById(R.id.btStart).isEnabled());
        menu(home, 1);
        AppRun.until(() -> MainApp.adManager.lastUnit._id == 102 && current(home).getView().findViewById(R.id.btStart).isEnabled());
        current(home).getView().findViewById(R.id.btStart).performClick();
        AppRun.until(() -> page(home) != null);
        // Each key is the word order for one unit-2 item; the key starting with y belongs to 10206
        // and the other to 10207.
        for (String key : new String[]{"yellow^blue^green^red", "red^yellow^blue^green"}) {
            int id = key.startsWith("y") ? 10206 : 10207;
            goTo(home, id);
            View view = page(home).getView();
            List<View> shown = new ArrayList<>();
            // Blanks are the views under llQuestions that still read _____. Chips are every
            // visible text view under wwAnswer, since the empty prefix matches any text. Four of
            // each must be shown.
            blanks(view.findViewById(R.id.llQuestions), "_____", shown, false);
            blanks(view.findViewById(R.id.wwAnswer), "", shown, false);
            assertEquals(8, shown.size());
            Rect r = new Rect();
            // A view is fully on screen when its visible global rect has the view's own width and
            // height, so no blank or chip may be clipped.
            for (View v : shown) assertTrue(id + " " + r, v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight());
            dragWords(view, key.split("\\^"));
            tap(view.findViewById(R.id.btOK));
            next(home);
            // The submitted answer is the dropped words joined with ^ in blank order.
            assertEquals(key, lastOf(run.server.data.submitted("exersubmit"), id).get("answer").getAsString());
        }
        // a wrong answer confirmed: each picture's right word shows under its blank, on the screen
        redo(home);
        goTo(home, 10207);
        View view = page(home).getView();
        dragWords(view, new String[]{"yellow", "red", "green", "blue"});
        tap(view.findViewById(R.id.btOK));
        Rect r = new Rect();
        // Each blank's parent carries, as its tag, the label with the right word; after a wrong
        // answer that label must have height and be fully visible.
        for (Object blank : ((exerType6) page(home)).blankViews) {
            View label = (View) ((View) ((View) blank).getParent()).getTag();
            assertTrue(AppRun.texts(label), label.getHeight() > 0 && label.getGlobalVisibleRect(r) && r.width() == label.getWidth() && r.height() == label.getHeight());
        }
    }

    /** One blank, hinted blanks (9, 11, 13), word fill (14). */
    @Test
    public void typedTypesMarkEachBlank() {
        MainActivity home = startSet();
        int[] ids = {10108, 10110, 10111, 10112, 10113, 10114};
        assertArrayEquals(new int[]{5, 5, 5, 5, 5, 5}, pass(home, true, ids));
        // A right letter-pad answer to 10113 sends score100 "1000".
        assertEquals("1000", lastOf(run.server.data.submitted("exersubmit"), 10113).get("score100").getAsString());
        redo(home);
        // 9 and 13: one blank of two right is 500 per mille, 2 stars
        assertArrayEquals(new int[]{0, 2, 0, 2, 0, 0}, pass(home, false, ids));
        redo(home);
        // a word left as its pattern is unanswered
        assertArrayEquals(new int[]{0, 0, 0, 0, -1, -1}, pass(home, null, ids));
    }

    /** Reading and cloze: stars round(5c/N) over every question. */
    @Test
    public void readingTypesMarkEveryQuestion() {
        MainActivity home = startSet();
        int[] ids = {10115, 10116};
        assertArrayEquals(new int[]{5, 5}, pass(home, true, ids));
        redo(home);
        // The wrong options get one question of three right in each item: round(5·1/3) =
        // round(1.67) = 2 stars, and 1000·1/3 is sent as score100 "333".
        assertArrayEquals(new int[]{2, 2}, pass(home, false, ids));
        assertEquals("333", lastOf(run.server.data.submitted("exersubmit"), 10116).get("score100").getAsString());
        redo(home);
        assertArrayEquals(new int[]{0, 0}, pass(home, null, ids));
    }

    /** Speech: the stand-in scores the recording; the page keeps score x10 and its stars. */
    @Test
    public void speechIsScoredByTheServer() {
        MainActivity home = startSet();
        assertArrayEquals(new int[]{5}, pass(home, true, 10109));
        // Answered with the tone, 10109 gets 5 stars and keeps 97 in its timeout field, the same
        // value sent as score100.
        assertEquals(97, byId(10109).timeout);
        // three recordings a visit at most; the item is submitted once
        int sent = run.server.data.submitted("exersubmit").size();
        goTo(home, 10109);
        View view = page(home).getView();
        for (int i = 0; i < 3; i++) answer(view, 10109, true);
        // Three recordings use up the visit's chances; the fourth click must show the used-up
        // message without a new speechscore request.
        int recordings = scored.getAsInt();
        view.findViewById(R.id.rlRecord).performClick();
        AppRun.until(() -> "您的录音机会已用完。".equals(((TextView) view.findViewById(R.id.tvRecordText)).getText().toString()));
        assertEquals(recordings, scored.getAsInt());
        next(home);
        // Leaving after the new recordings sends no new exersubmit, because the item was already
        // submitted on the first pass.
        assertEquals(sent, run.server.data.submitted("exersubmit").size());
        redo(home);
        silent = true;
        // With silent input the server scores "0.0" and the item gets 0 stars.
        assertArrayEquals(new int[]{0}, pass(home, false, 10109));
        List<JsonObject> results = run.server.data.submitted("speechscore");
        assertEquals("0.0", results.get(results.size() - 1).get("score").getAsString());
        redo(home);
        // Not recording at all leaves the item unanswered at -1.
        assertArrayEquals(new int[]{-1}, pass(home, null, 10109));
    }

    // ---- helpers ----------------------------------------------------------------------------

    MainActivity startSet() {
        // Goes home, opens unit 1's start page, presses Start and waits for the first exercise
        // page.
        MainActivity home = AppRun.startToHome();
        openUnit(home, 0).getView().findViewById(R.id.btStart).performClick();
        AppRun.until(() -> page(home) != null);
        return home;
    }

    static DownloadTask byId(int id) {
        // Items are found by progress, which holds the exercise id; a missing id fails the test
        // with that id instead of returning null.
        for (DownloadTask item : MainApp.adManager.lastUnit.m_exerlist) {
            if (item.progress == id) return item;
        }
        throw new AssertionError("no item " + id);
    }

    /** Jumps from the menu of the page shown to the item with that id. */
    static void goTo(MainActivity home, int id) {
        // The menu position equals the item's index in m_exerlist; the assertion then confirms
        // that the page switched to that item.
        menu(home, MainApp.adManager.lastUnit.m_exerlist.indexOf(byId(id)));
        assertEquals(id, item().progress);
    }

    /** Answers the items (rightly, wrongly, or not at all for null), each then Next; their stars. */
    static int[] pass(MainActivity home, Boolean right, int... ids) {
        int[] stars = new int[ids.length];
        for (int k = 0; k < ids.length; k++) {
            goTo(home, ids[k]);
            // null skips answering, so Next leaves the item unmarked; stars are read only after
            // Next.
            if (right != null) answer(page(home).getView(), ids[k], right);
            next(home);
            stars[k] = byId(ids[k]).priority;
        }
        return stars;
    }

    /** Back to the start page and redo the set. */
    static void redo(MainActivity home) {
        // Back must land on a fragment that has btTryagain, which is the start page or the finish
        // page.
        back(home);
        current(home).getView().findViewById(R.id.btTryagain).performClick();
        AppRun.until(() -> page(home) != null);
    }

    /**
     * Numbers stay JSON numbers and anything else becomes its String.valueOf, so a null would be
     * sent as "null".
     */
    static JsonArray rows(Object[]... rows) {
        JsonArray all = new JsonArray();
        for (Object[] r : rows) {
            JsonArray row = new JsonArray();
            for (Object v : r) {
                if (v instanceof Number) row.add((Number) v); else row.add(String.valueOf(v));
            }
            all.add(row);
        }
        return all;
    }

    /**
     * Returns the last matching entry, so a re-submission wins, or null if the id was never
     * submitted; every entry needs an exerid, or get(...) yields null and getAsInt throws.
     */
    static JsonObject lastOf(List<JsonObject> entries, int exerId) {
        JsonObject last = null;
        for (JsonObject entry : entries) {
            if (entry.get("exerid").getAsInt() == exerId) last = entry;
        }
        return last;
    }

    /** The fragment the navigation host shows now. */
    static Fragment current(MainActivity home) {
        // The nav host's child fragment manager holds the destination fragments, and its primary
        // navigation fragment is the one on screen.
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The exercise page shown now, or null. */
    static Fragment page(MainActivity home) {
        Fragment f = current(home);
        // Only a fragment whose class name starts with exerType and that already has a view
        // counts, so waiting for page(home) != null waits for a built exercise page.
        return f != null && f.getClass().getSimpleName().startsWith("exerType") && f.getView() != null ? f : null;
    }

    /** The item of the set the page shows. */
    static DownloadTask item() {
        // Reads the index from the shared lastUnit, so it follows the app's own state rather than
        // the screen.
        BookInfo.UnitInfo unit = MainApp.adManager.lastUnit;
        return unit.m_exerlist.get(unit.StudyingIndex);
    }

    /** The home grid's exercise column: the unit list. */
    static ListView units(MainActivity home) {
        GridView grid = home.findViewById(R.id.gvFunctions);
        for (int i = 0; i < grid.getCount(); i++) {
            // Builds each grid cell afresh from the adapter and clicks the one whose text begins
            // with the column title 同步练习; the loop does not stop, so every matching cell is
            // clicked.
            View item = grid.getAdapter().getView(i, null, grid);
            if (AppRun.texts(item).startsWith("同步练习\n")) {
                grid.performItemClick(item, i, i);
            }
        }
        // Waits until the list exists and has at least one row.
        AppRun.until(() -> home.findViewById(R.id.lvUnitlist) != null && ((ListView) home.findViewById(R.id.lvUnitlist)).getCount() > 0);
        return home.findViewById(R.id.lvUnitlist);
    }

    /** Opens a unit's start page and waits until its set and media are loaded. */
    static Fragment openUnit(MainActivity home, int row) {
        ListView list = units(home);
        // The row's on-screen child is passed, so the row must be laid out in the visible part of
        // the list.
        list.performItemClick(list.getChildAt(row), row, row);
        AppRun.until(() -> current(home) instanceof exerStart && current(home).getView().findViewById(R.id.btStart).isEnabled());
        return current(home);
    }

    static void next(MainActivity home) {
        // page(home) must not be null here, or the call throws.
        page(home).getView().findViewById(R.id.btNxt).performClick();
        AppRun.until(() -> true);
    }

    /** The page's back arrow, or the toolbar's up arrow where the page has none. */
    static void back(MainActivity home) {
        settled(home);
        View arrow = current(home).getView().findViewById(R.id.ivBack);
        // Pages with their own ivBack use it; the others fall back to the activity's navigate-up.
        if (arrow != null) arrow.performClick(); else home.onSupportNavigateUp();
        AppRun.until(() -> true);
    }

    /** A user waits for the page's loading popup to close. */
    static void settled(MainActivity home) {
        // The cast means every page reached through back or menu must extend BaseMainFragment; a
        // page that never opened its popup has it null and counts as settled.
        AppRun.until(() -> ((BaseMainFragment) current(home)).popupWindow == null || !((BaseMainFragment) current(home)).popupWindow.isShowing());
    }

    /** The page's menu, and the entry at the given position in it. */
    static void menu(MainActivity home, int position) {
        settled(home);
        current(home).getView().findViewById(R.id.ivMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Instead of tapping a menu row, takes the latest PopupMenu from Robolectric and calls its
        // click listener with the item at position, the same item a tap would deliver.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(position));
        AppRun.until(() -> true);
    }

    /** Answers the sample exercise with the given id on its page, rightly or not. */
    static void answer(View page, int id, boolean right) {
        // The right and wrong inputs for each id, by index, tag or text, fit the sample set the
        // server sends; an id not listed here leaves the page untouched.
        switch (id) {
            // The choice lists pick children of llItems by index: the right child is 0 for 10101,
            // 1 for 10102 and 2 for 10105.
            case 10101: tap(child(page, R.id.llItems, right ? 0 : 1)); break;
            case 10102: tap(child(page, R.id.llItems, right ? 1 : 0)); break;
            case 10105: tap(child(page, R.id.llItems, right ? 2 : 0)); break;
            // 10103's options are found by their Integer tag, and the right one carries 1.
            case 10103: tap(withTag(page.findViewById(R.id.llQuestions), right ? 1 : 0)); break;
            // Wrong orders swap the first two entries, so with two entries (10107) none stays in
            // place.
            case 10104:
                dragWords(page, right ? new String[]{"My", "name", "is", "Mike"} : new String[]{"name", "My", "is", "Mike"});
                tap(page.findViewById(R.id.btOK));
                break;
            case 10106:
                dragWords(page, right ? new String[]{"Hi! I'm Mike.", "Bye, Sarah.", "My name is Wu Binbin."}
                        : new String[]{"Bye, Sarah.", "Hi! I'm Mike.", "My name is Wu Binbin."});
                tap(page.findViewById(R.id.btOK));
                break;
            case 10107:
                dragWords(page, right ? new String[]{"blue", "red"} : new String[]{"red", "blue"});
                tap(page.findViewById(R.id.btOK));
                break;
            // Letter-pad items 10108, 10113 and 10114 are typed tile by tile, and each wrong
            // answer uses the same letters in another order.
            case 10108: type(page, right ? "name" : "mean"); tap(page.findViewById(R.id.btOK)); break;
            // Hinted blanks take one word per blank, filled by fill in blank order.
            case 10110: fill(page, right ? new String[]{"bye", "name"} : new String[]{"bye", "mane"}); break;
            case 10111: fill(page, right ? new String[]{"Hello", "Miss"} : new String[]{"Hell", "Mis"}); break;
            case 10112: fill(page, right ? new String[]{"name", "is"} : new String[]{"mane", "is"}); break;
            case 10113: type(page, right ? "eo" : "oe"); tap(page.findViewById(R.id.btOK)); break;
            case 10114: type(page, right ? "ae" : "ea"); tap(page.findViewById(R.id.btOK)); break;
            // Reading items tap one option label per question, then OK.
            case 10115: choose(page, right ? new String[]{"A. Mike", "B. boy", "C. Miss White"} : new String[]{"B. Miss White", "B. boy", "A. Sarah"}); break;
            case 10116: choose(page, right ? new String[]{"A. name", "B. friend", "A. Goodbye"} : new String[]{"B. bag", "B. friend", "B. Yes"}); break;
            case 10109:
                // Grants the microphone permission before each press of record.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
                int before = scored.getAsInt();
                page.findViewById(R.id.rlRecord).performClick();
                // Done when the server has scored one more recording and the page shows its score
                // line.
                AppRun.until(() -> scored.getAsInt() > before && ((TextView) page.findViewById(R.id.tvScore)).getText().toString().startsWith("得分"));
                break;
            default: break;
        }
        AppRun.until(() -> true);
    }

    static View child(View page, int id, int index) {
        // An index past the last child makes getChildAt return null, and the following tap then
        // throws.
        return ((ViewGroup) page.findViewById(id)).getChildAt(index);
    }

    static View withTag(View root, Object tag) {
        // Searches depth-first and returns the first non-group view whose tag equals the given
        // one; a boxed Integer matches only Integer tags of the same value.
        if (tag.equals(root.getTag()) && !(root instanceof ViewGroup)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withTag(((ViewGroup) root).getChildAt(i), tag);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The first shown text view under root reading exactly text. */
    static TextView find(View root, String text) {
        // Invisible and gone views are skipped together with their subtrees, and the text is
        // trimmed before comparing; with duplicate texts, the earliest in tree order wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void blanks(View root, String text, List<View> out, boolean clickable) {
        if (root.getVisibility() != View.VISIBLE) return;
        // Works in two modes: with clickable, it collects every visible TextView that has a click
        // listener; otherwise, every visible one whose text starts with text, where "" matches
        // all. In clickable mode text is never read, so null may be passed.
        if (root instanceof TextView && (clickable ? root.hasOnClickListeners() : ((TextView) root).getText().toString().startsWith(text))) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) blanks(((ViewGroup) root).getChildAt(i), text, out, clickable);
        }
    }

    /** A finger's tap: a click where the view listens for clicks, else down and up on it. */
    static void tap(View v) {
        // Without listeners, the touch lands at (1, 1) in the view's own coordinates, with 50 ms
        // from down to up.
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        AppRun.until(() -> true);
    }

    /** Letter tiles of the page's pad, one a letter. */
    static void type(View page, String letters) {
        // A letter with no visible tile makes find return null, and tap then throws.
        for (char c : letters.toCharArray()) tap(find(page.findViewById(R.id.llLetters), String.valueOf(c)));
    }

    /** Each blank of a hinted-blank page: select it, type its word; then OK. */
    static void fill(View page, String[] words) {
        List<View> list = new ArrayList<>();
        // Blanks are the clickable text views under llQuestions in tree order; the i-th word goes
        // to the i-th blank, and more words than blanks throws.
        blanks(page.findViewById(R.id.llQuestions), null, list, true);
        for (int i = 0; i < words.length; i++) {
            list.get(i).performClick();
            AppRun.until(() -> true);
            type(page, words[i]);
        }
        tap(page.findViewById(R.id.btOK));
    }

    static void choose(View page, String[] options) {
        // Each option text is matched at its first visible occurrence, so a label shared by two
        // questions would hit the earlier one.
        for (String o : options) tap(find(page.findViewById(R.id.llQuestions), o));
        tap(page.findViewById(R.id.btOK));
    }

    /** Drags each word's chip onto the page's blanks, in order. */
    static void dragWords(View page, String[] words) {
        for (int i = 0; i < words.length; i++) {
            List<View> list = new ArrayList<>();
            // Rescans before each drop and drops on the first view still reading _____, so the
            // words land in order only as long as filled blanks stop matching.
            blanks(page, "_____", list, false);
            // The chip is found by its exact text among wwAnswer's visible views.
            drag(page.findViewById(R.id.rlDrag), find(page.findViewById(R.id.wwAnswer), words[i]), list.get(0));
        }
    }

    static void drag(View layout, View from, View to) {
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationOnScreen(a);
        to.getLocationOnScreen(b);
        // The finger goes from the chip's centre to the blank's centre in screen positions: down,
        // one move, then up, 50 ms apart, all sent to the rlDrag layout rather than to the chip.
        float ax = a[0] + from.getWidth() / 2f, ay = a[1] + from.getHeight() / 2f;
        float bx = b[0] + to.getWidth() / 2f, by = b[1] + to.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bx, by, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bx, by, 0));
        AppRun.until(() -> true);
    }
}
