/*
 * Routes ViewPager page events to one of four targets by kind: 0 a PagerIndicator, 1 the
 * HomeFragment banner indicator, 2 an ImageSaver counter, and any other value an hbMain page view.
 * Indicators follow both selection and scrolling, and the counter follows only selection. For
 * hbMain, selection calls releasePlayers on the page being left, and playCurrent runs on the new
 * page once the scroll state reaches 0.
 */
package com.cysaren.cz.columns;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.data.CategoryNode;

import com.cysaren.cz.columns.dorralin.hbMain;
import com.cysaren.app.utilitis.ImageSaver;
import com.cysaren.app.utilitis.PagerIndicator;

// Page change listener shared by several pagers; kind selects the target type
public final class PageChangeHandler implements ViewPager.OnPageChangeListener {
    /**
     * Its runtime type must match kind, because every branch casts it without a check.
     */
    public final Object target;
    public final int kind;
    public PageChangeHandler(int kind,Object source) {
        this.kind=kind;
        this.target = source;
    }
	@Override
	public void onPageSelected(int position) {
        switch (kind) {
            case 0:
                PagerIndicator indicatorV2 = (PagerIndicator) this.target;
                // Selection sets the index and zeroes the offset, so after invalidate the
                // indicator redraws settled on that page.
                indicatorV2.currentIndex = position;
                indicatorV2.offset = 0;
                indicatorV2.invalidate();
                break;
            case 1:
                HomeFragment homeFragment = (HomeFragment) this.target;
                PagerIndicator bannerIndicator = homeFragment.bannerIndicator;
                bannerIndicator.currentIndex = position;
                bannerIndicator.offset = 0;
                bannerIndicator.invalidate();
                break;
            case 2:
                ImageSaver imageSaver = (ImageSaver) this.target;
                // The counter is 1-based: position 0 of 5 images shows "1/5".
                int index = position + 1;
                TextView textView = imageSaver.counterText;
                StringBuilder sb = new StringBuilder();
                sb.append(index);
                sb.append("/");
                sb.append(imageSaver.images.size());
                textView.setText(sb.toString());
                break;
            default:
                hbMain book = (hbMain) this.target;
                // The page being left is flagged expanded and its parentRef's players are
                // released; a negative pageIndex skips this step.
                if (book.pageIndex >= 0) {
                    CategoryNode item = (CategoryNode) book.pageItems.get(book.pageIndex);
                    if (item != null) {
                        item.expanded = true;
                        if (item.parentRef != null) {
                            item.parentRef.releasePlayers();
                        }
                    }
                }
                CategoryNode nextItem = (CategoryNode) book.pageItems.get(position);
                if (nextItem != null) {
                    // pageIndex moves only when the new item is non-null, so a null item leaves
                    // the old index in place for onPageScrollStateChanged.
                    book.pageIndex = position;
                    nextItem.expanded = false;
                    // The title shows the item's code over the number of page views, so code 3
                    // with 10 pages gives "3/10".
                    book.tvTitle.setText((nextItem.code) + "/" + book.pageViews.size());
                }
                break;
        }
	}
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
        switch (kind) {
            case 0:
                PagerIndicator indicatorV2 = (PagerIndicator) this.target;
                indicatorV2.currentIndex = position;
                // offset is the fraction scrolled toward the next page, which lets the indicator
                // draw between two positions.
                indicatorV2.offset = offset;
                indicatorV2.invalidate();
                break;
            case 1:
                HomeFragment homeFragment = (HomeFragment) this.target;
                PagerIndicator bannerIndicator = homeFragment.bannerIndicator;
                bannerIndicator.currentIndex = position;
                bannerIndicator.offset = offset;
                bannerIndicator.invalidate();
                break;
            // Kinds 2 and 3, and any value not listed, ignore scrolling.
            case 2:
                break;
            case 3:
                break;
        }
	}
	@Override
	public void onPageScrollStateChanged(int state) {
        switch (kind) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            default:
                // At state 0, the item at the pageIndex last set by onPageSelected gets
                // playCurrent on its parentRef.
                if (state == 0) {
                    hbMain book = (hbMain) this.target;
                    CategoryNode item = (CategoryNode) book.pageItems.get(book.pageIndex);
                    if (item != null) {
                        if (item.parentRef != null) {
                            item.parentRef.playCurrent();
                        }
                    }
                }
                break;
        }
	}
}
