/*
 * Draws a row of page indicator dots over the pager's pages and can advance pages on a Handler
 * timer. Styled attributes fill a shared CursorParameter. onLayout builds one Cursor rectangle per
 * dot and onCursorLayout places them. dispatchDraw paints the pages, then clips and translates the
 * canvas to each rectangle so the CursorDrawable paints one circle there, picking its color from
 * the isSelect flag. Auto-scroll is a chain of delayed messages: each handled GO moves to the next
 * page and posts the next message, while attach, detach and stop re-post or remove the pending
 * one.
 */
package org.obsalor.library_main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.pridato.library_main.R;

/**
 * ViewPager that draws a row of indicator dots over its pages and can advance pages on a timer.
 * The dots are positioned at the first layout, and again at the layout after setCursorCount.
 */
public class NoLoopCursorViewPager extends ViewPager {

	
	// 标签的数目
	private int mCount = 0;
	/**
	 * Paints every dot in turn, reading this pager's isSelect and mParameter; setCountDrawable can
	 * swap it.
	 */
	private CursorDrawable mdraw = null;
	
	// 标签的参数
	private CursorParameter mParameter = null;
	// 存放标签
	private Cursor[] mCursors = null;
	
	// 是否显示分页标签
	private boolean mShow = true;
	/**
	 * True only while the dot at mCursorIndex is being drawn; onCursorDraw sets it and clears it
	 * after each dot.
	 */
	private boolean isSelect = false;
	// 当前选中的标签
	private int mCursorIndex = 0;
	
	private ScrollHandler h = null;
	private int autoScrollTag = 0;
	/**
	 * Milliseconds between automatic page advances; the very first advance waits one extra second.
	 */
	private int mStayTime = 5000;
	private boolean isAutoScroll = false;
	private int allMarginRight = 0;
	
	/**
	 * Drawable 可以根据状态改变显示  
	 */
	public class CursorDrawable extends Drawable{
		
		@Override
		public final void draw(Canvas canvas) {
			// onCursorDraw clips and then translates to the dot rectangle, so here the bounds
			// start at 0,0 and right and bottom give its width and height.
			Rect r = canvas.getClipBounds();
			Paint p = new Paint();
			p.setAntiAlias(true);
			if(isSelect) {
				p.setColor(mParameter.selectColor);
				drawSelect(canvas, r, p);
			} else {
				p.setColor(mParameter.unSelectColor);
				drawUnSelect(canvas, r, p);
			}
		}
		
		protected void drawUnSelect(Canvas canvas, Rect r, Paint p) {
			// The circle fills the shorter side, centred: an 18 by 12 rectangle gives a circle at
			// (9, 6) with radius 6.
			int i = r.right < r.bottom?r.right:r.bottom;
			canvas.drawCircle(r.right >> 1, r.bottom >> 1, i >> 1, p);
		}
		
		protected void drawSelect(Canvas canvas, Rect r, Paint p) {
			int i = r.right < r.bottom?r.right:r.bottom;
			canvas.drawCircle(r.right >> 1, r.bottom >> 1, i >> 1, p);
		}

		@Override
		public void setAlpha(int alpha) {}

		@Override
		public void setColorFilter(ColorFilter cf) {}

		@Override
		public int getOpacity() {
			return 0;
		}
	}
	
	/**
	 * Values of cursorLocation handled by onCursorLayout; with any other value the dot rectangles
	 * are left unplaced.
	 */
	public static final int RIFHT_BOTTOM = 7;
	public static final int CENTRE_BOTTOM = 5;
	
	public NoLoopCursorViewPager(Context context) {
		super(context);
		mdraw = new CursorDrawable();
		mParameter = new CursorParameter();
	}

	public NoLoopCursorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mdraw = new CursorDrawable();
		mParameter = new CursorParameter();
		CursorParameter temp = mParameter;
		// Defaults when an attribute is absent: zero margins and size, white unselected, black
		// selected, 5000 ms stay time, dots shown, centred at the bottom.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CursorView);
		temp.margin_bottom = a.getDimensionPixelSize(R.styleable.CursorView_cursor_margin_bottom, 0);
		temp.margin_top = a.getDimensionPixelSize(R.styleable.CursorView_cursor_margin_top, 0);
		temp.margin_left = a.getDimensionPixelSize(R.styleable.CursorView_cursor_margin_left, 0);
		temp.margin_right = a.getDimensionPixelSize(R.styleable.CursorView_cursor_margin_right, 0);
		temp.width = a.getDimensionPixelSize(R.styleable.CursorView_cursor_width, 0);
		temp.height = a.getDimensionPixelSize(R.styleable.CursorView_cursor_height, 0);
		temp.unSelectColor = a.getColor(R.styleable.CursorView_cursor_unSelect_color, 0xFFFFFFFF);
		temp.selectColor = a.getColor(R.styleable.CursorView_cursor_select_color, 0xFF000000);
		mStayTime = a.getInt(R.styleable.CursorView_pagerstaytime, 5000);
		mShow = a.getBoolean(R.styleable.CursorView_cursor_show, true);
		// The count is only used to size mCursors at layout.
		mCount = a.getInt(R.styleable.CursorView_cursor_count, 0);
		temp.cursorLocation = a.getInt(R.styleable.CursorView_cursor_location, CENTRE_BOTTOM);
		allMarginRight = a.getDimensionPixelSize(R.styleable.CursorView_all_cursor_margin_right, 0);
		a.recycle();
	}
	
	public int getCursorCount(){
		return mCount;
	}
	
	public void setCursorMargin(int l, int t, int r, int b) {
		mParameter.margin_left = l;
		mParameter.margin_top = t;
		mParameter.margin_right = r;
		mParameter.margin_bottom = b;
	}
	
	public void setAllCursorMargin(int l, int t, int r, int b) {
		allMarginRight = r;
	}
	
	public void setCursorCount(int count) {
		if(count < 0) {
			mCount = 0;
		} else {
			mCount = count;
		}
		// The tags are built again for the new count at the next layout.
		mCursors = null;
		requestLayout();
	}
	
	/**
	 * 设置标签的方位
	 */
	public void setCursorLocation(int location) {
		mParameter.cursorLocation = location;
	}
	
	public void setCursorSelectColor(int color) {
		mParameter.selectColor = color;
	}
	
	public void setCursorUnSelectColor(int color) {
		mParameter.unSelectColor = color;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(mShow) {
			onCursorDraw(canvas, mCursors);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Tags are built and placed once, and again after setCursorCount. Later changes to margins,
		// size or location alone do not move them.
		if(mCursors == null) {
			mCursors = new Cursor[mCount];
			for(int i = 0; i < mCount; ++i) {
				mCursors[i] = new Cursor();
			}
			onCursorLayout(mCursors, getMeasuredWidth(), getMeasuredHeight());
		}
	}
	
	protected void onCursorLayout(Cursor[] cursors, int pagerWidth, int pagerHeight) {
		CursorParameter tp = mParameter;
		int count = mCount;
		int marginLeft = tp.margin_left;
		int marginRight = tp.margin_right;
		int tagWidth = tp.width;
		int tagHeight = tp.height;
		int marginTop = tp.margin_top;
		int marginBottom = tp.margin_bottom;
		// Each dot slot is its left margin, width and right margin: margins 4 and 4 with width 10
		// give 18 px per slot and 54 px for three dots.
		int offsetWidth = marginLeft + marginRight + tagWidth;
		int tagWidthTotal = offsetWidth * count;
		int tagHeightTotal = marginTop + marginBottom + tagHeight;
		// Placement happens only when the row and its margins fit strictly inside the pager;
		// otherwise the rectangles keep the zero bounds they were created with.
		if(tagWidthTotal < pagerWidth && tagHeightTotal < pagerHeight) {
			switch(tp.cursorLocation) {
				case CENTRE_BOTTOM:
					// Centres the row: a 300 px wide pager with a 54 px row starts at 123, giving
					// slots 123-141, 141-159 and 159-177.
					int tagL = (pagerWidth - tagWidthTotal) >> 1;
					for(int i = 0; i < count; ++i) {
						// Each rectangle spans the whole slot width and runs from the top margin
						// down to the bottom margin, so with top 2, height 10 and bottom 6 in a
						// 200 px pager it covers 182 to 194.
						cursors[i].setTagLayout(tagL, pagerHeight - tagHeightTotal, tagL + offsetWidth, pagerHeight - marginBottom);
						tagL += offsetWidth;
					}
					break;
				case RIFHT_BOTTOM:
					// Right-aligned row: pager 300, row 54, right margin 4 and allMarginRight 10
					// start the first slot at 232.
					tagL = pagerWidth - tagWidthTotal - marginRight - allMarginRight;
					for(int i = 0; i < count; ++i) {
						cursors[i].setTagLayout(tagL, pagerHeight - tagHeightTotal, tagL + offsetWidth, pagerHeight - marginBottom);
						tagL += offsetWidth;
					}
					break;
			}
		}
	}
	
	/**
	 * Adding the scroll offsets keeps the dots fixed on screen while the pager scrolls its content
	 * sideways.
	 */
	protected void onCursorDraw(Canvas canvas, Cursor[] tags) {
		int count = mCount;
		for(int i = 0; i < count; ++i) {
			canvas.save();
			int scrollX = getScrollX();
			int scrollY = getScrollY();
			canvas.clipRect(tags[i].l + scrollX, tags[i].t + scrollY, tags[i].r + scrollX, tags[i].b + scrollY);
			canvas.translate(tags[i].l + scrollX, tags[i].t + scrollY);
			// An index at or past the count selects no dot.
			if(mCursorIndex == i) {
				isSelect = true;
			}
			mdraw.draw(canvas);
			canvas.restore();
			isSelect = false;
		}
	}
	
	public void showCursor(boolean show) {
		mShow = show;
		invalidate();
	}
	
	public final void setCursorWidth(int wPx) {
		mParameter.width = wPx;
	}
	
	public void setStayTime(int time) {
		mStayTime = time;
	}
	
	public final void setCursorHeight(int hPx) {
		mParameter.height = hPx;
	}
	
	/**
	 * draw is final in CursorDrawable, so a custom look comes from a subclass overriding
	 * drawSelect or drawUnSelect; being an inner class, it needs a pager instance to be created.
	 */
	public void setCountDrawable(CursorDrawable drawable) {
		mdraw = drawable;
	}

	/**
	 * A negative index becomes 0; there is no upper bound.
	 */
	public void setCursorIndicator(int index) {
		if(index < 0) {
			mCursorIndex = 0;
		} else {
			mCursorIndex = index;
		}
		invalidate();
	}
	
	private class Cursor {
		int l;
		int t;
		int r;
		int b;
		
		public void setTagLayout(int l, int t, int r, int b) {
			this.l = l;
			this.t = t;
			this.r = r;
			this.b = b;
		}
	}
	
	private class CursorParameter {
		int margin_left = 0;
		int margin_right = 0;
		int margin_top = 0;
		int margin_bottom = 0;
		int width = 0;
		int height = 0;
		int unSelectColor = 0;
		int selectColor = 0;
		int cursorLocation = 0;
	}
	
	/**
	 * Does nothing while already running; with the default 5000 ms the first advance comes after 6
	 * s, then one every 5 s.
	 */
	public final void startAutoScroll() {
		if(!isAutoScroll) {
			if(h == null) {
				h = new ScrollHandler();
			} 
			h.sendMessageDelayed(h.getMessage(ScrollHandler.GO), mStayTime + 1000);
			autoScrollTag = ScrollHandler.GO;
			isAutoScroll = true;
		}
	}
	
	public final void stopAutoScroll() {
		if(isAutoScroll) {
			// The pending GO message is dropped, so a start right after this runs a single chain.
			autoScrollTag = ScrollHandler.STOP;
			h.removeMessages(ScrollHandler.GO);
			isAutoScroll = false;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A running auto-scroll goes on after the pager comes back to a window.
		if(isAutoScroll && !h.hasMessages(ScrollHandler.GO)) {
			// Re-posts only when no GO is pending, and waits mStayTime without the extra second
			// used at start.
			h.sendMessageDelayed(h.getMessage(ScrollHandler.GO), mStayTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Off the window the pages don't advance, and the handler lets go of the pager.
		if(h != null) {
			// isAutoScroll stays true, which is what lets onAttachedToWindow start the chain
			// again.
			h.removeMessages(ScrollHandler.GO);
		}
		super.onDetachedFromWindow();
	}

	private class ScrollHandler extends Handler {
		public static final int GO = 1;
		public static final int STOP = 2;
		
		public Message getMessage(int arg) {
			Message m = obtainMessage();
			m.what = arg;
			return m;
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == GO) {
				// After the last page the banner wraps back to the first one.
				int scrollItem = (getCurrentItem() + 1) % getAdapter().getCount();
				// Only this path updates mCursorIndex inside the class; page changes from swipes
				// need setCursorIndicator to move the dot.
				mCursorIndex = scrollItem;
				setCurrentItem(scrollItem, true);
				// The next message carries the current autoScrollTag; stopAutoScroll removes it.
				sendMessageDelayed(getMessage(autoScrollTag), mStayTime);
			}
		}
	}
}
