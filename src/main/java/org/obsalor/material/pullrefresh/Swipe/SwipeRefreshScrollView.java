/*
 * Wraps a ScrollView subclass in a SwipeRefreshLayout, holds one content view added through
 * addScrollViewContent, and stacks a hidden empty-message view above. A pull reaches onRefresh,
 * which after mDelayed ms calls OnRefreshListener.onRefresh with this wrapper. BottomScrollView
 * watches its own scroll offset and, at the bottom edge, sets isAutoLoadMore, turns the spinner on
 * and after the same delay calls onAutoLoadMore. refreshOver stops the spinner and clears that
 * flag, so at most one auto load is started between calls to it.
 */
package org.obsalor.material.pullrefresh.Swipe;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 支持下拉刷新的ScrollView，滑动到底时自动加载数据
 */
public class SwipeRefreshScrollView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {

    //控件
    private BottomScrollView mScrollView;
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
    //是否正在自动加载，refreshOver后重置
    private boolean isAutoLoadMore = false;

    public SwipeRefreshScrollView(Context context) {
        super(context);
        initSwipeRefresh();
    }

    public SwipeRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors build the children at once, so they exist as soon as the view is
        // constructed.
        initSwipeRefresh();

    }

    /**
     * 初始化Swipe 与ScrollView
     */
    private void initSwipeRefresh() {
        Context context = getContext();
        // BottomScrollView is an inner class, so its bottom check reads this wrapper's flags,
        // listener and swipe layout.
        mScrollView = new BottomScrollView(context);
        // This hook runs before mSwipeRefresh is created, so an override must not use it here.
        onInitScrollView(mScrollView);
        mSwipeRefresh = new SwipeRefreshLayout(context);
        onInitSwipeRefresh(mSwipeRefresh);
        //添加控件
        mSwipeRefresh.addView(mScrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
        this.isEmptyView = isOpen;
    }


    /**
     * 下拉从新获取
     */
    @Override
    public void onRefresh() {
        // The callback gets this wrapper rather than the scroll view, and the spinner stays on
        // until refreshOver.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(SwipeRefreshScrollView.this);
                }
            }
        }, mDelayed);
    }

    /**
     * 是否开启自动加载
     *
     * @param isLoadMore
     */
    public void isActivateLoadMore(boolean isLoadMore) {
        // Read on each scroll change, so the next one uses the new value.
        this.isLoadMore = isLoadMore;
    }

    /**
     * 添加ScrollView的Content
     */
    public void addScrollViewContent(View content) {
        // ScrollView takes one direct child, so a second call throws IllegalStateException; the
        // bottom checks measure this child.
        mScrollView.addView(content);
    }

    /**
     * 初始化ScrollView
     */
    protected void onInitScrollView(BottomScrollView scrollView) {
    }

    /**
     * ScrollView 滑动至顶
     */
    public void SettingtoTop() {
        // Posted to the scroll view's message queue, so the jump runs after the current call
        // returns, not at once.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * get ScrollView ScrollState
     *
     * @return
     */
    public int getScrollState() {
        return mScrollState;
    }

    /**
     * get ScrollView Object
     *
     * @return
     */
    public ScrollView getScrollView() {
        return mScrollView;
    }

    /**
     * 刷新完成
     */
    public void refreshOver() {
        mSwipeRefresh.setRefreshing(false);
        // Clearing the flag lets the next arrival at the bottom start another auto load.
        isAutoLoadMore = false;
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

    /**
     * 刷新与自动加载回调
     */
    public interface OnRefreshListener {
        /**
         * Both methods get this wrapper, mDelayed ms after a pull or after the bottom is reached.
         */
        void onRefresh(SwipeRefreshScrollView refreshView);

        void onAutoLoadMore(SwipeRefreshScrollView refreshView);
    }

    public interface OnListScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * 重写ScrollView
     */
    public class BottomScrollView extends ScrollView {

        public BottomScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BottomScrollView(Context context) {
            super(context);
        }

        /**
         * 自动刷新
         *
         * @param l
         * @param t
         * @param oldl
         * @param oldt
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // With the content height as the scroll range, this is true at the bottom edge: with a
            // height of 800 and content of 2000, t = 1200 gives 2000 and fires, t = 1100 gives
            // 1900 and does not.
            if ((getHeight() + t) >= computeVerticalScrollRange()) {
                // The flag blocks more loads on later scroll changes at the bottom until
                // refreshOver clears it.
                if (isLoadMore && !isAutoLoadMore) {
                    if (onRefreshListener != null) {
                        // The flag is set only when a listener exists, so without one nothing is
                        // blocked.
                        isAutoLoadMore = true;
                        mSwipeRefresh.setRefreshing(true);
                        // onAutoLoadMore runs mDelayed ms later on the scroll view's message
                        // queue.
                        mScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRefreshListener.onAutoLoadMore(SwipeRefreshScrollView.this);
                            }
                        }, mDelayed);
                    }
                }
            }
        }
    }

    /**
     * 拖动到底时自动加载
     */
    private class TouchListenerImpl implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_MOVE is checked; the same guarded load as in BottomScrollView starts
            // when the content's bottom edge is exactly in view.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int scrollY = v.getScrollY();
                    int height = v.getHeight();
                    // Reads the first child, so content must have been added through
                    // addScrollViewContent before a drag.
                    int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                    // Exact equality: with a view height of 800 and content of 2000, only scrollY
                    // 1200 matches.
                    if ((scrollY + height) == scrollViewMeasuredHeight) {
                        if (isLoadMore && !isAutoLoadMore) {
                            if (onRefreshListener != null) {
                                isAutoLoadMore = true;
                                mSwipeRefresh.setRefreshing(true);
                                mScrollView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRefreshListener.onAutoLoadMore(SwipeRefreshScrollView.this);
                                    }
                                }, mDelayed);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // Returning false leaves the event unconsumed, so the scroll view still scrolls.
            return false;
        }
    }
}
