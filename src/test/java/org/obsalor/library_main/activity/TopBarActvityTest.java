/*
 * Runs two small subclasses of TopBarActvity through Robolectric's activity lifecycle and checks
 * the fragments and views the base activity sets up. TabActivity turns on the bottom menu with two
 * items and records each fragment the base asks it to build. The tab test uses that record to
 * check which pages exist and which are hidden after each menu click. PageActivity starts in the
 * back-only top-bar mode and records the index the base passes in, so the detail test can check
 * how the intent extras reach it.
 */
package org.obsalor.library_main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pridato.library_main.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obsalor.library_main.widget.TopBarLayout;
import org.obsalor.library_main.widget.menu.SimpleMenuLayout;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopBarActvityTest {

    /**
     * Tab-mode host. Each call of holdAtObtainFragment makes and records a new fragment, so the
     * size of built counts the tab pages the base has asked for.
     */
    public static class TabActivity extends TopBarActvity {
        List<Fragment> built = new ArrayList<Fragment>();

        @Override
        protected void onCreateView(TopBarLayout topBar) {
            // Adds the bottom menu, which the test later finds by R.id.base_bottom_menu.
            installButtomMenu();
        }

        @Override
        protected void onInstallMenuLayout(SimpleMenuLayout simpleMenuLayout) {
            super.onInstallMenuLayout(simpleMenuLayout);
            List<SimpleMenuLayout.MenuDataItem> items = new ArrayList<SimpleMenuLayout.MenuDataItem>();
            for (String title : new String[] { "A", "B" }) {
                SimpleMenuLayout.MenuDataItem item = new SimpleMenuLayout.MenuDataItem();
                item.titleName = title;
                // Only the first item, A, is held by default, because items is empty only on the
                // first pass.
                item.isDefaultHold = items.isEmpty();
                items.add(item);
            }
            simpleMenuLayout.setItemDataSets(items);
        }

        @Override
        protected Fragment holdAtObtainFragment(int childIndex) {
            Fragment fragment = new Fragment();
            built.add(fragment);
            return fragment;
        }
    }

    public static class PageActivity extends TopBarActvity {
        /**
         * Stays -1 until the base calls installSimpleFragment.
         */
        int installed = -1;

        @Override
        protected void onCreateView(TopBarLayout topBar) {
            showTopBarOnlyBack();
        }

        @Override
        protected void installSimpleFragment(int fragmentIndex) {
            installed = fragmentIndex;
            // Puts a real fragment in the content area, so the test finds one under
            // R.id.base_content.
            replaceFragment(new Fragment());
        }
    }

    @Test
    public void tabModeKeepsTabFragmentsAndSwitchesThemWithHideAndShow() {
        // setup() runs the activity through create and resume, so the default-held first tab has
        // already been built.
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        View menu = activity.findViewById(R.id.base_bottom_menu);
        // Only the default tab is built at start; the second is built on its first click.
        assertEquals(1, activity.built.size());

        ((SimpleMenuLayout) menu).getChildAt(1).performClick();
        // Runs the posted main-looper work, so the click's fragment transaction has taken effect
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment first = activity.built.get(0);
        Fragment second = activity.built.get(1);
        // Switching tabs hides the old page rather than removing it.
        assertTrue(first.isAdded() && first.isHidden());
        assertTrue(second.isAdded() && !second.isHidden());

        ((SimpleMenuLayout) menu).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back to the first tab builds nothing new. The count stays 2, so the first fragment
        // is reused and shown again.
        assertEquals(2, activity.built.size());
        assertFalse(first.isHidden());
        assertTrue(second.isHidden());
    }

    @Test
    public void detailModeShowsTitleExtraAndInstallsFragmentIndex() {
        // The base reads both extras. The index goes to installSimpleFragment and the title goes
        // to the top-bar title view.
        Intent intent = new Intent().putExtra("fragment_index", 12).putExtra("title", "店铺");
        PageActivity activity = Robolectric.buildActivity(PageActivity.class, intent).setup().get();

        assertEquals(12, activity.installed);
        TextView title = (TextView) activity.findViewById(R.id.base_top_bar_title);
        assertEquals("店铺", title.getText().toString());
        // In the back-only mode the title and the back button are both visible.
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_top_bar_back).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.base_content).isAdded());
    }
}
