/*
 * Handles clicks on the two WordFinish buttons and picks each destination by the button's current
 * label text, not by a stored flag. The unit-select button always stops playback, then goes home
 * or to the unit list. The next button either advances to the following unit or goes home.
 * Advancing updates margin and lastUnit on MainApp.adManager before the word list opens.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

import app.listeners.BeforeMainDialog;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;

public final class WordFinishClickListener implements View.OnClickListener {
    public final WordFinish wordFinish;

    public WordFinishClickListener (WordFinish wordFinish) {
        this.wordFinish = wordFinish;
    }

    @Override
    public void onClick(View v) {
        if (v == wordFinish.unitSelectButton) {
            wordFinish.activity.stopPlayback();
            if (wordFinish.unitSelectButton.getText().equals("返回首页")) {
                wordFinish.activity.navController.navigate(R.id.id_home);
            } else {
                wordFinish.activity.navController.navigate(R.id.id_wordunit);
            }
        } else if (v == wordFinish.nextButton) {
            if (wordFinish.nextButton.getText().equals("下一单元")) {
                // margin is the current index into bookmarks, and this bound makes margin + 1 a
                // valid index, so on the last unit (size 5, margin 4) nothing happens.
                if (MainApp.adManager.bookmarks != null && MainApp.adManager.margin < MainApp.adManager.bookmarks.size() - 1) {
                    BookInfo.UnitInfo nextUnitInfo = (BookInfo.UnitInfo) MainApp.adManager.bookmarks.get(MainApp.adManager.margin + 1);
                    if (nextUnitInfo != null) {
                        // A userType of 0 or below shows BeforeMainDialog and leaves margin and
                        // lastUnit unchanged.
                        if (nextUnitInfo.userType > 0) {
                            wordFinish.activity.stopPlayback();

                            MainApp.adManager.margin++;
                            MainApp.adManager.lastUnit = nextUnitInfo;

                            wordFinish.activity.navController.navigate(R.id.id_wordlist);
                        } else {
                            (new BeforeMainDialog(wordFinish.activity)).show();
                        }
                    }
                }
            } else if (wordFinish.nextButton.getText().equals("返回首页")) {
                wordFinish.activity.navController.navigate(R.id.id_home);
            }
        }
    }
}
