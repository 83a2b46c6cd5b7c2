package org.obsalor.material.pullrefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. A change of the adapter's data ends the refresh or load and tells the
 * EmptyViewListener whether the list is empty; the last row coming into view asks for more.
 */
public class PullRefreshListView extends RefreshFrameLayout {

	public interface EmptyViewListener {
		void onEmptyView();

		void onNotEmptyView();
	}

	private final ListView mListView;
	private ListAdapter mAdapter;
	private EmptyViewListener mEmptyViewListener;
	private boolean mAtBottom;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context) {
			@Override
			public void setAdapter(ListAdapter adapter) {
				if (mAdapter != null) {
					mAdapter.unregisterDataSetObserver(mObserver);
				}
				super.setAdapter(adapter);
				mAdapter = adapter;
				if (adapter != null) {
					adapter.registerDataSetObserver(mObserver);
				}
				onDataChanged();
			}
		};
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only a list longer than the screen asks for more, once per arrival at the bottom.
				boolean atBottom = totalItemCount > visibleItemCount && firstVisibleItem + visibleItemCount >= totalItemCount;
				if (atBottom && !mAtBottom && !isRefreshing() && mLastItemVisibleListener != null) {
					mLastItemVisibleListener.onLastItemVisible();
				}
				mAtBottom = atBottom;
			}
		});
		addView(mListView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getRefreshableView() {
		return mListView;
	}

	public void setEmptyViewListener(EmptyViewListener listener) {
		mEmptyViewListener = listener;
	}

	private void onDataChanged() {
		refreshOver();
		if (mEmptyViewListener != null) {
			if (mAdapter == null || mAdapter.getCount() == 0) {
				mEmptyViewListener.onEmptyView();
			} else {
				mEmptyViewListener.onNotEmptyView();
			}
		}
	}
}
