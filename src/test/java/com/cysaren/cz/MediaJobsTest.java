/*
 * Runs the song, video, rhyme, sentence-pattern and class-lesson fragments inside MainActivity
 * under Robolectric: it taps grid items, list rows and buttons, then checks the shown text, saved
 * preferences and the requests the server recorded. Each test starts from AppRun.startToHome() and
 * reaches a column by a home-grid click or by a navController destination. A fresh AppRun is built
 * in setUp and stopped in tearDown, and setUp also installs a microphone source that gives data
 * only as the device clock advances. prepared() gives a page's VideoView a real prepared
 * MediaPlayer, so tests call it once the page has started its video. Some navigations first set
 * lastUnit on the shared MainApp.adManager.
 */
package com.cysaren.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.VideoView;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ganhuo.FullScreenClass;
import com.cysaren.cz.columns.ganhuo.classList;
import com.cysaren.cz.columns.ganhuo.classMain;
import com.cysaren.cz.columns.ganhuo.classUnit;
import com.cysaren.cz.columns.pattern.patternFollow;
import com.cysaren.cz.columns.pattern.patternList;
import com.cysaren.cz.columns.pattern.patternMain;
import com.cysaren.cz.columns.pattern.patternUnit;
import com.cysaren.cz.columns.rhyme.rhymeHome;
import com.cysaren.cz.columns.rhyme.rhymeList;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.song.songList;
import com.cysaren.cz.columns.song.songMain;
import com.cysaren.cz.columns.song.songUnit;
import com.cysaren.cz.columns.video.FilmPlayOnActivity;
import com.cysaren.cz.columns.video.favoriteList;
import com.cysaren.cz.columns.video.findVideo;
import com.cysaren.cz.columns.video.videoList;
import com.cysaren.cz.columns.video.videoMain;
import com.cysaren.cz.columns.video.videoUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * The song, video, rhyme, sentence-pattern and class-lesson columns, run as a user does from the
 * home of the sample book, then the rules those jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {
    /**
     * Built anew before each test and stopped after it. Its server field keeps the requests the
     * app sent, read back by name through data.submitted, e.g. speechscore or favourite.
     */
    AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // the microphone: Robolectric's AudioRecord answers every read at once, so a two-second
        // take grew without end (the server ran out of memory reading the upload); here it gives
        // a tone (16 kHz, 16 bit) at a real one's pace by the device clock, and nothing more until due
        java.util.Map<AudioRecord, long[]> takes = new java.util.WeakHashMap<>();
        // The provider receives the record, so the anonymous source below closes over it and looks
        // up that record's entry in takes on every read.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // per take (the provider is asked on every read): {start, bytes given}
                long[] take = takes.computeIfAbsent(record, r -> new long[]{SystemClock.uptimeMillis(), 0});
                // Bytes allowed so far are elapsed milliseconds times 32, since 16000 two-byte
                // samples make 32000 bytes a second. E.g. 100 ms after the first read 3200 bytes
                // may be given, so a 2048-byte read after 2048 already given (4096 > 3200) is
                // refused.
                if (take[1] + size > (SystemClock.uptimeMillis() - take[0]) * 32) {
                    // A refused read returns an error code rather than a byte count and leaves the
                    // tally unchanged, so the same request succeeds once enough clock time has
                    // passed.
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                // Writes little-endian 16-bit samples, low byte first. With an odd size the last
                // byte is left as it was, yet it is still counted below.
                for (int i = 0; i + 1 < size; i += 2) {
                    // The sign flips every 40 bytes of the whole take, not of this buffer, so the
                    // wave runs on across reads. 40 bytes are 20 samples, so a period is 40
                    // samples, which is 400 Hz at 16 kHz.
                    short sample = (short) ((take[1] + i) / 40 % 2 == 0 ? 3000 : -3000);
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                // Counts the full requested size, which is the figure the pace check at the top
                // compares against elapsed time.
                take[1] += size;
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, pass or fail, so the AppRun made in setUp is always
        // stopped.
        run.stop();
    }

    /** Clicks the home grid item with this title. */
    static void openFromHome(MainActivity home, String title) {
        GridView grid = home.findViewById(R.id.gvFunctions);
        // Each item's view is built afresh through the adapter with a null convertView so its
        // texts can be read. The first item whose texts contain the title is clicked, with that
        // built view, its position and its id.
        for (int i = 0; i < grid.getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (AppRun.texts(item).contains(title)) {
                grid.performItemClick(item, i, grid.getItemIdAtPosition(i));
                return;
            }
        }
        // A title missing from the grid fails the test here, rather than leaving the page
        // unchanged for a later wait.
        throw new AssertionError("no " + title + " on the home grid");
    }

    /**
     * The device's part for a VideoView (Robolectric's VideoView keeps state only): a media player
     * opens what the view was given and the view's prepared listener gets it.
     */
    /** Live timer threads that were not in the given set. */
    static java.util.List<Thread> timersBut(java.util.Set<Thread> others) {
        // Java's Timer names its threads Timer-0, Timer-1 and so on. Threads in the snapshot are
        // skipped, so only timers started after it are returned, and threads that have already
        // ended are dropped.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")
                && t.isAlive() && !others.contains(t)).collect(java.util.stream.Collectors.toList());
    }

    /**
     * Gives a real MediaPlayer the view's path, or its URI string when no path was set, and
     * prepares it at once. It then copies the duration onto the view's shadow and calls the
     * listener the page set on the view, so the page's own prepared code runs. The player is
     * returned but not kept on the view, and a second call runs the listener again with a second
     * player, which songsAndVideos relies on.
     */
    static MediaPlayer prepared(VideoView view) {
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(shadowOf(view).getVideoPath() != null ? shadowOf(view).getVideoPath() : shadowOf(view).getVideoURIString());
            player.prepare();
            shadowOf(view).setDuration(player.getDuration());
            shadowOf(view).getOnPreparedListener().onPrepared(player);
            return player;
        } catch (IOException e) {
            // An IOException from setDataSource or prepare fails the test as an assertion error,
            // so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    static void clickRow(ListView list, int position) {
        // A freshly built row view is passed because performItemClick only hands it on to the
        // item-click listener. Position and id come from the list itself.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Clicks a row and returns the dialog it opened (the locked-item notice), or null. */
    static Dialog clickLocked(ListView list, int position) {
        // A dialog counts only if it is a different object from the one that was latest before the
        // click and it is showing. A click that opens nothing new yields null, which the callers'
        // assertions reject.
        Dialog before = AppRun.latestDialog();
        clickRow(list, position);
        AppRun.until(() -> true);
        Dialog after = AppRun.latestDialog();
        return after != before && after != null && after.isShowing() ? after : null;
    }

    @Test
    public void songsAndVideos() {
        MainActivity home = AppRun.startToHome();
        // Record permission is granted before the column opens, so the follow-read later in this
        // test can record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openFromHome(home, "视频学习");
        // The sample book's song column lists 4 units. The count is required so the rows exist
        // before index 2 is clicked.
        AppRun.until(() -> home.fragment instanceof songUnit
                && ((ListView) home.findViewById(R.id.lvUnitlist)).getCount() == 4);
        AppRun.show("song units", home.fragment.getView());
        // a paid unit stays locked
        assertTrue(clickLocked(home.findViewById(R.id.lvUnitlist), 2) != null);
        // Dismissed so later latestDialog checks start from a closed notice. The page must not
        // have moved on to the unit.
        AppRun.latestDialog().dismiss();
        assertTrue(home.fragment instanceof songUnit);

        // Index 1, the second unit, opens. Its list holds 3 items, and index 2 is past the unit's
        // free count.
        clickRow(home.findViewById(R.id.lvUnitlist), 1);
        AppRun.until(() -> home.fragment instanceof songList
                && ((ListView) home.findViewById(R.id.lvSectionlist)).getCount() == 3);
        String list = AppRun.show("song list", home.fragment.getView());
        // Each row reads as title, kind and free mark, one per text line in what show returns.
        assertTrue(list, list.startsWith("Colours 课文动画\nLet's learn\n免费\nColour Song\n歌曲\n免费\nColours 对话动画\n"));
        // the unit's third item is past its free count: locked
        assertTrue(clickLocked(home.findViewById(R.id.lvSectionlist), 2) != null);
        AppRun.latestDialog().dismiss();
        assertTrue(home.fragment instanceof songList);

        // the song: audio with the picture slideshow
        clickRow(home.findViewById(R.id.lvSectionlist), 1);
        // The page is cast only once it is a songMain whose track list holds 3 entries.
        AppRun.until(() -> home.fragment instanceof songMain && ((songMain) home.fragment).trackList.getCount() == 3);
        songMain song = (songMain) home.fragment;
        // Order kept: the page starts the video first, then prepared hands it a player. The page
        // text must then hold a 0:01.000 timing and the lyrics tab.
        AppRun.until(() -> song.videoView.isPlaying());
        prepared(song.videoView);
        String player = AppRun.show("song player", song.getView());
        assertTrue(player, player.contains("0:01.000\n") && player.contains("歌词\n简介\nRed and yellow and pink and green,\n"));
        assertEquals(View.VISIBLE, song.imageSwitcher.getVisibility());
        assertEquals(1, song.videoView.videoWidth);

        // tap a line: the player seeks to it
        clickRow(song.trackList, 1);
        AppRun.until(() -> song.currentIndex == 1);
        // Track index 1 starts 2000 ms in, so after the tap the view's position must be exactly
        // 2000.
        assertEquals(2000, song.videoView.getCurrentPosition());

        // follow-read: record the line, get a score, play the recording back
        song.pronunButton.performClick();
        // Once visible, the follow-read panel must show the English of the current track, index 1.
        AppRun.until(() -> song.pronunLayout.getVisibility() == View.VISIBLE
                && "Purple and orange and blue.".contentEquals(song.pronunText.getText()));
        song.getView().findViewById(R.id.llRecord).performClick();
        // The recording reads the paced source from setUp. The score text must begin with 得分：
        // before the test goes on.
        AppRun.until(() -> song.scoreText.getText().toString().startsWith("得分："));
        AppRun.show("scored", song.pronunLayout);
        // After scoring, the playback label reads 播放录音. After the click it reads 点击停止 and playMode
        // is 3 while the take plays.
        AppRun.until(() -> "播放录音".contentEquals(song.playRecordText.getText()));
        song.getView().findViewById(R.id.llPlayrecord).performClick();
        AppRun.until(() -> "点击停止".contentEquals(song.playRecordText.getText()));
        assertEquals(3, song.playMode);

        // intro and lyrics tabs
        song.introTab.performClick();
        AppRun.until(() -> song.introText.getVisibility() == View.VISIBLE);
        // Expected intro: the song title, a blank line, then the task. trim removes surrounding
        // space from what texts returns.
        assertEquals("Colour Song\n\n听歌曲，学歌词。", AppRun.texts(song.introText).trim());
        song.lyricTab.performClick();
        // Both conditions are required: the track list shown and the intro hidden, so a tab switch
        // that showed both would fail.
        AppRun.until(() -> song.trackList.getVisibility() == View.VISIBLE && song.introText.getVisibility() != View.VISIBLE);

        // the settings dialog: the choices are saved and read back
        song.getView().findViewById(R.id.btSettings).performClick();
        AppRun.until(() -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        Dialog settings = AppRun.latestDialog();
        ((RadioGroup) settings.findViewById(R.id.rgText)).check(R.id.rbEn);
        ((RadioGroup) settings.findViewById(R.id.rgOnComplete)).check(R.id.rbPlayNext);
        // rbEn maps to showTextMode 1 and rbPlayNext to onCompleteMode 2, as the assertions below
        // expect.
        settings.findViewById(R.id.btOK).performClick();
        AppRun.until(() -> !settings.isShowing());
        assertEquals(1, song.showTextMode);
        // Clearing the field and reloading proves that the 1 comes from the saved preferences, not
        // only from the field the dialog set.
        song.showTextMode = 0;
        song.loadPreferences();
        assertEquals(1, song.showTextMode);
        assertEquals(2, song.onCompleteMode);

        // full screen, and back at the position it reached
        song.fullScreenButton.performClick();
        // Robolectric records an activity start instead of launching it, so the test builds
        // FilmPlayOnActivity itself from the recorded intent.
        Intent full = shadowOf(home).getNextStartedActivityForResult().intent;
        FilmPlayOnActivity film = Robolectric.buildActivity(FilmPlayOnActivity.class, full).setup().get();
        // Thread snapshot taken before the film page's first preparation, so timersBut finds only
        // timers that page starts.
        java.util.Set<Thread> others = Thread.getAllStackTraces().keySet();
        prepared(film.videoView);
        // The timer started by the first preparation.
        java.util.List<Thread> firstTimer = timersBut(others);
        prepared(film.videoView);                   // prepared again: the first seek-bar timer ends
        // The first timer must actually end, not just be superseded, after the second preparation;
        // otherwise two seek-bar timers would run.
        AppRun.until(() -> firstTimer.stream().noneMatch(Thread::isAlive));
        java.util.List<Thread> secondTimer = timersBut(others);
        AppRun.until(() -> film.videoView.isPlaying());
        // Seek to 500 ms before pressing back, so the result handed to the home activity carries
        // that position.
        film.videoView.seekTo(500);
        film.findViewById(R.id.left_tv).performClick();
        // The back control finishes the film page, and its remaining seek-bar timer must end as
        // well.
        assertTrue(film.isFinishing());
        AppRun.until(() -> secondTimer.stream().noneMatch(Thread::isAlive));   // and so does the second
        // Delivers the film's result code and intent to the home activity as the answer to the
        // full-screen request. The song page must then sit at 500 ms, both in its view and in
        // savedPosition.
        shadowOf(home).receiveResult(full, shadowOf(film).getResultCode(), shadowOf(film).getResultIntent());
        AppRun.until(() -> true);
        assertEquals(500, song.videoView.getCurrentPosition());
        assertEquals(500, song.savedPosition);
    }

    @Test
    public void videoColumnFavouritesAndFind() {
        MainActivity home = AppRun.startToHome();
        // no way in from the home grid in this version: the column's own destination
        home.navController.navigate(R.id.id_videounit);
        // The video column has its own units list of 4 rows. Row index 1 opens a list of 3 videos.
        AppRun.until(() -> home.fragment instanceof videoUnit
                && ((ListView) home.findViewById(R.id.lvUnitlist)).getCount() == 4);
        clickRow(home.findViewById(R.id.lvUnitlist), 1);
        AppRun.until(() -> home.fragment instanceof videoList
                && ((ListView) home.findViewById(R.id.lvSectionlist)).getCount() == 3);
        AppRun.show("video list", home.fragment.getView());
        // The third video is past the unit's free count, as in the song list.
        assertTrue(clickLocked(home.findViewById(R.id.lvSectionlist), 2) != null);
        AppRun.latestDialog().dismiss();

        clickRow(home.findViewById(R.id.lvSectionlist), 0);
        AppRun.until(() -> home.fragment instanceof videoMain && ((videoMain) home.fragment).trackListView.getCount() == 3);
        videoMain video = (videoMain) home.fragment;
        // The player text must show the favourites label 收藏 and the first dialogue line.
        prepared(video.videoView);
        String player = AppRun.show("video player", video.getView());
        assertTrue(player, player.contains("收藏\n") && player.contains("Good morning, Miss White.\n"));
        clickRow(video.trackListView, 2);
        // Track index 2 begins at 4000 ms.
        AppRun.until(() -> video.videoView.getCurrentPosition() == 4000);
        // follow-read the line: it is scored against its own text
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        video.pronunButton.performClick();
        video.getView().findViewById(R.id.llRecord).performClick();
        AppRun.until(() -> video.scoreText.getText().toString().startsWith("得分："));
        // The scoring request carries the tapped track's text as reftext. Only the first
        // speechscore request is read, the one this test sends.
        assertEquals("Show me green.", run.server.data.submitted("speechscore").get(0).get("reftext").getAsString());

        // add to favourites
        video.collectButton.performClick();
        AppRun.until(() -> "收藏成功。".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one favourite request is recorded for one tap, and the toast confirms it.
        assertEquals(1, run.server.data.submitted("favourite").size());

        // the favourites list (reached only through the favourites unit the app builds at start)
        MainApp.adManager.lastUnit = MainApp.adManager.prevUnit;
        home.navController.navigate(R.id.id_favoritelist);
        AppRun.until(() -> home.fragment instanceof favoriteList
                && ((ListView) home.findViewById(R.id.lvSectionlist)).getCount() == 1);
        assertTrue(AppRun.show("favourites", home.fragment.getView()).contains("Colours 课文动画"));
        // the favourites unit has no free count: in an unbought book its videos stay locked
        assertTrue(clickLocked(home.findViewById(R.id.lvSectionlist), 0) != null);
        AppRun.latestDialog().dismiss();

        // find a video by text
        MainApp.adManager.lastUnit = MainApp.adManager.nextUnit;
        home.navController.navigate(R.id.id_findvideo);
        AppRun.until(() -> home.fragment instanceof findVideo);
        findVideo find = (findVideo) home.fragment;
        find.searchInput.setText("rainbow");
        find.getView().findViewById(R.id.btQuery).performClick();
        // The adapter is checked for null before the count is read. rainbow must match exactly one
        // video, Colour Song.
        AppRun.until(() -> find.listView.getAdapter() != null && find.listView.getCount() == 1);
        assertTrue(AppRun.show("found", find.getView()).contains("Colour Song\n歌曲\n免费"));
        clickRow(find.listView, 0);
        AppRun.until(() -> home.fragment instanceof videoMain && ((videoMain) home.fragment).trackListView.getCount() == 3);
        // The whole window's text is read, and it must hold both the found video's title and its
        // first lyric.
        String found = AppRun.show("found video", home.getWindow().getDecorView());
        assertTrue(found, found.contains("Colour Song") && found.contains("Red and yellow and pink and green,"));
    }

    @Test
    public void rhymes() {
        MainActivity home = AppRun.startToHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.navController.navigate(R.id.id_rhymehome);
        // Same shape as the song column: 4 units, index 2 locked, index 0 opening a list of 2
        // rhymes.
        AppRun.until(() -> home.fragment instanceof rhymeHome
                && ((ListView) home.findViewById(R.id.lvUnitlist)).getCount() == 4);
        AppRun.show("rhyme units", home.fragment.getView());
        // the rhymes of a paid unit stay locked
        assertTrue(clickLocked(home.findViewById(R.id.lvUnitlist), 2) != null);
        AppRun.latestDialog().dismiss();

        clickRow(home.findViewById(R.id.lvUnitlist), 0);
        AppRun.until(() -> home.fragment instanceof rhymeList
                && ((ListView) home.findViewById(R.id.lvSectionlist)).getCount() == 2);
        AppRun.show("rhyme list", home.fragment.getView());
        clickRow(home.findViewById(R.id.lvSectionlist), 0);
        // The rhyme page holds 2 entries, each shown in English then Chinese.
        AppRun.until(() -> home.fragment instanceof rhymeMain && ((rhymeMain) home.fragment).listView.getCount() == 2);
        rhymeMain rhyme = (rhymeMain) home.fragment;
        prepared(rhyme.videoView);
        String player = AppRun.show("rhyme player", rhyme.getView());
        assertTrue(player, player.contains("Hello, hello, hello!\n你好，你好，你好！\nClap your hands and say hello.\n"));

        clickRow(rhyme.listView, 1);
        // Tapping entry 1 must set currentIndex and seek to 2000 ms. Both are required together.
        AppRun.until(() -> rhyme.currentIndex == 1 && rhyme.videoView.getCurrentPosition() == 2000);
        rhyme.pronunButton.performClick();
        AppRun.until(() -> rhyme.pronunLayout.getVisibility() == View.VISIBLE
                && "Clap your hands and say hello.".contentEquals(rhyme.pronunText.getText()));
        rhyme.getView().findViewById(R.id.llRecord).performClick();
        AppRun.until(() -> rhyme.scoreText.getText().toString().startsWith("得分："));
        AppRun.show("rhyme scored", rhyme.pronunLayout);
        // reftext must match the tapped entry, not the first one, so the score is taken against
        // the chosen text.
        assertEquals("Clap your hands and say hello.", run.server.data.submitted("speechscore").get(0).get("reftext").getAsString());
    }

    @Test
    public void sentencePatterns() {
        MainActivity home = AppRun.startToHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.navController.navigate(R.id.id_patternunit);
        AppRun.until(() -> home.fragment instanceof patternUnit
                && ((ListView) home.findViewById(R.id.lvUnitlist)).getCount() == 4);
        // In this column the fourth unit, index 3, is the locked one.
        assertTrue(clickLocked(home.findViewById(R.id.lvUnitlist), 3) != null);
        AppRun.latestDialog().dismiss();
        clickRow(home.findViewById(R.id.lvUnitlist), 0);
        AppRun.until(() -> home.fragment instanceof patternList
                && ((ListView) home.findViewById(R.id.lvSectionlist)).getCount() == 2);
        AppRun.show("pattern list", home.fragment.getView());
        clickRow(home.findViewById(R.id.lvSectionlist), 0);
        AppRun.until(() -> home.fragment instanceof patternMain);
        patternMain main = (patternMain) home.fragment;
        AppRun.until(() -> true);
        String page = AppRun.show("pattern page", main.getView());
        assertTrue(page, page.contains("Hello, I'm ...") && page.contains("你好，我是……"));

        // record and score the pattern
        main.getView().findViewById(R.id.rlRecord).performClick();
        // The pattern page records through rlRecord, where the players use llRecord. Scoring
        // relies on the permission granted at the top of the test.
        AppRun.until(() -> main.scoreView.getText().toString().startsWith("得分："));
        AppRun.show("pattern scored", main.getView());

        // the follow page: lines from the notes, follow-read
        main.getView().findViewById(R.id.btNxt).performClick();
        // btNxt leads to the follow page, whose item list must hold 3 entries.
        AppRun.until(() -> home.fragment instanceof patternFollow && ((patternFollow) home.fragment).itemListView.getCount() == 3);
        patternFollow follow = (patternFollow) home.fragment;
        AppRun.until(() -> follow.videoView.isPlaying());
        prepared(follow.videoView);
        AppRun.show("pattern follow", follow.getView());
        // The follow-read panel is switched on first, so tapping row 1 sets the text to be read.
        follow.pronunciationButton.performClick();
        clickRow(follow.itemListView, 1);
        AppRun.until(() -> "Hi, I'm Mike.".contentEquals(follow.pronunciationText.getText()));
        follow.getView().findViewById(R.id.llRecord).performClick();
        AppRun.until(() -> follow.scoreText.getText().toString().startsWith("得分："));

        // its settings, saved and read back
        follow.getView().findViewById(R.id.btSettings).performClick();
        AppRun.until(() -> AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        Dialog settings = AppRun.latestDialog();
        ((RadioGroup) settings.findViewById(R.id.rgText)).check(R.id.rbZh);
        ((RadioGroup) settings.findViewById(R.id.rgOnComplete)).check(R.id.rbRecycle);
        settings.findViewById(R.id.btOK).performClick();
        AppRun.until(() -> !settings.isShowing());
        // rbZh maps to showTextMode 2 and rbRecycle to completeMode 1. The field is cleared so
        // loadPrefs must bring the 2 back from storage.
        follow.showTextMode = 0;
        follow.loadPrefs();
        assertEquals(2, follow.showTextMode);
        assertEquals(1, follow.completeMode);
    }

    @Test
    public void classLessons() throws Exception {
        // the lessons run longer than a second here, so the timed slides and cards come up
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        MainActivity home = AppRun.startToHome();
        home.navController.navigate(R.id.id_classunit);
        AppRun.until(() -> home.fragment instanceof classUnit
                && ((ListView) home.findViewById(R.id.lvUnitlist)).getCount() == 4);
        clickRow(home.findViewById(R.id.lvUnitlist), 0);
        AppRun.until(() -> home.fragment instanceof classList
                && ((ListView) home.findViewById(R.id.lvSectionlist)).getCount() == 2);
        AppRun.show("lesson list", home.fragment.getView());

        // the first video lesson starts with the starter clip when the app holds one
        java.nio.file.Files.copy(new java.io.File("stubs/server/data/media/gh_1101.mp4").toPath(),
                new java.io.File(MainApp.filesDirPath, "starter.mp4").toPath());
        clickRow(home.findViewById(R.id.lvSectionlist), 0);
        AppRun.until(() -> home.fragment instanceof classMain);
        classMain lesson = (classMain) home.fragment;
        // Four conditions must hold together: starter flagged, video playing, slides loaded and
        // exercises loaded.
        AppRun.until(() -> lesson.starterPlaying && lesson.videoView.isPlaying() && lesson.slidesLoaded && lesson.exercisesLoaded);
        // The view must be playing the copied starter file rather than the lesson's own clip.
        assertTrue(lesson.videoView.filePath.endsWith("/starter.mp4"));

        // the audio lesson, chosen from the player's own list: timed slides, then the quiz card
        clickRow(lesson.lessonListView, 1);
        // lessonType 0 marks the audio lesson. Its slides and exercises must load again for it.
        AppRun.until(() -> lesson.lessonType == 0 && lesson.slidesLoaded && lesson.exercisesLoaded);
        AppRun.show("lesson player", lesson.getView());
        assertEquals(2, lesson.slides.size());
        // With the 5000 ms duration, a timed slide becomes current, and its dialog holds the quiz
        // card.
        AppRun.until(() -> lesson.currentSlide != null);
        String card = AppRun.show("quiz card", lesson.currentSlide.dialog.getWindow().getDecorView());
        assertTrue(card, card.contains("答一答\nHow do you say goodbye?\n"));
        // The slide image path names the second slide's picture.
        assertTrue(lesson.slideImagePath.endsWith("gh_1102_s2.png"));
        // the lesson waits while the card is up
        assertTrue(!lesson.audioPlayer.isPlaying());

        // full screen
        lesson.fullScreenButton.performClick();
        Intent full = shadowOf(home).getNextStartedActivityForResult().intent;
        // The full-screen request must name FullScreenClass. The activity itself is not built
        // here.
        assertEquals(FullScreenClass.class.getName(), full.getComponent().getClassName());
    }

    // ---- the rules the jobs rest on ----

    /** Settings: Cancel keeps what was saved; OK saves the choices and the lines follow them. */
    @Test
    public void videoSettingsAreSavedOnlyOnOkAndShapeTheLines() {
        MainActivity home = AppRun.startToHome();
        openFromHome(home, "视频学习");
        AppRun.until(() -> home.fragment instanceof songUnit && ((ListView) home.findViewById(R.id.lvUnitlist)).getCount() == 4);
        clickRow(home.findViewById(R.id.lvUnitlist), 0);
        AppRun.until(() -> home.fragment instanceof songList && ((ListView) home.findViewById(R.id.lvSectionlist)).getCount() == 2);
        clickRow(home.findViewById(R.id.lvSectionlist), 0);
        AppRun.until(() -> home.fragment instanceof songMain && ((songMain) home.fragment).trackList.getCount() == 3);
        songMain song = (songMain) home.fragment;
        // Same preference file as the app. Mode 0 is Context.MODE_PRIVATE.
        android.content.SharedPreferences prefs = home.getSharedPreferences("WSQSBXGNYYFiles", 0);

        song.getView().findViewById(R.id.btSettings).performClick();
        Dialog cancelled = AppRun.latestDialog();
        ((RadioGroup) cancelled.findViewById(R.id.rgText)).check(R.id.rbZh);
        ((RadioGroup) cancelled.findViewById(R.id.rgVoice)).check(R.id.rbOrigin);
        // Cancel must write no VideoShowTextMode key and must leave originalSound false and
        // showTextMode 0.
        cancelled.findViewById(R.id.btCancel).performClick();
        AppRun.until(() -> !cancelled.isShowing());
        assertTrue(!prefs.contains("VideoShowTextMode") && !song.originalSound && song.showTextMode == 0);

        song.getView().findViewById(R.id.btSettings).performClick();
        Dialog settings = AppRun.latestDialog();
        ((RadioGroup) settings.findViewById(R.id.rgText)).check(R.id.rbZh);
        ((RadioGroup) settings.findViewById(R.id.rgVoice)).check(R.id.rbOrigin);
        ((android.widget.CheckBox) settings.findViewById(R.id.cbContinue)).setChecked(false);
        // OK writes all three choices (text mode 2 for rbZh, original sound on, continue off) and
        // sets the same values on the page.
        settings.findViewById(R.id.btOK).performClick();
        AppRun.until(() -> !settings.isShowing());
        assertEquals(2, prefs.getInt("VideoShowTextMode", 0));
        assertTrue(prefs.getBoolean("VideoOriginalSound", false) && !prefs.getBoolean("VideoReadTextContinue", true));
        assertTrue(song.originalSound && !song.readTextContinue);
        // Chinese only: the lines show their Chinese and hide their English
        String lines = AppRun.texts(song.trackList);
        // The first row must start with its Chinese, and no English may appear anywhere in the
        // list.
        assertTrue(lines, lines.startsWith("你好！我是萨拉。\n") && !lines.contains("Hello! I'm Sarah."));
    }

    /** Find: a blank query changes nothing; one that matches nothing says so; the last search comes back. */
    @Test
    public void findKeepsTheLastSearch() {
        MainActivity home = AppRun.startToHome();
        // lastUnit is pointed at nextUnit before every visit to the find destination.
        MainApp.adManager.lastUnit = MainApp.adManager.nextUnit;
        home.navController.navigate(R.id.id_findvideo);
        AppRun.until(() -> home.fragment instanceof findVideo);
        findVideo find = (findVideo) home.fragment;
        // HELLO in capitals finds the two Hello videos, so the match does not depend on case.
        find.searchInput.setText("HELLO");
        find.getView().findViewById(R.id.btQuery).performClick();
        AppRun.until(() -> find.listView.getAdapter() != null && find.listView.getCount() == 2);
        assertTrue(AppRun.texts(find.listView).startsWith("Hello! 课文动画\nLet's talk\n免费\nHello Song\n歌曲\n"));

        // A query of spaces only must leave the earlier 2 results in place.
        find.searchInput.setText("   ");
        find.getView().findViewById(R.id.btQuery).performClick();
        AppRun.until(() -> true);
        assertEquals(2, find.listView.getCount());

        // away and back: the keyword and its results come back from the saved search
        home.navController.navigate(R.id.id_home);
        AppRun.until(() -> !(home.fragment instanceof findVideo));
        MainApp.adManager.lastUnit = MainApp.adManager.nextUnit;
        home.navController.navigate(R.id.id_findvideo);
        // A new fragment object is required, so the keyword and the 2 results must come from the
        // saved search, not from a kept view.
        AppRun.until(() -> home.fragment instanceof findVideo && home.fragment != find);
        findVideo again = (findVideo) home.fragment;
        AppRun.until(() -> again.listView.getAdapter() != null);
        assertEquals("HELLO", again.searchInput.getText().toString());
        assertEquals(2, again.listView.getCount());

        again.searchInput.setText("elephant");
        again.getView().findViewById(R.id.btQuery).performClick();
        // A query that matches nothing shows tipsView and leaves unitInfo.m_videolist empty.
        AppRun.until(() -> again.tipsView.getVisibility() == View.VISIBLE);
        assertEquals(0, again.unitInfo.m_videolist.size());
    }
}
