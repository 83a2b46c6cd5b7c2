/*
 * A base fragment for a RecyclerView with swipe-to-refresh, automatic load-more at the bottom, an
 * empty-view overlay and a page counter. onLoadingCreateView inflates the layout and registers
 * this fragment as the refresh listener. paddingListData must run next: it sets the layout manager
 * and scroll listener, adds the empty view, calls onPaddingListData, sets the item animator and
 * switches the empty view. Both a pull-down and reaching the bottom show the spinner and call a
 * subclass hook after mDelayed ms. Subclasses call refreshOver to hide the spinner.
 */
package org.obsalor.library_main.fragment.tab;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridato.library_main.R;

import org.obsalor.material.pullrefresh.itemanimator.SlideInOutBottomItemAnimator;
import org.elnetra.utils.fragment.LoadingFragment;

public class TabRecyclerListFragment extends LoadingFragment implements SwipeRefreshLayout.OnRefreshListener {

	private FrameLayout mRoot;
	protected SwipeRefreshLayout mSwipeLayout;
	protected RecyclerView mRecyclerView;
	
	private View emptyView;
	
	
	private int pageIndex=1;
	/**
	 * Delay in milliseconds before the refresh hook and the load-more hook run. At 1000, each hook
	 * runs one second after its trigger.
	 */
	private int mDelayed = 1000;
	private boolean isMoreData = true;
	
	public TabRecyclerListFragment(boolean momentInit) {
		super(momentInit);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root=inflater.inflate(R.layout.fragment_tab_recycler, null);
		mRoot = (FrameLayout)root;
		
		mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id. swipe_container);
		// Protected so subclasses can swap the colours or the listener; the default routes
		// pull-downs to this fragment's onRefresh.
		initSwipeRefreshLayout(mSwipeLayout);
		mRecyclerView =  (RecyclerView)root.findViewById(R.id.tab_recyclerview);
		return root;
	}
	
	protected void initSwipeRefreshLayout(SwipeRefreshLayout swipeLayout){
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}
	
	/**
	 * 设置是否还有更多数据
	 */
	public void setMoreData(boolean isMoreData){
		this.isMoreData = isMoreData;
	}
	
	public FrameLayout getViewRoot(){
		return mRoot;
	}

	
	public boolean isMoreData(){
		return isMoreData;
	}
	
	public void showListProgressBar() {}

	public void hideListProgressBar() {}
	
	public void paddingListData(){
		initRecyclerView(mRecyclerView);
		// emptyView is first assigned here, and choiceSwitch and isShowEmptyView use it, so they
		// depend on paddingListData having run.
		mRoot.addView(emptyView = paddingEmptyView());
		// isShowEmptyView runs after this hook and does nothing if no adapter is set by the time
		// it returns.
		onPaddingListData(mRecyclerView);
		//增加Item过渡动画
		mRecyclerView.setItemAnimator(new SlideInOutBottomItemAnimator(mRecyclerView));
		isShowEmptyView();
	}
	
	protected void initRecyclerView(RecyclerView recyclerView){
		final LinearLayoutManager lm = new LinearLayoutManager(recyclerView.getContext());
		lm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(lm);
		// Tells the RecyclerView that changes to the adapter's contents do not change its own
		// size.
		recyclerView.setHasFixedSize(true);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			private boolean mAtBottom = false;
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// This assumes an adapter is set. It triggers when the last visible position
				// reaches the last index: with 10 items, position 9 >= 9. It fires once per
				// arrival at the bottom; leaving the bottom re-arms it.
				boolean atBottom = lm.findLastVisibleItemPosition()>=recyclerView.getAdapter().getItemCount()-1;
				boolean arrived = atBottom && !mAtBottom;
				mAtBottom = atBottom;
				if(arrived){
					// The spinner shows at once and the hook runs mDelayed ms later on the UI
					// thread. This path does not start timeOut, so the spinner stays until
					// refreshOver is called.
					mSwipeLayout.setRefreshing(true);
					mRecyclerView.postDelayed(new Runnable(){
						@Override
						public void run() {
							onListLastItemVisible(mRecyclerView);
						}
					},mDelayed);
				}
			}
		});
	}
	
	/**
	 * With no adapter the visibility of the list and empty view is left as it is.
	 */
	private void isShowEmptyView(){
		RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
		if(adapter !=null){
			choiceSwitch(adapter.getItemCount());
		}
	}
	
	/**
	 * 15 * 1000 = 15000 ms. It is started only from onRefresh and turns the spinner off even if
	 * refreshOver has not been called by then.
	 */
	private void timeOut(){
		mSwipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSwipeLayout.setRefreshing(false);
			}
		}, 15*1000);
	}
	
	public void choiceSwitch(int itemCount){
		if(itemCount==0){
			emptyView.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 拓展空试图
	 */
	protected View paddingEmptyView(){
		TextView textView = new TextView(getActivity());
		textView.setText("亲，暂无数据哟~");
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity=Gravity.CENTER;
		textView.setLayoutParams(fl);
		return textView;
	}

	protected void onListPullDownToRefresh(RecyclerView mListView) {}

	protected void onPaddingListData(RecyclerView mListView) {}

	protected void onListLastItemVisible(RecyclerView mListView) {}
	
	/**
	 * 初始化分页
	 */
	public int gotoFirstPage(){
		pageIndex=1;
		return pageIndex;
	}
	
	/**
	 * 进入下一页
	 */
	public int gotoNextPage(){
		return ++pageIndex;
	}
	
	public int getPage() {
		return this.pageIndex;
	}

	@Override
	public void onRefresh() {
		// The pull-down already shows the spinner. After mDelayed ms the hook runs, then the empty
		// view is switched using the adapter count at that moment, then the 15-second spinner
		// limit is armed.
		mRecyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				onListPullDownToRefresh(mRecyclerView);
				isShowEmptyView();
				timeOut();
			}
		},mDelayed);
	}
	
	/**
	 * 刷新完成 调用该方法
	 */
	public void refreshOver(){
		// Hides the spinner for both a pull-down refresh and a load-more.
		mSwipeLayout.setRefreshing(false);
	}
}
