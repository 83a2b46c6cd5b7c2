/*
 * Shows one product's detail screen and lets the user pick a variant, set a quantity, favorite the
 * item, add it to the cart or start checkout. On creation it fetches the product by the id in the
 * hosting activity's intent. A successful response is kept in mData and drives two steps in order:
 * paddingData fills the page and decides whether the item is physical or virtual, then initPop
 * builds the full-screen spec popup. Choosing one value in every spec row is mapped through the
 * response's spec_list to a variant id, which is fetched again to refresh the page. car_id,
 * car_num and goods_id are the shared state read by the cart, order and favorite requests.
 */
package com.pridato.wanmao.fragment.classify.goodslist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.obsalor.library_main.widget.CursorViewPager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.ViewPagerAdapter;
import org.elnetra.utils.Adapter.ViewPagerAdapter.GotoUri;
import org.elnetra.utils.Adapter.ViewPagerAdapter.ViewPagerItemOnClick;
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
import org.elnetra.utils.task.SimpleTask.CacheMode;
import org.elnetra.utils.task.SimpleTask.GetTaskCallBack;
import org.elnetra.utils.task.SimpleTask.ReadDataType;
import org.elnetra.utils.task.SimpleTask.TransmitData;

import tool.ShareTool;

public class GoodDetailFragment extends LoadingFragment {
    /**
     * Intent extra key under which the hosting activity passes the id of the product to show.
     */
    public static final String GOOD_ID = "goods_id";
    /**
     * Inflated page layout; paddingDataRefresh looks up its views again on every refresh.
     */
    View root;
    /**
     * Shows the product's HTML body; it takes turns with goods_attrs_layout, and the two tab
     * labels switch which one is visible.
     */
    WebView webview;
    /**
     * Holds one text row per product attribute, added once in paddingData.
     */
    LinearLayout goods_attrs_layout;
    /**
     * 1虚拟商品 0实物商品
     */
    String isV;
    /**
     * First successful detail response. The share button, initPop and selectId read from it, so
     * the spec table in use always comes from this first response, even after a variant refresh.
     */
    JsonBaseBean mData;
    /**
     * Bottom action button; its label and action depend on isV.
     */
    TextView addCarLayout;
    /**
     * Spec popup, built once by initPop. It stays null until the first load succeeds, which is why
     * the code that opens it checks for null first.
     */
    PopupWindow popupWindow;
    /**
     * 筛选product后的goods_id
     */
    String car_id;
    /**
     * 购买数
     */
    String car_num = "1";
    /**
     * Image in the popup header, filled from the first entry of goods_image.
     */
    ImageView goods_icon_image;
    /**
     * Popup price; selectId rewrites it with each variant's price.
     */
    TextView price_txt;
    /**
     * 商品编号
     */
    TextView serial_txt;
    /**
     * 选择商品规格
     */
    TextView spec_selectTxt;
    /**
     * One slot per spec row, both sized in initPop: spec_id holds the key chosen in that row and
     * spec_str its display value. A slot stays null until a button in that row is tapped.
     */
    String[] spec_id, spec_str;
    /**
     * Product currently shown. It starts as the intent id and becomes the variant id after a
     * successful variant fetch, so favorites and the reviews link then use the variant.
     */
    String goods_id;
    /**
     * Stock of the current choice. It is reset to 0 on each new selection and filled from
     * goods_storage.
     */
    int goods_store;
    /**
     * Every spec button, keyed "row_index". For example, the third button of the second row is
     * "1_2". clearBtnSta uses the part before the underscore to reset a whole row.
     */
    Map<String, Button> btn_view = new HashMap<String, Button>();
    /**
     * 是否被收藏
     */
    boolean isCollect = false;
    ImageView favor_icon;
    /**
     * Top-bar share button, hidden until the first successful load.
     */
    ImageView share_image;

    public GoodDetailFragment() {
        super(false);
    }

    /**
     * Adds the share button to the activity's top bar before the base class builds the view. This
     * assumes the host activity is a BaseActivity. The button's handler reads the share block of
     * mData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        share_image = ((BaseActivity) getActivity()).getTopBar().getOperationRightView2(R.mipmap.share, new OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject object = mData.getJsonData().optJSONObject("datas").optJSONObject("share");
                ShareTool.showShare(getActivity(), object.optString("titel"), object.optString("image"), object.optString("text"), object.optString("url"));
            }
        });
        // Hidden here and shown only on a 200 response, so the share handler never runs before
        // mData exists.
        share_image.setVisibility(View.GONE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Inflates the page and wires the handlers that need no server data: the attributes/detail
     * tabs, favorite, and the cart shortcut. Product data is filled in later by paddingData.
     */
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_good_detail, null, false);
        View webview_layout = root.findViewById(R.id.Scroll);
        // Keeps the detail area at least one screen tall minus 80dp, converted to pixels for the
        // current density.
        webview_layout.setMinimumHeight(MyGlobal.screenHeight - DensityUtil.dip2px(getActivity(), 80));
        webview = (WebView) root.findViewById(R.id.good_detail_webview);
        goods_attrs_layout = (LinearLayout) root.findViewById(R.id.goods_attr_layout);
        TextView attrs = (TextView) root.findViewById(R.id.goods_attr);
        // The attributes tab hides the HTML body and shows the attribute list; show_detail does
        // the reverse.
        attrs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goods_attrs_layout.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
            }
        });
        TextView show_detail = (TextView) root.findViewById(R.id.show_detail);
        show_detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goods_attrs_layout.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);
            }
        });
        View favoritesLayout = root.findViewById(R.id.favorites);
        favor_icon = (ImageView) root.findViewById(R.id.favorites_icon);
        // Chooses the server operation from the current isCollect flag; postFavorites updates the
        // flag when the call succeeds.
        favoritesLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCollect) {
                    postFavorites("favorites_del");
                } else {
                    postFavorites("favorites_goods_add");
                }
            }
        });
        View toCarLayout = root.findViewById(R.id.to_car);
        // Opens the shopping cart screen ("购物车") in DetailActivity, chosen by fragment_index.
        toCarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "购物车");
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CAR);
                startActivity(intent);
            }
        });
        return root;
    }

    /**
     * Starts the first detail request using the id from the activity intent. On ret 200 it stores
     * the response, shows the share button and, only when loadingWithAnimationContent() returns
     * true, fills the page and builds the popup. Any other ret shows the server's error text in a
     * toast.
     */
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        goods_id = getActivity().getIntent().getStringExtra(GOOD_ID);
        requestDatas(goods_id, new GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas, ReadDataType readDataType) {
                JsonBaseBean jsonBase = (JsonBaseBean) datas.datas;
                if (jsonBase.getRet() == 200) {
                    mData = jsonBase;
                    share_image.setVisibility(View.VISIBLE);
                    if (loadingWithAnimationContent()) {
                        // paddingData must run before initPop. It sets isV, which initPop reads to
                        // choose the buy action and hide the add-to-cart button. It also runs
                        // paddingDataRefresh, which assigns spec_selectTxt.
                        paddingData(jsonBase);
                        initPop();
                    }
                } else
                    ToastUtil.toast2_bottom(getActivity(), jsonBase.getError());
            }
        });
    }

    /**
     * Fetches the detail for one product or variant id over network only, with no cache. It is
     * used for the first load, each variant switch and the refresh after a favorite change. The
     * callback decides what to do with the response.
     */
    private void requestDatas(String id, GetTaskCallBack back) {
        NetGetTask task = new NetGetTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "goods");
        params.put("op", "goods_detail");
        params.put("goods_id", id);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", back, CacheMode.ONLY_NETWORK);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the references to the popup's buttons when the fragment is destroyed.
        btn_view.clear();
    }

    /**
     * 按所选规格查找对应商品并刷新
     */
    private void selectId() {
        // Cleared first, so a combination with no match in spec_list leaves no variant selected
        // rather than the previous one.
        car_id = "";
        goods_store = 0;
        JSONObject object = mData.getJsonData().optJSONObject("datas").optJSONObject("spec_list");
        String str = "";
        Map<String, String> map = new TreeMap<String, String>();
        for (int a = 0; a < spec_id.length; a++) {
            if (spec_id[a] != null) {
                map.put(spec_id[a], spec_id[a]);
            }
        }
        Set<String> set = map.keySet();
        Iterator<String> it = set.iterator();
        boolean isfirst = true;
        while (it.hasNext()) {
            String s = it.next();
            if (isfirst) {
                isfirst = false;
                str += s;
            } else
                str = str + "|" + s;
        }
        // This shows the raw key only briefly; the spec button handler calls setselectStr right
        // after this method, which replaces it.
        spec_selectTxt.setText(str);
        // spec_list maps the key to a variant's goods_id; an unknown key gives "" and nothing is
        // requested.
        String isId = object.optString(str);
        if (isId != null && !isId.equals("")) {
            car_id = isId;
            requestDatas(car_id, new GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(TransmitData datas, ReadDataType readDataType) {
                    JsonBaseBean jsonBase = (JsonBaseBean) datas.datas;
                    if (jsonBase.getRet() == 200) {
                        // The variant becomes the current product only after its fetch succeeds.
                        // The page, the popup price and the stock then follow it.
                        goods_id = car_id;
                        paddingDataRefresh(jsonBase);
                        price_txt.setText("￥" + jsonBase.getJsonData().optJSONObject("datas").optJSONObject("goods_info").optString("goods_price"));
                        goods_store = jsonBase.getJsonData().optJSONObject("datas").optJSONObject("goods_info").optInt("goods_storage");
                    } else
                        ToastUtil.toast2_bottom(getActivity(), jsonBase.getError());
                }
            });
        }
    }

    /**
     * Builds the spec popup from the first response. It has a close button, a buy button, an
     * add-to-cart button, a header with image, price and serial number, one row of buttons per
     * spec, and a quantity stepper. Each spec button updates spec_id/spec_str and calls selectId.
     */
    private void initPop() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.good_detail_spec, null);
        final LinearLayout specLayout = (LinearLayout) layout.findViewById(R.id.spec);
        // spec_name lists the spec rows; each row's spec_item names the array in spec_value that
        // holds that row's options.
        final JSONArray array = mData.getJsonData().optJSONObject("datas").optJSONObject("goods_info").optJSONArray("spec_name");
        final JSONObject specOb = mData.getJsonData().optJSONObject("datas").optJSONObject("goods_info").optJSONObject("spec_value");
        Button button = (Button) layout.findViewById(R.id.pop_btn);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        Button buyBtn = (Button) layout.findViewById(R.id.detail_spec_btn_buy);
        buyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Physical goods ("0") go through the order request; any other value opens the
                // virtual-order screen directly.
                if (isV.equals("0"))
                    postPay();
                else
                    buyVr();
            }
        });
        Button addcarBtn = (Button) layout.findViewById(R.id.detail_spec_btn_addcar);
        // Virtual goods are bought directly, so the add-to-cart button is hidden for them.
        if (isV.equals("1"))
            addcarBtn.setVisibility(View.GONE);
        addcarBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addCar();
            }
        });
        goods_icon_image = (ImageView) layout.findViewById(R.id.image);
        // Only the first gallery image is used for the popup header; an empty URL leaves the view
        // as it is.
        String image_url = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_image").optString(0);
        if (image_url != null && !image_url.equals(""))
            ImageLoader.createImageLoader(getActivity()).displayImage(image_url, goods_icon_image, R.drawable.loading);
        price_txt = (TextView) layout.findViewById(R.id.price);
        price_txt.setText("￥" + mData.getJsonData().optJSONObject("datas").optJSONObject("goods_info").optString("goods_price"));
        serial_txt = (TextView) layout.findViewById(R.id.serial_txt);
        serial_txt.setText("商品编号：" + mData.getJsonData().optJSONObject("datas").optJSONObject("goods_info").optString("goods_serial"));
        // With no spec rows there is nothing to choose, so the product itself is the variant and
        // its stock is taken at once.
        if (array == null || array.length() == 0) {
            car_id = goods_id;
            goods_store = mData.getJsonData().optJSONObject("datas").optJSONObject("goods_info").optInt("goods_storage");
        }
        int specCount = array == null ? 0 : array.length();
        spec_id = new String[specCount];
        spec_str = new String[specCount];
        for (int i = 0; i < specCount; i++) {
            // Copied into a final local so each button's handler remembers which row it belongs
            // to.
            final int pos = i;
            JSONObject object = array.optJSONObject(i);
            final LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_spec, null);
            TextView name = (TextView) itemLayout.findViewById(R.id.spec_name);
            name.setText(object.optString("spec_name_value"));
            LinearLayout specLayout2 = (LinearLayout) itemLayout.findViewById(R.id.item_spec_layout);
            JSONArray specarray = specOb.optJSONArray(object.optString("spec_item"));
            for (int a = 0; a < specarray.length(); a++) {
                final JSONObject object1 = specarray.optJSONObject(a);
                final Button btn = new Button(getActivity());
                // Each button is 38dp high, converted to pixels, with a 10px left margin; the
                // margin is set on the params object after it has been attached.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getActivity(), 38));
                btn.setLayoutParams(params);
                btn.setTextSize(15);
                params.leftMargin = 10;
                btn.setBackground(getActivity().getResources().getDrawable(R.drawable.button_round));
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order matters here. The row is reset first, then this button is
                        // highlighted, then the key is stored before selectId reads spec_id. The
                        // display value is stored before setselectStr reads spec_str.
                        clearBtnSta(pos + "");
                        btn.setBackground(getResources().getDrawable(R.drawable.button_round_orange));
                        spec_id[pos] = object1.optString("key");
                        selectId();
                        spec_str[pos] = object1.optString("value");
                        setselectStr();
                    }
                });
                btn.setText(object1.optString("value"));
                specLayout2.addView(btn);
                btn_view.put(pos + "_" + a, btn);
            }
            specLayout.addView(itemLayout);
        }
        TextView del = (TextView) layout.findViewById(R.id.car_min);
        TextView add = (TextView) layout.findViewById(R.id.car_add);
        final TextView num_txt = (TextView) layout.findViewById(R.id.car_num_edt);
        del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read back from the text view. The minus button does nothing at 1,
                // so the quantity never drops below 1.
                int num = Integer.parseInt(num_txt.getText().toString());
                if (num > 1) {
                    num = num - 1;
                    num_txt.setText(num + "");
                    car_num = num_txt.getText().toString();
                    setselectStr();
                }
            }
        });
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus button has no upper bound; stock is not checked here.
                int num = Integer.parseInt(num_txt.getText().toString());
                num = num + 1;
                num_txt.setText(num + "");
                car_num = num_txt.getText().toString();
                setselectStr();
            }
        });
        // The fourth argument makes the popup focusable. Height and width are then forced to the
        // full screen size stored in MyGlobal.
        popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setHeight(MyGlobal.screenHeight);
        popupWindow.setWidth(MyGlobal.screenWidth);
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.pop_bg));
    }

    /**
     * 清除所有某种类型的btn的状态
     *
     * @param pos
     */
    private void clearBtnSta(String pos) {
        Set<Entry<String, Button>> set = btn_view.entrySet();
        Iterator<Entry<String, Button>> it = set.iterator();
        while (it.hasNext()) {
            Entry<String, Button> entry = it.next();
            String str = entry.getKey();
            String s = str.substring(0, str.indexOf("_"));
            if (s.equals(pos)) {
                Button btn = entry.getValue();
                btn.setBackground(getResources().getDrawable(R.drawable.button_round));
            }
        }
    }

    /**
     * Writes a summary such as 已选"红""XL" "数量：2 " from every spec_str slot, in row order, plus the
     * current quantity.
     */
    private void setselectStr() {
        String str = "";
        for (int i = 0; i < spec_str.length; i++) {
            str = str + "\"" + spec_str[i] + "\"";
        }
        spec_selectTxt.setText("已选" + str + " \"数量：" + car_num + " \"");
    }

    /**
     * 立即抢购
     */
    private void buyVr() {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("title", "填写订单");
        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_VR_ORDER);
        intent.putExtra(EditVrOrderFragment.CARID, car_id);
        intent.putExtra(EditVrOrderFragment.CARNUM, car_num);
        startActivity(intent);
    }

    /**
     * 订单生成
     */
    private void postPay() {
        if (car_id != null && !car_id.equals("")) {
            final String caridStr = car_id + "|" + car_num;
            NetPostTask task = new NetPostTask(getActivity());
            Map<String, String> params = RequestObject.getParamsMap(getActivity());
            params.put("act", "member_buy");
            params.put("op", "buy_step1");
            params.put("cart_id", caridStr);
            params.put("ifcart", "0");
            RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);
            task.doTask(object, new JsonBaseBean(), "", new GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(TransmitData datas, ReadDataType readDataType) {
                    JsonBaseBean jsonBase = (JsonBaseBean) datas.datas;
                    if (jsonBase.getRet() == 200) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("title", "填写订单");
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_ORDER);
                        intent.putExtra(EditOrderFragment.DATAS, jsonBase.getJsonData().toString());
                        intent.putExtra(EditOrderFragment.CATTID, caridStr);
                        intent.putExtra(EditOrderFragment.IFCART, "0");
                        // Request code 2 identifies the result coming back from the order form.
                        startActivityForResult(intent, 2);
                    } else
                        ToastUtil.toast2_bottom(getActivity(), jsonBase.getError());
                }
            }, CacheMode.ONLY_NETWORK);
        } else
            ToastUtil.toast2_bottom(getActivity(), "请选择规格！");
    }

    /**
     * 加入购物车
     */
    private void addCar() {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_cart");
        params.put("op", "cart_add");
        params.put("goods_id", car_id);
        params.put("quantity", car_num);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas, ReadDataType readDataType) {
                JsonBaseBean jsonBase = (JsonBaseBean) datas.datas;
                if (jsonBase.getRet() == 200) {
                    ToastUtil.toast2_bottom(getActivity(), jsonBase.getJsonData().optJSONObject("datas").optString("pass"));
                } else if (jsonBase.getRet() == 401 || jsonBase.getRet() == 402 || jsonBase.getRet() == 4011)
                {
                    ToastUtil.toast2_bottom(getActivity(), jsonBase.getError());
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
                    intent.putExtra("title", "登录");
                    startActivityForResult(intent, 1);
                } else
                    ToastUtil.toast2_bottom(getActivity(), jsonBase.getError());
            }
        });
    }

    /**
     * Fills every server-driven part of the page from one response: favorite state, name, tagline,
     * price, stock, sales, promotions, seller line, reviews, image pager, recommendations and HTML
     * body. It runs on the first load, after each variant switch and after each favorite change.
     * Lists are cleared before they are refilled, so repeated calls do not stack rows.
     */
    private void paddingDataRefresh(final JsonBaseBean jsonBase) {
        JSONObject object = jsonBase.getJsonData().optJSONObject("datas").optJSONObject("goods_info");
        String is_fav = object.optString("fav");
        // The server's fav flag is authoritative, so each refresh overwrites the local favorite
        // state.
        if ("1".equals(is_fav)) {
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
        if (goods_jingle == null || goods_jingle.equals(""))
            jingle.setVisibility(View.GONE);
        else
            jingle.setText(goods_jingle);
        TextView goods_price = (TextView) root.findViewById(R.id.goods_price);
        goods_price.setText(object.optString("goods_price"));
        TextView goods_storage = (TextView) root.findViewById(R.id.goods_storage);
        goods_storage.setText("库存：" + object.optString("goods_storage"));
        TextView goods_salenum = (TextView) root.findViewById(R.id.goods_salenum);
        goods_salenum.setText("销量：" + object.optString("goods_salenum"));
        TextView goods_collect = (TextView) root.findViewById(R.id.goods_collect);
        goods_collect.setText("收藏：" + object.optString("goods_collect"));
        // Promotions come from two rule lists: gift rules under gift_array and spend-and-save
        // rules under mansong_info.
        JSONObject saleOb = jsonBase.getJsonData().optJSONObject("datas").optJSONObject("sales");
        JSONObject gitf_info = saleOb.optJSONObject("gift_array");
        JSONArray gitf_array = gitf_info.optJSONArray("rules");
        JSONObject mansong_info = saleOb.optJSONObject("mansong_info");
        JSONArray mansong_array = mansong_info.optJSONArray("rules");
        RelativeLayout sale_layout = (RelativeLayout) root.findViewById(R.id.sale_layout);
        final ImageView icon = (ImageView) root.findViewById(R.id.sale_icon);
        final LinearLayout layout = (LinearLayout) root.findViewById(R.id.sale_layout2);
        // Starts collapsed and empty; the header row toggles it and flips the arrow icon.
        layout.setVisibility(View.GONE);
        layout.removeAllViews();
        TextView msgTxt = (TextView) root.findViewById(R.id.gift);
        // With no rules of either kind the promotion block is hidden.
        if (gitf_array.length() == 0 && mansong_array.length() == 0)
            sale_layout.setVisibility(View.GONE);
        else {
            sale_layout.setOnClickListener(new OnClickListener() {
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
            // With only spend-and-save rules, the header shows that promotion's name and each row
            // reads "满{price}减{discount}", for example 满100减10, followed by its free item.
            if (gitf_array.length() == 0) {
                msgTxt.setText(mansong_info.optString("mansong_name"));
                LinearLayout item;
                for (int i = 0; i < mansong_array.length(); i++) {
                    item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_gooddetail_sale, null);
                    JSONObject mso = mansong_array.optJSONObject(i);
                    TextView name1 = (TextView) item.findViewById(R.id.name);
                    name1.setText("满" + mso.optString("price") + "减" + mso.optString("discount"));
                    TextView num = (TextView) item.findViewById(R.id.con);
                    num.setText("还送 " + mso.optString("mansong_goods_name"));
                    layout.addView(item);
                }
            } else {
                // With gift rules, the header shows the gift promotion's name and gift rows come
                // first as "name X amount". Any spend-and-save rows follow, and the first of them
                // shows that promotion's name as a title.
                msgTxt.setText(gitf_info.optString("gift_name"));
                LinearLayout item;
                for (int i = 0; i < gitf_array.length(); i++) {
                    item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_gooddetail_sale, null);
                    TextView name1 = (TextView) item.findViewById(R.id.name);
                    name1.setText(gitf_array.optJSONObject(i).optString("gift_goodsname"));
                    TextView num = (TextView) item.findViewById(R.id.con);
                    num.setText(" X " + gitf_array.optJSONObject(i).optString("gift_amount"));
                    layout.addView(item);
                }
                for (int i = 0; i < mansong_array.length(); i++) {
                    item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_gooddetail_sale, null);
                    JSONObject mso = mansong_array.optJSONObject(i);
                    if (i == 0) {
                        TextView title = (TextView) item.findViewById(R.id.title);
                        title.setText(mansong_info.optString("mansong_name"));
                        title.setVisibility(View.VISIBLE);
                    }
                    TextView name1 = (TextView) item.findViewById(R.id.name);
                    name1.setText("满" + mso.optString("price") + "减" + mso.optString("discount"));
                    TextView num = (TextView) item.findViewById(R.id.con);
                    num.setText("还送" + mso.optString("mansong_goods_name"));
                    layout.addView(item);
                }
            }
        }
        String is_own = object.optString("is_own_shop");
        String con;
        // Own-shop products ("1") show a fixed official-store label; others show the seller's
        // store name in the after-sales line.
        if ("1".equals(is_own))
            con = "官方直营店";
        else
            con = jsonBase.getJsonData().optJSONObject("datas").optJSONObject("store_info").optString("store_name");
        TextView textView = (TextView) root.findViewById(R.id.fuwu);
        textView.setText("本商品由" + con + "发货并提供售后支持");
        LinearLayout spec_layout = (LinearLayout) root.findViewById(R.id.good_detail_spec);
        spec_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spec row opens the popup anchored to the bottom button. Until initPop has
                // run, popupWindow is null and a tap does nothing.
                if (popupWindow != null)
                    popupWindow.showAtLocation((View) root.findViewById(R.id.add_car), Gravity.BOTTOM, 0, 0);
            }
        });
        // Assigned here, so the popup's selection summary has a target once a refresh has run.
        spec_selectTxt = (TextView) root.findViewById(R.id.good_detail_spec_select);
        LinearLayout to_reply = (LinearLayout) root.findViewById(R.id.to_reply);
        to_reply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REPLY);
                intent.putExtra("title", "商品评价");
                // Passes goods_id as it is at tap time, so after a variant switch the reviews are
                // for the variant.
                intent.putExtra("goods_id", goods_id);
                startActivity(intent);
            }
        });
        String value = "好评率  " + object.optJSONObject("evaluate_info").optString("good_percent") + "%   已有" + object.optJSONObject("evaluate_info").optString("all") + "人评论";
        TextView goos_num = (TextView) root.findViewById(R.id.goods_num);
        goos_num.setText(value);
        LinearLayout layout1 = (LinearLayout) root.findViewById(R.id.evaluate);
        layout1.removeAllViews();
        // Each review shows its author, time, text and an image grid built from geval_image.
        JSONArray array = jsonBase.getJsonData().optJSONObject("datas").optJSONArray("evaluate_goods");
        for (int a = 0; a < array.length(); a++) {
            JSONObject itemDatas = array.optJSONObject(a);
            LinearLayout item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_reply, null);
            TextView titleTxt = (TextView) item.findViewById(R.id.item_reply_nam);
            TextView datetTxt = (TextView) item.findViewById(R.id.item_reply_date);
            TextView contentTxt = (TextView) item.findViewById(R.id.item_reply_context);
            MeasureHeightGirdView gridView = (MeasureHeightGirdView) item.findViewById(R.id.item_reply_gv);
            titleTxt.setText(itemDatas.optString("geval_frommembername"));
            datetTxt.setText(itemDatas.optString("geval_addtime"));
            contentTxt.setText(itemDatas.optString("geval_content"));
            gridView.setAdapter(new GridReplyAdapter(getActivity(), itemDatas.optJSONArray("geval_image"), R.layout.item_grid_reply));
            layout1.addView(item);
        }
        JSONArray array1 = jsonBase.getJsonData().optJSONObject("datas").optJSONArray("goods_image");
        CursorViewPager pager = (CursorViewPager) root.findViewById(R.id.detail_view_pager);
        // The height is set to the screen width, which makes the gallery square on a full-width
        // layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MyGlobal.screenWidth);
        pager.setLayoutParams(params);
        pager.setCursorCount(array1.length());
        String[] urls = new String[array1.length()];
        GotoUri[] gotoUrls = new GotoUri[array1.length()];
        for (int i = 0; i < array1.length(); i++) {
            // Each image gets an empty GotoUri; taps are handled by the item click callback below
            // instead.
            GotoUri gotourl = new GotoUri();
            gotoUrls[i] = gotourl;
            urls[i] = array1.optString(i);
        }
        pager.startAutoScroll();
        // A tap opens the full-screen picture viewer with every gallery URL and the tapped
        // position. The URLs are rebuilt from the response captured when this adapter was created.
        pager.setAdapter(new ViewPagerAdapter(getActivity(), urls, gotoUrls, new ViewPagerItemOnClick() {
            @Override
            public void onClick(View v, int position, String type, String uri) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PICTER_DETAIL);
                intent.putExtra("hd", true);
                JSONArray array = jsonBase.getJsonData().optJSONObject("datas").optJSONArray("goods_image");
                int size = array.length();
                String[] url = new String[size];
                for (int i = 0; i < size; i++) {
                    url[i] = array.optString(i);
                }
                intent.putExtra("urls", url);
                intent.putExtra("index", position);
                intent.putExtra("title", "");
                startActivity(intent);
            }
        }));
        pager.setOnPageChangeListener(new CursorPageChangeListener(pager));
        LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.layout_commend_list);
        linearLayout.removeAllViews();
        array1 = jsonBase.getJsonData().optJSONObject("datas").optJSONArray("goods_commend_list");
        for (int i = 0; i < array1.length(); i++) {
            final JSONObject commData = array1.optJSONObject(i);
            View commend_layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_category_grid, null);
            TextView titleTxt = (TextView) commend_layout.findViewById(R.id.cate_name);
            TextView contentTxt = (TextView) commend_layout.findViewById(R.id.cate_price);
            ImageView logo = (ImageView) commend_layout.findViewById(R.id.grid_image);
            titleTxt.setText(commData.optString("goods_name"));
            contentTxt.setText(commData.optString("goods_price"));
            ImageLoader.createImageLoader(getActivity()).displayImage(commData.optString("goods_image_url"), logo, R.mipmap.logo);
            // Each recommended product opens a new detail screen for its own goods_id.
            commend_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "商品详情");
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
                    intent.putExtra("goods_id", commData.optString("goods_id"));
                    startActivity(intent);
                }
            });
            linearLayout.addView(commend_layout);
        }
        String datas = object.optString("mobile_body");
        // Loads the product's HTML body directly, with no base URL and no history URL.
        webview.loadDataWithBaseURL(null, datas, "text/html", "utf-8", null);
    }

    /**
     * Completes the first fill. It runs paddingDataRefresh, then does the setup that should happen
     * only once: the bottom button's action for physical or virtual goods, the store header with
     * its link, and the attribute rows.
     */
    private void paddingData(JsonBaseBean jsonBase) {
        paddingDataRefresh(jsonBase);
        JSONObject object = jsonBase.getJsonData().optJSONObject("datas").optJSONObject("goods_info");
        addCarLayout = (TextView) root.findViewById(R.id.add_car);
        isV = object.optString("is_virtual");
        // For physical goods, the button adds to the cart when a variant is chosen; otherwise it
        // shows a toast and opens the popup so the user can pick one. Virtual goods ("1") relabel
        // the button "立即抢购" and go straight to the virtual order. Any other value leaves it
        // without a handler.
        if ("0".equals(isV)) {
            addCarLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (car_id == null || car_id.equals("")) {
                        ToastUtil.toast2_bottom(getActivity(), "请选择规格！");
                        if (popupWindow != null)
                            popupWindow.showAtLocation((View) root.findViewById(R.id.add_car), Gravity.BOTTOM, 0, 0);
                    } else
                        addCar();
                }
            });
        } else if ("1".equals(isV)) {
            addCarLayout.setText("立即抢购");
            addCarLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyVr();
                }
            });
        }
        final JSONObject store_info = jsonBase.getJsonData().optJSONObject("datas").optJSONObject("store_info");
        ImageView store_icon = (ImageView) root.findViewById(R.id.image_store_icon);
        ImageLoader.createImageLoader(getActivity()).displayImage(store_info.optString("avatar"), store_icon, R.mipmap.logo);
        TextView store_name = (TextView) root.findViewById(R.id.text_store_name);
        store_name.setText(store_info.optString("store_name"));
        Button button = (Button) root.findViewById(R.id.to_store);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_STORE);
                intent.putExtra("title", store_info.optString("store_name"));
                // The store screen gets the store's name as its title and its id as an extra.
                intent.putExtra("store_id", store_info.optString("store_id"));
                startActivity(intent);
            }
        });
        // The attribute rows are appended here only, on the first fill, so variant refreshes do
        // not duplicate them.
        JSONArray array = object.optJSONArray("goods_attr");
        if (array != null)
            for (int i = 0; i < array.length(); i++) {
                String info = array.optJSONObject(i).optString("attr_name") + "         " + array.optJSONObject(i).optString("attr_value");
                TextView textView = new TextView(getActivity(), null);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(info);
                goods_attrs_layout.addView(textView);
            }
    }

    /**
     * Adds or removes the current goods_id as a favorite; act_type is also the server operation. A
     * delete sends the id as fav_id with fav_type "goods", while an add sends it as goods_id.
     */
    private void postFavorites(final String act_type) {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_favorites");
        params.put("op", act_type);
        if (act_type.equals("favorites_del")) {
            params.put("fav_id", goods_id);
            params.put("fav_type", "goods");
        } else
            params.put("goods_id", goods_id);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "正在操作...", new GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas, ReadDataType readDataType) {
                JsonBaseBean jsonBase = (JsonBaseBean) datas.datas;
                if (jsonBase.getRet() == 200) {
                    // A 200 response can still carry an error text. In that case only the text is
                    // shown and the favorite state is left unchanged.
                    if (jsonBase.getError() != null && !"".equals(jsonBase.getError()))
                        ToastUtil.toast2_bottom(getActivity(), jsonBase.getError());
                    else {
                        ToastUtil.toast2_bottom(getActivity(), jsonBase.getJsonData().optJSONObject("datas").optString("pass"));
                        if (act_type.equals("favorites_goods_add")) {
                            favor_icon.setBackgroundResource(R.mipmap.collect);
                            isCollect = true;
                        } else if (act_type.equals("favorites_del")) {
                            favor_icon.setBackgroundResource(R.mipmap.uncollect);
                            isCollect = false;
                        }
                        // After a successful change the detail is fetched again so the refresh
                        // picks up the server's fav flag and updated counts.
                        requestDatas(goods_id, new GetTaskCallBack() {
                            @Override
                            public void onTaskPostExecute(TransmitData datas1, ReadDataType readDataType) {
                                JsonBaseBean jsonBase = (JsonBaseBean) datas1.datas;
                                if (jsonBase.getRet() == 200) {
                                    paddingDataRefresh(jsonBase);
                                } else
                                    ToastUtil.toast2_bottom(getActivity(), jsonBase.getError());
                            }
                        });
                    }
                } else if (jsonBase.getRet() == 401 || jsonBase.getRet() == 402) {
                    ToastUtil.toast2_bottom(getActivity(), jsonBase.getError());
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "登录");
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
                    startActivity(intent);
                } else {
                    ToastUtil.toast2_bottom(getActivity(), jsonBase.getError());
                }
            }
        });
    }
}
