/*
 * Fragment that loads a list of letter items from a JSON result, shows them in a grid and plays
 * the chosen item's video. onViewCreated binds the views, starts the request and attaches the
 * video listeners. onJsonResult turns the rows into LocalBookFile objects, builds the adapter and
 * plays item 0. playItem either shows a dialog or plays from a cached file or a proxy URL.
 * savedPosition carries the playback position from onPause to onResume, and onActivityResult can
 * overwrite it.
 */
package com.cysaren.cz.columns.letter;

import adapter.CompletionDispatcher2;
import adapter.ItemClickDispatcher;
import adapter.PreparedHandler;
import adapter.UnitAdapter;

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
import android.widget.Toast;
import android.widget.VideoView;

import app.data.LocalBookFile;
import app.listeners.AppUtils;
import app.listeners.BeforeMainDialog;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.AutoRowHeightGridView;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class LetterInduction extends BaseMainFragment {

    public VideoView videoView;
    public TextView titleText;
    public ProgressBar progressBar;
    public AutoRowHeightGridView gridView;

    /**
     * Stays -1 until data arrives; playItem sets it even when it only shows the dialog.
     */
    public int currentIndex = -1;
    /**
     * Milliseconds from getCurrentPosition; 0 means there is nothing to resume.
     */
    public int savedPosition = 0;
    /**
     * Raw list whose entries are LocalBookFile objects, built only in onJsonResult.
     */
    public ArrayList letterItems;
    public MediaController mediaController;
    public UnitAdapter adapter;
    public String videoUrl, currentLetter;


    @Override
    public final void onJsonResult(int loaderId, String dataId, JSONArray jsonArray, String error) {
        // Results with any other loader id are ignored.
        if (loaderId == 136) {
            if (jsonArray != null) {
                // A new list replaces the old one, but a null jsonArray leaves any earlier list in
                // place, so the toast appears only when no list exists or it is empty.
                letterItems = new ArrayList();
                for (int j = 0; j < jsonArray.length(); j++) {
                    LocalBookFile lbf = new LocalBookFile();
                    // Each entry is itself an array: column 1 becomes name, column 8 becomes mime
                    // and column 9 becomes path.
                    JSONArray jArr = jsonArray.optJSONArray(j);
                    jArr.optInt(0, 0);
                    String name = jArr.optString(1, "");
                    jArr.optString(3, "");
                    jArr.optString(4, "");
                    jArr.optString(5, "");
                    jArr.optString(6, "");
                    jArr.optString(7, "");
                    String fmt = jArr.optString(8, "");
                    String mp3 = jArr.optString(9, "");
                    jArr.optString(10, "");
                    jArr.optString(11, "");
                    jArr.optString(12, "");
                    jArr.optString(13, "");
                    lbf.name = name;
                    lbf.mime = fmt;
                    lbf.path = mp3;
                    // The size field holds the item's position in the list, so the first item gets
                    // 0 and the second gets 1.
                    lbf.size = letterItems.size();
                    letterItems.add(lbf);
                }
            }
            if (letterItems != null && letterItems.size() > 0) {
                currentIndex = 0;
                adapter = new UnitAdapter(this, activity, letterItems);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new ItemClickDispatcher(this, 0));
                // The adapter must be set before this call, because playItem calls
                // notifyDataSetChanged on it.
                playItem(0);
            } else {
                Toast.makeText(this.activity, "\u6570\u636e\u6574\u7406\u4e2d...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 11 the result code is stored as the resume position, which onResume then
        // seeks to.
        if (requestCode == 11) {
            savedPosition = resultCode;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "LetterInduction";
        return inflater.inflate(R.layout.fragment_letterinduction, container, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pausing first means the position read next is where playback stopped.
        videoView.pause();
        savedPosition = videoView.getCurrentPosition();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A zero position is skipped, so playback does not start on the first resume before
        // playItem runs.
        if (savedPosition != 0) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(MainApp.adManager.fontName, "字母入门");
        titleText = rootView.findViewById(R.id.tt_tv);
        videoView = (VideoView) rootView.findViewById(R.id.video_view);
        gridView = (AutoRowHeightGridView) rootView.findViewById(R.id.gridView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        Button qp_bt = rootView.findViewById(R.id.qp_bt);
        ErrorBookRequest errorBookRequest = new ErrorBookRequest(activity);
        // The id 136 passed here is the same id that onJsonResult checks.
        errorBookRequest.fetchSimpleWords(String.valueOf(136), "13577");

        mediaController = new MediaController(this.activity);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new CompletionDispatcher2(0, this));
        videoView.setOnPreparedListener(new PreparedHandler(0, this));
        qp_bt.setOnClickListener(new FullScreenClickListener(this));
    }

    /**
     * When index is 3 or more and both flags are false, only the dialog is shown; index 2 always
     * plays, and index 3 plays only if either flag is set.
     */
    public final void playItem(int index) {
        currentIndex = index;
        // Items from the fourth on need an unlocked account
        if (index >= 3 && !MainApp.adManager.nightMode && !MainApp.isAdBlocked) {
            BeforeMainDialog ads = new BeforeMainDialog(activity);
            ads.show();
        } else {
            // The index must lie within letterItems, or get throws.
            LocalBookFile currentItem = (LocalBookFile) letterItems.get(index);
            titleText.setText(currentItem.name);
            currentLetter = currentItem.name;
            SharedPreferences.Editor editor = AppUtils.getPrefsEditor(this.activity, "WSQSBXGNYYFiles", 0);
            // The key carries retryCount, so each record keeps its own last-studied text.
            editor.putString("ItemStudied" + this.activity.retryCount, "您学习了字母“" + currentLetter + "”");
            editor.apply();
            // The current video is paused before the path is switched.
            if (videoView.isPlaying()) {
                videoView.pause();
            }

            // Prefer a cached local copy, otherwise stream through the proxy
            String s = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + currentItem.mime;
            File fl = new File(s);
            // An empty file counts as missing, so a zero-length cache entry falls back to the
            // proxy.
            if (fl.exists() && fl.isFile() && fl.length() > 0) {
                videoUrl = s;
            } else {
                // The mime value is appended to the item path as the filename parameter before it
                // goes through the proxy.
                videoUrl = MainApp.getProxy().getProxyUrl(currentItem.path + "&filename=" + currentItem.mime);
            }
            progressBar.setVisibility(View.VISIBLE);
            videoView.setVideoPath(videoUrl);
            videoView.start();
            // The grid is redrawn after the selection changes.
            adapter.notifyDataSetChanged();
        }
    }
}
