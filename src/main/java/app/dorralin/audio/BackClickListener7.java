package app.dorralin.audio;

import android.view.View;

/** Play button of a picture-book row: plays or pauses the row's own recording. */
public final class BackClickListener7 implements View.OnClickListener {
    public final DorralinAudioAdapter adapter;
    public final int position;

    public BackClickListener7(DorralinAudioAdapter adapter, int position) {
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
        adapter.main.activity.playClickSound();
        if (adapter.recordPlayer != null && adapter.recordPlayer.isPlaying()) {
            adapter.recordPlayer.stop();
        }
        // Another row's recording still playing is stopped before this one starts.
        if (adapter.selectedIndex != this.position && adapter.player != null && adapter.player.isPlaying()) {
            adapter.player.stop();
            if (adapter.selectedIndex >= 0 && adapter.selectedIndex < adapter.items.size()) {
                adapter.items.get(adapter.selectedIndex).autoPlay = false;
            }
        }
        adapter.selectedIndex = this.position;
        DorralinAudioAdapter.togglePlayback(adapter);
    }
}
