/*
 * Builds a settings dialog with two switches and OK and Cancel buttons. The switches report their
 * changes to ToggleCheckListener instances tagged 0 and 1, show() displays the dialog, and onClick
 * saves both flags only on OK and dismisses the dialog on either button.
 */
package app.dorralin.audio;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

/**
 * The picture-book word settings dialog: letter-by-letter spelling sound (primaryEnabled, pref
 * "HBLetterSound") and the spinning picture (secondaryEnabled, pref "HBWordAnimate"). The
 * switches are written to the preferences only when OK is pressed.
 */
public final class ToggleSettings implements View.OnClickListener {
    public final Context context;
    public final Dialog dialog;
    public final View view;
    public boolean primaryEnabled;
    public boolean secondaryEnabled;

    public ToggleSettings(Context context, boolean letterSound, boolean wordAnimate) {
        this.context = context;
        view = View.inflate(context, R.layout.dialog_abdcsettings, null);
        dialog = new Dialog(context, R.style.DialogTools);
        // The flags start from the values passed in, so pressing OK without touching a switch
        // writes those same values back.
        primaryEnabled = letterSound;
        secondaryEnabled = wordAnimate;
        Switch letterSwitch = (Switch) view.findViewById(R.id.swLetterSound);
        Switch animateSwitch = (Switch) view.findViewById(R.id.swWordAnimate);
        // The switches are checked before their listeners are attached, so these initial
        // setChecked calls do not reach ToggleCheckListener.
        letterSwitch.setChecked(letterSound);
        animateSwitch.setChecked(wordAnimate);
        letterSwitch.setOnCheckedChangeListener(new ToggleCheckListener(this, 0));
        animateSwitch.setOnCheckedChangeListener(new ToggleCheckListener(this, 1));
        ((Button) view.findViewById(R.id.btOK)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btCancel)).setOnClickListener(this);
    }

    /** Shows the dialog, 88% of the screen wide; only its buttons close it. */
    public void show() {
        // Without a window the dialog is never shown, so nothing can be saved.
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setContentView(view);
        // The width is 88% of MainApp.reserved: for example, 1080 gives 950.4, which the int cast
        // truncates to 950.
        dialog.getWindow().setLayout((int) (MainApp.reserved * 0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View button) {
        if (button.getId() == R.id.btOK) {
            // Mode 0 is private, and this is the same preferences file that the splash callbacks
            // write login flags to.
            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", 0).edit();
            editor.putBoolean("HBLetterSound", primaryEnabled);
            editor.putBoolean("HBWordAnimate", secondaryEnabled);
            editor.apply();
        }
        // Both OK and Cancel reach this line, so either button closes the dialog.
        dialog.dismiss();
    }
}
