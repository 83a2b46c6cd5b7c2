/*
 * Checks three views: how TouchChangeScrollView splits drags between itself and its child, that
 * CursorHorizontalScrollView draws with no adapter and with an empty one, and how FloatFrame
 * slides out when driven by its touch listener. The scroll and strip tests idle the main looper
 * after setting the content, so layout has run before any event or draw. The float-frame test
 * pauses the choreographer so animation frames come only as the test moves the clock.
 */
package org.obsalor.library_main.widget;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        // A 3000 px child gives the scroll view content to scroll, and the view starts at its top.
        child.setMinimumHeight(3000);
        scroll.addView(child);
        activity.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        // The finger moves down 60 px, from y 200 to 260. At the top this drag is left to the
        // child, so the child's last event is the move.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 260, 0));
        assertEquals(MotionEvent.ACTION_MOVE, (int) childGot.get(childGot.size() - 1));

        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 50, 200, 0));
        // A new down, then a move up 60 px, from y 200 to 140. The scroll view takes this drag, so
        // the child's last event is a cancel.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 50, 140, 0));
        assertEquals(MotionEvent.ACTION_CANCEL, (int) childGot.get(childGot.size() - 1));
    }

    @Test
    public void tabStripDrawsBeforeItsTabsAndTakesNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CursorHorizontalScrollView strip = new CursorHorizontalScrollView(activity);
        strip.addView(new LinearLayout(activity));
        activity.setContentView(strip);
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // The first draw happens with no adapter set.
        strip.draw(canvas);
        strip.setAdapter(new CursorHorizontalScrollView.ScrollBarAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public View getViewItem(int position) {
                return null;
            }
        });
        // The second draw uses an adapter with zero tabs. Nothing is asserted, so the test checks
        // only that neither draw throws.
        strip.draw(canvas);
    }

    @Test
    public void floatFrameSlidesOutOnceWhileTheFingerKeepsMovingUp() {
        // Frames come only as the clock moves, so the slide can be seen halfway.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatFrame frame = new FloatFrame(activity);
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The frame's own listener is called directly rather than through touch dispatch.
        View.OnTouchListener listener = frame.getFloatFrameOnTouchListener();
        long t = SystemClock.uptimeMillis();
        listener.onTouch(frame, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 300, 0));
        // Two moves 50 px upward, from y 300 to 250, start the slide.
        listener.onTouch(frame, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 250, 0));
        // The slide takes its first frame, then goes on for 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float sliding = frame.getTranslationY();
        // Midway through the slide, the offset lies strictly between 0 and the frame's height.
        assertTrue(sliding > 0 && sliding < frame.getHeight());
        listener.onTouch(frame, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 200, 0));
        // Another upward move during the slide leaves the offset unchanged, so the slide is not
        // started again.
        assertEquals(sliding, frame.getTranslationY(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second later the frame sits a full height below its place.
        assertEquals(frame.getHeight(), frame.getTranslationY(), 0);
    }
}
