/*
 * Handles a click on the advert's close control by setting the advert's fastExitFlag and does
 * nothing else.
 */
package app.listeners;

import android.view.View;

import com.cysaren.cz.Advert;

public final class AdvertCloseListener implements View.OnClickListener {
    public final Advert advert;

    public AdvertCloseListener(Advert activity) {
        advert = activity;
    }

    @Override
    public void onClick(View view) {
        advert.fastExitFlag = true;
    }
}
