/*
 * Handles the OK and Cancel buttons of the translation settings dialog. host must be set before OK
 * is clicked, and either button dismisses the dialog when it is showing.
 */
package app.translate.listeners;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.translate.TranslateFragment;

import app.listeners.AppUtils;

public final class LanguageSettingsDialog implements View.OnClickListener {
    public int selectedLanguage;
    public FragmentHolder host;
    public Dialog dialog;

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // OK copies the pending language to the fragment, saves it as InputLanguage together with
        // AIMode 0, then refreshes the language labels.
        if (id == R.id.btOK) {
            int lan = selectedLanguage;
            final TranslateFragment frag = host.fragment;
            frag.inputLanguage = lan;
            SharedPreferences.Editor prefs = AppUtils.getPrefsEditor(frag.activity,"WSQSBXGNYYFiles",0);
            prefs.putInt("InputLanguage", frag.inputLanguage);
            prefs.putInt("AIMode", 0);
            prefs.apply();
            frag.updateLanguageLabels();
        }
        // else id == R.id.btCancel (do nothing, just dismiss)
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
