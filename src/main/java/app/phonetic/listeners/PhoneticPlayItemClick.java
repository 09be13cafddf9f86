/*
 * Plays one download task's audio in a follow-practice list row. The click goes to
 * PhoneticFollow.playAudio with the task's url and the row's second play icon, on the fragment
 * that owns the adapter.
 */
package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.columns.phonetic.PhoneticFollow;

import adapter.UnitAdapter;
import app.data.DownloadTask;

public final class PhoneticPlayItemClick implements View.OnClickListener {

    public final UnitAdapter parent;
    public final PlayerViewHolder holder;
    public final DownloadTask follow;

    public PhoneticPlayItemClick(UnitAdapter parent, DownloadTask follow, PlayerViewHolder holder){
        this.parent = parent;
        this.follow = follow;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The adapter's owner must be a PhoneticFollow, or the cast throws ClassCastException.
        PhoneticFollow.playAudio((PhoneticFollow) parent.owner, follow.url,holder.secondPlayIcon);
    }

}
