/*
 * Shows one category of the member's coupons as a paged list, loaded from the
 * "member_voucher_list" call. The category is coupon_type, set by the constructor and sent as
 * "type" with every request, while page and totalPage drive the paging. The first load, a
 * pull-down refresh and a return with RESULT_OK all replace mBean. Reaching the last item instead
 * merges the next page's "datas" into it. The adapter reads its rows back through this class as
 * its AdapterListener (getCount, OnPaddingItemData), so mBean must hold the first response before
 * onPaddingListData builds the adapter.
 */
package com.pridato.wanmao.fragment.center.coupons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.JsonListAdapter;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class CouponsListFragment extends TabListFragment implements JsonListAdapter.AdapterListener{

    /**
     * Lint's check on fragment constructors that take arguments is silenced here. The type lives
     * only in a field, so a fragment rebuilt through the no-argument constructor has no category.
     */
    @SuppressLint("ValidFragment")
    public CouponsListFragment(String type){
        super(false);
        this.coupon_type = type;
    }

    /**
     * coupon_type stays null here, and null is what goes out as "type" and fails the "1" check in
     * OnPaddingItemData.
     */
    public CouponsListFragment(){
        super(false);
    }

    /**
     * Category of coupons shown. It is sent as the "type" parameter and compared with "1" to
     * choose orange or gray styling.
     */
    String coupon_type = null;
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();

        // The first load uses CYCLE_NETWORK. mBean is set on any ret 200, but totalPage is read
        // and the list filled only when the error text is null or empty.
        requestData(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean bean = (JsonBaseBean)transmitData.datas;
                if (bean.getRet() == 200){
                    mBean = bean;
                    if (bean.getError() == null || "".equals(bean.getError())){
                        // optInt yields 0 when "page_total" is missing, and then page 1 < 0 never
                        // holds, so no further pages are requested.
                        totalPage = mBean.getJsonData().optJSONObject("more").optInt("page_total");
                        if(loadingWithAnimationContent()){
                            paddingListData();
                        }
                    }
                }
            }
        }, SimpleTask.CacheMode.CYCLE_NETWORK);
    }

    /**
     * page is the 1-based number of the last page received. totalPage is the page count reported
     * by the server.
     */
    int page = 1;
    int totalPage;
    /**
     * The params map is filled when this method is called, so "page" carries the value page has at
     * that moment, for example "2". The caller picks the cache mode.
     */
    private void requestData(SimpleTask.GetTaskCallBack call_back, SimpleTask.CacheMode mode){
        NetPostTask netTask = new NetPostTask(getActivity());

        Map<String, String> parmes = RequestObject.getParamsMap(getActivity());
        parmes.put("act", "member_voucher");
        parmes.put("op", "member_voucher_list");
        parmes.put("type", coupon_type);
        parmes.put("page", ""+page);
        RequestObject obj = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", parmes);
        netTask.doTask(obj, new JsonBaseBean(), "", call_back, mode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads, starting again at page 1 over the network. totalPage is not read
        // again here, so it keeps its previous value.
        if (resultCode == Activity.RESULT_OK){
            page = 1;
            requestData(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {

                    JsonBaseBean bean = (JsonBaseBean)transmitData.datas;
                    if (bean.getRet() == 200){
                        mBean = bean;
                        listAdapter.setData(mBean);
                        listAdapter.notifyDataSetChanged();
                        refreshOver();
                    }else {
                        // On failure the server's msg is shown, not its error text as elsewhere in
                        // this class.
                        ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                    }
                }
            }, SimpleTask.CacheMode.ONLY_NETWORK);
        }
    }
    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        // A refresh starts again from page 1 and replaces mBean and totalPage instead of adding to
        // them.
        page = 1;
        requestData(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean bean = (JsonBaseBean)data.datas;
                if (bean.getRet() == 200){
                    if (bean.getError() == null || "".equals(bean.getError())){
                        refreshOver();
                        mBean = bean;
                        totalPage = mBean.getJsonData().optJSONObject("more").optInt("page_total");
                        listAdapter.setData(mBean);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }
    @Override
    protected void onListLastItemVisible(ListView listView) {
        // For example, with page 1 and totalPage 3 the request is built with "2", page drops back
        // to 1 right away, and becomes 2 only when the response arrives.
        if (page < totalPage){
            page++;
            requestData(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType readDataType) {
                    JsonBaseBean bean = (JsonBaseBean)data.datas;
                    if (bean.getRet() == 200){
                        if (bean.getError() == null || "".equals(bean.getError())){
                            refreshOver();
                            page++;
                            // The new rows are combined through addListJSONArray with mBean's
                            // existing "datas" array. The new bean itself is not kept, and mBean
                            // is handed to the adapter again.
                            JSONArray array = mBean.getJsonData().optJSONArray("datas");
                            JSONArray addarray = bean.getJsonData().optJSONArray("datas");
                            JsonBaseBean.addListJSONArray(array, addarray);
                            listAdapter.setData(mBean);
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }, SimpleTask.CacheMode.ONLY_NETWORK);
            // The request has taken the next page; page counts it only once it has come.
            page--;
        }else {
            // When page has reached totalPage no request is sent, and only refreshOver runs.
            refreshOver();
        }
    }

    private JsonListAdapter listAdapter;
    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // The adapter is given mBean and this class as listener. Setting the divider to null
        // removes the list's separators.
        listAdapter = new JsonListAdapter(getActivity(), mBean, this);
        listView.setAdapter(listAdapter);
        listView.setDivider(null);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int i, View view, boolean isInitRoot) {

        // Row i is read from mBean's "datas" array, not from the jsonBean argument, so merged
        // pages appear at the end of the list.
        JSONObject object = mBean.getJsonData().optJSONArray("datas").optJSONObject(i);
        holder.limitTxt.setText(object.optString("voucher_limit_text"));
        holder.explainTxt.setText(object.optString("voucher_explain_text"));
        holder.titleTxt.setText(object.optString("voucher_title"));
        holder.contentTxt.setText(object.optString("voucher_price_make_text"));
        holder.priceTxt.setText(object.optString("voucher_price"));
        holder.datetTxt.setText(object.optString("voucher_date_text"));
        holder.storeTxt.setText(object.optString("store_name"));

        // Type "1" gets orange text and the coupon1 icon. Any other value, including null, gets
        // gray text and the coupon2 icon.
        if("1".equals(coupon_type)){
            holder.titleTxt.setTextColor(getResources().getColor(R.color.orange1));
            holder.contentTxt.setTextColor(getResources().getColor(R.color.orange1));
            holder.priceTxt.setTextColor(getResources().getColor(R.color.orange1));
            holder.logo.setImageResource(R.mipmap.coupon1);
        }else{
            holder.titleTxt.setTextColor(getResources().getColor(R.color.gray3));
            holder.contentTxt.setTextColor(getResources().getColor(R.color.gray3));
            holder.priceTxt.setTextColor(getResources().getColor(R.color.gray3));
            holder.logo.setImageResource(R.mipmap.coupon2);
        }
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View view) {
        // Binds the views of the item_coupon layout to the holder fields that OnPaddingItemData
        // fills.
        holder.storeTxt = (TextView) view.findViewById(R.id.item_coupon_store);
        holder.datetTxt = (TextView) view.findViewById(R.id.item_coupon_date);
        holder.priceTxt = (TextView) view.findViewById(R.id.item_coupon_price);
        holder.contentTxt = (TextView) view.findViewById(R.id.item_coupon_price_make);
        holder.titleTxt = (TextView) view.findViewById(R.id.item_coupon_price_title);
        holder.limitTxt = (TextView) view.findViewById(R.id.item_coupon_limit);
        holder.explainTxt = (TextView) view.findViewById(R.id.item_coupon_explain);

        holder.logo = (ImageView) view.findViewById(R.id.item_coupon_state);

    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_coupon;
    }

    @Override
    public int getCount() {
        // The count is 0 when "datas" is missing, so an empty response shows an empty list.
        return mBean.getJsonData().optJSONArray("datas") != null ?
                mBean.getJsonData().optJSONArray("datas").length():0;
    }


    private JsonBaseBean mBean;
}
