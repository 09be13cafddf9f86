package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

/**
 * <p>Prompt shown before entering the main UI when book selection or purchase is required.</p>
 *
 * <p>Listens: inflated {@code R.layout.dialog_beforemain}; "确认/购买" and close buttons.</p>
 *
 * <p>Responds: navigates to the book selector or buy page.</p>
 *
 * <p>Displays: the current book title; prompt text based on selection state.</p>
 */
public final class BeforeMainDialog implements View.OnClickListener {
    public final Context context;
    public final View dialogView;
    public Dialog dialog;

    public BeforeMainDialog(Context context) {
        this.context = context;
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_beforemain, null);
        Button confirm = (Button) dialogView.findViewById(R.id.btSelect);
        ((Button) dialogView.findViewById(R.id.btClose)).setOnClickListener(this);
        TextView content = (TextView) dialogView.findViewById(R.id.tvSelectBook);
        TextView title = (TextView) dialogView.findViewById(R.id.tvTitle);
        confirm.setOnClickListener(this);
        // There are three states: bookId 0 asks for a book, otherwise without ad blocking it offers
        // a purchase, otherwise the constructor returns early.
        if (MainApp.adManager.bookId == 0) {
            confirm.setText("确认");
            title.setText("请选择年级和课本");
            content.setText("您还没有选择您的年级和课本。\r\n\r\n" +
                    "为了向您提供与课堂一致的同步学习内容，您需要选择准确的年级课本版本。\r\n");
        } else if (!MainApp.isAdBlocked) {
            confirm.setText("购买");
            title.setText("当前课本：" + MainApp.adManager.fontName + "\r\n" + MainApp.adManager.bookKey);
            content.setText("您尚未购买相应的学习内容。购买后，即可解锁所有内容。");
        } else {
            // Returning here leaves dialog null, so show() does nothing.
            return;
        }
        dialog = new Dialog(context, R.style.DialogTools);
    }

    public final void show() {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setContentView(dialogView);
        // The width is 88% of MainApp.reserved. For example, 1080 gives (int) 950.4 = 950.
        dialog.getWindow().setLayout((int) (MainApp.reserved * 0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dialog is not cancelable, so it closes only through its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btSelect) {
            // The branch depends on the button text, so it must stay identical to the text set in
            // the constructor.
            boolean selectBook = ((Button) view).getText().toString().equals("确认");
            // context must be a MainActivity, or the casts below throw.
            Context ctx = context;
            if (selectBook) {
                // A bookId of -1 skips navigation, but the dialog is still dismissed.
                if (MainApp.adManager.bookId != -1) {
                    ((MainActivity) ctx).navController.navigate(R.id.id_selectBook);
                }
            } else {
                ((MainActivity) ctx).navController.navigate(R.id.id_goBuy);
            }
        }
        // Both buttons dismiss the dialog; close does nothing else.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
