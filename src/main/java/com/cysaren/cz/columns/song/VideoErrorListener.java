package com.cysaren.cz.columns.song;

import android.media.MediaPlayer;

import java.io.File;

/**
 * Errors of songMain's players: type 0 is the recording player, any other type the video view.
 */
public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final songMain main;
    public final int type;

    public VideoErrorListener(songMain main, int type) {
        this.main = main;
        this.type = type;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        songMain song = this.main;
        if (type == 0) {
            // The recording could not be played: show the no-recording state and reset the player.
            song.playMode = 0;
            song.playRecordText.setText("无录音");
            song.playRecordIcon.setImageLevel(0);
            song.recordText.setText("点击录音");
            song.recordIcon.setImageLevel(1);
            song.mediaPlayer.reset();
            return false;
        }
        // The cached video file is taken to be broken and removed, so it is fetched again.
        if (song.videoView.filePath != null) {
            File file = new File(song.videoView.filePath);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        }
        mp.reset();
        return false;
    }
}
