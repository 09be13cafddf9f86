/*
 * Reacts to a MediaPlayer finishing, in one of two roles chosen by type. Type 0 returns the
 * recording controls to their idle labels and icon levels. Any other type marks the main clip
 * finished, pins the progress at full duration, unselects the current item and resets the play
 * button, then acts on onCompleteMode: 1 passes the play button to recordListener's onClick, 2
 * moves to the next unit of the song list, wrapping to the first, or shows BeforeMainDialog when
 * that unit's UserType is zero or below. Nothing changes once songMain.stopped is set.
 */
package com.cysaren.cz.columns.song;

import android.media.MediaPlayer;

import com.cysaren.cz.R;
import com.cysaren.cz.userdata.BookInfo;

import app.listeners.BeforeMainDialog;

import java.util.HashMap;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    /**
     * 0 selects the recording role; every other value selects the main-clip role.
     */
    public final int type;

    public final songMain main;

    public PlaybackCompletionListener(songMain videomain, int type) {
        this.type = type;
        this.main = videomain;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (this.type) {
            case 0:
                songMain videomain = this.main;
                // Both roles skip their UI changes when songMain.stopped is set, so a completion
                // that arrives after stopping leaves the screen as it is.
                if (!videomain.stopped) {
                    videomain.playMode = 0;
                    videomain.playRecordText.setText("播放录音");
                    videomain.playRecordIcon.setImageLevel(1);
                    videomain.recordText.setText("点击录音");
                    videomain.recordIcon.setImageLevel(1);
                    break;
                }
                break;
            default:
                songMain videomain2 = this.main;
                if (!videomain2.stopped) {
                    videomain2.videoView.completed = true;
                    // Passing duration for both values draws the progress as complete, e.g. 60000
                    // of 60000.
                    videomain2.updateProgressUi(videomain2.videoView.duration, videomain2.videoView.duration);
                    if (videomain2.itemCount > 0) {
                        int index = videomain2.currentIndex;
                        // Indexes 0 to itemCount - 1 have their active flag cleared.
                        if (index >= 0 && index < videomain2.itemCount) {
                            // Only the item at currentIndex is touched, and the adapter is
                            // invalidated only when its selected flag actually changes.
                            SongItem item = (SongItem) videomain2.items.get(index);
                            if (item != null && item.selected) {
                                item.selected = false;
                                videomain2.adapter.notifyDataSetInvalidated();
                            }
                        }
                    }
                    videomain2.playButton.setImageResource(R.drawable.ic_bottom_play);
                    videomain2.playButton.setTag(-1);
                    // mediaType 1 also halts the image switcher's automatic cycling.
                    if (videomain2.mediaType == 1) {
                        videomain2.imageSwitcher.stopAutoSwitch();
                    }
                    int completeMode = videomain2.onCompleteMode;
                    if (completeMode == 1) {
                        videomain2.recordListener.onClick(videomain2.playButton);
                    } else if (completeMode == 2) {
                        BookInfo.UnitInfo info = videomain2.unitInfo;
                        int studyingIndex = info.StudyingIndex;
                        // Next index with wrap-around: StudyingIndex 4 in a list of 5 gives 0,
                        // StudyingIndex 2 gives 3.
                        int size = studyingIndex + 1 < info.m_songlist.size() ? studyingIndex + 1 : 0;
                        HashMap<String, Object> hashMap = info.m_songlist.get(size);
                        if (hashMap != null) {
                            String string = String.valueOf(hashMap.get("UserType"));
                            // A missing or non-numeric UserType leaves 0, which takes the dialog
                            // branch below.
                            int userType = 0;
                            try {
                                userType = Integer.parseInt(string);
                            } catch (NumberFormatException unused) {
                            }
                            if (userType <= 0) {
                                new BeforeMainDialog(videomain2.activity).show();
                                return;
                            }
                            videomain2.activity.playClickSound();
                            // StudyingIndex advances only after the UserType check passes, and
                            // navigation to id_songmain follows.
                            info.StudyingIndex = size;
                            videomain2.activity.navController.navigate((int) R.id.id_songmain);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
