/*
 * Flips the ContactUs expandable section between visible and gone on each click, pointing the
 * arrow up when it is open and down when it is closed.
 */
package app.dialog;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.login.ContactUs;

public final class ExpandToggleListener implements View.OnClickListener {

    public final ContactUs contactUs;

    public ExpandToggleListener(ContactUs contactUs) {
        this.contactUs = contactUs;
    }

    @Override
    public void onClick(View view) {
        ContactUs contactUs = this.contactUs;
        // 0 equals View.VISIBLE, so INVISIBLE counts as closed and a click on it opens the
        // section.
        if (contactUs.expandLayout.getVisibility() == 0) {
            contactUs.expandLayout.setVisibility(View.GONE);
            contactUs.expandArrow.setImageResource(R.drawable.ic_arrow_down);
        } else {
            contactUs.expandLayout.setVisibility(View.VISIBLE);
            contactUs.expandArrow.setImageResource(R.drawable.ic_arrow_up);
        }
    }
}
