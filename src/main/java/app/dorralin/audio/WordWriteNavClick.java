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

    // 绘本单个单词写字页面的上一个，下一个，结束 按钮
    public final class WordWriteNavClick implements View.OnClickListener {
        public final hbWordWrite owner;
        public WordWriteNavClick(hbWordWrite owner){
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            if (v == owner.preButton) {
                owner.activity.playClickSound();
                // Stepping back stops at 0, so the shared word index never goes negative.
                if (DeviceUtil.vendorIdCache > 0)
                    DeviceUtil.vendorIdCache--;
                owner.activity.navController.navigate(R.id.id_huibenwordmain);
            }
            else if (v == owner.nextButton) {
                owner.activity.playClickSound();
                String text = owner.nextButton.getText().toString();
                // Which action runs depends on the button's current label; any other label does
                // nothing. checkAnswer grades the word (once) before the index moves.
                switch (text) {
                    case "下一个":
                        hbWordWrite.checkAnswer(owner);
                        // The shared word index is raised with no upper bound here, so the "下一个"
                        // label must only appear when a later word exists.
                        DeviceUtil.vendorIdCache++;
                        owner.activity.navController.navigate(R.id.id_huibenwordmain);
                        break;
                    case "结束":
                        hbWordWrite.checkAnswer(owner);
                        owner.activity.navController.navigate(R.id.id_huibenwordlist);
                        break;
                }
            }
        }
    }
