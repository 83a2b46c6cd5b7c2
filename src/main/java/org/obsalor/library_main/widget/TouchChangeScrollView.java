/*
 * Decides on every move whether this sticky scroll view takes the gesture from its children. The
 * choice depends on the finger's direction since ACTION_DOWN and on whether the view sits at its
 * top or bottom edge. dispatchTouchEvent sets the state before passing the event on, so
 * onInterceptTouchEvent reads the state for that same event.
 */
package org.obsalor.library_main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 触发不同响应界面
 */

public class TouchChangeScrollView extends StickyScrollView {
	
	private ChangeState state;
	
	private float touchY=0;
	
	private int downScrollY=0;

	public TouchChangeScrollView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			touchY=ev.getY();
			downScrollY=getScrollY();
			state=ChangeState.TOUCH_NORMAL;
		}else if(ev.getAction()==MotionEvent.ACTION_MOVE){
			
			
			float cY=ev.getY();
			int cSY=getScrollY();
			
			
			
			// The top cases use the offset taken at ACTION_DOWN and are tested first. The bottom
			// test uses the current offset: height 800 at scrollY 1200 with range 2000 counts as
			// the bottom.
			if(cY>= touchY && downScrollY<=0){
				state=ChangeState.TOUCH_TOP_DOWE;
			}else if(cY< touchY && downScrollY<=0){
				state=ChangeState.TOUCH_TOP_UP;
			}else if(cY<=touchY && getHeight()+cSY>= computeVerticalScrollRange()){
				state=ChangeState.TOUCH_BOTTOM_UP;
			}else if(cY> touchY && getHeight()+cSY>= computeVerticalScrollRange()){
				state=ChangeState.TOUCH_BOTTOM_DOWE;
			}else{
				state=ChangeState.TOUCH_SCROLL;
			}
			
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Pushing up at the top or pulling down at the bottom is intercepted; the opposite
			// directions go to children.
			if(state==ChangeState.TOUCH_SCROLL){
				return super.onInterceptTouchEvent(ev);
			}else if(state==ChangeState.TOUCH_TOP_UP||state==ChangeState.TOUCH_BOTTOM_DOWE){
				return true;
			}else if(state==ChangeState.TOUCH_TOP_DOWE||state==ChangeState.TOUCH_BOTTOM_UP){
				return false;
			}
		
		return super.onInterceptTouchEvent(ev);
	}
	
	enum ChangeState{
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
	
}
