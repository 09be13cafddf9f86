/*
 * When clicked, reads the shared ad manager's page style and, only if it exists with a positive
 * error code, sends an addWordToBook request and stores the returned request on the owning
 * Dictionary.
 */
package com.cysaren.cz.columns;

import android.view.View;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;

// Starts an ErrorBookRequest request when a result with a positive code is present
public final class BuyClickListener2 implements View.OnClickListener {
    public final Dictionary dictionary;
    public BuyClickListener2(Dictionary owner) {
        this.dictionary = owner;
    }
    @Override
    public void onClick(View v) {
        TranslationResult result = MainApp.adManager.pageStyle;
        if ((result != null) && (result.errorCode > 0)) {
            Object singleExecutor = ErrorBookRequest.singleExecutor;
            Dictionary owner = this.dictionary;
            MainActivity activity = owner.activity;
            // Every argument is passed as a string, so an error code of 5 and a book id of 12 go
            // out as "5" and "12".
            owner.requestResult = new ErrorBookRequest(activity).addWordToBook(String.valueOf(72), "1", String.valueOf(MainApp.adManager.pageStyle.errorCode), "0", String.valueOf(MainApp.adManager.bookId));
        }
    }
}
