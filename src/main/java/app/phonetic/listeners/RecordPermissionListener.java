/*
 * On click, asks the PhoneticFollow page's activity for RECORD_AUDIO with request code 9. The
 * callback is a ComplexColorParser built from the adapter, the row position and the row's
 * secondPlayIcon.
 */
package app.phonetic.listeners;

import android.Manifest;
import android.view.View;

import com.cysaren.cz.columns.phonetic.PhoneticFollow;

import adapter.UnitAdapter;
import app.dictation.ComplexColorParser;

public final class RecordPermissionListener implements android.view.View.OnClickListener {
    public final UnitAdapter owner;
    /**
     * The position is fixed when the listener is built and is never updated afterwards.
     */
    public final int position;
    public final PlayerViewHolder views;

    public RecordPermissionListener(UnitAdapter owner, int pos, PlayerViewHolder viewHolder) {
        this.owner = owner;
        this.position = pos;
        this.views = viewHolder;
    }

    /**
     * The adapter's owner must be a PhoneticFollow, or the cast throws ClassCastException.
     */
    @Override
    public void onClick(View v) {
        ((PhoneticFollow) owner.owner).activity.requestPermissionsWithRationale(9,
                new ComplexColorParser(this.owner, this.position, views.secondPlayIcon), Manifest.permission.RECORD_AUDIO);
    }
}
