package com.cysaren.cz.columns;

import android.view.View;

import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.cysaren.cz.columns.diandu.trackFragment;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.util.ArrayList;

// Pager adapter shared by several screens; kind selects where the page views come from
public final class SourcePagerAdapter extends PagerAdapter {
    /**
     * 0 means source is an ArrayList of Views; 1 means a HomeFragment (bannerViews); any other
     * value means a trackFragment (pageViews).
     */
    public final int kind;
    public final Object source;
    public SourcePagerAdapter(ArrayList source) {
        this.kind = 0;
        this.source = source;
    }
    /**
     * Must remove the same view that instantiateItem added for this position, so every method has
     * to read the same list for each kind.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        switch (this.kind) {
            case 0: {
                ArrayList views = (ArrayList)this.source;
                container.removeView((View)views.get(position));
                break;
            }
            case 1: {
                HomeFragment source = (HomeFragment)this.source;
                container.removeView((View)source.bannerViews.get(position));
                break;
            }
            default: {
                trackFragment source = (trackFragment)this.source;
                container.removeView((View)source.pageViews.get(position));
                break;
            }
        }
    }
    /**
     * The page view itself is returned as the page key, which is why isViewFromObject compares by
     * identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        switch (this.kind) {
            case 0: {
                ArrayList views = (ArrayList)this.source;
                container.addView((View)views.get(position));
                return views.get(position);
            }
            case 1: {
                HomeFragment homeFragment = (HomeFragment)this.source;
                container.addView((View)homeFragment.bannerViews.get(position));
                return homeFragment.bannerViews.get(position);
            }
            default: {
                trackFragment source = (trackFragment)this.source;
                container.addView((View)source.pageViews.get(position));
                return source.pageViews.get(position);
            }
        }
    }
    /**
     * Must stay in step with the list size, or the pager asks for positions that no longer exist.
     */
    @Override
    public int getCount() {
        switch (this.kind) {
            case 0:
                return ((ArrayList)this.source).size();
            case 1:
                return ((HomeFragment)this.source).bannerViews.size();
            default:
                return ((trackFragment) this.source).pageViews.size();
        }
    }
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        switch (this.kind) {
            case 0:
                return view == obj;
            case 1:
                return view == obj;
            default:
                return view == obj;
        }
    }

    /**
     * kind here should be non-zero, because kind 0 casts source to ArrayList and a fragment would
     * fail that cast.
     */
    public SourcePagerAdapter(BaseMainFragment source, int kind) {
        this.kind = kind;
        this.source = source;
    }
}
