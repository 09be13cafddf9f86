/*
 * On click, resets empImage1 and empImage2 to ic_playdd and passes entry 3's chapterTitle and
 * userKey, with empImage3, to PhoneticMain.playAudio.
 */
package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticMain;

public final class PlayThirdUnitListener implements android.view.View.OnClickListener {
    public final PhoneticMain page;

    public PlayThirdUnitListener(PhoneticMain page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        PhoneticMain page = this.page;

        page.empImage2.setImageResource(R.drawable.ic_playdd);
        page.empImage1.setImageResource(R.drawable.ic_playdd);
        // This fails with IndexOutOfBoundsException unless dataList holds at least four entries.
        PhoneticMain.playAudio(page, page.dataList.get(3).chapterTitle, page.dataList.get(3).userKey, page.empImage3);
    }
}
