/*
 * Completion callback for two players, chosen by kind: 0 resets the record and play-recording
 * controls after a recording finishes, and any other kind handles the end of the video. Both
 * branches do nothing once activity.stopped is set. The video branch marks the view completed,
 * fills the seek bar and clears the finished item's selected flag. It then sets the play button to
 * tag -1 and applies onCompleteMode.
 */
package app.rhyme.ui;

import android.media.MediaPlayer;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.song.SongItem;
import com.cysaren.app.utilitis.CustomVideoView;

import app.listeners.BeforeMainDialog;
import app.permission.DeviceUtil;

import java.util.HashMap;

public final class RhymeCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final rhymeMain activity;

    public RhymeCompletionListener(rhymeMain activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (kind) {
            case 0: {
                rhymeMain activity = this.activity;
                if (!activity.stopped) {
                    // Returns playMode to 0 so the record and play-recording handlers accept
                    // clicks again.
                    activity.playMode = 0;
                    activity.playRecordText.setText("播放录音");
                    activity.playRecordIcon.setImageLevel(1);
                    activity.recordText.setText("点击录音");
                    activity.recordIcon.setImageLevel(1);
                }
                return;
            }
            default: {
                String userTypeText;
                rhymeMain activity = this.activity;
                if (!activity.stopped) {
                    CustomVideoView videoView = activity.videoView;
                    videoView.completed = true;
                    int duration = videoView.duration;
                    activity.updateSeekBar(duration, duration);
                    int itemCount = activity.itemCount;
                    int i = 0;
                    // Only an in-range current item with selected set is cleared, and the adapter
                    // is invalidated so the list redraws.
                    if (itemCount > 0) {
                        int index = activity.currentIndex;
                        if (index >= 0 && index < itemCount) {
                            SongItem item = (SongItem) activity.items.get(index);
                            if (item != null && item.selected) {
                                item.selected = false;
                                activity.adapter.notifyDataSetInvalidated();
                            }
                        }
                    }
                    activity.playButton.setImageResource(R.drawable.ic_bottom_play);
                    // Tag -1 makes the next play click restart playback from the beginning.
                    activity.playButton.setTag(-1);
                    // mediaType 1 also stops the background image's automatic switching.
                    if (activity.mediaType == 1) {
                        activity.backgroundImage.stopAutoSwitch();
                    }
                    int onCompleteMode = activity.onCompleteMode;
                    // Mode 1 simulates a click on the play button through activity.clickListener,
                    // straight after the tag was set to -1.
                    if (onCompleteMode == 1) {
                        activity.clickListener.onClick(activity.playButton);
                    } else if (onCompleteMode == 2) {
                        int nextIndex;
                        if (DeviceUtil.lastIndex + 1 < activity.sentenceList.size()) {
                            nextIndex = DeviceUtil.lastIndex + 1;
                        } else {
                            nextIndex = 0;
                        }
                        HashMap map = (HashMap) activity.sentenceList.get(nextIndex);
                        if (map != null) {
                            // A missing, null or non-numeric UserType leaves i at 0.
                            userTypeText = String.valueOf(map.get("UserType"));
                            try {
                                i = Integer.parseInt(userTypeText);
                            } catch (NumberFormatException e) {
                            }
                            // A value of 0 or below shows BeforeMainDialog instead of navigating.
                            // A positive value plays the click sound, stores the index and
                            // navigates to id_rhymemain.
                            if (i <= 0) {
                                new BeforeMainDialog(activity.activity).show();
                            } else {
                                activity.activity.playClickSound();
                                // lastIndex only advances when navigation happens, so a blocked
                                // entry is offered again next time.
                                DeviceUtil.lastIndex = nextIndex;
                                activity.activity.navController.navigate(R.id.id_rhymemain);
                            }
                        }
                    }
                }
            }
        }
    }
}
