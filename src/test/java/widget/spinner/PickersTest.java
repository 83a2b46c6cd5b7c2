/*
 * Exercises the dropdown pickers under Robolectric: each test opens a picker by clicking it, finds
 * the ListView inside the newest popup window, clicks rows there and checks what the listeners
 * received and what the picker's title shows. popup runs the main looper one task at a time until
 * it is idle, then asks Robolectric's application shadow for the latest popup window. list and
 * title read views out of that window and out of the picker's first child. Listeners write into
 * picked, one slot for each list level, so a test compares the slots once the clicks are done.
 */
package widget.spinner;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.JsonListAdapter;
import com.pridato.wanmao.weight.LinSpinnerThreeSecondary;
import com.pridato.wanmao.weight.PopList;

import org.elnetra.utils.json.JsonBaseBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L11: the pickers open their lists under the title and hand back what was picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Slots 0, 1 and 2 hold the picks from the first, second and third list. Being an instance
     * field, the array starts empty again in every test.
     */
    private final String[] picked = new String[3];

    private static ArrayList<String> items(String... items) {
        // Arrays.asList alone is fixed-size; the copy lets code that adds to the list it was
        // handed do so, as adaptersRefreshFromTheirOwnList does through getData.
        return new ArrayList<>(Arrays.asList(items));
    }

    private PopupWindow popup() {
        // Bounded, and the window must settle: a view asking for another layout on every pass
        // would keep the looper busy for ever.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int task = 0; task < 100 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        // If 100 tasks were not enough the test fails here, rather than returning a window that is
        // still being laid out.
        assertTrue(looper.isIdle());
        // The latest popup is the one shown last, so once a second window opens, list looks in
        // that one.
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private ListView list(int id) {
        return (ListView) popup().getContentView().findViewById(id);
    }

    private static String title(View spinner) {
        // Expects the picker to be a ViewGroup whose first child is a TextView holding the current
        // title.
        return ((TextView) ((android.view.ViewGroup) spinner).getChildAt(0)).getText().toString();
    }

    @Test
    public void spinnerShowsThePickedItem() {
        LinSpinner spinner = new LinSpinner(activity);
        activity.setContentView(spinner);
        LinSpinner.SpinnerAdaoter adapter = new LinSpinner.SpinnerAdaoter(activity, items("a", "b", "c"));
        spinner.initializeSpinner(null, adapter, "");
        spinner.setOnClickListener(new LinSpinner.onClickListener() {
            @Override
            public void onClick(AdapterView<?> parent, View view, int onPosition, long onItemId, String data) {
                picked[0] = onPosition + data;
            }
        });
        // The first item is expected as the title straight after initializeSpinner.
        assertEquals("a", title(spinner));
        spinner.performClick();
        // The row view is null and the position and id are both 2; the listener stores the
        // position followed by the text, which gives "2c".
        list(R.id.listView).performItemClick(null, 2, 2);
        assertEquals("2c", picked[0]);
        assertEquals("c", title(spinner));
        // Picking a row is expected to close the window.
        assertFalse(popup().isShowing());
    }

    @Test
    public void secondListShowsTheChildrenOfEachPick() {
        final LinSpinnerSecondary spinner = new LinSpinnerSecondary(activity);
        activity.setContentView(spinner);
        // children[i] is the list handed over once row i of the first list has been picked.
        final LinSpinnerSecondary.SpinnerAdaoter[] children = {
                new LinSpinnerSecondary.SpinnerAdaoter(activity, items("n1", "n2")),
                new LinSpinnerSecondary.SpinnerAdaoter(activity, items("s1", "s2"))};
        spinner.initializeSpinner(null, new LinSpinnerSecondary.SpinnerAdaoter(activity, items("north", "south")), "");
        spinner.setOnClickListener(new LinSpinnerSecondary.onClickListener() {
            @Override
            public void onClick(AdapterView<?> parent, View view, int position, long id, String item) {
                picked[0] = item;
            }
        });
        spinner.setOnClickListenerTheSecondary(new LinSpinnerSecondary.onClickListenerTheSecondary() {
            @Override
            public void onClick(AdapterView<?> parent, View view, int position, long id, String item) {
                picked[1] = item;
            }
        });
        // Two rounds, each overwriting picked: the final values come from round 1, "south" and
        // then row 1 of children[1], "s2".
        for (int pick = 0; pick < 2; pick++) {
            spinner.performClick();
            list(R.id.listView).performItemClick(null, pick, pick);
            // The caller's answer for the picked area arrives: its list opens beside the first.
            spinner.showWindow(spinner, children[pick]);
            // The newest popup now holds the child list, so this clicks row 1 of children[pick].
            list(R.id.listView).performItemClick(null, 1, 1);
        }
        assertEquals("south", picked[0]);
        assertEquals("s2", picked[1]);
        // After a second-level pick the title shows the child, not the area.
        assertEquals("s2", title(spinner));
        assertFalse(popup().isShowing());
    }

    @Test
    public void threeListsReportEachPickAndShowRefreshedChildren() {
        LinSpinnerThreeSecondary spinner = new LinSpinnerThreeSecondary(activity);
        activity.setContentView(spinner);
        final LinSpinnerThreeSecondary.SpinnerAdaoter cities = new LinSpinnerThreeSecondary.SpinnerAdaoter(activity, items("c1"));
        spinner.initializeSpinner(null, new LinSpinnerThreeSecondary.SpinnerAdaoter(activity, items("p1", "p2")),
                cities, new LinSpinnerThreeSecondary.SpinnerAdaoter(activity, items("d1", "d2")), "", 300);
        spinner.setonClickThreeSecondaryListener(new LinSpinnerThreeSecondary.onClickThreeSecondaryListener() {
            @Override
            public void onClick(AdapterView<?> parent, View view, int position, long id, String str) {
                picked[0] = str;
                // Swapping the second list's rows inside the first-level callback is what the row
                // count of 2 checks below.
                cities.refresh(items("c2", "c3"));
            }

            @Override
            public void onClickTwo(AdapterView<?> parent, View view, int position, long id, String str) {
                picked[1] = str;
            }

            @Override
            public void onClickThree(AdapterView<?> parent, View view, int position, long id, String str) {
                picked[2] = str;
            }
        });
        spinner.performClick();
        list(R.id.listView).performItemClick(null, 1, 1);
        ListView second = list(R.id.listView2);
        assertEquals(2, second.getChildCount());
        // Unlike the other clicks, this one passes the real row view.
        second.performItemClick(second.getChildAt(1), 1, 1);
        list(R.id.listView3).performItemClick(null, 0, 0);
        // Row 1 of the first list gives p2, row 1 of the refreshed second list gives c3, and row 0
        // of the third list gives d1.
        assertEquals(Arrays.asList("p2", "c3", "d1"), Arrays.asList(picked));
        assertEquals(1, spinner.getmPosition_two());
    }

    @Test
    public void threeListsPreselectEachListItsOwnItem() {
        // The picker is never attached to the activity; only the adapters' positions are read.
        LinSpinnerThreeSecondary spinner = new LinSpinnerThreeSecondary(activity);
        LinSpinnerThreeSecondary.SpinnerAdaoter first = new LinSpinnerThreeSecondary.SpinnerAdaoter(activity, items("p1", "p2"));
        LinSpinnerThreeSecondary.SpinnerAdaoter second = new LinSpinnerThreeSecondary.SpinnerAdaoter(activity, items("c1", "c2"));
        LinSpinnerThreeSecondary.SpinnerAdaoter third = new LinSpinnerThreeSecondary.SpinnerAdaoter(activity, items("d1", "d2"));
        spinner.initializeSpinner(null, first, second, third, "", 300);
        spinner.setTitle2("c2", 1);
        spinner.setTitle3("d2", 1);
        // Each setter is expected to move only its own list: the first stays at 0, and the second
        // and third go to 1.
        assertEquals(Arrays.asList(0, 1, 1), Arrays.asList(first.getPosition(), second.getPosition(), third.getPosition()));
    }

    @Test
    public void popListShowsTheAreasAndPassesRowTaps() {
        JsonBaseBean areas = new JsonBaseBean();
        // Two areas, A and B, sit under datas.area_list.
        areas.analysisJson("{\"datas\":{\"area_list\":[{\"area_name\":\"A\"},{\"area_name\":\"B\"}]}}");
        PopList pop = new PopList(activity, areas);
        activity.setContentView(pop);
        // ListItemOnClickListener is an inner class of PopList, so it needs pop as its enclosing
        // instance.
        pop.setOnclick(pop.new ListItemOnClickListener() {
            @Override
            public void onClick(View v) {
                picked[0] = ((TextView) v).getText().toString();
            }
        });
        pop.initializeSpinner(null, new JsonListAdapter(activity, areas, pop), "全部", 4);
        // The text passed to initializeSpinner is expected as the title.
        assertEquals("全部", title(pop));
        ((android.view.ViewGroup) pop).getChildAt(0).performClick();
        ListView rows = list(R.id.listView);
        // Two laid-out rows, one for each area; popup has already drained the looper.
        assertEquals(2, rows.getChildCount());
        // This clicks the row view itself rather than the list item, and the listener is expected
        // to receive the row TextView reading "B".
        rows.getChildAt(1).performClick();
        assertEquals("B", picked[0]);
    }

    @Test
    public void adaptersRefreshFromTheirOwnList() {
        LinSpinner.SpinnerAdaoter one = new LinSpinner.SpinnerAdaoter(activity, items("a"));
        one.getData().add("b");
        // The adapter's own list is passed back to refresh, and afterwards the data must still
        // read a, b.
        one.refresh(one.getData());
        assertEquals(Arrays.asList("a", "b"), one.getData());
        LinSpinnerSecondary.SpinnerAdaoter two = new LinSpinnerSecondary.SpinnerAdaoter(activity, items("a"));
        two.getData().add("b");
        two.refresh(two.getData());
        assertEquals(Arrays.asList("a", "b"), two.getData());
    }

    @Test
    public void secondListOpensFromThePickCallback() {
        final LinSpinnerSecondary spinner = new LinSpinnerSecondary(activity);
        activity.setContentView(spinner);
        final LinSpinnerSecondary.SpinnerAdaoter children = new LinSpinnerSecondary.SpinnerAdaoter(activity, items("n1", "n2"));
        spinner.initializeSpinner(null, new LinSpinnerSecondary.SpinnerAdaoter(activity, items("north")), "");
        spinner.setOnClickListener(new LinSpinnerSecondary.onClickListener() {
            @Override
            public void onClick(AdapterView<?> parent, View view, int position, long id, String item) {
                // The child list opens from inside the first-level callback, while the first
                // window is still handling its click.
                spinner.showWindow(spinner, children);
            }
        });
        spinner.setOnClickListenerTheSecondary(new LinSpinnerSecondary.onClickListenerTheSecondary() {
            @Override
            public void onClick(AdapterView<?> parent, View view, int position, long id, String item) {
                picked[1] = item;
            }
        });
        spinner.performClick();
        list(R.id.listView).performItemClick(null, 0, 0);
        // The window stays open after the pick because the callback has just shown the child list.
        assertTrue(popup().isShowing());
        list(R.id.listView).performItemClick(null, 1, 1);
        assertEquals("n2", picked[1]);
    }
}
