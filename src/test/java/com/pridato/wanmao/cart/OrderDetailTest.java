/*
 * Robolectric tests that drive the order detail, refund, delivery tracking and evaluation screens
 * against the stub shop server. Each test signs in, places orders through the Buyer helpers or
 * direct posts, then walks from a list row into detail screens with next(). Along the way it
 * asserts on visible texts, intent extras, toasts and result codes. Server state is changed
 * mid-test through ShopServer.start() calls (shipPaidOrders, setTracking, redeemCodes), so later
 * steps see orders in their new state. Several tests end by asserting that the server's
 * plainActs() list is empty.
 */
package com.pridato.wanmao.cart;

import static com.pridato.wanmao.AppRun.await;
import static com.pridato.wanmao.AppRun.back;
import static com.pridato.wanmao.AppRun.lastToast;
import static com.pridato.wanmao.AppRun.next;
import static com.pridato.wanmao.AppRun.server;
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
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.Activity.MainActivity;
import com.pridato.wanmao.R;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ShopServer;

/** D6-D12: order details, refunds, delivery tracking, evaluation and the unused 待收货 screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    @Before
    public void setUp() {
        // Every test below sends its member and order requests to the stub that server() sets up,
        // so this must run first.
        server();
    }

    @Test
    public void physicalDetailPaysCancelsTracksAndReceives() {
        MainActivity main = signIn();
        String addressId = address(main);
        // One order is left unpaid and one is paid. Only the first shows under 待付款, which is why
        // the list is empty once it is cancelled.
        order(main, "5|1", addressId, false);
        order(main, "9|1", addressId, true);
        center(main);
        tapNth(main, "待付款", 0);
        DetailActivity unpaid = next(main);
        // Tapping a row's item_order_view opens that order's detail screen, not an action button.
        tap(row(list(unpaid), 0).findViewById(R.id.item_order_view));
        DetailActivity detail = next(unpaid);
        assertTrue(texts(detail).containsAll(asList("李四", "北京 北京市 东城区 长安街1号", "商务长袖衬衫", "在线支付（未付款）",
                "129.00", "119.00")));
        tap(detail, "去支付");
        DetailActivity pay = next(detail);
        // is_vr "0" marks the pay screen as paying a physical order; the virtual test expects "1"
        // on the same extra.
        assertEquals("0", pay.getIntent().getStringExtra("is_vr"));
        tap(pay, "支付宝");                                     // pay op of physical orders
        assertFalse(pay.isFinishing());
        // The order is cancelled from the detail screen while the pay screen is still open above
        // it. The confirmed cancel sets RESULT_OK, and back() hands that to the list, which then
        // shows zero rows.
        tap(detail, "取消订单");
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        back(unpaid, detail);
        assertEquals(0, list(unpaid).getAdapter().getCount());
        // Opens the tracking screen directly for the cancelled order's id. The order was never
        // shipped, so only the 订单尚未发货 toast is expected.
        open(28, "查看物流", "order_id", detail.getIntent().getStringExtra("order_id"));
        assertEquals("订单尚未发货", lastToast());

        // Moves the paid order into the shipped state so it appears under 待收货.
        ShopServer.start().shipPaidOrders();
        tapNth(main, "待收货", 0);
        DetailActivity sent = next(main);
        tap(row(list(sent), 0).findViewById(R.id.item_order_view));
        DetailActivity shipped = next(sent);
        ShopServer.start().setTracking(false);                // the carrier has no entries yet
        tap(shipped, "查看物流");
        // With no carrier entries, the tracking screen still shows the status, the goods name and
        // its heading.
        assertTrue(texts(next(shipped)).containsAll(asList("运输中", "星米蓝牙耳机", "物流跟踪")));
        ShopServer.start().setTracking(true);
        tap(shipped, "查看物流");
        DetailActivity track = next(shipped);
        List<String> trace = texts(track);
        assertTrue(trace.containsAll(asList("运输中", "承运公司：中通快递", "星米蓝牙耳机")));
        // Entries are listed newest first: the dispatch line must come before the earlier pickup
        // line.
        assertTrue(trace.indexOf("快件已发往【北京 北京市 东城区】") < trace.indexOf("【广西 南宁市】中通快递已揽收"));
        // findViewById returns the first match in the tree, which is the newest entry's text; only
        // that one is expected in theme_color.
        TextView newest = (TextView) track.findViewById(R.id.item_delvier_con);
        assertEquals(track.getResources().getColor(R.color.theme_color), newest.getCurrentTextColor());
        tap(shipped, "确认收货");
        assertEquals("确认收货", confirm());
        assertEquals("已确认收货", lastToast());
        assertTrue(texts(shipped).contains("评价订单"));
        tap(shipped, "评价订单");
        // Evaluation for a physical order is opened with type "0"; virtual orders use "1".
        assertEquals("0", next(shipped).getIntent().getStringExtra("type"));
        assertEquals("[]", ShopServer.start().plainActs().toString());
    }

    @Test
    public void virtualDetailShowsCodesCancelsPaysAndEvaluates() {
        MainActivity main = signIn();
        // The first virtual order is left unpaid. The second, for two units, is paid, which later
        // yields two redemption codes.
        vrOrder(main, "11", "1", false);
        vrOrder(main, "12", "2", true);
        center(main);
        // Index 1 picks the second 查看全部订单 link, whose list holds these virtual orders.
        tapNth(main, "查看全部订单", 1);
        DetailActivity orders = next(main);
        // Row 1 is the earlier, unpaid order; row 0, the later paid one, is used for codes below.
        tap(row(list(orders), 1).findViewById(R.id.item_order_view));
        DetailActivity unpaid = next(orders);
        assertTrue(texts(unpaid).containsAll(asList("双人火锅套餐券", "13800138000", "在线支付（未付款）", "88.00")));
        tap(unpaid, "去支付");
        DetailActivity pay = next(unpaid);
        assertEquals("1", pay.getIntent().getStringExtra("is_vr"));
        // The pay screen receives the order number shown on the detail screen as its pay_sn.
        assertEquals(((TextView) unpaid.findViewById(R.id.order_detail_order_num)).getText(),
                pay.getIntent().getStringExtra("pay_sn"));
        tap(unpaid, "取消订单");
        confirm();
        assertEquals("订单已取消", lastToast());
        // Cancelling a virtual order closes its own detail screen, where the physical flow instead
        // returns RESULT_OK to the list.
        assertTrue(unpaid.isFinishing());

        tap(row(list(orders), 0).findViewById(R.id.item_order_view));
        List<String> codes = texts(next(orders));
        // Both codes of the two-unit order show as unused, and a refund is still offered.
        assertTrue(codes.containsAll(asList("兑换码1", "兑换码2", "未使用", "申请退款", "电影票兑换券")));
        // Marks the codes as used. Reopening the row must then offer 评价订单 and drop 申请退款.
        ShopServer.start().redeemCodes();
        tap(row(list(orders), 0).findViewById(R.id.item_order_view));
        DetailActivity used = next(orders);
        assertTrue(texts(used).containsAll(asList("已使用", "评价订单")));
        assertFalse(texts(used).contains("申请退款"));
        tap(used, "评价订单");
        assertEquals("1", next(used).getIntent().getStringExtra("type"));
    }

    @Test
    public void refundRequestsAndTheirDetail() {
        MainActivity main = signIn();
        String addressId = address(main);
        // Two paid orders, so both rows of the 待发货 list carry a refund button.
        order(main, "5|1", addressId, true);
        order(main, "6|1", addressId, true);
        center(main);
        tapNth(main, "待发货", 0);
        DetailActivity paid = next(main);
        // Each pass opens the refund form from row i's item_order_btn3 and submits it twice. The
        // first submit, with no explanation, is rejected; the second succeeds.
        for (int i = 0; i < 2; i++) {
            tap(row(list(paid), i).findViewById(R.id.item_order_btn3));
            DetailActivity refund = next(paid);
            assertTrue(texts(refund).containsAll(asList("潮流服饰店", "退款原因：取消订单，全额退款")));
            tap(refund, "提交申请");
            assertEquals("请填写退款说明", lastToast());
            ((EditText) refund.findViewById(R.id.refund_edit)).setText("不想要了" + i);
            tap(refund, "提交申请");
            assertEquals(Activity.RESULT_OK, shadowOf(refund).getResultCode());
            back(paid, refund);
        }
        // After both requests, the rows show 退款处理中 in place of the refund button.
        assertFalse(texts(paid).contains("申请退款"));
        assertTrue(texts(paid).contains("退款处理中"));
        tapNth(main, "退款", 0);
        DetailActivity refunds = next(main);
        assertEquals(2, list(refunds).getAdapter().getCount());
        tap(row(list(refunds), 0).findViewById(R.id.item_order_view));
        DetailActivity detail = next(refunds);
        // Row 0 of the refund list is the second request, as its explanation ends in 1; it refunds
        // the full 119.00.
        assertTrue(texts(detail).containsAll(asList("退款金额：￥119.00", "待审核", "退款状态：处理中", "退款说明：不想要了1")));
        // The seller's message section stays hidden while the refund awaits review.
        assertFalse(detail.findViewById(R.id.en_refund_layout_seller_message).isShown());
        assertEquals("[]", ShopServer.start().plainActs().toString());
    }

    @Test
    public void virtualRefundRequestAndRecord() {
        MainActivity main = signIn();
        vrOrder(main, "12", "2", true);
        center(main);
        tapNth(main, "待使用", 0);
        DetailActivity orders = next(main);
        tap(row(list(orders), 0).findViewById(R.id.item_order_view));
        DetailActivity detail = next(orders);
        tap(detail, "申请退款");
        DetailActivity refund = next(detail);
        assertTrue(texts(refund).containsAll(asList("电影票兑换券", "选择退款的兑换码")));
        // Submitting before any code is ticked is rejected with a toast.
        tap(refund, "提交");
        assertEquals("请选择要退款的兑换码", lastToast());
        android.widget.LinearLayout codes = (android.widget.LinearLayout) refund.findViewById(R.id.vr_order_cancel_layout);
        // The layout holds one checkbox row per code: two, from the two-unit order.
        assertEquals(2, codes.getChildCount());
        for (int i = 0; i < 2; i++) {
            codes.getChildAt(i).findViewById(R.id.order_cancel_checkbox).performClick();
        }
        ((EditText) refund.findViewById(R.id.vr_order_cancel)).setText("行程有变");
        tap(refund, "提交");
        assertEquals("退款申请已提交", lastToast());
        // Closing the refund form leaves the detail screen with RESULT_OK for the order list.
        back(detail, refund);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        back(orders, detail);

        // Index 1 picks the second 退款 link, the one listing virtual refunds.
        tapNth(main, "退款", 1);
        DetailActivity refunds = next(main);
        tap(row(list(refunds), 0).findViewById(R.id.item_order_view));
        DetailActivity record = next(refunds);
        // The record shows the amount, the pending state, the goods with both codes counted, and
        // the reason typed above.
        assertTrue(texts(record).containsAll(asList("70.00", "待审核", "电影票兑换券", " x 2", "行程有变")));
        assertEquals(2, ((android.widget.LinearLayout) record.findViewById(R.id.refund_code_layout)).getChildCount());
    }

    @Test
    public void evaluationTakesScoresCommentPictureAndAnonymity() {
        MainActivity main = signIn();
        // A single paid order holding two goods, so the evaluation form lists both.
        order(main, "5|1,6|1", address(main), true);
        ShopServer.start().shipPaidOrders();
        // Receipt is done by direct posts rather than the UI. The order id is read from the first
        // entry of the state_send list.
        String orderId = post(main, "act", "member_order", "op", "order_list", "type", "state_send")
                .optJSONArray("datas").optJSONObject(0).optString("order_id");
        post(main, "act", "member_order", "op", "order_receive", "order_id", orderId);
        center(main);
        tapNth(main, "待评价", 0);
        DetailActivity noEval = next(main);
        tap(row(list(noEval), 0).findViewById(R.id.item_order_btn));
        DetailActivity evaluate = next(noEval);
        assertTrue(texts(evaluate).containsAll(asList("商务长袖衬衫", "碎花雪纺连衣裙", "匿名评价")));
        RatingBar score = (RatingBar) evaluate.findViewById(R.id.vr_eve_rat);
        // A zero rating must block submission before anything else is checked.
        score.setRating(0);
        tap(evaluate, "提交评价");
        assertEquals("请为商品评分", lastToast());
        score.setRating(4);
        ((EditText) evaluate.findViewById(R.id.vr_eve_edit)).setText("做工好");
        // Choosing the album option starts an activity. Its result is then fed back by hand with a
        // file URI for a local image.
        tap(evaluate.findViewById(R.id.imageView_add_bitmap));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.base_upload_album));
        Intent album = shadowOf(evaluate).getNextStartedActivity();
        shadowOf(evaluate).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/img/red.png").getAbsoluteFile())));
        android.view.ViewGroup pictures = (android.view.ViewGroup) evaluate.findViewById(R.id.linearlayout_add_bitmap);
        await(() -> pictures.getChildCount() == 2);                 // uploaded, shown beside the add button
        // Ticks the anonymity box, which is why the stored reviewer name comes back masked as
        // b***.
        evaluate.findViewById(R.id.vr_eve_check).performClick();
        tap(evaluate, "提交评价");
        assertEquals("评价成功", lastToast());
        assertTrue(evaluate.isFinishing());

        // Reads the stored review back from goods 5's evaluation list to check the content, the
        // mask and the uploaded image URL.
        JSONObject review = post(main, "act", "goods", "op", "evaluate_goods", "goods_id", "5")
                .optJSONObject("datas").optJSONArray("evaluate_goods").optJSONObject(0);
        assertEquals("b***", review.optString("geval_frommembername"));
        assertEquals("做工好", review.optString("geval_content"));
        assertTrue(review.optJSONArray("geval_image").optString(0).startsWith("http://mobile.shop.example/upload/"));
    }

    @Test
    public void unTakeScreenShowsWhenOpened() {
        // Opened directly, with no sign-in or orders placed here, the screen still lists 10 rows.
        DetailActivity unTake = open(6, "待收货");
        assertEquals(10, list(unTake).getAdapter().getCount());
    }

    /**
     * Buys virtual goods through a direct buy_step3 post with a fixed buyer phone and password.
     * pd_pay is "1" when pay is true, otherwise "0".
     */
    private static void vrOrder(Activity activity, String goodsId, String quantity, boolean pay) {
        post(activity, "act", "member_vr_buy", "op", "buy_step3", "goods_id", goodsId, "quantity", quantity,
                "buyer_phone", "13800138000", "pd_pay", pay ? "1" : "0", "password", "123456");
    }
}
