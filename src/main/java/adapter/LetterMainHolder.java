package adapter;

import android.Manifest;
import android.view.View;

import app.dispatch.EventDispatcher;
import com.cysaren.cz.columns.letter.LetterMain;

/**
 * Record button of LetterMain. Acts only while no take is running (savedPosition 0): it moves to
 * 1 and asks for the microphone; EventDispatcher kind 3 then records the word.
 */
public final class LetterMainHolder implements View.OnClickListener {
    public final LetterMain letterMain;

    public LetterMainHolder(LetterMain letterMain) {
        this.letterMain = letterMain;
    }

    @Override
    public void onClick(View v) {
        if (this.letterMain.savedPosition != 0) {
            return;
        }
        this.letterMain.savedPosition = 1;
        this.letterMain.activity.requestPermissionsWithRationale(9, new EventDispatcher(3, this), Manifest.permission.RECORD_AUDIO);
    }
}
