package com.cysaren.cz.columns;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.CompletionDispatcher2;
import adapter.PreparedHandler;
import adapter.TaskHolder;
import app.dispatch2.DispatchTask;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.HttpTask;
import com.cysaren.app.utilitis.ImageLoadTask;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * The dictionary: look a word up (English or Chinese), hear it and its examples, see its picture
 * and video, and add it to the word book.
 *
 * A lookup first asks the app's server (funcid 78, Ufiles2/newdict). Its reply rows are
 * [wordId, word, phonetic, meanings ("\r\n" between lines), audioName, audioUrl,
 * examples ("\r\n" between lines, "##" between an example and its translation, then its
 * recording's name and URL when it has one), pictureUrl,
 * videoName, videoUrl]. When the server knows no such word, the cloud translator's dictionary is
 * asked if the app has its keys (TranslateResultHandler builds the result), otherwise the
 * server's translation (funcid 104, Picturedict/dicttranslate, reply [text, audioName, audioUrl]).
 * The result lives in MainApp.adManager.pageStyle; only a word the server knows (errorCode = its
 * word id) can be added to the word book (funcid 72).
 */
public class Dictionary extends BaseMainFragment {
    public static final String LOOKUP_URL = "https://api.cognitive.microsofttranslator.com/dictionary/lookup?api-version=3.0";

    public String query = "";
    public boolean searched;
    /** The query holds a Chinese character: it is looked up from Chinese into English. */
    public boolean chinese;
    public String langFrom = "en";
    public String langTo = "zh-Hans";
    public String subscriptionKey = "";
    public String subscriptionRegion = "";
    /** Where looked-up audio and speech are kept (filesDir/usertemp/). */
    public String audioDir;
    /** Tag of the pending lookup request (78 or 104). */
    public String lookupResult;
    /** Tag of the pending add-to-word-book request (72). */
    public String requestResult;
    /** Example requests sent for this result, and answers received. */
    public int maxResponses;
    public int responseCount;
    /** Examples speak their translation rather than their source text. */
    public boolean showTarget;
    /** While the video is being fetched its hint stays up. */
    public boolean busy;
    public int position;

    public EditText searchInput;
    public View clearButton;
    public TextView emptyView;
    public ScrollView resultView;
    public LinearLayout resultPanel;
    public TextView textView;
    public TextView sentenceView;
    public ImageView playIcon;
    public ImageView imageView;
    public View addButton;
    public CustomVideoView videoView;
    public ImageView posterImage;
    public ImageView playButton;
    public TextView hintView;

    public MediaPlayer mediaPlayer;
    /** The animation of the speaker icon that is playing. */
    public AnimationDrawable animation;

    /**
     * Speaks text into the mp3 file path with the cloud speech service (kind 2 of the download
     * task); without the speech keys nothing is made and the line stays silent.
     */
    public static void synthesizeSpeech(Dictionary dictionary, String langFrom, String langTo, String path, String text) {
        if (dictionary.activity == null || !dictionary.activity.dataLoaded) {
            return;
        }
        new tasks.DownloadTask(2, null).executeOnExecutor(ErrorBookRequest.cachedExecutor,
                dictionary.activity.licenseCode, dictionary.activity.serialNumber, path, text);
    }

    /**
     * Shows an example sentence and has it spoken into path: the sentence view gets the text and
     * plays path when tapped; the speaker icon beside it shows.
     */
    public static void playExample(Dictionary dictionary, TextView sentenceView, ImageView playIcon, String path, String text) {
        if (sentenceView != null) {
            sentenceView.setTag(path);
            sentenceView.setText(Html.fromHtml(text));
            sentenceView.setVisibility(View.VISIBLE);
        }
        if (playIcon != null) {
            playIcon.setTag(path);
            playIcon.setVisibility(View.VISIBLE);
        }
        synthesizeSpeech(dictionary, dictionary.langFrom, dictionary.langTo, path, text);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "Dictionary";
        return inflater.inflate(R.layout.fragment_dictionary, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(MainApp.adManager.fontName, "词典");
        audioDir = MainApp.filesDirPath + "/usertemp/";
        File dir = new File(audioDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The translator's keys, present once the server has handed them (funcid 52).
        if (activity.dataLoaded) {
            subscriptionKey = activity.activationCode;
            subscriptionRegion = activity.registerCode;
        }

        searchInput = rootView.findViewById(R.id.edInput);
        clearButton = rootView.findViewById(R.id.ivClear);
        emptyView = rootView.findViewById(R.id.tvEmpty);
        resultView = rootView.findViewById(R.id.svResult);
        resultPanel = rootView.findViewById(R.id.llResult);
        textView = rootView.findViewById(R.id.tvWord);
        sentenceView = rootView.findViewById(R.id.tvSentence);
        playIcon = rootView.findViewById(R.id.ivSentence);
        imageView = rootView.findViewById(R.id.ivPicture);
        addButton = rootView.findViewById(R.id.btAddword);
        videoView = rootView.findViewById(R.id.vvVideo);
        posterImage = rootView.findViewById(R.id.ivPoster);
        playButton = rootView.findViewById(R.id.ivPlay);
        hintView = rootView.findViewById(R.id.tvHint);

        mediaPlayer = new MediaPlayer();
        videoView.setOnPreparedListener(new PreparedHandler(3, this));
        videoView.setOnCompletionListener(new CompletionDispatcher2(2, this));
        videoView.setOnErrorListener(new ErrorDispatcher(0, this));

        rootView.findViewById(R.id.btSearch).setOnClickListener(new SearchClickListener(this));
        clearButton.setOnClickListener(new ClearSearchListener(this));
        addButton.setOnClickListener(new BuyClickListener2(this));
        playButton.setOnClickListener(new PlaybackClickListener(this));
        sentenceView.setOnClickListener(new AudioPlayClickListener(this));

        clearButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        sentenceView.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        hideVideo();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoView != null) {
            videoView.pause();
        }
    }

    private void hideVideo() {
        videoView.setVisibility(View.GONE);
        posterImage.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
    }

    @Override
    public final void onJsonResult(int code, String tag, JSONArray data, String message) {
        if (code == 78 && tag.equals(lookupResult)) {
            JSONArray row = data == null ? null : data.optJSONArray(0);
            if (row != null && row.optInt(0, 0) > 0) {
                showServerWord(row);
            } else if (!TextUtils.isEmpty(subscriptionKey)) {
                lookupTranslator();
            } else {
                ErrorBookRequest request = new ErrorBookRequest(activity);
                lookupResult = request.nonce;
                request.translatePicture(String.valueOf(104), query, chinese ? "zh" : "en");
            }
        } else if (code == 104 && tag.equals(lookupResult)) {
            TranslationResult result = newResult();
            String text = data == null ? "" : data.optString(0, "");
            if (text.trim().length() > 0) {
                result.displaySource = query;
                result.target = text;
                TextSection section = new TextSection("【释义】", false);
                for (String line : text.split("\r\n")) {
                    section.addLine(line);
                }
                String audioName = data.optString(1, "");
                if (audioName.length() > 0) {
                    section.addLine("##" + audioName);
                    download(data.optString(2, ""), audioName, textView);
                }
                result.items.add(section);
            }
            showSections(result);
        } else if (code == 72 && tag.equals(requestResult)) {
            Toast.makeText(activity, "OK".equals(message) ? "已加入单词本。" : "未能加入单词本，请稍后再试。", Toast.LENGTH_SHORT).show();
        }
    }

    private TranslationResult newResult() {
        if (MainApp.adManager.pageStyle == null) {
            MainApp.adManager.pageStyle = new TranslationResult();
        } else {
            MainApp.adManager.pageStyle.reset();
        }
        MainApp.adManager.pageStyle.query = query;
        return MainApp.adManager.pageStyle;
    }

    /** Asks the cloud translator's dictionary; TranslateResultHandler takes the reply. */
    private void lookupTranslator() {
        langFrom = chinese ? "zh-Hans" : "en";
        langTo = chinese ? "en" : "zh-Hans";
        HashMap headers = new HashMap();
        headers.put("Ocp-Apim-Subscription-Key", subscriptionKey);
        headers.put("Ocp-Apim-Subscription-Region", subscriptionRegion);
        headers.put("Content-Type", "application/json");
        JSONArray body = new JSONArray();
        try {
            body.put(new JSONObject().put("Text", query));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpTask(LOOKUP_URL + "&from=" + langFrom + "&to=" + langTo, headers, body.toString(), new TranslateResultHandler(this))
                .executeOnExecutor(ErrorBookRequest.cachedExecutor);
    }

    /** The server's entry for the word: meanings, examples, audio, picture and video. */
    private void showServerWord(JSONArray row) {
        TranslationResult result = newResult();
        result.errorCode = row.optInt(0, 0);
        result.displaySource = row.optString(1, query);
        result.normalizedSource = result.displaySource;
        result.phonetic = row.optString(2, "");
        result.target = row.optString(3, "");
        String audioName = row.optString(4, "");
        if (audioName.length() > 0) {
            result.audioFile = audioName;
            download(row.optString(5, ""), audioName, textView);
        }
        TextSection meanings = new TextSection("【释义】", false);
        for (String line : result.target.split("\r\n")) {
            meanings.addLine(line);
        }
        result.items.add(meanings);
        String examples = row.optString(6, "");
        if (examples.trim().length() > 0) {
            TextSection section = new TextSection("【例句】", true);
            for (String line : examples.split("\r\n")) {
                String[] parts = line.split("##");
                section.addLine(parts[0]);
                if (parts.length > 3) {
                    // the example's recording: tapping the example plays it
                    section.addLine("##" + parts[2]);
                    download(parts[3], parts[2], null);
                }
                if (parts.length > 1) {
                    section.addLine(parts[1]);
                }
            }
            result.items.add(section);
        }
        String pictureUrl = row.optString(7, "");
        if (pictureUrl.length() > 2) {
            imageView.setVisibility(View.VISIBLE);
            new ImageLoadTask(new TranslateResultHandler(this)).executeOnExecutor(ErrorBookRequest.cachedExecutor,
                    pictureUrl, audioDir + "pic_" + result.errorCode);
        }
        String videoName = row.optString(8, "");
        String videoUrl = row.optString(9, "");
        if (videoName.length() > 0 && videoUrl.length() > 2 && staysInFolder(audioDir + videoName)) {
            String path = audioDir + videoName;
            busy = true;
            hintView.setVisibility(View.VISIBLE);
            if (new File(path).isFile()) {
                openFile(path);
            } else {
                new tasks.DownloadTask(1, new app.sheet.state.DispatchTask(this, path, 10))
                        .executeOnExecutor(ErrorBookRequest.cachedExecutor, videoUrl, path);
            }
        }
        showSections(result);
    }

    /**
     * Fetches a reply's audio into audioDir, unless it is there already or names a path outside it;
     * view (if any) plays it once it is there.
     */
    private void download(String url, String name, TextView view) {
        String path = audioDir + name;
        if (url.length() <= 2 || !staysInFolder(path) || new File(path).isFile()) {
            return;
        }
        new tasks.DownloadTask(1, new TaskHolder(this, path, view, 5)).executeOnExecutor(ErrorBookRequest.cachedExecutor, url, path);
    }

    private boolean staysInFolder(String path) {
        try {
            return new File(path).getCanonicalPath().startsWith(new File(audioDir).getCanonicalPath() + File.separator);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** A downloaded audio file is ready: the view plays it from now on. */
    public final void applyText(TextView view, String path) {
        if (stopped || view == null) {
            return;
        }
        view.setTag(path);
    }

    /** The word's video is on disk: the poster and play button show, the video waits at its start. */
    public final void openFile(String path) {
        busy = false;
        if (stopped) {
            return;
        }
        hintView.setVisibility(View.GONE);
        videoView.setVideoPath(path);
        position = 0;
        posterImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a lookup result: the word (with its phonetic and speaker when it has audio), then each
     * section's title and lines. A "##name" line is the speaker of the line above it. An empty
     * result shows that nothing was found.
     */
    public final void showSections(TranslationResult result) {
        if (stopped || result == null) {
            return;
        }
        clearButton.setVisibility(View.VISIBLE);
        resultPanel.removeAllViews();
        boolean found = result.displaySource.trim().length() > 0 && !result.items.isEmpty();
        emptyView.setVisibility(found ? View.GONE : View.VISIBLE);
        if (!found) {
            emptyView.setText(result.displaySource.trim().length() > 0 ? result.displaySource : "没有找到“" + query + "”。");
            resultView.setVisibility(View.GONE);
            return;
        }
        resultView.setVisibility(View.VISIBLE);
        String head = result.displaySource;
        if (result.phonetic.length() > 0) {
            head = head + "  [" + result.phonetic + "]";
        }
        textView.setText(head);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        if (result.audioFile.length() > 0) {
            textView.setTag(audioDir + result.audioFile);
            setSpeaker(textView);
            textView.setOnClickListener(new AudioPlayClickListener(this));
        } else {
            textView.setTag(null);
            textView.setCompoundDrawables(null, null, null, null);
            textView.setOnClickListener(null);
        }
        textView.post(new DispatchTask(5, this));
        addButton.setVisibility(result.errorCode > 0 ? View.VISIBLE : View.GONE);

        AudioPlayClickListener speaker = new AudioPlayClickListener(this);
        int pad = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
        TextView last = null;
        for (Object item : result.items) {
            TextSection section = (TextSection) item;
            TextView title = new TextView(activity);
            title.setText(section.text);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            title.setPadding(pad, pad * 2, pad, pad);
            resultPanel.addView(title);
            for (Object o : section.lines) {
                String line = (String) o;
                if (line.startsWith("##")) {
                    // The speaker of the line above: tapping that line plays it.
                    if (last != null) {
                        last.setTag(audioDir + line.substring(2));
                        setSpeaker(last);
                        last.setOnClickListener(speaker);
                    }
                    continue;
                }
                TextView row = new TextView(activity);
                row.setText(Html.fromHtml(line));
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setTextColor(getResources().getColor(R.color.colorAndroidText));
                row.setPadding(pad * 4, pad, pad, pad);
                resultPanel.addView(row);
                last = row;
            }
        }
    }

    /** Puts the speaker animation in front of the view's text. */
    private void setSpeaker(TextView view) {
        Drawable drawable = getResources().getDrawable(R.drawable.animation_playaudio);
        int size = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
        drawable.setBounds(0, 0, size, size);
        view.setCompoundDrawables(drawable, null, null, null);
        view.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
    }
}
