/*
 * Routes MainActivity's toolbar menu, navigation drawer items and WeChat scan-authorisation
 * result: menu and drawer choices play the click sound and then navigate or open dialogs through
 * the activity, while a successful authorisation hands its code to a payment lookup.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

import app.dialog.AuthCallback;

public final class MainMenuListener implements Toolbar.OnMenuItemClickListener, AuthCallback, NavigationView.OnNavigationItemSelectedListener {
	public final MainActivity activity;
	
	public MainMenuListener(MainActivity activity) {
		this.activity = activity;
	}

    /**
     * 顶部主菜单项单击监听事件处理函数，执行首页、退出和购买。
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.playClickSound();
        // Items are matched by their displayed title text, so renaming a menu title stops its case
        // from firing; unmatched titles do nothing.
        switch (item.getTitle().toString()) {
            case "首页":
                activity.navController.navigate(R.id.id_home);
                break;
            case "退出":
                activity.showExitConfirm();
                break;
            case "购买":
                new BeforeMainDialog(activity).show();
                break;
        }
        return false;
    }

    /**
     * 实现NavigationView选定监听事件。
     *
     * @param navigationItem 导航子项。
     * @return 事件处理结果。
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem navigationItem) {
        activity.playClickSound();
        // The drawer closes and the item is checked before navigating; the false returned below
        // does not make NavigationView mark the item itself.
        activity.drawerLayout.closeDrawers();
        activity.navigationView.setCheckedItem(navigationItem);
        int itemId = navigationItem.getItemId();
        if (itemId == R.id.menu_sysinfo) {
            activity.navController.navigate(R.id.id_sysInfo);
        } else if (itemId == R.id.menu_productinfo) {
            activity.navController.navigate(R.id.id_productInfo);
        } else if (itemId == R.id.menu_selectbook) {
            // Book selection is skipped while bookId is -1, the same guard as the toolbar title
            // click.
            if (MainApp.adManager.bookId != -1) {
                activity.navController.navigate(R.id.id_selectBook);
            }
        } else if (itemId == R.id.menu_activateuse) {
            activity.navController.navigate(R.id.id_goBuy);
        } else if (itemId == R.id.menu_market) {
            activity.navController.navigate(R.id.id_AppMarket);
        } else if (itemId == R.id.menu_contactus) {
            activity.navController.navigate(R.id.id_contactus);
        }
        return false;
    }

    // 扫码微信认证回调函数。
    @Override
    public void onResult(OAuthErrCode errCode, String code) {
        if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
            ErrorBookRequest baseRequest = new ErrorBookRequest(activity);
            // The scanned authorisation code is passed with the fixed string "96" as the first
            // argument.
            baseRequest.findPayment(String.valueOf(96), code);
        } else {
            Toast.makeText(activity, "未正常扫码授权。", Toast.LENGTH_SHORT).show();
        }
    }
}
