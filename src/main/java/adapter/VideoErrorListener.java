package adapter;

import android.media.MediaPlayer;

import com.cysaren.cz.columns.letter.LetterMain;

import java.io.File;

/**
 * Type 0 handles the brush video and any other type handles the word video.
 */
public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final int type;
    public final LetterMain main;

    public VideoErrorListener(LetterMain main, int type) {
        this.type = type;
        this.main = main;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        File holder;
        switch (this.type) {
            case 0:
                holder = new File(main.brushVideo.filePath);
                if (holder.isFile() && holder.exists()) {
                    // Deleting the file means the next load cannot reuse it.
                    holder.delete();
                }
                // Reset returns the player to idle so it can be set up again.
                mp.reset();

                break;
            default:
                holder = new File(main.wordVideo.filePath);
                if (holder.isFile() && holder.exists()) {
                    holder.delete();
                }
                mp.reset();

                break;
        }
        // Returning false makes MediaPlayer call its OnCompletionListener too.
        return false;
    }
}
