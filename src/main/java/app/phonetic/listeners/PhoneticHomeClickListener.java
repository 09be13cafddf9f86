/*
 * Handles every click on the phonetic home screen. Three tab buttons switch between the vowel and
 * consonant layouts or request the intro entry. Any other clicked view is treated as a symbol cell
 * whose tag carries a category id. Depending on night mode, the ad-block flag or one of six
 * specific cell ids, it either requests that category and records a study note in shared
 * preferences, or shows a BeforeMainDialog instead.
 */
package app.phonetic.listeners;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.phonetic.PhoneticHome;
import com.cysaren.app.utilitis.ErrorBookRequest;

import app.listeners.AppUtils;
import app.listeners.BeforeMainDialog;

public final class PhoneticHomeClickListener implements View.OnClickListener {
    public final PhoneticHome phoneticHome;

    public PhoneticHomeClickListener(PhoneticHome phoneticHome) {
        this.phoneticHome = phoneticHome;
    }

    @Override
    public void onClick(View v) {
        PhoneticHome fragment = this.phoneticHome;
        if (v.getId() == R.id.yuanyin_bt || v.getId() == R.id.fuyin_bt || v.getId() == R.id.jieshao_bt) {
            if (v.getId() == R.id.yuanyin_bt) {
                fragment.vowelLayout.setVisibility(View.VISIBLE);
                fragment.consonantLayout.setVisibility(View.GONE);
                // The chosen tab gets colorPrimary and the other two get colorPrimaryDark, so only
                // one tab looks selected.
                fragment.consonantButton.setBackgroundColor(fragment.getResources().getColor(R.color.colorPrimaryDark));
                fragment.introButton.setBackgroundColor(fragment.getResources().getColor(R.color.colorPrimaryDark));
                fragment.yuanyinButton.setBackgroundColor(fragment.getResources().getColor(R.color.colorPrimary));
            } else if (v.getId() == R.id.fuyin_bt) {
                fragment.consonantLayout.setVisibility(View.VISIBLE);
                fragment.vowelLayout.setVisibility(View.GONE);
                fragment.yuanyinButton.setBackgroundColor(fragment.getResources().getColor(R.color.colorPrimaryDark));
                fragment.introButton.setBackgroundColor(fragment.getResources().getColor(R.color.colorPrimaryDark));
                fragment.consonantButton.setBackgroundColor(fragment.getResources().getColor(R.color.colorPrimary));
            } else if (v.getId() == R.id.jieshao_bt) {
                new ErrorBookRequest(fragment.activity).fetchOneWord(String.valueOf(138), "58480");
            }
        } else {
            // The tag must be a String with at least one "_"; the part after the first "_" becomes
            // categoryId, so "x_42" gives "42". A tag with no "_" throws
            // ArrayIndexOutOfBoundsException.
            fragment.categoryId = ((String) v.getTag()).split("_")[1];
            if (MainApp.adManager.nightMode || MainApp.isAdBlocked || v.getId() == R.id.tv_50435 || v.getId() == R.id.tv_50436 || v.getId() == R.id.tv_50437 || v.getId() == R.id.tv_50444  || v.getId() == R.id.tv_50445|| v.getId() == R.id.tv_50446 ) {
                new ErrorBookRequest(fragment.activity).fetchOneWord(String.valueOf(137), fragment.categoryId);

                // Opens the WSQSBXGNYYFiles preferences in mode 0 through AppUtils.getPrefsEditor.
                SharedPreferences.Editor preferences = AppUtils.getPrefsEditor(fragment.activity,"WSQSBXGNYYFiles",0);

                // The key ends with the activity's retryCount, so each count value keeps its own
                // entry, for example "ItemStudied3". The stored text quotes the clicked view's
                // label, so the view must be a TextView.
                preferences.putString("ItemStudied"+ fragment.activity.retryCount,"您学习了音标"+"“"+((TextView)v).getText().toString()+"”");
                // apply() commits the edit in the background without blocking the click.
                preferences.apply();
            } else {
                new BeforeMainDialog(fragment.activity).show();
            }

        }
    }
}
