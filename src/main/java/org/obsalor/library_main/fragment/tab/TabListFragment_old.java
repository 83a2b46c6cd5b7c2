/*
 * A base fragment for a list with pull-to-refresh and load-more, built on a PullRefreshListView
 * inside a FrameLayout root, with an empty-view overlay and a page counter. onLoadingCreateView
 * inflates the layout and caches the views. paddingListData must run after that: it wires the
 * refresh, last-item and empty-view listeners, adds the empty view to the root, and then calls
 * onPaddingListData. Subclasses load data through the three protected hooks and track paging with
 * gotoFirstPage, gotoNextPage and getPage.
 */
package org.obsalor.library_main.fragment.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridato.library_main.R;

import org.obsalor.material.pullrefresh.PullRefreshListView;
import org.obsalor.material.pullrefresh.RefreshFrameLayout;
import org.elnetra.utils.fragment.LoadingFragment;

@SuppressLint("ValidFragment")
public class TabListFragment_old extends LoadingFragment {

	protected PullRefreshListView mPullRefreshListView;
	protected ListView mListView;
	protected ProgressBar progressBar;
	private FrameLayout mRoot;
	private View emptyView;
	
	/**
	 * Paging is 1-based: gotoFirstPage sets it back to 1, and gotoNextPage pre-increments, so from
	 * 1 it returns 2.
	 */
	private int pageIndex=1;
	/**
	 * Only stored and returned here; callers set it and read it to decide whether to ask for
	 * another page.
	 */
	private boolean isMoreData = true;
	
	public TabListFragment_old(boolean momentInit) {
		super(momentInit);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root=inflater.inflate(R.layout.fragment_tab_list_old, null);
		mRoot = (FrameLayout)root;
		
		mPullRefreshListView = (PullRefreshListView)root.findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(null); // 去除分隔线
		progressBar = (ProgressBar) root.findViewById(R.id.list_progressBar);
		progressBar.setVisibility(View.GONE);//默认进入Activity，隐藏progressmBar
		return root;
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
	
	public void showListProgressBar() {
	}

	public void hideListProgressBar() {
	}
	
	public void paddingListData(){
		mPullRefreshListView.setOnRefreshListener(new RefreshFrameLayout.OnRefreshListener() {
			@Override
			public void onRefreshOver() {
			}
			
			@Override
			public void onRefresh() {
				onListPullDownToRefresh(mListView);
				// Runs after the hook, so the empty view reflects the item count the hook has left
				// by the time it returns.
				choiceSwitch(mListView.getCount());
			}
			
			@Override
			public void onPullDown(float pullDistance) {
			}
		});
		
		mPullRefreshListView.setLastItemVisibleListener(new RefreshFrameLayout.lastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The list's load-more state is started before the subclass hook fetches the next
				// page.
				mPullRefreshListView.moreStart();
				onListLastItemVisible(mListView);
			}
		});
		
		mPullRefreshListView.setEmptyViewListener(new PullRefreshListView.EmptyViewListener() {
			@Override
			public void onNotEmptyView() {
				emptyView.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onEmptyView() {
				emptyView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			}
		});
		
		// emptyView is first assigned here, and choiceSwitch and the empty-view listener use it,
		// so paddingListData must run before either of them. Adding it last puts it above the list
		// in the FrameLayout.
		mRoot.addView(emptyView = paddingEmptyView());
		onPaddingListData(mListView);
	}
	
	/**
	 * A count of 0 shows the empty view and hides the list; any other value, including a negative
	 * one, does the reverse.
	 */
	public void choiceSwitch(int itemCount){
		if(itemCount==0){
			emptyView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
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

	protected void onListPullDownToRefresh(ListView mListView) {}

	protected void onPaddingListData(ListView mListView) {}

	protected void onListLastItemVisible(ListView mListView) {}
	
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
		// Pre-increment: the returned value is the new page, e.g. 3 after two calls from page 1.
		return ++pageIndex;
	}
	
	public int getPage() {
		return this.pageIndex;
	}
}
