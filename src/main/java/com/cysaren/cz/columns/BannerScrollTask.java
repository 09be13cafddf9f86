package com.cysaren.cz.columns;

/**
 * Moves the home banner to the next page every five seconds, round and round; HomeFragment posts
 * it and removes it when its view goes.
 */
public final class BannerScrollTask implements Runnable {
    public final HomeFragment fragment;
    public final int count;

    public BannerScrollTask(HomeFragment fragment, int count) {
        this.fragment = fragment;
        this.count = count;
    }

    @Override
    public void run() {
        if (fragment.bannerPager == null || fragment.handler == null || count <= 0) return;
        int next = (fragment.bannerPager.getCurrentItem() + 1) % count;
        fragment.bannerPager.setCurrentItem(next, true);
        fragment.handler.postDelayed(this, 5000L);
    }
}
