/*
 * Adds an on/off switch to SwipeRefreshLayout, open by default. When the switch is off,
 * onTouchEvent returns true for every event without calling the parent's handler. Touches are then
 * consumed instead of driving the pull gesture handled there.
 */
package org.obsalor.library_main.fragment.tab;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwitchRefreshLayout extends SwipeRefreshLayout {

	public SwitchRefreshLayout(Context context) {
		super(context);
	}

	public SwitchRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isOpen = true;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isOpen) {
			return super.onTouchEvent(ev);
		}
		return true;
	}

	public void setSwitch(boolean open) {
		isOpen = open;
	}

	public boolean getSwitchState() {
		return isOpen;
	}

}
