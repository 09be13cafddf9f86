/*
 * Fragment screen that runs a word dictation for the current book. It requests the book's units
 * (tag 32) and, once a unit is picked, that unit's words (tag 33); both answers arrive in
 * onHttpResult. Missing audio files are downloaded into a per-book directory, and the word list is
 * handed to a DictationView. A loading popup stays up until the word answer has been handled and
 * every download it started has finished, which is tracked through loaded, loadedWords and
 * totalWords. Playback is a PlaybackTask that ticks every 100 ms, and the action button's text
 * marks whether it is running.
 */
package com.cysaren.cz.columns.dictation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.base.data.dictation.DictationWord;
import app.core.base.fragment.BaseFragment;
import app.core.base.util.DownloadTask;
import app.core.base.util.FileUtils;
import app.core.base.util.GifResources;
import app.core.base.util.HttpPostTask;

import com.cysaren.cz.MainApp;
import com.cysaren.cz.R;
import com.cysaren.cz.utilitis.GifView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;

public class Dictation extends BaseFragment {
    /**
     * Kept so UnitAdapter can inflate spinner rows without holding its own inflater.
     */
    public LayoutInflater inflater;
    public UnitAdapter unitAdapter;
    public Spinner unitSpinner;
    public TextView intervalView, repeatView;
    public PlaybackTask playTask;
    public Button actionButton;
    public Switch orderSwitch;
    public ProgressBar progressBar;
    /**
     * Unit choices for the spinner; index 0 is always a blank placeholder whose unitId 0 makes
     * selecting it a no-op.
     */
    public ArrayList<UnitItem> units;
    /**
     * Set false when a unit request starts and true once its word answer is handled; download
     * callbacks may close the loading popup only while it is true.
     */
    public boolean loaded;
    /**
     * Count download tasks, not words: totalWords grows by one for each downloadAudio call and
     * loadedWords by one for each finished download.
     */
    public int loadedWords, totalWords;
    /**
     * Word list in server order; dictationView.words is refilled from it and only that copy is
     * shuffled.
     */
    public ArrayList<DictationWord> words;
    /**
     * Audio file names already in audioDir, plus names whose download has been started, so each
     * file is fetched once.
     */
    public List<String> existingFiles;
    /**
     * Ends with a separator, so a file name can be appended directly.
     */
    public String audioDir;
    public GifView logoView;
    public DictationView dictationView;

    @Override
    public void onHttpResult(int tag, String url, JSONArray array, String msg, byte[] data) {
        // Tag 32 answers hold one array per unit: [value stored as wordCount, unitId, label]; a
        // missing first value gives -1, which later disables that row.
        if (tag == 32) {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONArray itemArray = array.optJSONArray(i);
                    int itemId = itemArray.optInt(0, -1);
                    int unitId = itemArray.optInt(1, 0);
                    String unitName = itemArray.optString(2, "");
                    UnitItem item = new UnitItem(unitName, itemId, unitId);
                    units.add(item);
                }
                unitAdapter.notifyDataSetChanged();
            }
            // The waiting popup is closed even when no array came back, so the screen is never
            // left covered.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } else if (tag == 33) {
            if (array != null) {
                // Counters are reset before the loop because each downloadAudio call below raises
                // totalWords.
                totalWords = 0;
                loadedWords = 0;
                progressBar.setProgress(0);
                words.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONArray itemArray = array.optJSONArray(i);
                    String english = itemArray.optString(0, "");
                    String chinese = itemArray.optString(1, "");
                    String phonetic = itemArray.optString(2, "");
                    String voice1 = itemArray.optString(3, "");
                    String url1 = itemArray.optString(4, "");
                    String voice2 = itemArray.optString(5, "");
                    String url2 = itemArray.optString(6, "");
                    boolean localVoice1 = isInsideAudioDir(voice1);
                    boolean localVoice2 = isInsideAudioDir(voice2);
                    // Downloads only when the URL is longer than 3 characters, the name resolves
                    // inside audioDir, and the file is not yet listed; listing it at once stops a
                    // later word that shares the file from downloading it again.
                    if (url1.length() > 3 && localVoice1 && !existingFiles.contains(voice1)) {
                        downloadAudio(url1, audioDir + voice1);
                        existingFiles.add(voice1);
                    }
                    if (url2.length() > 3 && localVoice2 && !existingFiles.contains(voice2)) {
                        downloadAudio(url2, audioDir + voice2);
                        existingFiles.add(voice2);
                    }
                    DictationWord word = new DictationWord();
                    word.text = english + " " + phonetic + " " + chinese;
                    // The local path is set even while its download is still running; only a name
                    // that stays inside audioDir and is longer than 3 characters after trimming
                    // counts as audio.
                    if (localVoice1 && voice1.trim().length() > 3) {
                        word.firstAudio = audioDir + voice1;
                    } else {
                        word.firstAudio = "";
                    }
                    if (localVoice2 && voice2.trim().length() > 3) {
                        word.secondAudio = audioDir + voice2;
                    } else {
                        word.secondAudio = "";
                    }
                    words.size();
                    words.add(word);
                }
                // The view gets a fresh copy, and only that copy is shuffled, so words keeps
                // server order for the order switch.
                boolean shuffle = orderSwitch.isChecked();
                dictationView.words.clear();
                dictationView.words.addAll(words);
                if (shuffle) {
                    Collections.shuffle(dictationView.words);
                }
            }
            // The bar's maximum is the number of downloads started; it is 0 when every file was
            // already present.
            progressBar.setMax(totalWords);
            loaded = true;
            // With no downloads, 0 >= 0 closes the popup here; with, say, 3 downloads still
            // pending, it stays open and the third finished callback closes it instead.
            if (loadedWords >= totalWords) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    dictationView.layoutPicker(4);
                    dictationView.invalidate();
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        title = "Dictation";
        layoutId = R.layout.fragment_dictation;
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (playTask != null && playTask.getStatus() == AsyncTask.Status.RUNNING) {
            playTask.cancel(true);
        }
        if (dictationView != null) {
            MediaPlayer player = dictationView.player;
            if (player != null) {
                if (player.isPlaying()) {
                    dictationView.player.stop();
                }
                dictationView.player.release();
                dictationView.player = null;
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links: "a.mp3" gives a path under the base and returns
     * true, "../a.mp3" resolves to the parent directory and returns false, and an IOException also
     * returns false.
     */
    private boolean isInsideAudioDir(String name) {
        try {
            String base = new File(audioDir).getCanonicalPath() + File.separator;
            return new File(audioDir, name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public final void downloadAudio(String url, String file) {
        // Counted before the task starts, so the total already includes this download when
        // onHttpResult compares the counters.
        totalWords++;
        DownloadTask sdt = new DownloadTask(new DownloadTask.Callback() {
            @Override
            public void onFinished(String fileName) {
                loadedWords++;
                progressBar.setProgress(loadedWords);
                // The loaded check keeps a download that finishes before the word answer is
                // handled from closing the popup too early.
                if (loadedWords >= totalWords && loaded) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                        dictationView.layoutPicker(4);
                        dictationView.invalidate();
                    }
                }
            }

            @Override
            public void onProgress(Integer... progress) {
            }
        });
        // The URL and the target path are passed as the task's two parameters.
        sdt.executeOnExecutor(executor, new String[]{url, file});
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // pop-wait
        popupWindow = new PopupWindow();
        // Focusable waiting popup centred over the window; it stays until the unit answer arrives
        // in onHttpResult.
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        View pv = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        popupWindow.setContentView(pv);
        popupWindow.showAtLocation(this.requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        HashMap<String, String> params = new HashMap<>();
        params.put("marketid", "A");
        params.put("bookid", String.valueOf(MainApp.settings.bookId));
        // Tag 32 routes the unit list back to onHttpResult.
        new HttpPostTask("https://api.books.example/v3/bookdata/dictationunit", 32, params, activity).executeOnExecutor(executor, new String[0]);
        super.onViewCreated(view, savedInstanceState);

        unitSpinner = rootView.findViewById(R.id.spUnit);
        SeekBar sbInterval = rootView.findViewById(R.id.sbInterval);
        SeekBar sbRepeat = rootView.findViewById(R.id.sbRepeat);
        intervalView = rootView.findViewById(R.id.tvInterval);
        repeatView = rootView.findViewById(R.id.tvRepeat);
        dictationView = rootView.findViewById(R.id.dvWords);
        actionButton = rootView.findViewById(R.id.btAction);
        Switch swROW = rootView.findViewById(R.id.swLoop);
        orderSwitch = rootView.findViewById(R.id.swOrder);
        logoView = rootView.findViewById(R.id.ivLogo);
        Random random = new Random();
        logoView.setMovieResource(GifResources.logos[random.nextInt(GifResources.logos.length)]);
        // Audio lives in a per-book folder, so switching books uses a separate set of files.
        String appPath = MainApp.filesDir + "/book" + MainApp.settings.bookId + "/audio/";
        audioDir = appPath;
        File fileDir = new File(appPath);
        // If the folder can't be created, setup stops here, before words, units, the spinner
        // adapter and every listener below are set.
        if (!fileDir.exists()) {
            if (!fileDir.mkdirs()) {
                return;
            }
        }
        existingFiles = FileUtils.listFileNames(appPath);
        words = new ArrayList<>();
        units = new ArrayList<>();
        // Placeholder entry with unitId 0; selecting it triggers no request.
        units.add(new UnitItem("", 0, 0));
        unitAdapter = new UnitAdapter(activity, android.R.layout.simple_spinner_item, units);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);
        unitSpinner.setOnItemSelectedListener(new UnitSelectedListener());
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        tvTitle.setText("单词听写");
        TextView tvInfo = rootView.findViewById(R.id.tvInfo);
        tvInfo.setText("请准备好纸笔，点击播放按钮开始播放单词录音。");
        // Interval progress 0 to 8 is shown as that many seconds; repeat progress 0 to 4 is shown
        // as progress + 1, so the starting value 1 reads 2 times and matches setRepeatTimes(2).
        sbInterval.setMax(8);
        sbRepeat.setMax(4);
        sbInterval.setProgress(1);
        sbRepeat.setProgress(1);
        intervalView.setText("读音间隔：1秒");
        repeatView.setText("重复次数：2次");
        swROW.setChecked(false);
        orderSwitch.setChecked(false);
        dictationView.setRepeatTimes(2);
        dictationView.setInterval(1);
        sbInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                activity.onUserAction();
                String text = String.format(Locale.CHINESE, "读音间隔：%d秒", i);
                intervalView.setText(text);
                dictationView.setInterval(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch (SeekBar seekBar){
            }
        });
        sbRepeat.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                activity.onUserAction();
                // Offset by one so the lowest setting still plays each word once.
                String text = String.format(Locale.CHINESE, "重复次数：%d次", i + 1);
                repeatView.setText(text);
                dictationView.setRepeatTimes(i + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch (SeekBar seekBar){
            }
        });
        actionButton.setText("播放");
        actionButton.setOnClickListener(new PlayClickListener());
        swROW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                activity.onUserAction();
                dictationView.setifRepeat(isChecked);
            }
        });
        orderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                activity.onUserAction();
                // Rebuilt from the server-ordered list on every toggle, so unchecking restores the
                // original order instead of keeping the last shuffle.
                dictationView.words.clear();
                dictationView.words.addAll(words);
                if (isChecked) {
                    Collections.shuffle(dictationView.words);
                }
                dictationView.invalidate();
            }
        });
    }

    /**
     * One spinner entry: its label, the value checked as wordCount to enable or refuse the unit,
     * and the unitId sent in the word request.
     */
    public class UnitItem {
        public UnitItem(String label, int count, int unitId) {
            this.label = label;
            wordCount = count;
            this.unitId = unitId;
        }

        public String label;
        public int wordCount;
        public int unitId;
    }

    public class UnitAdapter extends ArrayAdapter<UnitItem> {
        public class ViewHolder {
            public TextView label;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
        }

        /**
         * Rows are reused by the spinner: a new row stores its text view in a ViewHolder tag, and
         * a recycled row reads it back instead of searching again.
         */
        public final View bindView(int position, View convertView, ViewGroup parent, int resource) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(resource, parent, false);
                holder = new ViewHolder();
                holder.label = convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            UnitItem item = getItem(position);
            if (item != null) {
                holder.label.setText(item.label);
                // recycled views must be re-enabled for units that have words
                holder.label.setEnabled(item.wordCount > 0);
            }
            return convertView;
        }

        public UnitAdapter(Context context, int textViewResourceId, List<UnitItem> objects) {
            super(context, textViewResourceId, objects);
        }
    }

    public class UnitSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A non-placeholder unit with wordCount <= 0 sends the selection back to the
            // placeholder, which then returns at the unitId check.
            UnitItem item = units.get(position);
            if (position > 0 && item.wordCount <= 0) {
                unitSpinner.setSelection(0, true);
                return;
            }
            if (item.unitId <= 0)
                return;
            activity.onUserAction();
            // Pauses any playback before its word list is replaced.
            if (actionButton.getText() == "暂停") {
                actionButton.callOnClick();
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            // Non-touchable loading popup whose bar becomes the progressBar field that
            // onHttpResult and the download callbacks update.
            popupWindow = new PopupWindow();
            //设置window的高度和宽度
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置成不可触碰
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(false);
            View pv = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            progressBar = pv.findViewById(R.id.pbLoading);
            progressBar.setProgress(0);
            popupWindow.setContentView(pv);
            //在页面中央弹出popupwindow。
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // Keeps download callbacks from closing this popup until the tag 33 answer has been
            // handled.
            loaded = false;
            HashMap<String, String> params = new HashMap<>();
            params.put("bookid", String.valueOf(MainApp.settings.bookId));
            params.put("unitid", String.valueOf(item.unitId));
            new HttpPostTask("https://api.books.example/v3/bookdata/dictationword", 33, params, activity).executeOnExecutor(executor, new String[0]);
            //更新本书学习记录
            SharedPreferences settings = activity.getApplicationContext().getSharedPreferences("HechiXGNShares", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("ItemStudied" + activity.userId, "您听写了 " + item.label + " 的单词");
            editor.apply();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class PlaybackTask extends AsyncTask {
        PlaybackTask() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            String[] items = (String[])params;
            // Acts as a 100 ms clock: each tick publishes an update handled on the UI thread;
            // cancel(true) interrupts the sleep, and the loop then sees isCancelled and ends.
            while (!isCancelled()) {
                try {
                    Thread.sleep(100);
                    publishProgress(new Integer[0]);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate((Integer[])values);
            DictationView dv = dictationView;
            float offsetY = dv.getOffsetY();
            DictationView dv2 = dictationView;
            // Scroll step is the selected item's distance from centre divided by pendingPosition,
            // clamped to ±30 per tick; for example, a raw value of 90 moves only 30.
            float velocityY = (dv2.scrollOffset + dv2.itemHeight * dv2.selectedIndex - dv2.centerY) / dv2.pendingPosition;
            if (velocityY > 30.0f) velocityY = 30.0f;
            if (velocityY < -30.0f) velocityY = -30.0f;
            dv.setOffsetY(offsetY - velocityY);
            dictationView.invalidate();
            DictationView dv3 = dictationView;
            MediaPlayer player = dv3.player;
            // State -1 stops playback, 0 keeps going, and 1 means the selection moved to the next
            // word.
            int state;
            if (player == null) {
                state = -1;
            } else {
                boolean playing = player.isPlaying();
                state = 0;
                if (!playing) {
                    // The first idle tick after a sound sets waitMs to 0, and later ticks add 100;
                    // with intervalMs 1000, the next play starts on the eleventh idle tick.
                    if (dv3.waiting) {
                        dv3.waitMs += 100;
                    } else {
                        dv3.waiting = true;
                        dv3.waitMs = 0;
                    }
                    if (dv3.playCount < dv3.playLimit) {
                        if (dv3.waitMs >= dv3.intervalMs) {
                            DictationWord word = dv3.words.get(dv3.selectedIndex);
                            // even plays prefer the first recording, odd plays the second one
                            String audioPath;
                            // A path of 3 characters or fewer counts as missing, so the preferred
                            // recording falls back to the other one; a word with neither plays
                            // nothing.
                            if (dv3.playCount % 2 == 0 ? word.firstAudio.length() <= 3 : word.secondAudio.length() > 3) {
                                audioPath = word.secondAudio;
                            } else {
                                audioPath = word.firstAudio;
                            }
                            if (audioPath.length() > 3) {
                                try {
                                    dv3.player.reset();
                                    dv3.player.setDataSource(audioPath);
                                    dv3.player.prepare();
                                    dv3.player.start();
                                    System.currentTimeMillis();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Counted even when nothing was played or prepare failed, so a word
                            // without audio still uses up its repeats and the list moves on.
                            dv3.playCount++;
                        }
                    } else {
                        // Repeats used up: the repeat state is reset, then the selection advances
                        // or, at the last word, wraps to 0 and stops unless looping is on.
                        dv3.resetRepeat();
                        if (dv3.selectedIndex >= dv3.words.size() - 1) {
                            dv3.selectedIndex = 0;
                            if (!dv3.ifRepeat) {
                                state = -1;
                            }
                        } else {
                            dv3.selectedIndex++;
                            state = 1;
                        }
                        dv3.scrollToSelected();
                    }
                } else {
                    // While a sound plays, waiting is cleared, so the next idle tick restarts the
                    // interval count from 0.
                    dv3.waiting = false;
                }
            }
            if (state == -1) {
                // Stops by clicking the button itself, so the task is cancelled and the label
                // reset along one path.
                if (actionButton.getText() == "暂停") {
                    actionButton.callOnClick();
                }
            } else if (state == 1) {
                Random random = new Random();
                // A new random logo animation marks each move to the next word.
                logoView.setMovieResource(GifResources.logos[random.nextInt(GifResources.logos.length)]);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

    }

    public class PlayClickListener implements View.OnClickListener {
        PlayClickListener() {
        }
        @Override
        public void onClick(View v) {
            activity.onUserAction();
            // Starts only when words are loaded and no popup is showing, so playback can't begin
            // while the loading popup is up.
            if (actionButton.getText() == "播放") {
                if (words.size() <= 0) {
                    return;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    return;
                }
                dictationView.scrollToSelected();
                // Any earlier task is cancelled first, so only one ticker drives the view.
                if (playTask != null && !playTask.isCancelled()) {
                    playTask.cancel(true);
                }
                playTask = new PlaybackTask();
                playTask.executeOnExecutor(executor, new String[0]);
                actionButton.setText("暂停");
            } else if (actionButton.getText() == "暂停") {
                // Cancelling ends the tick loop; the player is not stopped here, so a sound
                // already playing runs to its end.
                if (playTask != null && !playTask.isCancelled()) {
                    playTask.cancel(true);
                }
                actionButton.setText("播放");
            }
        }
    }
}
