/*
 * Starts a study session from the unit list. It rebuilds MainApp.adManager.selectedUnits from the
 * checked adapter rows, writes the chosen unit ids and word levels into DeviceUtil as
 * parenthesised lists, and navigates to the study screen. When no unit is checked, or
 * AbdcUnit.getMode reports nothing to study, it shows a toast that explains why instead.
 */
package com.cysaren.cz.columns.readrecord;

import android.view.View;
import android.widget.Toast;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;

import java.util.ArrayList;

import app.permission.DeviceUtil;

/**
 * Unit 的Button的点击事件监听器
 */
public final class UnitStartClickListener implements View.OnClickListener {
    public final AbdcUnit unit;

    public UnitStartClickListener(AbdcUnit unit) { this.unit = unit; } //Constructor

    @Override
    public void onClick(View view) {

        // 重新收集选中的单元
        MainApp.adManager.selectedUnits = new ArrayList<>();

        // 选中单元的 id 用逗号拼接
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < unit.adapter.items.size(); i++) {

            // Every adapter item must be a BookInfo.UnitInfo, because the cast fails on any other
            // type.
            BookInfo.UnitInfo info = (BookInfo.UnitInfo) unit.adapter.items.get(i);

            if (info.ischecked) {
                builder.append(String.valueOf(info._id));
                builder.append(",");
                MainApp.adManager.selectedUnits.add(info);
            }
        }

        // An empty builder means no unit was checked.
        if (!builder.toString().equals("")) {

            int mode = AbdcUnit.getMode(unit);

// Only a positive mode from AbdcUnit.getMode starts a session; zero or less falls through to the
// explanatory toasts.
if ((mode > 0)) {
    // 按勾选的类别拼出单词等级列表
    String statement = "(";
	if (unit.blankBox.isChecked()) { statement += "0,"; }
	if (unit.impressionBox.isChecked()) { statement += "1,"; }
	if (unit.readWriteBox.isChecked()) { statement += "3,"; }
	if (unit.familiarBox.isChecked()) { statement += "5,"; }
	// The last comma is replaced by the closing bracket; with the blank and familiar boxes
	// checked, "(0,5," becomes "(0,5)".
	statement = statement.substring(0, statement.length()-1) + ")";
	DeviceUtil.propertyValue = statement;

	// 去掉末尾的逗号
	builder.deleteCharAt(builder.length()-1);
	// With units 3 and 7 checked, the builder holds "3,7," and this stores "(3,7)".
	DeviceUtil.defaultValue = "(" + builder.toString() + ")";

	unit.activity.navController.navigate(R.id.id_abdcmain);

} else {

    // 四个类别都没有勾选
	if (!unit.blankBox.isChecked()
            && !unit.impressionBox.isChecked()
            && !unit.readWriteBox.isChecked()
            && !unit.familiarBox.isChecked()) {
		Toast.makeText(unit.activity, "您没有勾选要背的单词类别。", Toast.LENGTH_LONG).show();

	// 只剩很熟悉的单词
    } else if (unit.blankBox.isChecked()
            && unit.impressionBox.isChecked()
            && unit.readWriteBox.isChecked()
            && !unit.familiarBox.isChecked()) {
		// Reached when every box except the familiar one is checked.
		Toast.makeText(unit.activity, "所有单词您都已经很熟悉，不需要再背了！", Toast.LENGTH_LONG).show();

	// 所选类别里已经没有单词
    } else {

        String statement;
        // The message lists each checked category followed by a slash, and the last slash is
        // replaced by the closing phrase; with only impression and read-write checked, the list
        // ends "有印象/会读写" before the closing phrase is added.
        if (unit.blankBox.isChecked()) {
            statement = "您所选的单元里已经没有没背过/";
        } else {
            statement = "您所选的单元里已经没有";
        }
        if (unit.impressionBox.isChecked()) {
            statement += "有印象/";
        }
        if (unit.readWriteBox.isChecked()) {
            statement += "会读写/";
        }
        if (unit.familiarBox.isChecked()) {
            statement += "很熟悉/";
        }

        // 去掉末尾的斜杠
        statement = statement.substring(0, statement.length()-1) + "的单词了！";
        Toast.makeText(unit.activity, statement, Toast.LENGTH_LONG).show();
    }
}
} else {
Toast.makeText(unit.activity, "没有选择单元。", Toast.LENGTH_LONG).show();
}}}
