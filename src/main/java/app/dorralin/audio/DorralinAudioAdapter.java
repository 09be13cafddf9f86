/*
 * Backs a list of sentence rows, each a SettingsRecord, and drives three audio paths from them.
 * getView binds each row's text, highlights the row at selectedIndex and shows score icons only
 * for rows that qualify, attaching listeners that receive the adapter and the row position.
 * playCurrent plays the selected row's audio through recordPlayer, from a local cache or a proxied
 * stream. togglePlayback plays or pauses item.theme through player, and recordSelected records
 * through the shared recorder, with a timer bounding the take. The row flags vibrate and autoPlay
 * carry recording and playback state into the next redraw, and releasePlayers frees all four
 * resources.
 */
package app.dorralin.audio;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import adapter.CompletionDispatcher;
import adapter.CompletionDispatcher2;
import androidx.transition.DialogShowerTask;
import app.data.CategoryNode;
import app.data.SettingsRecord;
import com.cysaren.app.utilitis.Constants;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.dorralin.hbMain;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 音频记录列表适配器
 */
public final class DorralinAudioAdapter extends BaseAdapter {


    /**
     * Rows shown by the list; the instance passed in is kept as is, so code that changes it must
     * call notifyDataSetChanged to redraw.
     */
    public final ArrayList<SettingsRecord> items;
    public final hbMain main;
    public final CategoryNode controller;
    public final LayoutInflater inflater;
    /**
     * Assigned by recordSelected from Constants.shared; releasePlayers releases it and clears the
     * field.
     */
    public AudioRecorder recorder;
    /**
     * Plays a row's theme source for togglePlayback and is kept between taps, so a second tap can
     * pause it.
     */
    public MediaPlayer player;
    /**
     * Plays a row's audio for playCurrent and is reused through reset() rather than recreated on
     * each call.
     */
    public MediaPlayer recordPlayer;
    /**
     * Bounds the length of a recording; recordSelected starts it and releasePlayers cancels it.
     */
    public ExerciseTimer timer;
    /**
     * Index of the highlighted row, or -1 for none; playCurrent turns -1 into 0, and
     * recordSelected does nothing while it is out of range.
     */
    public int selectedIndex = -1;

    public DorralinAudioAdapter(hbMain ma, Context context, ArrayList<SettingsRecord> list, CategoryNode dorralinController) {
        super();
        this.main = ma;
        this.items = list;
        this.controller = dorralinController;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // New views are inflated and their children looked up once; recycled views reuse the
        // holder stored as the tag, so every view state below must be set again on each bind.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_hbtext, parent, false);
            holder = new ItemViewHolder();
            holder.titleView = convertView.findViewById(R.id.tv1);
            holder.subtitleView = convertView.findViewById(R.id.tv2);
            holder.favIcon = convertView.findViewById(R.id.iv_s1);
            holder.extraIcon = convertView.findViewById(R.id.iv_s2);
            holder.playIcon = convertView.findViewById(R.id.iv_s4);
            holder.shareIcon = convertView.findViewById(R.id.iv_s5);
            holder.starIcon = convertView.findViewById(R.id.iv_s6);
            holder.actionIcon = convertView.findViewById(R.id.hf_iv);
            holder.itemLayout = convertView.findViewById(R.id.ll1);
            holder.scoreLayout = convertView.findViewById(R.id.score_ll);
            holder.recordIcon = convertView.findViewById(R.id.record_iv);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final SettingsRecord item = items.get(position);
        holder.titleView.setText(item.font);
        holder.subtitleView.setText(item.sound);
        // Only the selected row gets the accent colour; the else branch turns recycled views back
        // to black.
        if (selectedIndex == position) {
            holder.titleView.setTextColor(this.main.getResources().getColor(R.color.colorAccentDark));
        } else {
            holder.titleView.setTextColor(Color.BLACK);
        }

        // vibrate marks a row that is being recorded: its record button shows pause and its play
        // button is hidden, though the score block below shows that button again when the row has
        // a score.
        if (item.vibrate) {
            holder.recordIcon.setImageResource(R.drawable.ic_pause_primary);
            holder.actionIcon.setVisibility(View.GONE);
        } else {
            holder.recordIcon.setImageResource(R.drawable.ic_record);
        }

        // A score shows only when theme is non-empty and both darkMode and pinned are true;
        // otherwise the five icons keep their space (INVISIBLE) while the score row and play
        // button are removed (GONE).
        if (TextUtils.isEmpty(item.theme) || !item.darkMode || !item.pinned) {
            // 无录音评分：隐藏评分图标
            holder.favIcon.setVisibility(View.INVISIBLE);
            holder.extraIcon.setVisibility(View.INVISIBLE);
            holder.playIcon.setVisibility(View.INVISIBLE);
            holder.shareIcon.setVisibility(View.INVISIBLE);
            holder.starIcon.setVisibility(View.INVISIBLE);
            {
                holder.scoreLayout.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.GONE);
            }
        } else {
            // 显示朗读评分
            holder.favIcon.setVisibility(View.GONE);
            holder.extraIcon.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);
            holder.shareIcon.setVisibility(View.GONE);
            holder.starIcon.setVisibility(View.GONE);
            // All five icons start GONE, so each threshold branch unhides exactly three; for
            // example, timeoutSec 75 fails the 80 test, passes 60, and shows play, share and fav.
            if (item.timeoutSec >= 80) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.shareIcon.setVisibility(View.VISIBLE);
                holder.starIcon.setVisibility(View.VISIBLE);
            } else if (item.timeoutSec >= 60) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.shareIcon.setVisibility(View.VISIBLE);
                holder.favIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.favIcon.setVisibility(View.VISIBLE);
                holder.extraIcon.setVisibility(View.VISIBLE);
            }
            {
                holder.scoreLayout.setVisibility(View.VISIBLE);
                holder.actionIcon.setVisibility(View.VISIBLE);
                // autoPlay follows togglePlayback's state, so this button shows pause while that
                // row's audio is playing.
                if (item.autoPlay) {
                    holder.actionIcon.setImageResource(R.drawable.ic_pause_primary);
                } else {
                    holder.actionIcon.setImageResource(R.drawable.ic_play);
                }
                // This listener is attached only to scored rows; in unscored rows the icon is
                // GONE, so a listener left from recycling cannot be tapped.
                holder.actionIcon.setOnClickListener(new BackClickListener7(this, position));
            }
        }
        // Listeners are replaced on every bind, so a recycled view always acts on its current
        // position.
        holder.itemLayout.setOnClickListener(new ItemSelectListener(this, position));
        holder.recordIcon.setOnClickListener(new RecordClickListener(this, position));
        return convertView;
    }


    /**
     * Stops anything still playing, then frees both players, the recorder and the timer, and nulls
     * each field so the next play or record call builds fresh objects. Every part is checked for
     * null, so it can be called when some were never created.
     */
    public final void releasePlayers() {
        if (this.player != null) {
            if (this.player.isPlaying()){
                this.player.stop();
            }
            this.player.release();
            this.player = null;
        }
        if (this.recordPlayer != null) {
            if (recordPlayer.isPlaying()){
                this.recordPlayer.stop();
            }
            this.recordPlayer.release();
            this.recordPlayer = null;
        }
        if (this.recorder != null) {
            this.recorder.release();
            this.recorder = null;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public final void playCurrent() {
        // recordPlayer is created on first use and otherwise reset to the idle state, which
        // setDataSource requires.
        if (this.recordPlayer == null) {
            MediaPlayer mediaPlayer = new MediaPlayer();this.recordPlayer = mediaPlayer;
        } else {
            this.recordPlayer.reset();
        }

        Exception e ;
        try {

            // With nothing selected, playback starts at the first row, and the refresh makes that
            // row's highlight appear.
            if (this.selectedIndex == -1) {
                this.selectedIndex = 0;
            }
            notifyDataSetChanged();
            SettingsRecord item = items.get(this.selectedIndex);

            // The cache name joins the cache directory, the current book id and the row's region;
            // for example, bookId 7 and region "s3" give videoCacheDir + "7_s3".
            String cacheName = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + item.region;

            final File file = new File(cacheName);
            // A non-empty cached file is preferred; a missing or empty one falls back to streaming
            // language plus region through the proxy.
            if (file.exists() && file.length() > 0)  {
                this.recordPlayer.setDataSource(cacheName);
            } else {
                // When language or region is empty, no source is set, so prepare throws, and the
                // catch below prints the error without playing anything.
                if (!TextUtils.isEmpty(item.language)
                        && !TextUtils.isEmpty(item.region))
                {
                    // Appends with "&", so the url (language) is expected to already carry a query string.
                    String url = item.language + "&filename=" + item.region;
                    String ppUrl = MainApp.getProxy().getProxyUrl(url);
                    this.recordPlayer.setDataSource(ppUrl) ;

                }
            }
            this.recordPlayer.setOnCompletionListener(new CompletionDispatcher2(24,this));
            // prepare is synchronous, so a streamed source blocks the calling thread until the
            // player is ready.
            this.recordPlayer.prepare();
            this.recordPlayer.start();
        } catch (Exception e2) {
            e = e2;
            e.printStackTrace();
        }
    }

    /**
     * Plays or pauses the selected row's theme source through player, keeping item.autoPlay in
     * step with it for the play button icon.
     */
    public static void togglePlayback(DorralinAudioAdapter adapter) {
        if (adapter.selectedIndex < adapter.items.size()) {
            final SettingsRecord item = adapter.items.get(adapter.selectedIndex);
            IOException e2;
            // There are three states: with no player yet, one is created; a playing player is
            // paused and the method returns; a paused or finished one is reset, so the next tap
            // restarts from the beginning rather than resuming.
            if (adapter.player == null) {
                MediaPlayer mediaPlayer = new MediaPlayer();adapter.player = mediaPlayer;

            } else if (adapter.player.isPlaying()) {
                adapter.player.pause();
                item.autoPlay = false;
                adapter.notifyDataSetChanged();
                return;
            } else {
                adapter.player.reset();

            }

            try {
                adapter.player.setDataSource(item.theme);
                adapter.player.setOnCompletionListener(new CompletionDispatcher(adapter, item, 5));
                // autoPlay is set and the list redrawn before prepare, so the pause icon appears
                // at once; an IOException sets it back.
                item.autoPlay = true;
                adapter.notifyDataSetChanged();
                adapter.player.prepare();
                adapter.player.start();
            } catch (IOException e3) {
                e2 = e3;
                e2.printStackTrace();
                item.autoPlay = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Records the selected row (the microphone is granted): {dirName}{userId}_{page}_{row}, ended
     * by the timer or a second tap; DialogShowerTask kind 10 then makes the wav and asks for its score.
     */
    public final void recordSelected() {
        // Does nothing once the host page has stopped or when no valid row is selected.
        if (this.main.stopped || this.selectedIndex < 0 || this.selectedIndex >= this.items.size()) {
            return;
        }
        SettingsRecord item = this.items.get(this.selectedIndex);
        // Both players are stopped first, so no playback runs during the recording.
        if (this.player != null && this.player.isPlaying()) {
            this.player.stop();
        }
        if (this.recordPlayer != null && this.recordPlayer.isPlaying()) {
            this.recordPlayer.stop();
        }
        // vibrate makes getView show the pause icon on this row's record button.
        item.vibrate = true;
        notifyDataSetChanged();
        // Key example: user u1 on page 3, row 2 gives u1_3_2, which is then appended to the page's
        // dirName.
        String key = MainApp.settings.userId + "_" + this.main.pageIndex + "_" + this.selectedIndex;
        String path = this.main.dirName + key;
        this.recorder = Constants.shared;
        this.recorder.record(path, new DialogShowerTask(this, path, item, key, 10));
        this.recorder.start();
        // 2 s plus one per 12 characters of the sentence.
        this.timer = new ExerciseTimer(this, (2 + item.font.length() / 12) * 1000L, 21);
        // The duration above uses integer division: a 30-character sentence gives (2 + 2) * 1000 =
        // 4000 ms, while an 11-character one gets only 2000 ms.
        this.timer.start();
    }

}
