/*
 * Slides a frame that floats over a list up out of view and back in. Two sources drive it, and
 * they share one animator and one visibility status. The touch listener compares each finger move
 * with the gesture's first move. The scroll listener compares the list's first visible row with
 * the last one it saw. Either source animates translationY between 0 and minus the frame's height.
 * The adapters it builds use a top view sized to this frame's layout params, and they forward
 * content-row binding to a caller's AdapterDataListener.
 */
package org.obsalor.library_main.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import org.elnetra.utils.Adapter.TopLayoutAdapter;

public class TopFloatFrame extends FrameLayout {
	
	
	/**
	 * Every TopAdapter this frame creates reads this outer field, so each getAdapter call replaces
	 * it for adapters made earlier as well.
	 */
	private AdapterDataListener adapterDataListener;
	
	private FloatFrameOnTouchListener floatFrameOnTouchListener;
	
	/**
	 * Y of the first move sample in the current gesture, or -1 when none is held; ACTION_UP resets
	 * it to -1.
	 */
	private float lastY=-1;
	
	//状态
	private FloatFrameStatus status=FloatFrameStatus.STAY;
	
	//屏幕活动状态
	private int listScrollState=-1;
	//动画对象
	private ObjectAnimator animator;
	
	/**
	 * Last first-visible row of index 2 or more seen by onScroll; it starts at -1, so the first
	 * such row always compares as higher.
	 */
	private int lastFirstVisibleItem=-1;
	
	public TopFloatFrame(Context context) {
		super(context);
		init();
	}
	
	public TopFloatFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		floatFrameOnTouchListener = new FloatFrameOnTouchListener();
	}
	
	public FloatFrameOnTouchListener getFloatFrameOnTouchListener(){
		
		return floatFrameOnTouchListener;
	}
	
	/**
	 * Uses a blank View as the top row, with this frame's layout width and height, and passes null
	 * top data. The frame must already have layout params, because getLayoutParams is
	 * dereferenced.
	 */
	public TopAdapter getAdapter(Context context,List datas,int contentLayID,AdapterDataListener adapterDataListener){
		View top=new View(context);
		AbsListView.LayoutParams l=new AbsListView.LayoutParams(getLayoutParams().width,getLayoutParams().height);
		top.setLayoutParams(l);
		this.adapterDataListener=adapterDataListener;
		 TopAdapter topAdapter=new  TopAdapter(context, datas, top, contentLayID, null);
		 
		 return topAdapter;
	}
	/**
	 * Same as the other overload, but the caller supplies the top view and it gets the frame-sized
	 * params; a null view is replaced by an empty TextView.
	 */
	public TopAdapter getAdapter(Context context,List datas,View topLay, int contentLayID,AdapterDataListener adapterDataListener){
		AbsListView.LayoutParams l=new AbsListView.LayoutParams(getLayoutParams().width,getLayoutParams().height);
		if(topLay==null){
			TextView tv=new TextView(context);
			tv.setLayoutParams(l);
			topLay=tv;
		}else{
		 topLay.setLayoutParams(l);
		}
		this.adapterDataListener=adapterDataListener;
		 TopAdapter topAdapter=new  TopAdapter(context, datas, topLay, contentLayID, null);
		 
		 return topAdapter;
		
	}
	
	/**
	 * Each call returns a new listener, but all of them write the same outer fields: status,
	 * animator, listScrollState and lastFirstVisibleItem.
	 */
	public AbsListView.OnScrollListener getOnScrollListener(){
		return new InteiorOnScrollListener();
	}
	
	/**
	 * The given listener receives each scroll callback after this frame has reacted to it.
	 */
	public AbsListView.OnScrollListener getOnScrollListener(AbsListView.OnScrollListener scrollListener){
		return new  InteiorOnScrollListener(scrollListener);
	}
	
	
	
	
	
	/**
	 * 浮动框状态
	 *
	 */
	enum FloatFrameStatus{
		/**
		 * 停留
		 */
		STAY,
		/**
		 * 消失
		 */
		DISAPPEAR
	}
	
	/**
	 * Meant to be set on the scrolling view; it returns false in every case, so that view still
	 * handles the touch itself.
	 */
	class FloatFrameOnTouchListener implements OnTouchListener{
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					lastY=-1;
					break;
				case MotionEvent.ACTION_MOVE:
					if(lastY==-1){
						lastY= event.getY();
					}else{
						float y=event.getY();
						
						// lastY is not updated after the first sample, so dY is measured from the
						// gesture's first move. For example, a first move at 300 and a later move
						// at 280 give -20, which hides the frame.
						float dY=y-lastY;
						
						if(dY<0){
							//向上推（消失）
							if(status==FloatFrameStatus.STAY){
								// animator is null before any animation, so the first upward push
								// creates one; a running animation is left to finish rather than
								// restarted.
								if(animator==null||!animator.isRunning()){
								    animator = ObjectAnimator.ofFloat(TopFloatFrame.this, "translationY",0f, -getHeight()); 
									 animator.addListener(new MyAnimatorListener() {
										
										@Override
										public void onAnimationEnd(Animator animation) {
											// Status flips only when the hide ends, so upward
											// moves during it still see STAY but are stopped by
											// the isRunning check.
											status=FloatFrameStatus.DISAPPEAR;
										}
								    });
									 animator.start(); 
								}
								
							}
							
						}else if(dY>0){
							Log.v("abc", "浮动显示");
							//向下拉（出现）
							if(status==FloatFrameStatus.DISAPPEAR ){
								if(!animator.isRunning()){
									 animator = ObjectAnimator.ofFloat(TopFloatFrame.this, "translationY",-getHeight(), 0f); 
									 animator.addListener(new MyAnimatorListener() {
											@Override
											public void onAnimationEnd(Animator animation) {
												
												status=FloatFrameStatus.STAY;
											}
											
									 });
									 animator.start(); 
								}
								
							}
						}
					}
					
					break;
				case MotionEvent.ACTION_CANCEL:
					
					break;
				
			}
			
			
			return false;
		}
		
		
	}
	
	/**
	 * Callbacks that TopAdapter forwards to: filling a content row with data, preparing a row's
	 * view holder, and supplying the holder object.
	 */
	public interface AdapterDataListener{
		
		public void onPaddingItemData(TopLayoutAdapter.ViewHolder holder, Object data, int pos,View root, boolean isInitRoot) ;
		
		
		public void OnInitViewHolder(TopLayoutAdapter.ViewHolder holder, View root);
		
		public TopLayoutAdapter.ViewHolder obtainViewHolder();
		
	}
	
	
	
	/**
	 * Forwards content-row binding and holder setup to adapterDataListener and leaves both top-row
	 * hooks empty.
	 */
	public class TopAdapter extends TopLayoutAdapter{

		public TopAdapter(Context context,
				List datas, int topLayID, int contentLayID,
				Object topData) {
			super(context, datas, topLayID, contentLayID, topData);
		}
		
		public TopAdapter(Context context,List datas,View topLay, int contentLayID,Object topData){
			super(context, datas, topLay, contentLayID, topData);
		}

		@Override
		public void OnPaddingItemData(
				org.elnetra.utils.Adapter.TopLayoutAdapter.ViewHolder holder,
				Object data, int pos,View root, boolean isInitRoot) {

			 adapterDataListener.onPaddingItemData(holder, data, pos, root, isInitRoot);
			
		}

		@Override
		public void OnPaddingTopItemData(
				org.elnetra.utils.Adapter.TopLayoutAdapter.ViewHolder holder,
				Object data, int pos) {

		}

		@Override
		public void OnInitViewHolder(
				org.elnetra.utils.Adapter.TopLayoutAdapter.ViewHolder holder,
				View root) {
			adapterDataListener.OnInitViewHolder(holder, root);
			
		}

		@Override
		public void OnInitTopViewHolder(
				org.elnetra.utils.Adapter.TopLayoutAdapter.ViewHolder holder,
				View root) {

		}
		
		@Override
		protected org.elnetra.utils.Adapter.TopLayoutAdapter.ViewHolder obtainViewHolder() {
			
			// Falls back to TopLayoutAdapter's own holder when no listener is set.
			return adapterDataListener!=null?adapterDataListener.obtainViewHolder():super.obtainViewHolder();
			
		}
		
		
	}
	
	
	
	class InteiorOnScrollListener implements AbsListView.OnScrollListener{
		
		private AbsListView.OnScrollListener scrollListener;
		
		InteiorOnScrollListener(){
			
		}
		InteiorOnScrollListener(AbsListView.OnScrollListener scrollListener){
			this.scrollListener=scrollListener;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Recorded so that onScroll can tell a finger drag from a fling or rest; -1 means no
			// state has been reported yet.
			listScrollState=scrollState;
			if(scrollListener!=null){
				scrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// Reacts only once item 2 or later is first visible. A higher index than
			// lastFirstVisibleItem hides the frame; a lower one shows it.
			if(2<=firstVisibleItem){
				// A new animation starts only when none is running. animator is null until the
				// first animation, which the else branch handles with the same two cases. While an
				// animation runs, nothing new starts.
				if(animator!=null&&!animator.isRunning()){
					// Example: with status STAY, a last first row of 3 and a current first row of
					// 5, the frame slides up by its height.
					if(status==FloatFrameStatus.STAY && firstVisibleItem> lastFirstVisibleItem){
						animator = ObjectAnimator.ofFloat(TopFloatFrame.this, "translationY",0f, -getHeight()); 
						animator.addListener(new MyAnimatorListener() {
							
							@Override
							public void onAnimationStart(Animator animation) {
								// Here status flips when the animation starts, not when it ends as
								// in the touch listener.
								status=FloatFrameStatus.DISAPPEAR;
								super.onAnimationStart(animation);
							}
						});
				    	animator.start(); 
					}
					
					if(status==FloatFrameStatus.DISAPPEAR && firstVisibleItem< lastFirstVisibleItem){
						if(!animator.isRunning()){
							animator = ObjectAnimator.ofFloat(TopFloatFrame.this, "translationY",-getHeight(),0f); 
							animator.addListener(new MyAnimatorListener() {
								
								@Override
								public void onAnimationStart(Animator animation) {
									status=FloatFrameStatus.STAY;
									super.onAnimationStart(animation);
								}
							});
					    	animator.start(); 
						}
						
					}
				}else{
					if(animator==null){
						if(status==FloatFrameStatus.STAY && firstVisibleItem> lastFirstVisibleItem){
							animator = ObjectAnimator.ofFloat(TopFloatFrame.this, "translationY",0f, -getHeight()); 
							animator.addListener(new MyAnimatorListener() {
								
								@Override
								public void onAnimationStart(Animator animation) {
									status=FloatFrameStatus.DISAPPEAR;
									super.onAnimationStart(animation);
								}
							});
					    	animator.start(); 
						}
						
						if(status==FloatFrameStatus.DISAPPEAR && firstVisibleItem< lastFirstVisibleItem){
							if(!animator.isRunning()){
								animator = ObjectAnimator.ofFloat(TopFloatFrame.this, "translationY",-getHeight(),0f); 
								animator.addListener(new MyAnimatorListener() {
									
									@Override
									public void onAnimationStart(Animator animation) {
										status=FloatFrameStatus.STAY;
										super.onAnimationStart(animation);
									}
								});
						    	animator.start(); 
							}
						}
					}
					
					
				}
				// lastFirstVisibleItem is updated only for items 2 and up, so after returning from
				// rows 0–1 it still holds the last such value.
				lastFirstVisibleItem=firstVisibleItem;
				
				
				
			}else{
				
			}
			
			// When the list is back at row 0, is not being finger-dragged (flinging or idle), and
			// has reported a state, a hidden frame is slid back in after any running animation is
			// cancelled.
			if(firstVisibleItem==0&&animator!=null&&listScrollState!=AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL&&listScrollState!=-1){
				if(status==FloatFrameStatus.DISAPPEAR){
					Log.v("abc", "sssssssssss===");
					if(animator.isRunning()){
						animator.cancel();
					}
					animator = ObjectAnimator.ofFloat(TopFloatFrame.this, "translationY",-getHeight(),0f);
					animator.addListener(new MyAnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
							status=FloatFrameStatus.STAY;
							super.onAnimationStart(animation);
						}
					});
			    	animator.start(); 
				}
			}
			
			if(scrollListener!=null){
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			
		}

	}
	
	/**
	 * No-op base, so each anonymous animator listener overrides only the callback it needs.
	 */
	abstract class  MyAnimatorListener implements Animator.AnimatorListener{

		@Override
		public void onAnimationStart(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
	}
	
}
