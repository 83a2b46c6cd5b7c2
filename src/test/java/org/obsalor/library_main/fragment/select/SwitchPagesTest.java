/*
 * Checks SwitchFragment and SlideSwitchFragment. SwitchFragment takes one page and a pair of text
 * colours from each of its two callbacks and lets the top bar's two select frames switch between
 * the pages. SlideSwitchFragment's pager pages are expected to be added and removed together with
 * it. Host puts Pages into its content when its view is created, so the switch test reaches the
 * fragment through the activity's fragment manager.
 */
package org.obsalor.library_main.fragment.select;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obsalor.library_main.activity.TopBarActvity;
import org.obsalor.library_main.widget.TopBarLayout;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L5: the top-bar A/B switch shows one page at a time in each side's own colours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchPagesTest {

    public static class Host extends TopBarActvity {
        @Override
        protected void onCreateView(TopBarLayout topBar) {
            replaceFragment(new Pages());
        }
    }

    public static class Pages extends SwitchFragment {
        /**
         * Each page is made once, so the test can follow the same two instances through every
         * switch.
         */
        final Fragment a = new Fragment(), b = new Fragment();

        @Override
        public Fragment OnInitFragmentA(ButtonParams bp) {
            bp.title = "A";
            // Each side sets a selected and an unselected text colour, which the test later reads
            // back from the frame texts.
            bp.mSelecttextColor = 0xff0000ff;
            bp.mUnSelecttextColor = 0xff000088;
            return a;
        }

        @Override
        public Fragment OnInitFragmentB(ButtonParams bp) {
            bp.title = "B";
            bp.mSelecttextColor = 0xffff0000;
            bp.mUnSelecttextColor = 0xff880000;
            return b;
        }
    }

    @Test
    public void switchShowsTheTappedPageInItsColours() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Lets the posted fragment transactions run, so page a is shown before the first click.
        shadowOf(Looper.getMainLooper()).idle();
        TopBarLayout bar = host.getTopBar();
        Pages pages = (Pages) host.getSupportFragmentManager().getFragments().get(0);
        assertTrue(pages.a.isAdded() && !pages.a.isHidden());
        bar.getSelectFrame2().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pages.b.isAdded() && !pages.b.isHidden() && pages.a.isHidden());
        // After frame 2 is tapped, its text takes B's selected colour and frame 1's text takes A's
        // unselected colour.
        assertEquals(0xffff0000, bar.getSelectFrameTxt2().getCurrentTextColor());
        assertEquals(0xff000088, bar.getSelectFrameTxt1().getCurrentTextColor());
        bar.getSelectFrame1().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!pages.a.isHidden() && pages.b.isHidden());
        // Tapping frame 1 again puts frame 2's text back in B's unselected colour.
        assertEquals(0xff880000, bar.getSelectFrameTxt2().getCurrentTextColor());
    }

    public static class Slide extends SlideSwitchFragment {
        final Fragment a = new Fragment(), b = new Fragment();

        @Override
        public Fragment onViewPagerItem(int position) {
            // Position 0 gives page a; any other position gives page b.
            return position == 0 ? a : b;
        }
    }

    @Test
    public void slidePagesGoWithTheirSwitch() {
        // A plain FragmentActivity is the host, so the slide fragment is added by hand into
        // android.R.id.content.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Slide slide = new Slide();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, slide).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, both pager pages have been added.
        assertTrue(slide.a.isAdded() && slide.b.isAdded());
        host.getSupportFragmentManager().beginTransaction().remove(slide).commitNow();
        // Removing the slide fragment also removes its two child pages.
        assertFalse(slide.a.isAdded() || slide.b.isAdded());
    }
}
