/*
 * Checks the on/off switch of SwitchRefreshLayout as inflated from fragment_tab_list. Also checks
 * SwipeRefreshList and SwipeRefreshGrid built in code, whose list or grid and empty view are
 * expected to follow each adapter that is set. The same helper drives both pull-to-refresh views,
 * with a cast chosen by the view's class.
 */
package org.obsalor.library_main.fragment.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.pridato.library_main.R;

import org.junit.Test;
import org.obsalor.material.pullrefresh.Swipe.SwipeRefreshGrid;
import org.obsalor.material.pullrefresh.Swipe.SwipeRefreshList;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchRefreshLayoutTest {

    @Test
    public void switchedOffLayoutSwallowsTouches() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_tab_list, null);
        SwitchRefreshLayout layout = (SwitchRefreshLayout) root.findViewById(R.id.swipe_container);
        // The layout inflates with its switch on.
        assertTrue(layout.getSwitchState());

        layout.setSwitch(false);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Even switched off, the layout reports a down event as handled, and the switch stays off.
        assertTrue(layout.onTouchEvent(down));
        assertFalse(layout.getSwitchState());
    }

    private static ArrayAdapter<String> rows(Context context, String... rows) {
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows);
    }

    /** The list or grid of a pull-to-refresh view made in code shows the rows of the adapter it was given last. */
    private static void showsTheLastAdapter(FrameLayout view, AbsListView list) {
        Context context = view.getContext();
        // The empty view is expected to be the second child of the pull-to-refresh view.
        View empty = view.getChildAt(1);
        // Empty, then two rows, then empty again, so the view is checked switching to the list and
        // back to the empty view.
        for (String[] data : new String[][]{{}, {"a", "b"}, {}}) {
            if (view instanceof SwipeRefreshList) {
                ((SwipeRefreshList) view).setAdapter(rows(context, data));
            } else {
                ((SwipeRefreshGrid) view).setAdapter(rows(context, data));
            }
            assertEquals(data.length, list.getAdapter().getCount());
            // The empty view shows only when there are no rows, and the list only when there are
            // some.
            assertEquals(data.length == 0, empty.getVisibility() == View.VISIBLE);
            assertEquals(data.length > 0, list.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void swipeListAndGridMadeInCodeShowTheirLastAdapter() {
        Context context = RuntimeEnvironment.getApplication();
        SwipeRefreshList list = new SwipeRefreshList(context);
        // The list view comes straight from its getter, while the grid has to be found by its
        // position in the view tree.
        showsTheLastAdapter(list, list.getListView());
        SwipeRefreshGrid grid = new SwipeRefreshGrid(context);
        // The grid sits in the refresh layout after its spinner circle.
        showsTheLastAdapter(grid, (AbsListView) ((ViewGroup) grid.getChildAt(0)).getChildAt(1));
    }
}
