package org.obsalor.material.pullrefresh;

/**
 * Callbacks for each state of a pull-to-refresh header.
 */
public interface ILoadingLayout {

	//正常情况
	void normal();
	//可以更新
	void pullToRefresh();
	//更新中
	void refreshing();
	//放开进行更新
	void releaseToRefresh();
	//下拉进行中
	void onPullDown(float mScrollY);
}
