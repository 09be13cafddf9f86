/*
 * Handles media player errors for the video screen, with the constructor type choosing the case.
 * Type 0 resets playState, the recording labels and icons, and the shared media player. Any other
 * type deletes the video view's local file and resets the failing player.
 */
package com.cysaren.cz.columns.video;

import android.media.MediaPlayer;

import java.io.File;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final int listenerType;
    public final videoMain main;

    public PlaybackErrorListener(videoMain videomain, int n) {
        this.listenerType = n;
        this.main = videomain;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (this.listenerType) {
            case 0: {
                final videoMain videomain = this.main;
                videomain.playState = 0;
                videomain.playRecordText.setText("\u65e0\u5f55\u97f3");
                // Level 0 here, against 1 after a normal completion, marks that no recording is
                // available.
                videomain.playRecordIcon.setImageLevel(0);
                videomain.recordText.setText("\u70b9\u51fb\u5f55\u97f3");
                videomain.recordIcon.setImageLevel(1);
                videomain.mediaPlayer.reset();
                // Returning false means the error is not handled, so MediaPlayer then calls its
                // OnCompletionListener as well.
                return false;
            }
            default: {
                // the local video file is assumed broken and removed
                final File file = new File(this.main.videoView.filePath);
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                mp.reset();
                // As above, false lets the completion listener run after the error.
                return false;
            }
        }
    }
}
