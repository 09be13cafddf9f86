package dorralin;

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

/**
 * Click listeners for the picture-book word pages. Each holds its owning page and acts on that
 * page's fields.
 */
public final class PermissionHelper {

    public static final class WordItemState {
        public String title;
        public String name;
        public int position;

        public LinearLayout layout;

        public boolean finished;
        public boolean skipped = false;
        public TimedAnimationDrawable player = null;
    }

    public static final class WordItemViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView detailView;
    }

    // “播放录音” 按钮
    public static final class RecordPlayClick implements View.OnClickListener {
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
                    if (owner.mediaPlayer.isPlaying())
                        owner.mediaPlayer.stop();
                    try {
                        owner.mediaPlayer.reset();
                        owner.mediaPlayer.setDataSource(wrecord);
                        owner.mediaPlayer.prepare();
                    } catch (IOException e) {
                        // If loading fails, the icons, shields and score state go back to idle,
                        // and the hint shows readSeconds, e.g. 10 gives "点击录音，10秒后自动结束".
                        owner.recordIcon.setImageResource(R.drawable.ic_record);
                        BaseMainFragment.setImageLevelIfCached(owner.playRecordIcon);
                        owner.shieldsVisible = true;
                        owner.scoreIndex = 0;
                        String text = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", owner.readSeconds);
                        owner.recordText.setText(text);
                    }
                    if (!owner.mediaPlayer.isPlaying()) {
                        owner.playRecordIcon.setImageLevel(0);
                        owner.playAudioIcon.setImageLevel(1);
                        owner.mediaPlayer.start();
                    }
                }
            }
        }
    }

    // 从单词列表跳转到游戏页面
    public static final class GameLinkClick implements View.OnClickListener {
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

    // 从单词列表跳转到单词展示页面
    public static final class WordListItemClick implements View.OnClickListener {
        public final hbWordList owner;
        public WordListItemClick(hbWordList owner) {this.owner = owner;}
        @Override
        public void onClick(View v) {
            owner.activity.playClickSound();
            DeviceUtil.vendorIdCache = 0; // 重置字词列表的 index
            DeviceUtil.listA = owner.words; // 传递字词列表
            owner.activity.navController.navigate(R.id.id_huibenwordmain);
        }
    }

    // 绘本单词展示页面的返回按钮
    public static final class WordMainBackClick implements View.OnClickListener {
        public final hbWordMain owner;
        public WordMainBackClick(hbWordMain owner) {this.owner = owner;}
        @Override
        public void onClick(View v) {
            owner.activity.playClickSound();
            owner.activity.navController.navigate(R.id.id_huibenwordlist);
        }
    }

    // 口语练习页面返回单词展示页面
    public static final class WordReadBackClick implements View.OnClickListener {
        public final hbWordRead owner;
        public WordReadBackClick(hbWordRead owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.activity.playClickSound();
            owner.activity.navController.navigate(R.id.id_huibenwordmain);
        }
    }

    // 绘本单个单词写字页面的上一个，下一个，结束 按钮
    public static final class WordWriteNavClick implements View.OnClickListener {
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

    // 音频播放
    public static final class AudioPlayClick implements View.OnClickListener {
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
                            + "_" + owner.item.fileName;
                    File mp3File = new File(filename);
                    // 优先使用本地缓存文件，否则通过代理地址播放
                    if (mp3File.exists() && mp3File.length() > 0) {
                        owner.mediaPlayer.setDataSource(filename);
                    } else {
                        // filename is added with "&", so url already carries a query string.
                        String proxyUrl = MainApp.getProxy().getProxyUrl(owner.item.url + "&filename=" + owner.item.fileName);
                        owner.mediaPlayer.setDataSource(proxyUrl);
                    }
                    owner.mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                owner.mediaPlayer.start();
            }
        }
    }
}
