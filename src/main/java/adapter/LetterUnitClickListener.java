/*
 * Handles clicks for a LetterWords screen: while its popupWindow is non-null the click does
 * nothing, otherwise it plays the activity's click sound and navigates to id_letterunit.
 */
package adapter;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.letter.LetterWords;

public final class LetterUnitClickListener implements View.OnClickListener {
    public final LetterWords words;

    public LetterUnitClickListener(LetterWords words) {
        this.words = words;
    }

    @Override
    public void onClick(View v) {
        if (words.popupWindow != null) {
            return;
        }

        words.activity.playClickSound();
        words.activity.navController.navigate(R.id.id_letterunit);
    }
}
