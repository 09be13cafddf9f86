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

    // “播放录音” 按钮
    public final class RecordPlayClick implements View.OnClickListener {
        public final hbWordRead owner;
        public RecordPlayClick(hbWordRead owner) {this.owner = owner;}
        @Override
        public void onClick(View v)
        {
            // Clicks are ignored unless scoreIndex is 0, so playback cannot start while another
            // read or record step is running; 3 marks this page as playing the recording.
            if (owner.scoreIndex == 0) {
                String wrecord = (String) v.getTag();
                if (wrecord != null && owner.player != null) {
                    owner.wordIndex = R.id.rlPlayRecord;
                    owner.scoreIndex = 3;
                    // A playing player is stopped first, so reset and the new data source always
                    // begin from a stopped state.
                    if (owner.player.isPlaying())
                        owner.player.stop();
                    try {
                        owner.player.reset();
                        owner.player.setDataSource(wrecord);
                        owner.player.prepare();
                    } catch (IOException e) {
                        // If loading fails, the icons, shields and score state go back to idle,
                        // and the hint shows readSeconds, e.g. 10 gives "点击录音，10秒后自动结束".
                        owner.recordIcon.setImageResource(R.drawable.ic_record);
                        BaseMainFragment.setImageLevelIfCached(owner.playRecordIcon);
                        owner.shieldsVisible = true;
                        owner.scoreIndex = 0;
                        String text = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", owner.readSeconds);
                        owner.recordText.setText(text);
                        return;
                    }
                    if (!owner.player.isPlaying()) {
                        owner.playRecordIcon.setImageLevel(0);
                        owner.playAudioIcon.setImageLevel(1);
                        owner.player.start();
                    }
                }
            }
        }
    }
