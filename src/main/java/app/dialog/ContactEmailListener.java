/*
 * Toggles the email section of ContactUs. A click on an open section collapses it and turns the
 * arrow down. A click on a closed section asks ErrorBookRequest to fetch HTML file 109, named by
 * the report_file string.
 */
package app.dialog;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.login.ContactUs;
import com.cysaren.app.utilitis.ErrorBookRequest;

public final class ContactEmailListener implements View.OnClickListener {

    public final ContactUs contactUs;

    public ContactEmailListener(ContactUs contactUs) {
        this.contactUs = contactUs;
    }

    @Override
    public void onClick(View view) {
        ContactUs contactUs = this.contactUs;
        // 0 is View.VISIBLE; this handler never sets emailLayout visible itself.
        if (contactUs.emailLayout.getVisibility() == 0) {
            contactUs.emailLayout.setVisibility(View.GONE);
            contactUs.emailArrow.setImageResource(R.drawable.ic_arrow_down);
            return;
        }
        ErrorBookRequest request = new ErrorBookRequest(contactUs.context);
        String str = contactUs.getString(R.string.report_file);
        request.fetchHtmlFile(String.valueOf(109), str);
    }
}
