/*
 * Error listener for the follow screen's media players, where mode selects how the failing player
 * recovers. It returns false in every case, so MediaPlayer goes on to call its completion
 * listener.
 */
package com.cysaren.cz.columns.pattern;

import android.media.MediaPlayer;

import java.io.File;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final int mode;
    public final patternFollow follow;
    public PlayerErrorListener(patternFollow follow, int mode) {
        this.mode = mode;
        this.follow=follow;
    }
    @Override
    final public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (this.mode){
            // Mode 0 puts the record playback state and controls back to the no-recording state
            // and resets the audio player.
            case 0:
                follow.playState = 0;
                follow.playRecordText.setText("无录音");
                follow.playRecordIcon.setImageLevel(0);
                follow.recordText.setText("点击录音");
                follow.recordIcon.setImageLevel(1);
                follow.audioPlayer.reset();
                break;
            default:
                // Any other mode deletes the file at the video view's path, if present, and then
                // resets the failing player.
                File fewFile = new File(follow.videoView.filePath);
                if (fewFile.isFile() && fewFile.exists()) {
                    fewFile.delete();
                }
                mp.reset();
        }
        return false;
    }
}
