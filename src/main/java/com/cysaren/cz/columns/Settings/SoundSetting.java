package com.cysaren.cz.columns.Settings;

import app.base.core.ui.BaseFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaren.cz.MainApp;
import com.cysaren.cz.R;

/**
 * These switches turn the general sound and the letter sound on or off. Each change takes effect
 * in memory at once and is also saved.
 */
public class SoundSetting extends BaseFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "SoundSetting";
        layoutResId = R.layout.fragment_soundsetting;
        View view = inflater.inflate(R.layout.fragment_soundsetting, container, false);
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Switch swSound = (Switch) rootView.findViewById(R.id.swSound);
        // The stored state is set before the listener is attached, so filling in the switch does
        // not save anything or play a sound.
        swSound.setChecked(MainApp.config.audioEnabled);
        swSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The config field is updated first for immediate effect, while apply() writes the
                // preference in the background.
                MainApp.config.audioEnabled = isChecked;
                SharedPreferences sharedPreferences = activity.getApplicationContext()
                        .getSharedPreferences("HechiXGNShares", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("OpenAudio", isChecked);
                editor.apply();
                // The click sound plays only when sound is turned on, which gives audible
                // confirmation.
                if (isChecked) {
                    activity.playClickSound();
                }
            }
        });
        Switch swLetterSound = (Switch) rootView.findViewById(R.id.swLetterSound);
        swLetterSound.setChecked(MainApp.config.letterSoundEnabled);
        swLetterSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This switch always plays the click, whichever way it is flipped.
                activity.playClickSound();
                MainApp.config.letterSoundEnabled = isChecked;
                SharedPreferences sharedPreferences = activity.getApplicationContext()
                        .getSharedPreferences("HechiXGNShares", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("LetterSound", isChecked);
                editor.apply();
            }
        });
        ImageView ivBack = (ImageView) rootView.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playClickSound();
                activity.navController.navigate(R.id.navigation_settings);
            }
        });
    }
}
