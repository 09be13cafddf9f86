/*
 * Handles the end of a word's playback on the PhoneticRead page. Unless the page has set stopped,
 * it resets the icon to ic_playdd, clears the NoteEntry's pinned flag and tells the word adapter
 * its data changed.
 */
package app.phonetic.listeners;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticRead;

import app.data.NoteEntry;

public final class ReadCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PhoneticRead read;
    public final ImageView icon;
    public final NoteEntry holder;

    public ReadCompletionListener(PhoneticRead read, ImageView icon, NoteEntry holder) {
        this.read = read;
        this.icon = icon;
        this.holder = holder;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        PhoneticRead read = this.read;
        // While stopped is true, the icon and the pinned flag keep their current state.
        if (read.stopped) return;

        icon.setImageResource(R.drawable.ic_playdd);
        holder.pinned = false;
        // notifyDataSetChanged rebinds every row, not only the one whose playback finished.
        read.wordAdapter.notifyDataSetChanged();
    }
}
