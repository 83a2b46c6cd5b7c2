/*
 * Tests category browsing: the category tab's two-level browser, the goods list of one category
 * with its sorts, list and grid modes, search and paging, the filter screen with its value picker,
 * and the category adapters before and after their data arrives. The server field holds the stub
 * from setUp so a test can set the page size, stop the server, or start a new one. goods reads
 * names through the list's adapter, building each row with getView, so rows off screen are counted
 * too.
 */
package com.pridato.wanmao.shop;

import static com.pridato.wanmao.AppRun.back;
import static com.pridato.wanmao.AppRun.launch;
import static com.pridato.wanmao.AppRun.list;
import static com.pridato.wanmao.AppRun.next;
import static com.pridato.wanmao.AppRun.server;
import static com.pridato.wanmao.AppRun.settle;
import static com.pridato.wanmao.AppRun.tap;
import static com.pridato.wanmao.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.Activity.MainActivity;
import com.pridato.wanmao.AppRun;
import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.ClassifyMenuAdapter;
import com.pridato.wanmao.adapter.GridHomeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elnetra.utils.json.JsonBaseBean;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.ShopServer;

/** B3 category browser, B4 goods list of a category, B5 filter and value picker. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * The stub shop of the current test; replaced when a test starts a new one.
     */
    private ShopServer server;

    @Before
    public void setUp() {
        server = server();
    }

    @Test
    public void browserShowsSubcategoriesAndOpensTheirGoods() {
        MainActivity main = launch();
        tap(main, "分类");
        assertTrue(texts(main).containsAll(Arrays.asList("服装", "数码", "生活服务", "男装", "T恤", "女装", "连衣裙")));
        ListView left = (ListView) main.findViewById(R.id.list_class);
        // Clicks the second entry of the left-hand list, which switches the right side to that top
        // category.
        left.performItemClick(left.getChildAt(1), 1, 1);
        settle();
        // The right side now shows the digital subcategories and no longer the clothing ones.
        assertTrue(texts(main).containsAll(Arrays.asList("手机", "智能手机", "配件", "耳机", "充电器")));
        assertFalse(texts(main).contains("T恤"));

        tap(main, "智能手机");
        DetailActivity phones = next(main);
        assertEquals("智能手机", title(phones));
        assertEquals(Arrays.asList("星米智能手机X"), goods(phones));
        // The subcategories stay on main after a list was opened, so another can be tapped there.
        tap(main, "耳机");
        assertEquals(Arrays.asList("星米蓝牙耳机"), goods(next(main)));
    }

    @Test
    public void browserComesBackWhenTheScreenIsRecreated() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        tap(screen.get(), "分类");
        screen.recreate();                                          // e.g. the phone is turned
        settle();
        // After recreation the tab still shows the browser with its first category's
        // subcategories.
        assertTrue(texts(screen.get()).containsAll(Arrays.asList("服装", "数码", "男装", "T恤")));
    }

    @Test
    public void categoryListSortsSwitchesSearchesAndPages() {
        // Pages of 6 goods: the search of all goods below gives 6 rows first and 8 after scrolling
        // to the end.
        server.setPageLimit(6);
        MainActivity main = launch();
        tap(main, "数码");
        DetailActivity list = next(main);
        assertEquals(3, goods(list).size());
        // The first price tap sorts cheapest first, putting the charger on top; the second tap
        // reverses it, putting the phone on top.
        tap(list, "价格");
        assertEquals("速能快充充电器", goods(list).get(0));
        tap(list, "价格");
        assertEquals("星米智能手机X", goods(list).get(0));
        tap(list, "销量");
        assertEquals("星米蓝牙耳机", goods(list).get(0));

        tap(list.findViewById(R.id.base_top_bar_right1));        // list mode, same sort
        // List mode shows prices with the ￥ sign and keeps the sales order.
        assertTrue(texts(list).contains("￥"));
        assertEquals("星米蓝牙耳机", goods(list).get(0));
        tap(list.findViewById(R.id.base_top_bar_right1));        // grid again

        // the search icon first shows the box, then searches every category
        EditText box = (EditText) list.findViewById(R.id.base_top_bar_search3);
        // The search box stays hidden until the first tap of the search icon.
        assertFalse(box.isShown());
        tap(list.findViewById(R.id.base_top_bar_right2));
        assertTrue(box.isShown());
        // An empty text searches every category, not only the one opened.
        box.setText("");
        tap(list.findViewById(R.id.base_top_bar_right2));
        assertEquals(6, goods(list).size());
        scrollToEnd(list);
        assertEquals(8, goods(list).size());
        box.setText("没有的东西");
        tap(list.findViewById(R.id.base_top_bar_right2));
        assertTrue(texts(list).contains("亲，暂无数据哟~"));
        box.setText("衬衫");
        tap(list.findViewById(R.id.base_top_bar_right2));
        assertEquals(Arrays.asList("商务长袖衬衫"), goods(list));
    }

    @Test
    public void filterPicksValuesAndNarrowsTheList() {
        MainActivity main = launch();
        tap(main, "服装");
        DetailActivity list = next(main);
        assertEquals(3, goods(list).size());

        tap(list, "筛选");
        DetailActivity screen = next(list);
        // The filter screen gets the gc_id of the clothing category it was opened from.
        assertEquals("1", screen.getIntent().getStringExtra("gc_id"));
        assertTrue(texts(screen).containsAll(Arrays.asList("只看自营", "仅看有货", "品牌", "材质", "季节")));
        pick(screen, "材质", "雪纺");
        pick(screen, "品牌", "花间");
        assertTrue(texts(screen).containsAll(Arrays.asList("雪纺", "花间")));
        tap(screen, "确定");
        // Hands the finished filter screen back so the list reloads with the chosen values.
        answer(list, screen);
        assertEquals(Arrays.asList("碎花雪纺连衣裙"), goods(list));
        tap(list.findViewById(R.id.base_top_bar_right1));        // the list keeps the filter
        assertEquals(Arrays.asList("碎花雪纺连衣裙"), goods(list));

        // a choice nothing matches empties the list; a bare 确定 brings every item back
        tap(list, "筛选");
        screen = next(list);
        pick(screen, "材质", "纯棉");
        pick(screen, "品牌", "花间");
        tap(screen, "确定");
        answer(list, screen);
        assertTrue(texts(list).contains("亲，暂无数据哟~"));
        tap(list, "筛选");
        screen = next(list);
        tap(screen, "确定");
        answer(list, screen);
        assertEquals(3, goods(list).size());
    }

    @Test
    public void sortAfterAFailedFirstLoadShowsTheList() {
        MainActivity main = launch();
        server.stop();                                             // the first load finds no server
        tap(main, "数码");
        DetailActivity list = next(main);
        assertTrue(goods(list).isEmpty());
        // A new stub server is started before the sort, so the sort tap must load the list again,
        // cheapest first.
        server = server();
        tap(list, "价格");
        assertEquals(Arrays.asList("速能快充充电器", "星米蓝牙耳机", "星米智能手机X"), goods(list));
    }

    @Test
    public void categoryAdaptersHaveNoRowsUntilTheirDataComes() {
        // Both adapters share one empty bean, so they have no rows until it is filled.
        JsonBaseBean bean = new JsonBaseBean();
        Context app = RuntimeEnvironment.getApplication();
        BaseAdapter menu = new ClassifyMenuAdapter(app, bean, R.layout.item_class);
        BaseAdapter grid = new GridHomeAdapter(app, bean, R.layout.item_classify);
        assertEquals(0, menu.getCount());
        assertEquals(0, grid.getCount());
        // Filling the bean with one class_list entry makes both adapters report one row without
        // being rebuilt.
        bean.analysisJson("{\"code\":200,\"datas\":{\"class_list\":[{\"gc_id\":\"1\",\"gc_name\":\"服装\"}]}}");
        assertEquals(1, menu.getCount());
        assertEquals(1, grid.getCount());
    }

    /** On the filter screen: opens the value picker of row and picks value. */
    private static void pick(DetailActivity screen, String row, String value) {
        // Opens the picker of the row, checks its 请选择 title, taps the value and hands the result
        // back, after which the filter screen shows the value.
        tap(screen, row);
        DetailActivity picker = next(screen);
        assertEquals("请选择", title(picker));
        tap(picker, value);
        answer(screen, picker);
        assertTrue(texts(screen).contains(value));
    }

    /** Hands the result of the finished screen back to the one that started it. */
    private static void answer(Activity caller, Activity finished) {
        // The result only reaches the caller if the screen has finished.
        assertTrue(finished.isFinishing());
        back(caller, finished);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.base_top_bar_title)).getText().toString();
    }


    /** Goods names of the shown list, in its order. */
    private static List<String> goods(Activity activity) {
        // A missing list gives an empty result, through the null check in the loop condition.
        AbsListView list = list(activity.findViewById(R.id.category_fragment));
        List<String> names = new ArrayList<String>();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh with a null convertView, so every row in the adapter is read,
            // shown or not.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.cate_name)).getText().toString());
        }
        return names;
    }

    private static void scrollToEnd(Activity activity) {
        // Scrolls the category list to its end so the next page loads.
        AppRun.scrollToEnd(list(activity.findViewById(R.id.category_fragment)));
    }
}
