/*
 * Draws a row of page indicator dots (cursors) over a LoopViewPager, can advance pages on a timer,
 * and decides which drags it keeps from its parent. onLayout builds one Cursor rectangle per count
 * through onCursorLayout. dispatchDraw then has onCursorDraw clip the canvas to each rectangle and
 * call CursorDrawable, which takes its colour from the shared isSelect flag. ScrollHandler chains
 * delayed GO messages, each moving to the next item and the next dot, while onTouchEvent uses
 * YScrollDetector to tell horizontal drags from vertical ones.
 */
package org.obsalor.library_main.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.imbryk.viewPager.LoopViewPager;
import com.pridato.library_main.R;

public class CursorViewPager extends LoopViewPager{
	/**
	 * Values for cursorLocation, matched against the cursor_location attribute; any other value
	 * places no cursor.
	 */
	public static final int CENTRE_BOTTOM = 5;
	public static final int RIFHT_BOTTOM = 7;
	
	private int mCount = 0;
	private CursorDrawable mdraw = null;
	private CursorParameter mParameter = null;
	private Cursor[] mCursors = null;
	private boolean mShow = true;
	/**
	 * True only while onCursorDraw draws the selected dot, so CursorDrawable.draw knows which
	 * colour to use.
	 */
	private boolean isSelect = false;
	/**
	 * Position of the selected dot; an index at or past mCount selects no dot.
	 */
	private int mCursorIndex = 0;
	private ScrollHandler scrollHandler = null;
	/**
	 * Kind of message each GO step posts next: GO keeps the chain going, and STOP ends it because
	 * handleMessage ignores STOP.
	 */
	private int autoScrollTag = 0;
	private int mStayTime = 5000;
	private boolean isAutoScroll = false;
	/**
	 * Extra gap on the right edge, used only by RIFHT_BOTTOM.
	 */
	private int allMarginRight = 0;
	
	/**
	 * With no attributes, every size, margin and colour is 0, mCount is 0 and cursorLocation is 0,
	 * which matches neither location. No dot shows until the sizes and location are set and
	 * setCursorCount makes the next layout rebuild the rectangles.
	 */
	public CursorViewPager(Context context) {
		super(context);
		this.mdraw = new CursorDrawable();
		this.mParameter = new CursorParameter();
		canScroll = true;
		isTouch = false;
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
		
	}
	
	public CursorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mdraw = new CursorDrawable();
		this.mParameter = new CursorParameter();
		canScroll = true;
		isTouch = false;
		mGestureDetector = new GestureDetector(context, new YScrollDetector());  
		CursorParameter tp = this.mParameter;
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.CursorView);
		tp.margin_bottom = ta.getDimensionPixelSize(R.styleable.CursorView_cursor_margin_bottom, 0);
		tp.margin_top = ta.getDimensionPixelSize(R.styleable.CursorView_cursor_margin_top, 0);
		tp.margin_left = ta.getDimensionPixelSize(R.styleable.CursorView_cursor_margin_left, 0);
		tp.margin_right = ta.getDimensionPixelSize(R.styleable.CursorView_cursor_margin_right, 0);
		tp.width = ta.getDimensionPixelSize(R.styleable.CursorView_cursor_width, 0);
		tp.height = ta.getDimensionPixelSize(R.styleable.CursorView_cursor_height, 0);
		// Both colours default to opaque: white for unselected dots, black for the selected one.
		tp.unSelectColor = ta.getColor(R.styleable.CursorView_cursor_unSelect_color, 0xffffffff);
		tp.selectColor = ta.getColor(R.styleable.CursorView_cursor_select_color, 0xff000000);
		mStayTime = ta.getInt(R.styleable.CursorView_pagerstaytime, 5000);
		this.mShow = ta.getBoolean(R.styleable.CursorView_cursor_show, true);
		// The cursor count is read here, but the cursors are built at layout.
		this.mCount = ta.getInt(R.styleable.CursorView_cursor_count, 0);
		tp.cursorLocation = ta.getInt(R.styleable.CursorView_cursor_location, CENTRE_BOTTOM);
		this.allMarginRight = ta.getDimensionPixelSize(R.styleable.CursorView_all_cursor_margin_right, 0);
		ta.recycle();
	}
	
	public int getCursorCount(){
		return mCount;
	}
	
	public void setCursorMargin(int l,int t,int r,int b){
		mParameter.margin_left = l;
		mParameter.margin_top = t;
		mParameter.margin_right = r;
		mParameter.margin_bottom = b;
	}
	
	/**
	 * Only r is stored; l, t and b have no effect.
	 */
	public void setAllCursorMargin(int l,int t,int r,int b){
		this.allMarginRight = r ;
	}
	
	/**
	 * Negative counts become 0. The cursors are built again for the new count at the next layout.
	 */
	public void setCursorCount(int count){
		if(count < 0){
			this.mCount = 0;
		}else{
			this.mCount = count;
		}
		this.mCursors = null;
		this.requestLayout();
	}
	
	public void setCursorLocation(int location){
		mParameter.cursorLocation = location;
	}
	
	public void setCursorSelectColor(int color){
		mParameter.selectColor = color;
	}
	
	public void setCursorUnSelectColor(int color){
		mParameter.unSelectColor = color;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(mShow){
			onCursorDraw(canvas,mCursors);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Cursor rectangles are computed once, and again after setCursorCount. Later changes to
		// size, margins or location alone are not laid out again.
		if(mCursors == null){
			mCursors = new Cursor[mCount];
			for(int i=0;i<mCount;i++){
				mCursors[i] = new Cursor();
			}
			onCursorLayout(mCursors,this.getMeasuredWidth(),this.getMeasuredHeight());
		}
	}

	/**
	 * Each rectangle holds one dot plus its left, right and top margins. Rectangles are placed
	 * only if the whole row fits strictly inside the pager; otherwise they keep zero bounds and
	 * draw nothing.
	 */
	protected void onCursorLayout(Cursor[] cursors,int pagerWidth,int pagerHeight){
		final CursorParameter tp = mParameter;
		final int count = mCount;
		int tagWidthTotal = 0;// all tag total width
		int tagHeightTotal = 0;
		int tagL = 0;
		final int marginLeft = tp.margin_left;
		final int marginRight = tp.margin_right;
		final int tagWidth = tp.width;
		final int tagHeight = tp.height;
		final int marginTop = tp.margin_top;
		final int marginBottom = tp.margin_bottom;
		// Horizontal step per dot: width 10 with margins 5 and 5 gives 20, so three dots need 60
		// px.
		final int offsetWidth = marginLeft + marginRight + tagWidth;
		
		tagWidthTotal = offsetWidth * count;
		tagHeightTotal = marginTop + marginBottom + tagHeight;
		if(tagWidthTotal < pagerWidth && tagHeightTotal < pagerHeight){
			switch (tp.cursorLocation) {
			case CENTRE_BOTTOM:
				// On a 720 px pager the 60 px row starts at (720 - 60) / 2 = 330, giving dots at
				// 330-350, 350-370 and 370-390.
				tagL = (pagerWidth - tagWidthTotal ) >> 1;
				for(int i=0;i<count;i++){
					// Each rectangle runs vertically from pagerHeight - (top + height + bottom) to
					// pagerHeight - marginBottom. With height 10, a top margin of 0, a bottom
					// margin of 20 and a 400 px pager, that is 370 to 380.
					cursors[i].setTagLayout(tagL, pagerHeight - tagHeightTotal, tagL + offsetWidth, pagerHeight - marginBottom);
					tagL += offsetWidth;
				}
				break;
			case RIFHT_BOTTOM:
				// For the same 60 px row, with margin_right 5 and allMarginRight 16 on a 720 px
				// pager, the row starts at 720 - 60 - 5 - 16 = 639.
				tagL = (pagerWidth - tagWidthTotal - marginRight - allMarginRight);
				for(int i=0;i<count;i++){
					cursors[i].setTagLayout(tagL, pagerHeight - tagHeightTotal, tagL + offsetWidth, pagerHeight - marginBottom);
					tagL += offsetWidth;
				}
				break;
			default:
				break;
			}
		}
	}
	
	
	protected void onCursorDraw(Canvas canvas,final Cursor[] tags){

		int count = mCount;
		for(int i=0;i<count;i++){
			canvas.save();
			int scrollX = this.getScrollX();
			int scrollY = this.getScrollY();
			// Adding scrollX and scrollY cancels the pager's scroll, so the dots stay put on
			// screen while the pages slide beneath them.
			canvas.clipRect(tags[i].left+scrollX,tags[i].top+scrollY,tags[i].right+scrollX,tags[i].bottom+scrollY);
			canvas.translate(tags[i].left+scrollX, tags[i].top+scrollY);
			// The flag is set for this one pass and cleared after restore, so only the dot at
			// mCursorIndex gets selectColor.
			if(mCursorIndex == i){
				isSelect = true;
			}
			// After the translate and clip, the clip bounds run from 0,0 to the rectangle's width
			// and height, which CursorDrawable uses as its box.
			mdraw.draw(canvas);
			canvas.restore();
			isSelect = false;
		}
	}
	
	public void showCursor(boolean show){
		mShow = show;
		this.invalidate();
	}
	
	public final void setCursorWidth(final int wPx){
		this.mParameter.width = wPx;
	}
	
	public void setStayTime(final int time){
		this.mStayTime = time;
	}
	
	public final void setCursorHeight(final int hPx){
		this.mParameter.height = hPx;
	}
	
	public void setCountDrawable(CursorDrawable drawable){
		this.mdraw = drawable;
	}
	
	/**
	 * Negative indices select the first dot, and large ones pass unchecked. Within this class only
	 * this call and auto-scroll move the selected dot, so swipes don't.
	 */
	public void setCursorIndicator(final int index){
		if(index < 0){
			this.mCursorIndex = 0;
		}else{
			this.mCursorIndex = index;
		}
		this.invalidate();
	}
	
	/**
	 * The first step waits mStayTime + 1000 ms, which is 6000 ms with the default 5000; calling
	 * this while already running does nothing.
	 */
	public final void startAutoScroll(){
		if(!this.isAutoScroll){
			if(scrollHandler == null){
				scrollHandler = new ScrollHandler();
			}
			this.scrollHandler.sendMessageDelayed(this.scrollHandler.getMessage(ScrollHandler.GO), this.mStayTime + 1000);
			this.autoScrollTag = ScrollHandler.GO;
			this.isAutoScroll = true;
		}
	}
	
	public final void stopAutoScroll(){
		if(this.isAutoScroll){
			// A GO already queued is dropped, so a start right after this runs a single chain.
			this.autoScrollTag = ScrollHandler.STOP;
			this.scrollHandler.removeMessages(ScrollHandler.GO);
			this.isAutoScroll = false;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A running auto-scroll goes on after the pager comes back to a window.
		if(this.isAutoScroll && !this.scrollHandler.hasMessages(ScrollHandler.GO)){
			this.scrollHandler.sendMessageDelayed(this.scrollHandler.getMessage(ScrollHandler.GO), this.mStayTime);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Off the window the pages don't advance, and the handler lets go of the pager.
		if(this.scrollHandler != null){
			this.scrollHandler.removeMessages(ScrollHandler.GO);
		}
		super.onDetachedFromWindow();
	}
	
	/**
	 * A non-static Handler on the creating thread's Looper, so it reads and changes the pager's
	 * fields directly.
	 */
	private class ScrollHandler extends Handler{
		
		public static final int GO = 1;
		public static final int STOP = 2;
		
		public Message getMessage(int arg){
			Message m = this.obtainMessage();
			m.what = arg;
			return m;
		}

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == GO){
				// Moves one item on and points the dot at the same position; the new index is not
				// wrapped to mCount here.
				int scrollItem = getCurrentItem();
				mCursorIndex = scrollItem + 1;
				setCurrentItem(scrollItem + 1, true);
				// Posted with autoScrollTag rather than GO, so the chain continues until the tag
				// becomes STOP.
				this.sendMessageDelayed(this.getMessage(autoScrollTag),mStayTime);
			}
		}
	}
	
	private class CursorParameter{
		
		int margin_left = 0;
		int margin_right = 0;
		int margin_top = 0;
		int margin_bottom = 0;
		
		int width = 0 ;
		int height = 0 ;
		
		int unSelectColor = 0;
		int selectColor = 0;
		
		int cursorLocation = 0;
	}
	
	/**
	 * Bounds in the pager's own coordinates; onCursorDraw adds the scroll at draw time.
	 */
	private class Cursor{
		
		int left ;
		
		int top ;
		
		int right ;
		
		int bottom ;
		
		public void setTagLayout(int l,int t,int r,int b){
			this.left = l ;
			this.top =  t ;
			this.right = r;
			this.bottom = b;
		}
	}
	
	/**
	 * draw is final and only chooses the colour from isSelect; subclasses change the shape by
	 * overriding drawSelect and drawUnSelect.
	 */
	public class CursorDrawable extends android.graphics.drawable.Drawable{

		@Override
		public final void draw(Canvas canvas) {
			android.graphics.Rect r = canvas.getClipBounds();
			Paint p = new Paint();
			p.setAntiAlias(true);
			if(isSelect){
				p.setColor(mParameter.selectColor);
				drawSelect(canvas,r,p);
			}else{
				p.setColor(mParameter.unSelectColor);
				drawUnSelect(canvas,r,p);
			}
		}
		
		protected void drawUnSelect(Canvas canvas,Rect r,Paint p){
			// A circle centred in the box with a radius of half the shorter side: a 20 by 10 box
			// gives centre 10,5 and radius 5.
			int i = r.right < r.bottom ? r.right:r.bottom;
			canvas.drawCircle(r.right>>1, r.bottom>>1, i>>1, p);
		}
		
		protected void drawSelect(Canvas canvas,Rect r,Paint p){
			int i = r.right < r.bottom ? r.right:r.bottom;
			// Same shape as drawUnSelect; the two differ only by the paint colour set in draw.
			canvas.drawCircle(r.right>>1, r.bottom>>1, i>>1, p);
		}
		
		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			return 0;
		}

	}

	private GestureDetector mGestureDetector ; 
	View.OnTouchListener mGestureListener ;
	private boolean canScroll;
	/**
	 * True after a move this pager claimed, false after an unclaimed move or a cancel; other
	 * actions leave it unchanged.
	 */
	private boolean isTouch;

	public boolean isTouch() {
		return isTouch;
	}
	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}
	/** 
     * 滑动时请求父控件不拦截触摸事件, 无滑动或取消时恢复父控件的拦截.
	 */
	@SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent ev) {
		// On a move, the detector returns onScroll's result, which is true only for a drag judged
		// horizontal.
		boolean horizontal = mGestureDetector.onTouchEvent(ev);
		boolean handled = super.onTouchEvent(ev);
        switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// If the pager handled the move or the drag is horizontal, the parent is asked not
				// to intercept, so the rest of the gesture stays with the pager.
				if(!handled && horizontal){
        			getParent().requestDisallowInterceptTouchEvent(true);
        			isTouch = true;
        			handled = true;
        		} else if(handled) {
					getParent().requestDisallowInterceptTouchEvent(true);
					isTouch = true;
					handled = true;
				} else{
					getParent().requestDisallowInterceptTouchEvent(false);
					isTouch = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				isTouch = false;
				break;
		}
        return handled;
    }
	
	/**
	 * 这个监听触摸获取滑动是横向还是纵向
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {  
		  
        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,  
                float distanceY) {  
        	// A drag counts as horizontal only when |distanceX| exceeds |distanceY|; equal
        	// distances such as 10 and 10 count as vertical.
        	if(Math.abs(distanceY) < Math.abs(distanceX)) {  
        		canScroll = true;  
            } else{  
            	canScroll = false;  
            }
        	return canScroll;  
        }  
    }	
}
