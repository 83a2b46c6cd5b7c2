/*
 * Badge text view that paints a red filled circle behind its text, sized to fit the view.
 */
package com.pridato.view.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 角标
 */
public class RedCircleTextView extends TextView {
    private Paint redpaint = new Paint();
    private float h;
    private float r;
    private float w;

    public RedCircleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        oncreate();
    }

    public RedCircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        oncreate();
    }

    public RedCircleTextView(Context context) {
        super(context);
        oncreate();
    }

    public Paint getRedpaint() {
        return redpaint;
    }

    public void setRedpaint(Paint redpaint) {
        this.redpaint = redpaint;
    }

    private void oncreate() {
        redpaint.setColor(0xffe60012);
        redpaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        h = this.getHeight();
        w = this.getWidth();
        // The radius is half the shorter side, e.g. 40x30 gives 15, so the circle fits and sits
        // centred.
        r = (int) h >> 1;
        if (h > w) {
            r = (int) w >> 1;
        }
        canvas.drawCircle((int) w >> 1, (int) h >> 1, r, redpaint);
        // Calling super after the circle puts the text on top of it.
        super.onDraw(canvas);
    }
}
