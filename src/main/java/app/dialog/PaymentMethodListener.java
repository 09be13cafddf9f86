/*
 * Handles a LoginDialog button like BackClickListener7, but starts a QR flow instead of launching
 * activities. After the same agreement check and email marker, the WeChat choice posts a signed
 * qrcode request whose response goes to the hosting context. The Alipay choice opens a
 * QrLoginDialog directly. The LoginDialog is dismissed only after one of these has begun.
 */
package app.dialog;

import com.cysaren.app.utilitis.MiscUtils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.reveal.LoginDialog;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.ResponseListener;

import java.util.HashMap;

import app.dialog.PayItems.QrLoginDialog;

public final class PaymentMethodListener implements View.OnClickListener {

    public final LoginDialog holder;
    public final boolean agreed;
    /**
     * Must be an object implementing ResponseListener, because the WeChat branch casts it to that
     * type.
     */
    public final android.content.Context context;
    public final CheckBox agreeBox;

    public PaymentMethodListener(LoginDialog loginDialog, boolean isChecked, CheckBox checkBox, Context context) {
        this.holder = loginDialog;
        this.agreed = isChecked;
        this.agreeBox = checkBox;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        LoginDialog dialog = this.holder;
        boolean isAgreed = this.agreed;
        Context context = this.context;
        CheckBox checkBox = this.agreeBox;

        // When agreed is false, the live checkbox decides; if it is unticked, only a toast is
        // shown.
        if (!isAgreed && !checkBox.isChecked()) {
            Toast.makeText((Context) dialog.holder, "请先阅读《隐私政策》和《许可协议》，并勾选“同意”。", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isAgreed) {
            // Uses the same marker scheme: "ReLogin" when agreement came earlier, "FakeLogin"
            // otherwise, each followed by eight random characters.
            MainApp.settings.email = "ReLogin" + MiscUtils.generateRandomString(8);
        } else {
            MainApp.settings.email = "FakeLogin" + MiscUtils.generateRandomString(8);
        }
        int i = ((RadioGroup) dialog.tertiary).getCheckedRadioButtonId();
        if (i == R.id.rbWX) {
            // Throws ClassCastException if context does not implement ResponseListener.
            ErrorBookRequest errorBookRequest = new ErrorBookRequest((ResponseListener) context);
            String TEST = String.valueOf(95);
            HashMap hashMap = new HashMap();
            hashMap.put("funcid", TEST);
            // The map holds only funcid 95 when it is signed.
            errorBookRequest.signRequest(hashMap);
            errorBookRequest.mode = 1;
            errorBookRequest.url = "https://app.service.example/v3/WXpay/qrcode";
            String[] params = new String[0];
            errorBookRequest.executeOnExecutor(ErrorBookRequest.cachedExecutor, params);
        } else if (((RadioGroup) dialog.tertiary).getCheckedRadioButtonId() == R.id.rbALI) {
            // Built with only a context, passing null for the other four arguments.
            QrLoginDialog qrCodeDialog = new QrLoginDialog(this.context, null, null, null, null);
            qrCodeDialog.show();
        } else {
            Toast.makeText(context, "请选择登录方式。", Toast.LENGTH_SHORT).show();
            // Returns before dismissal so the user can still choose a method.
            return;
        }
        Dialog dialog2 = (Dialog) dialog.primary;
        if (dialog2.isShowing()) {
            dialog2.dismiss();
        }
    }
}
