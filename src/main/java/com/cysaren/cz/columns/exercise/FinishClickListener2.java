/*
 * Click handler that sends the owning exerType8 page's navigation controller to the
 * exercise-finish destination; exerType8 attaches it to its go-back button only when the unit's
 * exercise state is non-zero.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import com.cysaren.cz.R;

/**
 * FinishClickListener2 是一个用于响应“Finish”操作的View.OnClickListener实现类。
 * 当用户点击“Finish”按钮时，该类会导航到练习完成页面。
 */
public final class FinishClickListener2 implements View.OnClickListener {
    public final exerType8 fragment; // 持有exerType8的引用以进行导航

    // 初始化类，传递目标fragment
    public FinishClickListener2(exerType8 fragment) {
        this.fragment = fragment;
    }

    // 当Finish按钮被点击时，导航至完成页面
    @Override
    public void onClick(View view) {
        fragment.activity.navController.navigate(R.id.id_exerfinish);
    }
}
