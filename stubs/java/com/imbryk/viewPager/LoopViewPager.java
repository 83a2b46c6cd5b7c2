// Stand-in for imbryk's LoopViewPager, which no registry serves; written from its callers
// (CursorViewPager). A ViewPager whose pages loop: the adapter is shown through a wrapper with
// many rounds of its pages, and positions are reported and taken as real page positions.
package com.imbryk.viewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LoopViewPager extends ViewPager {

    private static final int ROUNDS = 200;

    private PagerAdapter mAdapter;
    private OnPageChangeListener mListener;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    mListener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mListener != null) {
                    mListener.onPageSelected(realPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int count = realCount();
                int item = LoopViewPager.super.getCurrentItem();
                // Near either end of the rounds, jump back to the same page in the middle.
                if (state == SCROLL_STATE_IDLE && count > 1 && (item < count || item >= count * (ROUNDS - 1))) {
                    LoopViewPager.super.setCurrentItem(count * (ROUNDS / 2) + item % count, false);
                }
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Unlike the library, whose getAdapter returns the adapter that was passed in, this stub
     * leaves getAdapter alone, so it returns the looping wrapper.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        final LoopAdapter loopAdapter = new LoopAdapter();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loopAdapter.notifyDataSetChanged();
            }
        });
        super.setAdapter(loopAdapter);
        super.setCurrentItem(realCount() > 1 ? realCount() * (ROUNDS / 2) : 0, false);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public int getCurrentItem() {
        return realPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Moves by the distance from the current page, so an item past the last page goes on to
     * the first one.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(super.getCurrentItem() + item - getCurrentItem(), smoothScroll);
    }

    private int realCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private int realPosition(int position) {
        int count = realCount();
        return count == 0 ? position : position % count;
    }

    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = realCount();
            // The library's wrapper adds only one extra page at each end (count + 2); this stub
            // repeats the pages 200 times instead.
            return count > 1 ? count * ROUNDS : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mAdapter.instantiateItem(container, realPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mAdapter.destroyItem(container, realPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            return mAdapter.getItemPosition(object) == POSITION_NONE ? POSITION_NONE : POSITION_UNCHANGED;
        }
    }
}
