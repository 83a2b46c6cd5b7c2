/*
 * Wraps a GridView in a SwipeRefreshLayout and stacks a hidden empty-message view over it in this
 * FrameLayout. A pull reaches onRefresh, which waits mDelayed ms, calls
 * OnRefreshListener.onRefresh and then shows the grid or the empty view by the item count.
 * Bringing the last item into view on a grid longer than one screen turns the spinner on and later
 * calls onAutoLoadMore, once per arrival at the bottom. Either way the spinner stays on until the
 * caller calls refreshOver.
 */
package org.obsalor.material.pullrefresh.Swipe;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * 这是一个支持下拉刷新，与底部自动加载的GridView
 */
public class SwipeRefreshGrid extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * This grid and the other child views are created in onFinishInflate when the view is
     * inflated from XML, and in the one-argument constructor when it is created in code.
     */
    private GridView mListView;
    //刷新延迟时间
    private int mDelayed = 1000;
    //控件
    private SwipeRefreshLayout mSwipeRefresh;
    //监听器
    private OnRefreshListener onRefreshListener;

    /**
     * Optional; gets every scroll state change and scroll event of the grid, after the load-more
     * check.
     */
    private OnListScrollListener mListScrollListener;
    //空视图
    private View emptyView;
    //当前第几页
    private int pageIndex = 1;


    public SwipeRefreshGrid(Context context) {
        super(context);
        initSwipeRefresh();
    }

    public SwipeRefreshGrid(Context context, AttributeSet attrs) {
        // On this path mSwipeRefresh and emptyView stay null as well until onFinishInflate, so
        // methods that touch the children must not be called before inflation ends.
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initSwipeRefresh();
    }

    /**
     * 初始化Swipe 与GridView
     */
    private void initSwipeRefresh() {
        Context context = getContext();
        mListView = new GridView(context);
        mListView.setCacheColorHint(Color.parseColor("#00000000"));
        // mListView must be assigned before this call, because onInitListView installs its
        // listener on the field, not on its argument.
        onInitListView(mListView);
        mSwipeRefresh = new SwipeRefreshLayout(context);
        onInitSwipeRefresh(mSwipeRefresh);
        //添加控件
        mSwipeRefresh.addView(mListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(mSwipeRefresh, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = paddingEmptyView();
        emptyView.setVisibility(View.GONE);
        // Added last, so FrameLayout draws it above the swipe layout and it covers the grid when
        // shown.
        this.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * 设置ScrollListener
     *
     * @param listScrollListener
     */
    public void setListScrollListener(OnListScrollListener listScrollListener) {
        mListScrollListener = listScrollListener;
    }

    /**
     * 设置Refresh回调
     *
     * @param refreshListener
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        onRefreshListener = refreshListener;
    }

    /**
     * 填充空视图
     */
    protected View paddingEmptyView() {
        TextView textView = new TextView(getContext());
        textView.setText("\u4eb2\uff0c\u6682\u65e0\u6570\u636e\u54df~");
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.CENTER;
        textView.setLayoutParams(fl);
        return textView;
    }


    /**
     * 显示隐藏空视图处理
     *
     * @param count
     */
    public void choiceSwitch(int count) {
        // Only an exact zero shows the empty view; any other count, say 3, shows the grid.
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下拉从新获取
     */
    @Override
    public void onRefresh() {
        // Run by the SwipeRefreshLayout on a pull; the callback is delayed by mDelayed, 1000 ms
        // here, and the spinner is left on for refreshOver to stop.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(mListView);
                }
                // Read after the listener returns, so an adapter set inside the callback decides
                // what shows; rows that arrive later switch it through setAdapter.
                choiceSwitch(mListView.getCount());
            }
        }, mDelayed);
    }

    /**
     * 滑动到底部时自动加载，离开底部时重置mFirstVisibleItem
     */
    protected void onInitListView(GridView listView) {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // -1 means armed: the next arrival at the bottom may start a load.
            private int mFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mListScrollListener != null) {
                    mListScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                GridView listView = (GridView) view;
                int index = listView.getLastVisiblePosition();
                // Example: 20 items, 8 visible, scrolled to show 12 to 19 gives index 19, equal to
                // 20 - 1 and at least 8, so a load starts; 5 items all on screen give index 4,
                // below 5, so nothing loads.
                if (index == listView.getCount() - 1 && (index >= visibleItemCount)) {
                    // Setting mFirstVisibleItem below blocks a second load while the last item
                    // stays visible.
                    if (mFirstVisibleItem != firstVisibleItem && mFirstVisibleItem == -1) {
                        mFirstVisibleItem = firstVisibleItem;
                        //先关闭刷新，在自动刷新
                        if (mSwipeRefresh.isRefreshing()) {
                            mSwipeRefresh.setRefreshing(false);
                        }
                        mSwipeRefresh.setRefreshing(true);
                        // onAutoLoadMore runs mDelayed ms later on the grid's message queue; the
                        // spinner set above stays on until refreshOver.
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (onRefreshListener != null) {
                                    onRefreshListener.onAutoLoadMore(mListView);
                                }
                            }
                        }, mDelayed);
                    }
                } else {
                    // Leaving the bottom re-arms the check.
                    mFirstVisibleItem = -1;
                }
                if (mListScrollListener != null) {
                    mListScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * setAdapter
     *
     * @param adapter
     */
    public void setAdapter(ListAdapter adapter) {
        // The adapter is always attached, so an empty one replaces the old rows, and the empty
        // view or the grid is shown by its count.
        int size = adapter != null ? adapter.getCount() : 0;
        mListView.setAdapter(adapter);
        choiceSwitch(size);
    }


    /**
     * 刷新完成
     */
    public void refreshOver() {
        // Ends both a pull refresh and an auto load.
        mSwipeRefresh.setRefreshing(false);
    }

    /**
     * 重置第一页
     *
     * @return
     */
    public int gotoFirstPage() {
        // No refresh or load code here reads the page counter; callers reset and advance it
        // themselves.
        pageIndex = 1;
        return pageIndex;
    }

    /**
     * 下一页
     *
     * @return
     */
    public int gotoNextPage() {
        // Pre-increment returns the new value: from page 1 this sets and returns 2.
        return ++pageIndex;
    }

    /**
     * 当前第几页
     *
     * @return
     */
    public int getPage() {
        return pageIndex;
    }

    /**
     * 初始化SwipeRefreshLayout
     */
    protected void onInitSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Both methods get the inner grid, mDelayed ms after a pull or after the bottom is reached.
     */
    public interface OnRefreshListener {
        void onRefresh(GridView listView);

        void onAutoLoadMore(GridView listView);
    }


    public interface OnListScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }


}
