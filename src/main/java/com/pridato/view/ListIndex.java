package com.pridato.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ListIndex extends XListView {
	
	public static interface ChangIndexListener
	{
		public void onChangShow(String selectStr);
	}
	
	private float w = 0;
	private float h = 0;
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
	 * No-op default so touch handling can call it before any listener is set.
	 */
	private ChangIndexListener changIndexListener = new ChangIndexListener() {
		
		@Override
		public void onChangShow(String selectStr) {
			
		}
	};
	public void setChangIndexListener(ChangIndexListener changIndexListener) {
		this.changIndexListener = changIndexListener;
	}
	public ListIndex(Context context) {
		super(context);
		onCreate(context);
	} 
	public ListIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context);
	}
	public ListIndex(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate(context);
	}
	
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
		// Cleared on every event, so any touch outside the index strip also drops the highlighted
		// letter.
		indexSelect = -1;
		// touches near the right edge pick an index letter
		float leftTouchArea = this.getWidth() - this.indexTextSize - indexTextMarginLeft - 20;
		// The strip is indexTextSize + 23 px wide from the right edge; indexTextSize is only
		// resized in myDraw, so before the first draw it uses the initial 10.
		// Lifting (or losing) the finger ends the choice, so the overlay goes even over the strip.
		if(ev.getX() >= leftTouchArea && ev.getAction() != MotionEvent.ACTION_UP
				&& ev.getAction() != MotionEvent.ACTION_CANCEL)
		{
			isshow = true;
			// Rows are indexTextSize tall below indexTextMarginTop, as drawn; with size 20, y = 100
			// gives 97 / 20 = 4, which is "E". Rows outside the array are not reported.
			indexSelect = (int)((ev.getY() - indexTextMarginTop)/indexTextSize);
			if(indexSelect < index.length && indexSelect > -1)
				changIndexListener.onChangShow(index[indexSelect]);
			this.postInvalidate();
			// Moves inside the strip never reach the list, so dragging over the letters does not
			// scroll it.
			if(ev.getAction() == MotionEvent.ACTION_MOVE)
				return false;
			// Claiming the down event keeps the rest of the gesture coming here; up and cancel
			// take the branch below and fall through to the list.
			if(ev.getAction() == MotionEvent.ACTION_DOWN)
				return true;
		}
		else
			isshow = false;
		
		this.postInvalidate();
		return super.dispatchTouchEvent(ev);
	}

	private void myDraw(Canvas canvas)//only to draw the index on the top
	{
		// Integer division: a 550 px tall view gives 550 / 27 = 20 px per letter.
		indexTextSize = getHeight()/(index.length);
		indexPaint.setTextSize(indexTextSize);
		indexPaintTouch.setTextSize(indexTextSize);
		
		// A quarter of the view height, e.g. 540 gives 135.
		indexSignTextSize = getHeight() >> 2;
		indexSignPaint.setTextSize(indexSignTextSize);
		
		if(isshow)//触碰了indexTagArea时才显示
		{
			for(int i=0; i<index.length;i++)
				if(i == indexSelect)
				{
					canvas.drawText(index[i], getWidth() - indexTextSize - indexTextMarginLeft, 
							indexTextMarginTop + (i+1)*indexTextSize, indexPaintTouch);
					float x = getWidth() >> 1;
					float y = getHeight() -5;
					canvas.drawText(index[i], x, y, indexSignPaint);
				}
				else
					canvas.drawText(index[i], getWidth() - indexTextSize - indexTextMarginLeft, 
							indexTextMarginTop + (i+1)*indexTextSize, indexPaint);
		}
	}
	@Override
	public void draw(Canvas canvas) {
		// The letters are drawn after super.draw so they sit over the list rows.
		super.draw(canvas);
		myDraw(canvas);
	}

}
