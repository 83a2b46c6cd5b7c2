/*
 * Robolectric tests of the order lists: paging, reuse of row views during scrolling, reloading the
 * next page after a network drop, and the action buttons each kind of row offers. Orders are
 * created through the Buyer helpers and direct posts against the stub server started before each
 * test. Screens are then entered from the member center with tapNth and next(). Each step's
 * toasts, dialogs and list counts are asserted before the next screen is opened.
 */
package com.pridato.wanmao.cart;

import static com.pridato.wanmao.AppRun.back;
import static com.pridato.wanmao.AppRun.lastToast;
import static com.pridato.wanmao.AppRun.next;
import static com.pridato.wanmao.AppRun.server;
import static com.pridato.wanmao.AppRun.settle;
import static com.pridato.wanmao.AppRun.signIn;
import static com.pridato.wanmao.AppRun.tap;
import static com.pridato.wanmao.AppRun.texts;
import static com.pridato.wanmao.cart.Buyer.address;
import static com.pridato.wanmao.cart.Buyer.center;
import static com.pridato.wanmao.cart.Buyer.confirm;
import static com.pridato.wanmao.cart.Buyer.list;
import static com.pridato.wanmao.cart.Buyer.open;
import static com.pridato.wanmao.cart.Buyer.order;
import static com.pridato.wanmao.cart.Buyer.post;
import static com.pridato.wanmao.cart.Buyer.row;
import static com.pridato.wanmao.cart.Buyer.tapNth;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.Activity.MainActivity;
import com.pridato.wanmao.R;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ShopServer;

/** D5-D12: order lists, order details, refunds, delivery tracking and evaluation. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() {
        server();
    }

    @Test
    public void orderListPagesAndKeepsEachRowsButtons() {
        MainActivity main = signIn();
        String addressId = address(main);
        // Twelve orders of the same goods are placed, so the list must page: the first page is
        // expected to hold 10.
        for (int i = 0; i < 12; i++) {
            order(main, "10|1", addressId, i >= 8);       // 8 older unpaid, 4 newer paid
        }
        center(main);
        tap(main.findViewById(R.id.memer_order_title));    // 实物订单: 查看全部订单
        DetailActivity all = next(main);
        ListView list = list(all);
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(texts(all).containsAll(asList("待发货", "申请退款")));
        // Each scroll is followed by a one-second idle of the main looper, so the list lays out
        // the rows it has scrolled to.
        for (int k = 0; k < 4; k++) {                      // scrolled down to older, unpaid orders
            list.smoothScrollBy(300, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(Buyer.texts(list).contains("待付款"));
        // Row views are recycled from paid rows, so each visible row must show 去支付 exactly when it
        // is 待付款. The row's texts are the failure message.
        for (int i = 0; i < list.getChildCount(); i++) {    // rows shown in views that paid rows had
            List<String> row = Buyer.texts(list.getChildAt(i));
            assertEquals(row.toString(), row.contains("待付款"), row.contains("去支付"));
        }
        ConnectivityManager net = (ConnectivityManager) all.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each pass jumps to the top, then to row 9, to trigger loading the next page. The first
        // pass runs with no active network and the second with the saved network info. Only after
        // both passes are all 12 rows expected.
        for (NetworkInfo info : new NetworkInfo[]{null, net.getActiveNetworkInfo()}) {   // offline first
            shadowOf(net).setActiveNetworkInfo(info);
            list.setSelection(0);
            settle();
            list.setSelection(9);                           // the end of the list loads page 2
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            settle();
        }
        assertEquals(12, list.getAdapter().getCount());

        tapNth(main, "待评价", 0);                          // its tabs by kind
        DetailActivity noEval = next(main);
        // The 待评价 screen carries tabs for both order kinds.
        assertTrue(texts(noEval).containsAll(asList("实物订单", "虚拟订单")));
    }

    @Test
    public void orderRowsPayCancelRefundTrackReceiveEvaluate() {
        MainActivity main = signIn();
        String addressId = address(main);
        // Adds a pickup address (dlyp_id set) and reads its id from the dlyp_type 1 address list.
        // The third order uses it.
        post(main, "act", "member_address", "op", "delivery_add", "true_name", "王五", "mob_phone", "13900000001",
                "area_id", "59", "dlyp_id", "1");
        String pickupId = post(main, "act", "member_address", "op", "address_list", "dlyp_type", "1")
                .optJSONObject("datas").optJSONArray("address_list").optJSONObject(0).optString("address_id");
        // Two unpaid orders, then one paid pickup order and one paid ordinary order.
        order(main, "5|1", addressId, false);
        order(main, "9|1", addressId, false);
        order(main, "6|1", pickupId, true);
        order(main, "10|1", addressId, true);
        center(main);
        tapNth(main, "待付款", 0);
        DetailActivity unpaid = next(main);
        // On an unpaid row, item_order_btn opens the pay screen and item_order_btn3 cancels. The
        // cancel leaves one unpaid row.
        tap(row(list(unpaid), 0).findViewById(R.id.item_order_btn));
        DetailActivity pay = next(unpaid);
        assertEquals("0", pay.getIntent().getStringExtra("is_vr"));
        assertTrue(pay.getIntent().getStringExtra("pay_sn").startsWith("P"));
        tap(row(list(unpaid), 1).findViewById(R.id.item_order_btn3));
        assertEquals("亲，您真的要取消此订单吗？", confirm());
        assertEquals("订单已取消", lastToast());
        assertEquals(1, list(unpaid).getAdapter().getCount());

        tapNth(main, "待发货", 0);
        DetailActivity paid = next(main);
        // Row 1 is the pickup order, placed before the last one. Its code button opens the 查看自提码
        // dialog, and its btn3 opens a refund.
        View pickupRow = row(list(paid), 1);
        tap(pickupRow.findViewById(R.id.item_order_code_btn));
        assertEquals("查看自提码", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.base_dialog_title)).getText().toString());
        tap(pickupRow.findViewById(R.id.item_order_btn3));
        assertEquals("申请退款", next(paid).getIntent().getStringExtra("title"));

        ShopServer.start().shipPaidOrders();
        tapNth(main, "待收货", 0);
        DetailActivity sent = next(main);
        assertEquals(2, list(sent).getAdapter().getCount());
        // On a shipped row, btn1 opens tracking and btn asks to confirm receipt. Receipt removes
        // the row, leaving one.
        tap(row(list(sent), 0).findViewById(R.id.item_order_btn1));
        assertEquals("查看物流", next(sent).getIntent().getStringExtra("title"));
        tap(row(list(sent), 0).findViewById(R.id.item_order_btn));
        assertEquals("确认收货", confirm());
        assertEquals("已确认收货", lastToast());
        assertEquals(1, list(sent).getAdapter().getCount());
        tapNth(main, "待评价", 0);
        DetailActivity noEval = next(main);
        // The received order now waits under 待评价, and its evaluation screen opens as a physical
        // one (type "0").
        tap(row(list(noEval), 0).findViewById(R.id.item_order_btn));
        DetailActivity evaluate = next(noEval);
        assertEquals("0", evaluate.getIntent().getStringExtra("type"));
        assertTrue(texts(evaluate).contains("速能快充充电器"));
    }
}
