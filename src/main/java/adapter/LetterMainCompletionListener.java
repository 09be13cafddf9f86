/*
 * Handles playback completion for one LetterMain page, with the int chosen at construction picking
 * one of three reactions. Every branch first checks the page's stopped flag and does nothing once
 * that flag is set. Kind 0 and kind 1 have their own branches, and every other value, negatives
 * included, takes the default. Kind 0 and the default each reveal a different play image. Kind 1
 * marks the spelling icon and restarts playback through the page's dispatch task.
 */
package adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.cz.columns.letter.LetterMain;

/**
 * Playback completion listener for {@link LetterMain}; {@code kind} selects the reaction.
 */
public final class LetterMainCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final LetterMain target;

    public LetterMainCompletionListener(LetterMain page, int kind) {
        this.kind = kind;
        this.target = page;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (this.kind) {
            case 0:
                LetterMain videoLetterPage = this.target;
                if (!videoLetterPage.stopped) {
                    videoLetterPage.playVideoImage2.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                LetterMain letterDetailPage = this.target;
                if (!letterDetailPage.stopped) {
                    if (mediaPlayer != null && letterDetailPage.rootView != null) {
                        // spellIndex serves as a view id. A missing or non-image view skips only
                        // the icon step, not the restart that follows.
                        View spellIcon = letterDetailPage.rootView.findViewById(letterDetailPage.spellIndex);
                        if (spellIcon instanceof ImageView) {
                            ((ImageView)spellIcon).setImageLevel(1);
                        }
                    }
                    if (letterDetailPage.dispatchTask != null) {
                        letterDetailPage.dispatchTask.restartPlayback();
                    }
                }
                break;
            default:
                LetterMain letterPage = this.target;
                if (!letterPage.stopped) {
                    letterPage.playVideoImage.setVisibility(View.VISIBLE);
                }
        }
    }
}
