/*
 * Provides an ImageView drawn rotated by degree around its centre. While rotate is set, each draw
 * adds speed to degree and requests another draw, so the image spins continuously.
 */
package org.obsalor.material.pullrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 实现图片自动旋转的ImageView
 * <p/>
 * 两个参数，一个rotate,一个speed
 */
public class RotateImageView extends ImageView {
    int degree = 0;
    int speed = 15;
    boolean rotate = false;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void rotateBy() {
        degree = degree + speed;
        invalidate();
    }

    public void rotateBy(int degree) {
        this.degree = this.degree + degree;
        invalidate();
    }

    public void autoRotate(boolean auto, int speed) {

        rotate = auto;
        this.speed = speed;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(degree, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        super.draw(canvas);
        canvas.restore();
        // With speed 10, every frame adds 10 degrees, until autoRotate(false, ...) clears rotate.
        if (rotate) {
            degree = degree + speed;
            invalidate();
        }
    }

}
