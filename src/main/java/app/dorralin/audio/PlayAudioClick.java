/*
 * Plays the reference pronunciation of the current word on the hbWordRead screen's shared
 * MediaPlayer. It acts only while scoreIndex is 0 and sets scoreIndex to 3 for the playback. Audio
 * comes from a cache file named from the book id and the word's author field, or else from a proxy
 * URL. A failure while loading restores the idle recording UI.
 */
package app.dorralin.audio;

import android.media.MediaPlayer;
import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.dorralin.hbWordRead;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class PlayAudioClick implements View.OnClickListener{
    public final hbWordRead wordRead;

    public PlayAudioClick(hbWordRead wr) {
        wordRead = wr;
    }

    @Override
    public final void onClick(View v) {
        if (wordRead.scoreIndex==0) {
            MediaPlayer player = wordRead.player;
            // Without a player nothing happens and scoreIndex stays 0.
            if (player == null) return;
            wordRead.wordIndex = R.id.ivAudio0;
            // Set before preparing, so further taps are ignored until something sets scoreIndex
            // back to 0.
            wordRead.scoreIndex=3;
            if (player.isPlaying()) wordRead.player.stop();
            try {
                // reset() returns the player to idle, so a new data source can be set after an
                // earlier playback.
                wordRead.player.reset();
                String cacheFile = MainApp.videoCacheDir + MainApp.adManager.bookId+"_"+wordRead.currentWord.author;
                File file = new File(cacheFile);
                // A cache file of zero length counts as missing, so the audio is loaded through
                // the proxy instead.
                if (file.exists() && file.length() > 0) {
                    // 缓存命中，直接加载本地文件
                    wordRead.player.setDataSource(cacheFile);
                } else {
                    // 缓存未命中，通过代理地址加载
                    String playUrl = MainApp.getProxy().getProxyUrl(wordRead.currentWord.coverUrl+"&filename="+wordRead.currentWord.author);
                    wordRead.player.setDataSource(playUrl);
                }
                wordRead.player.prepare();
            }catch (IOException e) {
                wordRead.recordIcon.setImageResource(R.drawable.ic_record);
                wordRead.playAudioIcon.setImageLevel(1);
                wordRead.shieldsVisible=true;
                wordRead.scoreIndex=0;
                String words = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", wordRead.readSeconds);
                wordRead.recordText.setText(words);
                return;
            }
            if (!wordRead.player.isPlaying()) {
                wordRead.playAudioIcon.setImageLevel(0);
                BaseMainFragment.setImageLevelIfCached(wordRead.playRecordIcon);
                wordRead.player.start();
            }
        }
    }
}
