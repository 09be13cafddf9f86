/*
 * On click, resets enImage1 and enImage2 to ic_play_accent, then passes source and bookId of
 * dataList entry 3, with enImage3, to PhoneticMain.playAudio.
 */
package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticMain;

public final class PlayFirstUnitListener implements android.view.View.OnClickListener {
    public final PhoneticMain page;

    public PlayFirstUnitListener(PhoneticMain page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        PhoneticMain page = this.page;

        page.enImage1.setImageResource(R.drawable.ic_play_accent);
        page.enImage2.setImageResource(R.drawable.ic_play_accent);
        // This reads the entry's source and bookId, not chapterTitle and userKey, and dataList
        // must hold at least four entries.
        PhoneticMain.playAudio(page, page.dataList.get(3).source, page.dataList.get(3).bookId, page.enImage3);
    }
}
