/*
 * Click listener that moves the tab strip's ViewPager one page forward from its current item.
 */
package app.dispatch2;

import android.view.View;

import androidx.viewpager.widget.PagerTabStrip;

public final class NextPageListener implements View.OnClickListener {
    
    /* The tab strip whose pager is moved. */
    public final PagerTabStrip tabStrip;
    
    public NextPageListener(PagerTabStrip tabStrip) {
        this.tabStrip = tabStrip;
    }
    
    @Override
    public void onClick(View view) {
        tabStrip.mPager.setCurrentItem(tabStrip.mPager.getCurrentItem() + 1);
    }
}
