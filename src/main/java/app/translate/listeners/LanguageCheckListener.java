/*
 * Keeps the settings dialog's pending language in step with its radio group and updates the hint
 * text; the choice is stored only when the dialog's OK button is pressed.
 */
package app.translate.listeners;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysaren.cz.R;

public final class LanguageCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final LanguageSettingsDialog settingsDialog;
    public final TextView hintView;

    public LanguageCheckListener(LanguageSettingsDialog sd, TextView v) {
        settingsDialog = sd;
        hintView = v;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        final TextView hint = hintView;
        final LanguageSettingsDialog dialog = settingsDialog;

        // Codes: English is 2 and Chinese is 1; any other checked id, including auto, maps to 0.
        if (checkedId == R.id.rbEn) {
            dialog.selectedLanguage = 2;
            hint.setText("输入语言为英语。");
        } else if (checkedId == R.id.rbZH) {
            dialog.selectedLanguage = 1;
            hint.setText("输入语言为汉语");
        } else {
            dialog.selectedLanguage = 0;
            hint.setText("语音、图片输入时尽量不要使用自动。");
        }
    }

}
