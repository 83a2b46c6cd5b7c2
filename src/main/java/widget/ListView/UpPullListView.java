/*
 * A ListView that keeps a hidden footer and asks a listener for more data when scrolling stops
 * with the last row on screen. onScroll records one past the last visible position and the total
 * count, and onScrollStateChanged compares them when the list becomes idle. isLoading blocks
 * further calls until loadComplete hides the footer and clears it.
 */
package widget.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pridato.library_main.R;

public class UpPullListView extends ListView implements AbsListView.OnScrollListener {
	
	View footer;
	/**
	 * One past the last visible position, compared with totalItemCount to detect the bottom.
	 */
	int lastVisibleIttem;
	int totalItemCount;
	private OnUPRefreshListener onUPRefreshListener;
	boolean isLoading;
	
	public UpPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public UpPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * 创建上拉页面的位置, 只有拉到最低端的时候才有效果
	 * @param mContext
	 */
	private void initView(Context mContext) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		footer = inflater.inflate(R.layout.footer, null);
		footer.findViewById(R.id.layout_up_pull).setVisibility(View.GONE);
		addFooterView(footer);
		setOnScrollListener(this);
	}
	
	/**
	 * 	上拉刷新的接口
	 * @param onUPRefreshListener
	 */
	public void setOnUPRefreshListener(OnUPRefreshListener onUPRefreshListener) {
		this.onUPRefreshListener = onUPRefreshListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		  // 当不滚动时  
        if(onUPRefreshListener != null && lastVisibleIttem == totalItemCount && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {  
            // 判断是否滚动到底部  
            
        	if(!(isLoading))
        	{
        		isLoading = true;
        		footer.findViewById(R.id.layout_up_pull).setVisibility(View.VISIBLE);
        		onUPRefreshListener.onUpRefresh(this);
        	}
        }  
		
	}
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		if(lastVisibleIttem == 0)
		{
			lastVisibleIttem = totalItemCount;
		}
		
		lastVisibleIttem = visibleItemCount + firstVisibleItem ;//最后的显示项
		this.totalItemCount = totalItemCount;
		
		Log.v("abc", "==================");
		Log.v("abc", "lastVisibleIttem=" + lastVisibleIttem);
		Log.v("abc", "visibleItemCount=" + visibleItemCount);
		Log.v("abc", "firstVisibleItem=" + firstVisibleItem);
		Log.v("abc", "==================");

	}
	
	public interface OnUPRefreshListener
	{
		public void onUpRefresh(ListView listView);
	}
	
	/**
	 * The owner calls this after loading; until then no further load starts and the footer stays
	 * visible.
	 */
	public void loadComplete()
	{
		isLoading = false;
		footer.findViewById(R.id.layout_up_pull).setVisibility(View.GONE);
	}
	
}
