/*
 * Starts the link game from the word list. A tap plays the click sound, puts the page's words in
 * the shared DeviceUtil.listA slot, and then navigates to the game destination, so the list is set
 * before the navigation call.
 */
package app.dorralin.audio;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.dorralin.hbWordList;
import com.cysaren.cz.columns.dorralin.hbWordMain;
import com.cysaren.cz.columns.dorralin.hbWordRead;
import com.cysaren.cz.columns.dorralin.hbWordWrite;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.TimedAnimationDrawable;
import app.permission.DeviceUtil;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

    // 从单词列表跳转到游戏页面
    public final class GameLinkClick implements View.OnClickListener {
        /**
         * This is the word list page; owner.words is read at click time, so the list it holds at
         * that moment is the one handed on.
         */
        public final hbWordList owner;
        public GameLinkClick(hbWordList owner) {this.owner = owner;}
        @Override
        public void onClick(View v)
        {
            owner.activity.playClickSound();
            // listA is a static slot that hands this word list to the next page.
            DeviceUtil.listA = owner.words;  // 传递字词列表
            owner.activity.navController.navigate(R.id.id_huibengamelink);
        }
    }
