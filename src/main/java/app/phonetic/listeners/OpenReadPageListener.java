/*
 * On click, navigates from the PhoneticMain page to the id_phoneticread destination through the
 * host activity's navController.
 */
package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticMain;

public final class OpenReadPageListener implements android.view.View.OnClickListener {
    public final PhoneticMain page;

    public OpenReadPageListener(PhoneticMain page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.activity.navController.navigate(R.id.id_phoneticread);
    }
}
