/*
 * On click, resets empImage2 and empImage3 to ic_playdd, then passes chapterTitle and userKey of
 * dataList entry 1, with empImage1, to PhoneticMain.playAudio.
 */
package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticMain;

public final class PlayFourthUnitListener implements android.view.View.OnClickListener {
    public final PhoneticMain page;

    public PlayFourthUnitListener(PhoneticMain page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        PhoneticMain page = this.page;

        page.empImage2.setImageResource(R.drawable.ic_playdd);
        page.empImage3.setImageResource(R.drawable.ic_playdd);
        // dataList needs at least two entries, or get(1) throws IndexOutOfBoundsException.
        PhoneticMain.playAudio(page, page.dataList.get(1).chapterTitle, page.dataList.get(1).userKey, page.empImage1);
    }
}
