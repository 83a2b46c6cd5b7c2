/*
 * Tests the goods detail screens against the stub shop: the shown data, unfolding promotions, the
 * spec parameters, the body in a WebView, the picture viewer, the spec popup with quantity and
 * cart, buy now for physical and virtual goods, favouriting and sharing. Most tests start signed
 * out with launch; when an action answers with the login prompt, the login screen it opened is
 * taken with next and completed by the local signIn, after which the same popup control or button
 * is tapped again. tapIn climbs from a text to its clickable parent in the popup, and shownPage
 * finds the pager page in view.
 */
package com.pridato.wanmao.shop;

import static com.pridato.wanmao.AppRun.find;
import static com.pridato.wanmao.AppRun.lastToast;
import static com.pridato.wanmao.AppRun.launch;
import static com.pridato.wanmao.AppRun.next;
import static com.pridato.wanmao.AppRun.server;
import static com.pridato.wanmao.AppRun.tap;
import static com.pridato.wanmao.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.Activity.MainActivity;
import com.pridato.wanmao.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B6 goods detail, B7 spec and add to cart, B8 buy now, B9 favourite, B10 share, B11 pictures. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Before
    public void setUp() {
        server();
    }

    @Test
    public void detailShowsTheGoodsAndOpensPicturesAndRecommendations() throws Exception {
        MainActivity main = launch();
        tap(main, "纯棉圆领T恤");
        DetailActivity goods = next(main);
        // The detail shows stock, sales and favourite counts, the seller line, the review summary,
        // a review and a recommended goods.
        assertTrue(texts(goods).containsAll(Arrays.asList("纯棉圆领T恤", "透气舒适 百搭", "59.00", "库存：20",
                "销量：35", "收藏：5", "本商品由潮流服饰店发货并提供售后支持", "好评率  33%   已有3人评论",
                "面料很舒服，尺码标准", "潮流服饰店", "商务长袖衬衫")));
        tap(goods, "赠品");                                       // promotion rows unfold
        assertTrue(texts(goods).containsAll(Arrays.asList("棉袜", " X 1", "满100.00减10.00", "还送帆布袋")));
        tap(goods, "规格参数");
        // The spec line is matched with its run of padding spaces exactly.
        assertTrue(texts(goods).contains("材质         纯棉"));
        tap(goods, "图文详情");
        WebView body = (WebView) goods.findViewById(R.id.good_detail_webview);
        // The body is loaded through loadDataWithBaseURL, so its HTML is read from the shadow.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("100%纯棉面料"));

        tap(shownPage((ViewPager) goods.findViewById(R.id.detail_view_pager)));   // B11
        DetailActivity pictures = next(goods);
        // The picture viewer gets both picture URLs and counts from 1/2.
        assertEquals(2, pictures.getIntent().getStringArrayExtra("urls").length);
        assertTrue(texts(pictures).contains("1/2"));
        ((ViewPager) pictures.findViewById(R.id.picturepreview_viewPager)).setCurrentItem(1);
        assertTrue(texts(pictures).contains("2/2"));
        tap(pictures.findViewById(R.id.picturepreview_back));
        assertTrue(pictures.isFinishing());

        tap(goods, "商务长袖衬衫");                               // recommendation
        assertTrue(texts(next(goods)).contains("免烫 修身"));

        tap(main, "星米智能手机X");                                // own shop, no promotions
        goods = next(main);
        assertTrue(texts(goods).containsAll(Arrays.asList("1999.00", "本商品由官方直营店发货并提供售后支持",
                "好评率  100%   已有2人评论", "运行流畅，拍照清晰")));
        // The own-shop goods has no promotion rows to unfold.
        assertFalse(texts(goods).contains("赠品"));
        tap(shownPage((ViewPager) goods.findViewById(R.id.detail_view_pager)));
        assertTrue(texts(next(goods)).contains("1/2"));
    }

    @Test
    public void pictureViewerDeletesThePictureShown() {
        String[] urls = {"http://mobile.shop.example/img/banner1.png", "http://mobile.shop.example/img/banner2.png"};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("fragment_index", 43).putExtra("urls", urls).putExtra("op_r", true);
        DetailActivity pictures = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ((ViewPager) pictures.findViewById(R.id.picturepreview_viewPager)).setCurrentItem(1);
        assertTrue(texts(pictures).contains("2/2"));
        // Deleting returns the URL of the page in view under delUri.
        tap(pictures.findViewById(R.id.picturepreview_del));
        assertEquals(urls[1], shadowOf(pictures).getResultIntent().getStringExtra("delUri"));
    }

    @Test
    public void specAndQuantityThenAddToCartAsksLoginWhenSignedOut() {
        MainActivity main = launch();
        tap(main, "纯棉圆领T恤");
        DetailActivity goods = next(main);
        tap(goods, "加入购物车");                                  // no spec chosen yet
        assertEquals("请选择规格！", lastToast());
        // A missing spec opens the spec popup on top of the toast.
        PopupWindow spec = popup();
        assertTrue(spec.isShowing());
        tapIn(spec, "红色");
        tapIn(spec, "M");
        // Two ＋ taps raise the quantity from 1 to 3, which the summary line then shows with both
        // spec values.
        tapIn(spec, "＋");
        tapIn(spec, "＋");
        assertEquals("已选\"红色\"\"M\" \"数量：3 \"", text(goods, R.id.good_detail_spec_select));
        assertEquals(3, ((ViewGroup) goods.findViewById(R.id.sale_layout2)).getChildCount());

        tapIn(spec, "加入购物车");                                 // signed out
        assertEquals("请登录", lastToast());
        // The login screen the cart tap opened is completed, and the popup is used again.
        signIn(next(goods));
        tapIn(spec, "加入购物车");
        assertEquals("已加入购物车", lastToast());

        tapIn(spec, "蓝色");                                       // blue L: another item, sold out
        tapIn(spec, "L");
        // Blue L has its own price and zero stock, so adding it is refused.
        assertEquals("￥65.00", ((TextView) spec.getContentView().findViewById(R.id.price)).getText().toString());
        assertEquals("库存：0", text(goods, R.id.goods_storage));
        assertEquals(3, ((ViewGroup) goods.findViewById(R.id.sale_layout2)).getChildCount());
        tapIn(spec, "加入购物车");
        assertEquals("库存不足", lastToast());
    }

    @Test
    public void buyNowOpensThePhysicalOrVirtualOrderForm() throws Exception {
        MainActivity main = launch();
        tap(main, "星米智能手机X");
        DetailActivity phone = next(main);
        tap(phone, "请选择规格、数量");
        PopupWindow spec = popup();
        tapIn(spec, "立即购买");                                   // no spec chosen yet
        assertEquals("请选择规格！", lastToast());
        tapIn(spec, "蓝色");
        tapIn(spec, "立即购买");                                   // signed out
        assertEquals("请登录", lastToast());
        // Tapped while signed out only to open the login screen again.
        tapIn(spec, "加入购物车");
        signIn(next(phone));
        tapIn(spec, "＋");
        tapIn(spec, "立即购买");
        // Buy now for physical goods opens the order form with the chosen item, ifcart "0" and the
        // server's answer passed along as datas.
        DetailActivity order = next(phone);
        assertEquals(34, order.getIntent().getIntExtra("fragment_index", -1));
        assertEquals("填写订单", order.getIntent().getStringExtra("title"));
        assertEquals("8|2", order.getIntent().getStringExtra("cart_id"));
        assertEquals("0", order.getIntent().getStringExtra("ifcart"));
        assertEquals(200, new JSONObject(order.getIntent().getStringExtra("datas")).getInt("code"));

        tap(main, "双人火锅套餐券");                                // virtual goods
        DetailActivity voucher = next(main);
        tap(voucher, "立即抢购");
        // The virtual goods' form is checked from the started intent, with the car_id key as it
        // stands.
        Intent form = shadowOf(voucher).getNextStartedActivity();
        assertEquals(36, form.getIntExtra("fragment_index", -1));
        assertEquals("11", form.getStringExtra("car_id"));
        assertEquals("1", form.getStringExtra("quantity"));
    }

    @Test
    public void favouriteAndShareTheGoods() {
        MainActivity main = launch();
        tap(main, "纯棉圆领T恤");
        DetailActivity goods = next(main);
        tap(goods, "收藏");                                         // signed out
        assertEquals("请登录", lastToast());
        signIn(next(goods));
        tap(goods, "收藏");
        assertEquals("收藏成功", lastToast());
        // Favouriting raises the shown count from 5 to 6 and cancelling lowers it back to 5.
        assertEquals("收藏：6", text(goods, R.id.goods_collect));
        tap(goods, "收藏");
        assertEquals("已取消收藏", lastToast());
        assertEquals("收藏：5", text(goods, R.id.goods_collect));

        tap(goods.findViewById(R.id.base_top_bar_right2));           // B10 share
        Intent chooser = shadowOf(goods).getNextStartedActivity();
        // The share opens a chooser whose EXTRA_INTENT holds the share intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the goods subtitle, a newline and the goods page link with goods_id
        // 1.
        assertEquals("透气舒适 百搭\nhttp://mobile.shop.example/index.php?act=goods&op=goods_detail&goods_id=1",
                share.getStringExtra(Intent.EXTRA_TEXT));

        tap(main, "碎花雪纺连衣裙");                                 // second goods, signed in now
        goods = next(main);
        tap(goods, "收藏");
        assertEquals("收藏：1", text(goods, R.id.goods_collect));
        tap(goods.findViewById(R.id.base_top_bar_right2));
        share = shadowOf(goods).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("碎花雪纺连衣裙", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static PopupWindow popup() {
        // The newest popup window of the app, which is the spec popup here.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the view showing text in the popup, or its nearest clickable parent. */
    private static void tapIn(PopupWindow popup, String text) {
        // Climbs from the view showing the text to the nearest clickable ancestor and taps it.
        View view = find(popup.getContentView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in as the seeded member on the login screen that the app opened. */
    private static void signIn(DetailActivity login) {
        // Checks the screen is the login screen before typing the seeded member's name and
        // password.
        assertEquals("登录", text(login, R.id.base_top_bar_title));
        ((EditText) login.findViewById(R.id.register_edit_phone)).setText("buyer");
        ((EditText) login.findViewById(R.id.register_edit_pwd)).setText("123456");
        tap(login.findViewById(R.id.login_btn));
        // A good login finishes the screen, so the caller can tap again.
        assertTrue(login.isFinishing());
    }

    /** The page view that the pager shows. */
    private static View shownPage(ViewPager pager) {
        // The page in view is the child whose left edge equals the pager's scroll offset; its
        // image view is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.viewpager_item_imageview_effect);
            }
        }
        // No child aligns with the scroll offset, so no page is fully in view.
        throw new AssertionError("no page shown");
    }
}
