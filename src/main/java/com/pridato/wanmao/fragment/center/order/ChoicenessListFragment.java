/*
 * Shows a paged list of the member's orders as cards and drives the actions each card offers. The
 * first load runs in onCreateViewRequestData; once content is shown, onPaddingListData builds a
 * JsonListAdapter that calls back into OnInitViewHolder and OnPaddingItemData for each row. Every
 * load goes through requestList with the shared page and the two type fields. Pull-down and any
 * RESULT_OK from a screen started for result reload page 1, and reaching the last row appends the
 * next page while page is below totalPage. Cancel and receive calls post to the same endpoint and
 * reload the list on success.
 */
package com.pridato.wanmao.fragment.center.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.JsonListAdapter;
import com.pridato.wanmao.fragment.shopping.PayFragment;

import java.util.Map;

import materialdesign.widgets.Dialog;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class ChoicenessListFragment extends TabListFragment implements JsonListAdapter.AdapterListener {
    /**
     * Created only in onPaddingListData, after the first accepted load; refreshList and paging
     * reuse it.
     */
    private JsonListAdapter listAdapter;
    /**
     * Parsed reply of the last page-1 load. Later pages are appended into its datas array, so it
     * holds every row shown, and rows are read from it by position.
     */
    private JsonBaseBean mDatas;
    /**
     * Page count from the reply's more.page_total. It stays 0 until a reply carries a more object,
     * and while it is 0 no next page is requested.
     */
    int totalPage;
    String order_type = "";
    String state_type = "";
    /**
     * 1-based page number sent as curpage; between requests it names the last page that was
     * loaded.
     */
    int page = 1;

    public ChoicenessListFragment() {
        super(false);
    }

    /**
     * The lint check is suppressed for this constructor because its arguments are not restored if
     * the system recreates the fragment through the empty constructor. In that case state_type is
     * empty again, and onCreateViewRequestData falls back to the intent.
     */
    @SuppressLint("ValidFragment")
    public ChoicenessListFragment(String order_type, String state_type) {
        super(false);
        this.state_type = state_type;
        this.order_type = order_type;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // An empty state_type means no arguments came through the constructor, so both values are
        // read from the host activity's intent. The names cross: the extra "column" fills
        // state_type and the extra "state_type" fills order_type, which requestList then sends as
        // column and type.
        if(state_type.equals("")){
            state_type = getActivity().getIntent().getStringExtra("column");
            order_type = getActivity().getIntent().getStringExtra("state_type");
        }
        requestList(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean obj = (JsonBaseBean) transmitData.datas;
                // A reply counts only with ret 200 and an empty or null error; anything else
                // leaves the loading state untouched and builds no adapter.
                if (obj.getRet() == 200) {
                    mDatas = obj;
                    if (obj.getError() == null || "".equals(obj.getError())) {
                        // Without a more object, totalPage keeps its previous value.
                        if (mDatas.getJsonData().optJSONObject("more") != null) {
                            totalPage = mDatas
                                    .getJsonData().optJSONObject("more")
                                    .optInt("page_total");
                        }
                        // The list and its adapter are built only when loadingWithAnimationContent
                        // returns true.
                        if (loadingWithAnimationContent()) {
                            paddingListData();
                        }
                    }

                }
            }
        });

    }

    /**
     * Every list load shares this request; the caller's callback decides whether the reply
     * replaces mDatas or extends it.
     */
    private void requestList(SimpleTask.GetTaskCallBack back) {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_order");
        params.put("op", "order_list");
        params.put("column", state_type);
        params.put("type", order_type);
        // page is turned into a string here, when the map is built, so changing the field
        // afterwards does not alter a request already made.
        params.put("curpage", "" + page);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", back);
    }

    /**
     * Posts order_cancel for one order. On ret 200 the hosting activity reports RESULT_OK to its
     * own caller, the list reloads from page 1 and the server's datas.pass text is toasted.
     */
    private void cancelOrder(String order_id){
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_order");
        params.put("op", "order_cancel");
        params.put("order_id", order_id);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean obj = (JsonBaseBean) transmitData.datas;
                if (obj.getRet() == 200) {
                    getActivity().setResult(getActivity().RESULT_OK);
                    refreshList();
                    ToastUtil.toast2_bottom(getActivity(), obj.getJsonData().optJSONObject("datas").optString("pass"));
                }else{
                    ToastUtil.toast2_bottom(getActivity(), obj.getError());
                }
            }
        });
    }

    /**
     * Sends the same order_cancel parameters as cancelOrder and reloads the list the same way, but
     * leaves the activity result unset.
     */
    private void cancelVrOrder(String order_id){
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_order");
        params.put("op", "order_cancel");
        params.put("order_id", order_id);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean obj = (JsonBaseBean) transmitData.datas;
                if (obj.getRet() == 200) {
                    refreshList();
                    ToastUtil.toast2_bottom(getActivity(), obj.getJsonData().optJSONObject("datas").optString("pass"));
                }else{
                    ToastUtil.toast2_bottom(getActivity(), obj.getError());
                }
            }
        });
    }

    /**
     * Posts order_receive for one order; on ret 200 it reloads from page 1 and toasts datas.pass,
     * and any other ret toasts the error.
     */
    private void receiveOrder(String order_id){
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_order");
        params.put("op", "order_receive");
        params.put("order_id", order_id);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean obj = (JsonBaseBean) transmitData.datas;
                if (obj.getRet() == 200) {
                    refreshList();
                    ToastUtil.toast2_bottom(getActivity(), obj.getJsonData().optJSONObject("datas").optString("pass"));
                }else{
                    ToastUtil.toast2_bottom(getActivity(), obj.getError());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getActivity().RESULT_OK) {
            refreshList();
        }
    }

    private void refreshList() {
        // Paging is reset before the request, so the reload and any later paging start from the
        // first page.
        page = 1;
        requestList(new SimpleTask.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(
                    SimpleTask.TransmitData transmitData,
                    SimpleTask.ReadDataType readDataType) {
                JsonBaseBean obj = (JsonBaseBean) transmitData.datas;
                if (obj.getRet() == 200) {

                    if (obj.getError() == null || "".equals(obj.getError())) {
                        // The pull-to-refresh indicator ends only on an accepted reply. The new
                        // reply replaces mDatas entirely, dropping any appended pages.
                        refreshOver();
                        mDatas = obj;
                        if (mDatas.getJsonData().optJSONObject("more") != null) {
                            totalPage = mDatas
                                    .getJsonData().optJSONObject("more")
                                    .optInt("page_total");
                        }
                        // listAdapter must already exist, so this path relies on the first load
                        // having built the list.
                        listAdapter.setData(mDatas);
                        listAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        refreshList();
    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        // Example: with page 2 and totalPage 3, one more page is fetched; with page 3, only the
        // loading footer is closed.
        if (page < totalPage) {
            // The step happens before requestList so that curpage carries the next page number;
            // for example, page 1 sends curpage 2.
            page++;
            requestList(new SimpleTask.GetTaskCallBack() {

                @Override
                public void onTaskPostExecute(
                        SimpleTask.TransmitData transmitData,
                        SimpleTask.ReadDataType readDataType) {
                    JsonBaseBean obj = (JsonBaseBean) transmitData.datas;
                    if (obj.getRet() == 200) {
                        if (obj.getError() == null
                                || "".equals(obj.getError())) {
                            refreshOver();
                            // The page count is committed only inside the accepted branch, so a
                            // rejected reply does not advance it.
                            page++;
                            // append the next page to the loaded list
                            JSONArray array = mDatas.getJsonData().optJSONArray("datas");
                            JSONArray addarray = obj.getJsonData().optJSONArray("datas");
                            JsonBaseBean.addListJSONArray(array, addarray);
                            // The adapter gets the same mDatas object, which now holds the
                            // appended rows.
                            listAdapter.setData(mDatas);
                            listAdapter.notifyDataSetChanged();
                        }

                    }
                }
            });
            // The request has taken the next page; page counts it only once it has come.
            page--;

        } else {
            refreshOver();
        }
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // The adapter takes this fragment as its listener, so row counting, layout and binding all
        // come back to the methods below.
        listAdapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setAdapter(listAdapter);
        listView.setDivider(null);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonData, int position,
                                  View root, boolean isInitRoot) {
        // Rows are read from mDatas by position, from the same datas array that getCount measures.
        final JSONObject object = mDatas.getJsonData().optJSONArray("datas").optJSONObject(position);
        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("store_logo"), holder.logo,
                R.drawable.loading);
        holder.titleTxt.setText(object.optString("store_name"));
        // A holder can carry views and state from an earlier row, so the pickup code button is
        // hidden and the thumbnail strip emptied before this row fills them again.
        holder.codebtn.setVisibility(View.GONE);
        holder.layout.removeAllViews();
        // A row with no nested order_list is read itself (its own order_id), as the vr detail tap does.
        final JSONObject object1 = object.optJSONObject("order_list") != null ? object.optJSONObject("order_list") : object;
        if (object1 != null) {
            JSONArray array = object1.optJSONArray("extend_order_goods");
            if (array != null) {
                // One 55dp square thumbnail is added per entry of extend_order_goods, in array
                // order; a missing array leaves the strip empty.
                for (int i = 0; i < array.length(); i++) {
                    ImageView imageView = new ImageView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(
                            getActivity(), 55), DensityUtil.dip2px(getActivity(), 55));
                    imageView.setPadding(2, 2, 2, 2);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setLayoutParams(params);
                    ImageLoader.createImageLoader(getActivity()).displayImage(
                            array.optJSONObject(i).optString("goods_image_url"), imageView, R.drawable.loading);
                    holder.layout.addView(imageView);
                }
            }
        }
        final String column = object.optString("column");
        String isRefund = object.optString("refund_type");
        // refund_type "1" makes this a refund card: amounts and status come from refund or order
        // fields depending on column. All three action buttons are hidden, and a tap on the card
        // opens a detail screen for refund_id. A column other than the two known ones sets none of
        // these views.
        if (isRefund.equals("1")) {
            final String refund_id = object.optString("refund_id");
            // vr_order_list rows show refund_amount and admin_state and open
            // FRAGMENT_V_ORDER_CANCEL_DETAIL; en_order_list rows below show order_amount and
            // state_desc and open FRAGMENT_REFUND_DETAIL.
            if (column.equals("vr_order_list")) {
                holder.priceTxt.setText(object.optString("refund_amount_text"));
                holder.price.setText(object.optString("refund_amount"));
                holder.contentTxt.setText(object.optString("admin_state"));
                holder.btn.setVisibility(View.GONE);
                holder.btn1.setVisibility(View.GONE);
                holder.cancelbtn.setVisibility(View.GONE);
                holder.view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("title", "退款详情");
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_V_ORDER_CANCEL_DETAIL);
                        intent.putExtra("refund_id", refund_id);
                        startActivityForResult(intent, 1);
                    }
                });
            } else if (column.equals("en_order_list")) {
                holder.priceTxt.setText(object.optString("pay_amount_txt"));
                holder.price.setText(object.optString("order_amount"));
                holder.contentTxt.setText(object.optString("state_desc"));
                holder.btn.setVisibility(View.GONE);
                holder.btn1.setVisibility(View.GONE);
                holder.cancelbtn.setVisibility(View.GONE);
                holder.view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("title", "退款详情");
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REFUND_DETAIL);
                        intent.putExtra("refund_id", refund_id);
                        startActivityForResult(intent, 1);
                    }
                });
            }
        } else {
            holder.priceTxt.setText(object.optString("pay_amount_txt"));
            holder.price.setText(object.optString("order_amount"));
            holder.contentTxt.setText(object.optString("state_desc"));
            // order_state decides what the main and cancel buttons do when tapped; the button
            // texts themselves come from server fields.
            final String state = object.optString("order_state");
            final String txt = object.optString("dlyo_pickup_code");
            // optString gives an empty string for a missing key, so the pickup button shows only
            // when dlyo_pickup_code has text. Its label comes from dlyo_buttom_text, and a tap
            // shows the code in a dialog.
            if (txt != null && !"".equals(txt)) {
                String code = object.optString("dlyo_buttom_text");
                holder.codebtn.setText(code);
                holder.codebtn.setVisibility(View.VISIBLE);
                holder.codebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialog dialog = new Dialog(getActivity(), "查看自提码", txt);
                        dialog.show();
                    }
                });
            }
            // type stays empty for other columns and is passed to the evaluation screen: "1" for
            // vr_order_list, "0" for en_order_list.
            String type = "";
            if ("vr_order_list".equals(column)) {
                type = "1";
                holder.view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("title", "订单详情");
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_V_ORDER_DETAIL);
                        // vr detail taps send the top-level order_id under
                        // VrOrderDetailFragment.ORDER_ID, while en taps below send object1's
                        // order_id under the plain "order_id" key.
                        intent.putExtra(VrOrderDetailFragment.ORDER_ID, object.optString("order_id"));
                        startActivityForResult(intent, 1);
                    }
                });
            } else if ("en_order_list".equals(column)) {
                type = "0";
                holder.view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("title", "订单详情");
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EN_ORDER_DETAIL);
                        intent.putExtra("order_id", object1.optString("order_id"));
                        startActivityForResult(intent, 1);
                    }
                });
            }
            String btnTxt = object.optString("button_next");
            holder.btn.setText(btnTxt);
            // Visibility follows whether button_next has text. The tap is resolved by state at
            // click time, and a state other than 40, 30 or 10 does nothing.
            if (btnTxt != null && !"".equals(btnTxt)) {
                holder.btn.setVisibility(View.VISIBLE);
                final String finalType = type;
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: order_state "40" with evaluation_state "0" opens the evaluation
                        // screen with order_id and finalType, while "40" with "1" falls through
                        // every branch.
                        if ("40".equals(state)&&"0".equals(object1.optString("evaluation_state"))) {
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("title", "评价晒单");
                            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_V_ORDER_EVE);
                            intent.putExtra("order_id", object1.optString("order_id"));
                            intent.putExtra("type", finalType);
                            startActivity(intent);
                            //评价
                        } else if ("30".equals(state)) {
                            //确认收货
                            Dialog dialog = new Dialog(getActivity(), "提示", "确认收货");
                            // receiveOrder runs only from the dialog's accept button; dismissing
                            // the dialog sends nothing.
                            dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    receiveOrder(object1.optString("order_id"));
                                }
                            });
                            dialog.show();
                        } else if ("10".equals(state)) {
                            //去支付
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("title", "支付");
                            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_PAY);
                            // en_order_list rows pay by pay_sn with IS_VR "0"; every other column
                            // pays by order_sn with IS_VR "1".
                            if ("en_order_list".equals(column)) {
                                intent.putExtra(PayFragment.PAY_SNY, object.optString("pay_sn"));
                                intent.putExtra(PayFragment.IS_VR, "0");
                            } else {
                                intent.putExtra(PayFragment.IS_VR, "1");
                                intent.putExtra(PayFragment.PAY_SNY, object.optString("order_sn"));
                            }
                            startActivity(intent);
                        }
                    }
                });
            } else {
                holder.btn.setVisibility(View.GONE);
            }
            String button_expressage = object.optString("button_expressage");
            holder.btn1.setText(button_expressage);
            // The logistics button shows when button_expressage has text and opens the delivery
            // screen for object1's order_id.
            if (button_expressage != null && !"".equals(button_expressage)) {
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //查看物流
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("title", "查看物流");
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_DELVIER);
                        intent.putExtra("order_id", object1.optString("order_id"));
                        startActivity(intent);
                    }
                });
            } else {
                holder.btn1.setVisibility(View.GONE);
            }
            String button_cancel = object.optString("button_cancel");
            holder.cancelbtn.setText(button_cancel);
            if (button_cancel != null && !"".equals(button_cancel)) {
                holder.cancelbtn.setVisibility(View.VISIBLE);
                holder.cancelbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // State "10" asks for confirmation, then cancels through cancelOrder for
                        // en_order_list rows and cancelVrOrder for all others. State "20" opens
                        // the refund request screen for result, so a RESULT_OK reloads the list.
                        // Other states do nothing.
                        if ("10".equals(state)) {
                            final String order_id = object1.optString("order_id");
                            //取消待付款订单
                            Dialog dialog = new Dialog(getActivity(), "提示", "亲，您真的要取消此订单吗？");
                            dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if ("en_order_list".equals(column)) {
                                        cancelOrder(order_id);
                                    } else {
                                        cancelVrOrder(order_id);
                                    }
                                }
                            });
                            dialog.show();
                        } else if ("20".equals(state)) {
                            //申请退款
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("title", "申请退款");
                            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REFUND);
                            intent.putExtra("order_id", object1.optString("order_id"));
                            startActivityForResult(intent, 1);
                        }
                    }
                });
            } else {
                holder.cancelbtn.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.titleTxt = (TextView) root.findViewById(R.id.item_order_store_name);
        holder.logo = (ImageView) root.findViewById(R.id.item_order_store_icon);
        holder.contentTxt = (TextView) root.findViewById(R.id.item_order_status_txt);
        holder.priceTxt = (TextView) root.findViewById(R.id.item_order_price_txt);
        holder.btn = (Button) root.findViewById(R.id.item_order_btn);
        holder.layout = (LinearLayout) root.findViewById(R.id.item_order_layout);
        holder.btn1 = (Button) root.findViewById(R.id.item_order_btn1);
        holder.price = (TextView) root.findViewById(R.id.item_order_price);
        holder.view1 = root.findViewById(R.id.item_order_view);
        holder.cancelbtn = (Button) root.findViewById(R.id.item_order_btn3);
        holder.codebtn = (Button) root.findViewById(R.id.item_order_code_btn);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_order;
    }

    @Override
    public int getCount() {
        // Counts the entries of the datas array in mDatas, giving 0 when the reply has no such
        // array; appended pages raise the count.
        return mDatas.getJsonData().optJSONArray("datas") != null ? mDatas
                .getJsonData().optJSONArray("datas").length() : 0;
    }
}
