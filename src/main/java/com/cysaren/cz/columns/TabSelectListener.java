package com.cysaren.cz.columns;

import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Space;
import android.widget.TextView;

import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.cz.R;
import com.cysaren.cz.columns.ganhuo.classMain;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import app.listeners.AppUtils;

/**
 * Tab listener shared by the shell screens; kind selects the owner.
 * 1: classMain's three tabs: tab 0 shows the lesson list, tabs 1 and 2 the lesson's introduction
 * and its teacher's (HTML from the lesson list reply) in the info view.
 * 2: goBuy's two tabs: tab 0 shows the purchase page, tab 1 the order history, which is asked
 * for (userdata/getpays, funcid 7) behind a waiting popup each time it is opened.
 * 3: selectBook's book-type tabs: the tab's ResultEntry names its types; each becomes a button in
 * baseLayout (three to a row), and a tap asks for the books of that type (bookdata/getbooklist,
 * funcid 62). The first type, or in a 新概念 group the 新概念青少版 one, is opened at once.
 */
public final class TabSelectListener implements TabLayout.OnTabSelectedListener {
    public final int kind;
    public final Object owner;

    public TabSelectListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (kind) {
            case 1: {
                classMain main = (classMain) owner;
                if (tab.getPosition() == 0) {
                    main.infoView.setVisibility(View.GONE);
                    main.lessonListView.setVisibility(View.VISIBLE);
                    return;
                }
                String info = tab.getPosition() == 1 ? main.lessonInfo : main.teacherInfo;
                main.infoView.setText(info == null ? "" : Html.fromHtml(info));
                main.lessonListView.setVisibility(View.GONE);
                main.infoView.setVisibility(View.VISIBLE);
                return;
            }
            case 2: {
                goBuy buy = (goBuy) owner;
                if (tab.getPosition() == 0) {
                    buy.orderListView.setVisibility(View.GONE);
                    buy.scrollView.setVisibility(View.VISIBLE);
                    return;
                }
                buy.scrollView.setVisibility(View.GONE);
                buy.orderListView.setVisibility(View.VISIBLE);
                if (buy.popupWindow != null) {
                    buy.popupWindow.dismiss();
                }
                // The popup stays up until the reply (what 7) or until the view goes.
                buy.popupWindow = new PopupWindow();
                buy.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                buy.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                buy.popupWindow.setFocusable(true);
                buy.popupWindow.setContentView(View.inflate(buy.activity, R.layout.popwindow_waiting, null));
                buy.popupWindow.showAtLocation(buy.activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                ErrorBookRequest request = new ErrorBookRequest(buy.activity);
                HashMap<String, String> params = AppUtils.singletonMap("funcid", String.valueOf(7));
                request.signRequest(params);
                request.mode = 1;
                request.url = "https://api.example/v3/userdata/getpays";
                request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
                return;
            }
            default: {
                selectBook select = (selectBook) owner;
                ResultEntry group = (ResultEntry) tab.getTag();
                if (group == null || group.items == null) return;
                select.baseLayout.removeAllViews();
                int size = group.items.size();
                LinearLayout row = null;
                TextView hit = null;
                int margin = select.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                for (int i = 0; i < size; i++) {
                    String type = String.valueOf(group.items.get(i));
                    // Only the label drops the stage prefix; the tag keeps what is sent.
                    String showName = type.replace("初中英语", "").replace("小学英语", "").replace("高中英语", "");
                    if (i % 3 == 0) {
                        row = new LinearLayout(select.activity);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        select.baseLayout.addView(row);
                    }
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    lp.setMargins(margin, margin, margin, margin);
                    TextView tv = new TextView(select.activity);
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setGravity(Gravity.CENTER);
                    tv.setLayoutParams(lp);
                    tv.setPadding(margin, margin, margin, margin);
                    tv.setText(showName);
                    tv.setTextColor(select.getResources().getColor(R.color.colorAndroidText));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tv.setTag(type);
                    tv.setOnClickListener(new TypeClickListener(select));
                    row.addView(tv);
                    if (hit == null && (!group.title.contains("新概念") || showName.contains("新概念青少版"))) hit = tv;
                }
                // The last row is padded so its cells keep the width of a full row.
                int rem = size % 3;
                if (rem > 0) {
                    for (int i = 0; i < 3 - rem; i++) {
                        Space space = new Space(select.activity);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        lp.setMargins(margin, margin, margin, margin);
                        space.setLayoutParams(lp);
                        row.addView(space);
                    }
                }
                if (hit == null && row != null && row.getChildCount() > 0) hit = (TextView) row.getChildAt(0);
                if (hit != null) hit.performClick();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * A type button of selectBook: highlights it and asks for its books. The request's nonce is
     * kept as currentBookId, so only the reply to the latest tap fills the grid.
     */
    public static final class TypeClickListener implements View.OnClickListener {
        public final selectBook select;

        public TypeClickListener(selectBook select) {
            this.select = select;
        }

        @Override
        public void onClick(View view) {
            for (int index = 0; index < select.baseLayout.getChildCount(); index++) {
                LinearLayout row = (LinearLayout) select.baseLayout.getChildAt(index);
                for (int i = 0; i < row.getChildCount(); i++) {
                    if (row.getChildAt(i) instanceof TextView) {
                        TextView child = (TextView) row.getChildAt(i);
                        child.setBackgroundColor(Color.WHITE);
                        child.setTextColor(select.getResources().getColor(R.color.colorAndroidText));
                    }
                }
            }
            ((TextView) view).setTextColor(Color.WHITE);
            view.setBackgroundColor(select.getResources().getColor(R.color.colorPrimary));
            ErrorBookRequest request = new ErrorBookRequest(select.activity);
            HashMap<String, String> params = AppUtils.mapOfPairs("funcid", String.valueOf(62), "marketid", "E");
            params.put("type", (String) view.getTag());
            request.signRequest(params);
            request.mode = 1;
            request.url = "https://app.bookstore.example/v3/bookdata/getbooklist";
            select.currentBookId = request.nonce;
            request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
        }
    }
}
