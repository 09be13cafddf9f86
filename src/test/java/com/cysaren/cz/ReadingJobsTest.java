/*
 * Runs the textbook, tap-to-read, dictation, notes, listening and spoken columns from the home
 * grid under Robolectric: it taps views, presses keys with touch events, and checks shown text,
 * saved preferences and the requests the server recorded. column() opens a page by its grid title,
 * tap() clicks a list position, and press() and touch() send down and up events. speak() gives the
 * microphone a 1.2 s tone before each recording. SpeedMediaPlayer replaces the player shadow for
 * the whole class so the speed a page sets can be read back. A fresh AppRun comes with each test,
 * and tearDown clears the audio source and stops it.
 */
package com.cysaren.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.data.OrderRecord;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.BookInfo;
import com.cysaren.cz.columns.HomeFragment;
import com.cysaren.cz.columns.diandu.DianduUnit;
import com.cysaren.cz.columns.diandu.dianduPagesFragment;
import com.cysaren.cz.columns.diandu.trackFragment;
import com.cysaren.cz.columns.listening.listeningFinish;
import com.cysaren.cz.columns.listening.listeningMain;
import com.cysaren.cz.columns.listening.listeningStart;
import com.cysaren.cz.columns.listening.listeningUnit;
import com.cysaren.cz.columns.notes.notesList;
import com.cysaren.cz.columns.notes.notesMain;
import com.cysaren.cz.columns.notes.notesUnit;
import com.cysaren.cz.columns.spoken.spokenList;
import com.cysaren.cz.columns.spoken.spokenMain;
import com.cysaren.cz.columns.spoken.spokenUnit;
import com.cysaren.cz.columns.textbook.TextbookMain;
import com.cysaren.cz.columns.textbook.TextbookUnit;
import com.cysaren.reader.columns.tingxie.DictationUnit;
import com.cysaren.reader.columns.tingxie.DtTextOnline;
import com.cysaren.reader.columns.tingxie.DtTextPaper;
import com.cysaren.reader.columns.tingxie.DtWordOnline;
import com.cysaren.reader.columns.tingxie.DtWordPaper;
import syneNia.ListItemHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The textbook, tap-to-read, dictation, notes, listening and spoken columns, each run
 * from the start as a user does against the stand-in server; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ReadingJobsTest.SpeedMediaPlayer.class)
public class ReadingJobsTest {
    /**
     * Built before each test. run.server.data keeps the app's requests and the rows it answers
     * with; paidUnitsStayLockedAndTheServerSaysNotBought edits those rows around start-up.
     */
    AppRun run;

    /** The device's player with its playback speed (Robolectric's player has none). */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts at speed 1. Tests read a page's speed through Shadow.extract on its player, then
         * params.getSpeed().
         */
        PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // The given object itself is kept, so the getter returns the same PlaybackParams the
            // page last set.
            this.params = params;
        }
    }

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        // Clears any source speak() set, so no tone carries into the next test.
        ShadowAudioRecord.clearSource();
        run.stop();
    }

    /** The microphone hears a voice (a 220 Hz tone) for 1.2 s, then nothing more. */
    static void speak() {
        // Samples given so far, kept in a one-slot array so the anonymous source can change it.
        // Each speak() call starts a new count and a new 1.2 s.
        int[] said = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                // 16000 * 12 / 10 is 19200 samples, which is 1.2 s at 16 kHz. Once reached, every
                // further read is refused.
                if (said[0] >= 16000 * 12 / 10) return AudioRecord.ERROR_INVALID_OPERATION;
                // Writes little-endian 16-bit samples from offset. A read that starts under the
                // limit is filled whole, e.g. at 19000 a 1024-byte read writes 512 samples and the
                // count goes to 19512.
                for (int i = offset; i + 1 < offset + size; i += 2, said[0]++) {
                    // A 220 Hz sine with amplitude 8000. Its phase carries on across reads through
                    // said[0].
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 220 * said[0] / 16000.0));
                    audio[i] = (byte) v;
                    audio[i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
    }

    /** Taps the home grid's column with this title and returns the page it opens. */
    static BaseMainFragment column(MainActivity home, String title) {
        // Titles come from the home page's items. The loop does not stop, so the last item with
        // this title is the one taken.
        HomeFragment page = (HomeFragment) home.fragment;
        int position = -1;
        for (int i = 0; i < page.items.size(); i++) {
            if (title.equals(((BookInfo) page.items.get(i)).title)) position = i;
        }
        assertTrue(title, position >= 0);
        GridView grid = home.findViewById(R.id.gvFunctions);
        // performItemClick with a null view, and with both position and id set to the index; the
        // grid's listener receives these values.
        grid.performItemClick(null, position, position);
        // The returned page is whatever replaced the home page, and callers cast it to the column
        // they expect.
        AppRun.until(() -> home.fragment != page);
        return home.fragment;
    }

    /** Taps the item at this position of an adapter view, once the view holds it. */
    static void tap(MainActivity home, AdapterView<?> list, int position) {
        // The list must hold the position before its child is looked up.
        AppRun.until(() -> list.getCount() > position);
        // The child is found relative to the first visible row, and is passed to the listener
        // along with the position and id.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
        AppRun.until(() -> true);
    }

    @Test
    public void textbook() {
        MainActivity home = AppRun.startToHome();
        TextbookUnit units = (TextbookUnit) column(home, "课文详解");
        // 4 units in a grid. The text shows each unit's number, English title and Chinese title.
        AppRun.until(() -> units.gridView.getCount() == 4);
        assertTrue(AppRun.show("textbook units", units.rootView).startsWith("Unit 1\nHello!\n你好\nUnit 2\n"));
        tap(home, units.gridView, 0);
        AppRun.until(() -> home.fragment instanceof TextbookMain);
        TextbookMain main = (TextbookMain) home.fragment;
        AppRun.until(() -> main.sentences.size() > 0);
        // Every download the page counted as pending must have loaded before the sentences are
        // used.
        AppRun.until(() -> main.loadedCount >= main.pendingDownloads);
        assertTrue(AppRun.show("textbook sentences", main.rootView).startsWith("Let's talk\n下一段\nHello!\nHello! I'm Sarah.\n你好！我是萨拉。\n"));

        // play a sentence: tap it
        tap(home, main.sentenceList, 0);
        // Tapping a sentence plays it and sets currentIndex to its position.
        assertTrue(main.mediaPlayer.isPlaying());
        assertEquals(0, main.currentIndex);
        // pause and play on
        main.playButton.performClick();
        assertFalse(main.mediaPlayer.isPlaying());
        main.playButton.performClick();
        assertTrue(main.mediaPlayer.isPlaying());
        // seek: the user drags the bar to 0.2 s into the sentence
        SeekBar bar = main.audioSeekBar;
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Starting a drag pauses the player. Stopping it seeks to the bar's progress and plays on,
        // so progress 200 must land between 200 and 300 ms.
        drag.onStartTrackingTouch(bar);
        assertFalse(main.mediaPlayer.isPlaying());
        bar.setProgress(200);
        drag.onStopTrackingTouch(bar);
        AppRun.until(() -> true);
        assertTrue(main.mediaPlayer.isPlaying());
        assertTrue(main.mediaPlayer.getCurrentPosition() >= 200 && main.mediaPlayer.getCurrentPosition() < 300);
        // next and previous sentence
        home.findViewById(R.id.ibtNext).performClick();
        assertEquals(1, main.currentIndex);
        home.findViewById(R.id.ibtPrevious).performClick();
        assertEquals(0, main.currentIndex);
        // next and previous section
        main.nextSectionButton.performClick();
        AppRun.until(() -> true);
        assertEquals("Let's learn", main.sectionTitle.getText().toString());
        main.prevSectionButton.performClick();
        AppRun.until(() -> true);
        assertEquals("Let's talk", main.sectionTitle.getText().toString());

        // settings: speed 1.3x, saved and used
        home.findViewById(R.id.btSettings).performClick();
        AppRun.until(() -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        Dialog settings = AppRun.latestDialog();
        AppRun.show("textbook settings", settings.getWindow().getDecorView());
        ((SeekBar) settings.findViewById(R.id.sbSpeed)).setProgress(10);
        ((RadioGroup) settings.findViewById(R.id.rgText)).check(R.id.rbEn);
        settings.findViewById(R.id.btOK).performClick();
        AppRun.until(() -> true);
        String english = AppRun.show("English only", main.sentenceList);
        assertTrue(english, english.contains("Hello! I'm Sarah.\n") && !english.contains("你好！我是萨拉。"));
        assertEquals(13, main.textSpeed);
        // TextSpeed is stored as 13 in the app's preference file.
        assertEquals(13, RuntimeEnvironment.getApplication().getSharedPreferences("WSQSBXGNYYFiles", 0).getInt("TextSpeed", 0));
        tap(home, main.sentenceList, 1);
        // The new speed is checked on the next sentence played, read back from the shadow's
        // params.
        assertEquals(1.3f, ((SpeedMediaPlayer) Shadow.extract(main.mediaPlayer)).params.getSpeed(), 0.001);

        // follow-read: record, score, play my recording
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The tone is set up after the permission is granted and before recording starts.
        speak();
        main.pronunButton.performClick();
        // With follow-read on, tapping sentence 0 picks the text to record.
        tap(home, main.sentenceList, 0);
        // "play my recording" with nothing recorded yet leaves the page free for taps
        home.findViewById(R.id.llPlayrecord).performClick();
        // sectionFlag 0 marks the page as free for taps; playing back with no take must leave it
        // there.
        assertEquals(0, main.sectionFlag);
        home.findViewById(R.id.llRecord).performClick();
        // The flag and the score are required together, so the page has left its recording state
        // when the score is read.
        AppRun.until(() -> main.sectionFlag == 0 && main.scoreText.getText().toString().startsWith("得分"));
        assertTrue(AppRun.show("follow-read", main.rootView).contains("得分：8.3 读得很好，继续加油！\n"));
        home.findViewById(R.id.llPlayrecord).performClick();
        AppRun.until(() -> true);
        // Playback uses the take's file, which ends in _1011.wav for this sentence.
        assertTrue(main.currentAudioPath, main.currentAudioPath.endsWith("_1011.wav"));
        assertTrue(main.mediaPlayer.isPlaying());
        // an unscored sentence: once its take has played back, the page takes taps again
        AppRun.until(() -> main.sectionFlag == 0);
        // Sentence 1 is unscored. Its take ends in _1012.wav, and the score text must say the
        // sentence is not scored.
        tap(home, main.sentenceList, 1);
        // speak() again, because the first tone's 1.2 s were used up.
        speak();
        home.findViewById(R.id.llRecord).performClick();
        AppRun.until(() -> main.sectionFlag == 0 && main.currentAudioPath.endsWith("_1012.wav"));
        assertEquals("本句不打分。", main.scoreText.getText().toString());

        // tap a word: its dialog
        main.pronunButton.performClick();
        AppRun.until(() -> true);
        View detail = main.sentenceList.getChildAt(0).findViewById(R.id.tvWordDetail1);
        detail.performClick();
        // A dialog other than the settings one must be showing.
        AppRun.until(() -> AppRun.latestDialog() != settings && AppRun.latestDialog().isShowing());
        assertTrue(AppRun.show("word dialog", AppRun.latestDialog().getWindow().getDecorView()).startsWith("hello\n/həˈləʊ/\nint. 你好\n"));
    }

    /** Taps the page view at these fractions of its width and height. */
    static void touch(View page, double fx, double fy) {
        // Fractions of the view's measured size, e.g. 0.5 and 0.2 on a 1000 by 1500 view tap at
        // (500, 300).
        float x = (float) (page.getWidth() * fx), y = (float) (page.getHeight() * fy);
        long t = SystemClock.uptimeMillis();
        // Down, then up 50 ms later at the same point with no movement, dispatched straight to the
        // page view.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.until(() -> true);
    }

    @Test
    public void tapToRead() {
        MainActivity home = AppRun.startToHome();
        DianduUnit units = (DianduUnit) column(home, "课本点读");
        assertTrue(AppRun.show("tap-to-read units", units.rootView).startsWith("Unit 1 Hello!\n"));
        tap(home, units.unitListView, 0);
        AppRun.until(() -> home.fragment instanceof dianduPagesFragment);
        dianduPagesFragment pages = (dianduPagesFragment) home.fragment;
        // 2 pages, titled 第1页 and 第2页.
        AppRun.until(() -> pages.gridView.getAdapter() != null && pages.gridView.getCount() == 2);
        assertEquals("第1页\n第2页\n", AppRun.show("pages", pages.rootView));
        tap(home, pages.gridView, 0);
        AppRun.until(() -> home.fragment instanceof trackFragment);
        trackFragment track = (trackFragment) home.fragment;
        AppRun.show("page viewer", track.rootView);
        View page = (View) track.pageViews.get(0);
        // tap the first spot: its sentence plays with its text, then the dialog closes
        touch(page, 0.5, 0.2);
        Dialog spot = AppRun.latestDialog();
        assertTrue(AppRun.show("spot dialog", spot.getWindow().getDecorView()).startsWith("Hello! I'm Sarah.\n你好！我是萨拉。\n"));
        // The spot dialog must close on its own. One spot heard is not enough for a ddpagedone
        // report.
        AppRun.until(() -> !spot.isShowing());
        assertTrue(run.server.data.submitted("ddpagedone").isEmpty());

        // repeat a range: spot 1 to spot 2
        track.repeatButton.performClick();
        touch(page, 0.5, 0.2);
        touch(page, 0.5, 0.55);
        Dialog range = AppRun.latestDialog();
        AppRun.show("range dialog", range.getWindow().getDecorView());
        // every spot of the page heard: the page is reported done
        AppRun.until(() -> run.server.data.submitted("ddpagedone").size() == 1);
        // The single page report carries the page id 2001.
        assertEquals(2001, run.server.data.submitted("ddpagedone").get(0).get("pageid").getAsInt());
        range.cancel();
        AppRun.until(() -> true);
        // the closed range leaves its mode: a single tap plays that spot again
        assertEquals(0, track.playMode);
        // A single tap after the range dialog is closed must open a new, showing dialog.
        touch(page, 0.5, 0.2);
        Dialog again = AppRun.latestDialog();
        assertTrue(again != range && again.isShowing());
        again.cancel();
        // play the page through
        track.successiveButton.performClick();
        // Playing through: the dialog must reach the second spot's text.
        Dialog through = AppRun.latestDialog();
        AppRun.until(() -> AppRun.texts(through.getWindow().getDecorView()).contains("Hi, Sarah! I'm Mike."));
        through.cancel();
        // record and play back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        speak();
        // After myReadButton, the next tapped spot opens a dialog with record and playback
        // controls.
        track.myReadButton.performClick();
        touch(page, 0.5, 0.2);
        Dialog read = AppRun.latestDialog();
        read.findViewById(R.id.ivRecord).performClick();
        // The take is saved under the files folder as book1/mp3/tx_u1010.wav. The wait needs both
        // a non-empty file and a score in the dialog.
        File mine = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book1/mp3/tx_u1010.wav");
        AppRun.until(() -> mine.length() > 0 && AppRun.texts(read.getWindow().getDecorView()).contains("得分"));
        assertTrue(AppRun.show("my read", read.getWindow().getDecorView()).contains("得分：8.3——读得很好"));
        read.findViewById(R.id.ivPlayrecord).performClick();
        AppRun.until(() -> true);
        read.cancel();
        // settings
        home.findViewById(R.id.ivMenu).performClick();
        Dialog settings = AppRun.latestDialog();
        AppRun.show("tap-to-read settings", settings.getWindow().getDecorView());
        ((SeekBar) settings.findViewById(R.id.sbSpeed)).setProgress(5);
        settings.findViewById(R.id.btOK).performClick();
        AppRun.until(() -> true);
        assertEquals(8, track.speed);
        assertEquals(8, RuntimeEnvironment.getApplication().getSharedPreferences("WSQSBXGNYYFiles", 0).getInt("DDSpeed", 0));
    }

    /** Opens a dictation kind of the first unit: the unit's type dialog, then its button. */
    static BaseMainFragment dictation(MainActivity home, int button) {
        DictationUnit units = (DictationUnit) column(home, "听写助手");
        tap(home, units.unitListView, 0);
        // Tapping a unit opens the type dialog, and the caller's button id picks the dictation
        // kind.
        Dialog type = AppRun.latestDialog();
        AppRun.show("dictation type", type.getWindow().getDecorView());
        type.findViewById(button).performClick();
        // Returns the page the button opened, for the caller to cast.
        AppRun.until(() -> home.fragment != units);
        return home.fragment;
    }

    /** Presses a letter tile or control button as a finger does. */
    static void press(View key) {
        long t = SystemClock.uptimeMillis();
        // (1, 1) lies just inside the key's top-left corner, in the key's own coordinates.
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRun.until(() -> true);
    }

    /** The letter tile showing this letter. */
    static View tile(ViewGroup rows, String letter) {
        // Looks two levels down, rows then tiles. Every tile must be a TextView, and the first
        // with exactly this text is returned.
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (((TextView) row.getChildAt(i)).getText().toString().equals(letter)) return row.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + letter);
    }

    @Test
    public void dictationWordsOnline() {
        MainActivity home = AppRun.startToHome();
        DtWordOnline words = (DtWordOnline) dictation(home, R.id.btWordOnline);
        // The word list must be loaded and every started request done before the first word is
        // played.
        AppRun.until(() -> words.adapter != null && words.adapter.items != null && words.adapter.items.size() > 0
                && words.doneCount >= words.requestCount);
        // bt1 starts the dictation. The first word plays and its blanks show as one underscore and
        // a space per letter.
        words.bt1.performClick();
        AppRun.until(() -> words.curr != null && words.mediaPlayer.isPlaying());
        assertEquals("hello", words.curr.customer);
        assertEquals("_ _ _ _ _ ", words.wordText.getText().toString());
        // a wrong last letter: marked red, the word stays; delete it and put the right one
        for (String key : new String[]{"h", "e", "l", "l", "h"}) press(tile(words.word_layout, key));
        press(home.findViewById(R.id.btOK));
        // One mark per typed letter: h, e, l, l right and the last h wrong.
        assertEquals("GGGGR", marks(words.wordText));
        // btDel removes only the last letter, so typing o then gives hello.
        press(home.findViewById(R.id.btDel));
        press(tile(words.word_layout, "o"));
        press(home.findViewById(R.id.btOK));
        assertEquals("GGGGG", marks(words.wordText));
        // all right: the next word comes
        OrderRecord first = words.curr;
        // A fully correct word moves on by itself; curr must become a different record.
        AppRun.until(() -> words.curr != first && words.curr != null);
        assertEquals("hi", words.curr.customer);
        assertEquals("_ _ ", words.wordText.getText().toString());
    }

    /** The colours the check gave each character of a typed answer: G right, R wrong. */
    static String marks(TextView answer) {
        Spanned typed = (Spanned) answer.getText();
        StringBuilder sb = new StringBuilder();
        // Each ForegroundColorSpan gives one mark. Alpha is masked off, so 0xFF00FF00 gives G and
        // any other colour, e.g. 0xFFFF0000, gives R.
        for (ForegroundColorSpan span : typed.getSpans(0, typed.length(), ForegroundColorSpan.class)) {
            sb.append((span.getForegroundColor() & 0xffffff) == 0x00ff00 ? 'G' : 'R');
        }
        return sb.toString();
    }

    @Test
    public void dictationOnPaper() {
        MainActivity home = AppRun.startToHome();
        DtWordPaper words = (DtWordPaper) dictation(home, R.id.btWordPaper);
        // All 4 words must be listed and every task done.
        AppRun.until(() -> words.adapter != null && words.adapter.items.size() == 4
                && words.taskDoneSize >= words.TotalTaskSize);
        // the answers stand in the list; play reads each word its repeat times
        assertTrue(AppRun.show("words on paper", words.rootView).contains("hello\n/həˈləʊ/\nint. 你好\n"));
        words.btAction.performClick();
        // While a word plays, btAction reads 暂停. It reads 播放 again once playingWord is cleared at
        // the end.
        AppRun.until(() -> words.playingWord != null && words.mPlayer.isPlaying());
        assertEquals("暂停", words.btAction.getText().toString());
        AppRun.until(() -> words.playingWord == null);
        assertEquals("播放", words.btAction.getText().toString());
    }

    @Test
    public void dictationTextsOnline() {
        MainActivity home = AppRun.startToHome();
        DtTextOnline texts = (DtTextOnline) dictation(home, R.id.btTextOnline);
        AppRun.until(() -> texts.textAdapter != null && texts.textAdapter.items.size() > 0
                && texts.loadedCount >= texts.pendingCount);
        AppRun.show("texts online", texts.rootView);
        texts.actionButton.performClick();
        // The first text plays, and its account field holds its English.
        AppRun.until(() -> texts.currentItem != null && texts.mediaPlayer.isPlaying());
        assertEquals("Hello! I'm Sarah.", texts.currentItem.account);
        // typed with a small h first and an x for the last s
        for (String key : new String[]{"h", "e", "l", "l", "o", "!", " ", "I", "'", "m", " ", "S", "a", "r", "a", "h", "!"}) {
            press(tile(texts.letterLayout, key));
        }
        press(home.findViewById(R.id.btOK));
        // 17 keys give 17 marks: the first 16 green and only the last red.
        assertEquals("GGGGGGGGGGGGGGGGR", marks(texts.wordView));
        // show the original: the English under each row
        home.findViewById(R.id.btSpy).performClick();
        // The list then shows each row's Chinese followed by its English.
        AppRun.until(() -> AppRun.texts(texts.listView).startsWith("你好！我是萨拉。\nHello! I'm Sarah.\n"));
    }

    @Test
    public void dictationTextsOnPaper() {
        MainActivity home = AppRun.startToHome();
        DtTextPaper texts = (DtTextPaper) dictation(home, R.id.btTextPaper);
        AppRun.until(() -> texts.adapter != null && texts.adapter.items.size() == 4
                && texts.loadedCount >= texts.pendingCount);
        assertTrue(AppRun.show("texts on paper", texts.rootView).contains("Hello! I'm Sarah.\n你好！我是萨拉。\n"));
        // each text once, at 1.5x, round and round
        texts.repeatBar.setProgress(0);
        texts.speedBar.setProgress(12);
        texts.loopSwitch.setChecked(true);
        texts.actionButton.performClick();
        AppRun.until(() -> texts.currentItem != null && texts.player.isPlaying());
        assertEquals(1.5f, ((SpeedMediaPlayer) Shadow.extract(texts.player)).params.getSpeed(), 0.001);
        Object first = texts.currentItem;
        // With looping on, play reaches the fourth and last text and then returns to the first.
        AppRun.until(() -> texts.currentItem == texts.adapter.items.get(3));
        AppRun.until(() -> texts.currentItem == first);
        // subMap from DTText up to DTTextz keeps, in sorted order, the keys that start with DTText
        // and continue below z, so the three settings print by name.
        assertEquals("{DTTextLoop=true, DTTextRepeat=1, DTTextSpeed=15}", String.valueOf(new java.util.TreeMap<>(
                RuntimeEnvironment.getApplication().getSharedPreferences("WSQSBXGNYYFiles", 0).getAll()).subMap("DTText", "DTTextz")));
    }

    @Test
    public void notes() {
        MainActivity home = AppRun.startToHome();
        notesUnit units = (notesUnit) column(home, "学霸笔记");
        // unit 1 has one note: the list is skipped
        tap(home, units.unitListView, 0);
        AppRun.until(() -> home.fragment instanceof notesMain);
        notesMain note = (notesMain) home.fragment;
        // Unit 1's note shows its title, position 1/1, then its text.
        assertTrue(AppRun.show("note of unit 1", note.rootView).startsWith("打招呼和介绍自己\n1/1\nHello! 和 Hi!"));
        // next unit: two notes, so their list
        home.findViewById(R.id.btNextUnit).performClick();
        AppRun.until(() -> home.fragment instanceof notesList && ((notesList) home.fragment).listView.getCount() == 2);
        notesList list = (notesList) home.fragment;
        // Unit 2's list shows the unit title followed by its two note titles.
        assertEquals("Unit 2 Colours\n颜色单词\nI see ... 与 Show me ...\n", AppRun.show("notes of unit 2", list.rootView));
        tap(home, list.listView, 1);
        AppRun.until(() -> home.fragment instanceof notesMain);
        notesMain second = (notesMain) home.fragment;
        assertTrue(AppRun.texts(second.rootView).startsWith("I see ... 与 Show me ...\n2/2\n"));
        // btPreNote goes back to the first note, 1/2.
        home.findViewById(R.id.btPreNote).performClick();
        assertTrue(AppRun.texts(second.rootView).startsWith("颜色单词\n1/2\n"));
        // the title menu: every note of the unit
        second.titleView.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with item 1 directly, as a menu tap would. The page must then
        // show note 2/2.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertTrue(AppRun.texts(second.rootView).startsWith("I see ... 与 Show me ...\n2/2\n"));
        // the next unit is not bought: the buy dialog, and the page stays
        home.findViewById(R.id.btNextUnit).performClick();
        AppRun.until(() -> true);
        AppRun.show("locked unit", AppRun.latestDialog().getWindow().getDecorView());
        // The page stays, and lastUnit still holds unit 102, so the refused unit did not replace
        // it.
        assertTrue(home.fragment == second && MainApp.adManager.lastUnit._id == 102);
    }

    @Test
    public void listening() {
        MainActivity home = AppRun.startToHome();
        listeningStart start = listeningStart(home);
        // The start page states the quiz has 2 questions.
        assertTrue(AppRun.show("listening start", start.rootView).contains("本次测验共2题。"));
        start.startButton.performClick();
        AppRun.until(() -> home.fragment instanceof listeningMain);
        listeningMain main = (listeningMain) home.fragment;
        AppRun.until(() -> main.mediaPlayer.isPlaying());
        // first part: the original text shown, then two pictures: A (right) and A (wrong: B)
        home.findViewById(R.id.tvOriginText).performClick();
        AppRun.until(() -> main.showTextView.isShown());
        assertTrue(AppRun.show("listening part 1", main.rootView).contains("1. Hello! 2. Goodbye!\n"));
        // The text must appear exactly once in the view.
        assertEquals("1. Hello! 2. Goodbye!", main.showTextView.getText().toString());   // once, not twice
        // Presses the first option of each part-1 question.
        for (Object q : main.items) press((View) ((ListItemHolder) q).items.get(0));
        home.findViewById(R.id.btNextSection).performClick();
        AppRun.until(() -> home.fragment != main && home.fragment instanceof listeningMain);
        listeningMain second = (listeningMain) home.fragment;
        AppRun.until(() -> second.mediaPlayer.isPlaying());
        // Part 2: spell name with the tiles, confirm, then press option index 2 of the second
        // question.
        for (String key : new String[]{"n", "a", "m", "e"}) press(tile(second.letterContainer, key));
        press(home.findViewById(R.id.btOK));
        press((View) ((ListItemHolder) second.items.get(1)).items.get(2));
        home.findViewById(R.id.btNextSection).performClick();
        AppRun.until(() -> home.fragment instanceof listeningFinish);
        // One submitlisten request per part, 2 in all.
        AppRun.until(() -> run.server.data.submitted("submitlisten").size() == 2);
        // Average 4.0 is (3 + 5) / 2, and 75.0% is (50% + 100%) / 2.
        assertTrue(AppRun.show("listening result", home.fragment.rootView).startsWith(
                "共2题，已作答2题，平均4.0分，正确率75.0%。\n第1题\n3分  正确率50.0%\n第2题\n5分  正确率100.0%\n"));
        // Each part's answers as sent, ending in semicolons: A;A; for part 1 and name;C; for part
        // 2.
        assertEquals("[A;A;, name;C;]", run.server.data.submitted("submitlisten").stream()
                .map(e -> e.get("answer").getAsString()).collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void spoken() {
        MainActivity home = AppRun.startToHome();
        spokenUnit units = (spokenUnit) column(home, "口语指导");
        AppRun.until(() -> units.listView.getCount() > 0);
        // Unit index 1 holds the 2 colour lessons.
        tap(home, units.listView, 1);
        AppRun.until(() -> home.fragment instanceof spokenList);
        spokenList lessons = (spokenList) home.fragment;
        AppRun.until(() -> lessons.listView.getCount() == 2);
        assertEquals("Talk about colours\n谈论颜色：I see red.\nColour game\n颜色游戏：Show me yellow.\n",
                AppRun.show("spoken lessons", lessons.rootView));
        // the second lesson is locked: the buy dialog
        Dialog before = AppRun.latestDialog();
        tap(home, lessons.listView, 1);
        // A new dialog must be up while the page stays on the list.
        assertTrue(AppRun.latestDialog() != before && home.fragment == lessons);
        AppRun.latestDialog().dismiss();
        // the first: its video downloaded and played
        tap(home, lessons.listView, 0);
        AppRun.until(() -> home.fragment instanceof spokenMain);
        spokenMain lesson = (spokenMain) home.fragment;
        // The lesson's media is saved as book1/spoken/sp_4021.wav. The wait needs a non-empty file
        // and the video playing.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book1/spoken/sp_4021.wav");
        AppRun.until(() -> video.length() > 0 && lesson.videoView.isPlaying());
        assertTrue(AppRun.show("spoken lesson", lesson.rootView).contains("Talk about colours\n谈论颜色：I see red.\n"));
        // next and previous lesson
        lesson.nextButton.performClick();
        AppRun.until(() -> home.fragment != lesson);
        spokenMain next = (spokenMain) home.fragment;
        assertTrue(AppRun.texts(next.rootView).contains("Colour game\n"));
        next.prevButton.performClick();
        AppRun.until(() -> home.fragment != next);
        assertTrue(AppRun.texts(home.fragment.rootView).contains("Talk about colours\n"));
    }

    @Test
    public void paidUnitsStayLockedAndTheServerSaysNotBought() {
        // unit 3 listed as free when the book opens, not bought by the time it is opened
        run.server.data.find("units", "_id", 103).addProperty("free", 1);
        MainActivity home = AppRun.startToHome();
        // Set back to not free after start-up, so the app's list still shows unit 3 open while the
        // server's rows say it is not bought.
        run.server.data.find("units", "_id", 103).addProperty("free", 0);

        // unit 4 is listed locked: the buy dialog, no request
        TextbookUnit units = (TextbookUnit) column(home, "课文详解");
        AppRun.until(() -> units.gridView.getCount() == 4);
        Dialog before = AppRun.latestDialog();
        tap(home, units.gridView, 3);
        // A new dialog appears and the page stays. Its text tells the user the content has not
        // been bought.
        assertTrue(AppRun.latestDialog() != before && home.fragment == units);
        assertTrue(AppRun.texts(AppRun.latestDialog().getWindow().getDecorView()).contains("您尚未购买相应的学习内容"));
        AppRun.latestDialog().dismiss();

        // textbook: the server's locked row
        tap(home, units.gridView, 2);
        // A refused unit sends the user back to the home page with a toast.
        AppRun.until(() -> home.fragment instanceof HomeFragment);
        assertEquals("无法读取单元信息，请检查您是否已购买本书。", ShadowToast.getTextOfLatestToast());
        // tap-to-read: the server's page id -1
        DianduUnit pages = (DianduUnit) column(home, "课本点读");
        tap(home, pages.unitListView, 2);
        AppRun.until(() -> home.fragment instanceof HomeFragment);
        assertEquals("读取点读信息出错，请检查您是否已购买本书。", ShadowToast.getTextOfLatestToast());
        // dictation: the server's error
        DictationUnit words = (DictationUnit) column(home, "听写助手");
        tap(home, words.unitListView, 2);
        // The type dialog still opens for unit 3. The refusal comes as a toast once the word list
        // is asked for.
        AppRun.latestDialog().findViewById(R.id.btWordOnline).performClick();
        AppRun.until(() -> "请检查您是否已购买本书。".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the listening start page of the first unit. */
    static listeningStart listeningStart(MainActivity home) {
        listeningUnit units = (listeningUnit) column(home, "听力练习");
        // The list object must exist before its count is read.
        AppRun.until(() -> units.listView != null && units.listView.getCount() > 0);
        tap(home, units.listView, 0);
        AppRun.until(() -> home.fragment instanceof listeningStart);
        listeningStart start = (listeningStart) home.fragment;
        // The start page's content and its list of last attempts must both be loaded before the
        // page is used.
        AppRun.until(() -> start.contentLoaded && start.lastListLoaded);
        return start;
    }

    @Test
    public void listeningExamIsStoredAndReviewedFromTheServer() {
        MainActivity home = AppRun.startToHome();
        listeningStart start = listeningStart(home);
        ((RadioButton) home.findViewById(R.id.rbExam)).setChecked(true);
        start.startButton.performClick();
        AppRun.until(() -> home.fragment instanceof listeningMain);
        listeningMain main = (listeningMain) home.fragment;
        AppRun.until(() -> true);
        // exam mode: no player and no original text; one picture answered (right), part 2 left
        assertTrue(AppRun.show("exam", main.rootView).startsWith("1/2\n考试模式\n一、听录音"));
        // Exam mode shows neither the seek bar nor the original text.
        assertFalse(main.seekBar.isShown() || main.showTextView.isShown());
        // Only the first part-1 question is answered. Part 2 is skipped by pressing next twice.
        press((View) ((ListItemHolder) main.items.get(0)).items.get(0));
        home.findViewById(R.id.btNextSection).performClick();
        AppRun.until(() -> home.fragment != main && home.fragment instanceof listeningMain);
        home.findViewById(R.id.btNextSection).performClick();
        AppRun.until(() -> home.fragment instanceof listeningFinish);
        // Average 1.5 is (3 + 0) / 2, and 25.0% is (50% + 0%) / 2. The review must show the same
        // text.
        String scores = "共2题，已作答2题，平均1.5分，正确率25.0%。\n第1题\n3分  正确率50.0%\n第2题\n0分  正确率0.0%\n";
        assertTrue(AppRun.show("exam result", home.fragment.rootView).startsWith(scores));
        listeningFinish result = (listeningFinish) home.fragment;
        AppRun.until(() -> run.server.data.submitted("submitlisten").size() == 2);
        result.retryButton.performClick();
        AppRun.until(() -> home.fragment instanceof listeningStart);
        listeningStart again = (listeningStart) home.fragment;
        AppRun.until(() -> again.contentLoaded && again.lastListLoaded);
        // the start page again: the last attempt as the server stored it, reviewed
        again.checkButton.performClick();
        AppRun.until(() -> home.fragment instanceof listeningFinish);
        assertTrue(AppRun.texts(home.fragment.rootView).startsWith(scores));
        // retry the last attempt from the start page: its questions again, unanswered
        ((listeningFinish) home.fragment).retryButton.performClick();
        AppRun.until(() -> home.fragment instanceof listeningStart);
        listeningStart third = (listeningStart) home.fragment;
        AppRun.until(() -> third.contentLoaded && third.lastListLoaded);
        // retryButton on the start page reopens the last attempt's questions, with the first
        // question's answer text empty.
        third.retryButton.performClick();
        AppRun.until(() -> home.fragment instanceof listeningMain);
        listeningMain retry = (listeningMain) home.fragment;
        assertTrue(AppRun.texts(retry.rootView).startsWith("1/2\n"));
        assertEquals("", ((ListItemHolder) retry.items.get(0)).text);
    }

    @Test
    public void textbookLoopsTheUnit() {
        MainActivity home = AppRun.startToHome();
        TextbookUnit units = (TextbookUnit) column(home, "课文详解");
        tap(home, units.gridView, 0);
        AppRun.until(() -> home.fragment instanceof TextbookMain);
        TextbookMain main = (TextbookMain) home.fragment;
        AppRun.until(() -> main.sentences.size() > 0 && main.loadedCount >= main.pendingDownloads);
        home.findViewById(R.id.btSettings).performClick();
        Dialog settings = AppRun.latestDialog();
        ((RadioButton) settings.findViewById(R.id.rbUnit)).setChecked(true);
        settings.findViewById(R.id.btOK).performClick();
        AppRun.until(() -> true);
        assertEquals(1, main.loopMode);
        // loop the unit: after the last sentence of the first section the second section plays
        tap(home, main.sentenceList, 1);
        AppRun.until(() -> "Let's learn".equals(main.sectionTitle.getText().toString())
                && main.currentIndex == 0 && main.mediaPlayer.isPlaying());
        // and reads on, sentence by sentence
        AppRun.until(() -> main.currentIndex == 1);
    }
}
