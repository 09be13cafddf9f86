/*
 * Reacts to the end of playback on the phonetic main screen. Both modes show the media controller
 * again. Modes other than 0 also hide the video frame and show the play image and hint layout.
 * Nothing happens once the fragment's stopped flag is set.
 */
package app.phonetic.listeners;

import android.media.MediaPlayer;
import android.view.View;

import com.cysaren.cz.columns.phonetic.PhoneticMain;

public final class PhoneticMainCompletionListener implements MediaPlayer.OnCompletionListener {

    public final int mode;
    public final PhoneticMain phoneticMain;

    public PhoneticMainCompletionListener(PhoneticMain phoneticMain, int mode) {
        this.mode = mode;
        this.phoneticMain = phoneticMain;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (mode) {
            case 0: {
                PhoneticMain fragment = this.phoneticMain;
                // Only the controller is shown here; the video frame and hint layout keep their
                // current visibility.
                if (!fragment.stopped) {
                    fragment.mediaController.show();
                }
                break;
            }
            default: {
                PhoneticMain fragment = this.phoneticMain;
                if (!fragment.stopped) {
                    // Show the media controller again when playback finishes
                    fragment.mediaController.show();

                    // Hide the video frame and show the thumbnail image again
                    fragment.videoFrame.setVisibility(View.GONE);
                    fragment.playImage.setVisibility(View.VISIBLE);
                    fragment.hintLayout.setVisibility(View.VISIBLE); // Show the hint layout again
                }
                break;
            }
        }
    }
}
