/*
 * Fragment that plays one spoken lesson, picked by DeviceUtil.lastKey from the shared
 * DeviceUtil.listC list. onViewCreated fills the titles and texts, records the lesson in shared
 * preferences, and wires the back, menu, previous/next and full-screen buttons. It then sizes the
 * video view and either plays a local copy or starts a DownloadTask to fetch it. playbackPosition
 * is shared by onPause, which stores it, onResume, which seeks to it, and onActivityResult, which
 * can overwrite it. onPause and onResume use videoView, which is assigned in onViewCreated.
 */
package com.cysaren.cz.columns.spoken;

import tasks.DownloadTask;

import adapter.PreparedHandler;

import app.listeners.AppUtils;
import app.listeners.MediaInfoListener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.sheet.state.DispatchTask;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.ArrayList;

import app.permission.DeviceUtil;

import app.data.ApiResponse;

public class spokenMain extends BaseMainFragment {
    public final ArrayList spokenItems;  //ArrayList<ApiResponse>
    public CustomVideoView videoView;
    public Button prevButton;
    public Button nextButton;
    public ProgressBar loadingBar;
    public ProgressBar progressBar;
    public int playbackPosition;
    public  spokenMain(){
        // The field is final and keeps the list object held at construction; later changes to that
        // same list are seen, but a new list put into DeviceUtil.listC is not.
        spokenItems = DeviceUtil.listC;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 11 the resultCode is taken as a playback position, so the next onResume
        // seeks there.
        if (requestCode == 11)
            this.playbackPosition = resultCode;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.imagePath = "SpokenMain";
        return inflater.inflate(R.layout.fragment_spokenmain, container, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        videoView.pause();
        // The position is saved after pausing, so returning to the fragment continues from the
        // same point.
        playbackPosition = videoView.getCurrentPosition();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Zero means nothing to resume, so a freshly created view (see the reset in onViewCreated)
        // is not seeked.
        if (playbackPosition != 0) {
            videoView.seekTo(playbackPosition);
            videoView.start();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvMessage = rootView.findViewById(R.id.tvTitle);
        videoView = rootView.findViewById(R.id.vvSpoken);
        prevButton = (Button) rootView.findViewById(R.id.btPre);
        nextButton = (Button) rootView.findViewById(R.id.btNxt);
        Button check = (Button) rootView.findViewById(R.id.qp_bt);
        // The position is reset here so that a previous lesson's position is not applied to a new
        // one.
        playbackPosition=0;
        /*UI event listener for top buttons*/
        rootView.findViewById(R.id.ivBack).setOnClickListener(new BackClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new MenuClickListener(this));

        ArrayList items = this.spokenItems;
        // lastKey must lie between 0 and size-1, otherwise get throws IndexOutOfBoundsException.
        ApiResponse apiResponse = (ApiResponse) items.get(DeviceUtil.lastKey);
        tvMessage.setText(apiResponse.data);
        activity.updateTitleBar("口语指导",apiResponse.message);

        //save to shared prefs
        SharedPreferences.Editor prefEdit = AppUtils.getPrefsEditor(activity, "WSQSBXGNYYFiles",0);
        // The key includes activity.retryCount, so writing again with the same count overwrites
        // the earlier entry.
        prefEdit.putString("ItemStudied" + activity.retryCount, "您学习了口语课“" + apiResponse.message + "”");
        prefEdit.apply();

        View.OnClickListener onClickListener = new LessonNavClickListener(this);
        prevButton.setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);
        // INVISIBLE keeps each button's space in the layout; with a single-item list, both the
        // previous and next buttons are hidden.
        if (DeviceUtil.lastKey == 0)
            prevButton.setVisibility(View.INVISIBLE);
        else
            prevButton.setVisibility(View.VISIBLE);
        if (DeviceUtil.lastKey == items.size() - 1)
            nextButton.setVisibility(View.INVISIBLE);
        else
            nextButton.setVisibility(View.VISIBLE);

        prevButton.setText("上一个");
        nextButton.setText("下一个");

        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        loadingBar.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbProgress);
        videoView.initPlayer();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        // The height is 67% of MainApp.reserved, e.g. 1200 gives (int) 804.0 = 804; the width is
        // left as the layout set it and copied into videoWidth.
        params.height = (int) (MainApp.reserved * 0.67);
        videoView.setLayoutParams(params);
        videoView.videoWidth = params.width;
        videoView.videoHeight = params.height;
        videoView.setOnInfoListener(new MediaInfoListener(6, this));
        videoView.setOnPreparedListener(new PreparedHandler(24, this));
        String fileName = apiResponse.error;  //video name on server
        // Names of two characters or fewer are treated as no video, so nothing is played or
        // downloaded.
        if(fileName!=null && fileName.length() > 2) {
            String localFile = AppUtils.appendIntParts(new StringBuilder().append(MainApp.filesDirPath).append("/book"),MainApp.adManager.bookId,"/spoken/", fileName);
            // A local copy plays at once; otherwise a download starts only if extra holds more
            // than two characters.
            if (AppUtils.fileExists(localFile)) {
                videoView.setVideoPath(localFile);
                videoView.requestFocus();
                videoView.start();
            } else if (apiResponse.extra != null && apiResponse.extra.length()>2) //else start download
            {
                progressBar.setVisibility(View.VISIBLE);
                // The same localFile is the download target and is also handed to DispatchTask
                // together with 23.
                DownloadTask downloadTask = new DownloadTask(1, new DispatchTask(this, localFile, 23));
                downloadTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, apiResponse.extra, localFile);
            }
        }

        String stringExtra = apiResponse.message;
        // Null texts become empty strings before display; message fills tvEn and data fills tvCn.
        if (stringExtra == null)
            stringExtra = "";
        TextView tvEn = (TextView) rootView.findViewById(R.id.tvEn);
        tvEn.setText(stringExtra);

        String stringText = apiResponse.data;
        if (stringText == null)
            stringText = "";
        TextView tvCn = (TextView) rootView.findViewById(R.id.tvCn);
        tvCn.setText(stringText);

        // The full-screen listener receives the whole lesson record, not only its file name.
        check.setOnClickListener(new FullScreenClickListener(this, apiResponse));
    }
}
