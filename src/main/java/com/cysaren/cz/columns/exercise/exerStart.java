/*
 * Shows the start screen for a unit's exercises while fetching the exercises and their media. On
 * view creation it shows a loading popup and lists the files already in the book's image and audio
 * folders. It then sends up to two signed requests: the session's exercise list, and the unit's
 * last set when the unit has none stored. onJsonResult turns each response's rows into
 * DownloadTask records and queues missing media through downloadFile, which raises
 * pendingDownloads. finishLoading closes the popup and enables the buttons once both requests have
 * answered and completed downloads reach the pending count. navigateByType chooses the exercise
 * screen from the type of the first stored exercise.
 */
package com.cysaren.cz.columns.exercise;

import app.data.DownloadTask;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import app.listeners.AppUtils;
import app.dispatch.EventDispatcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/** @noinspection ALL*/
public class exerStart extends BaseMainFragment {
    /**
     * Downloads queued by downloadFile across both responses. It also serves as the progress bar
     * maximum.
     */
    public int pendingDownloads;
    /**
     * Compared against pendingDownloads to decide when loading is over.
     */
    public int completedDownloads;
    public ProgressBar progressBar;
    /**
     * Taken from lastUnit when the fragment is constructed. The 127 response writes m_exerlist
     * into this shared object, and the 128 response writes m_exerCount.
     */
    public final BookInfo.UnitInfo unitInfo=MainApp.adManager.lastUnit;
    /**
     * File names already on disk or already queued. Checking them stops a name from being
     * downloaded a second time while this view lives.
     */
    public ArrayList imageFiles,audioFiles;
    public String imagePath2;
    public String audioPath;
    /**
     * exerListLoaded becomes true when the 128 response arrives. lastExerLoaded becomes true when
     * the 127 response arrives, or straight away when no 127 request is needed.
     */
    public boolean exerListLoaded,lastExerLoaded;
    public Button startButton,checkButton,tryAgainButton;
    /**
     * Exercises of this session from the 128 response, in the order the rows arrive.
     */
    public ArrayList exerItems;
    /**
     * Requires unitInfo.m_exerlist to be non-null and non-empty, because it reads get(0). The
     * stored exercise type of that item selects the destination.
     */
    public static void navigateByType(exerStart fragment) {
        switch (fragment.unitInfo.m_exerlist.get(0).retries) {
            case 1: fragment.activity.navController.navigate(R.id.id_exertype1); break;
            case 15: {fragment.activity.navController.navigate(R.id.id_exertype15);break;}
            case 2: fragment.activity.navController.navigate(R.id.id_exertype2); break;
            case 3: fragment.activity.navController.navigate(R.id.id_exertype3); break;
            case 4: fragment.activity.navController.navigate(R.id.id_exertype4); break;
            case 5: fragment.activity.navController.navigate(R.id.id_exertype5); break;
            case 6: fragment.activity.navController.navigate(R.id.id_exertype6); break;
            case 7: fragment.activity.navController.navigate(R.id.id_exertype7); break;
            case 8: fragment.activity.navController.navigate(R.id.id_exertype8); break;
            case 16: fragment.activity.navController.navigate(R.id.id_exertype16); break;
            case 9: fragment.activity.navController.navigate(R.id.id_exertype9); break;
            // Types 13 and 11 open the same screen. Any type without a case here, such as 10 or
            // 12, leaves navigation unchanged.
            case 13:case 11: fragment.activity.navController.navigate(R.id.id_exertype11); break;
            case 14: fragment.activity.navController.navigate(R.id.id_exertype14);break;
        }
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        imagePath="ExerStart";
        return inflater.inflate(R.layout.fragment_exerstart, container, false);
    }
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Setting popupWindow to null means a finishLoading call after the view is gone does not
        // dismiss the popup a second time.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow=null;
        }
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int itemId=unitInfo._id;
        // A unit id of -400 selects the first title pair. Every other id selects the second.
        if (itemId==-400){
            activity.updateTitleBar("错题本","开始练习");
        }else{
            activity.updateTitleBar("同步练习","开始练习");
        }

        // The popup cannot take focus or touches and is centred on the window's decor view. Its
        // progress bar starts at 0.
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(false);
        final View loadingView= View.inflate(getActivity(),R.layout.popwindow_loading, null);
        popupWindow.setContentView(loadingView);
        progressBar=loadingView.findViewById(R.id.pbLoading);
        progressBar.setProgress(0);
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        exerItems=new ArrayList<>();
        // The folder paths combine the files directory, "/book", the book id, and either the img
        // or audio suffix. Download targets are these prefixes plus a file name.
        imagePath2=AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/img/");
        audioPath=AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/");
        imageFiles=MiscUtils.listFileNames(imagePath2);
        audioFiles= MiscUtils.listFileNames(audioPath);
        // Both counters start at zero, so a session that needs no downloads satisfies
        // completedDownloads >= pendingDownloads right away.
        pendingDownloads=0;
        completedDownloads=0;
        // Loading ends once both requests have answered and every queued download has completed
        if(unitInfo.m_exerlist == null||unitInfo.m_exerlist.size()==0){
            lastExerLoaded =false;
            ErrorBookRequest lastExerTask = new ErrorBookRequest(activity);
            HashMap<String, String> lastExerParams = AppUtils.singletonMap("funcid", String.valueOf(127));
            lastExerParams.put("unitid", String.valueOf(unitInfo._id));
            lastExerTask.signRequest(lastExerParams);
            lastExerTask.mode = 1;
            lastExerTask.url = "https://api.example/v3/exerdata/getlastexer";
            // The request runs on the shared cached executor with no arguments. Its answer arrives
            // in onJsonResult.
            lastExerTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
        }else{
            lastExerLoaded =true;
        }

        exerListLoaded =false;
        ErrorBookRequest exerListTask = new ErrorBookRequest(activity);
        // The request asks for 20 random exercises of the listed types for this book and unit.
        HashMap<String, String> exerListParams = AppUtils.mapOfPairs("funcid", String.valueOf(128), "marketid", "E");
        exerListParams.put("bookid", String.valueOf(MainApp.adManager.bookId));
        AppUtils.putIntAndPair(unitInfo._id, exerListParams, "unitid", "type", "0");
        exerListParams.put("typelist", "(1,2,3,4,5,6,7,8,9,11,14,15,16)");
        exerListParams.put("count", "20");
        exerListParams.put("random", "1");
        // Every parameter is added before signRequest is called.
        exerListTask.signRequest(exerListParams);
        exerListTask.mode = 1;
        exerListTask.url = "https://api.example/v3/exerdata/exerlist";
        exerListTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);

        TextView textField=rootView.findViewById(R.id.tvTitle);
        startButton=rootView.findViewById(R.id.btStart);
        checkButton=rootView.findViewById(R.id.btCheck);
        textField.setText(unitInfo.fullName);

        // The sentence is stored under a key that ends with the activity's retryCount.
        SharedPreferences.Editor edit = AppUtils.getPrefsEditor(activity,"WSQSBXGNYYFiles",0);
        edit.putString("ItemStudied"+ activity.retryCount, "您做了 "+unitInfo.fullName+" 的练习。");
        edit.apply();

        rootView.findViewById(R.id.ivBack).setOnClickListener(new BackClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new UnitPopupMenuClickListener(this));

        // All three buttons stay disabled until finishLoading runs.
        startButton.setEnabled(false);
        startButton.setOnClickListener(new ExerStartClickListener(this));
        tryAgainButton = rootView.findViewById(R.id.btTryagain);
        tryAgainButton.setEnabled(false);
        tryAgainButton.setOnClickListener(new StartExerciseClickListener(this));
        checkButton.setEnabled(false);
        checkButton.setOnClickListener(new FinishNavClickListener(this));
    }
    // 128: exercises for this session; 127: the unit's last exercise set
    @Override
    public final void onJsonResult(int mode, String content, JSONArray data, String tag) {
        final BookInfo.UnitInfo unitInfo=this.unitInfo;
        if (mode == 128) {
            // The progress bar is reset before the rows are processed.
            progressBar.setProgress(0);
            int exerCount=0;
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONArray node=data.optJSONArray(i);
                    // Each row is a JSON array: 0 is the id, 1 the type, 2 the text, 3 and 4 image
                    // names and URLs, 5 the question, 6 and 7 the audio name and URL, and 8 to 10
                    // further strings.
                    int exerId=node.optInt(0, 0);
                    int exerType=node.optInt(1, 0);
                    // Rows of type 10, 12 or above 16 are skipped and not counted. For example,
                    // rows of types 3, 10 and 6 give exerCount 2.
                    if (exerType <= 9 || exerType == 11 || exerType == 13 || exerType == 14 ||exerType==15 || exerType == 16) {
                        String text=node.optString(2, "");
                        String imageNames=node.optString(3, "");
                        String imageUrls=node.optString(4, "");
                        String question=node.optString(5, "");
                        String audioName=node.optString(6,"");
                        String audioUrl=node.optString(7,"");
                        String option8=node.optString(8, "");
                        String option9=node.optString(9, "");
                        String option10=node.optString(10, "");
                        exerCount++;
                        // DownloadTask fields hold the exercise data. progress holds the id,
                        // retries the type, savePath the raw image names, and referer the
                        // question.
                        DownloadTask newExer=new DownloadTask();
                        newExer.progress=exerId;
                        newExer.retries=exerType;
                        newExer.fileName=text;
                        newExer.savePath=imageNames;
                        newExer.referer=question;
                        newExer.audioName = audioName;
                        // The label is numbered from exerCount, so skipped rows leave no gap in
                        // the numbering.
                        newExer.md5=AppUtils.concatIntString("第",exerCount,"题");
                        newExer.cookie=option8;
                        newExer.mimeType=option9;
                        newExer.etag=option10;
                        // totalBytes holds the item's position in exerItems.
                        newExer.totalBytes=exerItems.size();
                        exerItems.add(newExer);
                        // Types 1 and 15 store their file in the image folder
                        if (exerType == 1||exerType==15) {
                            // A URL of two characters or fewer counts as absent. The name is
                            // recorded right after queuing, so a later row with the same name
                            // queues nothing.
                            if (audioUrl.length() > 2 && !imageFiles.contains(audioName)) {
                                downloadFile(audioUrl, imagePath2+audioName);
                                imageFiles.add(audioName);
                            }
                        } else if (exerType == 2) {
                            if (!TextUtils.isEmpty(imageNames)&&!TextUtils.isEmpty(imageUrls)) {
                                // Names and URLs are split on CRLF and paired by position. For
                                // example, "a.png\r\nb.png" with two URLs saves each URL under the
                                // name with the same index.
                                String[] strsFiles=imageNames.split("\r\n");
                                String[] strsUrls=imageUrls.split("\r\n");
                                for (int j=0;j<strsUrls.length;j++) {
                                    if (strsUrls[j].length() > 2 && !imageFiles.contains(strsFiles[j])) {
                                        downloadFile(strsUrls[j], imagePath2+strsFiles[j]);
                                        imageFiles.add(strsFiles[j]);
                                    }
                                }
                            }
                            if (audioUrl.length() > 2 && !audioFiles.contains(audioName)) {
                                downloadFile(audioUrl, audioPath+audioName);
                                audioFiles.add(audioName);
                            }
                        } else if (exerType == 3||exerType==4||exerType == 7||exerType==8||exerType==11){
                            if (audioUrl.length() > 2 && !audioFiles.contains(audioName)) {
                                downloadFile(audioUrl, audioPath+audioName);
                                audioFiles.add(audioName);
                            }
                        } else if (exerType == 6) {
                            if (imageNames != null&&imageNames.trim().length()>0&&imageUrls!=null&&imageUrls.trim().length()>0) {
                                String[] imageNames2 = imageNames.split("\r\n");
                                String[] imageUrls2 = imageUrls.split("\r\n");
                                for (int j = 0; j < imageUrls2.length; j++) {
                                    if (imageUrls2[j].length() > 2 && !imageFiles.contains(imageNames2[j])) {
                                        downloadFile(imageUrls2[j], imagePath2+imageNames2[j]);
                                        imageFiles.add(imageNames2[j]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            exerListLoaded =true;
            // The maximum is reset on each response, because the other response may have queued
            // more files. If this list queues 3 files and the last set queues 2, the maximum goes
            // from 3 to 5.
            progressBar.setMax(pendingDownloads);
            TextView tvExerCount=rootView.findViewById(R.id.tvExerCount);
            tvExerCount.setText(String.format(Locale.CHINESE,"    本次测验共%d题。",exerCount));
            unitInfo.m_exerCount=exerCount;
            // Loading finishes here only if the 127 side is already done. Otherwise the 127 branch
            // makes the same check.
            if (completedDownloads >= pendingDownloads&&lastExerLoaded) {
                finishLoading();
            }
        }else  if (mode == 127){
            int exerCount=0;
            if (data != null) {
                int length=data.length();
                // A null or empty array leaves m_exerlist as it was. In that case finishLoading
                // keeps the try-again and check buttons disabled.
                if (length>0){
                    unitInfo.m_exerlist = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONArray node = data.optJSONArray(i);
                        int exerId = node.optInt(0, 0);
                        int exerType = node.optInt(1, 0);
                        if (exerType <= 9 || exerType == 11 || exerType == 13 || exerType == 14 ||exerType==15 || exerType == 16) {
                            String text = node.optString(2, "");
                            String imageNames = node.optString(3, "");
                            String imageUrls = node.optString(4, "");
                            String question = node.optString(5, "");
                            String audioName = node.optString(6, "");
                            String audioUrl = node.optString(7, "");
                            String option8 = node.optString(8, "");
                            String option9 = node.optString(9, "");
                            String option10 = node.optString(10, "");
                            // The last set has three more columns, each with a default for a
                            // missing value: 11 defaults to -1, 12 to 0, and 13 to "-1".
                            int subtype=node.optInt(11,-1);
                            int gindex=node.optInt(12,0);
                            String extraStr=node.optString(13,"-1");
                            exerCount++;
                            DownloadTask newExer = new DownloadTask();
                            newExer.progress = exerId;
                            newExer.retries = exerType;
                            newExer.fileName = text;
                            newExer.savePath = imageNames;
                            newExer.referer = question;
                            newExer.audioName = audioName;
                            newExer.md5 = AppUtils.concatIntString("第", exerCount, "题");
                            newExer.cookie = option8;
                            newExer.mimeType = option9;
                            newExer.etag = option10;
                            newExer.totalBytes = exerItems.size();
                            newExer.startTime=subtype;
                            newExer.subIndex=gindex;
                            newExer.contentType=extraStr;
                            // This later assignment is the one that stays, so totalBytes ends as
                            // the position in m_exerlist.
                            newExer.totalBytes = unitInfo.m_exerlist.size();
                            unitInfo.m_exerlist.add(newExer);
                            // The download rules match the 128 branch and share its name lists, so
                            // a file needed by both sets is queued once.
                            if (exerType == 1||exerType==15) {
                                if (audioUrl.length() > 2 && !imageFiles.contains(audioName)) {
                                    downloadFile(audioUrl, imagePath2 + audioName);
                                    imageFiles.add(audioName);
                                }
                            } else if (exerType == 2) {
                                if (!TextUtils.isEmpty(imageNames) && !TextUtils.isEmpty(imageUrls)) {
                                    String[] strsFiles = imageNames.split("\r\n");
                                    String[] strsUrls = imageUrls.split("\r\n");
                                    for (int j = 0; j < strsUrls.length; j++) {
                                        if (strsUrls[j].length() > 2 && !imageFiles.contains(strsFiles[j])) {
                                            downloadFile(strsUrls[j], imagePath2 + strsFiles[j]);
                                            imageFiles.add(strsFiles[j]);
                                        }
                                    }
                                }
                                if (audioUrl.length() > 2 && !audioFiles.contains(audioName)) {
                                    downloadFile(audioUrl, audioPath + audioName);
                                    audioFiles.add(audioName);
                                }
                            } else if (exerType == 3 || exerType == 4 || exerType == 7 || exerType == 8 || exerType == 11) {
                                if (audioUrl.length() > 2 && !audioFiles.contains(audioName)) {
                                    downloadFile(audioUrl, audioPath + audioName);
                                    audioFiles.add(audioName);
                                }
                            } else if (exerType == 6) {
                                if (imageNames != null && imageNames.trim().length() > 0 && imageUrls != null && imageUrls.trim().length() > 0) {
                                    String[] imageNames2 = imageNames.split("\r\n");
                                    String[] imageUrls2 = imageUrls.split("\r\n");
                                    for (int j = 0; j < imageUrls2.length; j++) {
                                        if (imageUrls2[j].length() > 2 && !imageFiles.contains(imageNames2[j])) {
                                            downloadFile(imageUrls2[j], imagePath2 + imageNames2[j]);
                                            imageFiles.add(imageNames2[j]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The flag is set even when the array was empty, so an empty answer does not block
            // loading.
            lastExerLoaded =true;
            progressBar.setMax(pendingDownloads);
            if (completedDownloads >= pendingDownloads&&exerListLoaded) {
                finishLoading();
            }
        }
    }
    public final void finishLoading(){
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow=null;
        }
        startButton.setEnabled(true);
        // Only the start button depends on loading alone. The other two also require a stored
        // exercise set, which navigateByType reads through get(0).
        if (unitInfo.m_exerlist!=null&&unitInfo.m_exerlist.size()>0) {
            tryAgainButton.setEnabled(true);
            checkButton.setEnabled(true);
        }
    }
    public final void downloadFile(String url,String fileName){
        // A rejected path is not counted in pendingDownloads, so it cannot hold up loading. The
        // caller still records the name.
        if (!staysInFolder(fileName)) {
            return;
        }
        pendingDownloads+=1;
        // The URL and target path are passed to the task as its arguments. The task is given an
        // EventDispatcher built with code 25 and this fragment.
        new tasks.DownloadTask(1,new EventDispatcher(25,this)).executeOnExecutor(ErrorBookRequest.cachedExecutor,url,fileName);
    }
    /**
     * A path that starts with one of the two folder prefixes is accepted only if its canonical
     * form lies inside that folder. Every caller here builds its path from one of those prefixes.
     */
    private boolean staysInFolder(String fileName) {
        for (String base : new String[]{imagePath2, audioPath}) {
            if (base != null && fileName != null && fileName.startsWith(base)) {
                try {
                    // The canonical base drops its trailing slash, and the separator is then added
                    // back. For example, ".../img/a.png" passes, while ".../img/../x" resolves
                    // outside the folder and fails.
                    return new File(fileName).getCanonicalPath().startsWith(new File(base).getCanonicalPath() + File.separator);
                } catch (IOException e) {
                    // A path that cannot be resolved is refused.
                    return false;
                }
            }
        }
        return true;
    }
}
