package com.cysaren.cz.columns.letter;

import app.dispatch.EventDispatcher;

import adapter.ItemClickDispatcher;
import adapter.ItemListAdapter;
import adapter.LetterUnitClickListener;

import tasks.DownloadTask;

import app.listeners.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.AutoRowHeightGridView;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;

import app.permission.DeviceUtil;

import app.data.ReadingProgress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Fragment for displaying a list of words within a specific letter unit.
 * <p>
 * This Fragment:
 * 1. Fetches the list of words (Operation Code 110).
 * 2. Downloads the audio files of each word in background tasks.
 * 3. Shows a loading PopupWindow with a progress bar while the downloads run.
 * 4. Displays the word list in a GridView.
 */
public class LetterWords extends BaseMainFragment {
    /**
     * GridView displaying the list of words.
     */
    public AutoRowHeightGridView wordGrid;
    /**
     * Adapter for the word list.
     */
    public ItemListAdapter wordAdapter;
    /**
     * The full list of loaded words.
     */
    public ArrayList<ReadingProgress> words;
    
    /**
     * Helper for inflating layouts.
     */
    public LayoutInflater inflater;
    /**
     * Progress bar showing the download progress.
     */
    public ProgressBar loadingBar;
    /**
     * Names of audio files already present or queued for download, to avoid redundant downloads.
     */
    public ArrayList<String> downloadedFiles;
    /**
     * Total number of download tasks initiated.
     */
    public int taskCount;
    /**
     * Number of download tasks completed.
     */
    public int loadedCount;
    /**
     * Directory for storing audio files.
     */
    public String audioDir;
    /**
     * Directory for storing image files.
     */
    public String imageDir;
    /**
     * TextView for the title bar.
     */
    public TextView titleView;

    /**
     * Handles the JSON response for the word list (Operation Code 110).
     * <p>
     * Logic:
     * 1. Parses the list of words.
     * 2. For each audio file with a URL that is not yet in `downloadedFiles`, starts a background `DownloadTask`
     *    and increments `taskCount`.
     * 3. Sets the Adapter to display the words immediately, even if downloads are still running.
     * 4. Dismisses the loading PopupWindow when `loadedCount` >= `taskCount`.
     */
    @Override
    public final void onJsonResult(int operationCode, String message, JSONArray data, String requestData) {
        if (operationCode == 110) {
            // Counters and progress reset for each response, so the bar reflects only the
            // downloads started by this batch.
            taskCount = 0;
            loadedCount = 0;
            loadingBar.setProgress(0);
            
            if (data != null) {
                words = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONArray bookItem = data.optJSONArray(i);
                    int bookId = bookItem.optInt(0, 0);
                    String bookKey = bookItem.optString(1, "");
                    String bookTitle = bookItem.optString(2, "");
                    String syncState = bookItem.optString(3, "");
                    String source = bookItem.optString(4, "");
                    String audioUrl1 = bookItem.optString(5, "");
                    String audioId2 = bookItem.optString(6, "");
                    String audioUrl2 = bookItem.optString(7, "");
                    String path = bookItem.optString(8, "");
                    String url = bookItem.optString(9, "");
                    String hash = bookItem.optString(10, "");
                    String fileName = bookItem.optString(11, "");
                    String summary = bookItem.optString(12, "");
                    String cursor = bookItem.optString(13, "");
                    
                    // Normalize line breaks to <br>
                    bookTitle = bookTitle.replace("\r\n", "<br>").replace("^", "<br>").replace("<br><br>", "<br>");

                    // Construct Data Object
                    ReadingProgress word = new ReadingProgress();
                    word.lastPage = bookId;
                    word.bookKey = bookKey;
                    word.bookTitle = bookTitle;
                    word.syncState = syncState;
                    word.source = source;
                    word.format = audioId2;
                    word.path = path;
                    word.url = url;
                    word.hash = hash;
                    word.fileName = fileName;
                    word.summary = summary;
                    word.cursor = cursor;

                    // Audio 1 Download Logic
                    if (audioUrl1.length() > 2 && !downloadedFiles.contains(source) && isInsideDir(audioDir, source)) {
                        // Download to audioDir + source (filename)
                        String[] params = {audioUrl1, AppUtils.appendTwo(new StringBuilder(), audioDir, source)};
                        taskCount++;
                        new DownloadTask(1, new EventDispatcher(5, this)).executeOnExecutor(ErrorBookRequest.cachedExecutor, params);
                        // Recorded at queue time, so a later word in this response naming the same
                        // file starts no second download.
                        downloadedFiles.add(source);
                    }
                    
                    // Audio 2 Download Logic
                    if (audioUrl2.length() > 2 && !downloadedFiles.contains(audioId2) && isInsideDir(audioDir, audioId2)) {
                        String[] params = new String[2];
                        params[1] = AppUtils.appendTwo(new StringBuilder(), audioDir, audioId2);
                        taskCount++;
                        new DownloadTask(1, new EventDispatcher(5, this)).executeOnExecutor(ErrorBookRequest.cachedExecutor, audioUrl2, params[1]);
                        downloadedFiles.add(audioId2);
                    }

                    // Add to list
                    word.chapterIndex = words.size();
                    words.add(word);
                }
            }
            
            // Set progress bar max
            loadingBar.setMax(taskCount);
            
            // Update UI
            if (words != null && words.size() > 0) {
                wordAdapter = new ItemListAdapter(this, words, 0);
                wordGrid.setAdapter(wordAdapter);
                wordGrid.setOnItemClickListener(new ItemClickDispatcher(this, 2));
            } else {
                titleView.setText("数据整理中..."); // "Organizing data..."
            }
            
            // Dismiss the loading popup when no downloads are pending
            if (loadedCount >= taskCount) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator suffix keeps
     * a sibling such as audio2 from matching the base audio, and a name resolving to the directory
     * itself is rejected. Any IOException counts as outside, so that file is not downloaded.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle sv) {
        inflater = inf;
        imagePath = "LetterWords";
        return inf.inflate(R.layout.fragment_letterwords, vg, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the popup from outliving the view; nulling it stops onJsonResult
        // from dismissing it again.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle sv) {
        super.onViewCreated(view, sv);
        activity.updateTitleBar(MainApp.adManager.fontName, "趣学字母"); // "Fun Learn Letters"
        
        // Ensure Image Directory Exists
        imageDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/img/");
        File file = new File(imageDir);
        // If the image directory can't be created, setup stops here: no popup, no word request,
        // and the fields set below stay null.
        if (!file.exists() && !file.mkdirs()) return;

        // Prepare List of Downloaded Files
        audioDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/audio/");
        // Seeded with the files already in audioDir so they are not downloaded again.
        downloadedFiles = MiscUtils.listFileNames(audioDir);
        
        wordGrid = rootView.findViewById(R.id.gvWords);
        titleView = rootView.findViewById(R.id.tvTitle);
        titleView.setText(DeviceUtil.stringCache);
        
        // Back Button
        rootView.findViewById(R.id.ivBack).setOnClickListener(new LetterUnitClickListener(this));

        // Loading Popup
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable or touchable, so touches go to the window behind it while loading.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(false);
        View loadingView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
        loadingBar = loadingView.findViewById(R.id.pbLoading);
        loadingBar.setProgress(0);
        popupWindow.setContentView(loadingView);
        // Shown before the request is sent so it covers the whole load.
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Request the word list (Operation Code 110)
        new ErrorBookRequest(activity).fetchWordList(String.valueOf(110), DeviceUtil.defaultText, "0");
        
        // Record the studied letter
        SharedPreferences.Editor editor = AppUtils.getPrefsEditor(activity, "WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        // The key carries activity.retryCount, so each item keeps its own entry; apply() writes
        // in the background.
        editor.putString("ItemStudied" + activity.retryCount, "您学习了字母 " + DeviceUtil.stringCache);
        editor.apply();
    }
}
