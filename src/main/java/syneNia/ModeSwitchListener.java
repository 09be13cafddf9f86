/*
 * Reacts to a radio group change in one of two ways chosen by mode. Mode 0 casts target to
 * listeningStart and toggles examMode with a matching tip. Any other mode casts target to
 * LoginDialog and shows its extra text view only while rbWX is checked.
 */
package syneNia;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.listening.listeningStart;
import app.reveal.LoginDialog;

public final class ModeSwitchListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final Object target;

    public ModeSwitchListener(int switcherMode, Object target) {
        this.mode = switcherMode;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checked) {
        switch (mode) {
            case 0:
                //练习/考试模式切换
                listeningStart start = (listeningStart) target;
                //用于显示提示
                TextView tvTips = start.rootView.findViewById(R.id.tvTips);
                // Any checked id other than rbExer switches to exam mode, including -1 when the
                // group is cleared.
                if (checked == R.id.rbExer) {
                    start.examMode = false;
                    tvTips.setText("练习模式：已确认的题可以反复修改。");
                } else {
                    start.examMode = true;
                    tvTips.setText("考试模式：已确认的题可返回查看，但不能再修改。");
                }
                break;

            default:
                // The target must match the mode, or the cast throws ClassCastException.
                LoginDialog dialog = (LoginDialog) target;
                if (checked == R.id.rbWX) {
                    ((TextView) dialog.extra).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) dialog.extra).setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
}
