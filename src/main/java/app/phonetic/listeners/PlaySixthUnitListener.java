/*
 * On click, resets empImage1 and empImage3 to ic_playdd and passes entry 2's chapterTitle and
 * userKey, with empImage2, to PhoneticMain.playAudio.
 */
package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticMain;

public final class PlaySixthUnitListener implements android.view.View.OnClickListener {
    public final PhoneticMain page;

    public PlaySixthUnitListener(PhoneticMain page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        PhoneticMain page = this.page;

        page.empImage1.setImageResource(R.drawable.ic_playdd);
        page.empImage3.setImageResource(R.drawable.ic_playdd);
        // This fails with IndexOutOfBoundsException unless dataList holds at least three entries.
        PhoneticMain.playAudio(page, page.dataList.get(2).chapterTitle, page.dataList.get(2).userKey, page.empImage2);
    }
}
