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
import static org.robolectric.Shadows.shadowOf;

/** L9: the pull-down and pull-up list views, driven by finger drags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullListViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private <T extends ListView> T show(T list, int rows) {
        String[] data = new String[rows];
        for (int i = 0; i < rows; i++) {
            data[i] = "row " + i;
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, data));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** One finger: down at the first y, moves through the others, up at the last. */
    private void drag(ListView list, int... ys) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5000, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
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
        list.setSelection(39);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 300, 250, 200);
        assertEquals(1, loads[0]);
        View bar = list.findViewById(R.id.layout_up_pull);
        assertEquals(View.VISIBLE, bar.getVisibility());
        list.loadComplete();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void downPullRefreshesOnceOnRelease() {
        final int[] refreshes = {0};
        DownPullListView list = show(new DownPullListView(activity), 5);
        list.setonReflashCompleteListener(new DownPullListView.onReflashCompleteListener() {
            @Override
            public void onReflashComplete() {
                refreshes[0]++;
            }
        });
        // past the release line, back under it, past it again, then let go
        drag(list, 10, 40, 300, 60, 300, 310);
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void rotateHeadFromXmlFollowsThePull() {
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
        view.isActivateLoadMore(false);
        view.getScrollView().scrollTo(0, 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, loads[0]);
        view.isActivateLoadMore(true);
        view.getScrollView().scrollTo(0, 0);
        view.getScrollView().scrollTo(0, 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, loads[0]);
    }
}
