/*
 * Builds a settings dialog that edits working copies of seven playback options. Child listeners
 * write into the public fields as controls change. The OK button saves the values to
 * SharedPreferences and hands them to the TaggedCallbackHandler with flag 1, while a cancel
 * reports flag 0 with zeros. The caller must set contentView on the dialog's window before showing
 * it.
 */
package com.cysaren.cz.columns.textbook;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;

import java.util.Locale;

// 此类实现自定义对话框，该对话框设定参数需要回调反馈给主界面
public final class TextSettingsDialog implements View.OnClickListener {

    public final Context context;
    public final TaggedCallbackHandler listener;
    public final Dialog dialog;
    public final View contentView;

    /**
     * Working copies of the options; the SpeedSeekListener, RadioCheckListener and
     * ItemCheckChangeListener instances write into these, and only OK persists them.
     */
    public int speed;
    public int readTime;
    public int textMode;
    public int loopMode;
    public boolean originalSound;
    public boolean showDetail;
    public boolean readContinue;

    public TextSettingsDialog(Context context, TaggedCallbackHandler listener,
                       int speed, int readTime, int textMode, int loopMode,
                       boolean originalSound, boolean showDetail, boolean readContinue) {
        this.context = context;
        this.listener = listener;
        this.contentView = View.inflate(context, R.layout.dialog_textsettings, null);
        this.dialog = new Dialog(this.context, R.style.DialogTools);
        Button btOK = this.contentView.findViewById(R.id.btOK);
        Button btCancel = this.contentView.findViewById(R.id.btCancel);
        SeekBar sbSpeed = this.contentView.findViewById(R.id.sbSpeed);
        TextView tvSpeed = this.contentView.findViewById(R.id.tvSpeed);
        SeekBar sbReadTime = this.contentView.findViewById(R.id.sbReadTime);
        TextView tvReadTime = this.contentView.findViewById(R.id.tvReadTime);
        RadioGroup rgText = this.contentView.findViewById(R.id.rgText);
        RadioGroup rgVoice = this.contentView.findViewById(R.id.rgVoice);
        RadioGroup rgLoop = this.contentView.findViewById(R.id.rgLoop);
        CheckBox cbDetail = this.contentView.findViewById(R.id.cbDetail);
        CheckBox cbContinue = this.contentView.findViewById(R.id.cbContinue);
        this.speed = speed;
        this.readTime = readTime;
        this.textMode = textMode;
        this.loopMode = loopMode;
        this.originalSound = originalSound;
        this.showDetail = showDetail;
        this.readContinue = readContinue;
        // The speed bar starts at 3, so progress 0 means speed 3 and speed 12 sets progress 9.
        sbSpeed.setProgress(speed - 3);
        // Speed is kept in tenths: 12 shows "语速：1.2" followed by the 稍快 band, and exactly 10 gives
        // 正常.
        String strSpeed = String.format(Locale.CHINESE, "语速：%.1f", (this.speed / 10.0));
        if (this.speed < 6)
            strSpeed = strSpeed.concat(" 很慢");
        else if (this.speed < 8)
            strSpeed = strSpeed.concat(" 较慢");
        else if (this.speed < 10)
            strSpeed = strSpeed.concat(" 稍慢");
        else if (this.speed == 10)
            strSpeed = strSpeed.concat(" 正常");
        else if (this.speed < 13)
            strSpeed = strSpeed.concat(" 稍快");
        else if (this.speed < 16)
            strSpeed = strSpeed.concat(" 较快");
        else strSpeed = strSpeed.concat(" 很快");
        tvSpeed.setText(strSpeed);
        // Read time is whole seconds starting at 1, so progress is readTime minus 1.
        sbReadTime.setProgress(this.readTime - 1);
        tvReadTime.setText(String.format(Locale.CHINESE, "跟读预留时长：%d秒", this.readTime));
        // Text mode 1 picks rbEn, 2 picks rbZh, and any other value rbENZH; loop mode 1 picks
        // rbUnit, 2 rbBook, otherwise rbSection.
        if (this.textMode == 1)
            rgText.check(R.id.rbEn);
        else if (this.textMode == 2)
            rgText.check(R.id.rbZh);
        else rgText.check(R.id.rbENZH);
        if (this.loopMode == 1)
            rgLoop.check(R.id.rbUnit);
        else if (this.loopMode == 2)
            rgLoop.check(R.id.rbBook);
        else rgLoop.check(R.id.rbSection);
        // true selects rbOrigin, false selects rbRecord.
        if (this.originalSound)
            rgVoice.check(R.id.rbOrigin);
        else rgVoice.check(R.id.rbRecord);
        cbDetail.setChecked(this.showDetail);
        cbContinue.setChecked(this.readContinue);
        // The last argument tells each shared listener class which value it edits, for example 0
        // for speed and 1 for read time.
        sbSpeed.setOnSeekBarChangeListener(new SpeedSeekListener(this, tvSpeed, 0));
        sbReadTime.setOnSeekBarChangeListener(new SpeedSeekListener(this, tvReadTime, 1));
        rgText.setOnCheckedChangeListener(new RadioCheckListener(this, 0));
        rgLoop.setOnCheckedChangeListener(new RadioCheckListener(this, 1));
        rgVoice.setOnCheckedChangeListener(new RadioCheckListener(this, 2));
        cbDetail.setOnCheckedChangeListener(new ItemCheckChangeListener(this, 0));
        cbContinue.setOnCheckedChangeListener(new ItemCheckChangeListener(this, 1));
        // Both buttons route to onClick here, which tells them apart by view id.
        btOK.setOnClickListener(this);
        btCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        Dialog dialog = this.dialog;
        if (viewId == R.id.btOK) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            SharedPreferences settings = this.context.getApplicationContext().getSharedPreferences
                    ("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("TextSpeed", this.speed);
            editor.putInt("ReadTime", this.readTime);
            editor.putInt("ShowTextMode", this.textMode);
            editor.putInt("LoopMode", this.loopMode);
            editor.putBoolean("OriginalSound", this.originalSound);
            editor.putBoolean("ShowTextDetail", this.showDetail);
            editor.putBoolean("ReadTextContinue", this.readContinue);
            editor.apply();
            // The first argument is 1 alongside the edited values; the cancel path below sends 0.
            listener.applyPlaybackSettings(1, this.speed, this.readTime, this.textMode,
                    this.loopMode, this.originalSound, this.showDetail, this.readContinue);
            dialog.dismiss();
        }//确认
        // After the confirm branch has dismissed the dialog, isShowing is false, so this block
        // runs only for other clicks while the dialog shows, such as Cancel, reporting flag 0 with
        // every value zeroed.
        if (dialog != null && dialog.isShowing()) {
            listener.applyPlaybackSettings(0, 0, 0, 0, 0,
                    false, false, false);
            dialog.dismiss();
        }//取消
    }
}
