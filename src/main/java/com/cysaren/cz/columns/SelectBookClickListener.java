/*
 * Opens the book selection screen when a user id is known; otherwise it shows a long toast asking
 * to reopen the app and exits.
 */
package com.cysaren.cz.columns;

import android.view.View;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

public final class SelectBookClickListener implements View.OnClickListener{
    public final HomeFragment fragment;

    public SelectBookClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View param1View) {
        // Zero or negative ids count as missing user information.
        if (MainApp.settings.userId > 0) {
            this.fragment.activity.navController.navigate(R.id.id_selectBook);
        } else {
            Toast.makeText(this.fragment.activity, "用户信息丢失，请重新打开App。", Toast.LENGTH_LONG).show();
            MainApp.exitApp();
        }
    }
}
