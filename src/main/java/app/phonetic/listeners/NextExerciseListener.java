/*
 * Moves the PhoneticExercise page to its next item, pausing any playing audio first. On the last
 * item it navigates instead: to id_phoneticsayfast when hasTypeThree is set, otherwise to
 * id_phonetichome.
 */
package app.phonetic.listeners;

import android.media.MediaPlayer;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticExercise;

public final class NextExerciseListener implements android.view.View.OnClickListener {
    public final PhoneticExercise page;

    public NextExerciseListener(PhoneticExercise page) {
        this.page = page;
    }

    @Override
    public void onClick(android.view.View v) {
        PhoneticExercise page = this.page;
        MediaPlayer mp = page.mediaPlayer;
        // Pausing, not stopping, keeps the player's position, and the icon goes back to
        // ic_play_accent.
        if (mp != null && mp.isPlaying()) {
            mp.pause();
            page.playImage.setImageResource(R.drawable.ic_play_accent);
        }
        // With 5 items, index 3 shows item 4 and index 4 navigates away. An empty list gives size
        // minus one of -1, so neither branch runs.
        if (page.currentIndex < page.exerciseItems.size() - 1) {
            // The pre-increment stores the new index in the page before showItem is called.
            page.showItem(++page.currentIndex);
        } else if (page.currentIndex == page.exerciseItems.size() - 1) {
            if (page.hasTypeThree) page.activity.navController.navigate(R.id.id_phoneticsayfast);
            else page.activity.navController.navigate(R.id.id_phonetichome);
        }
    }
}
