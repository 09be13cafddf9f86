/*
 * Builds and shows the translation input-language dialog. A LanguageSettingsDialog handles OK and
 * Cancel, and a LanguageCheckListener watches the radio group. Both share the same pending
 * selection, and only OK writes the choice back to the fragment.
 */
package app.translate.listeners;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.translate.TranslateFragment;

public final class TranslateSettingsClick implements View.OnClickListener {
    public final TranslateFragment fragment;

    public TranslateSettingsClick(TranslateFragment f) {
        fragment = f;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = fragment.activity;

        FragmentHolder fh = new FragmentHolder(fragment);

        int originalLanguage = fragment.inputLanguage;

        LanguageSettingsDialog settingsDialog = new LanguageSettingsDialog();
        settingsDialog.host = fh;

        // 创建对话框视图
        View dialogView = View.inflate(activity, R.layout.dialog_translatesettings, null);
        Dialog dialog = new Dialog(activity, R.style.DialogTools);
        settingsDialog.dialog = dialog;

        Button okButton = dialogView.findViewById(R.id.btOK);
        Button cancelButton = dialogView.findViewById(R.id.btCancel);
        RadioGroup languageGroup = dialogView.findViewById(R.id.rgLanguage);
        LinearLayout mode = dialogView.findViewById(R.id.llMode);
        // The mode row in the layout is hidden, so this dialog offers only the language choice.
        mode.setVisibility(View.GONE);
        // Set before check(), so the pending value starts at the current language; the listener is
        // attached after the first check, so that check does not call it.
        settingsDialog.selectedLanguage = originalLanguage;

        if (originalLanguage == 1)
            languageGroup.check(R.id.rbZH);
        else if (originalLanguage == 2)
            languageGroup.check(R.id.rbEn);
        else
            languageGroup.check(R.id.rbAuto);

        TextView tips = dialogView.findViewById(R.id.tvLanguage);

        languageGroup.setOnCheckedChangeListener(new LanguageCheckListener(settingsDialog, tips));

        // 设置监听器
        okButton.setOnClickListener(settingsDialog);
        cancelButton.setOnClickListener(settingsDialog);

        // 显示对话框
        if (dialog.getWindow() != null) {
            dialog.getWindow().setContentView(dialogView);

            // 设置窗口尺寸
            Window window = dialog.getWindow();
            int displayWidth = MainApp.reserved;
            // The width is 88% of MainApp.reserved, so 1000 gives 880 pixels; the height wraps the
            // content.
            window.setLayout((int) (displayWidth * 0.88), ViewGroup.LayoutParams.WRAP_CONTENT);

            // The dialog is not cancelable, so it closes only through OK or Cancel.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
