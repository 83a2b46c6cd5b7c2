/*
 * Underlines the text of every instance: each constructor ends in onCreate, which sets the
 * underline flag on the view's own text paint.
 */
package com.pridato.view.draw;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 加下划线的TextView
 */
public class DownLineTextView extends TextView {
    public DownLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    public DownLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public DownLineTextView(Context context) {
        super(context);
        onCreate();
    }

    public void onCreate() {
        // setFlags replaces the paint's whole flag set, so afterwards only the underline flag is
        // set.
        getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    }
}
