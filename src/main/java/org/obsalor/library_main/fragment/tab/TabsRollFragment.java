/*
 * A base fragment that keeps a horizontal tab strip in sync with a ViewPager of child fragments,
 * opening at a page index taken from the host activity's intent. After the view is built,
 * paddingViewPagerAndTabs(size) gives the strip one tab per page and then the pager one page per
 * position. Subclasses supply each page and style the two text views of each tab. LoadingFragment
 * pages are cached by position in mFragments. Most of them are told to defer their load, and a
 * deferred page runs it when the pager settles on it.
 */
package org.obsalor.library_main.fragment.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.library_main.R;

import java.util.HashMap;
import java.util.Map;

import org.obsalor.library_main.widget.CursorHorizontalScrollView;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.fragment.LoadingFragment;

@SuppressLint("ValidFragment")
public abstract class TabsRollFragment extends LoadingFragment {
	
	protected CursorHorizontalScrollView mHScrollView=null;
	protected ViewPager mPager=null;
	protected ViewPagerAdapter mAdapter;
	
	public  static final String INTENT_KEY_VIEWPAGER_INDEX="ViewPager_index";
	/**
	 * The requested start page, 0 if the intent has no extra. It sets the pager's first item, and
	 * it is one of the pages that load at once during the first round.
	 */
	private int pagerPos=0;
	/**
	 * Stays true until page 1 has been built in getItem, then false for the rest of this
	 * fragment's life.
	 */
	private boolean isInitFirst = true;
	/**
	 * Tab width mode: -1 or any value ≤ 0 gives each tab 18dp side padding; a positive value is
	 * passed to the strip's setAverage.
	 */
	private int average = -1;
	
	public void setTopRollBarAverage(int value){ // 非必须
		this.average = value;
	}
	
	public TabsRollFragment(boolean momentInit) {
		super(momentInit);
	} 
	
	/**
	 * Holds only LoadingFragment pages, keyed by position. destroyItem removes an entry and
	 * onDestroy clears them all.
	 */
	protected Map<Integer,LoadingFragment> mFragments=new HashMap<Integer, LoadingFragment>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before the pager is built, so getItem and paddingViewPagerData see the requested
		// index.
		pagerPos=getActivity().getIntent().getIntExtra(INTENT_KEY_VIEWPAGER_INDEX,0);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_tabs_roll, null);
		mHScrollView = (CursorHorizontalScrollView) root.findViewById(R.id.scrollbar_viewpager_HScrollView);
		mPager= (ViewPager) root.findViewById(R.id.scrollbar_viewpager_ViewPager);
		// By default two pages on each side of the current one are kept alive.
		mPager.setOffscreenPageLimit(getPageLimit());
		return root;
	}
	
	public void setOffscreenPageLimit(int limitNumber){
		mPager.setOffscreenPageLimit(limitNumber);
	}
	
	protected int getPageLimit(){
		return 2;
	}
	
	public void paddingViewPagerAndTabs(int size){
		// The strip gets its items before the pager's current item is set, because that step
		// scrolls the strip to the matching tab.
		paddingScrollData(size);
		paddingViewPagerData(size);
	}
	
	public abstract Fragment onViewPagerItem(int position);
	public abstract void onTabViewItem(int position,TextView tabTextView);
	public abstract void onTabViewItem2(int position,TextView tabTextView2);
	
	private void paddingViewPagerData(int size) {
		// The pages are managed by this fragment's child manager, so they go with it.
		mAdapter = new ViewPagerAdapter(getChildFragmentManager(),size);
		mPager.setAdapter(mAdapter);
		
		//ViewPage滑动监听
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * 滑动
			 */			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			/**
			 * 选择
			 */
			@Override
			public void onPageSelected(int position) {
				mHScrollView.scrollToView(position);
			}
			
			/**
			 * 滚动状态改变
			 */
			@Override
			public void onPageScrollStateChanged(int state) {
				// Once scrolling stops, the current page's cached LoadingFragment gets
				// executeDelayAsyn. Pages that were not cached, such as those not made as
				// LoadingFragment, are skipped.
				if(state==ViewPager.SCROLL_STATE_IDLE){//滚动暂停
					int index = mPager.getCurrentItem();
					LoadingFragment f = mFragments.get(new Integer(index));
					if(f!=null){
						f.executeDelayAsyn();
					}
				}
			}
		});
		
		// The strip is not scrolled here. The handler below does it in a later turn of the message
		// loop, when the message is dispatched.
		mPager.setCurrentItem(pagerPos);
		Handler h=new Handler(){
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// Out-of-range indexes are skipped: with size 5, pagerPos 3 scrolls the strip to
				// tab 3 but pagerPos 5 does not scroll it.
				if(pagerPos < size) mHScrollView.scrollToView(pagerPos);
			}
		};
		h.sendMessage(new Message());
	}

	/**
	 * 自动适配Item宽度，私用自定义的ScrollBarAdapter实现自己的item、点击事件
	 */
	private void paddingScrollData(int size) {
		mHScrollView.setAdapter(new MyScrollBarAdapter(size));
	}
	
	private class MyScrollBarAdapter implements CursorHorizontalScrollView.ScrollBarAdapter{
		private int mSize;
		public MyScrollBarAdapter(int size){
			mSize=size;
		}

		/**
		 * 创建 水平滚动 视图
		 */
		@Override
		public View getViewItem(int pos) {
			// 18dp converted to pixels for this screen, used only when no average is set.
			int padding = DensityUtil.dip2px(getActivity(), 18); 
			LinearLayout linearLayout = new LinearLayout(getActivity());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			if(average<=0){
				linearLayout.setPadding(padding, 0, padding, 0);
			}else{
				// In average mode the tab gets no padding; setAverage is called again for every
				// tab built.
				mHScrollView.setAverage(average);
			}
			TextView t = new TextView(getActivity());
			t.setGravity(Gravity.CENTER);
			t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			t.setTextColor(0x77000000);
			TextView t2 = new TextView(getActivity());
			t2.setGravity(Gravity.CENTER);
			t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			t2.setTextColor(0x77000000);
			// The second label starts hidden; onTabViewItem2 can make it visible.
			t2.setVisibility(View.GONE);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHScrollView.scrollToView(v);
					// The page index comes from the clicked view itself, so one listener fits
					// every tab; the smooth pager scroll then fires onPageSelected, which scrolls
					// the strip to the same tab again.
					mPager.setCurrentItem(mHScrollView.getCurrentPosFromView(v),true);
				}
			});
			linearLayout.addView(t);
			linearLayout.addView(t2);
			onTabViewItem(pos,t);  //装饰TextView
			onTabViewItem2(pos,t2);//装饰TextView
			return linearLayout;
		}

		@Override
		public int getCount() {
			return mSize;
		}
	}
	
	public class ViewPagerAdapter extends FragmentStatePagerAdapter  {
		private int mSize=0;
		public ViewPagerAdapter(FragmentManager fm,int size) {
			super(fm);
			mSize=size;
		}
		
		@Override
		public Fragment getItem(int position) {
			// A cached page is returned as it is; a new one is asked from the subclass only when
			// none is cached for this position.
			Fragment f = mFragments.get(new Integer(position));
			if(f==null){
				f = onViewPagerItem(position);
				// Only LoadingFragment pages are cached and may be deferred; other pages are
				// returned without either.
				if(f instanceof LoadingFragment){
					LoadingFragment loadingFragment=(LoadingFragment)f;
					// During the first round, pages 0 and 1 and the page opened first load
					// immediately. isInitFirst is cleared once page 1 is built, so every later new
					// fragment defers its load, including recreated pages 0 and 1.
					if((position==0||position==1||position==pagerPos)&&isInitFirst){
						if(position==1) isInitFirst=false;
					}else{
						loadingFragment.setDelayAsyn(true);
					}
					// Cached after the deferral flag is set, so the idle listener finds and starts
					// this same instance.
					mFragments.put(new Integer(position),loadingFragment);
				}
			}
			return f;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Removing a position that is not cached leaves the map unchanged.
			if(mFragments.size()>0){
				mFragments.remove(new Integer(position));
			}
		}
		
		@Override
		public int getCount() {
			return mSize;
		}
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The cache is emptied and the adapter and strip references are dropped along with this
    	// fragment.
    	mFragments.clear();
    	mAdapter=null;
    	mHScrollView=null;
    }
}
