/*
 * Checks the auto-turning banner pagers NoLoopCursorViewPager and CursorViewPager, and
 * LoopImageViewFlipper, by running one Activity's main looper forward in fixed steps with wait().
 * pages(n) gives a bare adapter of n empty views for the pager tests. The auto-scroll checks
 * expect one turn within the first 2.1 seconds and one turn per stay time after that. They also
 * expect a wrap from the last page to page 0, no turns while the pager is off the window, and no
 * extra turn after a stop and restart.
 */
package org.obsalor.library_main.widget;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import widget.ViewFlipper.LoopImageViewFlipper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** L6: the banner pager and the image flipper turn their pages by themselves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void bannerAutoScrollWrapsToTheFirstPage() {
        NoLoopCursorViewPager pager = new NoLoopCursorViewPager(activity, Robolectric.buildAttributeSet().build());
        pager.setAdapter(pages(3));
        activity.setContentView(pager);
        pager.setStayTime(1000);
        pager.startAutoScroll();
        // With a 1000 ms stay, exactly one turn (page 0 to 1) has happened after 2100 ms. Each
        // further second adds one turn, and the turn after page 2 wraps to page 0.
        wait(2100);
        assertEquals(1, pager.getCurrentItem());
        wait(1000);
        assertEquals(2, pager.getCurrentItem());
        wait(1000);
        assertEquals(0, pager.getCurrentItem());
    }

    private static PagerAdapter pages(final int count) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                // The page must be added to the container here and removed in destroyItem, as
                // PagerAdapter requires, or the pager would have no child views.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
    }

    @Test
    public void dotsFollowACountRaisedAfterLayout() {
        // Both kinds of pager go through the same steps.
        ViewPager[] pagers = {new NoLoopCursorViewPager(activity), new CursorViewPager(activity)};
        for (ViewPager pager : pagers) {
            pager.setAdapter(pages(3));
            activity.setContentView(pager);
            wait(100);
            // The cursor count is raised only after the pager has been laid out.
            if (pager instanceof CursorViewPager) {
                ((CursorViewPager) pager).setCursorCount(3);
            } else {
                ((NoLoopCursorViewPager) pager).setCursorCount(3);
            }
            wait(100);
            // The bitmap takes the pager's laid-out size. Nothing is asserted, so the test checks
            // only that drawing with the raised count does not throw.
            pager.draw(new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Pages turn every second: once per tick after a quick stop and start, and not while off the window. */
    private void autoScroll(ViewPager pager, Runnable start, Runnable stop) {
        pager.setAdapter(pages(3));
        activity.setContentView(pager);
        start.run();
        wait(2100);
        assertEquals(1, pager.getCurrentItem());
        // A stop followed at once by a start must not shift the pace: a second later the page is
        // still 1, and the next turn comes within 1.1 seconds more.
        stop.run();
        start.run();
        wait(1000);
        assertEquals(1, pager.getCurrentItem());
        wait(1100);
        assertEquals(2, pager.getCurrentItem());

        // Replacing the content takes the pager off the window, and no turn happens in the 2
        // seconds that follow.
        activity.setContentView(new View(activity));
        wait(2000);
        assertEquals(2, pager.getCurrentItem());
        // Once put back on the window, the pager turns again and wraps from page 2 to 0 within 1.1
        // seconds.
        activity.setContentView(pager);
        wait(1100);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void autoScrollKeepsItsPaceAfterARestartAndRestsOffTheWindow() {
        NoLoopCursorViewPager noLoop = new NoLoopCursorViewPager(activity);
        noLoop.setStayTime(1000);
        // Method references pass each pager's own start and stop to the shared routine.
        autoScroll(noLoop, noLoop::startAutoScroll, noLoop::stopAutoScroll);
        CursorViewPager loop = new CursorViewPager(activity);
        loop.setStayTime(1000);
        autoScroll(loop, loop::startAutoScroll, loop::stopAutoScroll);
    }

    @Test
    public void flipperShowsTheNextImageEveryThreeSeconds() {
        LoopImageViewFlipper flipper = new LoopImageViewFlipper(activity, Robolectric.buildAttributeSet().build());
        ViewFlipper images = new ViewFlipper(activity);
        flipper.addView(images);
        activity.setContentView(flipper);
        flipper.setOnPageChangeListener(new LoopImageViewFlipper.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
        });
        int[] imgs = {android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_call, android.R.drawable.ic_menu_camera};
        // Filling the flipper from three drawable ids leaves it showing child 1 at first, and
        // child 2 three seconds later.
        flipper.ImageViewFlipper(images, activity, imgs);
        assertEquals(1, images.getDisplayedChild());
        wait(3000);
        assertEquals(2, images.getDisplayedChild());
    }

    @Test
    public void flipperStopsWithItsActivity() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        LoopImageViewFlipper flipper = new LoopImageViewFlipper(screen.get(), Robolectric.buildAttributeSet().build());
        ViewFlipper images = new ViewFlipper(screen.get());
        flipper.addView(images);
        screen.get().setContentView(flipper);
        flipper.ImageViewFlipper(images, screen.get(), new int[]{android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_call});
        // Pausing, stopping and destroying the activity is expected to stop the flipper, so nine
        // seconds later it still shows child 1.
        screen.pause().stop().destroy();
        wait(9000);
        assertEquals(1, images.getDisplayedChild());
    }
}
