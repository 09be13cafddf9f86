/*
 * On click, shows a centered waiting popup over the PhoneticRead page and starts a background
 * request for word exercise data. The popup is also assigned to page.popupWindow. The request gets
 * its parameter map signed first, then its mode and URL set, and is then run on ErrorBookRequest's
 * cachedExecutor.
 */
package app.phonetic.listeners;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticRead;
import com.cysaren.app.utilitis.ErrorBookRequest;

import app.listeners.AppUtils;

import java.util.HashMap;

public final class LoadWordExercisesListener implements android.view.View.OnClickListener {
    public final PhoneticRead page;

    public LoadWordExercisesListener(PhoneticRead page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // 显示等待框，然后请求该单词的练习数据
        PopupWindow pop = page.popupWindow = new PopupWindow();
        // WRAP_CONTENT in both directions sizes the popup to the inflated popwindow_waiting
        // layout.
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes focus and so receives key events such as Back.
        pop.setFocusable(true);
        View contentView = View.inflate(page.getActivity(), R.layout.popwindow_waiting, null);
        pop.setContentView(contentView);
        // requireActivity throws IllegalStateException if the page is not attached to an activity
        // when clicked.
        pop.showAtLocation(page.requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        ErrorBookRequest requestTask = new ErrorBookRequest(page.activity);
        // The word id comes from lastPage of the first dataList entry, so an empty dataList throws
        // IndexOutOfBoundsException here.
        HashMap<String, String> params = AppUtils.mapOfPairs("funcid", String.valueOf(139),
                "wordid", String.valueOf(page.dataList.get(0).lastPage));
        // The type filter is sent as the single literal string "(4,8,17)", not as three separate
        // values.
        params.put("type", "(4,8,17)");
        params.put("count", "0");
        params.put("random", "0");
        // signRequest receives the map only after all five parameters are in it.
        requestTask.signRequest(params);
        requestTask.mode = 1;
        requestTask.url = "https://api.example/v3/exerdata/wordexercises";
        requestTask.executeOnExecutor(ErrorBookRequest.cachedExecutor);
    }
}
