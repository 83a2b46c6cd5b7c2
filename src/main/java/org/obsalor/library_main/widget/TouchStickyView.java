/*
 * Lets a vertical gesture scroll this layout's content up until the child tagged "touchsticky"
 * reaches the top, then snaps it to fully collapsed or expanded on release. dispatchTouchEvent
 * classifies the gesture from its moves, and onInterceptTouchEvent takes the touch in the two top
 * states. onTouchEvent then scrolls by finger distance, clamped to 0..stickyPosY, and a Scroller
 * run from computeScroll finishes the snap. dispatchDraw measures stickyPosY and stretches the
 * height by it. The scroll listener turns downward pulls on or off depending on whether a GridView
 * rests at its top.
 */
package org.obsalor.library_main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class TouchStickyView extends LinearLayout {
	
	private View stickyView;
	
	/**
	 * Scroll offset at which the sticky view reaches the top; -1 until a draw measures it.
	 */
	private int stickyPosY=-1;
	
	private Location originalLoc;
	
	private StickyState mState=StickyState.TOUCH_NORMAL;
	
	private static final String TOUCH_STICKY="touchsticky";
	
	private Scroller mScroller;
	
	private ScrollState scrollState=ScrollState.STOP;
	
	private int stickyOffset=0;
	
	/**
	 * Scroll offset this view applies, kept between 0 (expanded) and stickyPosY (collapsed).
	 */
	private int scrollTotalY=0;
	
	private float touchDownY=0;
	
	/**
	 * Y of the previous move, used for the distance scrolled per move; touchMoveLastX holds only
	 * the X from ACTION_DOWN.
	 */
	private float touchMoveLastY=0;
	
	private float touchMoveLastX=0;
	
	private TouchStickyOnScrollListener touchStickyOnScrollListener;
	
	/**
	 * When false, a downward pull at the collapsed position is not taken, so the content stays
	 * collapsed.
	 */
	private boolean isOpenDown=true;

	public TouchStickyView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public TouchStickyView(Context context) {
		super(context);

	}
	
	public void setStickyView(View stickyView){
		this.stickyView=stickyView;
	}
	
	public void setDownTouch(boolean isOpenDown){
		this.isOpenDown=isOpenDown;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		int size=getChildCount();
		for(int i=0;i<size;i++){
			View child=getChildAt(i);
			// The last child with this tag becomes the sticky view, replacing any view set before
			// inflation finished.
			if(child.getTag()!=null&&((String) child.getTag()).equals(TOUCH_STICKY)){
				stickyView=child;
			}
		}
		
		mScroller=new Scroller(getContext());
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		// Runs on the first draw that has a sticky view, or when stickyPosY differs from the
		// sticky view's top; the original bounds are captured only once.
		if(stickyPosY==-1&&stickyView!=null||stickyPosY!=-1&&stickyPosY!=stickyView.getTop()){
			if(originalLoc==null){
				originalLoc=new Location(getTop(), getBottom(), getLeft(), getRight());
			}
			
			stickyPosY=stickyView.getTop()+stickyOffset;
			
			if(getParent() instanceof FrameLayout){
				// New height is the original height plus stickyPosY, for example 1000 + 300 =
				// 1300, so after scrolling up by 300 the view still fills its first bounds; other
				// parent types get no new params.
				FrameLayout.LayoutParams l=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,originalLoc.bottom-originalLoc.top+stickyPosY);
				setLayoutParams(l);
			}else if(getParent() instanceof  LinearLayout){
				LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,originalLoc.bottom-originalLoc.top+stickyPosY);
				setLayoutParams(l);
			}else if(getParent() instanceof  RelativeLayout){
				RelativeLayout.LayoutParams l=new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,originalLoc.bottom-originalLoc.top+stickyPosY);
				setLayoutParams(l);
			}
		}
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			mState=StickyState.TOUCH_NORMAL;
			
			touchMoveLastY=touchDownY=ev.getY();
			
			touchMoveLastX=ev.getX();
			
		}else if(ev.getAction()==MotionEvent.ACTION_MOVE){
			float cY=ev.getY();
			float cX=ev.getX();
			
			if(mState==StickyState.TOUCH_NORMAL){
				// The angle is measured from the ACTION_DOWN point, so it covers the whole gesture
				// so far.
				int angle=angle(touchMoveLastX,touchDownY,cX,cY);
				
				// A state is taken only at the expanded edge moving up or the collapsed edge
				// moving down, and only for moves of at least 60 degrees; it then holds until the
				// next ACTION_DOWN.
				if(scrollTotalY== 0 && cY< touchMoveLastY&&angle>=60){
					mState=StickyState.TOUCH_TOP_UP;
				}else if(scrollTotalY==stickyPosY && cY> touchMoveLastY&&angle>=60&&isOpenDown){
					mState=StickyState.TOUCH_TOP_DOWE;
				}
				

			}
			
		}else if(ev.getAction()==MotionEvent.ACTION_UP){
			
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Angle of the line between the points, measured from the horizontal, from 0 to 90 degrees: dx
	 * 10 and dy 20 give asin(20/22.36), about 63. Equal points give NaN, which Math.round turns
	 * into 0.
	 */
	private int angle(float x1,float y1,float x2,float y2){
		float x=Math.abs(x1-x2);
		float y=Math.abs(y1-y2);
		double z=Math.sqrt(x*x+y*y);
		int jiaodu=Math.round((float)(Math.asin(y/z)/Math.PI*180));//最终角度
		
		return jiaodu;
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

			
			// Taking the touch here sends the rest of the gesture to onTouchEvent.
			if(mState==StickyState.TOUCH_TOP_UP ||mState==StickyState.TOUCH_TOP_DOWE){
				return true;
			}else{
				return false;
			}
		

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

			if(event.getAction()==MotionEvent.ACTION_DOWN){
			}else if(event.getAction()==MotionEvent.ACTION_MOVE){
				float cY=event.getY();
				
				if(mState==StickyState.TOUCH_TOP_UP){
					// Upward travel since the last move adds to the offset: 100 plus (500 - 480)
					// gives 120, clamped to stickyPosY; the int cast drops fractions.
					float dY=touchMoveLastY-cY;
					scrollTotalY=(int) (scrollTotalY+dY);
					if(scrollTotalY>=stickyPosY){
						scrollTo(0, stickyPosY);
						scrollTotalY=stickyPosY;
					}else{
						scrollTo(0, scrollTotalY);
					}
					
				}else if(mState==StickyState.TOUCH_TOP_DOWE){
					float dY=cY-touchMoveLastY;
					scrollTotalY=(int) (scrollTotalY-dY);
					if(scrollTotalY<=0){
						scrollTo(0, 0);
						scrollTotalY=0;
					}else{
						scrollTo(0, scrollTotalY);
					}
				}
				touchMoveLastY=cY;
				
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				if(mState==StickyState.TOUCH_TOP_UP){
					// With stickyPosY 400, a release above 50 but below 400 finishes the collapse,
					// and a release at 50 or less springs back to 0.
					if(scrollTotalY>stickyPosY/8&&scrollTotalY<stickyPosY&&scrollState!=ScrollState.UP){
						smoothScrollBy(0, scrollTotalY, 0, stickyPosY-scrollTotalY,ScrollState.UP);
					}else if(scrollTotalY!=stickyPosY&&scrollState!=ScrollState.UP){
						smoothScrollBy(0, scrollTotalY, 0, -scrollTotalY,ScrollState.DOWN);
					}
					
					return true;
				}else if(mState==StickyState.TOUCH_TOP_DOWE){
					// With stickyPosY 400, a release below 350 finishes the expansion to 0, and a
					// release at 350 or more returns to collapsed.
					if(scrollTotalY<stickyPosY-stickyPosY/8&&scrollTotalY>0&&scrollState!=ScrollState.DOWN){
						smoothScrollBy(0, scrollTotalY, 0, -scrollTotalY,ScrollState.DOWN);
					}else if(scrollTotalY!=0&&scrollState!=ScrollState.UP){
						smoothScrollBy(0, scrollTotalY, 0, stickyPosY-scrollTotalY,ScrollState.UP);
					}
					
					return true;
				}else{
					mState=StickyState.TOUCH_NORMAL;
				}
				
			}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * Both plain overloads are relative to the Scroller's final position, not the current scroll.
	 */
	public void smoothScrollTo(int fx, int fy) {
		int dx = fx - mScroller.getFinalX();
		int dy = fy - mScroller.getFinalY();
		smoothScrollBy(dx, dy);
	}
	
	public void smoothScrollBy(int dx, int dy) {
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
		invalidate();
	}
	/**
	 * Records which edge the scroll heads for, so computeScroll can snap there exactly once the
	 * Scroller finishes.
	 */
	public void smoothScrollBy(int sX,int sY,int dx, int dy,ScrollState scrollState){
		this.scrollState=scrollState;
		
		
		mScroller.startScroll(sX, sY, dx, dy);
		invalidate();
	}
	
	@Override
	public void  computeScroll(){
		if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }else{
        	// Once the Scroller is done, the offset is set to the exact edge, scrollTotalY is
        	// synced, and the state returns to STOP.
        	if(scrollState==ScrollState.UP){
        		scrollTo(0, stickyPosY);
        		scrollTotalY=stickyPosY;
        		scrollState=ScrollState.STOP;
        	}else if(scrollState==ScrollState.DOWN){
        		scrollTo(0, 0);
        		scrollTotalY=0;
        		scrollState=ScrollState.STOP;
        	}
        	
        	
        }
		super.computeScroll();
	}
	
	
	
	
	enum ScrollState{
		STOP,DOWN,UP
	}
	
	private  class Location {
		int top;
		int bottom;
		int left;
		int right;
		
		public Location() {
			
		}
		
		public Location(int top,int bottom,int left,int right){
			this.top=top;
			this.bottom=bottom;
			this.left=left;
			this.right=right;
		}
	}
	
	enum StickyState{
		/**
		 * 当前是静止状态
		 */
		TOUCH_NORMAL,
		/**
		 * 向上滑动到底部
		 */
		TOUCH_BOTTOM_UP,
		
		/**
		 * 向下滑动到底部
		 */
		TOUCH_BOTTOM_DOWE,
		
		/**
		 * 左右滑动
		 */
		TOUCH_LEFT_RIGHT,
		
		/**
		 * 正常滚动
		 */
		TOUCH_SCROLL,
		/**
		 * 向上滑动到顶部
		 */
		TOUCH_TOP_UP,
		/**
		 * 向下滑动到顶部
		 */
		TOUCH_TOP_DOWE

	}
	
	public TouchStickyOnScrollListener getTouchStickyOnScrollListener(){
		if(touchStickyOnScrollListener==null){
			touchStickyOnScrollListener=new TouchStickyOnScrollListener(this);
		}
		return touchStickyOnScrollListener;
	}
	
	/**
	 * Allows downward pulls only when the grid comes to rest with its first row fully at the top;
	 * the view it receives must be a GridView.
	 */
	public class TouchStickyOnScrollListener implements AbsListView.OnScrollListener{
		
		private TouchStickyView touchStickyView;
		
		public TouchStickyOnScrollListener(TouchStickyView touchStickyView){
			this.touchStickyView=touchStickyView;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			GridView listView=(GridView) view;
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if(listView.getFirstVisiblePosition()==0){
					if(getScrollY(listView)==0){
						touchStickyView.setDownTouch(true);
					}else{
						touchStickyView.setDownTouch(false);
					}
				}else{
					touchStickyView.setDownTouch(false);
				}
				
				break;

			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
		
	    /**
	     * For row 0 the result is minus the first child's top, so a top of -40 gives 40; an empty
	     * grid gives 0.
	     */
	    public int getScrollY(GridView local_grid) {  
	        int scrollY = 0;  
	        View c = local_grid.getChildAt(0);  
	        if (c == null) {  
	          return 0;  
	        }  
	        int firstVisiblePosition = local_grid.getFirstVisiblePosition();  
	        int top = c.getTop();  
	        scrollY = -top + firstVisiblePosition * c.getHeight()+(firstVisiblePosition>=1?local_grid.getHeight():0);  
	        return scrollY;  
	    }   

	}

}
