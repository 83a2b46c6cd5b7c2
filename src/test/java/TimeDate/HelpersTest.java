/*
 * Robolectric tests that drive each small helper the way app code does and check its visible
 * effect. The helpers covered are date text, view animators, text colour spans, the edit box's
 * right-icon tap, the first-launch flag, list and picture sizing, the fragment cache, the list
 * loader and its broadcast, the share chooser, page dots and the page timer. Helpers that deliver
 * later are awaited with waitUntil. waitUntil alternates short sleeps with runs of work queued on
 * the main looper.
 */
package TimeDate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.elnetra.utils.common.EditTextOnTouchListener;
import org.elnetra.utils.common.FirstLaunchUtils;
import org.elnetra.utils.common.TextUtil;
import org.elnetra.utils.common.UiUtil;
import org.elnetra.utils.common.ViewPagerUtil;
import org.elnetra.utils.fragment.CacheFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obsalor.library_main.GlobalVar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import LoadManager.AppListloader;
import animation.AttrAnim.ObjectAnimator;
import animation.AttrAnim.ValueAnimator;
import conversion.Color_Conversion;
import conversion.WindownTool;
import tool.ShareTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L14: the small helpers: dates, animators, text spans, screen sizing, loaders, sharing, timers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpersTest {

    /**
     * Robolectric's application; both the loaders and the first-launch flag are given this
     * context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void afternoonTimeRoundTrips() {
        Calendar c = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds, so the value is a whole minute that converts
        // to text with minute precision and back without loss.
        c.clear();
        c.set(2016, Calendar.MARCH, 8, 15, 30);
        // Time works in whole seconds since the epoch, in the default time zone.
        long seconds = c.getTimeInMillis() / 1000;
        String text = Time.getDateToString(seconds);
        assertEquals("2016年03月08日15时30分", text);
        assertEquals(seconds, Time.getStringToDate(text));
    }

    @Test
    public void animatorsGrowAndMoveTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View bar = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(bar, new FrameLayout.LayoutParams(100, 10));
        activity.setContentView(root);
        // Width goes from 100 to 300 over 200 ms, and translationX goes from 0 to 50 over 200 ms.
        ValueAnimator.performAnimate(bar, 100, 300).setDuration(200).start();
        ObjectAnimator.setTranslationX(bar, 0, 50, 200).start();
        // Advancing the main looper by 500 ms carries both 200 ms animations past their end, so
        // each view holds its final value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(300, bar.getWidth());
        assertEquals(50f, bar.getTranslationX(), 0f);
    }

    /**
     * Polls for up to 5 s until the list holds size items, running main-looper work every 10 ms so
     * results posted from other threads arrive; on timeout it returns quietly and the following
     * assertion fails.
     */
    private static void waitUntil(List<?> list, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void textHelpersColourTheirRangeAndTheIconEdgeTakesTaps() {
        TextView price = new TextView(app);
        // Colours the text from index 3, the first digit after the three-character label, in red.
        TextUtil.changeTextColor(price, "价格:100", 3, Color_Conversion.To_int("#ff0000"));
        ForegroundColorSpan span = ((Spanned) price.getText()).getSpans(0, 6, ForegroundColorSpan.class)[0];
        // 0xffff0000 is opaque red, the value "#ff0000" converts to.
        assertEquals(0xffff0000, span.getForegroundColor());
        assertEquals(3, ((Spanned) price.getText()).getSpanStart(span));

        final List<String> taps = new ArrayList<>();
        EditText search = new EditText(app);
        // Laid out 300 px wide, so taps are judged against a right edge at x 300.
        search.layout(0, 0, 300, 40);
        search.setOnTouchListener(new EditTextOnTouchListener(new EditTextOnTouchListener.EditTextRightIconOnClick() {
            @Override
            public void onRightIconClick() {
                taps.add("icon");
            }
        }));
        long now = SystemClock.uptimeMillis();
        // x 100 is far from the right edge and must not count; x 290, 10 px from it, lands on the
        // icon, so only one "icon" is recorded.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 20, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 290, 20, 0));
        assertEquals(Arrays.asList("icon"), taps);
    }

    @Test
    public void firstLaunchIsRemembered() {
        // The flag starts unset because each Robolectric test gets fresh shared preferences.
        assertFalse(FirstLaunchUtils.isLaunched(app));
        FirstLaunchUtils.firstLaunch(app);
        assertTrue(FirstLaunchUtils.isLaunched(app));
    }

    @Test
    public void listsAndPicturesAreSizedToTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        ImageView picture = new ImageView(activity);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(list);
        page.addView(picture);
        ListView none = new ListView(activity);
        none.setDividerHeight(1);
        none.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        page.addView(none);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(page);
        activity.setContentView(scroll);
        // Set before the picture callback runs, since the picture is expected at the screen's
        // width.
        GlobalVar.screenWidth = WindownTool.getScreenWidth(activity);

        UiUtil.setListViewHeightBasedOnChildren(list);
        // The empty list gets height 0 even with a 1 px divider, so no divider is counted when
        // there are no rows.
        UiUtil.setListViewHeightBasedOnChildren(none);
        assertEquals(0, none.getLayoutParams().height);
        // A 40×30 bitmap should size the picture to the full width and 3/4 of it in height; a 320
        // px screen gives 320×240.
        new UiUtil.UiOnloadListener(activity).onloaded(picture, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        // All three rows are laid out because the list was made as tall as its children.
        assertEquals(3, list.getChildCount());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, picture.getWidth());
        assertEquals(picture.getWidth() * 3 / 4, picture.getHeight());
    }

    /**
     * A concrete subclass, because obtainFragment creates and caches fragments by class.
     */
    public static class Page extends CacheFragment {
    }

    @Test
    public void cachedFragmentIsKeptUntilItIsDestroyed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = CacheFragment.obtainFragment(Page.class);
        assertSame(page, CacheFragment.obtainFragment(Page.class));
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        // Removing the fragment destroys it, so the cache must hand out a new instance afterwards.
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        assertNotSame(page, CacheFragment.obtainFragment(Page.class));
    }

    @Test
    public void listLoaderDeliversItsListAgainOnItsBroadcast() throws InterruptedException {
        AppListloader<String> loader = new AppListloader<>(app, new ArrayList<>(Arrays.asList("a", "b")));
        final List<List<String>> delivered = new ArrayList<>();
        loader.registerListener(0, new Loader.OnLoadCompleteListener<List<String>>() {
            @Override
            public void onLoadComplete(Loader<List<String>> l, List<String> data) {
                delivered.add(data);
            }
        });
        loader.startLoading();
        // The first delivery happens during startLoading, since it is read with no wait.
        assertEquals(Arrays.asList("a", "b"), delivered.get(0));
        // The loader reacts to this action by delivering its list again, possibly later, hence the
        // polling wait for a second delivery.
        app.sendBroadcast(new Intent("abcLoader"));
        waitUntil(delivered, 2);
        assertEquals(2, delivered.size());
    }

    @Test
    public void shareSheetCarriesTheTextAndTheLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareTool.showShare(activity, "好物", "http://img/1.jpg", "快来看", "http://shop/goods/1");
        // The chooser intent carries the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text expected is the fourth argument, a newline, then the fifth.
        assertEquals("快来看\nhttp://shop/goods/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dotsDroppedBeforeTheirSelectionIsShownStayDropped() {
        LinearLayout dots = new LinearLayout(app);
        // Three dots are set up; setDotNum(0) drops them all before any selection, and a later
        // setDotNum(2) with select(1) must still mark the second dot.
        ViewPagerUtil.DotUtil util = new ViewPagerUtil().createDotUtil(app, dots, android.R.drawable.ic_menu_add, 3);
        util.setDotNum(0);
        // Runs any work posted for the change before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dots.getChildCount());
        util.setDotNum(2);
        util.select(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dots.getChildAt(1).isSelected());
    }

    @Test
    public void pagerTimerTurnsPagesAgainAfterAStop() throws InterruptedException {
        ViewPagerUtil.ViewPagerChildNum pages = new ViewPagerUtil.ViewPagerChildNum();
        // Three pages; each message the timer sends records its arg1.
        pages.setNum(3);
        final List<Integer> shown = new ArrayList<>();
        Handler pager = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                shown.add(msg.arg1);
            }
        };
        ViewPagerUtil.TimerUtil timer = new ViewPagerUtil().createTimeUtil(pages, pager, 20);
        timer.start();
        waitUntil(shown, 1);
        timer.stop();
        // The sleep and idle flush messages left from the first run so clear removes them and only
        // the restarted run is counted.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        shown.clear();
        timer.start();
        waitUntil(shown, 1);
        timer.stop();
        // After the restart the first message carries 1.
        assertEquals(1, (int) shown.get(0));
    }

    @Test
    public void resetListLoaderStopsListening() {
        AppListloader<String> loader = new AppListloader<>(app, new ArrayList<>(Arrays.asList("a")));
        loader.startLoading();
        // reset must unregister both receivers: the loader's own action and the locale-change
        // broadcast.
        loader.reset();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("abcLoader")));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_LOCALE_CHANGED)));
    }
}
