package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticMain;


/**
 * Plays entry 1 of dataList with enImage1 as its icon. Entry 0 is never read here, so the list
 * needs at least two entries.
 */
public final class PhoneticMainPlayFirstClick implements View.OnClickListener {
    public final PhoneticMain phoneticMain;

    public PhoneticMainPlayFirstClick(PhoneticMain phoneticMain) {
        this.phoneticMain = phoneticMain;
    }

    @Override
    public void onClick(View v) {
        PhoneticMain fragment = this.phoneticMain;
        // Reset the other play icons to default
        fragment.enImage2.setImageResource(R.drawable.ic_play_accent);
        fragment.enImage3.setImageResource(R.drawable.ic_play_accent);

        // Start playing the audio
        PhoneticMain.playAudio(fragment, fragment.dataList.get(1).source,
                fragment.dataList.get(1).bookId, fragment.enImage1);
    }
}
