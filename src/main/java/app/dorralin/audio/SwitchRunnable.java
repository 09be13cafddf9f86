package app.dorralin.audio;

import android.view.View;

import androidx.transition.ILliI_2;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.song.SongItem;

/**
 * Runnable of several kinds, chosen by kind:
 * 0 refreshes a picture-book row list after a recording (target: the recording's ILliI_2),
 * 3 enables a view again (target: the view),
 * 8 is rhymeMain's progress loop: follows the video, moves the selection to the sentence being
 * played and updates the seek bar (target: rhymeMain),
 * 9 resets rhymeMain's record button when a recording ends (target: the recording's ILliI_2).
 */
public final class SwitchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SwitchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                DorralinAudioAdapter adapter = (DorralinAudioAdapter) ((ILliI_2) this.target).owner;
                adapter.notifyDataSetChanged();
                return;
            }
            case 3:
                ((View) this.target).setEnabled(true);
                return;
            case 8: {
                rhymeMain rhyme = (rhymeMain) this.target;
                if (rhyme.stopped || rhyme.progressRunnable != this) {
                    return;
                }
                // The loop waits while recording, while a score is pending and while the video
                // is seeking, buffering or released.
                if (rhyme.playMode != 0 || rhyme.resultPending
                        || rhyme.videoView.seeking
                        || rhyme.videoView.released
                        || rhyme.videoView.buffering) {
                    rhyme.handler.postDelayed(this, 27);
                    return;
                }
                int curPos = rhyme.videoView.getCurrentPosition();
                if (rhyme.itemCount <= 0) {
                    rhyme.updateSeekBar(rhyme.videoView.duration, curPos);
                    rhyme.handler.postDelayed(this, 27);
                    return;
                }
                if (rhyme.seekPending) {
                    // After a seek the loop only waits until the video has reached the chosen
                    // sentence.
                    int idx = 0;
                    while (idx < rhyme.itemCount) {
                        SongItem entry = (SongItem) rhyme.items.get(idx);
                        int end = entry.endTime < 0.001d ? rhyme.videoView.duration : (int) (entry.endTime * 1000.0d);
                        if (curPos < end) {
                            break;
                        }
                        idx++;
                    }
                    if (rhyme.currentIndex == idx) {
                        rhyme.seekPending = false;
                    }
                    rhyme.updateSeekBar(rhyme.videoView.duration, curPos);
                    rhyme.handler.postDelayed(this, 27);
                    return;
                }
                // The last sentence after the current one whose start has been reached.
                int candidateIdx = -1;
                for (int scan = rhyme.currentIndex + 1; scan < rhyme.itemCount; scan++) {
                    SongItem entry = (SongItem) rhyme.items.get(scan);
                    if (curPos < entry.startTime * 1000.0d) {
                        break;
                    }
                    candidateIdx = scan;
                }
                if (candidateIdx >= 0 && candidateIdx != rhyme.currentIndex) {
                    if (!rhyme.itemPlaying || rhyme.readTextContinue) {
                        rhymeMain.playItem(rhyme, candidateIdx);
                    } else {
                        // Stops at the sentence boundary so the child can read along.
                        rhyme.itemPlaying = false;
                        rhyme.resultPending = true;
                        rhyme.playButton.setImageResource(R.drawable.ic_bottom_play);
                        rhyme.playButton.setTag(Integer.valueOf(1));
                        rhyme.videoView.pause();
                    }
                }
                rhyme.updateSeekBar(rhyme.videoView.duration, curPos);
                rhyme.handler.postDelayed(this, 27);
                return;
            }
            case 9: {
                rhymeMain rhyme = ((app.rhyme.ui.RecordClickListener) ((ILliI_2) this.target).owner).activity;
                if (!rhyme.stopped) {
                    rhyme.recordText.setText("\u70b9\u51fb\u5f55\u97f3");
                    rhyme.recordIcon.setImageLevel(1);
                }
                return;
            }
            default:
                return;
        }
    }
}
