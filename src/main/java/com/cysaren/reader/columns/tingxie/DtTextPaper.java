/*
 * Plays a unit's text dictation audio clip by clip and shows the clips as a list the user can pick
 * from. onViewCreated reads saved settings into fields, wires the controls, and either builds the
 * list from the unit's cached records via refreshList or shows a loading popup and sends request
 * 114. onJsonResult turns the reply into BalanceRecord rows, starts downloads for audio files not
 * yet on disk, and rebuilds the list. playItem highlights a record, prepares the player when the
 * file changes, seeks to the clip start and starts a timer for the speed-scaled clip length;
 * pausePlayback stops that timer and the player. All of these share currentItem, currentPath,
 * player, playTimer and delayHandler.
 */
package com.cysaren.reader.columns.tingxie;

import tasks.DownloadTask;

import app.listeners.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ErrorDispatcher;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

import adapter.CompletionDispatcher2;
import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;
import app.data.BalanceRecord;

public class DtTextPaper extends BaseMainFragment {
    public Button actionButton;
    public ListView listView;
    public TextView intervalLabel;
    public SeekBar intervalBar;
    public TextView repeatLabel;
    public SeekBar repeatBar;
    public Switch loopSwitch;
    public Switch orderSwitch;
    public TextView speedLabel;
    public SeekBar speedBar;
    public MediaPlayer player;
    /**
     * Record that is highlighted as playing; its settled flag is true only while it is current,
     * and refreshList and pausePlayback clear it.
     */
    public BalanceRecord currentItem = null;
    public ProgressBar loadingBar;
    /**
     * Audio file names already in basePath plus names queued for download, so a file is never
     * fetched twice.
     */
    public ArrayList loadedNames;
    public int loadedCount;
    /**
     * Number of downloads started by the last reply; onJsonResult dismisses the popup once
     * loadedCount reaches it.
     */
    public int pendingCount;
    public Handler delayHandler;
    public String basePath;
    public ExerciseTimer playTimer;
    public int interval;
    /**
     * Ranges from 1 to 5, because the repeat bar stores repeatCount - 1 with a maximum of 4.
     */
    public int repeatCount;
    public boolean shuffle;
    public boolean loop;
    public UnitAdapter adapter;
    /**
     * Path last handed to the player; null forces playItem to reset and prepare the next file even
     * if the name repeats.
     */
    public String currentPath;
    public int currentIndex;
    /**
     * Playback speed in tenths, so 10 means 1.0x; the speed bar stores speed - 3.
     */
    public int speed;
    /**
     * Taken once when the fragment is constructed; onViewCreated stops early when it is null.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.lastUnit;

    /**
     * Rebuilds the adapter from a copy of the unit's records, so shuffling never reorders the
     * unit's own list; with no records it only shows a toast.
     */
    public final void refreshList() {
        ArrayList<BalanceRecord> allItems = unitInfo.m_dttextlist;
        if (allItems.size() > 0) {
            // The old highlight is dropped because positions are reassigned below and would no
            // longer match.
            if (currentItem != null) {
                currentItem.settled = false;
                currentItem = null;
            }
            ArrayList<BalanceRecord> displayItems = new ArrayList<>(allItems);
            if (shuffle)
                Collections.shuffle(displayItems);
            for (int i = 0; i < displayItems.size(); i++) {
                // precision becomes the record's row in the displayed order, which playItem and
                // itemViewAt use as the list position; after a shuffle to C, A, B, record C gets
                // 0.
                displayItems.get(i).precision = i;
                displayItems.get(i).settled = false;
            }
            adapter = new UnitAdapter(this,
                    getActivity(), displayItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ItemClickDispatcher(this, 25));
        }
        else {
            Toast.makeText(getActivity(), "没有课文信息。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "DTTextPaper";
        return inflater.inflate(R.layout.fragment_dttextpaper, container, false);
    }

    @Override
    public final void onDestroyView(){
        super.onDestroyView();

        // The popup, timer, pending handler callbacks and player are all stopped here, with the
        // player released last.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Without a unit there is nothing to show, so even the base setup is skipped.
        if (unitInfo == null)
            return;
        super.onViewCreated(view, savedInstanceState);

        activity.updateTitleBar("听写助手", "课文纸质听写");
        /* Record the studied item. */
        SharedPreferences.Editor studiedfile = AppUtils.getPrefsEditor(activity, "WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        // The studied-item note is stored under a key suffixed with the activity's retryCount.
        studiedfile.putString("ItemStudied" + activity.retryCount, "您听写了 " + unitInfo.unitname + "的课文。");
        studiedfile.apply();

        // Audio folder built from the app files directory, the book id and an mp3 subfolder; memo
        // names are appended to it directly.
        basePath = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/mp3/");
        // Seeds loadedNames with what is already on disk so onJsonResult downloads only missing
        // files.
        loadedNames = MiscUtils.listFileNames(basePath);

        TextView titleText = rootView.findViewById(R.id.tvTitle);
        intervalLabel = rootView.findViewById(R.id.tvInterval);
        intervalBar = rootView.findViewById(R.id.sbInterval);
        repeatLabel = rootView.findViewById(R.id.tvRepeat);
        repeatBar = rootView.findViewById(R.id.sbRepeat);
        orderSwitch = rootView.findViewById(R.id.swOrder);
        loopSwitch = rootView.findViewById(R.id.swLoop);
        speedBar =  rootView.findViewById(R.id.sbSpeed);
        speedLabel = rootView.findViewById(R.id.tvSpeed);
        listView = rootView.findViewById(R.id.lvTextlist);
        actionButton = rootView.findViewById(R.id.btAction);

        /* Load the settings. */
        SharedPreferences sharedPref = activity.getApplicationContext()
                .getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        // Defaults when nothing is saved: no interval, three repeats, list in order, no looping,
        // normal speed.
        interval = sharedPref.getInt("DTTextInterval", 0);
        repeatCount = sharedPref.getInt("DTTextRepeat", 3);
        shuffle = sharedPref.getBoolean("DTTextDisturb", false);
        loop = sharedPref.getBoolean("DTTextLoop", false);
        speed = sharedPref.getInt("DTTextSpeed", 10);

        // The interval bar maps its progress straight to seconds, 0 to 8.
        intervalBar.setMax(8);
        intervalBar.setProgress(interval);
        intervalLabel.setText(String.format(Locale.getDefault(), "读音间隔：%d秒", interval));
        repeatBar.setMax(4);
        // A stored repeatCount of 3 puts the bar at progress 2.
        repeatBar.setProgress(repeatCount - 1);
        repeatLabel.setText(String.format(Locale.getDefault(), "重复次数：%d次", repeatCount));
        orderSwitch.setChecked(shuffle);
        loopSwitch.setChecked(loop);
        // A speed of 10 puts the bar at progress 7.
        speedBar.setProgress(speed - 3);
        String labelText = String.format(Locale.CHINESE, "语速：%.1f",
                ((double)speed / 10));
        // The label shows speed / 10 plus a word picked by range; speed 12 gives "语速：1.2 稍快" and
        // exactly 10 gives "正常".
        if (speed < 6)
            labelText += " 很慢";
        else if (speed < 8)
            labelText += " 较慢";
        else if (speed < 10)
            labelText += " 稍慢";
        else if (speed == 10)
            labelText += " 正常";
        else if (speed < 13)
            labelText += " 稍快";
        else if (speed < 16)
            labelText += " 较快";
        else
            labelText += " 很快";
        speedLabel.setText(labelText);

        boolean haveMemo = false;
        ArrayList<BalanceRecord> allItems = unitInfo.m_dttextlist;
        // Cached records from an earlier load are reused without a server request.
        if (allItems != null && allItems.size() > 0) {
            refreshList();
            haveMemo = true;
        }

        if (!haveMemo) {
            /* Load text info and pop up progress window. */
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            View popupView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            loadingBar = popupView.findViewById(R.id.pbLoading);
            loadingBar.setProgress(0);
            popupWindow.setContentView(popupView);
            View rootview = requireActivity().getWindow().getDecorView();
            popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

            ErrorBookRequest taskload = new ErrorBookRequest(activity);
            // Event 114 is the one onJsonResult handles when the reply arrives.
            taskload.fetchDictationText(String.valueOf(114));
        }

        currentIndex = 0;
        titleText.setText((String.format(Locale.getDefault(), "听写 ") +
                unitInfo.unitname));

        actionButton.setText("播放");
        speedBar.setProgress(speed - 3);
        labelText = String.format(Locale.CHINESE, "语速：%.1f",
                ((double)speed / 10));
        if (speed < 6)
            labelText += " 很慢";
        else if (speed < 8)
            labelText += " 较慢";
        else if (speed < 10)
            labelText += " 稍慢";
        else if (speed == 10)
            labelText += " 正常";
        else if (speed < 13)
            labelText += " 稍快";
        else if (speed < 16)
            labelText += " 较快";
        else
            labelText += " 很快";
        speedLabel.setText(labelText);

        /* Now on to the play-related matters. */
        player = new MediaPlayer();
        currentPath = null;
        player.setOnCompletionListener(new CompletionDispatcher2(16, this));
        player.setOnErrorListener(new ErrorDispatcher(5, this));

        actionButton.setOnClickListener(new TextPaperPlayListener(this));

        // The second argument tells the shared seek listener which setting it updates: 0 interval,
        // 1 repeat, 2 speed.
        intervalBar.setOnSeekBarChangeListener(new TextPaperSeekListener(this, 0));
        repeatBar.setOnSeekBarChangeListener(new TextPaperSeekListener(this, 1));
        // Likewise 0 selects the loop switch and 1 the order switch.
        loopSwitch.setOnCheckedChangeListener(new TextPaperCheckListener(this, 0));
        orderSwitch.setOnCheckedChangeListener(new TextPaperCheckListener(this, 1));
        speedBar.setOnSeekBarChangeListener(new TextPaperSeekListener(this, 2));
    }

    @Override
    public final void onJsonResult(int event_, String m_method, JSONArray customField1, String customField2) {
        /* Only the text query event is handled. */
        switch (event_) {
            // Reply to the text query sent from onViewCreated.
            case 114: {
                loadedCount = 0;
                pendingCount = 0;
                loadingBar.setProgress(0);

                if (customField1 != null) {
                    BookInfo.UnitInfo unit = unitInfo;
                    // Replaces the unit's cached records, so a later visit reuses them instead of
                    // requesting again.
                    unit.m_dttextlist = new ArrayList<>();

                    for (int i = 0; i < customField1.length(); i++) {
                        JSONArray arrayData = customField1.optJSONArray(i);

                        /* It has 7 children in line. */
                        int itemId = arrayData.optInt(0, 0);
                        String itemAccount = arrayData.optString(1, "");
                        String itemCurrency = arrayData.optString(2, "");
                        String itemMemo = arrayData.optString(3, "");
                        String itemUrl = arrayData.optString(4, "");
                        String itemAmount = arrayData.optString(5, "0");
                        String itemRate = arrayData.optString(6, "0");

                        BalanceRecord record = new BalanceRecord();
                        record.account = itemAccount;
                        record.currency = itemCurrency;
                        record.memo = itemMemo;
                        // amount is the clip start and rate the clip end, both in seconds, as
                        // playItem uses them; a non-numeric value makes parseDouble throw.
                        record.amount = Double.parseDouble(itemAmount);
                        record.rate = Double.parseDouble(itemRate);
                        unit.m_dttextlist.add(record);

                        // Downloads only when the URL is longer than two characters, the file is
                        // neither on disk nor queued, and the memo name resolves inside basePath.
                        if (itemUrl.length() > 2 && !loadedNames.contains(itemMemo)
                                && isInsideFolder(basePath, itemMemo)) {
                            /* Fetch this record. */
                            String[] params = new String[]{itemUrl,
                                    AppUtils.appendTwo(new StringBuilder(), basePath, itemMemo)};
                            DownloadTask downloadTask;
                            downloadTask = new DownloadTask(1,
                                    new com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler(14, this));
                            downloadTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, params);
                            pendingCount += 1;
                            // Marking the name right away stops a second row with the same file
                            // from starting another download.
                            loadedNames.add(itemMemo);
                        }
                    }

                    refreshList();
                }

                // With no downloads started both counters stay 0, so the popup closes at once.
                loadingBar.setMax(pendingCount);
                if (loadedCount >= pendingCount) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }

                break;
            }
        }
    }

    /**
     * position indexes the adapter's displayed items; anything out of range, or a missing adapter
     * or player, makes the call do nothing.
     */
    public static void playItem(DtTextPaper pp, int position) {
        if (position < 0)
            return;
        if (pp.adapter == null)
            return;
        if (pp.adapter.items == null)
            return;
        if (position > (pp.adapter.items.size() - 1))
            return;

        BalanceRecord itemInfo = (BalanceRecord) pp.adapter.items.get(position);
        if (itemInfo == null || pp.player == null)
            return;

        // Any running clip timer and pending delayed step are cancelled so the old clip cannot
        // trigger the next one.
        if (pp.playTimer != null) {
            pp.playTimer.cancel();
            pp.playTimer = null;
        }
        if (pp.delayHandler != null) {
            pp.delayHandler.removeCallbacksAndMessages(null);
            pp.delayHandler = null;
        }
        // The previous row loses its highlight only if it is on screen; its settled flag is
        // cleared either way.
        if (pp.currentItem != null) {
            View oldview = pp.itemViewAt(pp.listView, pp.currentItem.precision);
            if (oldview != null) {
                oldview.setBackgroundResource(R.drawable.shape_textview);

                View clickview = oldview.findViewById(R.id.ivclickplay);
                clickview.setVisibility(View.GONE);
            }
            pp.currentItem.settled = false;
        }
        pp.currentItem = itemInfo;
        View oldview = pp.itemViewAt(pp.listView, itemInfo.precision);
        if (oldview != null) {
            oldview.setBackgroundResource(R.drawable.shape_textview_p);

            View clickview = oldview.findViewById(R.id.ivclickplay);
            clickview.setVisibility(View.VISIBLE);
        }
        pp.currentItem.settled = true;

        /* Seek and start only when the audio source is ready; the timer runs either way. */
        boolean prepared = true;
        String filePath = pp.basePath + itemInfo.memo;
        if (!filePath.equals(pp.currentPath)) {
            if (isInsideFolder(pp.basePath, itemInfo.memo) && AppUtils.fileExists(filePath)) {
                pp.player.reset();
                try {
                    pp.currentPath = filePath;
                    pp.player.setDataSource(filePath);
                    pp.player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    pp.currentPath = null;
                    prepared = false;
                }
            } else {
                prepared = false;
            }
        }
        if (prepared) {
            // PlaybackParams needs API 23; the speed is set only when it differs from the current
            // one by more than 0.01.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                float desiredSpeed = ((float) pp.speed / 10);
                if (Math.abs(desiredSpeed - pp.player.getPlaybackParams().getSpeed()) > 0.01) /* float accuracy */
                    pp.player.setPlaybackParams(pp.player.getPlaybackParams().setSpeed(((float) pp.speed / 10)));
            }

            // Clip start converted from seconds to milliseconds.
            pp.player.seekTo((int)(itemInfo.amount * 1000));
            pp.player.start();
        }
        long playLength;
        // With an end time the clip length is end minus start, so 12.5 to 20.0 gives 7500 ms;
        // otherwise it runs from the start to the end of the file.
        if (itemInfo.rate > 0.001)
            playLength = (int)((itemInfo.rate - itemInfo.amount) * 1000);
        else
            playLength = pp.player.getDuration() - (int)(itemInfo.amount * 1000);
        // Real time shrinks as speed grows: 7500 ms at speed 20 gives 3750 ms, at speed 5 it gives
        // 15000 ms.
        pp.playTimer = new ExerciseTimer(pp, playLength * 10 / pp.speed, 12);
        pp.playTimer.start();

        // Rows outside the visible range are brought into view with setSelection.
        if (pp.currentItem.precision < pp.listView.getFirstVisiblePosition()
                || pp.currentItem.precision > pp.listView.getLastVisiblePosition()) {
            /* Scroll the current item into view. */
            pp.listView.requestFocusFromTouch();
            pp.listView.setSelection(pp.currentItem.precision);
        }

        pp.actionButton.setText("暂停");
    }

    public static void pausePlayback(DtTextPaper pp) {
        // Nothing is done once the activity is finishing, the fragment is stopped or the player
        // has been released.
        if (pp.activity.isFinishing() || pp.stopped || pp.player == null) {
            return;
        }
        if (pp.playTimer != null) {
            pp.playTimer.cancel();
            pp.playTimer = null;
        }
        if (pp.delayHandler != null) {
            pp.delayHandler.removeCallbacksAndMessages(null);
            pp.delayHandler = null;
        }
        // The play marker is hidden and settled cleared, but the row's background and currentItem
        // stay as they are.
        if (pp.currentItem != null) {
            pp.currentItem.settled = false;
            View oldview = pp.itemViewAt(pp.listView, pp.currentItem.precision);
            if (oldview != null) {
                View clickview = oldview.findViewById(R.id.ivclickplay);
                clickview.setVisibility(View.GONE);
            }
        }
        if (pp.player.isPlaying()) {
            pp.player.pause();
        }
        pp.actionButton.setText("播放");
    }

    /**
     * Canonical paths resolve ".." and links, and the separator suffix requires a strict child:
     * "../x" or a sibling folder whose name merely starts the same way returns false, as does any
     * IOException.
     */
    private static boolean isInsideFolder(String folder, String name) {
        try {
            File dir = new File(folder).getCanonicalFile();
            File target = new File(dir, name).getCanonicalFile();
            return target.getPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A ListView only has child views for visible rows, so off-screen positions return null; with
     * first visible row 5, position 7 is child 2.
     */
    public final View itemViewAt(ListView lv, int position) {
        if (lv == null)
            return null;

        int firstVisible = lv.getFirstVisiblePosition();
        int lastVisible = lv.getLastVisiblePosition();
        if (position < firstVisible || position > lastVisible)
            return null;

        View itemView = lv.getChildAt(position - firstVisible);
        return itemView;
    }
}
