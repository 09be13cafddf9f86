/*
 * Sends the user from the sayfast screen back to the phonetic home destination through the host
 * activity's navController.
 */
package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticSayfast;

public final class PhoneticSayfastHomeClick implements View.OnClickListener {
    public final PhoneticSayfast sayfast;

    public PhoneticSayfastHomeClick(PhoneticSayfast sayfast) {
        this.sayfast = sayfast;
    }

    @Override
    public void onClick(View view) {
        PhoneticSayfast fragment = this.sayfast;
        fragment.activity.navController.navigate(R.id.id_phonetichome);
    }
}
