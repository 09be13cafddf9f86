/*
 * Confirms the paid record picked in a SelectUserDialog. It stores that record's user id and
 * current book, then posts the record's openid and this device's id to the saveuserinfo endpoint
 * on a background executor, with a LoginResponseHandler in mode 2 receiving the reply. Without a
 * selection it shows a failure toast. Either way the dialog is closed afterwards.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import app.data.ReaderState;
import com.cysaren.cz.MainActivity;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.LoginResponseHandler;

import java.util.HashMap;

import app.dialog.PayItems.SelectUserDialog;
import app.listeners.AppUtils;

public final class ConfirmLoginListener implements View.OnClickListener {
    public final SelectUserDialog holder;

    public ConfirmLoginListener(SelectUserDialog selectUserDialog) {
        this.holder = selectUserDialog;
    }

    @Override
    public void onClick(View view) {
        SelectUserDialog suDialog = this.holder;
        boolean hasItems = suDialog.hasItems;
        MainActivity activity = suDialog.activity;

        if (hasItems && suDialog.selectedItem != null) {
            // The request is sent only while MainActivity is registered in the app's activity
            // stack; otherwise the click just closes the dialog.
            MainActivity mainActivity = (MainActivity) MainApp.activityStack.get("com.cysaren.cz.MainActivity");
            if (mainActivity != null) {
                // selectedItem.type is stored as the user id, and selectedItem.count is stored as
                // the current book.
                MainApp.settings.setUserId(activity, suDialog.selectedItem.type);
                ReaderState.saveCurBook(activity, suDialog.selectedItem.count);
                ErrorBookRequest request = new ErrorBookRequest(new LoginResponseHandler(2, this));
                HashMap params = AppUtils.mapOfPairs("funcid", String.valueOf(151), "openid", suDialog.selectedItem.openId);
                params.put("deviceid", MainApp.getAppDeviceId());
                // signRequest runs only once the map holds funcid, openid and deviceid.
                request.signRequest(params);
                request.mode = 1;
                request.url = "https://app.service.example/v3/Serve/saveuserinfo";
                request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
            }
        } else {
            Toast.makeText(activity, "您没有选择付费记录，登录失败。", Toast.LENGTH_LONG).show();
        }
        // Dismissal follows both branches, so the dialog closes even when no request was made.
        Dialog dialogToDismiss = suDialog.dialog;
        if (dialogToDismiss.isShowing()) {
            dialogToDismiss.dismiss();
        }
    }
}
