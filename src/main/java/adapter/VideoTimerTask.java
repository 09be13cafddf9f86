package adapter;

import java.util.TimerTask;

import com.cysaren.cz.columns.video.FilmPlayOnActivity;
import com.cysaren.cz.columns.wordvideo.FilmPlayPortrait;

/**
 * Once-a-second tick of the full-screen players, started by PreparedHandler when the video is
 * prepared. Mode 0: FilmPlayOnActivity (its handler's message 0 moves the seek bar); mode 1:
 * FilmPlayPortrait (seek bar and time label set on its UI handler). The timer, and its thread,
 * stop with the screen.
 */
public final class VideoTimerTask extends TimerTask {
    public final PreparedHandler owner;
    public final int mode;

    public VideoTimerTask(PreparedHandler owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (this.mode == 0) {
            FilmPlayOnActivity on = (FilmPlayOnActivity) this.owner.target;
            if (on.isFinishing() || on.isDestroyed()) {
                owner.timer.cancel();
                return;
            }
            on.handler.sendEmptyMessage(0);
        } else {
            final FilmPlayPortrait f = (FilmPlayPortrait) this.owner.target;
            if (f.isFinishing() || f.isDestroyed()) {
                owner.timer.cancel();
                return;
            }
            f.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (f.videoView == null) {
                        return;
                    }
                    int position = f.videoView.getCurrentPosition();
                    f.seekBar.setProgress(position);
                    f.currentTimeView.setText(FilmPlayPortrait.formatTime(position));
                }
            });
        }
    }
}
