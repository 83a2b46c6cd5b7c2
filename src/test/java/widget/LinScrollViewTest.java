/*
 * Checks under Robolectric, at xxhdpi (3 px per dp), where LinScrollView comes to rest after it is
 * scrolled to 1500 px and then touched and released on the spot, measured from the top of the
 * child with id R.id.Scroll.
 */
package widget;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pridato.library_main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** L8: released a little above the marked view, the scroll view settles one screen above it, less 55 dp. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xxhdpi")
public class LinScrollViewTest {

    private View block(Activity a, int height) {
        View v = new View(a);
        // Under a scroll view the child is measured with no height limit, so a plain View takes
        // its minimum height, which puts the marked block's top at 2000 px.
        v.setMinimumHeight(height);
        return v;
    }

    @Test
    public void snapsUpAboveTheMarkedView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinScrollView scroll = new LinScrollView(activity, Robolectric.buildAttributeSet().build());
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(block(activity, 2000));
        View mark = block(activity, 3000);
        mark.setId(R.id.Scroll);
        content.addView(mark);
        scroll.addView(content);
        activity.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        scroll.scrollTo(0, 1500);
        // Down and up come at the same point 20 ms apart with no move between them, so the finger
        // drags nothing and any change of offset comes from the release.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 600, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        scroll.computeScroll();
        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        // 55 dp at density 3 is 165 px; on a 1000 px screen the expected offset would be 2000 -
        // 1000 + 165 = 1165.
        assertEquals(2000 - screen + 165, scroll.getScrollY());
    }
}
