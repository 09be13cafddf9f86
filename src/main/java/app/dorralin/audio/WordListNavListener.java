/*
 * Click handler that plays the activity's click sound and then sends the word list page's
 * navigation controller to the id_huibenmain destination.
 */
package app.dorralin.audio;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.dorralin.hbWordList;

public final class WordListNavListener implements View.OnClickListener {

    public final hbWordList wordList;

    public WordListNavListener(hbWordList hbWordList) {
        this.wordList = hbWordList;
    }

    @Override
    public void onClick(View v) {
        final hbWordList wrdLst = this.wordList;
        wrdLst.activity.playClickSound();
        // 回到绘本列表页
        wrdLst.activity.navController.navigate(R.id.id_huibenmain);
    }
}
