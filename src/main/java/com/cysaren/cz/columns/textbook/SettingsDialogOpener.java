/*
 * Opens the text settings dialog prefilled with the textbook's current playback options and
 * switches the settings button to its disabled drawable; the dialog reports back through a
 * TaggedCallbackHandler tagged 11 that wraps this opener.
 */
package com.cysaren.cz.columns.textbook;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;

// 定义功能选项按钮的点击事件
public final class SettingsDialogOpener implements View.OnClickListener {
    public final TextbookMain textbook;
    public final Button settingsButton;

    public SettingsDialogOpener(TextbookMain textbook, Button buttonTools) {
        this.textbook = textbook;
        this.settingsButton = buttonTools;
    }

    @Override
    public void onClick(View v) {
        TextbookMain textbook = this.textbook;
        Drawable drawableDis = textbook.getResources().getDrawable(R.drawable.ic_settings_dis);
        this.settingsButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableDis, null, null);//放置在控件的顶部
        TextSettingsDialog dialog = new TextSettingsDialog(textbook.activity, new TaggedCallbackHandler(11,
                this), textbook.textSpeed, textbook.readTime, textbook.showTextMode,
                textbook.loopMode, textbook.originalSound, textbook.showTextDetail,
                textbook.readTextContinue);
        Dialog mDialog = dialog.dialog;
        // The dialog is shown only when it and its window exist, with the content view set on the
        // window directly.
        if (mDialog != null && mDialog.getWindow() != null) {
            mDialog.getWindow().setContentView(dialog.contentView);
            // Width is 88% of MainApp.reserved, so 1000 gives 880 pixels; height wraps the
            // content.
            mDialog.getWindow().setLayout((int) (MainApp.reserved * 0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not cancelable, so back presses do not close it and only its OK or Cancel buttons
            // dismiss it.
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }
}
