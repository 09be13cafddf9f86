package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticMain;


/**
 * Plays entry 2 of dataList with enImage2 as its icon, after resetting the other two icons. The
 * list needs at least three entries.
 */
public final class PhoneticMainPlaySecondClick implements View.OnClickListener {
    public final PhoneticMain phoneticMain;

    public PhoneticMainPlaySecondClick(PhoneticMain phoneticMain) {
        this.phoneticMain = phoneticMain;
    }

    @Override
    public void onClick(View v) {
        PhoneticMain fragment = this.phoneticMain;
        fragment.enImage1.setImageResource(R.drawable.ic_play_accent);
        fragment.enImage3.setImageResource(R.drawable.ic_play_accent);

        PhoneticMain.playAudio(fragment, fragment.dataList.get(2).source,
                fragment.dataList.get(2).bookId, fragment.enImage2);
    }
}
