/*
 * A page listener for a CursorViewPager that reacts only to page selection and forwards the
 * position to the pager's cursor indicator.
 */
package org.elnetra.utils.common;

import android.support.v4.view.ViewPager;

import org.obsalor.library_main.widget.CursorViewPager;

/**
 * Moves the pager's dot cursor to the selected page.
 */
public class CursorPageChangeListener implements ViewPager.OnPageChangeListener {

    private CursorViewPager mPager;

    public CursorPageChangeListener(CursorViewPager pager) {
        mPager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        // Runs once per newly selected page, whether the user swiped or the page was set in code.
        mPager.setCursorIndicator(position);
    }

    /**
     * Scroll progress is not tracked, so the cursor jumps only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
