package TimeDate;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

import animation.AttrAnim.ValueAnimator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** L14: seconds to the date text and back; the width animator. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpersTest {

    @Test
    public void afternoonTimeRoundTrips() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2016, Calendar.MARCH, 8, 15, 30);
        long seconds = c.getTimeInMillis() / 1000;
        String text = Time.getDateToString(seconds);
        assertEquals("2016年03月08日15时30分", text);
        assertEquals(seconds, Time.getStringToDate(text));
    }

    @Test
    public void widthAnimatorGrowsTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View bar = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(bar, new FrameLayout.LayoutParams(100, 10));
        activity.setContentView(root);
        ValueAnimator.performAnimate(bar, 100, 300).setDuration(200).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(300, bar.getWidth());
    }
}
