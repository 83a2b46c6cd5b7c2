/*
 * Wraps a divider-free ListView in a SwipeRefreshLayout and stacks a hidden empty-message view
 * over it in this FrameLayout. A pull reaches onRefresh, which after mDelayed ms calls
 * OnRefreshListener.onRefresh and then shows the list or the empty view by the item count;
 * reaching the last row of a list longer than one screen turns the spinner on and later calls
 * onAutoLoadMore, once per arrival. The flag isEmptyView gates the empty-view switching and
 * isLoadMore gates the bottom check. The spinner stays on until refreshOver, and the scroll
 * listener keeps the latest scroll state for getScrollState.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 这是一个支持下拉刷新，与底部自动加载的ListView
 */
public class SwipeRefreshList extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {

    //控件
    private ListView mListView;
    //刷新延迟时间
    private int mDelayed = 700;
    //控件
    private SwipeRefreshLayout mSwipeRefresh;
    //监听器
    private OnRefreshListener onRefreshListener;
    //其他监听器
    private OnListScrollListener mListScrollListener;
    //空视图
    private View emptyView;
    //当前第几页
    private int pageIndex = 1;
    //是否开启空视图判断
    private boolean isEmptyView = true;
    //是否开启自动加载更多
    private boolean isLoadMore = true;
    //是否开启下拉刷新
    private boolean isRefresh = true;
    //当前滑动状态
    private int mScrollState = 0;

    /**
     * The children are built here for a list created in code, and in onFinishInflate for one
     * inflated from XML.
     */
    public SwipeRefreshList(Context context) {
        super(context);
        initSwipeRefresh();
    }

    public SwipeRefreshList(Context context, AttributeSet attrs) {
        // Children are built in onFinishInflate on this path, so mListView, mSwipeRefresh and
        // emptyView are null until inflation ends.
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initSwipeRefresh();
    }

    /**
     * 获取当前滑动状态
     *
     * @return
     */
    public int getScrollState() {
        return mScrollState;
    }

    /**
     * 初始化Swipe 与ListView
     */
    private void initSwipeRefresh() {
        Context context = getContext();
        mListView = new ListView(context);
        mListView.setCacheColorHint(Color.parseColor("#00000000"));
        mListView.setFooterDividersEnabled(false);
        mListView.setHeaderDividersEnabled(false);
        // With a null divider and header and footer dividers off, rows are drawn with no
        // separators.
        mListView.setDivider(null);
        // mListView must be assigned first, because onInitListView sets its listener on the field,
        // not on its argument.
        onInitListView(mListView);
        mSwipeRefresh = new SwipeRefreshLayout(context);
        onInitSwipeRefresh(mSwipeRefresh);
        //添加控件
        mSwipeRefresh.addView(mListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(mSwipeRefresh, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //判断
        if (isEmptyView) {
            emptyView = paddingEmptyView();
            emptyView.setVisibility(View.GONE);
            this.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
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
     * 是否使用空视图判断
     *
     * @param isOpen
     */
    public void isOpenChoiceSwitch(boolean isOpen) {
        // With the flag off, choiceSwitch always shows the list and leaves the empty view's
        // visibility as it was.
        this.isEmptyView = isOpen;
    }

    /**
     * if adapter count is 0 show empty_view,or show listview
     *
     * @param count
     */
    public void choiceSwitch(int count) {
        if (isEmptyView) {
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下拉从新获取
     */
    @Override
    public void onRefresh() {
        // Run by the SwipeRefreshLayout on a pull; the callback waits mDelayed, 700 ms here, and
        // the spinner stays on until refreshOver.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(mListView);
                }
                // Read after the listener returns, so an adapter set inside the callback decides
                // whether the empty view shows.
                choiceSwitch(mListView.getCount());
            }
        }, mDelayed);
    }

    /**
     * 是否开启自动加载
     *
     * @param isLoadMore
     */
    public void isActivateLoadMore(boolean isLoadMore) {
        // While off, onScroll skips the whole bottom check, re-arming included, so the arming
        // state is frozen: one set at the bottom stays set until the list leaves the bottom after
        // load-more is back on.
        this.isLoadMore = isLoadMore;
    }

    /**
     * 滑动到底部时自动加载，离开底部时重置mFirstVisibleItem
     */
    protected void onInitListView(ListView listView) {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mListScrollListener != null) {
                    mListScrollListener.onScrollStateChanged(view, scrollState);
                }
                // Kept for getScrollState; it starts at 0, the value of SCROLL_STATE_IDLE.
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ListView listView = (ListView) view;
                int index = listView.getLastVisiblePosition();
                //获取数据
                if (isLoadMore) {
                    // Example: 30 rows, 10 visible, scrolled to show 20 to 29 gives index 29,
                    // equal to 30 - 1 and at least 10, so a load starts; 6 rows all on screen give
                    // index 5, below 6, so nothing loads.
                    if (index == listView.getCount() - 1 && (index >= visibleItemCount)) {
                        // mFirstVisibleItem is -1 only while armed; setting it below stops further
                        // loads until the list leaves the bottom.
                        if (mFirstVisibleItem != firstVisibleItem && mFirstVisibleItem == -1) {
                            mFirstVisibleItem = firstVisibleItem;
                            //先关闭刷新，在自动刷新
                            if (mSwipeRefresh.isRefreshing()) {
                                mSwipeRefresh.setRefreshing(false);
                            }
                            mSwipeRefresh.setRefreshing(true);
                            // onAutoLoadMore runs mDelayed ms later on the list's message queue;
                            // the spinner turned on above stays on until refreshOver.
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
                }
                //其他滑动事件
                if (mListScrollListener != null) {
                    // Forwarded on every scroll call, even with load-more off.
                    mListScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        // A null adapter counts as 0 items, so the empty view is shown when the flag is on.
        int size = adapter != null ? adapter.getCount() : 0;
        // The adapter is always attached, so an empty one replaces the old rows, and choiceSwitch
        // shows the empty view or the list by its count.
        mListView.setAdapter(adapter);
        choiceSwitch(size);
    }

    /**
     * get ListView Object
     *
     * @return
     */
    public ListView getListView() {
        // Null until the children are built.
        return mListView;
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
        // Pre-increment: from page 1 this sets and returns 2.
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
        // Registering this object makes a pull call onRefresh above.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    public interface OnRefreshListener {
        void onRefresh(ListView listView);

        void onAutoLoadMore(ListView listView);
    }


    public interface OnListScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }


}
