/*
 * Handles the end of media playback for the video screen, with the constructor's type choosing the
 * case. Type 0 sets playState back to 0 and resets the record and play-record labels and icon
 * levels. Any other type handles the video ending. It marks the view completed, moves the seek
 * display to the end and clears the playing row. It sets the play button to finished (-1) and ends
 * any active recording. It then repeats or advances according to completeMode.
 */
package com.cysaren.cz.columns.video;

import android.media.MediaPlayer;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.CustomVideoView;

import app.listeners.BeforeMainDialog;

import java.util.HashMap;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int listenerType;
    public final videoMain main;

    public PlaybackCompletionListener(videoMain videomain, int n) {
        this.listenerType = n;
        this.main = videomain;
    }

    @Override
    public final void onCompletion(final MediaPlayer mp) {
        switch (this.listenerType) {
            case 0: {
                final videoMain videomain = this.main;
                videomain.playState = 0;
                videomain.playRecordText.setText("\u64ad\u653e\u5f55\u97f3");
                videomain.playRecordIcon.setImageLevel(1);
                videomain.recordText.setText("\u70b9\u51fb\u5f55\u97f3");
                videomain.recordIcon.setImageLevel(1);
                return;
            }
            default: {
                final videoMain videomain = this.main;
                final CustomVideoView videoView = videomain.videoView;
                videoView.completed = true;
                final int duration = videoView.duration;
                // Both arguments are the full duration, so the display shows the end of the video.
                videomain.updateSeekTime(duration, duration);
                final int itemCount = videomain.itemCount;
                int userType = 0;
                if (itemCount > 0) {
                    final int index = videomain.playingIndex;
                    // Entries outside 0..itemCount-1 leave the playing flag as it is.
                    if (index >= 0 && index < itemCount) {
                        final VideoItem trackItemData = (VideoItem) videomain.trackList.get(index);
                        if (trackItemData != null && trackItemData.playing) {
                            trackItemData.playing = false;
                            // The list is invalidated only when the flag actually changed, so the
                            // row redraws without its playing state.
                            videomain.adapter.notifyDataSetInvalidated();
                        }
                    }
                }
                videomain.playButton.setImageResource(R.drawable.ic_bottom_play);
                // Tag -1 is the "finished" state that the play button's tag-based click handling
                // restarts from.
                videomain.playButton.setTag(Integer.valueOf(-1));
                if (videomain.playState == 1) {
                    // A recording still running when the video ends is finished now, as if its
                    // countdown had run out.
                    videomain.countDownTimer.onFinish();
                }
                // 1: repeat the current video, 2: continue with the next one
                final int playMode = videomain.completeMode;
                if (playMode == 1) {
                    // A repeat goes through the play button's click listener, with the -1 tag set
                    // just above.
                    videomain.playClickListener.onClick(videomain.playButton);
                } else if (playMode == 2) {
                    final BookInfo.UnitInfo unitInfo = videomain.unitInfo;
                    final int next;
                    // The index wraps around. With 5 videos and StudyingIndex 4, next becomes 0.
                    // With StudyingIndex 2, next becomes 3.
                    if (unitInfo.StudyingIndex + 1 < unitInfo.m_videolist.size()) {
                        next = unitInfo.StudyingIndex + 1;
                    } else {
                        next = 0;
                    }
                    final HashMap<String, Object> hashMap = unitInfo.m_videolist.get(next);
                    // A null entry leaves the screen as it is.
                    if (hashMap != null) {
                        final String userTypeText = String.valueOf(hashMap.get("UserType"));
                        try {
                            userType = Integer.parseInt(userTypeText);
                        } catch (NumberFormatException ex) {
                            // a missing or non-numeric user type counts as 0
                        }
                        // A user type of 0 or less, including an unparseable one, shows a dialog
                        // instead of moving on, and StudyingIndex stays unchanged.
                        if (userType <= 0) {
                            new BeforeMainDialog(videomain.activity).show();
                        } else {
                            videomain.activity.playClickSound();
                            // The new index is stored on the shared unit info before navigating to
                            // the video destination.
                            unitInfo.StudyingIndex = next;
                            videomain.activity.navController.navigate(R.id.id_videomain);
                        }
                    }
                }
                return;
            }
        }
    }
}
