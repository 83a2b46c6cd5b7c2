package org.obsalor.library_main.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** L8: at its top the scroll view takes an upward drag from its child and leaves a downward one to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollViewsTest {

    @Test
    public void touchChangeScrollViewSharesDragsWithItsChild() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchChangeScrollView scroll = new TouchChangeScrollView(activity, Robolectric.buildAttributeSet().build());
        final List<Integer> childGot = new ArrayList<Integer>();
        View child = new View(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                childGot.add(event.getAction());
                return true;
            }
        };
        child.setMinimumHeight(3000);
        scroll.addView(child);
        activity.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 260, 0));
        assertEquals(MotionEvent.ACTION_MOVE, (int) childGot.get(childGot.size() - 1));

        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 50, 200, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 50, 140, 0));
        assertEquals(MotionEvent.ACTION_CANCEL, (int) childGot.get(childGot.size() - 1));
    }
}
