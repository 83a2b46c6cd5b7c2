package org.obsalor.library_main.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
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
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        pager.setStayTime(1000);
        pager.startAutoScroll();
        wait(2100);
        assertEquals(1, pager.getCurrentItem());
        wait(1000);
        assertEquals(2, pager.getCurrentItem());
        wait(1000);
        assertEquals(0, pager.getCurrentItem());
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
        screen.pause().stop().destroy();
        wait(9000);
        assertEquals(1, images.getDisplayedChild());
    }
}
