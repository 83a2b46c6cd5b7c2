/*
 * Follows a goods page into its store and into its reviews with Robolectric against the stub shop
 * server. The store test checks the header counts, paging of the store grid at three per page,
 * filtering by category, and favouring, which first asks the user to sign in. The review test
 * checks the five tabs with their counts, filtering per tab, and paging at five per page. Helpers
 * find the list on screen: shownList picks the visible ViewPager page when there is one, find
 * searches depth-first for a view of a type, and names renders every row to read one text view.
 */
package com.pridato.wanmao.shop;

import static com.pridato.wanmao.AppRun.lastToast;
import static com.pridato.wanmao.AppRun.launch;
import static com.pridato.wanmao.AppRun.next;
import static com.pridato.wanmao.AppRun.server;
import static com.pridato.wanmao.AppRun.settle;
import static com.pridato.wanmao.AppRun.tap;
import static com.pridato.wanmao.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.Activity.MainActivity;
import com.pridato.wanmao.AppRun;
import com.pridato.wanmao.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ShopServer;

/** B12 store page, B13 goods reviews. */
@RunWith(RobolectricTestRunner.class)
public class StoreReviewTest {

    private ShopServer server;

    @Before
    public void setUp() {
        server = server();
    }

    @Test
    public void storeShowsItsGoodsByCategoryPagesAndIsFavoured() {
        // Three goods per page: the first store page shows 3 of the store's 4 goods, and
        // scrollToEnd loads the fourth.
        server.setPageLimit(3);
        MainActivity main = launch();
        tap(main, "纯棉圆领T恤");
        DetailActivity goods = next(main);
        tap(goods, "进入店铺");
        DetailActivity store = next(goods);
        assertEquals("1", store.getIntent().getStringExtra("store_id"));
        // The category counts are 4 for all goods, 3 for clothing and 1 for life services, next to
        // the store name and the 12 favourites.
        assertTrue(texts(store).containsAll(Arrays.asList("潮流服饰店", "12人收藏", "收藏店铺",
                "4", "全部商品", "3", "服装", "1", "生活服务")));
        assertEquals(3, names(store, R.id.cate_name).size());
        scrollToEnd(store);
        assertEquals(Arrays.asList("纯棉圆领T恤", "商务长袖衬衫", "碎花雪纺连衣裙", "双人火锅套餐券"), names(store, R.id.cate_name));
        tap(store, "生活服务");
        // Tapping a category reloads the grid with only that category's goods.
        assertEquals(Arrays.asList("双人火锅套餐券"), names(store, R.id.cate_name));

        // Signed out, favouring shows the login toast and opens the login screen, where the buyer
        // signs in before favouring again.
        tap(store, "收藏店铺");                                     // signed out
        assertEquals("请登录", lastToast());
        DetailActivity login = next(store);
        ((EditText) login.findViewById(R.id.register_edit_phone)).setText("buyer");
        ((EditText) login.findViewById(R.id.register_edit_pwd)).setText("123456");
        tap(login.findViewById(R.id.login_btn));
        tap(store, "收藏店铺");
        assertEquals("收藏成功", lastToast());
        // Favouring raises the count from 12 to 13 and swaps the button text. Cancelling restores
        // both.
        assertTrue(texts(store).containsAll(Arrays.asList("13人收藏", "取消收藏")));
        tap(store, "取消收藏");
        assertEquals("已取消收藏", lastToast());
        assertTrue(texts(store).containsAll(Arrays.asList("12人收藏", "收藏店铺")));

        // The home screen is still usable; a goods of another store opens that store.
        tap(main, "星米智能手机X");                                 // the second store
        goods = next(main);
        tap(goods, "进入店铺");
        store = next(goods);
        assertTrue(texts(store).containsAll(Arrays.asList("官方数码旗舰店", "30人收藏", "数码")));
        tap(store, "星米蓝牙耳机");
        assertTrue(texts(next(store)).contains("主动降噪"));
    }

    @Test
    public void reviewsShowFiveTabsWithCountsAndPage() {
        server.setPageLimit(5);
        MainActivity main = launch();
        tap(main, "纯棉圆领T恤");
        DetailActivity goods = next(main);
        // The tap target is the full rating line, spacing included: 1 good review of 3 gives 33%.
        tap(goods, "好评率  33%   已有3人评论");
        DetailActivity reviews = next(goods);
        assertEquals("商品评价", ((TextView) reviews.findViewById(R.id.base_top_bar_title)).getText().toString());
        assertTrue(texts(reviews).containsAll(Arrays.asList("全部评价", "3", "好评", "1", "中评", "差评", "有图")));
        assertEquals(Arrays.asList("路人甲", "阿明", "小李"), names(reviews, R.id.item_reply_nam));
        // Tab taps go through tapTab, so the pager has finished scrolling before the shown list is
        // read.
        tapTab(reviews, "有图");
        assertEquals(Arrays.asList("小李"), names(reviews, R.id.item_reply_nam));
        tapTab(reviews, "差评");
        assertEquals(Arrays.asList("路人甲"), names(reviews, R.id.item_reply_nam));

        tap(main.findViewById(R.id.home_item_b_image4));            // a goods with six reviews
        goods = next(main);
        tap(goods, "好评率  67%   已有6人评论");
        reviews = next(goods);
        // The counts are 6, 4, 1, 1, 1 across the five tabs. containsAll ignores order and
        // repeats, so the three 1s are one check.
        assertTrue(texts(reviews).containsAll(Arrays.asList("6", "4", "1", "1", "1")));
        // Five per page: five of the six reviews are shown until scrollToEnd loads the sixth.
        assertEquals(5, names(reviews, R.id.item_reply_nam).size());
        scrollToEnd(reviews);
        assertEquals(Arrays.asList("小张", "阿花", "大刘", "老周", "小美", "阿杰"), names(reviews, R.id.item_reply_nam));
        tapTab(reviews, "中评");
        assertEquals(Arrays.asList("大刘"), names(reviews, R.id.item_reply_nam));
    }

    /** Taps a review tab and lets the pager scroll there, frame by frame as the screen would. */
    private static void tapTab(DetailActivity reviews, String tab) {
        tap(reviews, tab);
        ViewPager pager = find(reviews.findViewById(R.id.base_content), ViewPager.class);
        // Forty frames of 16 ms, about 640 ms of looper time. Each frame calls computeScroll to
        // advance the pager's scroller, so the scroll is done before rows are read.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        settle();
    }

    /** The list that the screen shows: the store grid or the list of the shown review tab. */
    private static AbsListView shownList(DetailActivity activity) {
        View root = activity.findViewById(R.id.base_content);
        ViewPager pager = find(root, ViewPager.class);
        if (pager != null) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The page whose left edge equals the pager's scroll offset is the one on screen.
                // Without a pager, the search starts from base_content, which holds the store
                // grid.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    root = pager.getChildAt(i);
                }
            }
        }
        return find(root, AbsListView.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order. A matching view is returned before its children are
        // searched, and null means no view of that type is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of view id in every row of the shown list, in its order. */
    private static List<String> names(DetailActivity activity, int id) {
        AbsListView list = shownList(activity);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh row for each index, so rows beyond the screen are
            // read too.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return names;
    }

    private static void scrollToEnd(DetailActivity activity) {
        AppRun.scrollToEnd(shownList(activity));
    }
}
