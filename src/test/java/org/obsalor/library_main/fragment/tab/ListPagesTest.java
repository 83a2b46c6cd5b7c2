/*
 * Checks the tab list, grid and recycler fragments and the tabbed pager fragment, each added into
 * the content area of one FragmentActivity per test instance. Each page subclass fills its view in
 * onCreateViewRequestData and counts calls to its bottom-of-list callback. The tests move the
 * main-looper clock with wait() so posted checks and time limits fire. A pull is started by
 * setting refreshing and calling onRefresh directly; the test then waits past a limit and expects
 * the spinner to stop with no data arriving. The Tab pages count how often each was asked to load.
 */
package org.obsalor.library_main.fragment.tab;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.elnetra.utils.fragment.LoadingFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L4: the list pages show a first page, load the next one at the bottom and end a pull that gets no answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListPagesTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts with its own activity
     * and an empty fragment manager.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * Gives the labels from up to, but not including, to; rows(30, 60) gives 30 labels.
     */
    private static List<String> rows(int from, int to) {
        List<String> rows = new ArrayList<>();
        for (int i = from; i < to; i++) {
            rows.add("row " + i);
        }
        return rows;
    }

    private void show(Fragment page) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // commitNow runs the add at once, and wait(0) then runs whatever the views posted at that
        // moment.
        wait(0);
    }

    private void wait(int millis) {
        // Advances the main looper's clock by millis and runs every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static class ListPage extends TabListFragment {
        final List<String> rows = rows(0, 30);
        int loads;

        public ListPage() {
            super(false);
        }

        @Override
        protected void onCreateViewRequestData() {
            // Fills the list only when loadingContent() returns true.
            if (loadingContent()) {
                paddingListData();
            }
        }

        @Override
        protected void onPaddingListData(ListView listView) {
            listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        }

        @Override
        protected void onListLastItemVisible(ListView listView) {
            loads++;
            gotoNextPage();
            // Adds a second page of 30 rows, so one call takes the count from 30 to 60.
            // refreshOver then leaves the swipe layout not refreshing, as the test checks.
            rows.addAll(rows(30, 60));
            ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
            refreshOver();
        }
    }

    @Test
    public void listLoadsTheNextPageAtTheBottomAndTimesOutAPull() {
        ListPage page = new ListPage();
        show(page);
        assertEquals(View.VISIBLE, page.mListView.getVisibility());
        // Row 29 is the last of 30. Selecting it twice, 100 ms apart, should still give one load,
        // not two.
        page.mListView.setSelection(29);
        wait(100);
        page.mListView.setSelection(29);
        wait(1000);
        // Exactly one load after two trips to the bottom, leaving 60 rows.
        assertEquals(1, page.loads);
        assertEquals(60, page.mListView.getCount());
        assertFalse(page.mSwipeLayout.isRefreshing());

        // Starts a pull by hand that nothing will answer.
        page.mSwipeLayout.setRefreshing(true);
        page.onRefresh();
        // 11 seconds is long enough for the list page to give up on the pull, clear the spinner
        // and show the toast text checked below.
        wait(11000);
        assertFalse(page.mSwipeLayout.isRefreshing());
        assertEquals("亲，请检查您的网络！", ShadowToast.getTextOfLatestToast());
    }

    public static class GridPage extends TabGridFragment {
        int loads;

        public GridPage() {
            super(true);
        }

        @Override
        protected void onCreateViewRequestData() {
            paddingGridData();
        }

        @Override
        protected void onPaddingGridData(GridView gridView) {
            // 40 rows, so index 39 is the last one.
            gridView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows(0, 40)));
        }

        @Override
        protected void onGridLastItemVisible(GridView gridView) {
            loads++;
            refreshOver();
        }
    }

    @Test
    public void gridLoadsAtTheBottomAndEndsAPullThatGetsNoAnswer() {
        GridPage page = new GridPage();
        show(page);
        page.mGridView.setSelection(39);
        // 1100 ms is enough for the grid to report its bottom once.
        wait(1100);
        assertEquals(1, page.loads);

        page.mSwipeLayout.setRefreshing(true);
        page.onRefresh();
        // The grid's unanswered pull gets 16.1 seconds, longer than the list's 11, before the
        // spinner is expected off.
        wait(16100);
        assertFalse(page.mSwipeLayout.isRefreshing());
    }

    public static class RecyclerPage extends TabRecyclerListFragment {
        int loads;

        public RecyclerPage() {
            super(true);
        }

        @Override
        protected void onCreateViewRequestData() {
            paddingListData();
        }

        @Override
        protected void onPaddingListData(RecyclerView recyclerView) {
            // A fixed 30-row adapter with no more rows added, so repeated scrolls keep pressing
            // against the same bottom.
            recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                    return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText("row " + position);
                }

                @Override
                public int getItemCount() {
                    return 30;
                }
            });
        }

        @Override
        protected void onListLastItemVisible(RecyclerView recyclerView) {
            // Only counts. No rows are added, so the bottom stays the bottom through every later
            // scroll.
            loads++;
        }
    }

    @Test
    public void recyclerAsksForMoreOncePerArrivalAtTheBottom() {
        RecyclerPage page = new RecyclerPage();
        show(page);
        // One hundred scrolls of 30 px keep pushing at the end of the list, and the test expects
        // one callback for the whole run, not one per scroll.
        for (int i = 0; i < 100; i++) {
            page.mRecyclerView.scrollBy(0, 30);
        }
        wait(1100);
        assertEquals(1, page.loads);
    }

    /**
     * A bare loading page that counts how often the base asks it to load its data.
     */
    public static class Tab extends LoadingFragment {
        int requests;

        public Tab() {
            super(true);
        }

        @Override
        public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle state) {
            // A blank view is enough, since only the request count is checked.
            return new View(getActivity());
        }

        @Override
        protected void onCreateViewRequestData() {
            requests++;
        }
    }

    public static class Tabs extends TabsRollFragment {
        /**
         * Fixed instances let the test read each page's request count. size sets how many tabs
         * paddingViewPagerAndTabs builds and must stay within the three pages; 0 gives an empty
         * pager.
         */
        final Tab[] pages = {new Tab(), new Tab(), new Tab()};
        int size = 3;

        public Tabs() {
            super(false);
        }

        @Override
        protected void onCreateViewRequestData() {
            if (loadingContent()) {
                paddingViewPagerAndTabs(size);
            }
        }

        @Override
        public Fragment onViewPagerItem(int position) {
            return pages[position];
        }

        @Override
        public void onTabViewItem(int position, TextView tabTextView) {
            tabTextView.setText("tab " + position);
        }

        @Override
        public void onTabViewItem2(int position, TextView tabTextView2) {
        }
    }

    @Test
    public void tappedTabShowsItsPageLoadsItAndTakesTheCursorColour() {
        Tabs tabs = new Tabs();
        show(tabs);
        // The tab strip is the scroll view's first child, and each of its children is one tab.
        LinearLayout strip = (LinearLayout) tabs.mHScrollView.getChildAt(0);
        // Only the first page loads at start; page 2 has not been asked yet.
        assertEquals(1, tabs.pages[0].requests);
        assertEquals(0, tabs.pages[2].requests);

        strip.getChildAt(2).performClick();
        wait(1000);
        // Two frames of the window: the pager ends its scroll, and the strip colours its tabs.
        View window = activity.getWindow().getDecorView();
        // An offscreen bitmap the size of the window; each draw pass below is followed by 100 ms
        // of looper time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 2; frame++) {
            window.draw(canvas);
            wait(100);
        }
        assertEquals(2, tabs.mPager.getCurrentItem());
        // Page 2 loads once after it is selected.
        assertEquals(1, tabs.pages[2].requests);
        TextView title2 = (TextView) ((LinearLayout) strip.getChildAt(2)).getChildAt(0);
        TextView title0 = (TextView) ((LinearLayout) strip.getChildAt(0)).getChildAt(0);
        // The tapped tab's title and an untapped one end up with different text colours.
        assertEquals(0xBB000000, title2.getCurrentTextColor());
        assertEquals(0x77000000, title0.getCurrentTextColor());
    }

    @Test
    public void pageOpenedFirstLoads() {
        // The intent extra chooses the page the pager opens on, and that page is the one that
        // loads.
        activity.setIntent(new Intent().putExtra(TabsRollFragment.INTENT_KEY_VIEWPAGER_INDEX, 2));
        Tabs tabs = new Tabs();
        show(tabs);
        assertEquals(2, tabs.mPager.getCurrentItem());
        assertEquals(1, tabs.pages[2].requests);
    }

    @Test
    public void pagesComeBackAndGoWithTheirTabsAndNoTabsShowNoPage() {
        Tabs tabs = new Tabs();
        show(tabs);
        // Replacing the tabs with a back-stack entry and then popping it recreates their view.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment())
                .addToBackStack(null).commit();
        wait(0);
        activity.getSupportFragmentManager().popBackStackImmediate();
        wait(0);
        // After the pop, the pager holds all three pages again.
        assertEquals(3, tabs.mPager.getChildCount());
        assertTrue(tabs.pages[0].isAdded());
        activity.getSupportFragmentManager().beginTransaction().remove(tabs).commitNow();
        assertFalse(tabs.pages[0].isAdded() || tabs.pages[1].isAdded());
        // Removing the tabs leaves no fragment in the activity's manager.
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());

        Tabs none = new Tabs();
        // Set before show, so the pager is built with no tabs and its adapter count is 0.
        none.size = 0;
        show(none);
        assertEquals(0, none.mPager.getAdapter().getCount());
    }
}
