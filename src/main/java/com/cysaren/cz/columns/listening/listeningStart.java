/*
 * Prepares a listening exercise screen for one unit. It makes sure the book's image and audio
 * folders exist, shows a loading popup, and asks the server for the unit's exercise list (request
 * 142). Unless it already holds them, it also asks for the last attempt's items (request 141).
 * onJsonResult turns each response's rows into CommentList entries and queues downloads for audio
 * or image files not yet on disk, with downloadFile counting queued tasks in taskCount and setting
 * the progress bar's range. Loading finishes only when both lists are in and doneCount has reached
 * taskCount; finishLoading then removes the popup and enables the buttons.
 */
package com.cysaren.cz.columns.listening;

import tasks.DownloadTask;

import app.listeners.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dorralin.audio.ActionHandler;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;

import syneNia.ModeSwitchListener;
import syneNia.StartClickListener;
import syneNia.StartListeningClickListener;
import syneNia.StartToFinishClickListener;

import app.data.CommentList;
import app.permission.DeviceUtil;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class listeningStart extends BaseMainFragment {
    /**
     * Lives in the loading popup's layout, not in the fragment's own view; its maximum tracks
     * taskCount.
     */
    public ProgressBar progressBar;
    /**
     * CommentList entries from the current exercise list, one per top-level row of response 142,
     * in the order the server sends them.
     */
    public ArrayList exerciseItems;
    /**
     * Stays null until response 141 brings at least one row; a non-null list makes onViewCreated
     * skip that request when the view is created again.
     */
    public ArrayList lastItems;
    /**
     * Number of downloads queued by downloadFile; loading can finish only once doneCount is at
     * least this value.
     */
    public int taskCount = 0;
    public int doneCount = 0;
    /**
     * These two flags record which of the two responses has been handled; each handler checks the
     * other's flag, so loading finishes after whichever response comes last.
     */
    public boolean lastListLoaded;
    public boolean contentLoaded;
    /**
     * Names of files already in the audio and image folders, extended as downloads are queued, so
     * each name is fetched at most once across both responses.
     */
    public ArrayList audioFiles;
    public ArrayList imageFiles;
    public String imageDir, audioDir;
    /**
     * Read once from the exam radio button while the view is being set up.
     */
    public boolean examMode;
    public Button startButton;
    public Button retryButton;
    public Button checkButton;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "ListeningStart";
        return inflater.inflate(R.layout.fragment_listeningstart, container, false);
    }


    @Override
    public final void onDestroyView() {
        // Dismisses the popup if it is still showing, so it does not outlive the view; setting it
        // to null also keeps finishLoading from dismissing it a second time.
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }


    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        activity.updateTitleBar("听力练习", DeviceUtil.stringD);

        // The popup neither takes focus nor receives touches; it only displays progress.
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(false);
        View conv = View.inflate(getActivity(), R.layout.popwindow_loading, null);
        progressBar = conv.findViewById(R.id.pbLoading);
        popupWindow.setContentView(conv);

        // Anchored to the activity's decor view so that it is centred on the whole window.
        View locationView = requireActivity().getWindow().getDecorView();
        popupWindow.showAtLocation(locationView, Gravity.CENTER, 0, 0);

        exerciseItems = new ArrayList<>();
        // Per-book folders built from the app's files directory and the current book id; the names
        // of files already present are read from them below.
        imageDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/img/");
        audioDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/audio/");
        File f = new File(imageDir);
        // If either folder can neither be found nor created, the rest of the setup is skipped: no
        // requests go out and no button gets a listener.
        if (f.exists() || f.mkdirs()) {
            File f1 = new File(audioDir);
            if (f1.exists() || f1.mkdirs()) {
                imageFiles = MiscUtils.listFileNames(imageDir);
                audioFiles = MiscUtils.listFileNames(audioDir);
                // The counters are reset because the fragment's fields persist when the view is
                // created again.
                taskCount = 0;
                doneCount = 0;
                progressBar.setProgress(0);

                // Cleared before the request goes out, so the 141 handler cannot call
                // finishLoading until the exercise list has also been handled.
                contentLoaded = false;
                ErrorBookRequest task1 = new ErrorBookRequest(activity);
                String func = String.valueOf(142);
                String unitId = String.valueOf(DeviceUtil.counterB);
                HashMap<String, String> params = new HashMap<>();
                params.put("funcid", func);
                params.put("marketid", "E");
                params.put("unitid", unitId);
                task1.signRequest(params);
                task1.mode = 1;
                task1.url = "https://api.example/v3/bookdata/listeninglist";
                task1.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);

                // A non-null lastItems means an earlier view already loaded the last attempt, so
                // that request is skipped and its flag is set at once.
                if (lastItems == null) {
                    lastListLoaded = false;
                    ErrorBookRequest task2 = new ErrorBookRequest(activity);
                    func = String.valueOf(141);
                    HashMap<String, String> parms1 = new HashMap<>();
                    parms1.put("funcid", func);
                    parms1.put("unitid", unitId);
                    task2.signRequest(parms1);
                    task2.mode = 1;
                    task2.url = "https://api.example/v3/exerdata/getlastlistening";
                    task2.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
                } else
                    lastListLoaded = true;
                startButton = rootView.findViewById(R.id.btStart);
                checkButton = rootView.findViewById(R.id.btCheck);
                // Stores, under "ItemStudied" plus the activity's retryCount, a message saying the
                // user practised listening for the current title.
                SharedPreferences.Editor editor = AppUtils.getPrefsEditor(activity, "WSQSBXGNYYFiles", Context.MODE_PRIVATE);
                editor.putString("ItemStudied" + activity.retryCount, "您练习了听力“" + DeviceUtil.stringD + "”");
                editor.apply();

                RadioButton rbExam = rootView.findViewById(R.id.rbExam);
                examMode = rbExam.isChecked();

                // All three buttons start disabled; finishLoading enables start, and enables retry
                // and check only when last-attempt items exist.
                startButton.setEnabled(false);
                startButton.setOnClickListener(new StartClickListener(this));
                retryButton = rootView.findViewById(R.id.btTryagain);
                retryButton.setEnabled(false);
                retryButton.setOnClickListener(new StartListeningClickListener(this));

                checkButton.setEnabled(false);
                checkButton.setOnClickListener(new StartToFinishClickListener(this));
                RadioGroup rgExerMode = rootView.findViewById(R.id.rgExerMode);
                rgExerMode.setOnCheckedChangeListener(new ModeSwitchListener(0, this));
            }
        }
    }


    /**
     * Handles both list responses by action code. For each row it builds a CommentList and queues
     * audio for the row and its child rows; for child rows whose field 9 equals 1, it also queues
     * the listed images. It then sets its own loaded flag and calls finishLoading if the other
     * flag is set and doneCount is at least taskCount.
     */
    @Override
    public final void onJsonResult(int action, String result, JSONArray data, String res) {
        // 142: exercise list of the current unit
        if (action == 142) {
            // Counts top-level rows only; this number is what the label below reports.
            int count = 0;
            if (data != null) {
                int page, likes, total;
                String fileName, audioFile, wordA, wordB, avatar, userName;
                String created, replyTo;
                int n = data.length();
                for (int i = 0; i < n; i++) {
                    count++;
                    JSONArray ascores = data.optJSONArray(i);
                    page = ascores.optInt(0, 0);
                    fileName = ascores.optString(1, "");
                    audioFile = ascores.optString(2, "");
                    avatar = ascores.optString(3, "");
                    userName = ascores.optString(4, "");
                    ascores.optInt(5, 1);
                    created = ascores.optString(6, "");
                    ascores.optString(7, "");
                    replyTo = ascores.optString(8, "");
                    // Child rows sit at index 9 in this response but at index 13 in response 141.
                    JSONArray children = ascores.optJSONArray(9);

                    CommentList childItem = new CommentList();
                    childItem.page = page;
                    childItem.body = fileName;
                    childItem.avatar = avatar;
                    childItem.originalText = userName;
                    childItem.createdAt = created;
                    childItem.replyTo = replyTo;
                    childItem.replies = children;
                    // Rows in the current list carry no score, so rating, total and cursor get
                    // fixed values (-1, 0 and an empty string), unlike rows from the last attempt.
                    childItem.rating = -1;
                    childItem.total = 0;
                    childItem.cursor = "";
                    // likes becomes the number of child rows and then serves as the inner loop's
                    // bound.
                    likes = childItem.likes = children.length();
                    exerciseItems.size();
                    exerciseItems.add(childItem);
                    // An audio link of two characters or fewer counts as absent; the name must
                    // also be new and must resolve inside the audio folder. Adding the name right
                    // after queuing keeps a repeat of it in a later row from being fetched again.
                    if (audioFile.length() > 2 && !audioFiles.contains(fileName) && isInsideDir(audioDir, fileName)) {
                        downloadFile(audioFile, audioDir + fileName);
                        audioFiles.add(fileName);
                    }

                    for (int k = 0; k < likes; k++) {
                        ascores = children.optJSONArray(k);
                        fileName = ascores.optString(1, "");
                        audioFile = ascores.optString(2, "");
                        wordA = ascores.optString(6, "");
                        wordB = ascores.optString(7, "");
                        total = ascores.optInt(9, -1);
                        if (audioFile.length() > 2 && !audioFiles.contains(fileName) && isInsideDir(audioDir, fileName)) {
                            downloadFile(audioFile, audioDir + fileName);
                            audioFiles.add(fileName);
                        }
                        // image names and image sources come as parallel line lists
                        if (total == 1 && wordA != null && wordA.trim().length() > 0 && wordB != null && wordB.trim().length() > 0) {
                            String[] arrayA = wordA.split("\r\n");
                            String[] arrayB = wordB.split("\r\n");
                            // Example: names "a.png\r\nb.png" with sources "u1\r\nu2\r\nu3" pair
                            // a.png with u1 and b.png with u2; u3 is ignored because the loop
                            // stops at the shorter list.
                            for (int j = 0; j < arrayB.length && j < arrayA.length; j++)
                                if (arrayB[j].length() > 2 && !imageFiles.contains(arrayA[j]) && isInsideDir(imageDir, arrayA[j])) {
                                    downloadFile(arrayB[j], imageDir + arrayA[j]);
                                    imageFiles.add(arrayA[j]);
                                }
                        }
                    }
                }
            }
            // Set even when data is null, so a failed list still lets loading finish, and the
            // label then shows zero.
            contentLoaded = true;
            TextView tvt = rootView.findViewById(R.id.tvExerCount);
            tvt.setText(String.format(Locale.CHINESE, "        本次测验共%d题。", count));
            // Example: if neither response queued a download, taskCount and doneCount are both 0,
            // and the check passes as soon as the second response is handled.
            if (doneCount >= taskCount && lastListLoaded)
                finishLoading();
        } else if (action == 141) {
            // 141: items of the last listening attempt
            int n;
            if (data != null) {
                n = data.length();
                if (n > 0) {
                    int page, likes, total;
                    String cursor, content, created, replyTo;
                    String fileName, audioFile, avatar, userName;
                    // lastItems is replaced only when the response has rows, so an empty or null
                    // response leaves it null and keeps retry and check disabled.
                    lastItems = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        JSONArray parray = data.optJSONArray(i);
                        page = parray.optInt(0, 0);
                        fileName = parray.optString(1, "");
                        audioFile = parray.optString(2, "");
                        avatar = parray.optString(3, "");
                        userName = parray.optString(4, "");
                        parray.optInt(5, 1);
                        created = parray.optString(6, "");
                        parray.optString(7, "");
                        replyTo = parray.optString(8, "");
                        // Fields 10, 11 and 12 of a last-attempt row supply rating, total and
                        // cursor; likes first carries field 11 and is then overwritten by the
                        // child count.
                        total = parray.optInt(10, -1);
                        likes = parray.optInt(11, 0);
                        cursor = parray.optString(12, "");
                        JSONArray children = parray.optJSONArray(13);

                        CommentList commentItem = new CommentList();
                        commentItem.page = page;
                        commentItem.body = fileName;
                        commentItem.avatar = avatar;
                        commentItem.originalText = userName;
                        commentItem.createdAt = created;
                        commentItem.replyTo = replyTo;
                        commentItem.replies = children;
                        commentItem.rating = total;
                        commentItem.total = likes;
                        commentItem.cursor = cursor;
                        likes = commentItem.likes = children.length();
                        lastItems.size();
                        lastItems.add(commentItem);

                        if (audioFile.length() > 2 && !audioFiles.contains(fileName) && isInsideDir(audioDir, fileName)) {
                            downloadFile(audioFile, audioDir + fileName);
                            audioFiles.add(fileName);
                        }
                        for (int k = 0; k < likes; k++) {
                            parray = children.optJSONArray(k);
                            fileName = parray.optString(1, "");
                            audioFile = parray.optString(2, "");
                            content = parray.optString(6, "");
                            replyTo = parray.optString(7, "");
                            total = parray.optInt(9, -1);
                            if (audioFile.length() > 2 && !audioFiles.contains(fileName) && isInsideDir(audioDir, fileName)) {
                                downloadFile(audioFile, audioDir + fileName);
                                audioFiles.add(fileName);
                            }
                            // Same rule as the exercise list: for a child row with field 9 equal
                            // to 1, names from field 6 and sources from field 7 are split by line
                            // and paired by position.
                            if (total == 1 && content != null && content.trim().length() > 0 && replyTo != null && replyTo.trim().length() > 0) {
                                String[] arrayA = content.split("\r\n");
                                String[] arrayB = replyTo.split("\r\n");
                                for (int j = 0; j < arrayB.length && j < arrayA.length; j++)
                                    if (arrayB[j].length() > 2 && !imageFiles.contains(arrayA[j]) && isInsideDir(imageDir, arrayA[j])) {
                                        downloadFile(arrayB[j], imageDir + arrayA[j]);
                                        imageFiles.add(arrayA[j]);
                                    }
                            }
                        }
                    }
                }
            }
            // Set whether or not rows arrived, so an empty last attempt does not hold up loading.
            lastListLoaded = true;
            if (doneCount >= taskCount && contentLoaded)
                finishLoading();
        }
    }

    // Tells whether the named file resolves to a location inside the given folder
    private static boolean isInsideDir(String dir, String name) {
        try {
            // Canonical paths resolve "..": for the folder "/f/audio", the name "../x.mp3" gives
            // "/f/x.mp3", which lacks the "/f/audio/" prefix and is refused, while "x.mp3" gives
            // "/f/audio/x.mp3" and passes. An empty name resolves to the folder itself and is
            // refused too.
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // Queues a download and grows the progress bar's range by one task
    public final void downloadFile(String sFile, String destFile) {
        // The count and maximum grow before the task starts; three queued downloads give taskCount
        // 3 and a progress range of 0 to 3. The task reports back through an ActionHandler with
        // code 8 and this fragment.
        taskCount++;
        progressBar.setMax(taskCount);
        DownloadTask task = new DownloadTask(1, new ActionHandler(8, this));
        String[] params = new String[2];
        params[0] = sFile;
        params[1] = destFile;
        // Runs on the shared request executor, with the source first and the destination path
        // second.
        task.executeOnExecutor(ErrorBookRequest.cachedExecutor, params);
    }

    /**
     * Reached from either response handler; the null check covers a popup already dismissed by
     * onDestroyView or by an earlier call.
     */
    public final void finishLoading() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        startButton.setEnabled(true);
        // Retry and check stay disabled unless at least one last-attempt item exists.
        if (lastItems != null && lastItems.size() > 0) {
            retryButton.setEnabled(true);
            checkButton.setEnabled(true);
        }
    }
}
