/*
 * A LinearLayout that draws two shadow drawables just outside its left and right edges, on top of
 * its children. onLayout caches the size that dispatchDraw uses for the shadow bounds, and
 * getDrawableWidth returns twice the left shadow's width.
 */
package widget.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pridato.library_main.R;

public class layout extends LinearLayout {

    private Drawable mShadowDrawable_left = getResources().getDrawable(R.drawable.shadow_left);
    private Drawable mShadowDrawable_right = getResources().getDrawable(R.drawable.shadow_right);

    private int width;
    private int height;

    public layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The size is refreshed only when the bounds change; dispatchDraw reads these cached
        // values.
        if (changed) {
            width = getWidth();
            height = getHeight();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public int getDrawableWidth() {
        return mShadowDrawable_left.getIntrinsicWidth() * 2;
    }

    /**
     * The shadows are drawn after the children, just outside this view's sides. Their bounds are in
     * this view's own coordinates, with the left shadow ending at 0 and the right one starting at
     * width.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the shadows over the children. With a 12-pixel shadow and width
        // 400, the left bounds run from -12 to 0 and the right from 400 to 412, so both show only
        // where the parent does not clip.
        super.dispatchDraw(canvas);
        if (mShadowDrawable_left != null) {
            int width_h = mShadowDrawable_left.getIntrinsicWidth();
            int left = 0 - width_h;
            int right = left + width_h;
            int top = 0;
            int bottom = height;
            mShadowDrawable_left.setBounds(left, top, right, bottom);
            mShadowDrawable_left.draw(canvas);

            width_h = mShadowDrawable_right.getIntrinsicWidth();
            right = width + width_h;
            left = right - width_h;
            top = 0;
            bottom = height;
            mShadowDrawable_right.setBounds(left, top, right, bottom);
            mShadowDrawable_right.draw(canvas);
        }
    }
}
