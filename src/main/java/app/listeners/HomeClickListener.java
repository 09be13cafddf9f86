package app.listeners;

import android.view.View;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;

/**
 * <p>Home action.</p>
 *
 * <p>Responds: plays click sound; navigates to the home page unless already there.</p>
 */
public final class HomeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public HomeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The click sound plays even when already on the home page.
        activity.playClickSound();
        // Skips navigating to the page already shown. fragment must not be null.
        if (!activity.fragment.imagePath.equals("HOME")) {
            activity.navController.navigate(R.id.id_home);
        }
    }
}
