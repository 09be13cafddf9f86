/*
 * Sets up a follow-along list: onViewCreated builds and creates a per-book recording directory,
 * then keeps the pages of the first DeviceUtil.listE section whose retries equals 1 and shows them
 * through a UnitAdapter. playAudio is a static helper that keeps a single MediaPlayer per
 * fragment: it restores the previously highlighted play icon, reuses or creates the player, and
 * starts asynchronous preparation with prepared, completion and error listeners. onDestroyView
 * frees the player, the recorder and the countdown timer.
 */
package com.cysaren.cz.columns.phonetic;

import adapter.CompletionDispatcher;
import adapter.UnitAdapter;

import app.listeners.AppUtils;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ErrorDispatcher;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.permission.DeviceUtil;

import app.data.DownloadTask;
import app.data.ReadingProgress;

import app.phonetic.listeners.PhoneticFollowExerciseClick;
import app.phonetic.listeners.PhoneticPreparedListener;

public class PhoneticFollow extends BaseMainFragment {

    /**
     * Set to -1 once the list is loaded, a value below every list index.
     */
    public int currentIndex;
    public AudioRecorder recorder;
    public ExerciseTimer countDownTimer;
    public MediaPlayer mediaPlayer;
    public ImageView playingImage;
    public ArrayList followItems;
    /**
     * Directory for recordings, built in onViewCreated before the list is loaded.
     */
    public String recordPath;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        imagePath = "PhoneticFollow";
        return inflater.inflate(R.layout.fragment_phoneticfollow, container, false);
    }
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Each resource is released and nulled independently, so any of them may be absent when
        // the view is destroyed.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        activity.updateTitleBar("国际音标", "练一练");
        // The path is filesDirPath plus "/book", bookId and "/", then extended by
        // appendIntAndString with DeviceUtil.numberA and "/ybrecord/".
        recordPath = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book").append(MainApp.adManager.bookId).append("/"), DeviceUtil.numberA, "/ybrecord/");
        File recordDir = new File(recordPath);
        if (!recordDir.exists()) {
            boolean created = recordDir.mkdirs();
            // If the directory cannot be created, setup stops before the listener and list are
            // set, so followItems stays null.
            if (!created) {
                return;
            }
        }
        Button continueButton = (Button)rootView.findViewById(R.id.continue_bt);
        ListView followListView = (ListView)rootView.findViewById(R.id.lvPhoneticFollow);
        continueButton.setOnClickListener(new PhoneticFollowExerciseClick(this));
        //调入数据
        ArrayList sectionList = DeviceUtil.listE;
        // On a null or empty shared list, a toast is shown and the user is sent to the read
        // screen.
        if ((sectionList == null) || (sectionList.size() <= 0)) {
            Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            activity.navController.navigate(R.id.id_phoneticread);
            return;
        }
        followItems = new ArrayList();
        if ((((ReadingProgress)sectionList.get(0)).pages != null) && (((ReadingProgress)sectionList.get(0)).pages.size() > 0)) {
            for (int i = 0; i < ((ReadingProgress)sectionList.get(0)).pages.size(); i++) {
                if (((DownloadTask)((ReadingProgress)sectionList.get(0)).pages.get(i)).retries == 1) {
                    followItems.add(((DownloadTask)((ReadingProgress)sectionList.get(0)).pages.get(i)));
                }
            }
        }
        followListView.setAdapter(new UnitAdapter(this,activity, followItems));
        currentIndex = -1;
    }

    public static void playAudio(PhoneticFollow phoneticFollow, String path, ImageView imageView) {
        if (phoneticFollow.playingImage != null) {
            // The old icon is restored according to which view it is: hf_iv gets ic_playdd, any
            // other gets ic_play_accent.
            if (phoneticFollow.playingImage.getId() == R.id.hf_iv) {
                phoneticFollow.playingImage.setImageResource(R.drawable.ic_playdd);
            } else {
                phoneticFollow.playingImage.setImageResource(R.drawable.ic_play_accent);
            }
            phoneticFollow.playingImage = null;
        }
        // reset returns an existing player to the idle state, which setDataSource requires.
        if (phoneticFollow.mediaPlayer == null) {
            phoneticFollow.mediaPlayer = new MediaPlayer();
        } else {
            phoneticFollow.mediaPlayer.reset();
        }
        try {
            phoneticFollow.mediaPlayer.setDataSource(path);
            // prepareAsync returns at once. The prepared, completion and error callbacks go to
            // listener objects that receive this fragment and the tapped icon.
            phoneticFollow.mediaPlayer.prepareAsync();
            phoneticFollow.mediaPlayer.setOnPreparedListener(new PhoneticPreparedListener(phoneticFollow, imageView, 0));
            phoneticFollow.mediaPlayer.setOnCompletionListener(new CompletionDispatcher(phoneticFollow, imageView, 8));
            phoneticFollow.mediaPlayer.setOnErrorListener(new ErrorDispatcher(11, phoneticFollow));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
