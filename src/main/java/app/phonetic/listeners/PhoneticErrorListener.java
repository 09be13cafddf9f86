/*
 * Handles a MediaPlayer failure for one of two screens, picked by mode. Mode 0 treats target as a
 * PhoneticExercise and owner as its play ImageView: it resets the exercise's player and puts the
 * play icon back. Any other mode treats target as a PhoneticRead and owner as a NoteEntry: unless
 * the screen is stopped, it resets the failing player, clears the current item, unpins the entry
 * and refreshes the word list.
 */
package app.phonetic.listeners;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticExercise;
import com.cysaren.cz.columns.phonetic.PhoneticRead;
import com.cysaren.app.utilitis.BaseMainFragment;

import app.data.NoteEntry;

public final class PhoneticErrorListener implements MediaPlayer.OnErrorListener {

    public final int mode;
    public final BaseMainFragment target;
    /**
     * The runtime type of owner must match mode (ImageView for 0, NoteEntry otherwise), or the
     * casts in onError throw ClassCastException.
     */
    public final Object owner;

    public PhoneticErrorListener(BaseMainFragment target, Object owner, int mode) {
        this.mode = mode;
        this.target = target;
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (mode) {
            case 0: {
                PhoneticExercise fragment = (PhoneticExercise) target;
                // Handle error
                fragment.mediaPlayer.reset();
                ((ImageView)owner).setImageResource(R.drawable.ic_play_accent);
                break;
            }
            default: {
                PhoneticRead fragment = (PhoneticRead) target;
                // When the read screen is already stopped, the player, item, entry and list are
                // left as they are.
                if (!fragment.stopped) {
                    mp.reset();
                    fragment.currentItem = null;
                    ((NoteEntry) owner).pinned = false;
                    fragment.wordAdapter.notifyDataSetChanged();
                }
                break;
            }
        }

        // Returning false lets the completion listener run as well
        return false;
    }

}
