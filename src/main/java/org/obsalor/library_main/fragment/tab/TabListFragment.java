/*
 * Shows a divider-less ListView inside a switchable pull-to-refresh layout, with header and footer
 * containers and a text view that replaces the list when it is empty. Subclasses fill, reload and
 * extend the list through onPaddingListData, onListPullDownToRefresh and onListLastItemVisible.
 * Refresh and load-more call these hooks 800 ms after the gesture, and only while the view still
 * exists. After a pull refresh, a 10 s timer stops the spinner and shows a network toast unless
 * refreshOver() cancels it first. paddingListData attaches the load-more scroll listener unless
 * predictive padding has been turned off.
 */
package org.obsalor.library_main.fragment.tab;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridato.library_main.R;

import org.elnetra.utils.fragment.LoadingFragment;

@SuppressLint("ValidFragment")
public class TabListFragment extends LoadingFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * momentInit is passed straight to LoadingFragment.
     */
    public TabListFragment(boolean momentInit) {
        super(momentInit);
    }

    private View emptyView;

    protected LinearLayout mHead;
    protected LinearLayout mFoot;
    protected ListView mListView;
    protected SwitchRefreshLayout mSwipeLayout;

    private RelativeLayout mRoot;
    /**
     * mhandler and mRunnable hold the newest refresh timeout. Both are null when none is
     * scheduled, and loaderCancel returns them to that state.
     */
    private Handler mhandler;
    private Runnable mRunnable;

    private int pageIndex = 1;
    private ListScrollListener mListScrollListener = new ListScrollListener();
    private boolean isMoreData = true;
    /**
     * Delay in milliseconds before the refresh and load-more hooks run.
     */
    private int mDelayed = 800;
    /**
     * When true, paddingListData attaches the load-more listener and switches between the list and
     * the empty view. When false, it only calls the fill hook.
     */
    private boolean isPredictPadding = true;

    protected void addHeadView(View view) {
        mHead.addView(view);
    }

    protected void addFootView(View view) {
        mFoot.addView(view);
    }

    /**
     * Requires the view to exist, because mSwipeLayout is assigned in onLoadingCreateView.
     */
    public void setIsRefreshSwitch(boolean isopen) {
        mSwipeLayout.setSwitch(isopen);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_list, null);
        mRoot = (RelativeLayout) root;
        mHead = (LinearLayout) root.findViewById(R.id.layout_head);
        mFoot = (LinearLayout) root.findViewById(R.id.layout_foot);
        // The cast requires the layout's swipe_container to be a SwitchRefreshLayout, which
        // setIsRefreshSwitch relies on.
        mSwipeLayout = (SwitchRefreshLayout) root.findViewById(R.id.swipe_container);
        initSwipeRefreshLayout(mSwipeLayout);
        mListView = onCreateListView();
        // The empty view is a child of the root, beside the swipe layout, so it stays visible when
        // the list is hidden.
        mRoot.addView(emptyView = paddingEmptyView());
        mSwipeLayout.addView(mListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return root;
    }

    protected ListView onCreateListView() {
        ListView listView = new ListView(getActivity());
        // Uses a fully transparent cache colour hint together with a null divider, so rows draw
        // without separators.
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setSmoothScrollbarEnabled(true);
        listView.setDivider(null);
        return listView;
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

    public RelativeLayout getViewRoot() {
        return mRoot;
    }

    public boolean isMoreData() {
        return isMoreData;
    }

    public void setMoreData(boolean isMoreData) {
        this.isMoreData = isMoreData;
    }

    public void setPredictPadding(boolean isPredictPadding) {
        this.isPredictPadding = isPredictPadding;
    }

    /**
     * 适配数据
     */
    public void paddingListData() {
        // The adapter is read after the hook, so an adapter set there decides the empty/list
        // switch. With no adapter, visibility stays unchanged.
        if (isPredictPadding) {
            this.mListView.setOnScrollListener(mListScrollListener);
            onPaddingListData(mListView);
            ListAdapter adapter = mListView.getAdapter();
            if (adapter != null) {
                choiceSwitch((adapter.getCount()));
            }
        } else {
            onPaddingListData(mListView);
        }
    }

    /**
     * With a zero count, null views are skipped, so this can run before the view exists. A nonzero
     * count requires mListView to be set.
     */
    public void choiceSwitch(int adapterCount) {
        if (adapterCount == 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                Log.v("abcdef", "emptyView");
            }
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
                Log.v("abcdef", "mListView");
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses RelativeLayout params because the root is a RelativeLayout. The text wraps its content
     * and is centred in the root.
     */
    protected View paddingEmptyView() {
        TextView textView = new TextView(getActivity());
        textView.setText("亲，暂无数据哟~");
        RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        fl.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(fl);
        return textView;
    }

    /**
     * Returns the same single instance that paddingListData attaches.
     */
    public ListScrollListener getListScrollListener() {
        return mListScrollListener;
    }

    /**
     * 适配数据的具体实现，由子类重写
     *
     * @param listView
     */
    protected void onPaddingListData(ListView listView) {
    }

    /**
     * 下拉刷新的具体实现，由子类重写
     *
     * @param listView
     */
    protected void onListPullDownToRefresh(ListView listView) {
    }

    /**
     * 到底部自动加载的具体实现，由子类重写
     *
     * @param listView
     */
    protected void onListLastItemVisible(ListView listView) {
    }

    public int gotoFirstPage() {
        pageIndex = 1;
        return pageIndex;
    }

    /**
     * No upper bound. Example: from page 1 it returns 2, then 3.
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
        // The subclass refresh runs 800 ms after the pull. The timeout is armed only after the
        // hook returns.
        mListView.postDelayed(new Runnable() {
            public void run() {
                // The list may have been replaced or closed during the delay.
                if (!isDestroyView()) {
                    onListPullDownToRefresh(mListView);
                    timeOut();
                    // Counts what the list holds at the moment the hook returns.
                    choiceSwitch((mListView.getCount()));
                }
            }
        }, mDelayed);
    }

    /**
     * Creates a Handler on the calling thread, which is the main thread when called from the
     * posted view runnable. After 10000 ms it stops the spinner and shows a toast, unless the view
     * is gone by then. The fields keep this newest timer so loaderCancel can remove it.
     */
    private void timeOut() {
        mhandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isDestroyView()) {
                    mSwipeLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "亲，请检查您的网络！", 3000).show();
                }
            }
        };
        mhandler.postDelayed(mRunnable, 10000L);
    }

    /**
     * Does nothing when no timer is stored.
     */
    private void loaderCancel() {
        if (mhandler != null) {
            mhandler.removeCallbacksAndMessages(null);
            mhandler = null;
            mRunnable = null;
        }
    }

    /**
     * Cancelling the timer here means a refresh that finishes in time shows no network toast.
     */
    public void refreshOver() {
        mSwipeLayout.setRefreshing(false);
        loaderCancel();
    }

    /**
     * Sets the spinner state only. A pending timeout keeps running.
     */
    public void refreshOver(boolean refresh) {
        mSwipeLayout.setRefreshing(refresh);
    }

    /**
     * 滚动到底部时自动加载更多数据
     */
    class ListScrollListener implements AbsListView.OnScrollListener {
        /**
         * A value of -1 means load-more is armed. When a load fires, this holds that callback's
         * first visible position, and it is reset once the last item leaves view, so each arrival
         * at the bottom starts one load.
         */
        private int mFirstVisibleItem = -1;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            ListView listView = (ListView) view;
            int index = listView.getLastVisiblePosition();
            // Requires the last item to be on screen and its position to be at least the visible
            // row count. Example: 20 rows with 6 visible and last position 19 qualifies. With 4
            // rows all visible, position 3 < 4, so no load starts.
            if (index == (listView.getCount() - 1) && index >= visibleItemCount) {
                if (!(mFirstVisibleItem == firstVisibleItem)) {
                    /**
                     * We store the mFirstVisibleItem
                     * on the screen it will not load more data again.
                     */
                    if (mFirstVisibleItem == -1) {
                        mFirstVisibleItem = firstVisibleItem;
                        // 添加正在刷新的UI变化
                        /**
                         * 当滑动预加载控件的时候如果下拉刷新正在进行中我们应该先 将它关闭掉
                         * 然后再加载数据，进而再打开预加载数据的提示控件
                         */
                        if (mSwipeLayout.isRefreshing()) {
                            mSwipeLayout.setRefreshing(false);
                        }
                        // The spinner doubles as the load-more indicator. Subclasses stop it with
                        // refreshOver.
                        mSwipeLayout.setRefreshing(true);
                        /**
                         * 进行数据加载工作:主要步骤，新建Runnable对象，执行对象
                         */
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyView()) {
                                    onListLastItemVisible(mListView);
                                }
                            }
                        }, mDelayed);
                    }
                }
            } else {
                // Re-arms load-more once the last item scrolls out of view.
                mFirstVisibleItem = -1;
            }
        }
    }

}
