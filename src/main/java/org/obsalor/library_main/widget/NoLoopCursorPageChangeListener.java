/*
 * Bridges a ViewPager's page-change events to the NoLoopCursorViewPager given at construction.
 * Only page selection is acted on; scroll progress and scroll-state changes are ignored.
 */
package org.obsalor.library_main.widget;

import android.support.v4.view.ViewPager;

/**
 * Moves the pager's dot cursor to the selected page.
 */
public class NoLoopCursorPageChangeListener implements ViewPager.OnPageChangeListener {

    private NoLoopCursorViewPager mPager;

    public NoLoopCursorPageChangeListener(NoLoopCursorViewPager pager) {
        mPager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        // The selected position is passed through unchanged as the cursor index.
        mPager.setCursorIndicator(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
