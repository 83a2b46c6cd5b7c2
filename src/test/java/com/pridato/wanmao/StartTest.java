/*
 * Drives the app from its launcher start and checks that each of the four bottom tabs switches the
 * main screen. It then builds a detail screen straight from an intent and checks its top bar, its
 * web page and its back button. Each test first gets a reset stub shop. The checks read shown
 * texts or the top bar title, not fragment state.
 */
package com.pridato.wanmao;

import static com.pridato.wanmao.AppRun.launch;
import static com.pridato.wanmao.AppRun.server;
import static com.pridato.wanmao.AppRun.tap;
import static com.pridato.wanmao.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.Activity.MainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A1, A3, A4: the app starts with its four tabs; a detail screen opens by fragment_index. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Resets the stub so that no member, cart or order from an earlier test is seen.
        server();
    }

    @Test
    public void startShowsFourTabsAndSwitchesThem() {
        MainActivity main = launch();
        assertTrue(texts(main).containsAll(Arrays.asList("首页", "分类", "购物车", "个人中心")));
        assertTrue(texts(main).contains("热卖推荐"));

        // Tabs with a title bar are checked by their title; the others by a text that only their
        // content shows.
        tap(main, "分类");
        assertTrue(texts(main).contains("男装"));
        tap(main, "购物车");
        assertEquals("购物车", title(main));
        tap(main, "个人中心");
        assertEquals("个人中心", title(main));
        tap(main, "首页");
        assertTrue(texts(main).contains("热卖推荐"));
    }

    @Test
    public void detailScreenShowsTitleAndPageAndBackFinishes() {
        // The screen is built directly, with the same extras that a caller of fragment_index 32
        // puts, instead of being reached by taps.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("fragment_index", 32);
        intent.putExtra("title", "关于我们");
        intent.putExtra("html_data", "<p>万猫</p>");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();

        assertEquals("关于我们", title(detail));
        // The page is expected as the first child of base_content, and its HTML must arrive
        // unchanged through loadDataWithBaseURL.
        WebView page = (WebView) ((ViewGroup) detail.findViewById(R.id.base_content)).getChildAt(0);
        assertEquals("<p>万猫</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);

        // The top bar's back button only finishes the screen; it hands back no result.
        tap(detail.findViewById(R.id.base_top_bar_back));
        assertTrue(detail.isFinishing());
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.base_top_bar_title)).getText().toString();
    }
}
