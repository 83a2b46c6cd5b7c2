/*
 * Fills the scroll view's single child with item views from a ScrollBarAdapter and draws a line
 * cursor under one target item. setAdapter adds the views and records them in mitem. scrollToView
 * smoothly scrolls the target to the screen's horizontal centre and stores it in mtargetView. draw
 * then recolours every item's texts and draws the line beneath the target, so setAdapter must run
 * before scrollToView(int), getCurrentPosFromView or any draw with a target.
 */
package org.obsalor.library_main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.pridato.library_main.R;

import org.obsalor.library_main.GlobalVar;

public class CursorHorizontalScrollView extends HorizontalScrollView{
	
	private ScrollBarAdapter mSAdapter = null;
	
	/**
	 * One entry per adapter position, holding the view added for it, so index i here matches
	 * adapter position i.
	 */
	private item[] mitem = null ;
	
	private int ScrollOffset = 0;
	
	private View mtargetView = null;
	
	/**
	 * Line width in pixels. The attribute constructor defaults it to 10 and the plain one leaves
	 * 0, which Paint draws as a one-pixel hairline.
	 */
	private int mCursorStrokeWidth = 0;
	
	private CursorDrawable mDrawable = null;
	
	private boolean mShow = true;
	
	/**
	 * Colour of the line and of the target item's texts; the cursor_color attribute replaces this
	 * default.
	 */
	private int cursorColor = 0xBB000000 ;
	
	private int defaultCursorColor = 0x77000000 ;
	
	private int average = -1 ;
	
	public CursorHorizontalScrollView(Context context) {
		super(context);
		mDrawable = new CursorDrawable();
	}
	
	public CursorHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDrawable = new CursorDrawable();
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.CursorHorizontalScrollView);
		mCursorStrokeWidth = ta.getInt(R.styleable.CursorHorizontalScrollView_cursor_stroke_width,10);
		cursorColor = ta.getColor(R.styleable.CursorHorizontalScrollView_cursor_color, cursorColor);
		ta.recycle();
	}

	public void setAverage(int average){
		this.average = average ;
	}
	
	public void setAdapter(ScrollBarAdapter adapter){
		if(adapter == null){
			return;
		}
		// Items go into the first child, which has to be a ViewGroup; otherwise none are added and
		// mitem is not rebuilt.
		View v = this.getChildAt(0);
		if(v instanceof ViewGroup){
			if(adapter != null){
				final int size = adapter.getCount();
				mitem = new item[size];
				for(int i=0;i<size;i++){
					mitem[i] = new item();
					View ch = adapter.getViewItem(i);
					// Each item gets an equal share of GlobalVar.screenWidth: with average 4 and a
					// width of 1080, each item is 1080/4 = 270 px wide.
					if(average > 0){
						((ViewGroup) v).addView(ch,new FrameLayout.LayoutParams(GlobalVar.screenWidth/average, FrameLayout.LayoutParams.WRAP_CONTENT));
					}else{
						((ViewGroup) v).addView(ch,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
					}
					mitem[i].view = ch;
				}
			}
		}
		this.mSAdapter = adapter;
		// An empty adapter has no item to scroll to.
		if(adapter.getCount() > 0) this.scrollToView(0);
	}

	public void scrollToView(final View v){
		mtargetView = v;
		View p = this.getChildAt(0);
		// Offset that puts the view's centre at the screen's centre. With a 1080 px screen, a 200
		// px view and no padding it is 540 - 100 = 440, so a view whose left is 1000 gives a
		// scroll target of 1000 - 440 = 560.
		ScrollOffset = -p.getPaddingLeft() + (getContext().getResources().getDisplayMetrics().widthPixels >> 1) - (v.getMeasuredWidth() >> 1);
		int target = v.getLeft() - ScrollOffset;
		this.smoothScrollTo(target, 0);
	}
	
	public void scrollToView(int index){
		if(index < 0 || index >= mSAdapter.getCount()){
			throw new ArrayIndexOutOfBoundsException();
		}
		scrollToView(mitem[index].view);
	}
	
	/**
	 * Linear search by equals; a view that is not among the items gives 0, the same result as the
	 * first item.
	 */
	public int getCurrentPosFromView(View v){
		int ret = 0;
		final int size = mSAdapter.getCount();
		for(int i=0;i<size;i++){
			View ch = mitem[i].view;
			if(ch.equals(v)){
				ret = i;
				break;
			}
		}
		return ret;
	}
	

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if(this.mShow && mDrawable != null){
			int y = this.getBottom();
			final View tag = mtargetView;
			// The target's texts take the cursor colour, the other items' texts the default one.
			if(tag != null){
				final int size = mSAdapter.getCount();
				for(int i=0;i<size;i++){
					final View v = mitem[i].view;
					setTextColors(v, v.equals(tag) ? this.cursorColor : this.defaultCursorColor);
				}
				// The cursor is a line along the bottom edge, from the target's left to its right.
				// Before any target is set, no cursor is drawn.
				mDrawable.draw(canvas,tag, tag.getLeft(),y,tag.getRight(),y);
			}
		}
	}
	
	/**
	 * An item is a TextView or a group of them (TabsRollFragment's tabs are LinearLayouts).
	 */
	private static void setTextColors(View v, int color){
		// The recursion reaches TextViews at any depth; views that are neither TextView nor
		// ViewGroup are left as they are.
		if(v instanceof TextView){
			((TextView)v).setTextColor(color);
		}else if(v instanceof ViewGroup){
			for(int i=0;i<((ViewGroup)v).getChildCount();i++){
				setTextColors(((ViewGroup)v).getChildAt(i), color);
			}
		}
	}

	/**
	 * Passing null turns off both the line and the text recolouring, because draw checks mDrawable
	 * before doing either.
	 */
	public void setCursorDrawable(CursorDrawable drawable){
		mDrawable = drawable;
	}

	/**
	 * As an inner class it reads the view's current stroke width and cursor colour on every call,
	 * building a new Paint each time.
	 */
	public class CursorDrawable{
		public void draw(Canvas canvas,View v,float startX, float startY, float stopX,
				float stopY){
			Paint paint = new Paint();
			paint.setStrokeWidth(mCursorStrokeWidth);
			paint.setAntiAlias(true);
			paint.setColor(cursorColor);
			canvas.save();
			canvas.drawLine(startX,startY,stopX,stopY,paint);
			canvas.restore();
		}
	}
	
	public interface ScrollBarAdapter{
		public int getCount();
		public View getViewItem(int position);
	}
	
	private class item{
		View view ;
	}
}
