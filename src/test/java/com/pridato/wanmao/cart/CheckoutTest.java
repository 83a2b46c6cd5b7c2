/*
 * Plays a buyer through the cart, order form and payment screens against the reset stub shop,
 * starting from the launched app or from a directly built detail screen. Setup that isn't under
 * test, such as cart lines, vouchers, addresses or earlier orders, goes straight to the stub
 * through Buyer.post with the signed-in session. The steps under test are taps, and the screens
 * they start or finish are followed through next() and back(). Totals are checked as the shown
 * strings, so each field's format, with two decimals or with one, is part of what is tested.
 */
package com.pridato.wanmao.cart;

import static com.pridato.wanmao.AppRun.back;
import static com.pridato.wanmao.AppRun.find;
import static com.pridato.wanmao.AppRun.lastToast;
import static com.pridato.wanmao.AppRun.launch;
import static com.pridato.wanmao.AppRun.logIn;
import static com.pridato.wanmao.AppRun.next;
import static com.pridato.wanmao.AppRun.server;
import static com.pridato.wanmao.AppRun.signIn;
import static com.pridato.wanmao.AppRun.tap;
import static com.pridato.wanmao.AppRun.texts;
import static com.pridato.wanmao.cart.Buyer.confirm;
import static com.pridato.wanmao.cart.Buyer.list;
import static com.pridato.wanmao.cart.Buyer.open;
import static com.pridato.wanmao.cart.Buyer.post;
import static com.pridato.wanmao.cart.Buyer.row;
import static com.pridato.wanmao.cart.Buyer.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.Activity.MainActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.fragment.shopping.PayFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.ShopServer;

/** D1-D4: cart, order forms and payment, from the app's start against the stub shop. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Before
    public void setUp() {
        // The tests below rely on the seeded catalogue prices and on the reset leaving buyer with
        // an empty cart.
        server();
    }

    @Test
    public void cartSelectsCountsDeletesAndChecksOut() {
        MainActivity main = launch();
        tap(main, "购物车");
        // Without a session the cart tab toasts and starts the login screen, which logIn then
        // fills and hands back.
        assertEquals("请登录", lastToast());
        logIn(main, "buyer", "123456");

        DetailActivity shirt = open(4, "商品详情", "goods_id", "1");
        // A first tap with no spec chosen only toasts; the spec choice is then read from the
        // latest popup window.
        tap(shirt, "加入购物车");
        assertEquals("请选择规格！", lastToast());
        View spec = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(find(spec, "红色"));
        tap(find(spec, "M"));
        // Raises the quantity to two before adding, which the later totals depend on.
        tap(find(spec, "＋"));
        tap(spec.findViewById(R.id.detail_spec_btn_addcar));
        assertEquals("已加入购物车", lastToast());
        // Goods 9 is added with a single tap, which puts a second shop's line into the cart.
        tap(open(4, "商品详情", "goods_id", "9"), "加入购物车");

        // Leaving the cart tab and showing it again makes it load both new lines.
        tap(main, "首页");
        tap(main, "购物车");
        assertTrue(texts(main).containsAll(asList("潮流服饰店", "纯棉圆领T恤", "官方数码旗舰店", "星米蓝牙耳机")));
        ListView list = list(main);
        tap(row(list, 0).findViewById(R.id.car_box));
        tap(row(list, 1).findViewById(R.id.car_box));
        // Row 0 is the shirt at 59 with quantity 2 and row 1 is at 199, so 2 × 59 + 199 = 317.
        assertEquals("317.00", text(main, R.id.car_bottom_price));
        assertEquals("结算（2）", text(main, R.id.car_bottom_button));
        tap(row(list, 1).findViewById(R.id.car_add));
        // One more of row 1 adds 199: 317 + 199 = 516.
        assertEquals("516.00", text(main, R.id.car_bottom_price));
        tap(row(list, 0).findViewById(R.id.car_min));
        tap(row(list, 0).findViewById(R.id.car_min));          // not below one
        // Only the first minus counts: 516 − 59 = 457, with the shirt left at quantity 1.
        assertEquals("457.00", text(main, R.id.car_bottom_price));

        // Deleting asks through the app's confirm dialog; confirm() reads its message and accepts
        // it.
        tap(row(list, 1).findViewById(R.id.item_car_del));
        assertEquals("您真的要删除此订单吗？", confirm());
        assertEquals("已从购物车删除", lastToast());
        assertEquals(1, list.getAdapter().getCount());
        // Select-all picks the one remaining line, and the button then counts it as 结算（1）.
        tap(main.findViewById(R.id.car_bottom_checkbox));
        tap(main, "结算（1）");
        DetailActivity form = next(main);
        // Checkout from the cart passes ifcart 1 and cart_id entries in the id|num form, here the
        // shirt line at quantity 1.
        assertEquals("1", form.getIntent().getStringExtra("ifcart"));
        assertTrue(form.getIntent().getStringExtra("cart_id").endsWith("|1"));
        // With no address yet, the form asks for one; the line price shows here as 59.0.
        assertTrue(texts(form).containsAll(asList("填写订单", "潮流服饰店", "59.0", "请选择收货地址")));
        assertEquals("[]", ShopServer.start().plainActs().toString());
    }

    @Test
    public void orderFormTakesAddressVoucherAndBalance() {
        MainActivity main = signIn();
        // The cart lines and the voucher are set up by direct requests, not by taps.
        post(main, "act", "member_cart", "op", "cart_add", "goods_id", "5", "quantity", "1");
        post(main, "act", "member_cart", "op", "cart_add", "goods_id", "10", "quantity", "1");
        post(main, "act", "member_voucher", "op", "voucherexchange_save", "vid", "1");
        tap(main, "购物车");
        tap(main.findViewById(R.id.car_bottom_checkbox));
        tap(main, "结算（2）");
        DetailActivity form = next(main);
        assertEquals("168.00", text(form, R.id.edit_order_txt_total_price));   // goods less mansong
        tap(form, "提交订单");
        // Submitting before any address exists is refused with a toast.
        assertEquals("地址不存在", lastToast());

        // A home address (李四) and a pickup address (王五) now exist for the picker's two tabs.
        Buyer.address(main);
        post(main, "act", "member_address", "op", "delivery_add", "true_name", "王五", "mob_phone", "13900000001",
                "area_id", "59", "dlyp_id", "1");
        pickAddress(form, "收货地址", "李四");
        // Delivery adds freight: 168 + 10 = 178.
        assertEquals("178.00", text(form, R.id.edit_order_txt_total_price));   // freight 10 under 99
        // The first 不使用 on the form opens a list dialog of the vouchers that can be used.
        Buyer.tapNth(form, "不使用", 0);
        AlertDialog vouchers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("服饰店满减券（满99.00减10.00）", vouchers.getListView().getAdapter().getItem(0));
        shadowOf(vouchers.getListView()).performItemClick(0);
        // The 满99减10 voucher applies because the goods come to at least 99: 178 − 10 = 168.
        assertEquals("168.00", text(form, R.id.edit_order_txt_total_price));
        pickAddress(form, "自提地址", "王五");
        assertTrue(texts(form).contains("广东 广州市 天河区 天河路自提点"));
        // 168 for the goods less the 10 voucher gives 158.
        assertEquals("158.00", text(form, R.id.edit_order_txt_total_price));   // pickup: no freight, voucher kept

        CheckBox balance = (CheckBox) form.findViewById(R.id.edit_order_box);
        // Tapping the balance box alone does not check it; it stays off until the pay password is
        // confirmed.
        tap(balance);
        assertFalse(balance.isChecked());
        ((EditText) form.findViewById(R.id.edit_order_av_p_edit)).setText("654321");
        tap(form.findViewById(R.id.edit_order_av_p_btn));
        // A wrong password toasts and leaves the box off.
        assertEquals("支付密码错误", lastToast());
        assertFalse(balance.isChecked());
        ((EditText) form.findViewById(R.id.edit_order_av_p_edit)).setText("123456");
        tap(form.findViewById(R.id.edit_order_av_p_btn));
        assertTrue(balance.isChecked());
        tap(form, "提交订单");
        // A placed order finishes the form with RESULT_OK; back() then hands that result to the
        // main screen's cart, which reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
        back(main, form);
        assertTrue(texts(main).contains("亲，暂无数据哟~"));                  // the cart was ordered
        // From its eighth character on, the balance text holds the amount left after this order
        // was paid from it, read here through a buy_step1 request.
        assertEquals("342.00", post(main, "act", "member_buy", "op", "buy_step1", "ifcart", "0", "cart_id", "9|1")
                .optJSONObject("datas").optString("available_predeposit_text").substring(7));
    }

    @Test
    public void virtualOrderFormTakesPhoneAndQuantity() {
        MainActivity main = signIn();
        DetailActivity hotpot = open(4, "商品详情", "goods_id", "11");
        // 立即抢购 on goods 11 opens the virtual order form without going through the cart.
        tap(hotpot, "立即抢购");
        DetailActivity form = next(hotpot);
        tap(form, "－");                                          // not below one
        assertEquals("1", text(form, R.id.car_num_edt));
        tap(form, "＋");
        // Quantity 2 at 88.0 each gives 176.0; this field shows one decimal.
        assertEquals("176.0", text(form, R.id.edit_vr_order_txt_total_price));
        tap(form, "提交订单");
        // The phone that receives the redeem code is required before submit.
        assertEquals("请填写接收兑换码的手机号", lastToast());
        ((EditText) form.findViewById(R.id.edit_vr_order_phone_edit)).setText("13800138000");
        tap(form, "提交订单");
        DetailActivity pay = next(form);
        // The payment screen is started with is_vr 1 for a virtual order.
        assertEquals("1", pay.getIntent().getStringExtra("is_vr"));
        assertTrue(texts(pay).containsAll(asList("请选择支付方式", "支付宝")));
        tap(pay, "支付宝");                                       // the billing stand-in answers unpaid
        assertFalse(pay.isFinishing());

        DetailActivity tickets = open(4, "商品详情", "goods_id", "12");
        tap(tickets, "立即抢购");
        DetailActivity form2 = next(tickets);
        ((EditText) form2.findViewById(R.id.edit_vr_order_phone_edit)).setText("13800138001");
        // Goods 12 is paid from the balance: the box, then the password, then submit.
        tap(form2.findViewById(R.id.edit_order_box));
        ((EditText) form2.findViewById(R.id.edit_order_av_p_edit)).setText("123456");
        tap(form2.findViewById(R.id.edit_order_av_p_btn));
        tap(form2, "提交订单");
        assertEquals(Activity.RESULT_OK, shadowOf(form2).getResultCode());
        assertNull(shadowOf(form2).getNextStartedActivity());     // paid: no payment screen
        // One each: the unpaid order counts as new and the one paid from the balance counts as
        // paid.
        assertEquals(1, vrOrders(main, "state_new"));
        assertEquals(1, vrOrders(main, "state_pay"));
        assertEquals("[]", ShopServer.start().plainActs().toString());
    }

    @Test
    public void onlineSubmitClosesFormPaidOrNot() {
        MainActivity main = signIn();
        // An address and a cart line of goods 9 exist before the form opens, so its submit goes
        // through.
        Buyer.address(main);
        post(main, "act", "member_cart", "op", "cart_add", "goods_id", "9", "quantity", "1");
        tap(main, "购物车");
        tap(main.findViewById(R.id.car_bottom_checkbox));
        tap(main, "结算（1）");
        DetailActivity form = next(main);
        tap(form, "提交订单");
        DetailActivity pay = next(form);
        // Cart orders reach the payment screen with is_vr 0.
        assertEquals("0", pay.getIntent().getStringExtra("is_vr"));
        tap(pay, "支付宝");
        assertFalse(pay.isFinishing());                           // the billing stand-in answers unpaid
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());                           // the order is placed once
        // The main cart reloads empty once the form's result arrives, since its line was ordered.
        back(main, form);
        assertTrue(texts(main).contains("亲，暂无数据哟~"));
        ((PayFragment) pay.getSupportFragmentManager().getFragments().get(0)).result(9000);   // Alipay's paid answer
        // Only the paid answer finishes the payment screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
        assertEquals("[]", ShopServer.start().plainActs().toString());
    }

    @Test
    public void cartAfterFailedLoadSoldOutLineAndFreightCents() {
        MainActivity main = launch();
        // The stub is stopped while the app runs, so the cart's first load meets no server.
        ShopServer.start().stop();
        tap(main, "购物车");                                      // the first cart request fails
        assertEquals("网络连接异常", lastToast());
        // server() brings the stub back reset, with freight set to 12.5 for the rest of the test.
        server().setFreight(12.5);
        tap(main, "首页");
        tap(main, "购物车");                                      // shown again with no cart yet
        tap(main, "个人中心");
        logIn(main, "buyer", "123456");
        String addressId = Buyer.address(main);
        post(main, "act", "member_cart", "op", "cart_add", "goods_id", "3", "quantity", "1");
        post(main, "act", "member_cart", "op", "cart_add", "goods_id", "10", "quantity", "1");
        // Ordering 8 of goods 3 directly sells out the cart's T恤 line, so only goods 10 can be
        // selected.
        Buyer.order(main, "3|8", addressId, false);               // the cart's T恤 sold out
        // fragment_index 16 opens the cart as a detail screen of its own.
        DetailActivity cart = open(16, "购物车");
        tap(cart.findViewById(R.id.car_bottom_checkbox));
        // Only the goods 10 line counts: 49.00.
        assertEquals("49.00", text(cart, R.id.car_bottom_price));
        tap(cart, "结算（1）");
        DetailActivity form = next(cart);
        assertEquals("12.5", text(form, R.id.item_edit_order_txt_price_ver));
        // 49.00 + 12.5 freight = 61.50; the freight field shows 12.5 as it is, and the total shows
        // two decimals.
        assertEquals("61.50", text(form, R.id.edit_order_txt_total_price));
    }

    private static int vrOrders(Activity activity, String type) {
        // Counts the buyer's virtual orders in one state through the stub's order list.
        return post(activity, "act", "member_order", "op", "order_list", "column", "vr_order_list", "type", type)
                .optJSONArray("datas").length();
    }

    /** Picks an address on the address screen the order form opens (ischange 0). */
    private static void pickAddress(DetailActivity form, String tab, String name) {
        tap(form.findViewById(R.id.edit_order_address_relatlayout));
        DetailActivity picker = next(form);
        // The picker must be started with ischange 0; picking a name ends it, and back() hands the
        // choice to the form.
        assertEquals("0", picker.getIntent().getStringExtra("ischange"));
        tap(picker, tab);
        tap(picker, name);
        back(form, picker);
    }
}
