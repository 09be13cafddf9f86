/*
 * Sets up the phonetic introduction video screen. onCreateView tags the screen through imagePath
 * and inflates its layout. onViewCreated stores the frame, loading bar, video view, play image and
 * container in public fields, and attaches a MediaController to the VideoView. It then hands this
 * fragment to a completion dispatcher, a home-button listener and a play-image listener, so each
 * of them receives the fragment that holds those views.
 */
package com.cysaren.cz.columns.phonetic;

import adapter.CompletionDispatcher2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.BaseMainFragment;

import app.permission.DeviceUtil;

import app.phonetic.listeners.PhoneticYulanHomeClick;
import app.phonetic.listeners.YulanShowPlayerListener;

/**
 * Intro screen that plays the video at DeviceUtil.textB with the system playback controls.
 */
public class PhoneticYulan extends BaseMainFragment {
    /**
     * These view references are filled only in onViewCreated and stay null until then.
     */
    public VideoView videoView;
    public MediaController mediaController;
    public FrameLayout videoFrame;
    public ImageView playImage;
    public ProgressBar loadingBar;
    public RelativeLayout containerLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "PhoneticYulan";
        return inflater.inflate(R.layout.fragment_phoneticyulan, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button continueButton;

        activity.updateTitleBar("国际音标", "国际音标介绍");

        videoFrame = rootView.findViewById(R.id.flVideo);
        loadingBar = rootView.findViewById(R.id.pbLoading);
        videoView = (VideoView) rootView.findViewById(R.id.video_view);
        continueButton = (Button) rootView.findViewById(R.id.continue_bt);

        playImage = rootView.findViewById(R.id.play_iv);
        containerLayout = rootView.findViewById(R.id.hy_rl);

        // The controller is created for the host activity and anchored to the video view, so its
        // playback bar is positioned against the video.
        mediaController = new MediaController(activity);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // This only sets the source; nothing in this class calls start(), so playback begins only
        // through one of the attached listeners.
        videoView.setVideoPath(DeviceUtil.textB);
        // Completion events go to the shared dispatcher with code 29 and this fragment.
        videoView.setOnCompletionListener(new CompletionDispatcher2(29, this));

        continueButton.setOnClickListener(new PhoneticYulanHomeClick(this));

        playImage.setOnClickListener(new YulanShowPlayerListener(this));
    }
}
