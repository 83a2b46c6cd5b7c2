/*
 * Shows the signed-in member's cart as a list loaded from the mall server. Each row has a
 * checkbox, quantity buttons, a delete button and links to the store and goods pages, and a footer
 * holds a select-all box, the selected total and a checkout button. Two pieces of state are
 * shared: the JSON answer in mDatas and the selection map viewmaps, keyed by position. Every
 * total, count and checkout string is rebuilt from the "cart_list" array and the positions marked
 * "1". The first load builds the footer and adapter through onPaddingListData, and refresh, which
 * later loads use, depends on those views already existing.
 */
package com.pridato.wanmao.fragment.shopping;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import materialdesign.widgets.Dialog;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * 购物车Fragment
 */
public class ShoppingCarFragment extends TabListFragment {

    /**
     * Last successful or login-error server answer; the adapter, selection math and checkout
     * string all read cart_list from it by list position.
     */
    JsonBaseBean mDatas;
    CarAdapter adapter;
    /**
     * Footer views, created in onPaddingListData; refresh and countPrice write to them, so they
     * stay null until the first cart answer has been padded.
     */
    View layout_bottom;
    CheckBox box;
    TextView price;
    Button button;

    /**
     * Maps each list position, written as a decimal string, to "1" when selected and "0"
     * otherwise. initViewMaps rebuilds it on every new answer, so three cart lines give
     * {"0":"0","1":"0","2":"0"} and no selection survives a reload.
     */
    Map<String, String> viewmaps = new HashMap<>();

    public ShoppingCarFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // First load: on 200 the answer is kept and the selection reset before the list is padded.
        // On 401, 4011 or 402 the answer is kept, the error is shown and the login screen opens
        // under request code 1, so a successful login reloads the cart. Any other code only shows
        // the error.
        requestList(new SimpleTask.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 200) {
                    mDatas = baseBean;
                    initViewMaps();
                    // The list is padded only when this returns true.
                    if (loadingWithAnimationContent()) {
                        paddingListData();
                    }
                } else if (baseBean.getRet() == 401 || baseBean.getRet() == 4011 || baseBean.getRet() == 402) {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                    mDatas = baseBean;
                    if (loadingWithAnimationContent()) {
                        paddingListData();
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
                        intent.putExtra("title", "登录");
                        startActivityForResult(intent, 1);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the login screen and request 2 the order form; both change the cart.
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Until the first cart answer has built the list there is nothing to refresh.
        if (!hidden && button != null) {
            refresh();
        }
    }

    /**
     * Shared by the first load and refresh: adds act=member_cart and op=cart_list to the common
     * request parameters and always goes to the network, so no cached cart is shown; the caller's
     * callback decides what the answer does.
     */
    private void requestList(SimpleTask.GetTaskCallBack callBack) {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_cart");
        params.put("op", "cart_list");
        RequestObject object = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // The select-all box drives select() and the checkout button drives postPay().
        layout_bottom = LayoutInflater.from(getActivity()).inflate(R.layout.car_bottom, null, false);
        box = (CheckBox) layout_bottom.findViewById(R.id.car_bottom_checkbox);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select();
            }
        });
        price = (TextView) layout_bottom.findViewById(R.id.car_bottom_price);
        button = (Button) layout_bottom.findViewById(R.id.car_bottom_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postPay();
            }
        });
        addFootView(layout_bottom);
        // A missing cart_list counts as zero lines, and with zero lines the footer is hidden, so
        // an empty cart shows no total or checkout.
        JSONArray array = mDatas.getJsonData().optJSONObject("datas").optJSONArray("cart_list");
        int size = 0;
        if (array != null) {
            size = array.length();
        }
        if (size == 0) {
            layout_bottom.setVisibility(View.GONE);
        }
        // The adapter keeps its own reference to the answer, so whenever mDatas is replaced
        // setData must be called too, as refresh and editCar do.
        adapter = new CarAdapter(mDatas);
        listView.setAdapter(adapter);
    }


    /**
     * Renders one row per cart_list entry, reading the JSON directly by position and writing
     * checkbox changes into the outer viewmaps.
     */
    class CarAdapter extends BaseAdapter {
        JsonBaseBean mDatas;

        public CarAdapter(JsonBaseBean mDatas) {
            this.mDatas = mDatas;
        }

        public JsonBaseBean getData() {
            return mDatas;
        }

        public void setData(JsonBaseBean mDatas) {
            this.mDatas = mDatas;
        }

        @Override
        public int getCount() {
            // A missing array gives zero rows.
            JSONArray array = mDatas.getJsonData().optJSONObject("datas").optJSONArray("cart_list");
            return array != null ? array.length() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View root, ViewGroup parent) {
            // A fresh row is inflated on every call, so a row's checked state comes only from
            // viewmaps further down.
            final CarViewHolder holder = new CarViewHolder();
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_car, null);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.top_layout = (LinearLayout) view.findViewById(R.id.car_top);
            holder.box = (CheckBox) view.findViewById(R.id.car_box);
            holder.good_name = (TextView) view.findViewById(R.id.car_g_name);
            holder.good_price = (TextView) view.findViewById(R.id.car_g_price);
            holder.add_btn = (TextView) view.findViewById(R.id.car_add);
            holder.min_btn = (TextView) view.findViewById(R.id.car_min);
            holder.edt_num = (TextView) view.findViewById(R.id.car_num_edt);
            holder.logo = (ImageView) view.findViewById(R.id.list_item_car_goods_icon);
            holder.car_layout = (LinearLayout) view.findViewById(R.id.car_layout);
            holder.del = (ImageView) view.findViewById(R.id.item_car_del);
            holder.img_kucun = view.findViewById(R.id.item_car_kucun);

            final JSONObject object = mDatas.getJsonData().optJSONObject("datas").optJSONArray("cart_list").optJSONObject(position);
            boolean is_storage = object.optBoolean("storage_state");
            final String store_id = object.optString("store_id");
            // Show the store header only for the first item of each store
            if (position == 0) {
                holder.top_layout.setVisibility(View.VISIBLE);
                holder.title.setText(object.optString("store_name"));
            } else {
                // Example: stores A, A, B give a header at 0, none at 1 and one at 2; a single
                // header per store therefore holds only while lines of one store are adjacent in
                // cart_list.
                String oldstoreid = mDatas.getJsonData().optJSONObject("datas").optJSONArray("cart_list").optJSONObject(position - 1).optString("store_id");
                if (oldstoreid.equals(store_id)) {
                    holder.top_layout.setVisibility(View.GONE);
                } else {
                    holder.top_layout.setVisibility(View.VISIBLE);
                    holder.title.setText(object.optString("store_name"));
                }
            }
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_STORE);
                    intent.putExtra("title", object.optString("store_name"));
                    intent.putExtra("store_id", store_id);
                    startActivity(intent);
                }
            });
            // Only lines whose storage_state is true get a working checkbox. Unchecking one also
            // clears the footer select-all box, and any change recounts the total. Lines without
            // stock show img_kucun and hide the checkbox.
            if (is_storage) {
                holder.img_kucun.setVisibility(View.GONE);
                holder.box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.box.isChecked()) {
                            viewmaps.put("" + position, "1");
                        } else {
                            viewmaps.put("" + position, "0");
                            box.setChecked(false);
                        }
                        countPrice();
                    }
                });
            } else {
                holder.img_kucun.setVisibility(View.VISIBLE);
                holder.box.setVisibility(View.GONE);
            }
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("goods_image_url"), holder.logo, R.drawable.loading);
            holder.good_name.setText(object.optString("goods_name"));
            holder.good_price.setText(object.optString("goods_price"));

            final String car_id = object.optString("cart_id");
            String num = object.optString("goods_num");
            holder.edt_num.setText(num);

            // The new amount is taken from the displayed text, not the JSON: showing 3 sends
            // quantity 4. The text itself only changes after the server confirms in editCar and
            // the list is redrawn.
            holder.add_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String numstr = holder.edt_num.getText().toString();
                    int number = Integer.parseInt(numstr);
                    number++;
                    editCar(position, "" + number);
                }
            });

            holder.min_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String numstr = holder.edt_num.getText().toString();
                    int number = Integer.parseInt(numstr);
                    // The minus button never asks for less than 1; at 1 the click does nothing,
                    // and removing a line takes the delete button.
                    if (number != 1) {
                        number--;
                        editCar(position, "" + number);
                    }
                }
            });

            // Restores the checked state from viewmaps, since the row was just inflated unchecked.
            if ("1".equals(viewmaps.get("" + position))) {
                holder.box.setChecked(true);
            }

            // Deletion asks for confirmation first; only the accept button calls delCar with this
            // row's cart_id.
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new Dialog(getActivity(), "提示", "您真的要删除此订单吗？");
                    dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delCar(car_id);
                        }
                    });
                    dialog.show();
                }
            });

            holder.car_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "商品详情");
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
                    intent.putExtra("goods_id", object.optString("goods_id"));
                    startActivity(intent);
                }
            });

            return view;
        }

        private class CarViewHolder {
            LinearLayout top_layout;
            TextView title;
            CheckBox box;
            TextView good_name;
            TextView good_price;
            TextView add_btn, min_btn, edt_num;
            ImageView logo;
            LinearLayout car_layout;
            ImageView del;
            View img_kucun;
        }
    }

    /**
     * Sends cart_del for one cart_id. On success it reloads the whole cart, which also clears
     * every selection, and shows the "pass" field of the answer's datas.
     */
    private void delCar(String carid) {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_cart");
        params.put("op", "cart_del");
        params.put("cart_id", carid);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 200) {
                    refresh();
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getJsonData().optJSONObject("datas").optString("pass"));
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);

    }

    /**
     * Looks up the cart line by position in the current mDatas before sending cart_edit_quantity.
     * On success it writes the quantity returned by the server, not the one requested, back into
     * that same JSON object, then redraws and recounts so the total uses the new goods_num.
     */
    private void editCar(final int pos, String new_num) {
        final JSONObject object1 = mDatas.getJsonData().optJSONObject("datas").optJSONArray("cart_list").optJSONObject(pos);
        final String carid = object1.optString("cart_id");
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_cart");
        params.put("op", "cart_edit_quantity");
        params.put("cart_id", carid);
        params.put("quantity", new_num);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 200) {
                    try {
                        object1.put("goods_num", baseBean.getJsonData().optJSONObject("datas").optString("quantity"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.setData(mDatas);
                    adapter.notifyDataSetChanged();
                    countPrice();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    // Builds "cart_id|goods_num" pairs, comma separated, for the selected items
    private String getCartidStr() {
        // Example: positions 0 and 2 selected, with cart ids 11 and 13 and counts 1 and 2, give
        // "11|1,13|2". The pairs follow HashMap iteration order rather than list order, and no
        // selection gives an empty string.
        String carstr = "";
        Iterator<String> iterator = viewmaps.keySet().iterator();
        boolean isFirst = true;
        while (iterator.hasNext()) {
            String pos = iterator.next();
            String val = viewmaps.get("" + pos);
            if ("1".equals(val)) {
                JSONObject object = mDatas.getJsonData().optJSONObject("datas").optJSONArray("cart_list").optJSONObject(Integer.valueOf(pos));
                String id = object.optString("cart_id");
                String numstr = object.optString("goods_num");
                if (isFirst) {
                    carstr += id + "|" + numstr;
                    isFirst = false;
                } else {
                    carstr += "," + id + "|" + numstr;
                }
            }
        }
        return carstr;
    }

    /**
     * Sends member_buy / buy_step1 with the selected pairs and ifcart=1. On success it passes the
     * raw JSON answer, the same pair string and the ifcart flag to the order form under request
     * code 2, so returning with RESULT_OK reloads the cart. A non-200 answer is only shown as a
     * toast.
     */
    private void postPay() {
        final String caridStr = getCartidStr();
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_buy");
        params.put("op", "buy_step1");
        params.put("cart_id", caridStr);
        params.put("ifcart", "1");
        RequestObject object = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 200) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "填写订单");
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_ORDER);
                    intent.putExtra(EditOrderFragment.DATAS, baseBean.getJsonData().toString());
                    intent.putExtra(EditOrderFragment.CATTID, caridStr);
                    intent.putExtra(EditOrderFragment.IFCART, "1");
                    startActivityForResult(intent, 2);
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Visits only the keys already in viewmaps, so it needs initViewMaps to have made one per
     * line. Lines that are out of stock keep their current value. Replacing values of existing
     * keys while iterating keySet does not change the map's structure, so the iteration is not
     * disturbed.
     */
    private void selectAll() {
        Iterator<String> iterator = viewmaps.keySet().iterator();
        while (iterator.hasNext()) {
            String str = iterator.next();
            // Out-of-stock lines have no checkbox and stay unselected.
            if (mDatas.getJsonData().optJSONObject("datas").optJSONArray("cart_list").optJSONObject(Integer.valueOf(str)).optBoolean("storage_state"))
                viewmaps.put(str, "1");
        }
    }

    /**
     * Clears every entry, including lines that are out of stock.
     */
    private void cancelSelectAll() {
        Iterator<String> iterator = viewmaps.keySet().iterator();
        while (iterator.hasNext()) {
            String str = iterator.next();
            viewmaps.put(str, "0");
        }
    }

    /**
     * Follows the footer box's new state, then redraws all rows so their checkboxes match the map
     * before the total is recounted.
     */
    private void select() {
        if (box.isChecked()) {
            selectAll();
        } else {
            cancelSelectAll();
        }
        adapter.setData(mDatas);
        adapter.notifyDataSetChanged();
        countPrice();
    }

    /**
     * The total is the sum of goods_price × goods_num over the selected positions, and the count
     * is the number of selected lines, not of units. Example: 12.5 × 2 plus 3.0 × 1 shows 28.00
     * and a count of 2.
     */
    private void countPrice() {
        double acount = 0;
        int count = 0;
        Iterator<String> iterator = viewmaps.keySet().iterator();
        while (iterator.hasNext()) {
            String str = iterator.next();
            String value = viewmaps.get(str);
            if ("1".equals(value)) {
                count++;
                JSONObject object = mDatas.getJsonData().optJSONObject("datas").optJSONArray("cart_list").optJSONObject(Integer.valueOf(str));
                double pri = object.optDouble("goods_price") * object.optInt("goods_num");
                acount += pri;
            }
        }
        price.setText("" + String.format("%.2f", acount));
        button.setText("结算（" + count + "）");
    }

    /**
     * One "0" entry per cart line, keyed "0" to length−1, so selection starts empty after every
     * load.
     */
    private void initViewMaps() {
        viewmaps.clear();
        JSONArray array = mDatas.getJsonData().optJSONObject("datas").optJSONArray("cart_list");
        for (int i = 0; i < array.length(); i++) {
            viewmaps.put("" + i, "0");
        }
    }

    /**
     * Assumes onPaddingListData has already run, because button, adapter, price, box and
     * layout_bottom are used directly. The checkout label is reset to a zero count before the
     * request goes out.
     */
    private void refresh() {
        button.setText("结算（0）");
        requestList(new SimpleTask.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                // Ends the refresh state for every answer, including failures, before the code is
                // checked.
                refreshOver();
                if (baseBean.getRet() == 200) {
                    // On success the data, the selection, the price text and the select-all box
                    // are all reset together. choiceSwitch gets the line count, and the footer is
                    // shown only when there is at least one line.
                    mDatas = baseBean;
                    adapter.setData(mDatas);
                    initViewMaps();
                    adapter.notifyDataSetChanged();
                    int size = mDatas.getJsonData().optJSONObject("datas").optJSONArray("cart_list").length();
                    price.setText("0.0");
                    box.setChecked(false);
                    choiceSwitch(size);
                    if (size == 0) {
                        layout_bottom.setVisibility(View.GONE);
                    } else {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                } else if (baseBean.getRet() == 401 || baseBean.getRet() == 4011 || baseBean.getRet() == 402) {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                    // A login-type error keeps the answer and passes 0 to choiceSwitch but, unlike
                    // the first load, opens no login screen.
                    mDatas = baseBean;
                    choiceSwitch(0);
                } else {
                    // Other failures keep the old data and selection in place.
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        });
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        super.onListPullDownToRefresh(listView);
        // A pull-down gesture runs the same full reload as returning from login or checkout.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops all selection state along with the fragment.
        viewmaps.clear();
    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);
        // The whole cart arrives in one request, so reaching the last row only ends the refresh
        // state and loads nothing more.
        refreshOver();
    }
}
