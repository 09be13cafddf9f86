/*
 * Leaves the speaking practice page for the word display page: a tap plays the click sound and
 * navigates to the word main destination.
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

    // 口语练习页面返回单词展示页面
    public final class WordReadBackClick implements View.OnClickListener {
        public final hbWordRead owner;
        public WordReadBackClick(hbWordRead owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.activity.playClickSound();
            // The shared word index in DeviceUtil.vendorIdCache is left unchanged here, unlike
            // with the write page's previous and next buttons.
            owner.activity.navController.navigate(R.id.id_huibenwordmain);
        }
    }
