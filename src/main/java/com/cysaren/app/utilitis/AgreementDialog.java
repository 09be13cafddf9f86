/*
 * Builds a modal agreement dialog whose body is HTML text, then sizes and displays it in show().
 * The constructor picks the layout from dialogType. Type 1 gets the policy layout with an agree
 * and a reject button, and any other value gets the license layout with only an agree button.
 * Reject goes through GoBackClickListener2, which closes the dialog and exits the app. The
 * constructor must run before show(), since show() puts the inflated contentView into the dialog's
 * window.
 */
package com.cysaren.app.utilitis;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

/**
 * Dialog showing the privacy policy (type 1) or the license (other types).
 */

public final class AgreementDialog {
    public final Dialog dialog;
    public final View contentView;
    /**
     * Kept so show() can switch on it; the constructor treats 1 as policy and every other value as
     * license.
     */
    public final int dialogType;

    public AgreementDialog(int dialogType, Context context, String content) {
        this.dialogType = dialogType;
        switch (dialogType) {
            case 1:
                dialog =new Dialog(context, R.style.DialogTools);
                View inflate =LayoutInflater. from(context).inflate(R.layout.dialog_policy,null);
                contentView = inflate;
                Drawable logo = context.getResources().getDrawable(R.drawable.logo_bar);
                int size = context.getResources().getDimensionPixelSize(R.dimen.App_size_dp28);
                if (logo != null) {
                    // setCompoundDrawables draws with the drawable's own bounds, so without this
                    // call the logo would have no size; here it becomes a square of the 28dp
                    // dimension in pixels.
                    logo.setBounds(0, 0, size, size);
                }
                ((TextView)inflate.findViewById(R.id.tvTitle)).setCompoundDrawables(logo, null, null,null);
                TextView tvPolicy = inflate.findViewById(R.id.tvPolicy);
                // Lets the TextView scroll long text by itself; Html.fromHtml then turns the
                // content string's markup into styled text.
                tvPolicy.setMovementMethod(ScrollingMovementMethod.getInstance());
                tvPolicy.setText(Html.fromHtml(content));
                ((Button)inflate.findViewById(R.id.btAgree)).setOnClickListener(new DismissOnClickListener(this));
                ((Button)inflate. findViewById(R.id.btReject)).setOnClickListener(new GoBackClickListener2(this));
                break;
            default:
                dialog =new Dialog(context, R.style.DialogTools);
                View inflate1 =LayoutInflater. from(context).inflate(R.layout.dialog_license,null);
                contentView = inflate1;
                Drawable logo1 = context.getResources().getDrawable(R.drawable.logo_bar);
                int size1 = context.getResources().getDimensionPixelSize(R.dimen.App_size_dp28);
                if (logo1 != null) {
                    logo1.setBounds(0, 0, size1, size1);
                }
                ((TextView)inflate1.findViewById(R.id.tvTitle)).setCompoundDrawables( logo1, null, null, null );
                TextView tvLicense =inflate1.findViewById(R.id.tvLicense);
                tvLicense.setMovementMethod(ScrollingMovementMethod.getInstance());
                tvLicense.setText(Html.fromHtml(content));
                ((Button)inflate1.findViewById(R.id.btAgree)).setOnClickListener(new DismissOnClickListener(this));
                break;
        }
    }

    /**
     * Both branches do the same: install contentView, size the window to 88% of MainApp.reserved
     * by 88% of MainApp.sessionCount, let the back key cancel it, and show it. The cast truncates,
     * so reserved 1080 gives a width of 950 (0.88 × 1080 = 950.4). Nothing happens if the dialog
     * has no window.
     */
    public final void show() {
        switch (this.dialogType) {
            case 0:
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setContentView(contentView);
                    dialog.getWindow().setLayout((int) (0.88d * MainApp.reserved), (int) (0.88d * MainApp.sessionCount));
                    dialog.setCancelable(true);
                    dialog.show();
                }
                break;
            default:
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setContentView(contentView);
                    dialog.getWindow().setLayout((int) (0.88d * MainApp.reserved), (int) (0.88d * MainApp.sessionCount));
                    dialog.setCancelable(true);
                    dialog.show();
                    break;
                }
                break;
        }
    }
}
