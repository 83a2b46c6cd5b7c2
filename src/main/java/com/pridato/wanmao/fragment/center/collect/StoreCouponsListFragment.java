/*
 * Lists one store's vouchers page by page from the member_voucher store_voucher_list request, with
 * store_id taken from the launching intent. The first load may use the cache, while pull-down and
 * a RESULT_OK return from a voucher's detail screen reload page one from the network; reaching the
 * last row appends the next page while page is below totalPage. The fields mBean, page and
 * totalPage are shared by these callbacks, and the adapter draws every row from mBean through the
 * listener methods this class implements. Tapping a row opens DetailActivity with the whole list
 * and the row's index.
 */
package com.pridato.wanmao.fragment.center.collect;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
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

public class StoreCouponsListFragment extends TabListFragment implements JsonListAdapter.AdapterListener {
    /**
     * Created in onPaddingListData; the refresh and paging callbacks reuse it.
     */
    private JsonListAdapter listAdapter;
    /**
     * mBean is the list that every callback reads or replaces: getCount and OnPaddingItemData
     * index into its datas array, and paging appends to that array.
     */
    private JsonBaseBean mBean;
    String store_id;

    public StoreCouponsListFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // store_id is sent with every request built in requestData.
        store_id = getActivity().getIntent().getStringExtra("store_id");
        requestData(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                if (bean.getRet() == 200) {
                    mBean = bean;
                    // The bean is kept on any ret 200, but the list is only drawn when the error
                    // text is null or empty.
                    if (bean.getError() == null || "".equals(bean.getError())) {
                        // totalPage comes from more.page_total and bounds paging in
                        // onListLastItemVisible.
                        totalPage = mBean.getJsonData().optJSONObject("more").optInt("page_total");
                        if (loadingWithAnimationContent()) {
                            paddingListData();
                        }
                    }
                }
            }
        }, SimpleTask.CacheMode.CYCLE_NETWORK);
    }

    /**
     * page is the page last loaded into mBean; requestData sends its value at the moment of the
     * call, so callers set it first.
     */
    int page = 1;
    int totalPage;

    /**
     * Builds the member_voucher / store_voucher_list request for store_id and page, has the reply
     * parsed into a new JsonBaseBean and hands it to callBack with the given cache mode.
     */
    private void requestData(SimpleTask.GetTaskCallBack callBack, SimpleTask.CacheMode cacheMode) {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        map.put("act", "member_voucher");
        map.put("op", "store_voucher_list");
        map.put("store_id", store_id);
        map.put("page", page + "");
        RequestObject object = new RequestObject(getActivity(), "https://mobile.coupon-shop.example/index.php", map);
        task.doTask(object, new JsonBaseBean(), "", callBack, cacheMode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes back when CouponsFragment has claimed a voucher (request code 1 from a
        // row click), and the list is then reloaded from page one over the network only.
        if (resultCode == Activity.RESULT_OK) {
            /**刷新列表数据*/
            page = 1;
            requestData(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                    JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                    if (bean.getRet() == 200) {
                        mBean = bean;
                        // The whole bean is replaced, dropping pages appended earlier; a non-200
                        // reply keeps the old list and shows getMsg().
                        listAdapter.setData(mBean);
                        listAdapter.notifyDataSetChanged();
                        refreshOver();
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                    }
                }
            }, SimpleTask.CacheMode.ONLY_NETWORK);
        }
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        // Pull-down starts again from page one and, on a clean reply, replaces both mBean and
        // totalPage.
        page = 1;
        requestData(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                if (bean.getRet() == 200) {
                    if (bean.getError() == null || "".equals(bean.getError())) {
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
        // Paging stops once page reaches totalPage: with totalPage 3 and page 3, only refreshOver
        // runs.
        if (page < totalPage) {
            page++;
            // With page 1 and totalPage 3, the request carries page 2, page drops back to 1 below,
            // and the success callback raises it to 2; a failed reply leaves page at 1, so the
            // next scroll asks for page 2 again.
            requestData(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                    JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                    if (bean.getRet() == 200 && (bean.getError() == null || "".equals(bean.getError()))) {
                        refreshOver();
                        page++;
                        // The new page's datas array is passed with mBean's own array to
                        // addListJSONArray, and the adapter is pointed at mBean again, so mBean
                        // stays the single list that rows and detail clicks read.
                        JSONArray array = mBean.getJsonData().optJSONArray("datas");
                        JSONArray addarray = bean.getJsonData().optJSONArray("datas");
                        JsonBaseBean.addListJSONArray(array, addarray);
                        listAdapter.setData(mBean);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }, SimpleTask.CacheMode.ONLY_NETWORK);
            // The request has taken the next page; page counts it only once it has come.
            page--;
        } else {
            refreshOver();
        }
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // this is passed as the JsonListAdapter.AdapterListener the class implements, built on
        // whatever mBean holds at this point.
        listAdapter = new JsonListAdapter(getActivity(), mBean, this);
        listView.setAdapter(listAdapter);
        listView.setDivider(null);
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_coupon;
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean baseBean, final int pos, View root, boolean isInitRoot) {
        // Rows are read from mBean at pos, not from the baseBean argument.
        final JSONObject object = mBean.getJsonData().optJSONArray("datas").optJSONObject(pos);
        holder.limitTxt.setText(object.optString("voucher_limit_text"));
        holder.explainTxt.setText(object.optString("voucher_explain_text"));
        holder.titleTxt.setText(object.optString("voucher_title"));
        holder.contentTxt.setText(object.optString("voucher_price_make_text"));
        holder.priceTxt.setText(object.optString("voucher_price"));
        holder.datetTxt.setText(object.optString("voucher_date_text"));
        holder.storeTxt.setText(object.optString("store_name"));
        holder.titleTxt.setTextColor(getResources().getColor(R.color.orange1));
        holder.contentTxt.setTextColor(getResources().getColor(R.color.orange1));
        holder.priceTxt.setTextColor(getResources().getColor(R.color.orange1));
        holder.logo.setImageResource(R.mipmap.coupon1);
        // The listener is set again on each bind, so a reused row view opens the pos it currently
        // shows.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_COUPONS_TAKE);
                intent.putExtra("title", "领取优惠券");
                // The full current JSON, appended pages included, travels with pos, so
                // CouponsFragment finds the same voucher by index; request code 1 routes its
                // RESULT_OK to onActivityResult.
                intent.putExtra("datas", mBean.getJsonData().toString());
                intent.putExtra("pos", pos);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder mViewHolder, View root) {
        // The lookups are stored in the holder, so OnPaddingItemData only sets text, colours and
        // images on views already found.
        mViewHolder.storeTxt = (TextView) root.findViewById(R.id.item_coupon_store);
        mViewHolder.datetTxt = (TextView) root.findViewById(R.id.item_coupon_date);
        mViewHolder.priceTxt = (TextView) root.findViewById(R.id.item_coupon_price);
        mViewHolder.contentTxt = (TextView) root.findViewById(R.id.item_coupon_price_make);
        mViewHolder.titleTxt = (TextView) root.findViewById(R.id.item_coupon_price_title);
        mViewHolder.limitTxt = (TextView) root.findViewById(R.id.item_coupon_limit);
        mViewHolder.explainTxt = (TextView) root.findViewById(R.id.item_coupon_explain);
        mViewHolder.logo = (ImageView) root.findViewById(R.id.item_coupon_state);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int getCount() {
        // Returns 0 when the reply has no datas array, giving an empty list; mBean itself must
        // already be set.
        return mBean.getJsonData().optJSONArray("datas") != null ? mBean.getJsonData().optJSONArray("datas").length() : 0;
    }
}
