/*
 * Builds the phonetics read-along screen from entry 0 of DeviceUtil.listE: an optional video,
 * taken from a cached file or a proxy URL, above a list of that entry's bookmarks. onJsonResult
 * handles the result with id 139 and turns each row into an app.data.DownloadTask record. For each
 * record whose cache path stays inside the cache directory, it starts a background download. It
 * then stores the records on entry 0 and navigates onward, or back to the main phonetic screen
 * when there are none. onDestroyView stops and releases mediaPlayer if one was set.
 */
package com.cysaren.cz.columns.phonetic;

import adapter.UnitAdapter;
import adapter.PreparedHandler;
import adapter.CompletionDispatcher2;

import tasks.DownloadTask;


import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

import app.data.ReadingProgress;
import app.permission.DeviceUtil;

import app.phonetic.listeners.LoadWordExercisesListener;

public class PhoneticRead extends BaseMainFragment {
    public app.data.NoteEntry currentItem;
    public VideoView videoView;
    public ProgressBar loadingBar;
    public MediaController mediaController;
    public UnitAdapter wordAdapter;
    /**
     * Holds the same list object as DeviceUtil.listE; onJsonResult writes into its entry 0.
     */
    public ArrayList<ReadingProgress> dataList;
    public MediaPlayer mediaPlayer;
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        imagePath="PhoneticRead";
        return layoutInflater.inflate(R.layout.fragment_phoneticread, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The player is stopped only while it is playing, then released and nulled so it is not
        // used again after release.
        if ((mediaPlayer != null)) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar("国际音标","跟我读");

        videoView = rootView.findViewById(R.id.video_view);
        final Button continue_bt = rootView.findViewById(R.id.continue_bt);
        final ListView phoneticListView = rootView.findViewById(R.id.lvPhonetic);
        FrameLayout videoFrame = rootView.findViewById(R.id.flVideo); // 获取视频框架布局
        loadingBar = rootView.findViewById(R.id.pbLoading); // 获取ProgressBar

        continue_bt.setOnClickListener(new LoadWordExercisesListener(this));
        dataList = DeviceUtil.listE;
        // In entry 0, summary names the video file, cursor holds its remote URL and bookmarks
        // supplies the list rows.
        if (dataList!=null&&dataList.size()>0) {
            if (!TextUtils.isEmpty(dataList.get(0).summary)) {
                mediaController = new MediaController(activity);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                loadingBar.setVisibility(View.VISIBLE); // 显示ProgressBar
                String videoPath = MainApp.videoCacheDir+MainApp.adManager.bookId+"_"+dataList.get(0).summary;
                File videoFile = new File(videoPath);
                // The empty branch keeps the local path when a non-empty cached file exists;
                // otherwise the proxy URL replaces it.
                if (videoFile.exists() && videoFile.length()>0) {
                } else {
                    //连接缓存
                    videoPath = MainApp.getProxy().getProxyUrl(dataList.get(0).cursor + "&filename=" + dataList.get(0).summary);
                }
                videoView.setVideoPath(videoPath);
                videoView.setOnPreparedListener(new PreparedHandler(28,this));
                videoView.setOnCompletionListener(new CompletionDispatcher2(28,this));
            } else {
                // 如果没有视频，则隐藏视频框架布局
                videoFrame.setVisibility(View.GONE);
            }
            // The list is filled whether or not there is a video. bookmarks is passed to
            // UnitAdapter as a raw ArrayList.
            ArrayList dataList1 = dataList.get(0).bookmarks;
            wordAdapter = new UnitAdapter(this,getActivity(),dataList1);
            phoneticListView.setAdapter(wordAdapter);
            phoneticListView.setOnItemClickListener(new ColumnItemClickListener(21,this));
        }else{
            // Falls back to the main phonetic screen, which reads the same shared list.
            Toast.makeText(activity,"数据初始化失败",Toast.LENGTH_SHORT).show();
            activity.navController.navigate(R.id.id_phoneticmain);
        }
    }

    @Override
    public final void onJsonResult(int id, String cacheKey, JSONArray array,String text) {
        // Only id 139 is handled. Other ids and a null array do nothing, and any open popup stays
        // open.
        if (id == 139) {
            if (array != null) {
                ArrayList<app.data.DownloadTask> tasks = new ArrayList<>();
                // Each element is itself an array read by position: 0 progress, 1 retries, 3 file
                // URL, 4 stored in error, 6 referer, 7 cache file name, 8 and 9 the MIME and
                // content types. Positions 2 and 5 are not read, and missing values default to 0
                // or the empty string.
                for (int i = 0; i < array.length(); i++) {
                    app.data.DownloadTask task = new app.data.DownloadTask();
                    JSONArray jsonArray=array.optJSONArray(i);
                    int progress =  jsonArray.optInt(0,0);
                    int retries =  jsonArray.optInt(1,0);
                    String fileUrlJson =  jsonArray.optString(3,"");
                    String destFileNameJson =  jsonArray.optString(4,"");
                    String referer =  jsonArray.optString(6,"");
                    String cacheFileName =  jsonArray.optString(7,"");
                    String mimeType =  jsonArray.optString(8,"");
                    String contentType =  jsonArray.optString(9,"");
                    // Example: a retries value of 8 becomes 1 and 17 becomes 3; any other value is
                    // kept as read.
                    if (retries==8) {
                        retries=1;
                    }else if (retries==17) {
                        retries=3;
                    }
                    task.progress=progress;
                    task.retries=retries;
                    task.fileName=fileUrlJson;
                    task.error=destFileNameJson;
                    task.referer=referer;
                    task.savePath=cacheFileName;
                    task.mimeType=mimeType;
                    task.contentType=contentType;
                    String videoPath = MainApp.videoCacheDir+MainApp.adManager.bookId+"_"+cacheFileName;
                    // The download starts only when the joined path resolves inside the cache
                    // directory, but the record is added to tasks in either case.
                    if (isInsideCacheDir(videoPath)) {
                        String[] params = {mimeType, videoPath };
                        DownloadTask downloadTask=new DownloadTask(1,new CacheDownloadCallback(17));
                        // Runs on the shared cached executor, with the MIME type and the local
                        // path as its two parameters.
                        downloadTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, params);
                    }
                    tasks.add(task);
                }
                // The new records replace pages on entry 0 of the shared list. The popup is
                // dismissed before navigating.
                dataList.get(0).pages=tasks;
                if ((popupWindow != null)) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // An empty array gives no records: a toast is shown and the app navigates back to
                // the main phonetic screen.
                if (tasks.size()>0) {
                    activity.navController.navigate(R.id.id_phoneticfollow);
                }else{
                    Toast.makeText(activity,"数据整理中...",Toast.LENGTH_SHORT).show();
                    activity.navController.navigate(R.id.id_phoneticmain);
                }
            }
        }
    }

    /**
     * Both paths are made canonical, resolving "." and ".." parts and symbolic links. The check
     * then compares against a base prefix that ends in a separator, so a sibling such as
     * /data/cache2 does not match /data/cache. Example: /data/cache/../x resolves to /data/x and
     * gives false. An IOException while resolving also gives false.
     */
    private static boolean isInsideCacheDir(String path) {
        try {
            String base = new File(MainApp.videoCacheDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
