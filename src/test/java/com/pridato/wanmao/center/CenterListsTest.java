/*
 * Drives the member-centre list screens end to end under Robolectric against the stub shop server:
 * the address book with delivery and pickup addresses, choosing an address for an order, favourite
 * goods and stores, and coupon claiming. Each test gets a fresh server from setUp, signs in, then
 * walks from MainActivity through DetailActivity screens, taking each screen with next right after
 * the tap that opens it and asserting on shown texts and toasts. The helpers find a view by its
 * text and climb its parents: row reaches a control in the same list row, and removeByLongPress
 * reaches the long-clickable row. pickArea works through the area popup's three lists, open builds
 * a screen from key/value extras, and captcha reads the claim screen's code so the test can type
 * it.
 */
package com.pridato.wanmao.center;

import static com.pridato.wanmao.AppRun.back;
import static com.pridato.wanmao.AppRun.find;
import static com.pridato.wanmao.AppRun.lastToast;
import static com.pridato.wanmao.AppRun.launch;
import static com.pridato.wanmao.AppRun.next;
import static com.pridato.wanmao.AppRun.server;
import static com.pridato.wanmao.AppRun.settle;
import static com.pridato.wanmao.AppRun.signIn;
import static com.pridato.wanmao.AppRun.tap;
import static com.pridato.wanmao.AppRun.tapDialog;
import static com.pridato.wanmao.AppRun.texts;
import static com.pridato.wanmao.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.Activity.MainActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.fragment.center.collect.CouponsFragment;
import com.pridato.wanmao.weight.BPUtil;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.ShopServer;

/** C12-C19: address book, delivery and pickup addresses, picking one for an order, favourites, coupons. */
@RunWith(RobolectricTestRunner.class)
public class CenterListsTest {

    @Before
    public void setUp() {
        // Runs before every test so each one starts against a new stub shop; a second call within
        // a test drops the session the shop held, as the favourite-stores test relies on.
        server();
    }

    @Test
    public void addressBookAddsEditsSetsDefaultAndDeletes() {
        MainActivity main = signIn();
        tap(main, "地址管理");
        DetailActivity book = next(main);
        // A new member's book shows both tabs and only the empty-list text.
        assertTrue(texts(book).containsAll(Arrays.asList("收货地址", "自提地址", "亲，暂无数据哟~")));
        // Blank name and street: the save is refused with a toast, the edit screen stays open, and
        // addDelivery then skips back so the toast can be checked here.
        addDelivery(book, "北京", "朝阳区", "", "");
        assertEquals("请填写收货人姓名", lastToast());
        // Of the two complete addresses added next, the first one added becomes the default, as
        // checked below.
        addDelivery(book, "北京", "朝阳区", "张三", "中关村大街1号");
        addDelivery(book, "上海", "浦东新区", "李四", "世纪大道2号");
        // Each row joins province, city, district and street with spaces; picking only the
        // province 北京 and then 朝阳区 still yields the city 北京市, giving "北京 北京市 朝阳区 中关村大街1号".
        assertTrue(texts(book).containsAll(Arrays.asList("张三", "北京 北京市 朝阳区 中关村大街1号", "李四", "上海 上海市 浦东新区 世纪大道2号")));
        assertTrue(row(book, "张三", R.id.item_address_radio, CheckBox.class).isChecked());

        // Tapping the second row's radio makes it the default and unchecks the first, so only one
        // row is checked at a time.
        tap(row(book, "李四", R.id.item_address_radio, CheckBox.class));
        assertEquals("已设为默认地址", lastToast());
        assertFalse(row(book, "张三", R.id.item_address_radio, CheckBox.class).isChecked());
        tap(row(book, "张三", R.id.item_address_btn_edit, View.class));
        DetailActivity edit = next(book);
        // The edit screen comes prefilled with the stored area and street.
        assertTrue(texts(edit).containsAll(Arrays.asList("编辑收货地址", "北京 北京市 朝阳区", "中关村大街1号")));
        type(edit, R.id.address_address, "中关村大街9号");
        // The picks first move to another province, city and district, then back to 北京 and 东城区;
        // the saved area must come from the last picks, giving "北京 北京市 东城区 中关村大街9号".
        pickArea(edit, "广东", "深圳市", "南山区", "北京", "东城区");
        tap(edit, "保存");
        // Hands the finished edit screen back to the book so that the book shows the changed row.
        back(book, edit);
        assertTrue(texts(book).contains("北京 北京市 东城区 中关村大街9号"));
        // Deleting asks for confirmation in a dialog before the row is removed.
        tap(row(book, "李四", R.id.item_address_btn_del, View.class));
        tapDialog("确定");
        assertEquals("地址已删除", lastToast());
        assertFalse(texts(book).contains("李四"));
        addDelivery(book, "广东", "深圳市", "王五", "科技园1号");     // a city picked, its first district kept
        assertTrue(texts(book).contains("广东 深圳市 南山区 科技园1号"));
    }

    @Test
    public void pickupAddressesTakeAPointAndOneIsPickedForAnOrder() {
        MainActivity main = signIn();
        tap(main, "地址管理");
        DetailActivity book = next(main);
        // Switches to the pickup tab; its 添加 opens a pickup form that needs a chosen pickup point
        // and has no street field.
        tap(book, "自提地址");
        // Each entry holds the district to pick, the name to type, and the text of the
        // pickup-point row to choose.
        for (String[] a : new String[][]{{"青秀区", "王五", "广西 南宁市 青秀区 金湖广场自提点"}, {"兴宁区", "赵六", "广西 南宁市 兴宁区 朝阳路自提点"}}) {
            tap(book, "添加");
            DetailActivity edit = next(book);
            // The screen's second text is the form's title.
            assertEquals("添加自提地址", texts(edit).get(1));
            // After the move from 广东 to 广西 and the pick of a district, the form shows the area
            // with no spaces, e.g. "广西南宁市青秀区".
            pickArea(edit, "广东", "深圳市", "南山区", "广西", a[0]);
            assertTrue(texts(edit).contains("广西南宁市" + a[0]));
            type(edit, R.id.address_name, a[1]);
            type(edit, R.id.address_phone, "13700000002");
            tap(edit, "保存");
            // Saving before any pickup point is ticked is refused and the form stays open.
            assertEquals("请选择自提点", lastToast());
            // Ticks the checkbox in the row of the pickup point.
            tap(row(edit, a[2], R.id.order_cancel_checkbox, View.class));
            tap(edit, "保存");
            assertEquals("保存成功", lastToast());
            back(book, edit);
        }
        assertTrue(texts(book).containsAll(Arrays.asList("王五", "广西 南宁市 青秀区 金湖广场自提点", "赵六")));

        // Builds the choose-address screen directly from an intent, as an order form would start
        // it, instead of reaching it by taps.
        Intent intent = new Intent(main, DetailActivity.class);
        intent.putExtra("fragment_index", 9);
        intent.putExtra("title", "选择收货地址");
        intent.putExtra("ischange", "0");
        DetailActivity choose = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        settle();
        // Tapping a row finishes the screen with RESULT_OK and returns that address as JSON text
        // under changes_address_datas.
        tap(choose, "赵六");
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        String row = shadowOf(choose).getResultIntent().getStringExtra("changes_address_datas");
        // The substrings are matched raw, so they expect the JSON written with no spaces around
        // the colons; dlyp_type "1" marks the chosen row as a pickup address here.
        assertTrue(row.contains("\"true_name\":\"赵六\"") && row.contains("\"dlyp_type\":\"1\""));

        tap(book, "添加");                                  // a city picked: the points of its first district
        DetailActivity edit = next(book);
        pickArea(edit, "广东", "深圳市");
        type(edit, R.id.address_name, "孙七");
        type(edit, R.id.address_phone, "13700000003");
        tap(row(edit, "广东 深圳市 南山区 科技园自提点", R.id.order_cancel_checkbox, View.class));
        tap(edit, "保存");
        assertEquals("保存成功", lastToast());
    }

    @Test
    public void favouriteGoodsOpenAndRemove() {
        MainActivity main = signIn();
        for (String id : new String[]{"1", "7"}) {
            // Opens each goods detail screen directly from extras and taps its favourite view,
            // favouriting goods 1 and then goods 7.
            tap(open(main, "fragment_index", 4, "title", "商品详情", "goods_id", id).findViewById(R.id.favorites));
            assertEquals("收藏成功", lastToast());
        }
        // Re-enters the centre tab after the favourites were added from screens built outside it,
        // then opens the goods favourites.
        tap(main, "首页");
        tap(main, "个人中心");
        tap(main, "商品收藏");
        DetailActivity goods = next(main);
        assertTrue(texts(goods).containsAll(Arrays.asList("星米智能手机X", "1999.00", "纯棉圆领T恤", "59.00")));
        tap(goods, "星米智能手机X");
        // Tapping a row opens the detail of that row's goods, here goods_id "7" for the phone.
        assertEquals("7", next(goods).getIntent().getStringExtra("goods_id"));
        removeByLongPress(goods, "纯棉圆领T恤");
        assertEquals("已取消收藏", lastToast());
        assertFalse(texts(goods).contains("纯棉圆领T恤"));
        back(main, goods);
        // The count shown just before the 商品收藏 label falls from two favourites to 1 after one is
        // removed.
        assertEquals("1", texts(main).get(texts(main).indexOf("商品收藏") - 1));
        assertEquals("[]", ShopServer.start().plainActs().toString());
    }

    @Test
    public void favouriteStoresLeadToCouponsClaimedBehindTheCaptcha() throws Exception {
        MainActivity main = signIn();
        server();                                           // the shop has dropped the session
        // Clears the toasts shown so far, so the lastToast check below can only see one raised by
        // this tap.
        ShadowToast.reset();
        tap(main, "店铺收藏");
        // Opening the store favourites with the dropped session answers with a login prompt.
        next(main);
        assertEquals("请登录", lastToast());
        main = signIn();
        for (String id : new String[]{"1", "2"}) {
            // Tapping store_button on each store screen favourites stores 1 and 2.
            tap(open(main, "fragment_index", 12, "title", "店铺", "store_id", id).findViewById(R.id.store_button));
        }
        tap(main, "首页");
        tap(main, "个人中心");
        tap(main, "店铺收藏");
        DetailActivity stores = next(main);
        assertTrue(texts(stores).containsAll(Arrays.asList("潮流服饰店", "官方数码旗舰店", "领券", "促销")));
        // The list has no delete button; removal goes only through the long press used below.
        assertFalse(texts(stores).contains("删除"));
        tap(stores, "官方数码旗舰店");
        assertEquals("2", next(stores).getIntent().getStringExtra("store_id"));
        // The 领券 control in the clothing store's row opens that store's coupons.
        tap(row(stores, "潮流服饰店", R.id.item_collect_shop_quan, View.class));
        DetailActivity coupons = next(stores);
        assertTrue(texts(coupons).containsAll(Arrays.asList("服饰店满减券", "满99元可用", "服饰店大额券", "剩余2张，每人限领1张")));
        for (String title : new String[]{"服饰店大额券", "服饰店满减券"}) {
            tap(coupons, title);
            DetailActivity take = next(coupons);
            assertTrue(texts(take).contains(title));
            // A wrong code is refused and the claim screen stays open for a second try.
            type(take, R.id.coupons_edit, "0000");
            tap(take, "领取");
            assertEquals("验证码错误！", lastToast());
            // The code is typed in upper case and the claim still succeeds, so the comparison must
            // ignore letter case.
            type(take, R.id.coupons_edit, captcha(take).toUpperCase());
            tap(take, "领取");
            assertEquals("领取成功", lastToast());
            back(coupons, take);
        }
        // After one claim of each coupon the counts drop, e.g. the larger coupon goes from 2 left
        // to 1 left.
        assertTrue(texts(coupons).containsAll(Arrays.asList("剩余1张，每人限领1张", "剩余99张，每人限领1张")));
        // The store list is still alive under the coupon screens, so it can be used again after
        // them.
        removeByLongPress(stores, "官方数码旗舰店");
        assertEquals("已取消收藏", lastToast());
        assertFalse(texts(stores).contains("官方数码旗舰店"));
    }

    @Test
    public void myCouponsAreListedByState() throws Exception {
        MainActivity main = signIn();
        // Opens store 2's coupon list directly; the int extra keeps fragment_index as an int.
        DetailActivity coupons = open(main, "fragment_index", 22, "title", "优惠券", "store_id", "2");
        tap(coupons, "数码店新人券");
        DetailActivity take = next(coupons);
        type(take, R.id.coupons_edit, captcha(take));
        tap(take, "领取");
        // Claiming the same coupon a second time is refused with the already-claimed toast.
        tap(coupons, "数码店新人券");
        take = next(coupons);
        type(take, R.id.coupons_edit, captcha(take));
        tap(take, "领取");
        assertEquals("您已领取过该优惠券", lastToast());
        coupons = open(main, "fragment_index", 22, "title", "优惠券", "store_id", "1");
        tap(coupons, "服饰店满减券");
        take = next(coupons);
        type(take, R.id.coupons_edit, captcha(take));
        tap(take, "领取");

        tap(main, "首页");
        tap(main, "个人中心");
        tap(main, "优惠券");
        DetailActivity mine = next(main);
        assertTrue(texts(mine).containsAll(Arrays.asList("未使用", "已使用", "已过期", "数码店新人券", "满1000元可用", "服饰店满减券")));
        // Climbs three parents from the coupon title to reach the ListView of the 未使用 tab, so it
        // depends on how deep the row layout is.
        ListView unused = (ListView) ((View) find(mine.getWindow().getDecorView(), "数码店新人券").getParent().getParent().getParent());
        // Two unused coupons: one from each store, since the repeated claim was refused.
        assertEquals(2, unused.getAdapter().getCount());
    }

    /** Adds a delivery address from the book's 添加 with the area picked in the spinner. */
    private static void addDelivery(DetailActivity book, String province, String district, String name, String street) {
        tap(book, "添加");
        DetailActivity edit = next(book);
        pickArea(edit, province, district);
        type(edit, R.id.address_name, name);
        type(edit, R.id.address_phone, "13700000000");
        type(edit, R.id.address_address, street);
        tap(edit, "保存");
        // A valid save finishes the edit screen, and only then is it handed back; a refused save
        // leaves it open.
        if (edit.isFinishing()) {
            back(book, edit);
        }
    }

    /** Opens the area spinner and taps each area in whichever of its lists (province, city, district) shows it. */
    private static void pickArea(DetailActivity edit, String... areas) {
        // Tapping the area row opens a popup holding the province, city and district lists.
        tap(edit.findViewById(R.id.Spinnerlay1));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (String area : areas) {
            // Each area is searched for in all three lists, so the caller names areas in tap order
            // and need not say which list holds them.
            for (int id : new int[]{R.id.listView, R.id.listView2, R.id.listView3}) {
                ListView list = (ListView) popup.findViewById(id);
                for (int i = 0; i < list.getCount(); i++) {
                    if (area.equals(list.getItemAtPosition(i))) {
                        // Clicks with a null view, using the index as both position and id.
                        list.performItemClick(null, i, i);
                        // Lets the next list fill in before the next area is searched, since a
                        // pick refills the lists below it.
                        settle();
                    }
                }
            }
        }
    }

    /**
     * Climbs from the view showing the name to the first long-clickable ancestor, the row,
     * long-presses it, chooses 删除 in the menu dialog and then 确定 in the confirmation.
     */
    private static void removeByLongPress(DetailActivity list, String name) {
        View row = find(list.getWindow().getDecorView(), name);
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        tapDialog("删除");
        tapDialog("确定");
    }

    /** The text of the captcha picture that the claim screen shows. */
    private static String captcha(DetailActivity take) throws Exception {
        // Reads the private util field of the CouponsFragment shown in base_content; its getCode
        // gives the code the captcha picture shows.
        Field util = CouponsFragment.class.getDeclaredField("util");
        util.setAccessible(true);
        return ((BPUtil) util.get(take.getSupportFragmentManager().findFragmentById(R.id.base_content))).getCode();
    }

    /** The view with id in the list row that shows text. */
    private static <T extends View> T row(Activity activity, String text, int id, Class<T> type) {
        // Climbs from the view showing the text until an ancestor contains the id, then casts the
        // found view to the asked type, which fails with ClassCastException if the type is wrong.
        View view = find(activity.getWindow().getDecorView(), text);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return type.cast(view.findViewById(id));
    }

    /**
     * Extras come in key/value pairs: Integer values go in as int extras and all others as
     * strings, so open(main, "fragment_index", 22, "title", "优惠券", "store_id", "2") gives one int
     * and two string extras; an odd count runs past the array's end.
     */
    private static DetailActivity open(Activity from, Object... extras) {
        Intent intent = new Intent(from, DetailActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Lets the screen's loads finish before the caller reads it.
        settle();
        return activity;
    }
}
