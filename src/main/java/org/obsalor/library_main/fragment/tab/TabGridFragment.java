/*
 * Shows a two-column grid inside a pull-to-refresh layout, with an optional header row and a text
 * view that replaces the grid when it has no items. Subclasses fill the grid in onPaddingGridData,
 * reload it in onGridPullDownToRefresh and append to it in onGridLastItemVisible. Pull refresh and
 * load-more call these hooks after a 1000 ms delay, and only while the view still exists.
 * paddingGridData must be called once the view exists, because it attaches the scroll listener
 * that drives load-more. A page counter is kept for subclasses that request numbered pages.
 */
package org.obsalor.library_main.fragment.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridato.library_main.R;

import org.elnetra.utils.fragment.LoadingFragment;

/**
 * Suppresses lint's ValidFragment check, which flags fragments without a public no-argument
 * constructor, as here.
 */
@SuppressLint("ValidFragment")
public class TabGridFragment extends LoadingFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * momentInit is passed straight to LoadingFragment.
     */
    public TabGridFragment(boolean momentInit) {
        super(momentInit);
    }

    private View emptyView;

    protected GridView mGridView;
    protected LinearLayout mHead;
    protected SwipeRefreshLayout mSwipeLayout;
    private RelativeLayout mRoot;

    /**
     * A single scroll listener instance, attached by paddingGridData. It forwards every event to
     * mListScrollListener when one is set.
     */
    private GridScrollListener mGridScrollListener = new GridScrollListener();
    private OnGridScrollListener mListScrollListener;

    /**
     * Starts at 1. gotoFirstPage resets it to 1 and gotoNextPage adds one.
     */
    private int pageIndex = 1;
    private boolean isMoreData = true;
    /**
     * Delay in milliseconds before the refresh and load-more hooks run.
     */
    private int mDelayed = 1000;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_grid, null);
        mRoot = (RelativeLayout) root;
        mHead = (LinearLayout) root.findViewById(R.id.grid_layout_head);
        mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        // Registers this fragment as the refresh listener before the grid is added to the swipe
        // layout.
        initSwipeRefreshLayout(mSwipeLayout);
        mGridView = onCreateGridView();
        // The empty view is a child of the root, not of the swipe layout, so it can stay visible
        // while choiceSwitch hides the grid.
        mRoot.addView(emptyView = paddingEmptyView());
        // The grid becomes the swipe layout's content and fills it.
        mSwipeLayout.addView(mGridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return root;
    }

    /**
     * 初始化刷新控件
     *
     * @param swipeLayout
     */
    protected void initSwipeRefreshLayout(SwipeRefreshLayout swipeLayout) {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * 添加头部视图
     *
     * @param view
     */
    protected void addGridHeadView(View view) {
        mHead.addView(view);
    }

    public RelativeLayout getViewRoot() {
        return mRoot;
    }

    public boolean isMoreData() {
        return isMoreData;
    }

    /**
     * Overridable factory. The default grid has a white background and two columns.
     */
    protected GridView onCreateGridView() {
        GridView gridView = new GridView(getActivity());
        gridView.setBackgroundColor(getResources().getColor(R.color.white));
        gridView.setNumColumns(2);
        return gridView;
    }

    public void setMoreData(boolean isMoreData) {
        this.isMoreData = isMoreData;
    }

    /**
     * 适配数据
     */
    public void paddingGridData() {
        // The scroll listener is attached here rather than at view creation, so load-more
        // detection starts only after the first fill.
        this.mGridView.setOnScrollListener(mGridScrollListener);
        onPaddingGridData(mGridView);
        // The adapter is read after the subclass hook, so an adapter set there decides between
        // empty view and grid. With no adapter, visibility is left unchanged.
        ListAdapter adapter = mGridView.getAdapter();
        if (adapter != null) {
            choiceSwitch((adapter.getCount()));
        }
    }

    /**
     * 超时
     */
    private void timeOut() {
        // Posted on the swipe layout and never removed, so it runs 15000 ms after every refresh
        // even if refreshOver already stopped the spinner.
        mSwipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
            }
        }, 15000L);
    }

    /**
     * A count of 0 shows the empty view and removes the grid from layout. Any nonzero count does
     * the reverse.
     */
    public void choiceSwitch(int adapterCount) {
        if (adapterCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overridable. The default is a text view centred in the area it fills, added to the root by
     * onLoadingCreateView.
     */
    protected View paddingEmptyView() {
        TextView textView = new TextView(getActivity());
        textView.setText("亲，暂无数据哟~");
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        fl.gravity = Gravity.CENTER;
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(fl);
        return textView;
    }

    /**
     * 适配数据的具体实现，由子类重写
     *
     * @param gridView
     */
    protected void onPaddingGridData(GridView gridView) {}

    /**
     * 下拉刷新的具体实现，由子类重写
     *
     * @param gridView
     */
    protected void onGridPullDownToRefresh(GridView gridView) {}

    /**
     * 到底部自动加载的具体实现，由子类重写
     *
     * @param gridView
     */
    protected void onGridLastItemVisible(GridView gridView) {}

    public int gotoFirstPage() {
        pageIndex = 1;
        return pageIndex;
    }

    /**
     * No upper bound. Example: from page 1 it returns 2, then 3. Subclasses decide when to stop,
     * for instance using isMoreData.
     */
    public int gotoNextPage() {
        pageIndex += 1;
        return pageIndex;
    }

    public int getPage() {
        return pageIndex;
    }

    @Override
    public void onRefresh() {
        // The subclass refresh runs 1000 ms after the pull. The spinner stays on until refreshOver
        // is called or the 15 s timeout ends it.
        mGridView.postDelayed(new Runnable() {
            public void run() {
                // The grid may have been replaced or closed during the delay.
                if (!isDestroyView()) {
                    onGridPullDownToRefresh(mGridView);
                    timeOut();
                    // Counts what the grid holds at the moment the subclass hook returns.
                    choiceSwitch((mGridView.getCount()));
                }
            }
        }, mDelayed);
    }

    /**
     * Stops the spinner only. The 15 s timeout runnable stays pending.
     */
    public void refreshOver() {
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * 滚动到底部时自动加载更多数据
     */
    class GridScrollListener implements AbsListView.OnScrollListener {
        /**
         * A value of -1 means load-more is armed. When a load fires, this holds that callback's
         * first visible position until the last item scrolls out of view, so each arrival at the
         * bottom starts one load.
         */
        private int mFirstVisibleItem = -1;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // This class does nothing with state changes itself, so it only forwards them.
            if (mListScrollListener != null) {
                mListScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            GridView listView = (GridView) view;
            int index = listView.getLastVisiblePosition();
            // Requires the last item to be on screen and its position to be at least the number of
            // visible rows, so content shorter than one screen never loads more. Example: 10
            // items, 4 visible, last visible position 9 gives 9 == 9 and 9 >= 4, so a load may
            // start. With 3 items all visible, position 2 < 3, so no load starts.
            if (index == (listView.getCount() - 1) && index >= visibleItemCount) {
                // Combined with the -1 check below, only the first callback at the bottom after
                // arming starts a load. Later callbacks there find a stored value and do nothing.
                if (!(mFirstVisibleItem == firstVisibleItem)) {
                    /**
                     * We store the mFirstVisibleItem
                     * on the screen it will not load more data again.
                     */
                    if (mFirstVisibleItem == -1) {
                        mFirstVisibleItem = firstVisibleItem;
                        //添加正在刷新的UI变化
                        /**
                         * 当滑动预加载控件的时候如果下拉刷新正在进行中我们应该先 将它关闭掉
                         * 然后再加载数据，进而再打开预加载数据的提示控件
                         */
                        if (mSwipeLayout.isRefreshing()) {
                            mSwipeLayout.setRefreshing(false);
                        }
                        // The refresh spinner doubles as the load-more indicator. Subclasses stop
                        // it with refreshOver.
                        mSwipeLayout.setRefreshing(true);
                        /**
                         * 进行数据加载工作:主要步骤，新建Runnable对象，执行对象
                         */
                        mGridView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyView()) {
                                    onGridLastItemVisible(mGridView);
                                }
                            }
                        }, mDelayed);
                    }
                }
            } else {
                // Re-arms load-more once the last item is no longer visible.
                mFirstVisibleItem = -1;
            }
            // Forwarded after this class's own handling, on every scroll callback.
            if (mListScrollListener != null) {
                mListScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    /**
     * Holds one listener. Passing null stops forwarding.
     */
    public void setGridScrollListener(OnGridScrollListener listScrollListener) {
        this.mListScrollListener = listScrollListener;
    }

    /**
     * 监听Grid视图的滚动状态
     */
    public interface OnGridScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view,
                      int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
