/*
 * A RelativeLayout that acts as a button, with a centred TextView and a ripple drawn over its own
 * background. The constructor reads the text and text colour from the layout and falls back to the
 * library's button text colour. onTouchEvent starts a ripple at the finger on ACTION_DOWN. Each
 * onDraw then paints the circle, grows it by mRippleSpeed and invalidates again, until the radius
 * passes the larger side of the view.
 */
package materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridato.library_main.R;

/**
 * Flat button: a centred TextView (android:text, android:textColor from the layout) and a ripple
 * that grows from the touch point by the ripple speed each frame.
 */
public class ButtonFlat extends RelativeLayout {

    /**
     * The TypedArray indexes follow this order: 0 is textColor and 1 is text.
     */
    private static final int[] ATTRS = { android.R.attr.textColor, android.R.attr.text };

    private TextView mTextView;
    private float mRippleSpeed = 10f;
    private float mRippleX;
    private float mRippleY;
    /**
     * -1 means no ripple is running; 0 or more is the radius of the next circle to draw.
     */
    private float mRippleRadius = -1;
    private Paint mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this the ripple would never be painted.
        setWillNotDraw(false);
        setClickable(true);
        mRipplePaint.setColor(getResources().getColor(R.color.base_ripple));
        mTextView = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        ColorStateList textColor = a.getColorStateList(0);
        // With no android:textColor in the layout, a single default colour is used for every
        // state.
        mTextView.setTextColor(textColor != null ? textColor
                : ColorStateList.valueOf(getResources().getColor(R.color.base_button_text)));
        mTextView.setText(a.getText(1));
        a.recycle();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(mTextView, params);
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setRippleSpeed(float rippleSpeed) {
        mRippleSpeed = rippleSpeed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled() && isClickable()) {
            mRippleX = event.getX();
            mRippleY = event.getY();
            mRippleRadius = 0;
            invalidate();
        }
        // The super call keeps normal click handling. For a clickable view it consumes the
        // gesture, so the up event that fires the click still arrives.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRippleRadius >= 0) {
            canvas.drawCircle(mRippleX, mRippleY, mRippleRadius, mRipplePaint);
            // Example: for a 300x100 button at speed 10, circles of radius 0, 10, ..., 300 are
            // drawn, which is 31 frames. The radius then becomes 310, passes 300, and the ripple
            // stops.
            mRippleRadius += mRippleSpeed;
            if (mRippleRadius > Math.max(getWidth(), getHeight())) {
                mRippleRadius = -1;
            }
            // Calling invalidate from onDraw schedules the next frame; this is what drives the
            // animation.
            invalidate();
        }
    }
}
