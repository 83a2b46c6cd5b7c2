/*
 * A view that draws one filled circle of a set colour and radius, centred in its bounds. The
 * attribute constructor reads both values from the Round styleable, and onLayout stores the size
 * that onDraw uses for the centre.
 */
package widget.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pridato.library_main.R;

public class RoundView extends View {

	/***
	 * 圆圈的颜色
	 */
	private int roundColor = 0;

	/**
	 * In pixels, since getDimension converts the attribute value.
	 */
	private float radius;
	private int width = 0;
	private int heigth = 0;
	private Paint paint; 
	private Context context;
	
	public void setRadius(float radius)
	{
		// Only stored; the circle changes at the next draw.
		this.radius = radius;
	}
	
	public void setRoundColor(int roundColor)
	{
		this.roundColor = roundColor;
		paint.setColor(this.roundColor);
	}
	
	public RoundView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		this.context = context;

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.Round);

		// Defaults to fully transparent, so without round_color nothing visible is drawn.
		roundColor = ta.getColor( R.styleable.Round_round_color, 0x00000000);
		radius = ta.getDimension(R.styleable.Round_radius, 0);

		paint = new Paint();
		paint.setColor(roundColor);
	}

	public RoundView(Context context){
		super(context);
		
		// Here roundColor and radius stay 0 until the setters are used.
		paint = new Paint();
		paint.setColor(roundColor);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The centre uses integer halves of the stored size, e.g. 101 by 60 gives 50, 30.
		canvas.drawCircle(width/2, heigth/2, radius, paint);

	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// The size is only read again when the layout bounds changed.
		if (changed) {
            width = this.getWidth();
            heigth = this.getHeight();
        }
	}
	
}
