package com.cysaren.cz.columns.readrecord;

import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ErrorBookRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Memorise words (爱背单词): choose the units (check boxes, or all) and which familiarity levels
 * to practise: not yet learnt (0), some impression (1), can read and write (3), well known (5).
 * Each unit row shows how its words spread over the levels. Start opens the cards (AbdcMain).
 */
public class AbdcUnit extends BaseMainFragment {
    public ListView unitListView;
    public UnitAdapter adapter;
    public CheckBox selectAllBox;
    public CheckBox blankBox;
    public CheckBox impressionBox;
    public CheckBox readWriteBox;
    public CheckBox familiarBox;

    /** The words of one level in a unit: level1word, level2word and level3word are 1, 3 and 5. */
    private static int levelCount(BookInfo.UnitInfo info, int level) {
        switch (level) {
            case 1:
                return info.level1word;
            case 3:
                return info.level2word;
            case 5:
                return info.level3word;
            default:
                return Math.max(0, info.wordcount - info.level1word - info.level2word - info.level3word);
        }
    }

    /** How many words the checked units hold in the checked levels; 0 means nothing to practise. */
    public static int getMode(AbdcUnit unit) {
        int total = 0;
        for (int i = 0; i < unit.adapter.items.size(); i++) {
            BookInfo.UnitInfo info = (BookInfo.UnitInfo) unit.adapter.items.get(i);
            if (!info.ischecked) {
                continue;
            }
            if (unit.blankBox.isChecked()) {
                total += levelCount(info, 0);
            }
            if (unit.impressionBox.isChecked()) {
                total += levelCount(info, 1);
            }
            if (unit.readWriteBox.isChecked()) {
                total += levelCount(info, 3);
            }
            if (unit.familiarBox.isChecked()) {
                total += levelCount(info, 5);
            }
        }
        return total;
    }

    /** Shows on each level box how many words the checked units hold at that level. */
    public static void refreshCheckState(AbdcUnit unit) {
        int blank = 0;
        int impression = 0;
        int readWrite = 0;
        int familiar = 0;
        for (int i = 0; i < unit.adapter.items.size(); i++) {
            BookInfo.UnitInfo info = (BookInfo.UnitInfo) unit.adapter.items.get(i);
            if (info.ischecked) {
                blank += levelCount(info, 0);
                impression += levelCount(info, 1);
                readWrite += levelCount(info, 3);
                familiar += levelCount(info, 5);
            }
        }
        unit.blankBox.setText(String.format(Locale.CHINESE, "没背过(%d)", blank));
        unit.impressionBox.setText(String.format(Locale.CHINESE, "有印象(%d)", impression));
        unit.readWriteBox.setText(String.format(Locale.CHINESE, "会读写(%d)", readWrite));
        unit.familiarBox.setText(String.format(Locale.CHINESE, "很熟悉(%d)", familiar));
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
        imagePath = "AbdcUnit";
        return inflater.inflate(R.layout.fragment_abdcunit, container, false);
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
        activity.updateTitleBar(MainApp.adManager.fontName, "爱背单词");
        unitListView = (ListView) rootView.findViewById(R.id.lvUnitlist);
        selectAllBox = (CheckBox) rootView.findViewById(R.id.cbSelectAll);
        blankBox = (CheckBox) rootView.findViewById(R.id.cbBlank);
        impressionBox = (CheckBox) rootView.findViewById(R.id.cbImpression);
        readWriteBox = (CheckBox) rootView.findViewById(R.id.cbReadWrite);
        familiarBox = (CheckBox) rootView.findViewById(R.id.cbFamiliar);
        // Words not yet known are practised by default; well-known words are left out.
        blankBox.setChecked(true);
        impressionBox.setChecked(true);
        readWriteBox.setChecked(true);
        familiarBox.setChecked(false);
        Button startButton = (Button) rootView.findViewById(R.id.btStart);
        startButton.setOnClickListener(new UnitStartClickListener(this));
        // The unit list is fetched again each time, since the level counts change as words are
        // marked on the card screen.
        popupWindow = new PopupWindow();
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(View.inflate(getActivity(), R.layout.popwindow_waiting, null));
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        new ErrorBookRequest(activity).fetchAllUnits(String.valueOf(100));
    }

    /** Keeps the units with words (is_word above 0), gated like the word-study unit list. */
    public final void refreshUnitList() {
        ArrayList units = MainApp.adManager.unitList;
        if (units == null || units.size() == 0) {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList wordUnits = new ArrayList();
        for (int i = 0; i < units.size(); i++) {
            BookInfo.UnitInfo unitInfo = (BookInfo.UnitInfo) units.get(i);
            unitInfo._index = i;
            if (unitInfo.is_word > 0) {
                if (MainApp.isAdBlocked) {
                    unitInfo.userType = 102;
                } else if (MainApp.adManager.nightMode) {
                    unitInfo.userType = 101;
                } else {
                    unitInfo.userType = 2 - unitInfo.is_word;
                }
                // A locked unit can never stay checked.
                if (unitInfo.userType <= 0) {
                    unitInfo.ischecked = false;
                }
                wordUnits.add(unitInfo);
            }
        }
        adapter = new UnitAdapter(this, getActivity(), wordUnits);
        unitListView.setAdapter(adapter);
        unitListView.setOnItemClickListener(new ItemClickDispatcher(this, 5));
        selectAllBox.setOnClickListener(new SelectAllCheckListener(this));
        refreshCheckState(this);
    }
}
