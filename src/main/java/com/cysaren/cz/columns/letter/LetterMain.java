/*
 * Shows the entries of a shared word list one at a time, each with a picture or brush-stroke
 * video, an optional word video, text and pronunciation audio. When the view is created, it makes
 * the book's audio and image folders, creates the players, finds the views, sizes the video
 * frames, reads Letter.data into memory, wires the click listeners and then calls showWord for
 * DeviceUtil.position. Each showWord call first stops the previous entry's audio, timers and
 * recorder, then fills every view from the chosen ReadingProgress. onDestroyView stops and
 * releases the players, cancels the timers and releases the recorder. State is kept in public
 * fields, and the fragment passes itself to each listener object it creates.
 */
package com.cysaren.cz.columns.letter;

import app.dispatch.EventDispatcher;

import adapter.LetterCountdownTimer;
import adapter.LetterMainCompletionListener;
import adapter.PlayerPreparedListener;
import adapter.RecordButtonListener;
import adapter.RecordingItem;
import adapter.StartPlaybackListener;
import adapter.VideoErrorListener;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.app.utilitis.ImageLoadTask;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;

import app.permission.DeviceUtil;

import app.data.ReadingProgress;

import app.sheet.state.DispatchTask;

/**
 * A fragment that holds one entry's screen state, with every field public; each listener object it
 * builds is given this fragment as its constructor argument.
 */
public class LetterMain extends BaseMainFragment {
    /**
     * Holds the same list object as DeviceUtil.listG at construction time, not a copy. Entries are
     * cast to ReadingProgress when shown.
     */
    public final ArrayList wordList = DeviceUtil.listG;

    public ImageView audioImage;
    public ImageView audioImage2;
    public ImageView wordImage;
    public CustomVideoView brushVideo;
    public CustomVideoView wordVideo;
    public ImageView playVideoImage;
    public ImageView playVideoImage2;
    public TextView wordText;
    public TextView chineseText;
    public TextView phoneticText;
    public TextView scoreText;
    public TextView commentText;
    public Button preButton;
    public Button nextButton;
    public TextView recordText;
    public TextView titleText;
    public FrameLayout frameVideo2;

    public LinearLayout spellLayout;
    public RelativeLayout playRecordLayout;
    public RelativeLayout recordLayout;
    public ImageView playRecordImage;
    public ImageView recordImage;

    public String audioDir;
    public String imageDir;

    public MediaPlayer audioPlayer;
    public MediaPlayer wordPlayer;
    public AudioRecorder wordTask;
    public boolean isLoading;
    /**
     * Both timers are cancelled on every entry change and in onDestroyView. Only flipTimer is also
     * set to null.
     */
    public LetterCountdownTimer videoTimer;
    public LetterCountdownTimer flipTimer;

    public boolean isVideoReady;
    public boolean animateWord;
    /**
     * Set to true by every successful showWord call.
     */
    public boolean wordLoaded;
    /**
     * Both flags are reloaded from preferences on each showWord call, so a changed setting applies
     * from the next entry shown.
     */
    public boolean soundOn;


    public DispatchTask dispatchTask;

    /**
     * The index of the entry on screen, set only after showWord passes its range check.
     */
    public int currentIndex;
    public int lastIndex;
    public int savedPosition;
    public int spellIndex;
    public ReadingProgress currentWord;
    /**
     * The raw bytes of Letter.data. Stays null when the file is missing, empty, yields no bytes or
     * throws an IOException.
     */
    public byte[] letterData;

    /**
     * Does nothing unless the word-animation preference is on. Otherwise it spins the picture one
     * full turn around its vertical axis in 2000 ms.
     */
    public static void animateWordFlip(LetterMain letterMain) {
        if (letterMain.animateWord) {
            // 8000 * 7.5 gives a camera distance of 60000. A distant camera keeps the 3D spin from
            // distorting the image heavily.
            letterMain.wordImage.setCameraDistance(8000 * 7.5f);
            ObjectAnimator flip = ObjectAnimator.ofFloat(letterMain.wordImage, "rotationY", 0f, 360f);
            flip.setDuration(2000);
            flip.start();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "LetterMain";
        return inflater.inflate(R.layout.fragment_lettermain, container, false);
    }

    @Override
    public final void onDestroyView() {
        // stop is called only while a player is playing, and release then frees the player.
        // Nulling the field keeps later code from touching a released player. showWord checks each
        // player for null before use.
        super.onDestroyView();
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
        if (wordPlayer != null) {
            if (wordPlayer.isPlaying()) {
                wordPlayer.stop();
            }
            wordPlayer.release();
            wordPlayer = null;
        }
        if (videoTimer != null) {
            videoTimer.cancel();
        }
        if (flipTimer != null) {
            flipTimer.cancel();
            flipTimer = null;
        }
        if (wordTask != null) {
            wordTask.release();
            wordTask = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.updateTitleBar(MainApp.adManager.fontName, "趣学字母");

        // The folder names end in a slash so that file names can be appended directly. The rest of
        // setup runs only if the audio folder and then the image folder exist or can be created.
        // Otherwise the method ends with no players, views or listeners set.
        audioDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/";
        File audioDirFile = new File(audioDir);
        boolean existed = audioDirFile.exists();
        if (!existed) {
            existed = audioDirFile.mkdirs();
        }
        if (!existed) {
        } else {
            imageDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/img/";
            File imageDirFile = new File(imageDir);
            existed = imageDirFile.exists();
            if (!existed) {
                existed = imageDirFile.mkdirs();
            }
            if (!existed) {
            } else {


                // The integer passed to each listener tells one shared listener class which source
                // it serves: 1 for this audio player, 2 for the brush video and 0 for the word
                // video.
                audioPlayer = new MediaPlayer();
                audioPlayer.setOnPreparedListener(new PlayerPreparedListener(this, 1));
                audioPlayer.setOnCompletionListener(new LetterMainCompletionListener(this, 1));

                wordPlayer = new MediaPlayer();
                titleText = rootView.findViewById(R.id.tvTitle);
                wordText = rootView.findViewById(R.id.tvWorden);
                chineseText = rootView.findViewById(R.id.tvWordcn);
                phoneticText = rootView.findViewById(R.id.tvPhonetic);
                audioImage = rootView.findViewById(R.id.ivAudio0);
                audioImage2 = rootView.findViewById(R.id.ivAudio1);


                wordImage = rootView.findViewById(R.id.ivWord);
                brushVideo = rootView.findViewById(R.id.vvBrush);
                wordVideo = rootView.findViewById(R.id.vvWord);
                playVideoImage = rootView.findViewById(R.id.ivPlayVideo);
                playVideoImage2 = rootView.findViewById(R.id.ivPlayVideo2);
                ProgressBar bar1 = rootView.findViewById(R.id.pbLoading);
                ProgressBar bar2 = rootView.findViewById(R.id.pbLoading2);
                FrameLayout frameVideo = rootView.findViewById(R.id.flVideo);
                frameVideo2 = rootView.findViewById(R.id.flVideo2);
                preButton = rootView.findViewById(R.id.btPre);
                nextButton = rootView.findViewById(R.id.btNxt);
                spellLayout = rootView.findViewById(R.id.llSpell);
                playRecordLayout = rootView.findViewById(R.id.rlPlayRecord);
                recordLayout = rootView.findViewById(R.id.rlRecord);
                recordText = rootView.findViewById(R.id.tvRecordText);
                playRecordImage = rootView.findViewById(R.id.ivPlayrecord);
                recordImage = rootView.findViewById(R.id.ivRecord);
                scoreText = rootView.findViewById(R.id.tvScore);
                commentText = rootView.findViewById(R.id.tvComment);


                // The height is (reserved - 40) * 0.56, truncated. For example, reserved 640 gives
                // 600 * 0.56 = 336. The same params object is applied to both frames, so they
                // share it. The cast requires frameVideo's parent to be a LinearLayout.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) frameVideo.getLayoutParams();
                linearParams.height = (int) ((MainApp.reserved - 40) * 0.56);
                frameVideo.setLayoutParams(linearParams);
                frameVideo2.setLayoutParams(linearParams);

                brushVideo.setLoadingView(bar1, 8);
                wordVideo.setLoadingView(bar2, 8);
                brushVideo.initPlayer();
                wordVideo.initPlayer();
                // The whole file is read in one call into a buffer sized by available(), and the
                // bytes are kept only when the read returns more than zero.
                String letterFilePath = MainApp.filesDirPath + "/Letter.data";
                File letterFile = new File(letterFilePath);
                byte[] bytes = null;
                boolean exists = letterFile.exists();
                if (exists) {
                    try (FileInputStream dataStream = new FileInputStream(letterFile)) {
                        FileChannel ch = dataStream.getChannel();
                        // A zero-length file skips the read, and letterData stays null.
                        if (ch.size() != 0) {
                            byte[] buffer = new byte[dataStream.available()];
                            int read = dataStream.read(buffer);
                            dataStream.close();
                            if (read > 0) {
                                bytes = buffer;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                letterData = bytes;
                rootView.findViewById(R.id.ivBack).setOnClickListener(new RecordingItem(this));
                rootView.findViewById(R.id.ivMenu).setOnClickListener(new LetterActionClickListener(this));
                wordImage.setOnClickListener(new WordClickListener(this));
                preButton.setOnClickListener(new PrevClickListener(this));
                nextButton.setOnClickListener(new RecordButtonListener(this));
                // Starts at the shared position. An out-of-range position makes showWord return
                // early, which leaves the views unfilled.
                showWord(DeviceUtil.position);
                return;
            }
        }

    }

    /**
     * Ignores any index outside 0 to size-1. For example, with 5 entries, 5 or -1 changes nothing.
     * A valid index tears down the current entry's playback and recording, then fills every view
     * for the new one.
     */
    public final void showWord(int newIndex) {


        if (newIndex < 0)
            return;
        if (newIndex > wordList.size() - 1)
            return;

        // Stops the audio, timers, recorder and word player so that nothing from the previous
        // entry keeps running while the new one is shown.
        if (videoTimer != null) {
            videoTimer.cancel();
        }
        if ((audioPlayer != null) && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        if (flipTimer != null) {
            flipTimer.cancel();
            flipTimer = null;
        }

        if (wordTask != null) {
            wordTask.release();
            wordTask = null;
        }

        if ((wordPlayer != null) && wordPlayer.isPlaying()) {
            wordPlayer.stop();
        }

        // The second video frame is shown again here, then hidden further down if the entry has no
        // word video path.
        frameVideo2.setVisibility(View.VISIBLE);

            // Because the spell layout is hidden here, the final label check takes its first
            // branch.
            spellLayout.setVisibility(View.GONE);


        currentIndex = newIndex;
        currentWord = (ReadingProgress) wordList.get(newIndex);
        wordLoaded = true;
        // Both settings default to true when their keys are absent.
        SharedPreferences settings = activity.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", 0);
        soundOn = settings.getBoolean("AbdcLetterSound", true);
        animateWord = settings.getBoolean("AbdcWordAnimate", true);
        int wordCount = wordList.size();

        // The title uses a 1-based count. For example, index 0 of 26 entries shows 1 and 26.
        int wordNumber = newIndex + 1;
        String titleTextStr = String.format(Locale.CHINESE, "爱背单词（第%d/%d个）", wordNumber, wordCount);
        this.titleText.setText(titleTextStr);

        String noSyncKey = currentWord.bookKey;
        // A single letter shows its brush-stroke video instead of a picture
        if (currentWord.chapterIndex == 0 && noSyncKey.length() == 1) {
            brushVideo.setVisibility(View.VISIBLE);
            wordImage.setVisibility(View.GONE);


            brushVideo.setOnCompletionListener(new LetterMainCompletionListener(this, 2));
            brushVideo.setMyPreparedListener(new PlayerPreparedListener(this, 2));
            brushVideo.setOnErrorListener(new VideoErrorListener(this, 0));
            // A cached file named "<unitId>_<summary>" is used only if it is a non-empty regular
            // file. Otherwise the video streams through the proxy. If the url or file name is
            // empty, no video path is set.
            String unitFile = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + currentWord.summary;
            File video1 = new File(unitFile);
            boolean videoExists = video1.exists() && video1.isFile();
            if (videoExists && video1.length() > 0) {
                playVideoImage.setVisibility(View.VISIBLE);
                brushVideo.setVideoPath(unitFile);
            } else {
                String url1 = currentWord.cursor;
                String filename1 = currentWord.summary;
                if (!TextUtils.isEmpty(url1) && !TextUtils.isEmpty(filename1)) {
                    // The file name is appended to the url as an extra query parameter before the
                    // url is handed to the proxy.
                    String proxyUrl1 = MainApp.getProxy().getProxyUrl(url1 + "&filename=" + filename1);
                    playVideoImage.setVisibility(View.VISIBLE);
                    brushVideo.setVideoPath(proxyUrl1);
                }
            }

            playVideoImage.setOnClickListener(new StartPlaybackListener(this));

        } else {
            brushVideo.setVisibility(View.GONE);
            wordImage.setVisibility(View.VISIBLE);
            playVideoImage.setVisibility(View.GONE);
            // The picture's local name is the entry's hash. A non-empty local file is decoded on
            // this thread. Otherwise ImageLoadTask runs on the shared executor, given the remote
            // name and the target path, with an EventDispatcher tagged 2 as its callback.
            String unitFile = imageDir + currentWord.hash;
            File imgFile = new File(unitFile);
            boolean imgExists = imgFile.exists();
            if (imgExists && imgFile.isFile() && imgFile.length() > 0) {
                Bitmap myBitmap = BitmapFactory.decodeFile(unitFile);
                wordImage.setImageBitmap(myBitmap);
            } else {
                EventDispatcher callback = new EventDispatcher(2, this);
                new ImageLoadTask(callback).executeOnExecutor(ErrorBookRequest.cachedExecutor,
                        new String[]{currentWord.fileName, unitFile});
            }


        }
        // The word video follows the same cache-or-proxy rule as the brush video, keyed by path
        // and fetched from url.
        String wordPath = currentWord.path;
        if (!TextUtils.isEmpty(wordPath)) {
            frameVideo2.setVisibility(View.VISIBLE);
            wordVideo.setOnCompletionListener(new LetterMainCompletionListener(this, 0));
            wordVideo.setMyPreparedListener(new PlayerPreparedListener(this, 0));
            wordVideo.setOnErrorListener(new VideoErrorListener(this, 1));
            String unitFile = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + wordPath;
            File video1 = new File(unitFile);
            boolean videoExists = video1.exists() && video1.isFile();
            if (videoExists && video1.length() > 0) {
                playVideoImage2.setVisibility(View.VISIBLE);
                wordVideo.setVideoPath(unitFile);
            } else {
                String url1 = currentWord.url;
                String filename1 = currentWord.path;
                if (!TextUtils.isEmpty(url1) && !TextUtils.isEmpty(filename1)) {
                    String proxyUrl1 = MainApp.getProxy().getProxyUrl(url1 + "&filename=" + filename1);
                    playVideoImage2.setVisibility(View.VISIBLE);
                    wordVideo.setVideoPath(proxyUrl1);
                }
            }
            playVideoImage2.setOnClickListener(new PlayVideoClickListener(this));

        } else {
            frameVideo2.setVisibility(View.GONE);
        }
        wordText.setText(currentWord.bookKey);
        // Each "|" in bookTitle becomes an HTML line break, so "a|b" shows as two lines. bookTitle
        // must be non-null.
        chineseText.setText(Html.fromHtml(currentWord.bookTitle.replace("|", "<br>")));
        phoneticText.setText(currentWord.syncState);


        // One listener instance serves both audio buttons.
        AudioPlayListener listener = new AudioPlayListener(this);

        // A button with a file name is shown at level 1 and enabled. Its tag is set to the full
        // local path only when that file exists and is non-empty. A missing name gives level 0 and
        // a disabled button.
        String fileName = currentWord.source;
        if (!TextUtils.isEmpty(fileName)) {
            audioImage.setImageLevel(1);
            audioImage.setOnClickListener(listener);
            audioImage.setEnabled(true);

            String unitFile = audioDir + fileName;
            File audioFile = new File(unitFile);
            boolean audioFileExists = audioFile.exists() && audioFile.isFile();
            if (audioFileExists) {
                if (audioFile.length() > 0) {
                    audioImage.setTag(unitFile);
                }
            }
        } else {
            audioImage.setImageLevel(0);
            audioImage.setEnabled(false);
        }
        fileName = currentWord.format;
        if (!TextUtils.isEmpty(fileName)) {
            audioImage2.setImageLevel(1);
            audioImage2.setOnClickListener(listener);
            audioImage2.setEnabled(true);

            String unitFile = audioDir + fileName;
            File audioFile = new File(unitFile);
            boolean audioFileExists = audioFile.exists() && audioFile.isFile();
            if (audioFileExists) {
                if (audioFile.length() > 0) {
                    audioImage2.setTag(unitFile);
                }
            }
        } else {
            audioImage2.setImageLevel(0);
            audioImage2.setEnabled(false);
        }

        // Plays the first audio at once by simulating a click on its button, falling back to the
        // second audio. Nothing plays if both buttons are disabled.
        if (audioImage.isEnabled()) {
            listener.onClick(audioImage);
        } else if (audioImage2.isEnabled()) {
            listener.onClick(audioImage2);
        }

        // The first entry gets a different back-button label from every later entry.
        if (currentIndex == 0) {
            preButton.setText("返回");
        } else {
            preButton.setText("上一个");
        }
        // The next-button label depends on whether the spell layout is visible and, if it is, on
        // whether this is the last entry.
        if (spellLayout.getVisibility() == View.GONE) {
            nextButton.setText("继续");
        } else {
            if (currentIndex == (wordList.size() - 1)) {
                nextButton.setText("返回");
            } else {
                nextButton.setText("下一个");
            }
        }
    }
}
