package com.cysaren.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.cysaren.cz.columns.Dictionary;
import com.cysaren.cz.columns.translate.TranslateFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.permission.DeviceUtil;
import app.translate.listeners.ChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/**
 * Translate (typed text, speech, a photo, the history list and its settings) and the
 * dictionary, each run from the home screen's toolbar as a user does, with no cloud keys (the
 * server path); then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranslateJobsTest {
    AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // a fresh process: no translate history yet, no file provider roots of an earlier run
        DeviceUtil.listD = null;
        // FileProvider keeps its parsed path roots in the private static map sCache, keyed by
        // authority; a root cached by an earlier test would still point at that test's
        // directories, so the map is emptied through reflection.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access is opened before get(null) reads the static value.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // The audio source is static shadow state; clearing it keeps a microphone set by
        // holdToTalk from feeding the next test.
        ShadowAudioRecord.clearSource();
        run.stop();
    }

    // ---- the user's steps ----------------------------------------------------------------------

    static Fragment current(MainActivity home) {
        // The page the user sees is the primary navigation fragment of the host fragment's child
        // manager; the result can be null before a destination is set.
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static TranslateFragment openTranslate(MainActivity home) {
        home.findViewById(R.id.llTranslate).performClick();
        // A fragment can be current before its view exists, so the wait needs both; reading
        // edInput or inputText before the view is created would fail.
        AppRun.until(() -> current(home) instanceof TranslateFragment && current(home).getView() != null);
        return (TranslateFragment) current(home);
    }

    static Dictionary openDictionary(MainActivity home) {
        home.findViewById(R.id.llDictionary).performClick();
        // Same wait as for translate: the dictionary's fields are read through its view, which
        // must exist first.
        AppRun.until(() -> current(home) instanceof Dictionary && current(home).getView() != null);
        return (Dictionary) current(home);
    }

    static ChatMessage row(int i) {
        // An unchecked cast; an index past the end of the history throws
        // IndexOutOfBoundsException.
        return (ChatMessage) DeviceUtil.listD.get(i);
    }

    static ChatMessage last() {
        // On an empty history this asks for row -1 and throws.
        return row(DeviceUtil.listD.size() - 1);
    }

    /** Types text and taps send; waits for the user's row and the answer's row. */
    static void send(TranslateFragment t, String text) {
        // The size is taken before sending so that the wait counts only this send's rows: the
        // user's row, then the answer's row, two in all.
        int before = DeviceUtil.listD.size();
        ((EditText) t.getView().findViewById(R.id.edInput)).setText(text);
        t.getView().findViewById(R.id.btSend).performClick();
        AppRun.until(() -> DeviceUtil.listD.size() >= before + 2);
    }

    /** The settings dialog: picks a language button and taps OK or cancel. */
    static void setLanguage(TranslateFragment t, int button, boolean ok) {
        // ivSetting opens the settings dialog, which is then read back as the latest dialog.
        t.getView().findViewById(R.id.ivSetting).performClick();
        Dialog dialog = AppRun.latestDialog();
        ((RadioGroup) dialog.findViewById(R.id.rgLanguage)).check(button);
        // OK saves the checked button and cancel leaves the setting; the check below requires that
        // either button closes the dialog.
        dialog.findViewById(ok ? R.id.btOK : R.id.btCancel).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The user allows what the app asked for in the system's permission dialog. */
    static void allow(MainActivity home, String permission) {
        // Takes the activity's last permission request and requires its first entry to be the
        // expected permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        // Granting in the shadow application makes later checkSelfPermission calls pass; the
        // result is then delivered with the request's own code, as the system dialog would, so the
        // app's callback carries on from where it asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The microphone: a 440 Hz tone (or silence), delivered at the pace of a real microphone. */
    static void microphone(int loudness) {
        // The source is static, so it serves every AudioRecord the app opens until tearDown clears
        // it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the sine runs on without a jump from one buffer to
            // the next.
            long samples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples, two bytes each with the low byte first; an
                // odd trailing byte is left unwritten but still counted in the returned size.
                for (int i = 0; i + 1 < size; i += 2) {
                    // 16000 samples a second with loudness as the peak value; loudness 0 gives
                    // pure silence, 8000 a clear tone.
                    short v = (short) (loudness * Math.sin(2 * Math.PI * 440 * samples++ / 16000.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    // 16000 two-byte samples make 32000 bytes a second, so a read of size bytes
                    // sleeps size*1000/32000 ms; for example 3200 bytes sleep 100 ms, which ties
                    // the recording's length to real time.
                    Thread.sleep(size * 1000L / 32000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recording thread can still see that it
                    // was asked to stop.
                    Thread.currentThread().interrupt();
                }
                // Reports every requested byte as read.
                return size;
            }
        });
    }

    /** Switches to voice, holds "press to talk" (allowing the microphone), talks ~1.5 s, lets go. */
    static void holdToTalk(MainActivity home, TranslateFragment t, int loudness) {
        microphone(loudness);
        // vInput switches the input from the keyboard to voice, which makes the press-to-talk
        // button visible.
        t.getView().findViewById(R.id.vInput).performClick();
        View say = t.getView().findViewById(R.id.btSay);
        assertEquals(View.VISIBLE, say.getVisibility());
        long down = SystemClock.uptimeMillis();
        // Only the down event is sent now; the up event later reuses its down time so the two form
        // one gesture.
        say.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // On the first press the app asks for the microphone and recording starts after the grant;
        // a second recording in the same test finds the permission already held.
        if (home.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            allow(home, Manifest.permission.RECORD_AUDIO);
        }
        // The request holder and its record thread exist only once recording has begun; the .pcm
        // path is built from the holder's filePrefix.
        AppRun.until(() -> t.requestHolder != null && t.requestHolder.recordThread != null);
        String pcm = t.requestHolder.filePrefix + ".pcm";
        // 48000 bytes at 32000 bytes a second is 1.5 s of sound, the length the speech tests count
        // on (seconds at least 1.4, a WAV over 48000 bytes).
        AppRun.until(() -> new File(pcm).length() >= 48000);
        int before = DeviceUtil.listD.size();
        // Lifting the finger ends the recording and sends it; the wait then counts the recording's
        // row and the answer's row.
        say.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        AppRun.until(() -> DeviceUtil.listD.size() >= before + 2);
    }

    /**
     * Photo translation: taps the photo button, chooses the gallery, allows storage, and plays the
     * picker's and the crop app's parts as Android would (the picked image's URI back; the crop
     * written to the app's output URI). Returns the cropped picture's file name in usertemp/.
     */
    static void translatePhoto(MainActivity home, TranslateFragment t) throws Exception {
        // A crop activity registered only when nothing yet answers a crop intent for images, so a
        // second photo in the same test does not add it twice.
        ComponentName cropper = new ComponentName("com.example.crop", "com.example.crop.CropActivity");
        Intent anyCrop = new Intent("com.android.camera.action.CROP").setDataAndType(Uri.parse("content://media/1"), "image/*");
        if (home.getPackageManager().queryIntentActivities(anyCrop, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            shadowOf(home.getPackageManager()).addActivityIfNotPresent(cropper);   // a crop app
            // The filter carries the action, the default category and the image type, so a query
            // with MATCH_DEFAULT_ONLY finds the activity.
            IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            shadowOf(home.getPackageManager()).addIntentFilterForActivity(cropper, filter);
        }

        // vSend opens the source chooser, recognised by its title.
        t.getView().findViewById(R.id.vSend).performClick();
        Dialog source = AppRun.latestDialog();
        assertEquals("请上传图片", ((TextView) source.findViewById(R.id.tvTitle)).getText().toString());
        source.findViewById(R.id.btCancel).performClick();   // 0: from the gallery
        // Storage is asked for only once per test; after the grant the app goes on to start the
        // gallery picker.
        if (home.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            allow(home, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        AppRun.until(() -> true);
        // getNextStartedActivityForResult takes the request off the shadow's queue, so the next
        // read returns the crop request.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with a media URI, as the gallery would; the app then starts a crop of
        // that image.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        AppRun.until(() -> true);
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0xE5, 0x39, 0x35));
        // The crop app's part: the picture is written to the URI the app passed as EXTRA_OUTPUT,
        // since the result intent sent back carries no data.
        try (OutputStream out = home.getContentResolver().openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        int before = DeviceUtil.listD.size();
        // RESULT_OK with an empty intent tells the app the crop is in place; the wait then counts
        // the picture's row and the answer's row.
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent());
        AppRun.until(() -> DeviceUtil.listD.size() >= before + 2);
    }

    /** The row view the list shows for a history position. */
    static View rowView(ListView list, int position) {
        // Scrolls the position into view; its row view exists only once laid out, at child index
        // position minus the first visible position.
        list.setSelection(position);
        AppRun.until(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tap(ListView list, int position) {
        // The position doubles as the row id passed to the item listener.
        list.performItemClick(rowView(list, position), position, position);
    }

    static boolean longPress(ListView list, int position) {
        // Calls the long-click listener directly; its return value says whether the press was
        // handled.
        return list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, position), position, position);
    }

    static void search(Dictionary dict, String word) {
        // The query is set on searchInput, then the search button starts the lookup.
        dict.searchInput.setText(word);
        dict.getView().findViewById(R.id.btSearch).performClick();
    }

    static List<JsonObject> submitted(AppRun run, String kind) {
        return run.server.data.submitted(kind);
    }

    // ---- the jobs ------------------------------------------------------------------------------

    @Test
    public void typedTextIsTranslatedBothWaysWithTheAnswersAudio() {
        MainActivity home = AppRun.startToHome();
        TranslateFragment t = openTranslate(home);
        // With no saved setting the input language is automatic.
        assertEquals("输入：自动", t.inputText.getText().toString());

        send(t, "I have a cat.");
        assertEquals("I have a cat.", row(0).text);
        // Type 0 marks the user's row and type 1 the answer's.
        assertEquals(0, row(0).type);
        assertEquals("我有一只猫。", row(1).text);
        assertEquals(1, row(1).type);
        // The text box is emptied once the text is sent.
        assertEquals("", ((EditText) t.getView().findViewById(R.id.edInput)).getText().toString());

        send(t, "苹果");
        // The answer's audio starts by itself, so the wait covers its download as well as the
        // start of playback.
        AppRun.until(() -> t.mediaPlayer.isPlaying());   // the answer's word is spoken once shown
        assertEquals("Apple", row(3).text);
        // Rows 2 and 3 belong to the second send; status 3 goes with an answer whose audio file is
        // in place.
        assertEquals(3, row(3).status);
        // 44 bytes is a bare WAV header, so a longer file holds sound; it is saved under
        // usertemp/.
        assertTrue(row(3).filePath.endsWith("usertemp/w_apple.wav") && new File(row(3).filePath).length() > 44);
        assertTrue(AppRun.texts(t.getView()).contains("Apple"));
        // In auto mode the English text went from en and the Chinese text from zh.
        assertEquals("en", submitted(run, "translation").get(0).get("from").getAsString());
        assertEquals("zh", submitted(run, "translation").get(1).get("from").getAsString());
    }

    @Test
    public void speechIsRecordedSentAndAnswered() {
        MainActivity home = AppRun.startToHome();
        TranslateFragment t = openTranslate(home);
        holdToTalk(home, t, 8000);

        assertEquals(1, row(0).status);                  // the user's recording, playable
        // Over 48000 bytes: the 1.5 s held (48000 bytes of PCM) plus the WAV header.
        assertTrue(row(0).filePath.endsWith(".wav") && new File(row(0).filePath).length() > 48000);
        assertTrue(last().text, last().text.startsWith("（收到一段约 "));
        JsonObject sent = submitted(run, "translateaudio").get(0);
        // The server is told the clip's length, at least 1.4 s for the 1.5 s held.
        assertTrue(sent.toString(), sent.get("seconds").getAsDouble() >= 1.4);
        assertEquals("en", sent.get("from").getAsString());
        // The recording's row is labelled with the language it was sent in.
        assertTrue(AppRun.texts(t.getView()).contains("英语录音"));
    }

    @Test
    public void aPhotoIsPickedCroppedSentAndAnswered() throws Exception {
        MainActivity home = AppRun.startToHome();
        TranslateFragment t = openTranslate(home);
        translatePhoto(home, t);

        // Status 2 is the picture row; its bitmap keeps the crop's 320-pixel width.
        assertEquals(2, row(0).status);
        assertEquals(320, row(0).image.getWidth());
        assertEquals("这好像是一张 320×240 像素、以红色为主的图片，这里认不出图上的文字。我不知道怎么翻译，您可以再试试。", row(1).text);
        assertTrue(submitted(run, "translateimg").get(0).get("bytes").getAsInt() > 0);
    }

    @Test
    public void theHistoryPlaysShowsAndCopiesAndTheSettingsDialogSetsTheLanguage() throws Exception {
        MainActivity home = AppRun.startToHome();
        TranslateFragment t = openTranslate(home);
        // Rows after these two steps: 0 the typed 苹果, 1 its answer Apple with audio, 2 the photo,
        // 3 the photo's answer.
        send(t, "苹果");
        translatePhoto(home, t);
        ListView list = t.getView().findViewById(R.id.lvContent);
        // The answer's autoplay must end first, so that isPlaying after the tap shows that the tap
        // started it.
        AppRun.until(() -> !t.mediaPlayer.isPlaying());

        tap(list, 1);                                            // the answer with audio: plays
        assertTrue(t.mediaPlayer.isPlaying());
        tap(list, 2);                                            // the photo: the image viewer
        Dialog viewer = AppRun.latestDialog();
        assertTrue(viewer.isShowing());
        assertTrue(AppRun.texts(viewer.getWindow().getDecorView()).contains("1/1"));
        viewer.dismiss();
        // true means the press was taken as a copy of the text row.
        assertTrue(longPress(list, 1));
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Apple", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文本已复制。", ShadowToast.getTextOfLatestToast());
        assertFalse(longPress(list, 2));                         // a picture is not copied

        setLanguage(t, R.id.rbEn, false);                        // cancel changes nothing
        // Cancel leaves inputLanguage at 0, the automatic setting.
        assertEquals(0, t.inputLanguage);
        setLanguage(t, R.id.rbEn, true);
        assertEquals("输入：英语", t.inputText.getText().toString());
        assertEquals("输出：汉语", t.outputText.getText().toString());
        // The choice is saved: rbEn is stored as 2 under InputLanguage in WSQSBXGNYYFiles, with
        // AIMode 0 beside it.
        assertEquals(2, home.getSharedPreferences("WSQSBXGNYYFiles", 0).getInt("InputLanguage", -1));
        assertEquals(0, home.getSharedPreferences("WSQSBXGNYYFiles", 0).getInt("AIMode", -1));

        // The history is held in the static DeviceUtil.listD, not in the fragment, so a new
        // TranslateFragment shows all four rows and the saved language.
        home.onBackPressed();                                    // back later: the same history
        AppRun.until(() -> !(current(home) instanceof TranslateFragment));
        TranslateFragment again = openTranslate(home);
        assertEquals(4, ((ListView) again.getView().findViewById(R.id.lvContent)).getCount());
        assertEquals("输入：英语", again.inputText.getText().toString());
    }

    @Test
    public void theDictionaryLooksUpPlaysAndAddsToTheWordBook() {
        MainActivity home = AppRun.startToHome();
        Dictionary dict = openDictionary(home);
        search(dict, "cat");
        // the word's video label settles (its download ends) before the screen is read
        AppRun.until(() -> dict.textView.getText().length() > 0 && dict.hintView.getVisibility() != View.VISIBLE);
        String screen = AppRun.texts(dict.getView());
        assertTrue(screen, screen.contains("cat  [kæt]\n加入单词本\n【释义】\nn. 猫\n【例句】\nI have a cat.\n我有一只猫。\n"));

        // Child 3 of the result panel is the example sentence; the word's view and the example
        // each hold the path of their audio file as their tag.
        TextView example = (TextView) dict.resultPanel.getChildAt(3);
        // Playing needs both audio files on disk, and the picture must be drawn, so all three
        // downloads are awaited before the taps.
        AppRun.until(() -> new File((String) dict.textView.getTag()).isFile()
                && new File((String) example.getTag()).isFile() && dict.imageView.getDrawable() != null);
        dict.textView.performClick();                            // the word
        assertTrue(dict.mediaPlayer.isPlaying());
        assertTrue(((String) dict.textView.getTag()).endsWith("w_cat.wav"));
        example.performClick();                                  // its example
        assertTrue(dict.mediaPlayer.isPlaying());
        assertTrue(((String) example.getTag()).endsWith("s_cat.wav"));

        dict.addButton.performClick();
        AppRun.until(() -> "已加入单词本。".equals(ShadowToast.getTextOfLatestToast()));
        // The add posts the word's id to the wordbook record.
        assertEquals(1031, submitted(run, "wordbook").get(0).get("wordid").getAsInt());

        search(dict, "红色");                                     // Chinese: looked up by meaning
        AppRun.until(() -> dict.textView.getText().toString().startsWith("red  [red]"));
        assertTrue(AppRun.texts(dict.getView()).contains("adj. 红色的\nn. 红色\n"));
    }

    // ---- the rules they rest on ------------------------------------------------------------------

    @Test
    public void theDirectionFollowsTheTextInAutoAndTheSettingOtherwise() {
        MainActivity home = AppRun.startToHome();
        TranslateFragment t = openTranslate(home);
        send(t, "hi 你好");                                      // one Chinese character: from Chinese
        send(t, "hello");
        setLanguage(t, R.id.rbEn, true);
        send(t, "红色");                                          // English forced
        setLanguage(t, R.id.rbZH, true);
        send(t, "red");                                          // Chinese forced
        setLanguage(t, R.id.rbAuto, true);
        send(t, "red");
        // Expected source language per send: one Chinese character suffices for zh in auto; forced
        // English sends 红色 from en; forced Chinese sends red from zh; back in auto, red goes from
        // en.
        String[] from = {"zh", "en", "en", "zh", "en"};
        for (int i = 0; i < from.length; i++) {
            assertEquals("send " + i, from[i], submitted(run, "translation").get(i).get("from").getAsString());
        }
        // Each send adds two rows, so send k's answer is row 2k+1: row 3 answers hello and row 9
        // the last red.
        assertEquals("你好", row(3).text);
        assertEquals("红色的", row(9).text);
    }

    @Test
    public void aSilentRecordingInChineseIsSentFromChineseAndAskedAgain() {
        MainActivity home = AppRun.startToHome();
        TranslateFragment t = openTranslate(home);
        setLanguage(t, R.id.rbZH, true);
        holdToTalk(home, t, 0);

        assertEquals("zh", submitted(run, "translateaudio").get(0).get("from").getAsString());
        // The apology row has status 0, with no playable audio.
        assertEquals("抱歉，我没听清楚，您可以再试试", last().text);
        assertEquals(0, last().status);
    }

    @Test
    public void emptyOrUnknownInputGetsNoTranslation() {
        MainActivity home = AppRun.startToHome();
        TranslateFragment t = openTranslate(home);
        EditText input = t.getView().findViewById(R.id.edInput);
        // Whitespace only: nothing is sent, no row is added and the box keeps what was typed.
        input.setText(" \n ");
        t.getView().findViewById(R.id.btSend).performClick();
        AppRun.until(() -> true);
        assertEquals(0, DeviceUtil.listD.size());
        assertEquals(" \n ", input.getText().toString());
        assertTrue(submitted(run, "translation").isEmpty());
        send(t, "zebra");                                        // nothing in it is known
        assertEquals("没理解你说的意思。", last().text);

        home.onBackPressed();
        AppRun.until(() -> !(current(home) instanceof TranslateFragment));
        Dictionary dict = openDictionary(home);
        // A blank search sends no lookup and shows no empty message.
        search(dict, "  ");
        AppRun.until(() -> true);
        assertTrue(submitted(run, "dictlookup").isEmpty());
        assertEquals(View.GONE, dict.emptyView.getVisibility());
        search(dict, "zebra");
        // An unknown word shows the empty message naming the query.
        AppRun.until(() -> dict.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("没有找到“zebra”。", dict.emptyView.getText().toString());
        search(dict, "斑马");
        AppRun.until(() -> dict.emptyView.getText().toString().contains("斑马"));
        // With no result the result view stays hidden.
        assertEquals(View.GONE, dict.resultView.getVisibility());
        // Clear empties the box and hides the empty message.
        dict.clearButton.performClick();
        assertEquals("", dict.searchInput.getText().toString());
        assertEquals(View.GONE, dict.emptyView.getVisibility());
    }

    @Test
    public void aRefusedOrStrayAnswerIsNeitherShownNorFetched() {
        MainActivity home = AppRun.startToHome();
        TranslateFragment t = openTranslate(home);
        // An error reply that still carries an empty file: the error is toasted and no answer row
        // is added.
        run.server.endpoints.put("Ufiles2/translatetext", request -> StandInServer.Reply.error("翻译服务维护中。").withFile(new byte[0]));
        ((EditText) t.getView().findViewById(R.id.edInput)).setText("cat");
        t.getView().findViewById(R.id.btSend).performClick();
        AppRun.until(() -> "翻译服务维护中。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, DeviceUtil.listD.size());                // the question stays, unanswered

        // an answer whose audio names a file outside usertemp/: shown, its audio not fetched
        run.server.endpoints.put("Ufiles2/translatetext", request -> {
            // Reply array: code 0, the answer text, the audio's file name and its download URL;
            // the name climbs out of usertemp/ with ../.
            JsonArray reply = new JsonArray();
            reply.add(0);
            reply.add("Apple");
            reply.add("../w_apple.wav");
            reply.add(run.server.base() + "/v3/Ufiles/download?filename=w_apple.wav");
            return StandInServer.Reply.ok(reply).withFile(new byte[0]);
        });
        send(t, "苹果");
        assertEquals("Apple", last().text);
        // Status 0 and an empty filePath: the row is shown without audio.
        assertEquals(0, last().status);
        assertEquals("", last().filePath);
        // Nothing was written at the resolved path outside tempDir.
        assertFalse(new File(t.tempDir, "../w_apple.wav").exists());
    }

    @Test
    public void aWordTheBookLacksIsTranslatedWordByWordAndCannotBeAdded() {
        MainActivity home = AppRun.startToHome();
        Dictionary dict = openDictionary(home);
        search(dict, "my red cat");
        // A phrase not in the word book: the heading is the phrase itself.
        AppRun.until(() -> dict.textView.getText().toString().equals("my red cat"));
        // The meaning is the joined word-by-word translation, followed by each word with its own
        // meaning.
        assertTrue(AppRun.texts(dict.getView()).contains("【释义】\n我的红色的猫\nmy：我的\nred：红色的\ncat：猫\n"));
        // No add button for it, and the lookup is recorded with found 0.
        assertEquals(View.GONE, dict.addButton.getVisibility());
        assertEquals(0, submitted(run, "dictlookup").get(0).get("found").getAsInt());
    }

    @Test
    public void aPhotoAnswerWithTextBoxesIsDrawnOnThePicture() throws Exception {
        MainActivity home = AppRun.startToHome();
        TranslateFragment t = openTranslate(home);
        File temp = new File(t.tempDir);
        // a server that reads text: one box around "红色" with its translation, on the sent picture
        run.server.endpoints.put("Ufiles2/translateimg", request -> {
            String name = "";
            for (File f : temp.listFiles()) {
                if (f.length() == request.file.length && !f.getName().contains(".")) {
                    name = f.getName();
                }
            }
            // One box at (40,60), 200 wide and 80 tall, so it spans x 40..240 and y 60..140.
            JsonObject box = new JsonObject();
            box.addProperty("X", 40);
            box.addProperty("Y", 60);
            box.addProperty("W", 200);
            box.addProperty("H", 80);
            box.addProperty("TargetText", "red");
            JsonArray boxes = new JsonArray();
            boxes.add(box);
            // Reply: code 0, the boxes, then the picture's file name.
            JsonArray reply = new JsonArray();
            reply.add(0);
            reply.add(boxes);
            reply.add(name);
            return StandInServer.Reply.ok(reply);
        });
        translatePhoto(home, t);
        // Three rows: the photo, the picture with its box drawn, and the text row.
        AppRun.until(() -> DeviceUtil.listD.size() >= 3);

        Bitmap drawn = row(1).image;
        assertNotNull(drawn);
        // (40,100) lies on the box's left edge x=40, halfway down its 60..140 height, where the
        // red photo turns green.
        int edge = drawn.getPixel(40, 100);                      // the box's left side: green
        assertTrue(Integer.toHexString(edge), Color.green(edge) > 150 && Color.red(edge) < 120);
        // The text row is the box's TargetText followed by a space.
        assertEquals("red ", row(2).text);

        // An empty array, with no result code at all.
        run.server.endpoints.put("Ufiles2/translateimg", request -> StandInServer.Reply.ok(new JsonArray()));
        translatePhoto(home, t);                                 // an answer with no code
        assertEquals("抱歉，我也没看懂，您可以再试试", last().text);
    }
}
