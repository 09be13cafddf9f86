package com.cysaren.cz.columns.diandu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

import app.data.TaskEntry;

/**
 * Keeps the page viewer in step with the pager: the unit remembers the page (dianduPosition), the
 * arrows hide at the ends, the title shows the page number and whether the page is done, and any
 * range or record mode is left.
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final trackFragment fragment;
    public final ImageView prevArrow;
    public final ImageView nextArrow;

    public PageChangeListener(trackFragment fragment, ImageView prevArrow, ImageView nextArrow) {
        this.fragment = fragment;
        this.prevArrow = prevArrow;
        this.nextArrow = nextArrow;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (MainApp.adManager.lastUnit == null || fragment.pageViews == null) return;
        MainApp.adManager.lastUnit.dianduPosition = position;
        prevArrow.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        nextArrow.setVisibility(position == fragment.pageViews.size() - 1 ? View.GONE : View.VISIBLE);
        TaskEntry entry = MainApp.adManager.lastUnit.m_pagelist.get(position);
        fragment.activity.updateTitleBar("课本点读", "第" + entry.status + "页");
        if (fragment.titleView != null) {
            Drawable drawable = fragment.activity.getDrawable(entry.priority == 0 ? R.drawable.ic_done_u : R.drawable.ic_done_d);
            if (drawable != null) {
                int size = fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
                drawable.setBounds(0, 0, size, size);
            }
            fragment.titleView.setCompoundDrawables(drawable, null, null, null);
        }
        trackFragment.setPlayMode(fragment, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
