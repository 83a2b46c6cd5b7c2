/*
 * A ListView with a pull-down refresh header and a pull-up load-more footer, run by a small state
 * machine. Touch events record where a drag began and move the header by changing its top padding.
 * As the drag grows, onMove moves the state from NOME to PULL to RELESE, and releasing in RELESE
 * switches to REFLASHING and calls the refresh listener. The scroll callbacks track the visible
 * range, and a touch scroll that reaches the last row shows the footer and calls the load
 * listener. Callers end each cycle with reflashComplete or loadUPComplete, which clear the flags
 * that block repeated callbacks.
 */
package widget.ListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridato.library_main.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.elnetra.utils.common.DensityUtil;

public class PullDownANDUpRefreshView extends ListView implements AbsListView.OnScrollListener {
	
	/**
	 * 创建当前状态值
	 */
	int state ;
	
	/**
	 * 下拉刷新的接口
	 */
	private onReflashCompleteListener monReflashCompleteListener;
	
	/**
	 * 上拉加载的接口
	 */
	private onUPLoaderCompleteListener completeListener;
	/**
	 * 手指开始的位置是否是在0，应该采用第一个可见项是否为0这里比较科学
	 */
	
	private boolean isRemark;
	
	/**
	 * 滑动开始的位置
	 */
	private int StartY;
	
	/**
	 * 滑动的位置
	 */
	private int UPY;
	
	/**
	 * 头部控件的高度
	 */
	private int headerHeight;
	
	/**
	 * One past the position of the last visible row (first visible plus visible count), compared
	 * with totalItemCount to detect the bottom.
	 */
	private int lastVisibleIttem;
	
	private int firstVisibleItem;
	
	/**
	 * Top padding of minus its height hides it, and padding of headerHeight keeps it shown while
	 * refreshing.
	 */
	private View Header;
	
	private int totalItemCount;
	
	/**
	 * 	当前滚动状态
	 */
	int scrollState;
	
	
	/**
	 * 开始时候的状态
	 */
	final int NOME = 0;
	
	/**
	 * 下拉状态
	 */
	final int PULL = 1;
	
	/**
	 * 松开刷新
	 */
	final int RELESE = 2;
	
	/**
	 * 正在刷新
	 */
	
	final int REFLASHING = 3;
	
	/**
	 * 上拉加载的底部布局
	 */
	private LinearLayout footer;
	
	/**
	 * True from the start of a load-more until loadUPComplete, so a second load callback cannot
	 * start meanwhile.
	 */
	private boolean ISUP = false;

	/**
	 * Each ACTION_MOVE sets this to whether the finger is below its down position, and a started
	 * load sets it true; a load-more starts only when it is false, so a downward drag never
	 * triggers one.
	 */
	private boolean isLoading = false;
	
	/**
	 * True after the refresh listener has been called, until reflashComplete; read through
	 * getIsDwan.
	 */
	private boolean ISDwan = false;
	
	
	public PullDownANDUpRefreshView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Both setup steps register this view as its own scroll listener.
		initView(context);
		initUPView(context);
	}
	
	public PullDownANDUpRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initUPView(context);
	}
	
	public PullDownANDUpRefreshView(Context context) {
		super(context);
		initUPView(context);
	    initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so measureView has to supply layout params before the height
		// can be read.
		Header = inflater.inflate(R.layout.header, null);
		measureView(Header);
		headerHeight = Header.getMeasuredHeight();
		Log.v("abc", "PULL "+ headerHeight);
		// Minus the full height pushes the header out of view, e.g. a header 80 px tall gets
		// padding -80.
		topPadding(-headerHeight);
		this.addHeaderView(Header);
		this.setOnScrollListener(this);
	}
	
	/**
	 * 获取上拉拉动状态
	 */
	public boolean getIsUP()
	{
		return ISUP;
	}
	
	public boolean getIsDwan()
	{
		return ISDwan;
	}
	
	 /**
	  * Only the top padding changes; the other sides keep their current values.
	  */
	 private void topPadding(int topPadding){  
	        Header.setPadding(Header.getPaddingLeft(), topPadding, Header.getPaddingRight(), Header.getPaddingBottom());  
	        Header.invalidate();  
	    } 
	 
	 /** 
     * 这个方法是根据结果集自身的特点重新determine一下headerview的宽高 
     * @param child 
     */  
    private void measureView(View child)
    {  
        ViewGroup.LayoutParams p = child.getLayoutParams();  
        if (p == null){  
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,  
                    LayoutParams.WRAP_CONTENT);  
        }  
        // A parent spec of 0 is an unspecified parent, so the width is not constrained; the height
        // is exact only for a positive fixed height in the params, otherwise unspecified so the
        // header's content sets it.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);  
        int childHeightSpec;
        int temheight = p.height;  
        if (temheight > 0){  
            childHeightSpec = MeasureSpec.makeMeasureSpec(temheight,  
                    MeasureSpec.EXACTLY);  
        } else{  
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,  
                    MeasureSpec.UNSPECIFIED);  
        }  
        child.measure(childWidthSpec, childHeightSpec);  
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        
        switch(ev.getAction()){  
        case MotionEvent.ACTION_DOWN:  
            // A pull-down can only begin when position 0, the header, is the first visible row.
            if(firstVisibleItem == 0){ 
                isRemark = true;  
                StartY = (int) ev.getY(); 
            } else {
                isRemark = false;
            }
            // Recorded on every down so ACTION_MOVE can tell the drag direction even when no
            // pull-down is possible.
            UPY = (int) ev.getY();
            break;  
        case MotionEvent.ACTION_MOVE:  
        	if((int) ev.getY() - UPY > 0)
        	{
        		Log.v("isLoading", "=");
        		isLoading = true;
        	}else
        	{
        		Log.v("isLoading", "-");
        		isLoading = false;
        	}
            onMove(ev);  
            break;  
        case MotionEvent.ACTION_UP: 
        	// Releasing past the threshold starts the refresh; the listener runs and ISDwan is set
        	// before the header shows the spinner.
        	if(state == RELESE){  
        		state = REFLASHING;
        		if(monReflashCompleteListener != null)
        		{
        				Log.v("isLoading", "xia");
                	monReflashCompleteListener.onReflashComplete();
                	ISDwan = true;
        		}
        		Log.v("abc", "aaaaaaaaaa");
				reflashViewByState();  
        	}else if(state == PULL){  
        		state = NOME;
        		isRemark = false;  
        		reflashViewByState();  
            }  
        	break;  
        }
        // The superclass still handles every event, so the list keeps scrolling normally.
        return super.onTouchEvent(ev);
    }
    
    
    
    /** 
     * 判断移动过程操作 
     * @param ev 
     */  
    private void onMove(MotionEvent ev){  
        // Ignored unless the gesture began with the first row visible.
        if(!isRemark){  
            return;  
        }  
        int tempY = (int) ev.getY();  
        int space = tempY - StartY;
        // The padding follows the finger: with headerHeight 80 and a 50 px drag it is -30, so 50
        // px of header shows.
        int topPadding = space - headerHeight;  
        switch(state){  
        case NOME:  
            if(space > 0){  
                state = PULL;  
                reflashViewByState();  
            }  
            break;  
        case PULL:  
        	topPadding(topPadding);
        	// RELESE needs the drag to exceed headerHeight plus 30 while the list reports a touch
        	// scroll; with headerHeight 80 that is more than 110 px.
        	if(space > headerHeight + 30 && scrollState == SCROLL_STATE_TOUCH_SCROLL){  

        		Log.v("abc", "RELESE");
                state = RELESE;  
                reflashViewByState();  
            }  
            break;  
        case RELESE:  
        	Log.v("abc", "RELESE");
        	topPadding(topPadding);  
        	// Moving back under the same threshold returns to PULL; reflashViewByState runs on
        	// every move here, so the arrow animation is set again each time.
        	if(space < headerHeight + 30){  
                state = PULL;  
            }else if(space <= 0){  
                state = NOME;  
                isRemark = false;  
            }  
            reflashViewByState();        		
        	
            break;  
        }  
        
    }  
  
    /** 
     * 根据当前状态，改变界面显示 
     */  
    private void reflashViewByState(){  
        // Views are looked up and both animations built on each call; anim turns the arrow from 0
        // to 180 degrees about its centre and anim1 turns it back, each over 500 ms and held at
        // its end.
        TextView tip = (TextView) Header.findViewById(R.id.tip);  
        ImageView img = (ImageView) Header.findViewById(R.id.img);  
        ProgressBar progressbar = (ProgressBar) Header.findViewById(R.id.progress);  
        RotateAnimation anim = new RotateAnimation(0, 180f,
        		RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);  
        RotateAnimation anim1 = new RotateAnimation(180f, 0,
        		RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);  
        anim.setDuration(500); 
        anim.setFillAfter(true);  
        anim1.setDuration(500);  
        anim1.setFillAfter(true);  
        switch(state){  
        // NOME only hides the header; its text and icons stay as they were until the next state
        // change.
        case NOME:  
            topPadding(-headerHeight);  
            break;  
        case PULL: 
          
            img.setVisibility(View.VISIBLE);  
            progressbar.setVisibility(View.GONE);  
            tip.setText("下拉刷新");  
            img.clearAnimation();  
            img.setAnimation(anim1);  
            break;  
        case RELESE:  
            img.setVisibility(View.VISIBLE);  
            progressbar.setVisibility(View.GONE);  
            tip.setText("松开刷新");  
            img.clearAnimation();  
            img.setAnimation(anim);  
            break;  
        // The header stays in view with an extra headerHeight of space above its content while
        // refreshing.
        case REFLASHING:  
            topPadding(headerHeight);
      
            img.setVisibility(View.GONE);  
            progressbar.setVisibility(View.VISIBLE);  
            tip.setText(" 正在刷新...");  
            img.clearAnimation();
            break;  
        }  
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
		{
			Log.v("abc", "RELESE" + (headerHeight + 30));
			Log.v("abc", "PULL "+ scrollState);
			this.scrollState = scrollState;
		}else
		{
			this.scrollState = scrollState;
		}
		
	
		// A load-more needs a listener, the last row on screen (lastVisibleIttem equal to
		// totalItemCount, which counts header and footer), a touch scroll, no load running, and a
		// last move that was not downward.
		if(completeListener != null )
		{
			if(lastVisibleIttem == totalItemCount && scrollState == SCROLL_STATE_TOUCH_SCROLL) {  
            // 判断是否滚动到底部  
				if(!(isLoading) && !ISUP)
				{
					Log.v("isLoading", "上拉");
					isLoading = true;
					ISUP = true;
					// The footer's layout_up_pull part is shown before the listener is called.
					footer.findViewById(R.id.layout_up_pull).setVisibility(View.VISIBLE);
					completeListener.onUPLoander();
				}
			}
		}	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// E.g. first visible 5 and 4 visible rows give 9, which equals totalItemCount 9 once the
		// footer is on screen.
		this.lastVisibleIttem = visibleItemCount + firstVisibleItem ;//最后的显示项
		this.totalItemCount = totalItemCount;
	}
	
	/**
	 * 当下拉刷新出现完成的时候
	 */
	public void reflashComplete(){  
		
		// Clears the pull state so a new pull-down can start, hides the header, and writes the
		// current time into lastupdate_time.
		state = NOME;  
		isRemark = false;
		ISDwan = false;
		reflashViewByState();  
		TextView lastUpdatetimeTextView = (TextView) Header.findViewById(R.id.lastupdate_time);  
		// Uses the default locale, with Chinese characters after year, month and day.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");  
		Date date = new Date(System.currentTimeMillis());  
		String time = format.format(date);  
		lastUpdatetimeTextView.setText(time);  
	}
	
	/** 
     * 设置下拉刷新监听，松开刷新时回调此接口。 
     * @param l --刷新监听 
     */  
    public void setonReflashCompleteListener(onReflashCompleteListener  l){
        monReflashCompleteListener = l;  
    }
    
	/**
	 * 创建上拉页面的位置, 只有拉到最低端的时候才有效果
	 * @param mContext
	 */
	private void initUPView(Context mContext) {
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with this list as parent but not attached, so it gets the list's layout params;
		// addFooterView attaches it.
		footer =  (LinearLayout) inflater.inflate(R.layout.footer, this, false);  
		footer.findViewById(R.id.layout_up_pull).setVisibility(View.GONE);
		RelativeLayout layout = (RelativeLayout) footer.findViewById(R.id.layout_up_pull);
		// The pull-up area takes the full width and a fixed height from DensityUtil.dip2px for 50.
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(mContext, 50)));
		addFooterView(footer);
		setOnScrollListener(this);
	}
	
	/**
	 * 设置上拉加载的接口
	 * @param completeListener
	 */
	public void onSetLoaderListener(onUPLoaderCompleteListener completeListener) {
		this.completeListener = completeListener;
	}
	
	/**
	 * 当上拉刷新数据加载完成
	 */
	public void loadUPComplete() {
		// Clears both flags so a later touch scroll at the bottom can start another load; lowering
		// lastVisibleIttem by one keeps it from equalling totalItemCount until onScroll runs
		// again.
		isLoading = false;
		lastVisibleIttem--;
		ISUP = false;
		footer.findViewById(R.id.layout_up_pull).setVisibility(View.GONE);
	}

	/**
	 * onUPLoander is called from onScrollStateChanged at most once per load cycle, until
	 * loadUPComplete.
	 */
	public interface onUPLoaderCompleteListener
    {
    	public void onUPLoander();
    }
	
	/** 
     * 刷新监听接口 
     *  
     */  
    public interface onReflashCompleteListener{  
        /** 
         * 当下拉 刷新动作执行后，此方法被调用 
         */  
        public void onReflashComplete();  
    }  
    
}
