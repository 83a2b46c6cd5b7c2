/*
 * Clips the image to a circle on every draw, rebuilding the path from the current size so the
 * circle follows any resize.
 */
package org.obsalor.library_main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside the largest circle that fits it (round avatar).
 */
public class RoundImageView extends ImageView {

    private Path mClip = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        // The radius is half the shorter side: a 120x80 view gets radius 40 centred at (60, 40),
        // so a non-square view shows a circle, not an ellipse.
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The clip must come before super.onDraw so the image itself is drawn through the circle.
        canvas.clipPath(mClip);
        super.onDraw(canvas);
    }
}
