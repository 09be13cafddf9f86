/*
 * Builds an info dialog from the dialog_infor layout and reports button taps to a
 * ProgressCallback. The constructor shapes the layout by mode. Mode 3 swaps the message for a text
 * input. Mode 12 shows a linkable, scrollable message with only a back button. Other modes show
 * confirm and cancel. show() sets the content and a width relative to MainApp.reserved. Each tap
 * maps the button to a code, passes it with the mode to the callback and then dismisses the
 * dialog.
 */
package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

public final class TipDialog implements View.OnClickListener {

    public final Dialog dialog;
    public final ProgressCallback callback;
    public final EditText inputText;
    public final View view;
    /**
     * Only 3 and 12 change the layout, and only 12 changes the width.
     */
    public final int mode;
    public final TextView messageView;
    public final Button okButton;

    public TipDialog(Context context, String message, String title, int mode, ProgressCallback callback) {

        this.callback = callback;
        this.mode = mode;
        this.dialog = new Dialog(context, R.style.DialogTools);
        this.view = LayoutInflater.from(context).inflate(R.layout.dialog_infor, null);
        this.messageView = this.view.findViewById(R.id.tvDetail);
        TextView titleView = this.view.findViewById(R.id.tvTitle);
        this.inputText = this.view.findViewById(R.id.edText);
        Button okButton = this.view.findViewById(R.id.btOK);
        Button cancelButton = this.view.findViewById(R.id.btCancel);
        Button closeButton = this.view.findViewById(R.id.btClose);
        this.okButton = okButton;
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        closeButton.setText("关闭");
        // The message is parsed as HTML, so its tags render. Its links become tappable only in
        // mode 12.
        this.messageView.setText(Html.fromHtml(message));
        titleView.setText(title);
        if (mode == 3) {
            this.messageView.setVisibility(View.GONE);
            this.inputText.setHint("请填写文本");
        } else {
            this.inputText.setVisibility(View.GONE);
        }
        // OK is made invisible rather than gone, so it still takes space. The message's parent
        // must be a ScrollView, or the cast in the layout listener throws.
        if (mode == 12) {
            closeButton.setVisibility(View.GONE);
            okButton.setVisibility(View.INVISIBLE);
            cancelButton.setText("返回");
            this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
            // Registered only in mode 12: caps the message's scroll area at 60% of the screen height.
            this.messageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new com.cysaren.cz.columns.readrecord.BackClickListener7((android.widget.ScrollView) this.messageView.getParent(), 3));
        } else {
            okButton.setText("确认");
            cancelButton.setText("取消");
        }
    }

    public final void show() {
        // Nothing is shown if the dialog has no window.
        if (this.dialog != null && this.dialog.getWindow() != null) {
            this.dialog.getWindow().setContentView(this.view);
            if (this.mode == 12) {
                // Width is a fraction of MainApp.reserved: with 1080, mode 12 gives (int)(1080 ×
                // 0.95) = 1026 and other modes give 950. -2 is WRAP_CONTENT for the height.
                this.dialog.getWindow().setLayout((int) ((double) MainApp.reserved * 0.95), -2);
            } else {
                this.dialog.getWindow().setLayout((int) ((double) MainApp.reserved * 0.88), -2);
            }
            // Cancelling with the back key closes the dialog without calling the callback.
            this.dialog.setCancelable(true);
            this.dialog.show();
        }
    }

    @Override
    public void onClick(View clicked) {
        // OK maps to 1, cancel to 0, and the close button, the only other registered view, to 2.
        int which = clicked.getId();
        if (which == R.id.btOK) {
            which = 1;
        } else if (which == R.id.btCancel) {
            which = 0;
        } else {
            which = 2;
        }

        if (this.callback != null) {
            this.inputText.getText().toString();
            this.callback.onProgress(which, this.mode);
        }

        // Dismissal runs after the callback on every tap, including OK in mode 3.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

    }
}
