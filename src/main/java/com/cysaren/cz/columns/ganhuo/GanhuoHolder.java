package com.cysaren.cz.columns.ganhuo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.AudioClickListener3;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;

import java.io.File;

import adapter.CompletionDispatcher2;
import adapter.PreparedHandler;
import app.dispatch2.DispatchTask;

/**
 * The timed quiz card of a class lesson. When playback reaches a card's time the lesson pauses and
 * execute() shows the card: its question, its pictures and sounds from the lesson folder, a sound
 * button, and a "点击提示" line that shows the hint for a few seconds when tapped. Closing the card
 * tells the callback, which resumes the lesson. kind is 0 on the lesson screen (classMain) and 1
 * in full screen (FullScreenClass).
 */
public final class GanhuoHolder {
    public static final String HINT_PROMPT = "点击提示";
    /** How long a shown hint stays before the prompt comes back. */
    public static final long HINT_MILLIS = 5000L;

    public final Context context;
    public final PageItem page;
    public final DelayedRunnable callback;
    public final int kind;
    public final String lessonDir;

    public Dialog dialog;
    public View view;
    public int width;
    public int height;
    public View hintGroup;
    public TextView hintText;
    public ImageView audioIcon;
    public MediaPlayer player;
    public ExerciseTimer countdown;

    public GanhuoHolder(Context context, PageItem page, DelayedRunnable callback, int kind) {
        this.context = context;
        this.page = page;
        this.callback = callback;
        this.kind = kind;
        this.lessonDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/lesson/";
    }

    /** The question part of the card: before '^' for types 1 and 2, the detail for type 3. */
    public final String questionText() {
        String text = page.content == null ? "" : page.content;
        switch (page.type) {
            case 1:
            case 2: {
                int i = text.indexOf("^");
                return i > 0 ? text.substring(0, i) : text;
            }
            case 3:
                return page.detail;
            default:
                return text;
        }
    }

    /** Shows the card. */
    public final void execute() {
        view = View.inflate(context, R.layout.dialog_ganhuo, null);
        dialog = new Dialog(context, R.style.DialogTools);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        if (TextUtils.isEmpty(page.remark)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(page.remark);
        }
        ((TextView) view.findViewById(R.id.tvQuestion)).setText(questionText());

        player = new MediaPlayer();
        player.setOnCompletionListener(new CompletionDispatcher2(11, this));
        player.setOnPreparedListener(new PreparedHandler(9, this));

        // Pictures are shown in order; sounds in the list become small play buttons.
        LinearLayout parts = (LinearLayout) view.findViewById(R.id.llQuestions);
        if (!TextUtils.isEmpty(page.fileNames)) {
            for (String name : page.fileNames.split("\r\n")) {
                String path = lessonDir + name.trim();
                if (name.trim().length() == 0 || !new File(path).isFile()) {
                    continue;
                }
                ImageView part = new ImageView(context);
                String lower = name.toLowerCase();
                if (lower.endsWith(".mp3") || lower.endsWith(".wav") || lower.endsWith(".m4a")) {
                    part.setImageResource(R.drawable.ic_playdd);
                    part.setTag(path);
                    part.setOnClickListener(new TagAudioClickListener(this));
                    parts.addView(part, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    part.setImageBitmap(BitmapFactory.decodeFile(path));
                    part.setAdjustViewBounds(true);
                    parts.addView(part, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        audioIcon = (ImageView) view.findViewById(R.id.ivAudio);
        if (!TextUtils.isEmpty(page.mediaFileName) && new File(lessonDir + page.mediaFileName).isFile()) {
            audioIcon.setTag(0);
            audioIcon.setImageResource(R.drawable.ic_playdd);
            audioIcon.setOnClickListener(new AudioToggleListener(this, lessonDir + page.mediaFileName, audioIcon));
        } else {
            audioIcon.setVisibility(View.GONE);
        }

        // Cards without a hint show no hint line.
        hintGroup = view.findViewById(R.id.llHint);
        hintText = (TextView) view.findViewById(R.id.tvHint);
        boolean hasHint = page.type == 3 || page.type == 4
                || ((page.type == 1 || page.type == 2) && page.content != null && page.content.indexOf("^") > 0);
        if (hasHint) {
            hintText.setText(HINT_PROMPT);
            hintGroup.setOnClickListener(new HintClickListener(this));
            countdown = new ExerciseTimer(this, HINT_MILLIS, 9);
        } else {
            hintGroup.setVisibility(View.GONE);
        }

        Button close = (Button) view.findViewById(R.id.btOK);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setOnDismissListener(new AudioClickListener3(3, this));
        dialog.show();
        view.post(new DispatchTask(11, new GanhuoSeekHolder(this)));
    }

    /** Called when the card has closed: frees the player and lets the lesson go on. */
    public final void finish() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        callback.advanceSlide();
    }
}
