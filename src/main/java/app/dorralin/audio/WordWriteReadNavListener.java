/*
 * Click handler that plays the activity's click sound and then sends the word-writing page's
 * navigation controller to the id_huibenwordread destination.
 */
package app.dorralin.audio;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.dorralin.hbWordWrite;

/**
 * 识词返回朗读单词
 */
public final class WordWriteReadNavListener implements View.OnClickListener {
    public final hbWordWrite wordWrite;

    public WordWriteReadNavListener(hbWordWrite hW) {
        this.wordWrite = hW;
    }

    @Override
    public void onClick(View v) {
        final hbWordWrite wWt = this.wordWrite;
        wWt.activity.playClickSound();
        wWt.activity.navController.navigate(R.id.id_huibenwordread);
    }
}
