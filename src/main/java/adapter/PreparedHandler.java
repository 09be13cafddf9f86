/*
 * Serves as one MediaPlayer prepared callback shared by many screens, where the integer type fixed
 * at construction picks the branch and the class that target is cast to. Most branches reset an
 * audio icon to image level 0 or hide a loading indicator once media is ready. Others set looping,
 * scaling and an info listener, compute per-segment timings, start film playback with a one-second
 * progress timer, or fill in a CustomVideoView's player state before forwarding the event. The
 * timer field is the only state kept between calls, and only types 14 and 19 use it.
 */
package adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import app.phonetic.listeners.ShowPlayerPanelListener;
import app.phonetic.listeners.YulanShowPlayerListener;
import app.listeners.MediaInfoListener;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.Dictionary;
import com.cysaren.cz.columns.readrecord.AbdcHolder;
import com.cysaren.cz.columns.readrecord.AbdcMain;
import com.cysaren.cz.columns.danci.WordBook;
import com.cysaren.cz.columns.exercise.exerType11;
import com.cysaren.cz.columns.exercise.exerType2;
import com.cysaren.cz.columns.exercise.exerType7;
import com.cysaren.cz.columns.ganhuo.GanhuoHolder;
import com.cysaren.cz.columns.dorralin.hbWordMain;
import com.cysaren.cz.columns.dorralin.hbWordWrite;
import com.cysaren.cz.columns.letter.LetterInduction;
import com.cysaren.cz.columns.pattern.PatternInfo;
import com.cysaren.cz.columns.pattern.patternFollow;
import com.cysaren.cz.columns.phonetic.PhoneticMain;
import com.cysaren.cz.columns.phonetic.PhoneticRead;
import com.cysaren.cz.columns.pindu.PDMain;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.song.songMain;
import com.cysaren.cz.columns.spoken.spokenMain;
import com.cysaren.cz.columns.textbook.TextbookHolder;
import com.cysaren.cz.columns.video.FilmPlayOnActivity;
import com.cysaren.cz.columns.video.videoMain;
import com.cysaren.cz.columns.word.WordExercise2;
import com.cysaren.cz.columns.word.WordList;
import com.cysaren.cz.columns.word.WordWrite;
import com.cysaren.cz.columns.wordvideo.FilmPlayPortrait;
import com.cysaren.app.utilitis.CustomVideoView;

import java.util.Timer;
import java.util.TimerTask;

public final class PreparedHandler implements MediaPlayer.OnPreparedListener {
    /**
     * Set once at construction; values 0 to 28 have their own branch, and any other value,
     * negative ones included, takes the default branch.
     */
    public final int type;
    /**
     * Cast by each branch to the class it expects, so pairing a type with an object of another
     * class throws ClassCastException when the media becomes prepared, not at construction.
     */
    public final Object target;
    /** The film screens' seek-bar timer (types 14 and 19); a new prepare cancels the last one. */
    public Timer timer;

    public PreparedHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        switch (this.type) {
            case 0:
                LetterInduction holder1 = (LetterInduction) this.target;
                holder1.progressBar.setVisibility(View.GONE);

                return;
            case 1:
                WordBook wordBook;
                wordBook = (WordBook) target;
                ImageView cover = wordBook.coverImage;
                if (cover != null) {
                    cover.setImageLevel(0);
                }

                return;
            case 2:
                // Looping is turned on with each prepare, so this clip repeats until stopped; the
                // info listener gets mode 0 and a reference back to this handler.
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnInfoListener(new MediaInfoListener(0, this));
                return;
            case 3:
                // When the Dictionary screen is already stopped, no looping, scaling or info
                // listener is configured for this player.
                if (!((Dictionary) target).stopped) {
                    mediaPlayer.setLooping(false);
                    // The value 1 is the platform's scale-to-fit video scaling mode.
                    mediaPlayer.setVideoScalingMode(1);
                    mediaPlayer.setOnInfoListener(new MediaInfoListener(1, this));
                }

                return;
            case 4:
                AbdcMain caller = (AbdcMain) target;
                // lastIndex is used as a view id; the instanceof test also rejects a null result,
                // so a missing view or a non-ImageView leaves everything unchanged.
                View view = caller.rootView.findViewById(caller.lastIndex);
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageLevel(0);
                }

                return;
            case 5:
                AbdcHolder holder;
                // Unlike types 4 and 12, the looked-up view is cast without a check, so lastPlayId
                // must name an ImageView inside holder.view or this throws.
                holder = (AbdcHolder) target;
                ((ImageView) holder.view.findViewById(holder.lastPlayId)).setImageLevel(0);

                return;
            case 6:
                exerType11 exer11;
                exer11 = (exerType11) this.target;
                exer11.audioButton.setImageResource(R.drawable.ic_pausedd);

                return;
            case 7:
                exerType2 exerType6;
                exerType6 = (exerType2) this.target;
                exerType6.audioButton.setImageLevel(0);

                return;
            case 8:
                exerType7 exerType7;
                exerType7 = (exerType7) this.target;
                exerType7.audioButton.setImageLevel(0);

                return;
            case 9:
                GanhuoHolder ganhuoHolder;
                ganhuoHolder = (GanhuoHolder) this.target;
                ganhuoHolder.audioIcon.setImageLevel(0);

                break;
            case 10:
                patternFollow fdd = (patternFollow) this.target;
                // The 10 added to the divisor equals the two 5-character extras given below to the
                // first and last segments.
                fdd.textCharCount += 10;
                int size = fdd.listOfItems.size();
                double rating = 0;
                // Each item gets rating as its start second and score as its end second, with
                // rating carried forward; for example, a divisor of 100, a 60000 ms duration and
                // contents of 10, 20 and 15 characters give weights 15, 20 and 20, so the spans
                // are 0 to 9, 9 to 21 and 21 to 33 seconds. An empty list skips the loop, and a
                // single item is both first and last, so it gets only one 5-character extra.
                for (int i = 0; i < size; i++) {
                    PatternInfo patternInfo = (PatternInfo) fdd.listOfItems.get(i);
                    patternInfo.rating = rating;
                    double segmentLength;
                    // the first and last segments get 5 extra characters of time
                    if (i != 0 && i != size - 1) {
                        segmentLength = patternInfo.content.length();
                    } else {
                        segmentLength = patternInfo.content.length() + 5;
                    }

                    double percent = segmentLength / fdd.textCharCount;
                    double scaledDuration = fdd.videoView.duration * percent;
                    // The duration is treated as milliseconds, so dividing by 1000 makes the
                    // running total seconds.
                    rating += scaledDuration / 1000;
                    patternInfo.score = rating;
                }
                // The time display starts from position 0 against the full duration now that the
                // duration is known.
                fdd.updateTimeText(fdd.videoView.duration, 0);
                break;
            case 11:

                songMain s = (songMain) target;
                s.updateProgressUi(s.videoView.duration, 0);

                break;
            case 12:
                TextbookHolder holder2;
                holder2 = (TextbookHolder) target;
                View view2 = holder2.rootView.findViewById(holder2.playingViewId);
                if (view2 instanceof ImageView) {
                    ((ImageView) view2).setImageLevel(0);
                }

                return;
            case 13:
                mediaPlayer.setLooping(false);
                mediaPlayer.setVideoScalingMode(1);
                mediaPlayer.setOnInfoListener(new MediaInfoListener(3, this));

                return;
            case 14: {

                FilmPlayOnActivity on = (FilmPlayOnActivity) target;

                // The decoded video's width and height are handed to the view before playback
                // starts.
                on.videoView.setVideoWidth(mediaPlayer.getVideoWidth());
                on.videoView.setVideoHeight(mediaPlayer.getVideoHeight());
                on.videoView.start(); // 开始播放
                // A zero seekTime means fresh playback, so no seek is issued; otherwise playback
                // resumes from the stored position.
                if (on.seekTime != 0) {
                    on.videoView.seekTo(on.seekTime); // 回看
                }

                // 隐藏控制栏
                on.handler.removeCallbacks(on.r);
                // Removing first leaves exactly one pending hide, so the controls hide 5 seconds
                // after this prepare rather than after an earlier one.
                on.handler.postDelayed(on.r, 5000);

                // 总时长
                on.total_time.setText(FilmPlayOnActivity.time(on.videoView.getDuration()));
                // The new Timer is created first and the previous one cancelled before replacing
                // the field, so repeated prepares on this handler leave only one progress task
                // running.
                Timer timer = new Timer();
                if (this.timer != null) this.timer.cancel();
                this.timer = timer;
                TimerTask task = new VideoTimerTask(this, 0);
                long delay = 0; // 任务开始前的延迟时间
                long period = 1000; // 任务执行的频率
                // VideoTimerTask mode 0 runs every second until the screen closes or the video is
                // prepared again.
                timer.schedule(task, delay, period);

                return;
            }
            case 15:
                videoMain v = (videoMain) target;
                v.updateSeekTime(v.videoView.duration, 0);

                return;
            case 16:
                ((WordExercise2) target).audioButton.setImageLevel(0);

                break;
            case 17:
                WordList wordList;
                wordList = (WordList) target;
                ImageView image = wordList.imageView;
                if (image != null) {
                    image.setImageLevel(0);
                }

                return;
            case 18:
                WordWrite wordWrite;
                wordWrite = (WordWrite) target;
                ((ImageView) wordWrite.rootView.findViewById(wordWrite.sessionIndex)).setImageLevel(0);

                break;
            case 19: {
                FilmPlayPortrait f = (FilmPlayPortrait) target;

                // Same sequence as type 14 for FilmPlayPortrait: size the view, start, resume from
                // savedPosition when nonzero, restart the 5-second hide, show the total time and
                // replace the timer, here with VideoTimerTask mode 1.
                f.videoView.setVideoWidth(mediaPlayer.getVideoWidth());
                f.videoView.setVideoHeight(mediaPlayer.getVideoHeight());
                f.videoView.start(); // 开始播放

                if (f.savedPosition != 0) {
                    f.videoView.seekTo(f.savedPosition); // 回看
                }

                // 隐藏控制栏
                f.uiHandler.removeCallbacks(f.hideRunnable);
                f.uiHandler.postDelayed(f.hideRunnable, 5000);

                f.totalTimeView.setText(FilmPlayPortrait.formatTime(f.videoView.getDuration()));
                Timer t = new Timer();
                if (this.timer != null) this.timer.cancel();
                this.timer = t;
                TimerTask timerTask = new VideoTimerTask(this, 1);
                long d = 0; // 任务开始前的延迟时间
                long p = 1000; // 任务执行的频率
                t.schedule(timerTask, d, p);
                return;
            }
            case 20:
                CustomVideoView d = (CustomVideoView) target;
                if (d.loadingView != null) {
                    d.loadingView.setVisibility(View.GONE);
                }
                // The player, its duration and the cleared preparing flag are stored before
                // anything else, so the seek-complete listener and the forwarded callback below
                // both see a ready view.
                d.mediaPlayer = mediaPlayer;
                d.duration = d.mediaPlayer.getDuration();
                d.preparing = false;
                d.mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
                // The wrapped listener is called last and only when one was set, receiving the
                // same MediaPlayer this handler was given.
                if (d.preparedListener != null) {
                    d.preparedListener.onPrepared(d.mediaPlayer);
                }
                break;
            case 21:
                ((hbWordMain) target).audioIcon.setImageLevel(0);

                return;
            case 22:
                ((hbWordWrite) target).audioIcon.setImageLevel(0);

                break;
            case 23:
                ((PDMain) target).loadingBar.setVisibility(View.GONE);

                return;
            case 24:
                ((spokenMain) target).loadingBar.setVisibility(View.GONE);

                return;
            case 25:
                rhymeMain r = (rhymeMain) target;
                r.updateSeekBar(r.videoView.duration, 0);

                return;

            // 播放控制
            case 26:
                // The panel's page hides its loading bar, starts playback, takes focus and shows
                // its media controller right away.
                ShowPlayerPanelListener showPlayerPanelListener = (ShowPlayerPanelListener) target;
                showPlayerPanelListener.page.loadingBar.setVisibility(View.GONE);
                showPlayerPanelListener.page.videoView.start(); // 开始播放视频
                showPlayerPanelListener.page.videoView.requestFocus();
                showPlayerPanelListener.page.mediaController.show(); // 显示控制面板

                return;
            case 27:
                PhoneticMain i = (PhoneticMain) target;
                i.loadingBar.setVisibility(View.GONE);
                i.videoView.start(); // 开始播放视频
                i.videoView.requestFocus();
                // Playback is started and then paused at once, leaving the video ready at its
                // start with the controller visible for the user to resume.
                i.videoView.pause(); // 暂停播放
                i.mediaController.show();

                // The scroll view is returned to its top each time this video becomes prepared.
                i.scrollView.scrollTo(0, 0);

                return;
            case 28:
                PhoneticRead yulan = (PhoneticRead) target;
                yulan.loadingBar.setVisibility(View.GONE);
                yulan.videoView.start(); // 开始播放视频
                yulan.videoView.requestFocus();
                yulan.videoView.pause(); // 暂停播放
                yulan.mediaController.show();

                return;
            default:
                // Any unlisted type expects a YulanShowPlayerListener; its page starts playing
                // without showing a controller.
                YulanShowPlayerListener yulanShowPlayerListener = (YulanShowPlayerListener) target;
                yulanShowPlayerListener.page.loadingBar.setVisibility(View.GONE);
                yulanShowPlayerListener.page.videoView.start(); // 开始播放视频
                yulanShowPlayerListener.page.videoView.requestFocus();

                return;
        }

    }
}
