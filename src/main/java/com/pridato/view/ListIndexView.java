package com.pridato.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ListIndexView extends View {
	
	public static interface ChangeIndexListener
	{
		public void onChangeShow(String selectStr);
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
	private int indexTextColorTouch = 0x8871C35E;
	private float indexTextMarginLeft = 3;
	private float indexTextMarginTop = 3;
	
	private int indexSelect = -1;//触碰索引的选择
	private boolean isshow = false;//指示中间索引文字和底部索引是否显示
	
	public String[] getIndex() {
		return index;
	}
	/**
	 * Holds the given array itself, not a copy; its length sets the row height on the next draw.
	 */
	public void setIndex(String[] index) {
		this.index = index;
	}
	/**
	 * No-op default so touch handling can call it before any listener is set.
	 */
	private ChangeIndexListener ChangeIndexListener = new ChangeIndexListener() {
		
		@Override
		public void onChangeShow(String selectStr) {
			
		}
	};
	public void setChangeIndexListener(ChangeIndexListener ChangeIndexListener) {
		this.ChangeIndexListener = ChangeIndexListener;
	}
	public ListIndexView(Context context) {
		super(context);
		onCreate(context);
	} 
	public ListIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context);
	}
	public ListIndexView(Context context, AttributeSet attrs, int defStyle) {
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
		// Cleared on every event, so a touch outside the strip also drops the highlight.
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
			// gives 97 / 20 = 4, which is "E".
			indexSelect = (int)((ev.getY() - indexTextMarginTop)/indexTextSize);
			if(indexSelect < index.length && indexSelect > -1)
				ChangeIndexListener.onChangeShow(index[indexSelect]);
			this.postInvalidate();
			// Moves inside the strip are not passed to View handling. The down event is claimed,
			// as this view is not clickable, so the moves and the up keep arriving here.
			if(ev.getAction() == MotionEvent.ACTION_MOVE)
				return false;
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
					float y = getHeight() >> 1;
					// Shifts the large letter left by half its text size to roughly centre it:
					// width 480, sign size 135 gives 240 - 67 = 173.
					canvas.drawText(index[i], x - ((int)indexSignTextSize >> 1), y, indexSignPaint);
				}
				else
					canvas.drawText(index[i], getWidth() - indexTextSize - indexTextMarginLeft, 
							indexTextMarginTop + (i+1)*indexTextSize, indexPaint);
		}
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Drawn after super.draw so the letters cover the view's own content.
		myDraw(canvas);
	}

}
