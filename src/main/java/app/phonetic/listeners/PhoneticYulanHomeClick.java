/*
 * Sends the user from the yulan screen back to the phonetic home destination through the
 * activity's navController.
 */
package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticYulan;

public final class PhoneticYulanHomeClick implements View.OnClickListener {
    public final PhoneticYulan yulan;

    public PhoneticYulanHomeClick(PhoneticYulan yulan) {
        this.yulan = yulan;
    }

    @Override
    public void onClick(View view) {
        yulan.activity.navController.navigate(R.id.id_phonetichome);
    }
}
