/*
 * Plays natural phonics videos chosen from a grid. onViewCreated binds the views, attaches a
 * MediaController and listeners, and requests the word list. onJsonResult turns a response tagged
 * 136 into LocalBookFile items and starts the first one with playItem(0). playItem records the
 * studied item in preferences and picks a cached file or a proxy URL. It then marks the selected
 * cell and starts the VideoView. The playback position is kept in savedPosition through onPause,
 * onActivityResult and onResume, so returning to the screen continues from there.
 */
package com.cysaren.cz.columns.pindu;

import adapter.CompletionDispatcher2;
import adapter.PreparedHandler;
import adapter.UnitAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.app.utilitis.AutoRowHeightGridView;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import app.permission.DeviceUtil;

import com.cysaren.cz.columns.letter.FullScreenClickListener;

import java.io.File;
import java.util.ArrayList;

import app.data.LocalBookFile;

import org.json.JSONArray;

import app.listeners.AppUtils;
import app.listeners.BeforeMainDialog;

public class PDMain extends BaseMainFragment {

    public UnitAdapter gridAdapter;
    public AutoRowHeightGridView gridView;
    /**
     * Stays null until the first response, and onResume checks this before resuming.
     */
    public ArrayList<LocalBookFile> items;

    public TextView titleView;
    public VideoView videoView;
    public MediaController mediaController;
    /**
     * -1 means no item has been chosen yet; onResume does nothing while it is -1.
     */
    public int currentIndex = -1;
    public String currentText;
    public String videoPath;
    public ProgressBar loadingBar;

    /**
     * Position in milliseconds, as returned by VideoView.getCurrentPosition; onResume seeks to it.
     */
    public int savedPosition = 0;

    @Override
    public final void onJsonResult(int retcode, String message, JSONArray data, String param) {
        // Only a response tagged 136 is handled, the code passed first to fetchSimpleWords in
        // onViewCreated.
        if (retcode == 136 && data != null) {
            items = new ArrayList<>();
            LocalBookFile item;

            for (int i=0; i < data.length(); i++)
            {
                item = new LocalBookFile();
                JSONArray row = data.optJSONArray(i);

                // Each row is read as 14 cells in order, and index++ keeps the positions aligned.
                // Only cell 1 (text), cell 2 (pinyin), cell 8 (file name) and cell 9 (URL) are
                // stored in variables.
                int index = 0;
                row.optInt(index++, 0);
                String text = row.optString(index++, "");
                String pinyin = row.optString(index++, "");
                row.optString(index++, "");
                row.optString(index++, "");
                row.optString(index++, "");
                row.optString(index++, "");
                row.optString(index++, "");
                String fileName = row.optString(index++, "");
                String fileUrl = row.optString(index++, "");
                row.optString(index++, "");
                row.optString(index++, "");
                row.optString(index++, "");
                row.optString(index++, "");

                item.name = text;
                item.mime = fileName;
                item.path = fileUrl;
                pinyin.replace("|", "\r\n");
                // size holds the item's position: 0 for the first row, 1 for the second, and so
                // on.
                item.size = items.size();

                items.add(item);
            }

            if (items.size() > 0) {
                // hidden marks the selected cell. Item 0 is marked before the adapter first draws,
                // matching the playItem(0) call below.
                items.get(0).hidden = true;
                gridAdapter = new UnitAdapter(this, activity, items);
                gridView.setAdapter(gridAdapter);
                gridView.setOnItemClickListener(new ColumnItemClickListener(12, this));
                // playItem needs gridAdapter, titleView, videoView and loadingBar, which are all
                // set by this point.
                playItem(0);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "PDMain";
        return inflater.inflate(R.layout.fragment_letterinduction, container, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        videoView.pause();
        // The position is read after pausing, so it matches the frame that onResume seeks back to.
        savedPosition = videoView.getCurrentPosition();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resumes only once an item was chosen and the list exists; before the first response
        // there is nothing to play.
        if (videoView != null && currentIndex != -1 && items != null) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11) {
            // For request 11, the returned resultCode is taken as the playback position. Android
            // delivers results before onResume, so the next resume seeks to this value instead of
            // the one saved in onPause.
            savedPosition = resultCode;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button button;

        activity.updateTitleBar("自然拼读", DeviceUtil.deviceName);

        titleView = (TextView) rootView.findViewById(R.id.tt_tv);
        videoView = (VideoView) rootView.findViewById(R.id.video_view);
        button = (Button) rootView.findViewById(R.id.qp_bt);
        gridView = (AutoRowHeightGridView) rootView.findViewById(R.id.gridView);
        loadingBar = rootView.findViewById(R.id.pbLoading);

        activity.updateTitleBar(null, DeviceUtil.deviceName);
        // The second argument is DeviceUtil.vendorBuild as a string; the reply arrives as retcode
        // 136.
        new ErrorBookRequest(activity).fetchSimpleWords(String.valueOf(136), String.valueOf(DeviceUtil.vendorBuild));

        mediaController = new MediaController(activity);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Prepared events go to the shared handler with code 23, and completion events go to the
        // dispatcher with code 27.
        videoView.setOnPreparedListener(new PreparedHandler(23, this));
        videoView.setOnCompletionListener(new CompletionDispatcher2(27, this));

        button.setOnClickListener(new FullScreenClickListener(this));
    }

    /**
     * Switches playback to item i, which must be a valid index into items. It is called with 0
     * after loading and otherwise by collaborators that receive this fragment.
     */
    public final void playItem(int i) {
        // currentIndex is set before the gate below, so when the dialog is shown it names i even
        // though the previous source stays loaded.
        currentIndex = i;

        // Past the first three items a dialog is shown instead of playing.
        if ((i >= 3) && !MainApp.adManager.nightMode && !MainApp.isAdBlocked) {
            new BeforeMainDialog(activity).show();
            return;
        }

        LocalBookFile word = items.get(i);
        titleView.setText(word.name);
        currentText = word.name;

        // Record the studied item.
        SharedPreferences.Editor prefsEditor = AppUtils.getPrefsEditor(activity, "WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        // The key ends with activity.retryCount, so each studied item overwrites the previous
        // entry until that counter changes.
        prefsEditor.putString("ItemStudied" + activity.retryCount, "您学习了字母组合“" + currentText + "”");
        prefsEditor.apply();

        // The cache path is videoCacheDir + bookId + "_" + file name; for example, bookId 7 and
        // file a.mp4 give the cache directory followed by 7_a.mp4. A missing or zero-length file
        // switches to a proxy URL built from the item's URL with &filename= and the file name
        // appended.
        videoPath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + word.mime;
        File file = new File(videoPath);
        if (!file.exists() || file.length() <= 0) {
            videoPath = MainApp.getProxy().getProxyUrl(word.path + "&filename=" + word.mime);
        }

        // Mark the selected item.
        for (int tmp=0; tmp < items.size(); tmp++) {
            // After this loop exactly one item, the current one, has hidden set to true.
            items.get(tmp).hidden = (tmp == currentIndex);
        }

        // The old video is paused before its source is replaced.
        if (videoView.isPlaying()) {
            videoView.pause();
        }

        loadingBar.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoPath);
        // VideoView begins playing once the new source is prepared, and the loading bar stays
        // visible until then.
        videoView.start();
        // Redraws the grid so the new selection mark is shown.
        gridAdapter.notifyDataSetChanged();
    }
}
