/*
 * Builds the sound settings screen: it inflates the layout, then fills three switches and two seek
 * bars from the shared MainApp.settings values. Each control is handed a listener that gets this
 * fragment and a distinct index, and each seek bar listener also gets the text view that shows its
 * value. A back arrow leads to the id_sysInfo destination.
 */
package com.cysaren.cz.columns.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.settings.SoundSeekBarListener;
import app.settings.SoundSettingCheckListener;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.R;

/**
 * These switches turn the general sound, the letter sound and automatic next on or off; the seek
 * bars set the interval and the repeat count of automatic reading. Each change takes effect in
 * memory at once and is also saved.
 */
public class SoundSetting extends BaseMainFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "SoundSetting";
        View view = inflater.inflate(R.layout.fragment_soundsetting, container, false);
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the title bar from the font name held by MainApp.adManager and this screen's title
        // text.
        activity.updateTitleBar(MainApp.adManager.fontName, "声音设置");
        Switch swSound = (Switch) rootView.findViewById(R.id.swSound);
        swSound.setChecked(MainApp.settings.openAudio);
        // Each switch is set from settings before its listener is attached, so the starting state
        // never reaches the listener; the three switches pass indices 0, 1 and 2 in turn.
        swSound.setOnCheckedChangeListener(new SoundSettingCheckListener(this, 0));
        Switch swLetterSound = (Switch) rootView.findViewById(R.id.swLetterSound);
        // The letter-sound switch reads settings.loggedIn, and auto next reads settings.remember.
        swLetterSound.setChecked(MainApp.settings.loggedIn);
        swLetterSound.setOnCheckedChangeListener(new SoundSettingCheckListener(this, 1));
        Switch swAutoNext = (Switch) rootView.findViewById(R.id.swAutoNext);
        swAutoNext.setChecked(MainApp.settings.remember);
        swAutoNext.setOnCheckedChangeListener(new SoundSettingCheckListener(this, 2));
        // Interval in seconds and repeat count (progress + 1) of automatic reading.
        TextView tvInterval = (TextView) rootView.findViewById(R.id.tvInterval);
        SeekBar sbInterval = (SeekBar) rootView.findViewById(R.id.sbInterval);
        // Progress runs 0 to 10 and equals settings.sessionId directly; for example, 3 gives
        // progress 3 and a label of 3 seconds.
        sbInterval.setMax(10);
        sbInterval.setProgress(MainApp.settings.sessionId);
        tvInterval.setText(String.format(java.util.Locale.CHINESE, "读音间隔：%d秒", MainApp.settings.sessionId));
        sbInterval.setOnSeekBarChangeListener(new SoundSeekBarListener(this, tvInterval, 0));
        TextView tvRepeat = (TextView) rootView.findViewById(R.id.tvRepeat);
        SeekBar sbRepeat = (SeekBar) rootView.findViewById(R.id.sbRepeat);
        sbRepeat.setMax(4);
        // Settings.version is shown on a 0 to 4 bar as version minus one, floored at 0: version 3
        // gives progress 2, while version 0 gives progress 0 and a label of 1 via Math.max(1,
        // ...).
        sbRepeat.setProgress(Math.max(0, MainApp.settings.version - 1));
        tvRepeat.setText(String.format(java.util.Locale.CHINESE, "重复次数：%d次", Math.max(1, MainApp.settings.version)));
        sbRepeat.setOnSeekBarChangeListener(new SoundSeekBarListener(this, tvRepeat, 1));
        ImageView ivBack = (ImageView) rootView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the click sound before navigating away.
                activity.playClickSound();
                activity.navController.navigate(R.id.id_sysInfo);
            }
        });
    }
}
