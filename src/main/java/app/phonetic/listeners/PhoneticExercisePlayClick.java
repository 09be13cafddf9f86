/*
 * Starts audio for the exercise's current item when the play view is clicked. It prefers a cached
 * local file and otherwise streams through the app proxy. It reuses the exercise's MediaPlayer or
 * creates one, prepares it asynchronously and attaches prepared, completion and error listeners
 * that share the same play icon. If setting the source fails, it runs the mode 0 error handler
 * directly so the icon is restored.
 */
package app.phonetic.listeners;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.phonetic.PhoneticExercise;
import com.cysaren.cz.columns.textbook.VideoPreparedListener;

import java.io.File;
import java.io.IOException;

import adapter.CompletionDispatcher;

public final class PhoneticExercisePlayClick implements View.OnClickListener{

    public final PhoneticExercise exercise;

    public PhoneticExercisePlayClick(PhoneticExercise exercise){
        this.exercise = exercise;
    }
    @Override
    public void onClick(View v) {
        // The cache path is videoCacheDir, then the book id, "_" and the audio file name, so
        // each book keeps its own cached copy.
        String videoUrl = MainApp.videoCacheDir+MainApp.adManager.bookId +"_" + exercise.currentItem.savePath;
        File file = new File(videoUrl);

        // Fall back to the proxied remote file when no cached copy exists
        if (!file.exists() || file.length() <= 0L) {
            // The proxy is given the item's mimeType followed by "&filename=" and savePath; for
            // example, savePath "a.mp3" gives mimeType + "&filename=a.mp3".
            videoUrl = MainApp.getProxy().getProxyUrl(exercise.currentItem.mimeType+"&filename="+exercise.currentItem.savePath
            );
        }
        ImageView playImage = exercise.playImage;
        MediaPlayer mediaPlayer = exercise.mediaPlayer;
        // A player that already exists is reset to the idle state, which setDataSource requires;
        // the first click creates a new one instead.
        if (mediaPlayer == null) {
            exercise.mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        try {
            exercise.mediaPlayer.setDataSource(videoUrl);
            exercise.mediaPlayer.prepareAsync();
            exercise.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(playImage,1));
            exercise.mediaPlayer.setOnCompletionListener(new CompletionDispatcher(exercise,playImage,7));
            exercise.mediaPlayer.setOnErrorListener(new PhoneticErrorListener(exercise,playImage,0));
        } catch (IOException e) {
            e.printStackTrace();
            // The failed player is handed to the error handler as if playback had reported
            // MEDIA_ERROR_UNKNOWN, so the exercise's player is reset and the play icon comes back.
            new PhoneticErrorListener(exercise,playImage,0).onError(exercise.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }
}
