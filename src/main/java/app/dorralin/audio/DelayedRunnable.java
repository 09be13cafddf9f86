/*
 * Runs one small UI or playback action on a target object, chosen by an integer code given at
 * construction. Two codes reschedule the same instance on a Handler. Code 8 reposts itself every
 * 27 ms in every branch, to track video playback against timed song items. Code 10 reposts itself
 * every 200 ms until a download query reports completion, failure or no row. The other codes run
 * once, and each expects target to be of one specific class, so a different class makes the cast
 * in run() throw ClassCastException.
 */
package app.dorralin.audio;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;

import com.cysaren.cz.Advert;
import com.cysaren.cz.R;
import com.cysaren.cz.aliapi.Alipayresult;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.games.gameCross;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.settings.sysInfo;
import com.cysaren.cz.qcode.Qcodepay;
import com.cysaren.app.utilitis.DownloadHelper;
import app.rhyme.ui.RecordClickListener;
import com.cysaren.cz.columns.song.SongItem;

import java.util.Locale;

/** Runs one of several small actions, chosen by {@link #type}, on {@link #target}. */
public class DelayedRunnable implements Runnable {
    /**
     * Selects the action in run(); 0, 1, 3, 5, 7 to 10 and 12 have their own cases, and any
     * other value does nothing.
     */
    public final int type;
    /**
     * Receiver of the action; its required class depends on type, for example an Activity for code
     * 1 and a View for code 3.
     */
    public final Object target;

    public DelayedRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        Object target = this.target;
        switch (this.type) {
            case 0:
                // The adapter is reached through the task's owner field, so the target for code 0
                // is the task object, not the adapter.
                DorralinAudioAdapter.togglePlayback(
                        (DorralinAudioAdapter) ((androidx.transition.DialogShowerTask) target).owner);
                return;
            case 1:
                ((Activity) target).finish();
                return;
            case 3:
                ((View) target).setEnabled(true);
                return;
            case 5:
                // Closes every activity tracked by the application, then opens the Advert screen
                // with hasadv set to 0, started from the result screen that is the target.
                MainApp.application.getClass();
                MainApp.finishAllActivities();
                Context resultScreen = (Alipayresult) target;
                Intent intent = new Intent(resultScreen.getApplicationContext(), Advert.class);
                intent.putExtra("hasadv", 0);
                resultScreen.startActivity(intent);
                return;
            case 7:
                MainApp.application.getClass();
                MainApp.finishAllActivities();
                // Same steps as code 5, but the target is the Qcodepay screen.
                Context payScreen = (Qcodepay) target;
                Intent intent2 = new Intent(payScreen.getApplicationContext(), Advert.class);
                intent2.putExtra("hasadv", 0);
                payScreen.startActivity(intent2);
                return;
            case 8: {
                rhymeMain rhyme = (rhymeMain) target;
                // Items are advanced only while the video is playing in mode 0 with no seek,
                // buffering, setup or result pending; otherwise the instance just reposts itself,
                // so this poll never stops on its own.
                if (rhyme.playMode == 0 && !rhyme.completed && !rhyme.videoView.released
                        && !rhyme.videoView.seeking && !rhyme.videoView.buffering
                        && !rhyme.pendingSetup && !rhyme.resultPending) {
                    int currentPos = rhyme.videoView.getCurrentPosition();
                    // With no timed items there is nothing to match, so only the seek bar is
                    // updated.
                    if (rhyme.itemCount <= 0) {
                        rhyme.updateSeekBar(rhyme.videoView.duration, currentPos);
                        rhyme.handler.postDelayed(this, 27L);
                        return;
                    }
                    if (rhyme.seekPending) {
                        int matchedIdx = -1;
                        for (int matchIdx = 0; matchIdx < rhyme.itemCount; ++matchIdx) {
                            // Finds the first item whose end lies after the current position; an
                            // end of 2.5 s gives 2500 ms, while an end below 0.001 s counts as the
                            // full video duration.
                            double endSec = ((SongItem) rhyme.items.get(matchIdx)).endTime;
                            int endMs = endSec < 0.001D
                                    ? rhyme.videoView.duration
                                    : (int) (endSec * 1000.0D);
                            if (currentPos < endMs) {
                                matchedIdx = matchIdx;
                                break;
                            }
                        }
                        // The seek counts as settled once the item found for the position equals
                        // currentIndex; until then no item switching happens.
                        if (rhyme.currentIndex == matchedIdx) {
                            rhyme.seekPending = false;
                            Log.i("Video", "Pos:" + currentPos + "Want:" + rhyme.currentIndex
                                    + "#####NOW:" + matchedIdx + "#######");
                        }
                        rhyme.updateSeekBar(rhyme.videoView.duration, currentPos);
                        rhyme.handler.postDelayed(this, 27L);
                        return;
                    }
                    SongItem nextItem = null;
                    int nextIdx = -1;
                    // Scans forward from the item after the current one and keeps the last item
                    // whose start is at or before the position: at 5200 ms with later starts of
                    // 4.0, 5.0 and 6.0 s, it stops at 6.0 and picks the 5.0 s item.
                    for (int pos = rhyme.currentIndex + 1; pos < rhyme.itemCount; ++pos) {
                        SongItem item = (SongItem) rhyme.items.get(pos);
                        double startSec = item.startTime;
                        if ((double) currentPos < startSec * 1000.0D) {
                            break;
                        }
                        nextItem = item;
                        nextIdx = pos;
                    }
                    if (nextItem != null && nextIdx != rhyme.currentIndex) {
                        // When a single item is playing and continuous reading is off, reaching
                        // the next item ends playback. The button shows play with tag 1 and the
                        // video pauses instead of moving on.
                        if (rhyme.itemPlaying && !rhyme.readTextContinue) {
                            rhyme.itemPlaying = false;
                            rhyme.completed = true;
                            rhyme.playButton.setImageResource(R.drawable.ic_bottom_play);
                            rhyme.playButton.setTag(1);
                            rhyme.videoView.pause();
                        } else {
                            Log.i("Video", "POS:" + currentPos + "GO:" + nextIdx + "###################");
                            rhymeMain.playItem(rhyme, nextIdx);
                        }
                    }
                    rhyme.updateSeekBar(rhyme.videoView.duration, currentPos);
                    rhyme.handler.postDelayed(this, 27L);
                    return;
                }
                rhyme.handler.postDelayed(this, 27L);
                return;
            }
            case 9: {
                androidx.transition.DialogShowerTask holder = (androidx.transition.DialogShowerTask) target;
                rhymeMain activity = ((RecordClickListener) holder.owner).activity;
                // Outside mode 1, fills the seek bar by passing waitDelay as both values, then
                // restores the record prompt text and icon level 1.
                if (activity.playMode != 1) {
                    activity.updateSeekBar(activity.waitDelay, activity.waitDelay);
                    ((RecordClickListener) holder.owner)
                                        .activity.recordText.setText("点击录音");
                    ((RecordClickListener) holder.owner)
                                        .activity.recordIcon.setImageLevel(1);
                }
                return;
            }
            case 10: {
                // Polls the download progress every 200 ms until it reaches 100%.
                sysInfo info = (sysInfo) target;
                DownloadHelper downloadHelper = info.downloadHelper;
                // Set to true when some row reports 100 or has failed, or when the cursor is empty;
                // otherwise polling continues.
                boolean data = false;
                downloadHelper.getClass();
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadHelper.downloadId);
                Cursor cursor = downloadHelper.downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    data = false;
                    for (; ; ) {
                        int totalCol = cursor.getColumnIndex("total_size");
                        long bytesSoFar = cursor.getLong(cursor.getColumnIndex("bytes_so_far"));
                        long total = cursor.getLong(totalCol);
                        // Percentage from the cursor's byte columns, rounded down by integer
                        // division: 512 of 2048 bytes gives 25.
                        int progress = (int) (bytesSoFar * 100L / total);
                        info.progressBar.setProgress(progress);
                        String message = String.format(Locale.CHINESE, "进度：%d%%", progress);
                        info.progressText.setText(message);
                        if (progress == 100) {
                            data = true;
                        }
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                            data = true;
                        }
                        // Every row of the query is visited, and the flag stays true once any row
                        // has set it.
                        if (cursor.isLast()) break;
                        cursor.moveToNext();
                    }
                } else {
                    data = true;
                }

                // The cursor is closed before deciding whether to poll again, so each tick runs a
                // fresh query.
                cursor.close();
                if (!data) {
                    info.updateHandler.postDelayed(this, 200L);
                }
                return;
            }
            case 12:
                ((gameCross) target).containerHeight = ((gameCross) target).gameView.getHeight();
                ((gameCross) target).containerWidth = ((gameCross) target).gameView.getWidth();
                return;
        }
    }
}
