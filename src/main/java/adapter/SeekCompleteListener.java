package adapter;

import android.media.MediaPlayer;

import com.cysaren.app.utilitis.CustomVideoView;

/** Seek-complete listener of a CustomVideoView (set by PreparedHandler kind 20): the seek is over. */
public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public final PreparedHandler handler;

    public SeekCompleteListener(PreparedHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        ((CustomVideoView) this.handler.target).seeking = false;
    }
}
