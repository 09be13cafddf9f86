package com.cysaren.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cysaren.cz.application.MainApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.annotation.GraphicsMode;

/**
 * The word, phonetics, letters, picture-book and game columns, each job run from the
 * start as a user does, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordJobsTest {
    AppRun run;
    /** Whether the child at the microphone reads aloud (else the room is silent). */
    static boolean loud = true;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Reset because the field is static and a test may leave it false.
        loud = true;
        // the microphone: a child reading, a steady 440 Hz tone at half loudness
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter kept across reads, so the tone runs on without a jump between
            // buffers.
            long t;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Fills 16-bit little-endian samples with no sleep, so every read returns at once
                // with size bytes.
                for (int i = 0; i + 1 < size; i += 2, t++) {
                    // Amplitude 16000 against the 16-bit maximum of 32767; with loud false every
                    // sample is 0. loud is read per sample, so flipping it between takes changes
                    // the very next buffer.
                    short v = (short) (loud ? 16000 * Math.sin(2 * Math.PI * 440 * t / 16000.0) : 0);
                    buffer[offset + i] = (byte) v;
                    buffer[offset + i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // requests still under way finish here, not in the next test's looper
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) com.cysaren.app.utilitis.ErrorBookRequest.cachedExecutor;
        // getActiveCount counts threads busy with a task; waiting for 0 lets requests started by
        // this test end before run.stop.
        AppRun.until(() -> pool.getActiveCount() == 0);
        // The static source would otherwise feed the next test's recordings.
        ShadowAudioRecord.clearSource();
        run.stop();
    }

    /** The fragment the navigation host shows now. */
    static Fragment current(MainActivity home) {
        // The page shown is the primary navigation fragment of the host fragment's child manager;
        // it can be null before a destination is set.
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Waits until the screen shows a fragment of the given type and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T screen(MainActivity home, Class<T> type) {
        // Both the type and a created view are needed, since a fragment can be primary before its
        // view exists.
        AppRun.until(() -> type.isInstance(current(home)) && current(home).getView() != null);
        // The unchecked cast holds because isInstance was checked in the wait.
        return (T) current(home);
    }

    /** Taps the item of a list or grid whose row shows the given text. */
    static void tap(AdapterView<?> list, String label) {
        // Waits for the adapter to fill; on an empty list the search below would fail at once.
        AppRun.until(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            // A fresh row is built from the adapter for each item, not taken from the list's
            // children, so items off screen are found too. The label is matched as a substring, so
            // an empty label picks item 0.
            View row = list.getAdapter().getView(i, null, list);
            if (AppRun.texts(row).contains(label)) {
                // The item id comes from the adapter, as a real tap would pass it.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                AppRun.until(() -> true);
                return;
            }
        }
        // No row matched: the test fails with the list's count.
        throw new AssertionError("no item " + label + " in " + list.getCount());
    }

    /** Word study: units, word list, the last word of unit 1 through its word page, reading aloud (recorded, scored by the stand-in), spelling, both practice pages and the finish page, whose next unit opens unit 2. */
    @Test
    public void wordStudy() throws Exception {
        MainActivity home = AppRun.startToHome();
        tap(home.findViewById(R.id.gvFunctions), "单词学习");
        com.cysaren.cz.columns.word.WordUnit units = screen(home, com.cysaren.cz.columns.word.WordUnit.class);
        // The unit grid fills from the server's answer.
        AppRun.until(() -> units.gridView.getCount() > 0);
        AppRun.show("word units", units.getView());
        tap(units.gridView, "Hello!");
        com.cysaren.cz.columns.word.WordList list = screen(home, com.cysaren.cz.columns.word.WordList.class);
        // The word list shows a loading popup; popupWindow null means it is gone and the rows are
        // final.
        AppRun.until(() -> list.wordListView.getCount() > 0 && list.popupWindow == null);
        AppRun.show("word list", list.getView());
        // a row taken over by a word whose picture is still downloading shows no other word's
        // picture, and that picture does not land on the row once it shows its own word again
        android.widget.Adapter words = list.wordListView.getAdapter();
        // A row view for item 0, later re-bound by passing it back as convertView, as a scrolling
        // list does.
        View row = words.getView(0, null, list.wordListView);
        android.widget.ImageView picture = row.findViewById(R.id.ivWord);
        AppRun.until(() -> picture.getDrawable() != null);
        // Item 1's picture file is imagePath4 plus the word's hash; deleting it forces a download
        // when a row binds item 1.
        java.io.File second = new java.io.File(list.imagePath4 + ((app.data.ReadingProgress) words.getItem(1)).hash);
        assertTrue(second.delete());
        // Bound to item 1 while that picture downloads, the row must not keep word 0's drawable.
        words.getView(1, row, list.wordListView);
        assertEquals(null, picture.getDrawable());
        // Back on item 0, its own picture is set at once from the file on disk.
        words.getView(0, row, list.wordListView);
        android.graphics.drawable.Drawable own = picture.getDrawable();
        // Once item 1's picture has arrived, the row still shows word 0's drawable: the late
        // download is not applied to a row that shows another word.
        AppRun.until(() -> second.length() > 0);
        AppRun.until(() -> true);
        assertTrue(own != null && picture.getDrawable() == own);
        // the last word of the unit, studied through every page to the finish page
        int last = list.wordListView.getCount() - 1;
        // Item id 0 is passed; the click is for the last position.
        list.wordListView.performItemClick(list.wordListView.getAdapter().getView(last, null, list.wordListView), last, 0);
        com.cysaren.cz.columns.word.WordMain main = screen(home, com.cysaren.cz.columns.word.WordMain.class);
        // bookKey is the word's spelling, used below to tap its letters and to match the toast.
        String word = main.currentWord.bookKey;
        AppRun.show("word main", main.getView());
        // ivAudio0 plays the word's sound.
        main.getView().findViewById(R.id.ivAudio0).performClick();
        AppRun.until(() -> true);
        // Adds the word to the word book; the toast names it.
        main.getView().findViewById(R.id.btAddword).performClick();
        AppRun.until(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains(word));
        main.nextButton.performClick();
        com.cysaren.cz.columns.word.WordRead read = screen(home, com.cysaren.cz.columns.word.WordRead.class);
        // Granted directly, so the record tap starts recording without a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        read.getView().findViewById(R.id.rlRecord).performClick();
        AppRun.until(() -> read.scorePanel.getVisibility() == View.VISIBLE && read.scoreText.getText().length() > 0);
        AppRun.show("word read, scored", read.getView());
        assertEquals("得分：3.5", read.scoreText.getText().toString());
        assertEquals(35, read.currentWord.lastOffset);
        assertEquals("3.5", run.server.data.submitted("speechscore").get(0).get("score").getAsString());
        read.nextButton.performClick();
        com.cysaren.cz.columns.word.WordWrite write = screen(home, com.cysaren.cz.columns.word.WordWrite.class);
        // Each letter tile is found by its text, ignoring case, and tapped in the word's order.
        for (char c : word.toCharArray()) {
            touch(withText(write.getView().findViewById(R.id.llLetters), String.valueOf(c)));
        }
        touch(write.getView().findViewById(R.id.btOK));
        assertTrue(AppRun.show("word write, graded", write.getView()).contains("得分：100.0"));
        write.nextButton.performClick();
        com.cysaren.cz.columns.word.WordExercise1 ex1 = screen(home, com.cysaren.cz.columns.word.WordExercise1.class);
        AppRun.show("practice 1", ex1.getView());
        // The answer is the index of the right item among itemsLayout's children.
        touch(ex1.itemsLayout.getChildAt(Integer.parseInt(ex1.currentQuestion.answer)));
        AppRun.show("practice 1, answered", ex1.getView());
        ex1.nextButton.performClick();
        com.cysaren.cz.columns.word.WordExercise2 ex2 = screen(home, com.cysaren.cz.columns.word.WordExercise2.class);
        AppRun.show("practice 2", ex2.getView());
        String answer = ex2.currentExercise.answer;
        // The answer's part before ^ is an integer, matched against view tags by equals on a boxed
        // Integer.
        touch(withTag(ex2.questionLayout, Integer.parseInt(answer.substring(0, answer.indexOf('^')))));
        AppRun.show("practice 2, answered", ex2.getView());
        ex2.nextButton.performClick();
        com.cysaren.cz.columns.word.WordFinish finish = screen(home, com.cysaren.cz.columns.word.WordFinish.class);
        AppRun.show("finish", finish.getView());
        // The fourth wordscore post carries all four scores in tenths: read 35 from 3.5, and 1000
        // for each 100.0.
        com.google.gson.JsonObject scores = run.server.data.submitted("wordscore").get(3);
        assertEquals("35 1000 1000 1000", scores.get("readscore") + " " + scores.get("writescore") + " "
                + scores.get("ex1score") + " " + scores.get("ex2score"));
        assertTrue(AppRun.texts(finish.getView()).contains("18.8%"));
        finish.nextButton.performClick();
        screen(home, com.cysaren.cz.columns.word.WordList.class);
        // The finish page's next button opens the next unit's word list.
        assertEquals("Unit 2", MainApp.adManager.lastUnit.unitname);
    }

    /** Word book: two pages of saved words; a word opens on the word page (video, synonym analysis, word group) and leaves the book. */
    @Test
    public void wordBook() throws Exception {
        // an earlier session saved every word of the book (21: two pages of 20)
        for (com.google.gson.JsonElement w : run.server.data.array("wordWords")) {
            // Each seeded entry is a wordbook post for user 1001 with the word's id and unit, as
            // if saved in an earlier session.
            com.google.gson.JsonObject entry = new com.google.gson.JsonObject();
            entry.addProperty("userid", "1001");
            entry.addProperty("wordid", w.getAsJsonObject().get("id").getAsInt());
            entry.addProperty("unitid", w.getAsJsonObject().get("unit").getAsInt());
            run.server.data.submit("wordbook", entry);
        }
        MainActivity home = AppRun.startToHome();
        home.findViewById(R.id.llWordBook).performClick();
        com.cysaren.cz.columns.danci.WordBook book = screen(home, com.cysaren.cz.columns.danci.WordBook.class);
        // Waits for the rows and for the loading popup to close.
        AppRun.until(() -> book.lvWords.getCount() > 0 && book.popupWindow == null);
        // 20 words a page, so 21 words make two pages.
        assertTrue(AppRun.show("word book", book.getView()).startsWith("单词本（1/2页）\nhello\n"));
        assertEquals(20, book.lvWords.getCount());
        book.tvNextPage.performClick();
        // Page 2 holds the single remaining word.
        AppRun.until(() -> book.lvWords.getCount() == 1 && book.popupWindow == null);
        assertTrue(AppRun.texts(book.getView()).startsWith("单词本（2/2页）\ncake\n"));
        book.tvPrefPage.performClick();
        AppRun.until(() -> book.lvWords.getCount() == 20);
        tap(book.lvWords, "hello");
        com.cysaren.cz.columns.word.WordMain main = screen(home, com.cysaren.cz.columns.word.WordMain.class);
        // Opened from the book, the word page counts its position over all 21 words and names the
        // word's unit.
        assertTrue(AppRun.show("word book word", main.getView()).startsWith("单词本（第1/21个）\nhello\n(来自：Unit 1 Hello!）"));
        // the word's video, streamed through the cache proxy, plays in place of the picture
        assertEquals(View.VISIBLE, main.playVideoButton.getVisibility());
        main.playVideoButton.performClick();
        AppRun.until(() -> main.videoView.isPlaying());
        assertTrue(String.valueOf(shadowOf(main.videoView).getVideoURIString()).contains("v_hello.mp4"));
        // the synonym analysis and a word group, each in a dialog from the server's answer
        android.app.Dialog before = AppRun.latestDialog();
        // containing finds the text view that includes 查看辨析; the tap fetches the analysis and
        // shows it in a dialog.
        containing(main.getView(), "查看辨析").performClick();
        // The dialog held before the tap is compared, so one left from earlier is not taken for
        // the new one.
        AppRun.until(() -> AppRun.latestDialog() != before && AppRun.latestDialog().isShowing());
        android.app.Dialog similar = AppRun.latestDialog();
        assertTrue(AppRun.show("similar words", similar.getWindow().getDecorView()).contains("近义词辨析:"));
        similar.dismiss();
        containing(main.getView(), "打招呼").performClick();
        AppRun.until(() -> AppRun.latestDialog() != similar && AppRun.latestDialog().isShowing());
        assertTrue(AppRun.show("word group", AppRun.latestDialog().getWindow().getDecorView()).contains("打招呼"));
        AppRun.latestDialog().dismiss();
        // From the book the same button removes the word.
        main.getView().findViewById(R.id.btAddword).performClick();
        AppRun.until(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("hello"));
        assertEquals("移出单词“hello”成功。", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // 21 seeded, one removed.
        assertEquals(20, run.server.data.submitted("wordbook").size());
    }

    /** Memorise words: a unit chosen, its cards; spelling with a peek, 很熟悉 (level 5) drops the word, reading aloud is scored, settings. */
    @Test
    public void memoriseWords() throws Exception {
        MainActivity home = AppRun.startToHome();
        tap(home.findViewById(R.id.gvFunctions), "爱背单词");
        com.cysaren.cz.columns.readrecord.AbdcUnit units = screen(home, com.cysaren.cz.columns.readrecord.AbdcUnit.class);
        AppRun.until(() -> units.unitListView.getCount() > 0);
        AppRun.show("abdc units", units.getView());
        tap(units.unitListView, "Hello!");
        // Selecting the unit shows 4 words not yet learned.
        assertTrue(AppRun.show("abdc units, checked", units.getView()).contains("没背过(4)"));
        units.getView().findViewById(R.id.btStart).performClick();
        com.cysaren.cz.columns.readrecord.AbdcMain main = screen(home, com.cysaren.cz.columns.readrecord.AbdcMain.class);
        // wordLoaded turns true once the first card's word is in place.
        AppRun.until(() -> main.wordLoaded);
        assertTrue(AppRun.show("abdc main", main.getView()).startsWith("爱背单词（第1/4个）\nhello\n"));
        main.audio0Icon.performClick();
        AppRun.until(() -> true);
        // The spelling dialog hides the word until 点此偷看 is tapped.
        main.spellButton.performClick();
        AppRun.until(() -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        android.app.Dialog spell = AppRun.latestDialog();
        assertTrue(AppRun.show("abdc spell", spell.getWindow().getDecorView()).startsWith("点此偷看\n"));
        spell.findViewById(R.id.tvSpy).performClick();
        AppRun.until(() -> true);
        assertTrue(AppRun.texts(spell.getWindow().getDecorView()).startsWith("hello\n"));
        spell.findViewById(R.id.btBack).performClick();
        AppRun.until(() -> !spell.isShowing());
        // level3Button posts word level 5.
        main.level3Button.performClick();
        AppRun.until(() -> run.server.data.submitted("wordlevel").size() > 0);
        // level 5 (很熟悉) drops the word: 3 left, the next one shown
        assertTrue(AppRun.show("abdc level 5", main.getView()).startsWith("爱背单词（第1/3个）\nhi\n"));
        assertEquals(5, run.server.data.submitted("wordlevel").get(0).get("wordlevel").getAsInt());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        main.readButton.performClick();
        // The reading dialog is told from the spelling one by identity.
        AppRun.until(() -> AppRun.latestDialog() != spell && AppRun.latestDialog().isShowing());
        android.app.Dialog read = AppRun.latestDialog();
        read.findViewById(R.id.rlRecord).performClick();
        AppRun.until(() -> ((TextView) read.findViewById(R.id.tvScore)).getText().length() > 0);
        assertTrue(AppRun.show("abdc read", read.getWindow().getDecorView()).contains("得分：3.5"));
        read.findViewById(R.id.btBack).performClick();
        AppRun.until(() -> !read.isShowing());
        main.getView().findViewById(R.id.ivMenu).performClick();
        AppRun.until(() -> AppRun.latestDialog() != read && AppRun.latestDialog().isShowing());
        // The menu opens the settings dialog.
        assertTrue(AppRun.show("abdc settings", AppRun.latestDialog().getWindow().getDecorView()).startsWith("字母拼读发音\n"));
    }

    /** Word videos: units, the videos of unit 1, the portrait player on the first. */
    @Test
    public void wordVideos() throws Exception {
        MainActivity home = AppRun.startToHome();
        tap(home.findViewById(R.id.gvFunctions), "单词精讲");
        com.cysaren.cz.columns.wordvideo.WordvideoUnit units = screen(home, com.cysaren.cz.columns.wordvideo.WordvideoUnit.class);
        AppRun.until(() -> units.unitListView.getCount() > 0);
        AppRun.show("word video units", units.getView());
        tap(units.unitListView, "Hello!");
        com.cysaren.cz.columns.wordvideo.WordvideoList list = screen(home, com.cysaren.cz.columns.wordvideo.WordvideoList.class);
        AppRun.until(() -> list.listView.getCount() > 0);
        AppRun.show("word video list", list.getView());
        // An empty label matches the first video.
        tap(list.listView, "");
        // The player is an activity started from the list, reached through AppRun.follow.
        com.cysaren.cz.columns.wordvideo.FilmPlayPortrait player = AppRun.follow(home, com.cysaren.cz.columns.wordvideo.FilmPlayPortrait.class);
        AppRun.until(() -> true);
        assertTrue(AppRun.show("player", player.getWindow().getDecorView()).contains("hello"));
        // The player is given a local .mp4 path.
        assertTrue(shadowOf(player.videoView).getVideoPath().endsWith(".mp4"));
    }

    /** Phonetics: vowel and consonant tabs, a locked symbol, the intro video, a free symbol through its page, read page, follow-read (recorded and scored), exercise and tongue twisters. */
    @Test
    public void phonetics() throws Exception {
        MainActivity home = AppRun.startToHome();
        tap(home.findViewById(R.id.gvFunctions), "国际音标");
        com.cysaren.cz.columns.phonetic.PhoneticHome ph = screen(home, com.cysaren.cz.columns.phonetic.PhoneticHome.class);
        // The vowel tab is shown first.
        assertTrue(AppRun.show("phonetic home", ph.getView()).contains("iː\nɪ\ne\næ\n"));
        ph.getView().findViewById(R.id.fuyin_bt).performClick();
        assertTrue(AppRun.show("phonetic home, consonants", ph.getView()).contains("p\nb\nt\n"));
        ph.getView().findViewById(R.id.yuanyin_bt).performClick();
        // A locked symbol opens the buy prompt instead of its page.
        ph.getView().findViewById(R.id.tv_50438).performClick();
        AppRun.until(() -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        assertTrue(AppRun.show("locked", AppRun.latestDialog().getWindow().getDecorView()).contains("您尚未购买"));
        AppRun.latestDialog().dismiss();
        ph.getView().findViewById(R.id.jieshao_bt).performClick();
        com.cysaren.cz.columns.phonetic.PhoneticYulan intro = screen(home, com.cysaren.cz.columns.phonetic.PhoneticYulan.class);
        // The intro video is checked once its path has been set.
        AppRun.until(() -> shadowOf(intro.videoView).getVideoPath() != null);
        assertTrue(shadowOf(intro.videoView).getVideoPath(), shadowOf(intro.videoView).getVideoPath().contains("ph_intro"));
        intro.getView().findViewById(R.id.continue_bt).performClick();
        ph = screen(home, com.cysaren.cz.columns.phonetic.PhoneticHome.class);
        // A free symbol opens its page.
        ph.getView().findViewById(R.id.tv_50435).performClick();
        com.cysaren.cz.columns.phonetic.PhoneticMain pm = screen(home, com.cysaren.cz.columns.phonetic.PhoneticMain.class);
        assertTrue(AppRun.show("phonetic main", pm.getView()).contains("see\ntea\n"));
        pm.getView().findViewById(R.id.continue_bt).performClick();
        com.cysaren.cz.columns.phonetic.PhoneticRead pr = screen(home, com.cysaren.cz.columns.phonetic.PhoneticRead.class);
        assertTrue(AppRun.show("phonetic read", pr.getView()).startsWith("see\n/siː/\ntea\n"));
        pr.getView().findViewById(R.id.continue_bt).performClick();
        com.cysaren.cz.columns.phonetic.PhoneticFollow pf = screen(home, com.cysaren.cz.columns.phonetic.PhoneticFollow.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        android.widget.ListView rows = pf.getView().findViewById(R.id.lvPhoneticFollow);
        // Rows exist only after the list is laid out.
        AppRun.until(() -> rows.getChildCount() > 0);
        // the child reads the word for as long as it takes: a good score, kept ten times, the top rating
        ReadingJobsTest.speak();
        // fayin_iv records a follow-read of the first row.
        rows.getChildAt(0).findViewById(R.id.fayin_iv).performClick();
        // The item's timeout and url are filled once the take is scored; timeout holds ten times
        // the score, for example 8.5 gives 85.
        AppRun.until(() -> ((app.data.DownloadTask) pf.followItems.get(0)).timeout >= 0
                && ((app.data.DownloadTask) pf.followItems.get(0)).url != null);
        String said = run.server.data.submitted("speechscore").get(0).get("score").getAsString();
        assertEquals((int) (10 * Double.parseDouble(said)), ((app.data.DownloadTask) pf.followItems.get(0)).timeout);
        assertTrue(said, Double.parseDouble(said) >= 8);
        // The top rating image shows and the lower one stays hidden.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_s6).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.iv_s2).getVisibility());
        // The reference text sent for scoring is the word followed by its symbol.
        assertEquals("speechscore", "see /siː/", run.server.data.submitted("speechscore").get(0).get("reftext").getAsString());
        pf.getView().findViewById(R.id.continue_bt).performClick();
        com.cysaren.cz.columns.phonetic.PhoneticExercise pe = screen(home, com.cysaren.cz.columns.phonetic.PhoneticExercise.class);
        AppRun.show("phonetic exercise", pe.getView());
        // Choosing see shows it as option C with its symbol.
        tap(pe.optionList, "see");
        assertTrue(AppRun.show("phonetic exercise, answered", pe.getView()).contains("C. see\n/siː/"));
        pe.getView().findViewById(R.id.continue_bt).performClick();
        com.cysaren.cz.columns.phonetic.PhoneticSayfast fast = screen(home, com.cysaren.cz.columns.phonetic.PhoneticSayfast.class);
        assertTrue(AppRun.show("tongue twisters", fast.getView()).contains("Three green trees see the sea."));
    }

    /** Letters (locked and free units, words, letter page with recording and score) and phonics blending (home, page). */
    @Test
    public void letters() throws Exception {
        MainActivity home = AppRun.startToHome();
        // Navigates straight to the destination by its id.
        home.navController.navigate(R.id.id_letterunit);
        com.cysaren.cz.columns.letter.LetterUnit units = screen(home, com.cysaren.cz.columns.letter.LetterUnit.class);
        AppRun.until(() -> units.unitGrid.getCount() > 0);
        assertEquals("字母 Aa\n字母 Bb\n字母 Cc\n", AppRun.show("letter units", units.getView()));
        // Cc is a paid unit and opens the buy prompt; Aa is free.
        tap(units.unitGrid, "字母 Cc");
        AppRun.until(() -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        assertTrue(AppRun.show("letter locked", AppRun.latestDialog().getWindow().getDecorView()).contains("您尚未购买"));
        AppRun.latestDialog().dismiss();
        tap(units.unitGrid, "字母 Aa");
        com.cysaren.cz.columns.letter.LetterWords words = screen(home, com.cysaren.cz.columns.letter.LetterWords.class);
        AppRun.until(() -> words.wordGrid.getCount() > 0 && words.popupWindow == null);
        assertTrue(AppRun.show("letter words", words.getView()).contains("apple\n"));
        // An empty label picks the first word.
        tap(words.wordGrid, "");
        com.cysaren.cz.columns.letter.LetterMain main = screen(home, com.cysaren.cz.columns.letter.LetterMain.class);
        AppRun.show("letter main", main.getView());
        main.playVideoImage.performClick();
        AppRun.until(() -> true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        main.nextButton.performClick();
        AppRun.show("letter main, read", main.getView());
        main.recordLayout.performClick();
        AppRun.until(() -> main.scoreText.getText().length() > 0);
        assertTrue(AppRun.show("letter main, scored", main.getView()).contains("得分：3.5"));

        home.navController.navigate(R.id.id_pinduhome);
        com.cysaren.cz.columns.pindu.PDHome pd = screen(home, com.cysaren.cz.columns.pindu.PDHome.class);
        AppRun.until(() -> pd.listView.getCount() > 0);
        assertEquals("短元音 a\n短元音 e\n短元音 i\n", AppRun.show("phonics home", pd.getView()));
        tap(pd.listView, "短元音 a");
        com.cysaren.cz.columns.pindu.PDMain pm = screen(home, com.cysaren.cz.columns.pindu.PDMain.class);
        AppRun.until(() -> pm.gridView.getCount() > 0);
        assertTrue(AppRun.show("phonics page", pm.getView()).contains("cat\nhat\nbat\nmat"));
    }

    /** Picture books: shelf (second book locked), pages whose sentences play and are scored, the word list, link game, word page, reading and spelling. */
    @Test
    public void pictureBooks() throws Exception {
        MainActivity home = AppRun.startToHome();
        home.navController.navigate(R.id.id_huibenhome);
        com.cysaren.cz.columns.dorralin.hbHome books = screen(home, com.cysaren.cz.columns.dorralin.hbHome.class);
        AppRun.until(() -> books.gridView.getCount() > 0);
        assertEquals(2, books.gridView.getCount());
        // the shelf shows covers only: the second book is locked, the first opens
        books.gridView.performItemClick(books.gridView.getChildAt(1), 1, 0);
        AppRun.until(() -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        assertTrue(AppRun.show("book locked", AppRun.latestDialog().getWindow().getDecorView()).contains("您尚未购买"));
        AppRun.latestDialog().dismiss();
        books.gridView.performItemClick(books.gridView.getChildAt(0), 0, 0);
        com.cysaren.cz.columns.dorralin.hbMain main = screen(home, com.cysaren.cz.columns.dorralin.hbMain.class);
        AppRun.until(() -> main.pageViews != null && main.pageViews.size() > 0);
        assertTrue(AppRun.show("picture book", main.getView()).startsWith("1/2\n"));
        // The sentence list sits inside the page pager; find returns the first ListView under it,
        // depth first.
        android.widget.ListView sentences = (android.widget.ListView) find(main.vpCards, android.widget.ListView.class);
        AppRun.until(() -> sentences.getChildCount() > 0);
        // ll1 plays the sentence.
        sentences.getChildAt(0).findViewById(R.id.ll1).performClick();
        AppRun.until(() -> true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // record_iv records the take and submits it for scoring; the score panel then shows.
        sentences.getChildAt(0).findViewById(R.id.record_iv).performClick();
        AppRun.until(() -> run.server.data.submitted("speechscore").size() > 0);
        AppRun.until(() -> sentences.getChildAt(0).findViewById(R.id.score_ll).getVisibility() == View.VISIBLE);
        assertEquals("This is my father.", run.server.data.submitted("speechscore").get(0).get("reftext").getAsString());
        main.getView().findViewById(R.id.llMenu).performClick();
        com.cysaren.cz.columns.dorralin.hbWordList words = screen(home, com.cysaren.cz.columns.dorralin.hbWordList.class);
        AppRun.until(() -> words.wordListView.getCount() > 0);
        assertTrue(AppRun.show("picture book words", words.getView()).contains("father\nn. 父亲；爸爸\n"));
        words.getView().findViewById(R.id.btPlay).performClick();
        com.cysaren.cz.columns.dorralin.hbGameLink game = screen(home, com.cysaren.cz.columns.dorralin.hbGameLink.class);
        AppRun.show("picture book link game", game.getView());
        // Each word and its meaning are tapped through their text views' parents, which take the
        // touches; four pairs finish the game.
        for (String[] pair : new String[][] {{"father", "n. 父亲；爸爸"}, {"mother", "n. 母亲；妈妈"},
                {"family", "n. 家；家庭"}, {"love", "v. 爱"}}) {
            touch((View) withText(game.getView(), pair[0]).getParent());
            touch((View) withText(game.getView(), pair[1]).getParent());
        }
        AppRun.until(() -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        assertTrue(AppRun.show("picture book link game, done", game.getView()).contains("正确率  100.00%"));
        AppRun.show("link game result", AppRun.latestDialog().getWindow().getDecorView());
        AppRun.latestDialog().dismiss();
        // Back from the game returns to the word list.
        game.getView().findViewById(R.id.ivBack).performClick();
        com.cysaren.cz.columns.dorralin.hbWordList words2 = screen(home, com.cysaren.cz.columns.dorralin.hbWordList.class);
        AppRun.until(() -> words2.wordListView.getCount() > 0);
        // An empty label picks the first word, father.
        tap(words2.wordListView, "");
        com.cysaren.cz.columns.dorralin.hbWordMain wm = screen(home, com.cysaren.cz.columns.dorralin.hbWordMain.class);
        assertTrue(AppRun.show("picture book word", wm.getView()).startsWith("趣背单词（第1/4个）\nfather\n"));
        wm.audioIcon.performClick();
        AppRun.until(() -> true);
        wm.nextButton.performClick();
        com.cysaren.cz.columns.dorralin.hbWordRead wr = screen(home, com.cysaren.cz.columns.dorralin.hbWordRead.class);
        wr.getView().findViewById(R.id.rlRecord).performClick();
        AppRun.until(() -> wr.scoreText.getText().length() > 0);
        assertTrue(AppRun.show("picture book read", wr.getView()).contains("得分：3.5"));
        wr.nextButton.performClick();
        com.cysaren.cz.columns.dorralin.hbWordWrite ww = screen(home, com.cysaren.cz.columns.dorralin.hbWordWrite.class);
        // item.title is the word; its letters are tapped in order.
        for (char c : ww.item.title.toCharArray()) {
            touch(withText(ww.getView().findViewById(R.id.llLetters), String.valueOf(c)));
        }
        touch(ww.getView().findViewById(R.id.btOK));
        // The graded word is shown letter by letter, each followed by a space.
        assertTrue(AppRun.show("picture book write, graded", ww.getView()).contains("f a t h e r \n"));
        assertTrue(AppRun.texts(ww.getView()).contains("得分：100.0"));
    }

    /** Games: link game and crossword on unit 1, each played to the end and its result submitted. */
    @Test
    public void games() throws Exception {
        MainActivity home = AppRun.startToHome();
        home.findViewById(R.id.llGames).performClick();
        com.cysaren.cz.columns.games.gameHome gh = screen(home, com.cysaren.cz.columns.games.gameHome.class);
        // The game parameters must be loaded before the home's two entries are read.
        AppRun.until(() -> MainApp.adManager.gameParamsLoaded);
        assertEquals("单词连连看\n单词填字\n", AppRun.show("game home", gh.getView()));
        gh.linkLayout.performClick();
        com.cysaren.cz.columns.games.gameUnit gu = screen(home, com.cysaren.cz.columns.games.gameUnit.class);
        android.widget.GridView units = gu.getView().findViewById(R.id.gvGameUnit);
        AppRun.until(() -> units.getCount() > 0 && gu.popupWindow == null);
        // Unit 1 with no results yet shows -- twice.
        assertTrue(AppRun.show("game units", gu.getView()).contains("Unit 1\n--\n--\n"));
        units.performItemClick(units.getChildAt(0), 0, 0);
        com.cysaren.cz.columns.games.gameLink link = screen(home, com.cysaren.cz.columns.games.gameLink.class);
        AppRun.until(() -> link.cards != null && link.cards.size() > 0 && link.popupWindow == null);
        // Eight cards, that is four pairs.
        assertEquals(8, link.cards.size());
        // Kept so the wait below can tell the game's own finish dialog apart.
        android.app.Dialog beforeDone = AppRun.latestDialog();
        for (app.game.ui.DialogViewHolder a : link.cards) {
            for (app.game.ui.DialogViewHolder b : link.cards) {
                // Two different cards whose title and message agree form a pair; the nested loops
                // visit each pair in both orders.
                if (a != b && a.contentView == 0 && b.contentView == 0 && a.title.equals(b.title) && a.message.equals(b.message)) {
                    touch(a.layout);
                    touch(b.layout);
                }
            }
        }
        AppRun.until(() -> run.server.data.submitted("gameresult").size() > 0);
        assertTrue(AppRun.show("link game, done", link.getView()).contains("正确率  100.00%"));
        com.google.gson.JsonObject result = run.server.data.submitted("gameresult").get(0);
        // rate 10000 is 100.00% in hundredths; gametype is 0 for the link game and 1 for the
        // crossword below.
        assertEquals("101 10000 0", result.get("unitid") + " " + result.get("rate") + " " + result.get("gametype"));
        // the game's own finish dialog, not one shown before it
        AppRun.until(() -> AppRun.latestDialog() != beforeDone && AppRun.latestDialog().isShowing());
        android.app.Dialog done = AppRun.latestDialog();
        // 返回 in the finish dialog leads back to the unit page.
        withText(done.getWindow().getDecorView(), "返回").performClick();
        com.cysaren.cz.columns.games.gameUnit back = screen(home, com.cysaren.cz.columns.games.gameUnit.class);
        // up goes by the page the activity holds as current, once its loading popup is gone
        AppRun.until(() -> home.fragment == back && back.popupWindow == null);
        home.onSupportNavigateUp();
        com.cysaren.cz.columns.games.gameHome gh2 = screen(home, com.cysaren.cz.columns.games.gameHome.class);
        gh2.crossWordLayout.performClick();
        com.cysaren.cz.columns.games.gameUnit gu2 = screen(home, com.cysaren.cz.columns.games.gameUnit.class);
        android.widget.GridView units2 = gu2.getView().findViewById(R.id.gvGameUnit);
        AppRun.until(() -> units2.getCount() > 0 && gu2.popupWindow == null);
        units2.performItemClick(units2.getChildAt(0), 0, 0);
        com.cysaren.cz.columns.games.gameCross cross = screen(home, com.cysaren.cz.columns.games.gameCross.class);
        AppRun.until(() -> cross.tileViews.size() > 0);
        // Slots whose tag state is 1 take a tile; for each one the first visible tile with the
        // slot's label is dragged onto it.
        for (TextView slot : cross.slotViews) {
            app.game.ui.GridCellTag tag = (app.game.ui.GridCellTag) slot.getTag();
            if (tag.state != 1) {
                continue;
            }
            for (TextView tile : cross.tileViews) {
                if (tile.getVisibility() == View.VISIBLE && tile.getText().toString().equals(tag.label)) {
                    drag(cross.gameView, tile, slot);
                    // One tile per slot, so a dragged tile is not reused for the same slot.
                    break;
                }
            }
        }
        // The second game result, the crossword's.
        AppRun.until(() -> run.server.data.submitted("gameresult").size() > 1);
        assertTrue(AppRun.show("cross game, done", cross.getView()).contains("正确率  100.00%"));
        result = run.server.data.submitted("gameresult").get(1);
        assertEquals("101 10000 1", result.get("unitid") + " " + result.get("rate") + " " + result.get("gametype"));
    }

    /** A finger drags from one view to another across the touched surface. */
    static void drag(View surface, View from, View to) {
        // Start and end are the centres of the two views in screen coordinates; the events go to
        // the surface that tracks the finger, down, move and up, 20 ms apart.
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationOnScreen(a);
        to.getLocationOnScreen(b);
        float ax = a[0] + from.getWidth() / 2f, ay = a[1] + from.getHeight() / 2f;
        float bx = b[0] + to.getWidth() / 2f, by = b[1] + to.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, ax, ay, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, bx, by, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, bx, by, 0));
        AppRun.until(() -> true);
    }

    /** Home → word study → the word list of the sample book's first unit. */
    static com.cysaren.cz.columns.word.WordList unitOne(MainActivity home) {
        // Shared by the mode, reading and spelling tests below; returns once the list's loading
        // popup is gone.
        tap(home.findViewById(R.id.gvFunctions), "单词学习");
        com.cysaren.cz.columns.word.WordUnit units = screen(home, com.cysaren.cz.columns.word.WordUnit.class);
        tap(units.gridView, "Hello!");
        com.cysaren.cz.columns.word.WordList list = screen(home, com.cysaren.cz.columns.word.WordList.class);
        AppRun.until(() -> list.wordListView.getCount() > 0 && list.popupWindow == null);
        return list;
    }

    /**
     * The study mode buttons of the word list route a word to its page: 学习 the word page, 跟读
     * reading aloud, 拼写 spelling; the chosen button tapped again opens the first word; the mode
     * starts over at 学习 whenever the list opens.
     */
    @Test
    public void studyModesRouteTheWordPages() throws Exception {
        MainActivity home = AppRun.startToHome();
        com.cysaren.cz.columns.word.WordList list = unitOne(home);
        // btFollow chooses 跟读, so tapping a word opens reading aloud.
        list.getView().findViewById(R.id.btFollow).performClick();
        tap(list.wordListView, "hi");
        com.cysaren.cz.columns.word.WordRead read = screen(home, com.cysaren.cz.columns.word.WordRead.class);
        assertEquals("hi", read.currentWord.bookKey);
        home.onSupportNavigateUp();
        com.cysaren.cz.columns.word.WordList list2 = screen(home, com.cysaren.cz.columns.word.WordList.class);
        // On reopening the list the mode is back to 学习, stored as 0 in settings.timeout.
        assertEquals(0, MainApp.settings.timeout);
        tap(list2.wordListView, "hi");
        assertEquals("hi", screen(home, com.cysaren.cz.columns.word.WordMain.class).currentWord.bookKey);
        home.onSupportNavigateUp();
        com.cysaren.cz.columns.word.WordList list3 = screen(home, com.cysaren.cz.columns.word.WordList.class);
        // 拼写 is stored as 2; a second tap on the chosen button opens the first word, hello.
        list3.getView().findViewById(R.id.btDictation).performClick();
        assertEquals(2, MainApp.settings.timeout);
        list3.getView().findViewById(R.id.btDictation).performClick();
        com.cysaren.cz.columns.word.WordWrite write = screen(home, com.cysaren.cz.columns.word.WordWrite.class);
        assertEquals("hello", write.currentWord.bookKey);
        // 自动: the first word plays by itself, then the next word follows
        home.onSupportNavigateUp();
        com.cysaren.cz.columns.word.WordList list4 = screen(home, com.cysaren.cz.columns.word.WordList.class);
        // The first tap chooses 自动, the second opens the first word.
        list4.getView().findViewById(R.id.btRead).performClick();
        list4.getView().findViewById(R.id.btRead).performClick();
        com.cysaren.cz.columns.word.WordMain auto = screen(home, com.cysaren.cz.columns.word.WordMain.class);
        assertEquals("hello", auto.currentWord.bookKey);
        // The page moves on to the next word, hi, with no tap.
        AppRun.until(() -> current(home) instanceof com.cysaren.cz.columns.word.WordMain
                && ((com.cysaren.cz.columns.word.WordMain) current(home)).currentWord.bookKey.equals("hi"));
    }

    /**
     * Reading aloud: each take is scored by the server; the best score is kept on the word (as
     * tenths) with its stars, and only a better take is sent as the word's read score. A silent
     * take scores 0 with its own comment.
     */
    @Test
    public void readScoresKeepTheBestTake() throws Exception {
        MainActivity home = AppRun.startToHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        com.cysaren.cz.columns.word.WordList list = unitOne(home);
        list.getView().findViewById(R.id.btFollow).performClick();
        tap(list.wordListView, "hello");
        com.cysaren.cz.columns.word.WordRead read = screen(home, com.cysaren.cz.columns.word.WordRead.class);
        // A silent first take.
        loud = false;
        // state 0 means the page is ready for a new take; each take waits for it.
        AppRun.until(() -> read.state == 0);
        read.getView().findViewById(R.id.rlRecord).performClick();
        AppRun.until(() -> run.server.data.submitted("speechscore").size() == 1 && read.scoreText.getText().length() > 0);
        assertEquals("得分：0.0", read.scoreText.getText().toString());
        assertEquals("没有听到声音，请靠近麦克风再读一遍。", read.commentText.getText().toString());
        loud = true;
        AppRun.until(() -> read.state == 0);
        read.getView().findViewById(R.id.rlRecord).performClick();
        AppRun.until(() -> run.server.data.submitted("speechscore").size() == 2 && read.scoreText.getText().toString().equals("得分：3.5"));
        loud = false;
        AppRun.until(() -> read.state == 0);
        // A silent third take after a 3.5: it is shown as 0.0, but the best stays.
        read.getView().findViewById(R.id.rlRecord).performClick();
        AppRun.until(() -> run.server.data.submitted("speechscore").size() == 3 && read.scoreText.getText().toString().equals("得分：0.0"));
        // 35 is the best take in tenths; totalRead counts 1.
        assertEquals(35, read.currentWord.lastOffset);
        assertEquals(1, read.currentWord.totalRead);
        assertEquals("本人最高得分：3.5", read.bestScoreText.getText().toString());
        java.util.List<com.google.gson.JsonObject> sent = run.server.data.submitted("wordscore");
        // Every wordscore post carries 35, so the silent takes sent no read score.
        assertEquals(35, sent.get(sent.size() - 1).get("readscore").getAsInt());
        for (com.google.gson.JsonObject one : sent) {
            assertTrue(one.toString(), one.get("readscore").getAsInt() == 35);
        }
    }

    /**
     * Spelling with letter tiles: each letter is judged on its own (green right, red wrong), the
     * score is the share of right letters, delete takes back the last letter, clear empties the
     * word, and a weaker try does not lower the best score.
     */
    @Test
    public void spellingIsGradedPerLetter() throws Exception {
        MainActivity home = AppRun.startToHome();
        com.cysaren.cz.columns.word.WordList list = unitOne(home);
        // The first tap chooses 拼写, the second opens the first word, hello.
        list.getView().findViewById(R.id.btDictation).performClick();
        list.getView().findViewById(R.id.btDictation).performClick();
        com.cysaren.cz.columns.word.WordWrite write = screen(home, com.cysaren.cz.columns.word.WordWrite.class);
        View letters = write.getView().findViewById(R.id.llLetters);
        // hlllo against hello: only the second letter is wrong.
        for (char c : "hlllo".toCharArray()) {
            touch(withText(letters, String.valueOf(c)));
        }
        touch(write.getView().findViewById(R.id.btOK));
        String graded = AppRun.show("spelling, h l l l o", write.getView());
        // The word view shows letters separated by spaces, so letter i sits at character 2i, each
        // with its own colour span.
        android.text.Spanned marked = (android.text.Spanned) write.wordView.getText();
        StringBuilder colours = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            int colour = marked.getSpans(i * 2, i * 2 + 1, android.text.style.ForegroundColorSpan.class)[0].getForegroundColor();
            colours.append(colour == android.graphics.Color.GREEN ? 'G' : colour == android.graphics.Color.RED ? 'R' : '?');
        }
        // G for the green right letters and R for the red wrong one: 4 of 5 right.
        assertEquals("GRGGG", colours.toString());
        // 4/5 of 100 gives 80.0.
        assertTrue(graded, graded.contains("得分：80.0"));
        // Delete takes back the last letter only, leaving a blank in its place.
        touch(write.getView().findViewById(R.id.btDel));
        assertEquals("h l l l _ ", write.wordView.getText().toString());
        touch(write.getView().findViewById(R.id.btClear));
        assertEquals("_ _ _ _ _ ", write.wordView.getText().toString());
        // all right now, but in 10 taps for 5 letters: the score is halved, the best stays
        for (char c : "hello".toCharArray()) {
            touch(withText(letters, String.valueOf(c)));
        }
        touch(write.getView().findViewById(R.id.btOK));
        graded = AppRun.show("spelling, hello in 10 taps", write.getView());
        // 50.0 is 100 × 5/10; the best stays at 80.0.
        assertTrue(graded, graded.contains("得分：50.0") && graded.contains("本人最高得分：80.0"));
        // Only the first try was posted, as 800 in tenths; the weaker one sent nothing.
        assertEquals(800, run.server.data.submitted("wordscore").get(0).get("writescore").getAsInt());
        assertEquals(1, run.server.data.submitted("wordscore").size());
    }

    /**
     * Locks of an unbought book: a paid unit opens the buy prompt and the screen stays, in word
     * study and in word videos alike.
     */
    @Test
    public void paidUnitsAreLocked() throws Exception {
        MainActivity home = AppRun.startToHome();
        tap(home.findViewById(R.id.gvFunctions), "单词学习");
        com.cysaren.cz.columns.word.WordUnit units = screen(home, com.cysaren.cz.columns.word.WordUnit.class);
        // Look at me! is a paid unit of the sample book.
        tap(units.gridView, "Look at me!");
        AppRun.until(() -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        android.app.Dialog prompt = AppRun.latestDialog();
        assertTrue(AppRun.texts(prompt.getWindow().getDecorView()).contains("您尚未购买"));
        prompt.dismiss();
        assertTrue(current(home) instanceof com.cysaren.cz.columns.word.WordUnit);
        // Up returns to the home page, where word videos are opened next.
        home.onSupportNavigateUp();
        tap(screen(home, com.cysaren.cz.columns.HomeFragment.class).getView().findViewById(R.id.gvFunctions), "单词精讲");
        com.cysaren.cz.columns.wordvideo.WordvideoUnit videos = screen(home, com.cysaren.cz.columns.wordvideo.WordvideoUnit.class);
        AppRun.until(() -> videos.unitListView.getCount() > 0);
        tap(videos.unitListView, "Look at me!");
        AppRun.until(() -> AppRun.latestDialog() != prompt && AppRun.latestDialog().isShowing());
        assertTrue(AppRun.texts(AppRun.latestDialog().getWindow().getDecorView()).contains("您尚未购买"));
        assertTrue(current(home) instanceof com.cysaren.cz.columns.wordvideo.WordvideoUnit);
    }

    /** The text view under root whose text contains the given text. */
    static View containing(View root, String text) {
        // Depth first, parent before children; the first text view whose text contains the given
        // text wins, else null.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = containing(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first view of the given type, the root included; null if none.
     */
    static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View withTag(View root, Object tag) {
        // tag must not be null; matching is by equals, so an Integer tag matches only an Integer
        // of the same value.
        if (tag.equals(root.getTag())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withTag(g.getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap as the finger does it: down and up on the view. */
    static void touch(View view) {
        // Down at (1,1) in the view's own coordinates and up 50 ms later, both dispatched straight
        // to the view, so its own touch handling sees a whole tap.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        AppRun.until(() -> true);
    }

    /** The view under root that shows exactly this text (ignoring case). */
    static View withText(View root, String text) {
        // Matches the whole text ignoring case, so a letter tile shown in capitals is found by a
        // lowercase letter.
        if (root instanceof TextView && ((TextView) root).getText().toString().equalsIgnoreCase(text)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
