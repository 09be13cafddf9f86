/*
 * Drives the ContactUs service-code row, whose codeView tag holds an Integer flag. With tag 0, a
 * click posts a signed servicecode request carrying device, SDK and book details plus a freshly
 * generated six-digit code. With any other tag, the click hides the code as six asterisks and
 * resets the tag to 0.
 */
package app.dialog;

import com.cysaren.app.utilitis.MiscUtils;

import android.os.Build;
import android.view.View;


import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.login.ContactUs;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.ErrorBookRequest;

import java.util.HashMap;
import java.util.Random;

public final class FetchServiceCodeListener implements View.OnClickListener {

    public final ContactUs contactUs;

    public FetchServiceCodeListener(ContactUs contactUs) {
        this.contactUs = contactUs;
    }

    @Override
    public void onClick(View view) {
        ContactUs contactUs = this.contactUs;
        // The tag must already be an Integer: a null tag throws on unboxing, and any other type
        // fails the cast.
        if (((Integer) contactUs.codeView.getTag()).intValue() == 0) {
            ErrorBookRequest request = new ErrorBookRequest(contactUs.context);
            HashMap params = AppUtils.mapOfPairs(
                    "funcid", String.valueOf(68),
                    "marketid", "E"
            );
            params.put("bookid", String.valueOf(MainApp.adManager.bookId));
            params.put("versdk", String.valueOf(Build.VERSION.SDK_INT));
            params.put("mobileinfo", MiscUtils.getSystemInfo());
            params.put("deviceid", MainApp.getAppDeviceId());
            // nextInt(899999) gives 0 to 899998, so adding 100000 yields 100000 to 999998, always
            // six digits.
            params.put("servcode", String.valueOf(new Random().nextInt(899999) + 100000));
            params.put("innerversion", "10003200");
            request.signRequest(params);
            request.mode = 1;
            request.url = "https://app.service.example/v3/Serve/servicecode";
            request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
            return;
        }
        // Resetting the tag to 0 makes the next click request a new code.
        contactUs.codeView.setText("******");
        contactUs.codeView.setTag(0);
        contactUs.codeArrow.setImageResource(R.drawable.ic_arrow_down);
    }
}
