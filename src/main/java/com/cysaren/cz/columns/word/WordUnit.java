package com.cysaren.cz.columns.word;

import adapter.UnitAdapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.AutoRowHeightGridView;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import app.listeners.AppUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Word study (单词学习): the book's units that have words, each with its cover, titles and how
 * many of its words are done. The unit list (request 100) is fetched only when none is cached.
 * A tap opens the unit's word list; locked units prompt to buy.
 */
public class WordUnit extends BaseMainFragment {
    public AutoRowHeightGridView gridView;
    public String unitDir;

    /**
     * Shows a unit's cover. A locked unit (userType 0 or below) shows the lock and a gray
     * overlay; the free label shows for userType 1 to 99 only.
     */
    public static void showUnitFace(WordUnit unit, FrameLayout baseLayout, Bitmap bitmap, int userType,
                                    ImageView iconView, ImageView lockView, TextView freeView) {
        if (userType <= 0) {
            lockView.setVisibility(View.VISIBLE);
            baseLayout.setForeground(unit.getResources().getDrawable(R.drawable.shape_transgray));
        } else {
            lockView.setVisibility(View.GONE);
            baseLayout.setForeground(null);
        }
        if (iconView != null) {
            iconView.setImageBitmap(bitmap);
        }
        if (freeView != null) {
            if (userType > 0 && userType < 100) {
                freeView.setVisibility(View.VISIBLE);
            } else {
                freeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onJsonResult(int funcid, String tag, JSONArray data, String message) {
        if (funcid == 100) {
            if (data != null) {
                MainApp.adManager.unitList = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {}.getType());
                refreshUnitList();
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "WordUnit";
        return inflater.inflate(R.layout.fragment_wordunit, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(MainApp.adManager.fontName, "单词学习");
        gridView = (AutoRowHeightGridView) rootView.findViewById(R.id.gvUnitlist);
        unitDir = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/unit/");
        File folder = new File(unitDir);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        if (MainApp.adManager.unitList != null && MainApp.adManager.unitList.size() > 0) {
            refreshUnitList();
        } else {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(View.inflate(getActivity(), R.layout.popwindow_waiting, null));
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            new ErrorBookRequest(activity).fetchAllUnits(String.valueOf(100));
        }
    }

    /**
     * Keeps the units with words (is_word above 0); _index is the position in the full list. The
     * kept list is shared as adManager.bookmarks, where the finish page finds the next unit.
     */
    public final void refreshUnitList() {
        ArrayList units = MainApp.adManager.unitList;
        if (units.size() > 0) {
            ArrayList wordUnits = new ArrayList();
            for (int i = 0; i < units.size(); i++) {
                BookInfo.UnitInfo unitInfo = (BookInfo.UnitInfo) units.get(i);
                unitInfo._index = i;
                if (unitInfo.is_word > 0) {
                    if (!unitInfo.unittitle.equals(unitInfo.unitname)) {
                        unitInfo.fullName = unitInfo.unitname + " " + unitInfo.unittitle;
                    } else {
                        unitInfo.fullName = unitInfo.unitname;
                    }
                    // 102 with the app licence, 101 when the book is bought, else 2 - is_word:
                    // is_word 1 is free (1), 2 is locked (0).
                    if (MainApp.isAdBlocked) {
                        unitInfo.userType = 102;
                    } else if (MainApp.adManager.nightMode) {
                        unitInfo.userType = 101;
                    } else {
                        unitInfo.userType = 2 - unitInfo.is_word;
                    }
                    wordUnits.add(unitInfo);
                }
            }
            MainApp.adManager.bookmarks = wordUnits;
            gridView.setAdapter(new UnitAdapter(this, getActivity(), wordUnits));
            gridView.setOnItemClickListener(new ColumnItemClickListener(4, this));
        } else {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }
}
