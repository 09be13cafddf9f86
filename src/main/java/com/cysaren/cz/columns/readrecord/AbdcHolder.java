package com.cysaren.cz.columns.readrecord;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.CompletionDispatcher2;
import adapter.PreparedHandler;
import app.data.OrderRecord;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

import java.io.File;

/**
 * The spelling card of the memorise-words page: the meaning, phonetic and the word's clips are
 * shown but not the word; the user spells it in mind and may peek ("点此偷看"), which shows the
 * word for three seconds (ExerciseTimer kind 0). Closing it releases the player and the timer.
 */
public final class AbdcHolder implements View.OnClickListener {
    public final MainActivity activity;
    public final OrderRecord wordInfo;
    public final Dialog dialog;
    public final View view;
    public final TextView peekView;
    public MediaPlayer mediaPlayer;
    public ExerciseTimer peekTimer;
    public int lastPlayId;

    public AbdcHolder(Context context, OrderRecord wordInfo) {
        this.activity = (MainActivity) context;
        this.wordInfo = wordInfo;
        this.view = View.inflate(context, R.layout.dialog_abdcspell, null);
        this.dialog = new Dialog(context, R.style.DialogTools);
        // Kind 1 of the shared dismiss listener releases the player and cancels the timer.
        this.dialog.setOnDismissListener(new AudioClickListener3(1, this));

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new PreparedHandler(5, this));
        mediaPlayer.setOnCompletionListener(new CompletionDispatcher2(5, this));

        ((TextView) view.findViewById(R.id.tvWordcn)).setText(Html.fromHtml(wordInfo.product.replace("|", "<br>")));
        ((TextView) view.findViewById(R.id.tvPhonetic)).setText(wordInfo.trackingNo);
        peekView = (TextView) view.findViewById(R.id.tvSpy);
        peekView.setText("点此偷看");
        peekView.setOnClickListener(new RevealClickListener(this));
        peekTimer = new ExerciseTimer(0, this);

        PlayAudioClickListener audioListener = new PlayAudioClickListener(this);
        String audioDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/";
        setAudio((ImageView) view.findViewById(R.id.ivAudio0), audioDir + wordInfo.orderId, audioListener);
        setAudio((ImageView) view.findViewById(R.id.ivAudio1), audioDir + wordInfo.createdAt, audioListener);
        view.findViewById(R.id.btBack).setOnClickListener(this);
    }

    /** An icon plays its clip only when the file is there; its path is the tag. */
    private static void setAudio(ImageView icon, String path, View.OnClickListener listener) {
        File file = new File(path);
        if (file.exists() && file.isFile() && file.length() > 0) {
            icon.setTag(path);
            icon.setImageLevel(1);
            icon.setOnClickListener(listener);
            icon.setEnabled(true);
        } else {
            icon.setImageLevel(0);
            icon.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btBack) {
            dialog.dismiss();
        }
    }
}
