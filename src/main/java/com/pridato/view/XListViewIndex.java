/*
 * Draws a letter index strip over the right edge of an XListView and turns touches on it into
 * letter choices reported through a listener. dispatchTouchEvent decides from each event's x
 * whether the finger is on the strip, sets isshow and indexSelect, tells the listener and asks for
 * a redraw. draw paints the list first, then the strip through myDraw. myDraw also recomputes
 * indexTextSize from the height, and touch mapping reuses it, so hits follow the last drawn
 * layout.
 */
package com.pridato.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XListViewIndex extends XListView {
	
	/**
	 * onChangeShow fires on each down or move inside the strip; onAfterShow fires on the lift and
	 * on every event outside it, not just once after leaving.
	 */
	public static interface ChangeIndexListener
	{
		public void onChangeShow(String selectStr);
		public void onAfterShow();
	}
	
	private float w = 0;
	private float h = 0;
	/**
	 * Row i of the strip maps to index[i]; the array length sets the row height at each draw.
	 */
	private String[] index = {"A", "B", "C", "D", "E","F", "G", "H", "I", 
			"J", "K",  "L","M", "N", "O", "P","Q", "R", "S", "T", 
			"U", "V", "W","X", "Y", "Z", "#"};
	
	private boolean useDefualt = true;
	
	private Paint indexSignPaint = new Paint();//手指划过索引文字的外观
	private float indexSignTextSize = 20;//画笔大小
	private int indexSignTextColor = 0xFF71C35E;
	private boolean touchIndex = false;//手指是不是放在索引上了
	
	private Paint indexPaint = new Paint();
	private Paint indexPaintTouch = new Paint();
	private float indexTextSize = 10;
	private float indexTextMargin = 2;
	private int indexTextColor = 0xFF71C35E;
	private int indexTextColorTouch = 0xFFFFFFFF;
	private float indexTextMarginLeft = 3;
	private float indexTextMarginTop = 3;
	
	private int indexSelect = -1;//触碰索引的选择
	private boolean isshow = false;//指示中间索引文字和底部索引是否显示

	
	/**
	 * 是否一直显示索引
	 */
	private boolean awaysShowIndex=true;
	
	
	public boolean isAwaysShowIndex() {
		return awaysShowIndex;
	}
	/**
	 * When true, myDraw paints the letters even with no finger on the strip; the large letter
	 * still needs a selected row.
	 */
	public void setAwaysShowIndex(boolean awaysShowIndex) {
		this.awaysShowIndex = awaysShowIndex;
	}
	public int getIndexSignTextColor() {
		return indexSignTextColor;
	}
	/**
	 * Each color setter also updates its Paint, so the next draw uses the new color.
	 */
	public void setIndexSignTextColor(int indexSignTextColor) {
		indexSignPaint.setColor(indexSignTextColor);
		this.indexSignTextColor = indexSignTextColor;
	}
	public int getIndexTextColor() {
		return indexTextColor;
	}
	public void setIndexTextColor(int indexTextColor) {
		indexPaint.setColor(indexTextColor);
		this.indexTextColor = indexTextColor;
	}
	public int getIndexTextColorTouch() {
		return indexTextColorTouch;
	}
	public void setIndexTextColorTouch(int indexTextColorTouch) {
		indexPaintTouch.setColor(indexTextColorTouch);
		this.indexTextColorTouch = indexTextColorTouch;
	}
	public String[] getIndex() {
		return index;
	}
	/**
	 * The new array is used from the next draw and the next touch on.
	 */
	public void setIndex(String[] index) {
		this.index = index;
	}
	private ChangeIndexListener ChangeIndexListener = new ChangeIndexListener() {
		
		@Override
		public void onChangeShow(String selectStr) {
			
		}

		@Override
		public void onAfterShow() {
			
		}
	};
	public void setChangeIndexListener(ChangeIndexListener ChangeIndexListener) {
		this.ChangeIndexListener = ChangeIndexListener;
	}
	public XListViewIndex(Context context) {
		super(context);
		onCreate(context);
	} 
	public XListViewIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context);
	}
	public XListViewIndex(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate(context);
	}
	
	/**
	 * The text sizes set here are only the starting 10; myDraw replaces them from the view height.
	 */
	private void onCreate(Context context)
	{
		setBackgroundColor(Color.TRANSPARENT);//背景   
		
		indexSignPaint.setColor(indexSignTextColor);
		indexSignPaint.setStyle(Paint.Style.STROKE);
		indexPaint.setColor(indexTextColor);
		indexPaint.setTextSize(indexTextSize);
		indexPaint.setStyle(Paint.Style.STROKE);
		indexPaintTouch.setColor(indexTextColorTouch);
		indexPaintTouch.setTextSize(indexTextSize);
		indexPaintTouch.setStyle(Paint.Style.STROKE);
	}
	
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Cleared on every event, so only a touch on the strip leaves a row highlighted at the
		// next draw.
		indexSelect = -1;
		// touches near the right edge pick an index letter
		float leftTouchArea = this.getWidth() - this.indexTextSize - indexTextMarginLeft - 20;
		// Lifting (or losing) the finger counts as leaving the strip: highlight off, onAfterShow.
		if(ev.getX() >= leftTouchArea && ev.getAction() != MotionEvent.ACTION_UP
				&& ev.getAction() != MotionEvent.ACTION_CANCEL)
		{
			isshow = true;
			// Row focus is off while the finger is on the strip and turned back on by the lift or
			// any event outside it.
			setItemsCanFocus(false);
			// Rows are indexTextSize tall below indexTextMarginTop, as drawn; with size 19, y = 100
			// gives 97 / 19 = 5, which is "F".
			indexSelect = (int)((ev.getY() - indexTextMarginTop)/indexTextSize);
			// The cast truncates toward zero, so y = 1 gives -2 / 19 = -0.1, row 0, "A"; y = 540
			// gives row 28, past the last letter, and is not reported.
			if(indexSelect < index.length && indexSelect > -1)
				ChangeIndexListener.onChangeShow(index[indexSelect]);
			this.postInvalidate();
			// Moves on the strip skip super.dispatchTouchEvent, so the list's own handling never
			// sees them.
			if(ev.getAction() == MotionEvent.ACTION_MOVE)
				return false;
			// Other actions on the strip, such as a second pointer, fall through to the list
			// below.
			if(ev.getAction() == MotionEvent.ACTION_DOWN)
				return true;
		}
		else
		{
			isshow = false;
			setItemsCanFocus(true);
			ChangeIndexListener.onAfterShow();
		}
		
		
		this.postInvalidate();
		return super.dispatchTouchEvent(ev);
	}

	private void myDraw(Canvas canvas)//only to draw the index on the top
	{
		// Both operands are ints, so rows are whole pixels: 532 / 28 = 19, leaving one spare row
		// below the 27 letters.
		indexTextSize = getHeight()/(index.length + 1);
		indexPaint.setTextSize(indexTextSize);
		indexPaintTouch.setTextSize(indexTextSize);
		
		indexSignTextSize = getHeight() >> 2;
		indexSignPaint.setTextSize(indexSignTextSize);
		
		if(isshow || awaysShowIndex)//触碰了indexTagArea时或设为一直显示时才显示
		{
			for(int i=0; i<index.length;i++)
			{	
				if(i == indexSelect)
				{
					canvas.drawText(index[i], getWidth() - indexTextSize - indexTextMarginLeft, 
							indexTextMarginTop + (i+1)*indexTextSize, indexPaintTouch);
					// Starts the large letter halfway across the width left of one row; width 480,
					// size 19 gives 461 >> 1 = 230.
					float x = ((int)(getWidth() - indexTextSize)) >> 1;
					float y = getHeight() >> 1;
					canvas.drawText(index[i], x, y, indexSignPaint);
				}
				else
					canvas.drawText(index[i], getWidth() - indexTextSize - indexTextMarginLeft, 
						indexTextMarginTop + (i+1)*indexTextSize, indexPaint);
			}
		}
	}
	@Override
	public void draw(Canvas canvas) {
		// The list paints first, so the strip lies over its rows.
		super.draw(canvas);
		myDraw(canvas);
	}

}
