/*
 * Drives the pull-to-refresh widgets with synthetic finger gestures under Robolectric and counts
 * how often their listeners fire. Each test builds a list through show, which fills it with
 * numbered text rows and lays it out. It then sends gestures through drag, which plays one
 * pointer's down, moves and up and afterwards drains the main looper, so that work posted by the
 * widgets runs before the assertions. Calls are tallied either in a one-element int array, which
 * an anonymous class may change although the local holding it is final, or in the shared Calls
 * counter, whose single n grows for every callback kind.
 */
package widget.ListView;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pridato.library_main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obsalor.material.pullrefresh.RotateHeadView;
import org.obsalor.material.pullrefresh.Swipe.SwipeRefreshScrollView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L9: the pull-down and pull-up list views, driven by finger drags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullListViewsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh activity from
     * this initializer.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the list with the type it was given, so a caller can write show(new
     * DownPullListView(activity), 5) and keep a DownPullListView.
     */
    private <T extends ListView> T show(T list, int rows) {
        String[] data = new String[rows];
        for (int i = 0; i < rows; i++) {
            data[i] = "row " + i;
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, data));
        activity.setContentView(list);
        // Runs the pending layout so the list has child rows and a scroll position before any
        // gesture is sent.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** One finger: down at the first y, moves through the others, up at the last. */
    private void drag(ListView list, int... ys) {
        // Event i is stamped t + i * 5000 ms and the up comes one step after the last move;
        // drag(list, 10, 40, 300) sends the down at t, moves at t + 5000 and t + 10000, and the up
        // at t + 15000.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5000, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        // With a single y there are no moves, so drag(list, 10) is a tap: down and up at the same
        // point.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length * 5000, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upPullLoadsMoreAtTheBottom() {
        final int[] loads = {0};
        UpPullListView list = new UpPullListView(activity, Robolectric.buildAttributeSet().build());
        list.setOnUPRefreshListener(new UpPullListView.OnUPRefreshListener() {
            @Override
            public void onUpRefresh(ListView listView) {
                loads[0]++;
            }
        });
        show(list, 40);
        // Forty rows do not fit on the screen; selecting the last one brings the list to its end,
        // where the upward drag is expected to start a load.
        list.setSelection(39);
        shadowOf(Looper.getMainLooper()).idle();
        // The finger moves up 100 px in two steps at the end of the list.
        drag(list, 300, 250, 200);
        assertEquals(1, loads[0]);
        // The bar is looked up inside the list; it is expected to show while the load runs and to
        // hide once loadComplete is called.
        View bar = list.findViewById(R.id.layout_up_pull);
        assertEquals(View.VISIBLE, bar.getVisibility());
        list.loadComplete();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void downPullRefreshesOnceOnRelease() {
        final int[] refreshes = {0};
        // Five rows fit on the screen, so the list starts at its top, where a downward pull is
        // allowed.
        DownPullListView list = show(new DownPullListView(activity), 5);
        list.setonReflashCompleteListener(new DownPullListView.onReflashCompleteListener() {
            @Override
            public void onReflashComplete() {
                refreshes[0]++;
            }
        });
        // past the release line, back under it, past it again, then let go
        drag(list, 10, 40, 300, 60, 300, 310);
        // Crossing the release line twice in one gesture must still give a single refresh, counted
        // after the up and the looper drain.
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void rotateHeadFromXmlFollowsThePull() {
        // Built from an empty attribute set; the calls after the assertion run the head through
        // its states in order, and the test passes as long as none of them throws.
        RotateHeadView head = new RotateHeadView(activity, Robolectric.buildAttributeSet().build());
        assertNotNull(head.findViewById(R.id.rotate_head_layout_arrows));
        head.pullToRefresh();
        head.onPullDown(40);
        head.releaseToRefresh();
        head.refreshing();
        head.normal();
    }

    @Test
    public void swipeScrollViewLoadsMoreOnlyWhileSwitchedOn() {
        final int[] loads = {0};
        SwipeRefreshScrollView view = new SwipeRefreshScrollView(activity);
        view.setOnRefreshListener(new SwipeRefreshScrollView.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshScrollView refreshView) {
            }

            @Override
            public void onAutoLoadMore(SwipeRefreshScrollView refreshView) {
                loads[0]++;
            }
        });
        View content = new View(activity);
        content.setMinimumHeight(3000);
        view.addScrollViewContent(content);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        // Load-more is switched off before the content is scrolled to its bottom, so the 2-second
        // wait must bring no load.
        view.isActivateLoadMore(false);
        view.getScrollView().scrollTo(0, 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, loads[0]);
        view.isActivateLoadMore(true);
        // Scrolling back to 0 first makes the next scrollTo a real move to the bottom; a scrollTo
        // to the offset the view already holds would change nothing.
        view.getScrollView().scrollTo(0, 0);
        view.getScrollView().scrollTo(0, 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, loads[0]);
    }

    /** Counts the calls of every pull listener. */
    private static class Calls implements DownPullListView.onReflashCompleteListener, UpPullListView.OnUPRefreshListener,
            PullDownANDUpRefreshView.onReflashCompleteListener, PullDownANDUpRefreshView.onUPLoaderCompleteListener {
        /**
         * One total for every callback kind: in listsBuiltWithAStyleAlsoPull it reads 1 after the
         * down pull, 2 after the combined view and 3 after the up pull.
         */
        int n;

        public void onReflashComplete() {
            n++;
        }

        public void onUpRefresh(ListView listView) {
            n++;
        }

        public void onUPLoander() {
            n++;
        }
    }

    @Test
    public void listsBuiltWithAStyleAlsoPull() {
        Calls calls = new Calls();
        // The three-argument constructors, given a null attribute set and style 0, are expected to
        // pull the same way as the others.
        DownPullListView down = show(new DownPullListView(activity, null, 0), 5);
        down.setonReflashCompleteListener(calls);
        // The finger starts near the top of a five-row list and goes down 300 px in all.
        drag(down, 10, 40, 300, 310);
        assertEquals(1, calls.n);
        PullDownANDUpRefreshView both = show(new PullDownANDUpRefreshView(activity, null, 0), 5);
        both.setonReflashCompleteListener(calls);
        drag(both, 10, 40, 300, 310);
        assertEquals(2, calls.n);
        UpPullListView up = show(new UpPullListView(activity, null, 0), 40);
        up.setOnUPRefreshListener(calls);
        up.setSelection(39);
        shadowOf(Looper.getMainLooper()).idle();
        drag(up, 300, 250, 200);
        assertEquals(3, calls.n);
        up.loadComplete();
        assertEquals(View.GONE, up.findViewById(R.id.layout_up_pull).getVisibility());
    }

    /** A tap at the top, then a downward drag in the middle of the list. */
    private void tapAtTheTopThenPullInTheMiddle(ListView list) {
        drag(list, 10);
        // Row 20 of 40 moves the list off its first row, so the downward drag that follows starts
        // in the middle, where no refresh is expected.
        list.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 100, 130, 400, 410);
    }

    @Test
    public void downPullNeedsNoListenerAndStartsOnlyAtTheTop() {
        // No listener is set; the pull and reflashComplete only have to run without throwing.
        DownPullListView bare = show(new DownPullListView(activity), 5);
        drag(bare, 10, 40, 300, 310);
        bare.reflashComplete();
        Calls calls = new Calls();
        DownPullListView list = show(new DownPullListView(activity), 40);
        list.setonReflashCompleteListener(calls);
        tapAtTheTopThenPullInTheMiddle(list);
        assertEquals(0, calls.n);
    }

    @Test
    public void pullDownAndUpStartsOnlyAtTheTopAndLoadsOnceAtTheBottom() {
        Calls calls = new Calls();
        PullDownANDUpRefreshView list = show(new PullDownANDUpRefreshView(activity), 40);
        list.setonReflashCompleteListener(calls);
        tapAtTheTopThenPullInTheMiddle(list);
        assertEquals(0, calls.n);
        // The loader listener is set only after the middle-of-list check, so from here n counts
        // loads alone.
        list.onSetLoaderListener(calls);
        list.setSelection(39);
        shadowOf(Looper.getMainLooper()).idle();
        // the first drag starts a load; while it runs the user drags up at the end twice more
        for (int i = 0; i < 3; i++) {
            drag(list, 300, 250, 200);
        }
        // Three drags at the end give one load, and getIsUP is expected to stay true because no
        // completion call is made.
        assertEquals(1, calls.n);
        assertTrue(list.getIsUP());
    }
}
