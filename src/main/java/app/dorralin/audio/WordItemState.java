/*
 * A plain mutable holder for one word item's state: text fields, position, its LinearLayout, two
 * flags and an animation drawable, with no behaviour.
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

    public final class WordItemState {
        public String title;
        public String name;
        public int position;

        public LinearLayout layout;

        public boolean finished;
        /**
         * skipped starts false and player starts null; finished has no initializer, so Java's
         * default makes it false too.
         */
        public boolean skipped = false;
        public TimedAnimationDrawable player = null;
    }
