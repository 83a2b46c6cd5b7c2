/*
 * Drives the home screen, its tiles and the search screen with Robolectric against the stub shop
 * server, and checks which DetailActivity each tap yields and which goods it shows. Each test
 * takes a fresh server in setUp and may change its page limit before launching. It then launches
 * MainActivity, taps views or texts, and takes the resulting DetailActivity with next(...).
 * Private helpers read the result list from the activity's decor view: goods renders every adapter
 * row to read its cate_name text, count reads the adapter size, and scrollToEnd and pullDown run
 * the load-more and refresh paths before settling.
 */
package com.pridato.wanmao.shop;

import static com.pridato.wanmao.AppRun.launch;
import static com.pridato.wanmao.AppRun.list;
import static com.pridato.wanmao.AppRun.next;
import static com.pridato.wanmao.AppRun.server;
import static com.pridato.wanmao.AppRun.settle;
import static com.pridato.wanmao.AppRun.tap;
import static com.pridato.wanmao.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.Activity.MainActivity;
import com.pridato.wanmao.AppRun;
import com.pridato.wanmao.R;
import com.pridato.wanmao.fragment.home.GroupBuyFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ShopServer;

/** B1 home page and its tiles, A4 web page, B2 search. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    /**
     * Set anew before every test, so a page limit set in one test does not carry into the next.
     */
    private ShopServer server;

    @Before
    public void setUp() {
        server = server();
    }

    @Test
    public void homeSectionsAndTilesOpenTheirScreens() {
        // The home texts must hold the section names, the brand labels, one goods name and its
        // price. containsAll ignores their order.
        MainActivity main = launch();
        assertTrue(texts(main).containsAll(Arrays.asList("服装", "数码", "生活服务", "优衣坊", "速能",
                "每日精选", "数码专区", "热卖推荐", "商务长袖衬衫", "129.00")));

        tap(main.findViewById(R.id.category_b_img1));          // goods tile
        DetailActivity goods = next(main);
        // The goods tile passes goods_id "1", and the detail screen shows that goods' name.
        assertEquals("1", goods.getIntent().getStringExtra("goods_id"));
        assertTrue(texts(goods).contains("纯棉圆领T恤"));
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.fragment_main_view_pager);
        for (int i = 0; i < banner.getChildCount(); i++) {         // the banner's first picture
            // A ViewPager also keeps neighbouring pages as children, so only the child whose left
            // edge equals the scroll offset is the page on screen. Only that page's image is
            // tapped.
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                tap(banner.getChildAt(i).findViewById(R.id.viewpager_item_imageview_effect));
            }
        }
        assertEquals("1", next(main).getIntent().getStringExtra("goods_id"));
        tap(main, "星米智能手机X");                                // goods grid
        assertTrue(texts(next(main)).contains("6.5英寸大屏 5G全网通"));

        tap(main.findViewById(R.id.home_item_c_image3));         // keyword tile
        assertTrue(texts(next(main)).contains("双人火锅套餐券"));

        tap(main.findViewById(R.id.home_item_c_image5));         // url tile: A4
        DetailActivity web = next(main);
        // The web page is the first child of base_content. shadowOf reports the URL it was last
        // asked to load, so nothing is fetched.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.base_content)).getChildAt(0);
        assertEquals("http://mobile.shop.example/page/about", shadowOf(page).getLastLoadedUrl());

        tap(main, "数码");                                         // category grid
        DetailActivity category = next(main);
        // The category grid passes gc_id "2", and the screen lists that category's three goods.
        assertEquals("2", category.getIntent().getStringExtra("gc_id"));
        assertTrue(texts(category).containsAll(Arrays.asList("星米智能手机X", "星米蓝牙耳机", "速能快充充电器")));

        // brand row: the fourth label pages the pager across three pages; its logo searches the brand
        tap(main, "速能");
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager);
        // Tapping the fourth brand label leaves the home pager on item 3.
        assertEquals(3, pager.getCurrentItem());
        // shownPage returns the viewpager_view of the page on screen; its first child is the brand
        // logo.
        tap(shownPage(pager).getChildAt(0));
        DetailActivity brand = next(main);
        // The logo opens a search with b_id "4": that brand's goods are listed, and a goods of
        // another brand is absent.
        assertEquals("4", brand.getIntent().getStringExtra("b_id"));
        assertTrue(texts(brand).contains("速能快充充电器"));
        assertFalse(texts(brand).contains("纯棉圆领T恤"));
        tap(brand.findViewById(R.id.base_top_bar_right1));       // the list keeps the brand
        assertEquals(Arrays.asList("速能快充充电器"), goods(brand));
        tap(brand.findViewById(R.id.base_top_bar_right2));       // a search keeps to the brand
        assertEquals(Arrays.asList("速能快充充电器"), goods(brand));
    }

    @Test
    public void searchSortsSwitchesPagesAndSearchesAgain() {
        // Six rows per page. The first page holds 6, and scrolling to the end brings the total to
        // 8.
        server.setPageLimit(6);
        MainActivity main = launch();
        ((EditText) main.findViewById(R.id.base_top_bar_search1)).setText("");
        tap(main.findViewById(R.id.base_top_bar_right1));
        DetailActivity search = next(main);
        assertEquals(6, count(search));
        AbsListView grid = list(search.getWindow().getDecorView());
        grid.setSelection(5);                                     // at the end, then the list at once:
        settle();                                                 // the grid's pending load-more
        tap(search.findViewById(R.id.base_top_bar_right1));      // must not run once it is gone
        // One second of looper time lets any delayed load-more callback fire. The count staying at
        // 6 shows it did not add a page to the new list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(6, count(search));
        // Switches back to the grid, so the paging steps below act on the grid.
        tap(search.findViewById(R.id.base_top_bar_right1));

        scrollToEnd(search);                                      // next page
        assertEquals(8, count(search));
        // A refresh drops the appended page and leaves only the first six rows.
        pullDown(search);                                         // back to page 1
        assertEquals(6, count(search));

        // Each tap on the price label reverses the order, so the goods first after the first tap
        // differs from the goods first after the second.
        tap(search, "价格");
        assertEquals("电影票兑换券", goods(search).get(0));
        tap(search, "价格");
        assertEquals("星米智能手机X", goods(search).get(0));

        tap(search.findViewById(R.id.base_top_bar_right1));      // list, same sort
        // After the switch the rows show the ￥ sign, and the first row is still the one the grid's
        // last sort put first.
        assertTrue(texts(search).contains("￥"));
        assertEquals("星米智能手机X", goods(search).get(0));
        ((EditText) search.findViewById(R.id.base_top_bar_search3)).setText("没有的东西");
        tap(search.findViewById(R.id.base_top_bar_right2));
        // A keyword with no match shows the empty-data text instead of rows.
        assertTrue(texts(search).contains("亲，暂无数据哟~"));
        ((EditText) search.findViewById(R.id.base_top_bar_search3)).setText("星米");
        tap(search.findViewById(R.id.base_top_bar_right2));
        assertEquals(Arrays.asList("星米智能手机X", "星米蓝牙耳机"), goods(search));

        // Switching layouts keeps both the sort and the keyword: the grid lists the same two
        // matches.
        tap(search.findViewById(R.id.base_top_bar_right1));      // grid again, same keyword
        assertEquals(Arrays.asList("星米智能手机X", "星米蓝牙耳机"), goods(search));
        ((EditText) search.findViewById(R.id.base_top_bar_search3)).setText("没有的东西");
        tap(search.findViewById(R.id.base_top_bar_right2));
        assertTrue(texts(search).contains("亲，暂无数据哟~"));
    }

    @Test
    public void searchOpenedWithKeywordAndBrandSearchesTheKeyword() {
        // fragment_index 33 opens the search screen, here given both a keyword and a brand id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("fragment_index", 33).putExtra("keyword", "耳机").putExtra("b_id", "3");
        DetailActivity search = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        settle();
        // The keyword extra is placed in the search box before any search runs.
        assertEquals("耳机", ((EditText) search.findViewById(R.id.base_top_bar_search3)).getText().toString());
        tap(search.findViewById(R.id.base_top_bar_right2));
        // The search returns only the one goods matching the keyword.
        assertEquals(Arrays.asList("星米蓝牙耳机"), goods(search));
    }

    /** GroupBuyFragment (D12: nothing opens it) hosted alone: the member's favourite stores, page by page. */
    @Test
    public void favouriteStoreListLoadsTheNextPage() {
        // The member signs in first, then favours stores 1 and 2 by tapping store_button on each
        // store page (fragment_index 12).
        MainActivity main = AppRun.signIn();
        for (String id : new String[]{"1", "2"}) {
            Intent intent = new Intent(main, DetailActivity.class).putExtra("fragment_index", 12).putExtra("store_id", id);
            DetailActivity store = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
            settle();
            tap(store.findViewById(R.id.store_button));
        }
        // Set only after favouring, so the favourites list loads one store per page.
        server.setPageLimit(1);
        Favourites favourites = new Favourites();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is hosted alone in the content view of a bare FragmentActivity, with no app
        // screen around it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, favourites).commit();
        settle();
        // After the first load, only one of the two favoured stores is shown.
        assertEquals("[官方数码旗舰店]", stores(host));
        favourites.more();                                        // the end of the list is reached
        settle();
        assertEquals("[官方数码旗舰店, 潮流服饰店]", stores(host));
    }

    /**
     * Subclass whose more() calls onListLastItemVisible with a null view, so the test can ask for
     * the next page without scrolling.
     */
    public static class Favourites extends GroupBuyFragment {
        void more() {
            onListLastItemVisible(null);
        }
    }

    private static String stores(FragmentActivity host) {
        // Reads the adapter's backing JSON, datas.favorites_list, rather than rendered rows. The
        // List's toString gives the "[a, b]" form the assertions compare.
        JSONArray rows = ((JsonBeanAdapter) list(host.getWindow().getDecorView()).getAdapter()).getData()
                .getJsonData().optJSONObject("datas").optJSONArray("favorites_list");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.length(); i++) {
            names.add(rows.optJSONObject(i).optString("store_name"));
        }
        return names.toString();
    }

    private static int count(DetailActivity activity) {
        // Uses the first AbsListView that list(...) finds under the decor view; its adapter count
        // includes every loaded page.
        return list(activity.getWindow().getDecorView()).getAdapter().getCount();
    }

    /** Goods names of the result list, in its order. */
    private static List<String> goods(DetailActivity activity) {
        AbsListView list = list(activity.getWindow().getDecorView());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index, so rows off
            // screen are read as well.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.cate_name)).getText().toString());
        }
        return names;
    }

    private static ViewGroup shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The current page's left edge sits at currentItem × width. If no child matches, an
            // AssertionError is thrown instead of returning null.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (ViewGroup) page.findViewById(R.id.viewpager_view);
            }
        }
        throw new AssertionError("no page shown");
    }


    private static void scrollToEnd(DetailActivity activity) {
        AppRun.scrollToEnd(list(activity.getWindow().getDecorView()));
    }

    private static void pullDown(DetailActivity activity) {
        AbsListView list = list(activity.getWindow().getDecorView());
        // The list's direct parent must be the SwipeRefreshLayout, or the cast fails.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
                .findFragmentById(R.id.category_fragment)).onRefresh();
        // One second of looper time runs delayed callbacks before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }
}
