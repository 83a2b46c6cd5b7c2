/*
 * Shows one product's detail page. It reads a goods id from the host activity's intent and fetches
 * that product's record over the network. Once loading finishes, it fills the page from that JSON
 * and builds a spec-picker popup. The record is kept in mData, and initPop and selectId read it
 * again, so both may run only after mData is set. Spec button clicks fill spec_id and spec_str,
 * and selectId turns the chosen keys into a concrete goods id whose refetch updates price and
 * stock. car_id, car_num and goods_store are the shared state that addCar, postPay and buyVr send
 * or check, and isCollect tracks the favourite toggle done by postFavorites.
 */
package com.pridato.wanmao.fragment.classify.goodslist.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridato.wanmao.Activity.BaseActivity;
import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.GridReplyAdapter;
import com.pridato.wanmao.fragment.shopping.EditOrderFragment;
import com.pridato.wanmao.fragment.shopping.EditVrOrderFragment;
import com.pridato.wanmao.global.MyGlobal;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.obsalor.library_main.widget.CursorViewPager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.ViewPagerAdapter;
import org.elnetra.utils.common.CursorPageChangeListener;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.MeasureHeightGirdView;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * 商品详情页
 */
public class GoodDetailFragment1 extends LoadingFragment {

    /**
     * Inflated page view; paddingData and several click handlers find their views inside it, so it
     * is set in onLoadingCreateView before any data is drawn.
     */
    View root;
    /**
     * Price label inside the popup, not on the page; initPop sets it from the base record and
     * selectId's refetch rewrites it for the chosen spec combination.
     */
    TextView price_txt;
    /**
     * Page label bound in paddingData; selectId writes the joined spec key into it, and
     * setselectStr then replaces that with the readable summary.
     */
    TextView spec_selectTxt;
    /**
     * Both arrays hold one slot per spec group, indexed by the group's position in spec_name; a
     * slot stays null until a button in that group is clicked.
     */
    String[] spec_str;//显示被选择的规格
    String[] spec_id;//寻找ID用的id
    /**
     * Spec picker; it stays null until initPop runs, which is why every place that shows it checks
     * for null first.
     */
    PopupWindow popupWindow;
    ImageView goods_icon_image;
    TextView serial_txt;
    WebView webview;
    /**
     * Goods id of the concrete item to buy or add. With no specs it is the base goods_id;
     * otherwise it is the id looked up from the chosen combination. Null or empty means nothing is
     * chosen yet.
     */
    String car_id;
    /**
     * Kept as text because it is copied straight from the quantity label and sent as-is in cart
     * and order requests.
     */
    String car_num = "1";//购物车数目
    int goods_store;//商品库存，如果为0 不加入购物车
    /**
     * Spec buttons keyed as "group_index". For example, "1_2" is the third value of the second
     * group; clearBtnSta splits on the underscore to reset one group.
     */
    Map<String, Button> btn_view = new HashMap<>();
    LinearLayout goods_attrs_layout;
    /**
     * The product's is_virtual string, set in paddingData. "0" gets the cart and normal checkout
     * paths, while "1" gets the direct order path.
     */
    String isV;
    TextView addCarLayout;
    ImageView favor_icon;
    /**
     * Mirrors whether the product is a favourite. It picks which request the heart click sends and
     * is changed only when the server confirms.
     */
    boolean isCollect = false;
    String goods_id;

    /**
     * Intent extra key for the goods id; the recommendation list reopens this same screen with it.
     */
    public static final String GOOD_ID = "goods_id";
    public GoodDetailFragment1() {
        super(false);
    }

    /**
     * The first successful detail reply. initPop and selectId read the spec names, values and the
     * spec_list lookup from it.
     */
    JsonBaseBean mData;

    /**
     * Casts the host to BaseActivity to reach its top bar, so this fragment must be hosted by one;
     * the share icon is added before the base view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((BaseActivity) getActivity()).getTopBar().getOperationRightView2(R.mipmap.share, new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Inflates the page and wires only handlers that need no product data; everything that depends
     * on the record is wired later in paddingData.
     */
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_good_detail_fragment1,
                null, false);
        webview = (WebView) root.findViewById(R.id.good_detail_webview);
        goods_attrs_layout = (LinearLayout) root.findViewById(R.id.goods_attr_layout);

        TextView attrs = (TextView) root.findViewById(R.id.goods_attr);
        // This tab and show_detail below are a pair: each keeps exactly one of the attribute list
        // and the HTML body visible.
        attrs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goods_attrs_layout.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
            }
        });

        TextView show_detail = (TextView) root.findViewById(R.id.show_detail);
        show_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goods_attrs_layout.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);
            }
        });

        View favoritesLayout = root.findViewById(R.id.favorites);
        favor_icon = (ImageView) root.findViewById(R.id.favorites_icon);
        // Toggles the favourite: when isCollect is true the click asks to remove it, otherwise to
        // add it. The icon flips only in postFavorites' success path.
        favoritesLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isCollect == true) {  //已收藏
                    postFavorites("favorites_del");
                } else { //点击之后收藏 添加
                    postFavorites("favorites_goods_add");
                }
            }
        });

        View toCarLayout = root.findViewById(R.id.to_car);
        toCarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cart in DetailActivity by passing the cart index as fragment_index
                // together with a title.
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "购物车");
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CAR);
                startActivity(intent);
            }
        });

        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The goods id comes from the activity's intent, so the host must be started with the
        // GOOD_ID extra. It is kept for the no-spec case, favourites and the review screen.
        goods_id = getActivity().getIntent().getStringExtra(GOOD_ID);
        requestDatas(goods_id, new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask
                    .ReadDataType dataType) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                // Status 200 with an empty error counts as success. A 200 reply that carries an
                // error text is dropped silently, while any other status shows its error text.
                if (baseBean.getRet() == 200) {
                    if (baseBean.getError() == null || "".equals(baseBean.getError())) {
                        // Stored before any view is built because initPop, and later selectId,
                        // read the record back from this field.
                        mData = baseBean;

                        // The page is drawn only when loadingWithAnimationContent returns true;
                        // otherwise this reply is stored but not shown.
                        if (GoodDetailFragment1.this.loadingWithAnimationContent()) {
                            // paddingData must run before initPop: it sets isV, which initPop
                            // reads at once for the buy and cart buttons, and it binds
                            // spec_selectTxt.
                            paddingData(baseBean);
                            initPop();
                        }
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        });
    }

    /**
     * Sends one network-only GET with act=goods, op=goods_detail and the given id, then hands the
     * parsed JsonBaseBean to the callback. It is used both for the page's goods id and for a
     * chosen spec combination's id.
     */
    private void requestDatas(String id, SimpleTask.GetTaskCallBack back) {
        NetGetTask task = new NetGetTask(getActivity());
        Map map = RequestObject.getParamsMap(getActivity());
        map.put("act", "goods");
        map.put("op", "goods_detail");
        map.put("goods_id", id);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", map);
        task.doTask(object, new JsonBaseBean(),
                "", back, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the button references so the map no longer holds views once the fragment is
        // destroyed.
        btn_view.clear();
    }

    //被点击后重新更新价格显示和购物车ID
    private void selectId() {
        // Clears car_id and goods_store first. If the combination is not in spec_list, cart and
        // buy then see no selection and zero stock.
        car_id = "";
        goods_store = 0;
        // spec_list maps a joined key of spec value keys to the goods id of that concrete item.
        JSONObject object = mData.getJsonData()
                .optJSONObject("datas")
                .optJSONObject("spec_list");
        String str = "";
        // A TreeMap sorts the chosen keys as strings and folds duplicates, so the joined key does
        // not depend on group order. For example, spec_id {"12", null, "5"} gives the keys "12"
        // and "5" in string order.
        Map<String, String> map = new TreeMap<>();
        for (int a = 0; a < spec_id.length; a++) {
            //去重
            if (spec_id[a] != null) {
                map.put(spec_id[a], spec_id[a]);
            }
        }
        // Joins with "|" and no leading separator, so the example above becomes "12|5".
        boolean isfirst = true;
        for (String s : map.keySet()) {
            if (isfirst) {
                isfirst = false;
                str += s;
            } else {
                str += "|" + s;
            }
        }

        spec_selectTxt.setText(str);
        // optString returns an empty string for a key missing from spec_list, and then no refetch
        // is made.
        String isId = object.optString(str);
        if (isId != null && !isId.equals("")) {
            car_id = isId;
            // Refetches the detail for the concrete id; its price and goods_storage replace the
            // popup price and the stock that addCar checks. Until this reply arrives, goods_store
            // stays 0.
            requestDatas(car_id, new SimpleTask.GetTaskCallBack() {

                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType dataType) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if (baseBean.getRet() == 200) {
                        price_txt.setText("￥" + baseBean.getJsonData()
                                .optJSONObject("datas")
                                .optJSONObject("goods_info")
                                .optString("goods_price"));

                        goods_store = baseBean.getJsonData()
                                .optJSONObject("datas")
                                .optJSONObject("goods_info")
                                .optInt("goods_storage");

                    } else {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                    }
                }
            });
        }
    }

    /**
     * Builds the spec picker from mData: one row per entry in goods_info.spec_name, each with a
     * button for every value listed under that row's spec_item key in spec_value. It also adds the
     * image, price, serial, quantity stepper and the buy and cart buttons.
     */
    private void initPop() {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.good_detail_spec, null);
        LinearLayout specLayout = (LinearLayout) layout.findViewById(R.id.spec);

        //规格
        final JSONArray array = mData.getJsonData()
                .optJSONObject("datas")
                .optJSONObject("goods_info")
                .optJSONArray("spec_name");

        final JSONObject specOb = mData.getJsonData()
                .optJSONObject("datas")
                .optJSONObject("goods_info")
                .optJSONObject("spec_value");

        goods_icon_image = (ImageView) layout.findViewById(R.id.image);
        String image_url = mData.getJsonData()
                .optJSONObject("datas")
                .optJSONArray("goods_image").optString(0);
        if (image_url != null && !image_url.equals("")) {
            ImageLoader.createImageLoader(getActivity())
                    .displayImage(image_url, goods_icon_image, R.drawable.loading);
        }

        Button buyBtn = (Button) layout.findViewById(R.id.detail_spec_btn_buy);
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Real goods ("0") go through buy_step1 with the chosen id; any other isV opens
                // the direct order screen.
                if (isV.equals("0")) {
                    postPay();
                } else {
                    buyVr();
                }
            }
        });
        Button addcarBtn = (Button) layout.findViewById(R.id.detail_spec_btn_addcar);
        // For is_virtual "1" the add-to-cart button is hidden, so only buying is offered.
        if (isV.equals("1")) {
            addcarBtn.setVisibility(View.GONE);
        }
        addcarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCar();
            }
        });

        price_txt = (TextView) layout.findViewById(R.id.price);
        price_txt.setText("￥" + mData.getJsonData()
                .optJSONObject("datas")
                .optJSONObject("goods_info")
                .optString("goods_price"));

        serial_txt = (TextView) layout.findViewById(R.id.serial_txt);
        serial_txt.setText("商品编号：" + mData.getJsonData()
                .optJSONObject("datas")
                .optJSONObject("goods_info")
                .optString("goods_serial"));

        // Without specs, the base goods is itself the item to buy, so car_id and the stock come
        // straight from goods_info and no selection is needed.
        if (array == null || array.length() == 0) {
            car_id = goods_id;
            goods_store = mData.getJsonData()
                    .optJSONObject("datas")
                    .optJSONObject("goods_info")
                    .optInt("goods_storage");
        }
        // 没有规格时按 0 个规格处理
        int specCount = array == null ? 0 : array.length();
        // Arrays sized to the group count; with no groups both are empty and the loop below adds
        // no rows.
        spec_id = new String[specCount];
        spec_str = new String[specCount];
        for (int i = 0; i < specCount; i++) {
            // pos is captured per row so each button writes into its own group's slot.
            final int pos = i;
            final JSONObject object = array.optJSONObject(i);
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_spec, null);
            TextView name = (TextView) itemLayout.findViewById(R.id.spec_name);
            name.setText(object.optString("spec_name_value"));

            LinearLayout specLayout2 = (LinearLayout) itemLayout.findViewById(R.id
                    .item_spec_layout);
            // spec_value holds, under each group's spec_item key, an array of objects whose key
            // feeds spec_id and whose value is the button label.
            final JSONArray specarray = specOb.optJSONArray(object.optString("spec_item"));
            if (specarray.length() != 0) {
                for (int a = 0; a < specarray.length(); a++) {
                    final JSONObject object1 = specarray.optJSONObject(a);
                    final Button btn = new Button(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                            .LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getActivity(), 38));
                    btn.setLayoutParams(params);
                    btn.setTextSize(15);
                    params.leftMargin = 10;
                    btn.setBackground(getActivity().getResources().getDrawable(R.drawable
                            .button_round));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Click order matters. The group is reset, this button is highlighted,
                            // its key is stored and selectId runs. Then its label is stored and
                            // setselectStr rewrites the summary over the raw key selectId just
                            // set.
                            clearBtnSta(pos + "");
                            btn.setBackground(getResources().getDrawable(R.drawable
                                    .button_round_orange));
                            spec_id[pos] = object1.optString("key");
                            selectId();

                            spec_str[pos] = object1.optString("value");
                            setselectStr();

                        }
                    });
                    btn.setText(object1.optString("value"));
                    specLayout2.addView(btn);
                    // The key format pos_a is read back by clearBtnSta to find every button of one
                    // group.
                    btn_view.put(pos + "_" + a, btn);
                }
            }
            specLayout.addView(itemLayout);
        }

        final TextView del = (TextView) layout.findViewById(R.id.car_min);
        final TextView add = (TextView) layout.findViewById(R.id.car_add);
        final TextView num_txt = (TextView) layout.findViewById(R.id.car_num_edt);

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the source of truth: each click parses it, and minus acts only
                // above 1, so these buttons keep the quantity at 1 or more. For example, 2 becomes
                // 1, and at 1 nothing changes.
                int num = Integer.parseInt(num_txt.getText().toString());
                if (num > 1) {
                    num_txt.setText((--num) + "");

                    car_num = num_txt.getText().toString();
                    setselectStr();
                }

            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(num_txt.getText().toString());
                num++;
                num_txt.setText((num) + "");

                // car_num copies the label text, so cart and order requests send the same number
                // the user sees.
                car_num = num_txt.getText().toString();
                setselectStr();
            }
        });

        // The last constructor argument makes the popup focusable; it is then resized to the full
        // screen using MyGlobal's width and height.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setHeight(MyGlobal.screenHeight);
        popupWindow.setWidth(MyGlobal.screenWidth);
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable
                .pop_bg));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Resets every button whose key prefix before the first "_" equals pos exactly. For example,
     * pos "1" matches "1_0" and "1_3" but not "10_1".
     */
    private void clearBtnSta(String pos) {
        for (Map.Entry<String, Button> entry : btn_view.entrySet()) {
            String str = entry.getKey();
            String s = str.substring(0, str.indexOf("_"));
            if (s.equals(pos)) {
                Button btn = entry.getValue();
                btn.setBackground(getResources().getDrawable(R.drawable.button_round));
            }
        }
    }

    /**
     * Quotes each group's label in order, then appends the quantity. For example, labels Red and
     * XL with quantity 2 give 已选"Red""XL" "数量：2 ".
     */
    private void setselectStr() {
        String str = "";
        for (int i = 0; i < spec_str.length; i++) {
            str += "\"" + spec_str[i] + "\"";
        }
        spec_selectTxt.setText("已选" + str + " \"数量：" + car_num + " \"");
    }

    /**
     * 立即抢购
     */
    private void buyVr() {
        // Unlike postPay, this sends car_id and car_num to the virtual order screen without
        // checking that a spec was chosen.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("title", "填写订单");
        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_VR_ORDER);
        intent.putExtra(EditVrOrderFragment.CARID, car_id);
        intent.putExtra(EditVrOrderFragment.CARNUM, car_num);
        startActivity(intent);
    }

    /**
     * Posts car_num of car_id to the cart, but refuses locally when goods_store is 0. goods_store
     * is also 0 right after a spec click, until that spec's refetch returns.
     */
    private void addCar() {
        if (goods_store == 0) {
            ToastUtil.toast2_bottom(getActivity(), "此商品库存为0，不能加入购物车！");
        } else {
            NetPostTask task = new NetPostTask(getActivity());
            Map map = RequestObject.getParamsMap(getActivity());
            map.put("act", "member_cart");
            map.put("op", "cart_add");
            map.put("goods_id", car_id);
            map.put("quantity", car_num);
            RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php",
                    map);
            task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType
                        readDataType) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    // On 200 the toast shows datas.pass from the reply; on any other status it
                    // shows the error text.
                    if (baseBean.getRet() == 200) {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getJsonData()
                                .optJSONObject("datas").optString("pass"));
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                    }
                }
            });
        }
    }

    /**
     * Requires a chosen car_id. It posts "id|quantity" as cart_id with ifcart 0 to buy_step1; for
     * example, car_id 1024 and car_num 2 give "1024|2". On 200 it opens the edit-order screen with
     * the whole reply.
     */
    private void postPay() {
        if (car_id == null || car_id.equals("")) {
            ToastUtil.toast2_bottom(getActivity(), "请选择规格！");
            return;
        }
        // Built once and captured final, so the order screen receives exactly the string that was
        // sent.
        final String caridStr = car_id + "|" + car_num;
        NetPostTask task = new NetPostTask(getActivity());
        Map map = RequestObject.getParamsMap(getActivity());
        map.put("act", "member_buy");
        map.put("op", "buy_step1");
        map.put("cart_id", caridStr);
        map.put("ifcart", "0");
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", map);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 200) {

                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "填写订单");
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_ORDER);
                    intent.putExtra(EditOrderFragment.DATAS, baseBean.getJsonData().toString());
                    intent.putExtra(EditOrderFragment.CATTID, caridStr);
                    intent.putExtra(EditOrderFragment.IFCART, "0");
                    // Started for a result with request code 2, passing the reply JSON as text and
                    // ifcart "0" again.
                    startActivityForResult(intent, 2);
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Fills the page from the first detail reply: images, name, prices, promotions, the shop line,
     * reviews, the image pager, the shop card, recommendations, attributes and the HTML body. It
     * also sets isV and isCollect and binds spec_selectTxt, which initPop and the popup handlers
     * depend on.
     */
    private void paddingData(JsonBaseBean baseBean) {
        final JSONObject object = baseBean.getJsonData()
                .optJSONObject("datas")
                .optJSONObject("goods_info");
        final JSONObject imagedata = baseBean.getJsonData()
                .optJSONObject("datas");
        ImageView cuxiao = (ImageView) root.findViewById(R.id
                .item_good_detail_imageview_cuxiao);
        // The promotion slot and the review slot both load evaluate_image; all four icons fall
        // back to the sale mipmap.
        ImageLoader.createImageLoader(getActivity())
                .displayImage(imagedata.optString("evaluate_image"), 
                cuxiao, R.mipmap.sale);

        ImageView fuwu = (ImageView) root.findViewById(R.id
                .item_good_detail_imageview_fuwu);
        ImageLoader.createImageLoader(getActivity())
                .displayImage(imagedata.optString("serve_image"), fuwu,
                        R.mipmap.sale);

        ImageView guige = (ImageView) root.findViewById(R.id
                .item_good_detail_imageview_guige);
        ImageLoader.createImageLoader(getActivity())
                .displayImage(imagedata.optString("spec_image"), guige,
                        R.mipmap.sale);

        ImageView pingjia = (ImageView) root.findViewById(R.id
                .item_good_detail_imageview_pingjia);
        ImageLoader.createImageLoader(getActivity())
                .displayImage(imagedata.optString("evaluate_image"), pingjia,
                        R.mipmap.sale);
        addCarLayout = (TextView)root.findViewById(R.id.add_car);
        // is_virtual picks the bottom button: "0" adds to the cart or opens the picker, "1"
        // becomes a direct buy, and any other value leaves it without a click handler.
        isV = object.optString("is_virtual");
        if ("0".equals(isV)) {
            addCarLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // With no item chosen yet, it shows a prompt and opens the picker anchored at
                    // the bottom, if initPop has already built it.
                    if(car_id == null || car_id.equals("")) {
                        ToastUtil.toast2_bottom(getActivity(), "请选择规格！");
                        if(popupWindow != null) {
                            popupWindow.showAtLocation((View) root.findViewById(R.id.add_car), Gravity.BOTTOM, 0, 0);
                        }
                    } else  {
                        addCar();
                    }
                }
            });
        } else if ("1".equals(isV)) {
            addCarLayout.setText("立即抢购");
            addCarLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    buyVr();
                }
            });
        }

        // The server's fav flag sets the starting icon and isCollect; only the exact string "1"
        // counts as a favourite.
        String is_fav = object.optString("fav");
        if("1".equals(is_fav)) {
            isCollect = true;
            favor_icon.setBackgroundResource(R.mipmap.collect);
        } else {
            favor_icon.setBackgroundResource(R.mipmap.uncollect);
            isCollect = false;
        }

        TextView name = (TextView) root.findViewById(R.id.goods_name);
        name.setText(object.optString("goods_name"));
        String goods_jingle = object.optString("goods_jingle");
        TextView jingle = (TextView) root.findViewById(R.id.goods_jingle);
        // An empty slogan hides its label instead of leaving a blank line.
        if (goods_jingle != null && !goods_jingle.equals("")) {
            jingle.setText(goods_jingle);
        } else {
            jingle.setVisibility(View.GONE);
        }

        TextView goods_price = (TextView) root.findViewById(R.id.goods_price);
        goods_price.setText(object.optString("goods_price"));

        TextView goods_storage = (TextView) root.findViewById(R.id.goods_storage);
        goods_storage.setText("库存：" + object.optString("goods_storage"));

        TextView goods_salenum = (TextView) root.findViewById(R.id.goods_salenum);
        goods_salenum.setText("销量：" + object.optString("goods_salenum"));

        TextView goods_collect = (TextView) root.findViewById(R.id.goods_collect);
        goods_collect.setText("收藏：" + object.optString("goods_collect"));

        // sales holds gift_array and mansong_info, and each carries a rules array that drives the
        // promotion list below.
        final JSONObject saleOb = baseBean.getJsonData()
                .optJSONObject("datas")
                .optJSONObject("sales");

        final JSONObject gitf_info = saleOb.optJSONObject("gift_array");
        final JSONArray gitf_array = gitf_info.optJSONArray("rules");

        final JSONObject mansong_info = saleOb.optJSONObject("mansong_info");
        final JSONArray mansong_array = mansong_info.optJSONArray("rules");

        final RelativeLayout sale_layout = (RelativeLayout) root.findViewById(R.id.sale_layout);
        final ImageView icon = (ImageView) root.findViewById(R.id.sale_icon);
        final LinearLayout layout = (LinearLayout) root.findViewById(R.id.sale_layout2);
        layout.setVisibility(View.GONE);
        TextView msgTxt = (TextView) root.findViewById(R.id.gift);
        // The promotion row is hidden when both rule lists are empty. Otherwise tapping it toggles
        // the detail list, which starts hidden, and swaps the arrow icon.
        if (gitf_array.length() == 0 && mansong_array.length() == 0) {
            sale_layout.setVisibility(View.GONE);
        } else {
            sale_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                        icon.setImageResource(R.mipmap.open_dwon);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.mipmap.open_up);
                    }
                }
            });

            // Without gifts, the header shows the full-reduction name and each rule lists its
            // threshold, discount and extra goods; for example, price 100 and discount 10 give
            // 满100减10. With gifts, the header shows the gift name, gifts come first, and the
            // reduction rules follow, with their name as a title above the first only.
            if (gitf_array.length() == 0) {
                msgTxt.setText(mansong_info.optString("mansong_name"));

                for (int i = 0; i < mansong_array.length(); i++) {
                    LinearLayout item = (LinearLayout) LayoutInflater.from(getActivity())
                            .inflate(R.layout.item_gooddetail_sale, null);
                    final JSONObject mso = mansong_array.optJSONObject(i);
                    TextView name1 = (TextView) item.findViewById(R.id.name);
                    name1.setText("满" + mso.optString("price") + "减" +
                            mso.optString("discount"));
                    TextView num = (TextView) item.findViewById(R.id.con);
                    num.setText("还送 " + mso.optString("mansong_goods_name"));
                    layout.addView(item);
                }
            } else {
                msgTxt.setText(gitf_info.optString("gift_name"));
                for (int i = 0; i < gitf_array.length(); i++) {
                    LinearLayout item = (LinearLayout) LayoutInflater.from(getActivity())
                            .inflate(R.layout.item_gooddetail_sale, null);
                    TextView name1 = (TextView) item.findViewById(R.id.name);
                    name1.setText(gitf_array.optJSONObject(i).optString("gift_goodsname"));
                    TextView num = (TextView) item.findViewById(R.id.con);
                    num.setText(" X " + gitf_array.optJSONObject(i).optString("gift_amount"));
                    layout.addView(item);
                }
                for (int i = 0; i < mansong_array.length(); i++) {
                    LinearLayout item = (LinearLayout) LayoutInflater.from(getActivity())
                            .inflate(R.layout.item_gooddetail_sale, null);
                    final JSONObject mso = mansong_array.optJSONObject(i);

                    if (i == 0) {
                        TextView title = (TextView) item.findViewById(R.id.title);
                        title.setText(mansong_info.optString("mansong_name"));
                        title.setVisibility(View.VISIBLE);
                    }

                    TextView name1 = (TextView) item.findViewById(R.id.name);
                    name1.setText("满" + mso.optString("price") + "减" +
                            mso.optString("discount"));
                    TextView num = (TextView) item.findViewById(R.id.con);
                    num.setText("还送" + mso.optString("mansong_goods_name"));
                    layout.addView(item);
                }
            }
        }
        String is_own = object.optString("is_own_shop");
        String con = "";
        // is_own_shop "1" shows a fixed self-run label; any other value uses store_info's
        // store_name in the shipping sentence.
        if ("1".equals(is_own)) {
            con = "官方直营店";
        } else {
            con = baseBean
                    .getJsonData().optJSONObject("datas")
                    .optJSONObject("store_info").optString("store_name");
        }
        TextView fuwuTxt = (TextView) root.findViewById(R.id.fuwu);
        fuwuTxt.setText("本商品由" + con + "发货并提供售后支持");


        final LinearLayout spec_layout = (LinearLayout) root.findViewById(R.id.good_detail_spec);
        // Tapping the spec row opens the same picker, anchored at the bottom button.
        spec_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null) {
                    popupWindow.showAtLocation((View) root.findViewById(R.id.add_car), Gravity.BOTTOM, 0, 0);
                }
            }
        });
        // Bound only here, after the first reply; selectId and setselectStr run only from popup
        // buttons, which are created later in initPop.
        spec_selectTxt = (TextView) root.findViewById(R.id.good_detail_spec_select);

        LinearLayout to_reply = (LinearLayout) root.findViewById(R.id.to_reply);
        to_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REPLY);
                intent.putExtra("title", "商品评价");
                intent.putExtra("goods_id", goods_id);
                startActivity(intent);
            }
        });
        // Built from evaluate_info. For example, good_percent 98 and all 120 give 好评率  98%
        // 已有120人评论.
        String value = "好评率  " + object.optJSONObject("evaluate_info")
                .optString("good_percent") + "%   " +
                "已有" + object.optJSONObject("evaluate_info")
                .optString("all") + "人评论";
        TextView goos_num = (TextView) root.findViewById(R.id.goods_num);
        goos_num.setText(value);

        //评价
        final LinearLayout layout1 = (LinearLayout) root.findViewById(R.id.evaluate);
        JSONArray array = baseBean.getJsonData()
                .optJSONObject("datas")
                .optJSONArray("evaluate_goods");
        // One review row per evaluate_goods entry, with its images in a grid driven by
        // GridReplyAdapter.
        for (int a = 0; a < array.length(); a++) {
            JSONObject itemDatas = array.optJSONObject(a);
            LinearLayout item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout
                    .item_reply, null);
            TextView titleTxt = (TextView) item.findViewById(R.id.item_reply_nam);
            TextView datetTxt = (TextView) item.findViewById(R.id.item_reply_date);
            TextView contentTxt = (TextView) item.findViewById(R.id.item_reply_context);
            MeasureHeightGirdView gridView = (MeasureHeightGirdView) item.findViewById(R.id
                    .item_reply_gv);

            titleTxt.setText(itemDatas.optString("geval_frommembername"));
            datetTxt.setText(itemDatas.optString("geval_addtime"));
            contentTxt.setText(itemDatas.optString("geval_content"));
            gridView.setAdapter(new GridReplyAdapter(getActivity(), itemDatas.optJSONArray
                    ("geval_image"), R.layout.item_grid_reply));
            layout1.addView(item);
        }

        JSONArray array1 = baseBean.getJsonData()
                .optJSONObject("datas")
                .optJSONArray("goods_image");
        CursorViewPager pager = (CursorViewPager) root.findViewById(R.id.detail_view_pager);
        // The pager height is set to the screen width, giving a square banner when the layout is
        // full width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, MyGlobal.screenWidth);
        pager.setLayoutParams(params);
        pager.setCursorCount(array1.length());
        String[] urls = new String[array1.length()];
        // One empty GotoUri per image, so the adapter gets arrays that match urls in length.
        ViewPagerAdapter.GotoUri[] gotoUrls = new ViewPagerAdapter.GotoUri[array1.length()];
        for (int i = 0; i < array1.length(); i++) {
            ViewPagerAdapter.GotoUri gotourl = new ViewPagerAdapter.GotoUri();
            gotoUrls[i] = gotourl;
            urls[i] = array1.optString(i);
        }
        pager.startAutoScroll();
        pager.setAdapter(new ViewPagerAdapter(getActivity(), urls, gotoUrls, null));
        pager.setOnPageChangeListener(new CursorPageChangeListener(pager));

        //店铺信息
        final JSONObject store_info = baseBean
                .getJsonData().optJSONObject("datas").optJSONObject("store_info");
        ImageView store_icon = (ImageView) root.findViewById(R.id.image_store_icon);
        ImageLoader.createImageLoader(getActivity())
                .displayImage(store_info.optString("avatar"), store_icon, R.mipmap.logo);

        TextView store_name = (TextView) root.findViewById(R.id.text_store_name);
        store_name.setText(store_info.optString("store_name"));
        Button button = (Button) root.findViewById(R.id.to_store);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_STORE);
                intent.putExtra("title", store_info.optString("store_name"));
                intent.putExtra("store_id", store_info.optString("store_id"));
                startActivity(intent);
            }

        });

        //猜你喜欢
        LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.layout_commend_list);

        // array1 is reused for the recommendation list.
        array1 = baseBean.getJsonData()
                .optJSONObject("datas")
                .optJSONArray("goods_commend_list");

        for (int i = 0; i < array1.length(); i++) {
            final JSONObject commData = array1.optJSONObject(i);
            View commend_layout = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_category_grid, null);

            TextView titleTxt = (TextView) commend_layout.findViewById(R.id.cate_name);
            TextView contentTxt = (TextView) commend_layout.findViewById(R.id.cate_price);
            ImageView logo = (ImageView) commend_layout.findViewById(R.id.grid_image);

            titleTxt.setText(commData.optString("goods_name"));
            contentTxt.setText(commData.optString("goods_price"));
            ImageLoader.createImageLoader(getActivity())
                    .displayImage(commData.optString("goods_image_url"),
                            logo, R.mipmap.logo);

            commend_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each recommendation reopens this detail screen for its own goods_id.
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "商品详情");
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
                    intent.putExtra(GoodDetailFragment1.GOOD_ID, 
                            commData.optString("goods_id"));
                    startActivity(intent);
                }
            });
            linearLayout.addView(commend_layout);
        }

        // goods_attr may be absent, hence the null check; each attribute becomes a padded text row
        // in the attribute tab.
        array1 = object.optJSONArray("goods_attr");
        if (array1 != null) {
            for (int i = 0; i < array1.length(); i++) {
                String info = array1.optJSONObject(i).optString("attr_name") + "         "
                        + array1.optJSONObject(i).optString("attr_value");
                TextView textView = new TextView(getActivity(), null);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(info);
                goods_attrs_layout.addView(textView);
            }
        }

        // Loads the mobile_body HTML string directly as UTF-8 text with no base URL.
        String datas = object.optString("mobile_body");
        webview.loadDataWithBaseURL(null, datas, "text/html", "utf-8", null);
    }

    /**
     * Sends add or delete for this goods id: delete posts fav_id with fav_type goods, while add
     * posts goods_id. On 200 with no error, it shows datas.pass and flips the icon and isCollect.
     * A 401 or 402 shows the error and opens the login screen, and any other status just shows the
     * error.
     */
    private void postFavorites(String act_type) {
        NetPostTask task = new NetPostTask(getActivity());
        Map map = RequestObject.getParamsMap(getActivity());
        map.put("act", "member_favorites");
        map.put("op", act_type);
        if(act_type.equals("favorites_del")) {
            map.put("fav_id", goods_id);
            map.put("fav_type", "goods");
        } else {
            map.put("goods_id", goods_id);
        }
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", map);
        task.doTask(object, new JsonBaseBean(), "正在操作...", new SimpleTask.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType dataType) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 200) {
                    // A 200 reply can still carry an error text; in that case it is shown and the
                    // favourite state is left unchanged.
                    if (baseBean.getError() != null && !"".equals(baseBean.getError())) {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), baseBean.getJsonData()
                                .optJSONObject("datas").optString("pass"));
                        if(act_type.equals("favorites_goods_add")) {
                            favor_icon.setBackgroundResource(R.mipmap.collect);
                            isCollect = true;
                        } else if(act_type.equals("favorites_del")) {
                            favor_icon.setBackgroundResource(R.mipmap.uncollect);
                            isCollect = false;
                        }
                    }
                } else if (baseBean.getRet() == 401 || baseBean.getRet() == 402) {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "登录");
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
                    startActivity(intent);
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        });
    }
}
