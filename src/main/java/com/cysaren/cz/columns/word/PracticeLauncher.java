/*
 * Shows a settings dialog built from MainApp.settings. The constructor copies the four current
 * values into its own fields and hands this launcher to the seek-bar and switch listeners, using
 * index 0 or 1 to tell each pair apart. launch must run after construction to show the dialog.
 * onClick copies the fields back into MainApp.settings and the preferences only for OK. Any other
 * button just dismisses, so changes made in the open dialog are dropped.
 */
package com.cysaren.cz.columns.word;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

import java.util.Locale;

/**
 * The word-study settings dialog: the pause between words and how often each word is read in the
 * auto-play mode, letter-by-letter spelling sound and auto-next. The values are kept in the
 * session (sessionId, version, loggedIn, remember) and the preferences only when OK is pressed.
 */
public final class PracticeLauncher implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;
    public final View view;
    /**
     * Working copies of the settings while the dialog is open; only the OK branch of onClick
     * writes them back.
     */
    public int readInterval;
    public int repeatCount;
    public boolean optionOne;
    public boolean optionTwo;

    @SuppressLint("InflateParams")
    public PracticeLauncher(MainActivity activity) {
        this.activity = activity;
        view = View.inflate(activity, R.layout.dialog_wordsettings, null);
        dialog = new Dialog(activity, R.style.DialogTools);
        readInterval = MainApp.settings.sessionId;
        // The repeat bar shows repeatCount minus one, so a stored 0 is raised to 1; otherwise the
        // bar would get a progress of -1.
        repeatCount = Math.max(1, MainApp.settings.version);
        optionOne = MainApp.settings.loggedIn;
        optionTwo = MainApp.settings.remember;

        TextView intervalText = (TextView) view.findViewById(R.id.tvInterval);
        TextView repeatText = (TextView) view.findViewById(R.id.tvRepeat);
        SeekBar intervalBar = (SeekBar) view.findViewById(R.id.sbInterval);
        SeekBar repeatBar = (SeekBar) view.findViewById(R.id.sbRepeat);
        Switch letterSwitch = (Switch) view.findViewById(R.id.swLetterSound);
        Switch autoNextSwitch = (Switch) view.findViewById(R.id.swAutoNext);
        intervalText.setText(String.format(Locale.CHINESE, "读音间隔：%d秒", readInterval));
        repeatText.setText(String.format(Locale.CHINESE, "重复次数：%d次", repeatCount));
        // The interval bar runs from 0 to 10 and its progress equals the seconds shown.
        intervalBar.setMax(10);
        intervalBar.setProgress(readInterval);
        // The repeat bar holds the count minus one, so progress 0 to 4 means 1 to 5 times; for
        // example, 3 times sits at progress 2.
        repeatBar.setMax(4);
        repeatBar.setProgress(repeatCount - 1);
        // Index 0 is passed for the interval bar and 1 for the repeat bar, with the label each one
        // updates.
        intervalBar.setOnSeekBarChangeListener(new WordSettingSeekListener(this, intervalText, 0));
        repeatBar.setOnSeekBarChangeListener(new WordSettingSeekListener(this, repeatText, 1));
        letterSwitch.setChecked(optionOne);
        autoNextSwitch.setChecked(optionTwo);
        letterSwitch.setOnCheckedChangeListener(new CheckChangeListener(this, 0));
        autoNextSwitch.setOnCheckedChangeListener(new CheckChangeListener(this, 1));
        ((Button) view.findViewById(R.id.btOK)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btCancel)).setOnClickListener(this);
    }

    /** Shows the dialog, 88% of the screen wide; only its buttons close it. */
    public void launch() {
        // Without a window the dialog is never shown and nothing else happens.
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setContentView(view);
        // For example, a MainApp.reserved of 1080 gives 950, because the cast truncates 950.4.
        dialog.getWindow().setLayout((int) (MainApp.reserved * 0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View button) {
        if (button.getId() == R.id.btOK) {
            MainApp.settings.sessionId = readInterval;
            MainApp.settings.version = repeatCount;
            MainApp.settings.loggedIn = optionOne;
            MainApp.settings.remember = optionTwo;
            // Mode 0 is the private mode. MainApp.settings was already updated above, so readers
            // see the new values before apply finishes writing them.
            SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences(MainApp.PUBLIC_SP_NAME, 0).edit();
            editor.putInt(MainApp.AUTO_NEXT_INTERVAL_KEY, readInterval);
            editor.putInt(MainApp.AUTO_NEXT_REPEAT_KEY, repeatCount);
            editor.putBoolean(MainApp.LETTER_SOUND_KEY, optionOne);
            editor.putBoolean(MainApp.AUTO_NEXT_KEY, optionTwo);
            editor.apply();
        }
        // Both OK and Cancel close the dialog here.
        dialog.dismiss();
    }
}
