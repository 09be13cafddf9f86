package com.cysaren.cz.columns.word;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;

/**
 * Previous/next on the reading page. Previous goes back one word (to reading in mode 1, else to
 * the word page). Next follows the button's label: "继续" spells the same word, "下一个" reads the
 * next word, "结束" finishes the unit (or returns to the word book).
 */
public final class WordReadButtonClickListener implements View.OnClickListener {
    public final WordRead host;

    public WordReadButtonClickListener(WordRead fragment) {
        this.host = fragment;
    }

    @Override
    public void onClick(View view) {
        BookInfo.UnitInfo unitInfo = host.unitInfo;
        if (view == host.prevButton) {
            host.activity.stopPlayback();
            if (unitInfo.StudyingIndex > 0) {
                unitInfo.StudyingIndex--;
            }
            if (MainApp.settings.timeout == 1) {
                host.activity.navController.navigate(R.id.id_wordread);
            } else {
                host.activity.navController.navigate(R.id.id_wordmain);
            }
        } else if (view == host.nextButton) {
            host.activity.stopPlayback();
            String label = host.nextButton.getText().toString();
            if (label.equals("继续")) {
                host.activity.navController.navigate(R.id.id_wordwrite);
            } else if (label.equals("下一个")) {
                unitInfo.StudyingIndex++;
                host.activity.navController.navigate(R.id.id_wordread);
            } else if (label.equals("结束")) {
                if (unitInfo._id == -100) {
                    host.activity.navController.navigate(R.id.id_wordbook);
                } else {
                    host.activity.navController.navigate(R.id.id_wordfinish);
                }
            }
        }
    }
}
