/*
 * Handles a tap on a picture-book row. Unless some row is recording, it stops the adapter's player
 * if it is playing and clears autoPlay on the previously selected row; it then selects this row
 * and asks the adapter to play it.
 */
package app.dorralin.audio;

import android.view.View;

/** Tap on a picture-book row: selects it and plays its sentence. */
public final class ItemSelectListener implements View.OnClickListener {
    public final DorralinAudioAdapter adapter;
    public final int position;

    public ItemSelectListener(DorralinAudioAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        DorralinAudioAdapter adapter = this.adapter;
        // Nothing plays while a row is being recorded.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).vibrate) {
                return;
            }
        }
        if (adapter.player != null && adapter.player.isPlaying()) {
            adapter.player.stop();
            // The bounds check skips the autoPlay reset when selectedIndex is negative or past the
            // end of items.
            if (adapter.selectedIndex >= 0 && adapter.selectedIndex < adapter.items.size()) {
                adapter.items.get(adapter.selectedIndex).autoPlay = false;
            }
        }
        adapter.selectedIndex = this.position;
        adapter.playCurrent();
    }
}
