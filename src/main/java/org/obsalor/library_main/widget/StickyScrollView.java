package org.obsalor.library_main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose child tagged "sticky" stays drawn at the top once it has been scrolled past.
 */
public class StickyScrollView extends ScrollView {

	public static final String STICKY_TAG = "sticky";

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View sticky = getChildCount() > 0 ? getChildAt(0).findViewWithTag(STICKY_TAG) : null;
		if (sticky == null) {
			return;
		}
		// The sticky view's place inside the scrolled content.
		int left = 0, top = 0;
		for (View v = sticky; v != this; v = (View) v.getParent()) {
			left += v.getLeft();
			top += v.getTop();
		}
		if (getScrollY() > top) {
			canvas.save();
			canvas.translate(left, getScrollY());
			canvas.clipRect(0, 0, sticky.getWidth(), sticky.getHeight());
			sticky.draw(canvas);
			canvas.restore();
		}
	}
}
