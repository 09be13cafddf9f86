/*
 * Click handler for the main page that navigates straight to the word-list destination, with no
 * click sound first.
 */
package app.dorralin.audio;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.dorralin.hbMain;

public final class MainWordListClick implements View.OnClickListener {
    public final hbMain mainPage;

    public MainWordListClick(hbMain mp) {
        mainPage = mp;
    }

    @Override
    public final void onClick(View v) {
        mainPage.activity.navController.navigate(R.id.id_huibenwordlist);
    }

}
