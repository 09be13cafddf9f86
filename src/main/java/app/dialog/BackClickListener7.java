/*
 * Handles the login button of a LoginDialog. The click is blocked until the agreement box is
 * ticked or agreement was already given. It then tags MainApp.settings.email with a random login
 * marker, starts the WeChat or Alipay activity chosen in the dialog's radio group, and closes the
 * dialog. The started activity reports back to the host activity's onActivityResult under request
 * code 12 for WeChat or 13 for Alipay.
 */
package app.dialog;

import com.cysaren.app.utilitis.MiscUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.reveal.LoginDialog;
import com.cysaren.cz.R;
import com.cysaren.cz.aliapi.Alifind;
import com.cysaren.cz.application.MainApp;
import app.listeners.AppUtils;
import com.cysaren.cz.wxapi.WXEntryActivity;

public final class BackClickListener7 implements View.OnClickListener {

    public final LoginDialog loginDialog;
    /**
     * True when agreement was already given, in which case the checkbox is not consulted.
     */
    public final boolean agreed;
    public final CheckBox agreeBox;
    public final Context context;

    public BackClickListener7(LoginDialog loginDialog, boolean agreed, CheckBox agreeBox, Context context) {
        this.loginDialog = loginDialog;
        this.agreed = agreed;
        this.agreeBox = agreeBox;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        LoginDialog loginDialog = this.loginDialog;
        boolean isAgreed = this.agreed;
        Context context = this.context;

        // Returns before touching settings or the dialog, so a refused click leaves the dialog
        // open.
        if (!isAgreed && !agreeBox.isChecked()) {
            Toast.makeText((Context) loginDialog.holder, "请先阅读《隐私政策》和《许可协议》，并勾选“同意”。", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isAgreed) {
            // The prefix records whether agreement came earlier ("ReLogin") or not ("FakeLogin"),
            // and eight random characters follow it.
            MainApp.settings.email = "ReLogin" + MiscUtils.generateRandomString(8);
        } else {
            MainApp.settings.email = "FakeLogin" + MiscUtils.generateRandomString(8);
        }

        // tertiary is cast to the RadioGroup holding the WeChat and Alipay choices.
        int checkedId = ((RadioGroup) loginDialog.tertiary).getCheckedRadioButtonId();
        if (checkedId == R.id.rbWX) {
            Intent intent = new Intent(context, WXEntryActivity.class);
            ((Activity) context).startActivityForResult(intent, 12);
        } else if (((RadioGroup) loginDialog.tertiary).getCheckedRadioButtonId() == R.id.rbALI) {
            Intent intent = new Intent(context, Alifind.class);
            ((Activity) context).startActivityForResult(intent, 13);
        } else {
            Toast.makeText(context, "请选择登录方式。", Toast.LENGTH_SHORT).show();
            // With no method chosen, this return keeps the dialog open so the user can pick one.
            return;
        }

        // Reached only after an activity was started.
        Dialog dialog = (Dialog) loginDialog.primary;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
