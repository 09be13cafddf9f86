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

    // 音频播放
    public final class AudioPlayClick implements View.OnClickListener {
        public final hbWordWrite owner;
        public AudioPlayClick(hbWordWrite owner){
            this.owner = owner;
        }
        @Override
        public void onClick(View v) {
            // A click while audio is playing does nothing. Otherwise the player is reset before a
            // new source is set.
            if (owner.mediaPlayer != null && !owner.mediaPlayer.isPlaying()) {
                owner.mediaPlayer.reset();
                try {
                    // The cache name joins folder and file with "_", e.g. folder "a" and file
                    // "b.mp3" give "a_b.mp3" in videoCacheDir.
                    String filename = MainApp.videoCacheDir + MainApp.adManager.bookId
                            + "_" + owner.item.author;
                    File mp3File = new File(filename);
                    // 优先使用本地缓存文件，否则通过代理地址播放
                    if (mp3File.exists() && mp3File.length() > 0) {
                        owner.mediaPlayer.setDataSource(filename);
                    } else {
                        // filename is added with "&", so url already carries a query string.
                        String proxyUrl = MainApp.getProxy().getProxyUrl(owner.item.coverUrl + "&filename=" + owner.item.author);
                        owner.mediaPlayer.setDataSource(proxyUrl);
                    }
                    owner.mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                owner.mediaPlayer.start();
            }
        }
    }
