/*
 * Builds and wires up a modal dialog for reading one order record aloud: it inflates the layout,
 * fills the text views from the record, and enables two playback icons only when their audio files
 * exist under the current book's audio folder. A third path names the user's own recording. Every
 * playback tap goes through one shared ItemSelectListener, which reads each view's tag as a file
 * path. The MediaPlayer, recorder and countdown timer live in public fields so the listeners can
 * use them, and the dismiss listener releases them and sets dismissed.
 */
package com.cysaren.cz.columns.readrecord;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import adapter.CompletionDispatcher;
import app.data.OrderRecord;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.AudioRecorder;

import java.io.File;
import java.util.Locale;

public final class AbdcRecordDialog implements View.OnClickListener {
    public final OrderRecord record;
    public final MainActivity activity;
    public final Dialog dialog;
    public boolean dismissed;
    public final View dialogView;
    public MediaPlayer player;
    public AudioRecorder recorder;
    public CountdownTimer countdownTimer;
    public final TextView wordEnView;
    public final ImageView audio0Icon;
    public final ImageView audio1Icon;
    public final TextView recordText;
    public final ImageView playRecordIcon;
    public final ImageView recordIcon;
    public final TextView scoreView;
    public final TextView commentView;
    public int state; // 0表示开始, 3表示播放状态
    public int lastClickedId;
    public boolean recordPending;
    public boolean recordFailed;
    /**
     * Seconds after which recording stops, as the hint says; set once in the constructor from the
     * length of the customer text.
     */
    public final int autoCloseSeconds;

    public AbdcRecordDialog(Context ctx, OrderRecord record) {
        this.activity = (MainActivity) ctx;
        this.record = record;
        this.dialogView = View.inflate(ctx, R.layout.dialog_abdcread, null);
        this.dialog = new Dialog(ctx, R.style.DialogTools);
        this.dismissed = false;
        // Kind 0 selects the dismiss branch for this dialog, which releases the player, stops the
        // recorder and cancels the timer.
        this.dialog.setOnDismissListener(new AudioClickListener3( 0,this));

        Button back_button = this.dialogView.findViewById(R.id.btBack);
        ScrollView msb = this.dialogView.findViewById(R.id.svContent);

        back_button.setOnClickListener(this);
        // Runs once after the first layout to cap the height of the scroll area.
        msb.getViewTreeObserver().addOnGlobalLayoutListener
                (new BackClickListener7( msb, 0));

        this.player = new MediaPlayer();

        this.wordEnView = dialogView.findViewById(R.id.tvWorden);
        TextView wordCnView = dialogView.findViewById(R.id.tvWordcn);
        TextView phonetic = dialogView.findViewById(R.id.tvPhonetic);
        this.audio0Icon = dialogView.findViewById(R.id.ivAudio0);
        this.audio1Icon = dialogView.findViewById(R.id.ivAudio1);
        final RelativeLayout playrecordRow = dialogView.findViewById(R.id.rlPlayRecord);
        final RelativeLayout recordRow = dialogView.findViewById(R.id.rlRecord);
        final TextView playrecordTv = dialogView.findViewById(R.id.tvPlayrecordText);
        this.recordText = dialogView.findViewById(R.id.tvRecordText);
        this.playRecordIcon = dialogView.findViewById(R.id.ivPlayrecord);
        this.recordIcon = dialogView.findViewById(R.id.ivRecord);
        this.scoreView = dialogView.findViewById(R.id.tvScore);
        this.commentView = dialogView.findViewById(R.id.tvComment);

        ItemSelectListener il = new ItemSelectListener(this);
        this.wordEnView.setText(record.customer);
        // Each "|" in the product text becomes an HTML line break, so "a|b" shows as two lines.
        wordCnView.setText(Html.fromHtml(record.product.replace("|", "<br>")));
        phonetic.setText(record.trackingNo);

        // Integer division: a 30-character customer string gives 30/12 + 2 = 4 seconds, and an
        // empty one gives 2.
        autoCloseSeconds = record.customer.length() / 12 + 2;
        String hint = String.format(Locale.CHINESE,"点击录音，%d秒后自动结束", autoCloseSeconds);
        recordText.setText(hint);
        state = 0;

        // The icon is clickable only when the file exists and is non-empty; its tag then carries
        // the path that ItemSelectListener plays.
        String temp = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + record.orderId;
        File f2 = new File(temp);
        if (!f2.exists() || !f2.isFile() || f2.length() <= 0) {
            audio0Icon.setImageLevel(0);
            audio0Icon.setEnabled(false);
        } else {
            audio0Icon.setTag(temp);
            audio0Icon.setImageLevel(1);
            audio0Icon.setOnClickListener(il);
            audio0Icon.setEnabled(true);
        }

        // Same check for the second audio file, which is named by the record's createdAt value.
        temp = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + record.createdAt;
        f2 = new File(temp);
        if (!f2.exists() || !f2.isFile() || f2.length() <= 0) {
            audio1Icon.setImageLevel(0);
            audio1Icon.setEnabled(false);
        } else {
            audio1Icon.setTag(temp);
            audio1Icon.setImageLevel(1);
            audio1Icon.setOnClickListener(il);
            audio1Icon.setEnabled(true);
        }

        // The recording path is tagged on the row, its label and its icon whether or not the file
        // exists yet, so a recording made later becomes playable; ItemSelectListener checks that
        // the file exists when it is tapped.
        temp = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" +
                MainApp.settings.userId + "_" + record.quantity + ".wav";
        f2 = new File(temp);
        if (!f2.exists() || !f2.isFile() || f2.length() <= 0) {
            playRecordIcon.setImageLevel(0);
        } else {
            playRecordIcon.setImageLevel(1);
        }
        playrecordRow.setTag(temp);
        playrecordRow.setOnClickListener(il);
        playrecordTv.setTag(temp);
        playrecordTv.setOnClickListener(il);
        playRecordIcon.setOnClickListener(il);
        playRecordIcon.setTag(temp);

        // Tapping the record row goes through its own listener, not ItemSelectListener.
        recordRow.setOnClickListener(new RecordPermissionClickListener(this));

        // The completion handler gets the same hint text that recordText shows.
        this.player.setOnCompletionListener(new CompletionDispatcher( this, hint,1));
    }

    /**
     * Sets an icon back to level 1 only when it is enabled, its tag is a path of at least three
     * characters, and that file exists with non-zero length; otherwise the icon stays as it is.
     */
    public static void applyLevelIfCached(ImageView icon) {
        if (icon == null || !icon.isEnabled()) return;
        String path = (String) icon.getTag();
        if (path == null || path.length() < 3) return;
        File f = new File(path);
        if (!f.exists() || !f.isFile() || f.length() <= 0) return;
        icon.setImageLevel(1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btBack) {
            dialog.dismiss();
        }
    }

}
