/*
 * Shows the user's favorited stores as a paged list with sale and coupon badges, and lets a long
 * press remove a store. Every page request is a network-only POST with act=member_favorites and
 * op=favorites_store_list. The first load keeps the response in mDatas and builds the adapter.
 * Pull-down refresh replaces mDatas with page 1, and reaching the last row appends the next page
 * into mDatas. The fragment is the adapter's listener, so each row is read from mDatas by index,
 * and a removal posts favorites_del and then runs the pull-down refresh path.
 */
package com.pridato.wanmao.fragment.center.collect;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.BaseActivity;
import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.JsonListAdapter;
import com.pridato.wanmao.weight.SelectDialog2;

import java.util.Map;

import materialdesign.widgets.Dialog;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class CollectStoreFragment extends TabListFragment implements JsonListAdapter.AdapterListener {

    /**
     * Holds the response whose datas.favorites_list backs every row. The row callbacks read it
     * directly, so it must be set before the adapter is built.
     */
    JsonBaseBean mDatas;
    JsonListAdapter listAdapter;
    /**
     * 1-based number of the last page merged into mDatas, sent as curpage.
     */
    int page = 1;
    /**
     * From more.page_total of each full reply. Paging stops when page reaches it.
     */
    int totalPage;

    public CollectStoreFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        requestList(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData task, SimpleTask.ReadDataType dataType) {
                JsonBaseBean json = (JsonBaseBean) task.datas;
                // Unlike the refresh and paging replies, this one is used whenever ret is 200
                // without checking the error text. A non-200 reply is only shown as a toast.
                if (json.getRet() == 200) {
                    mDatas = json;
                    // Assumes the reply has a more object, because optJSONObject yields null when
                    // it is absent.
                    totalPage = mDatas.getJsonData().optJSONObject("more").optInt("page_total");
                    if(loadingWithAnimationContent())
                        paddingListData();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), json.getError());
                }
            }
        });
    }

    /**
     * Removes a store favorite, where id is the store_id from the row's nested store object. On
     * ret 200 it reports RESULT_OK to the host activity and shows datas.pass. It then reloads by
     * calling onListPullDownToRefresh on the inherited mListView, which also runs the base class's
     * refresh handling. Any other ret shows the error text.
     */
    private void delCollect(String id){
        NetPostTask post = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_favorites");
        params.put("op", "favorites_del");
        params.put("fav_id", id);
        params.put("fav_type", "store");
        RequestObject r = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        post.doTask(r, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData task, SimpleTask.ReadDataType dataType) {
                JsonBaseBean json = (JsonBaseBean) task.datas;
                if (json.getRet() == 200) {
                    getActivity().setResult(Activity.RESULT_OK);
                    ToastUtil.toast2_bottom(getActivity(),
                            json.getJsonData().optJSONObject("datas").optString("pass"));
                    onListPullDownToRefresh(mListView);
                } else {
                    ToastUtil.toast2_bottom(getActivity(), json.getError());
                }
            }
        });
    }
    
    /**
     * Posts the list request with the shared params plus act, op and curpage. curpage is read from
     * page at call time, and the cache mode is always network only.
     */
    private void requestList(SimpleTask.GetTaskCallBack callBack){
        NetPostTask get = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_favorites");
        params.put("op", "favorites_store_list");
        params.put("curpage", page+"");
        RequestObject r = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        get.doTask(r, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        super.onListPullDownToRefresh(listView);
        // Resetting page first makes the request ask for page 1 and lets paging restart from page
        // 2.
        page = 1;
        requestList(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData task, SimpleTask.ReadDataType dataType) {
                JsonBaseBean json = (JsonBaseBean) task.datas;
                if (json.getRet() == 200) {
                    // 过滤错误请求
                    if (json.getError() == null || "".equals(json.getError())) {
                        // A clean reply replaces mDatas outright, which drops rows appended by
                        // earlier paging, and page_total is read again.
                        refreshOver();
                        mDatas = json;
                        totalPage = mDatas.getJsonData().optJSONObject("more").optInt("page_total");
                        listAdapter.setData(mDatas);
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), json.getError());
                }
            }
        });
    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);
        // Example: page 2 and totalPage 4 send curpage 3. page returns to 2 right after the call
        // and becomes 3 only in the success callback, so a failed reply leaves the next scroll to
        // retry page 3. With page equal to totalPage only refreshOver runs.
        if(page<totalPage){
            page++;
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData task, SimpleTask.ReadDataType dataType) {
                    JsonBaseBean json = (JsonBaseBean) task.datas;
                    if (json.getRet() == 200) {
                        // 过滤错误请求
                        if (json.getError() == null || "".equals(json.getError())) {
                            refreshOver();
                            page++;
                            // The held array is passed first and the new page second. mDatas, not
                            // the new reply, then goes back to the adapter, so the new stores must
                            // end up in mDatas's own array.
                            JSONArray contentJson = mDatas.getJsonData().optJSONObject("datas").optJSONArray("favorites_list");
                            JSONArray jsonArray = json.getJsonData().optJSONObject("datas").optJSONArray("favorites_list");
                            // 对数据进行添加
                            JsonBaseBean.addListJSONArray(contentJson, jsonArray);
                            listAdapter.setData(mDatas);
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), json.getError());
                    }
                }
            });
            // The request has taken the next page; page counts it only once it has come.
            page--;
        } else{
            refreshOver();
        }

    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // The fragment is passed as the adapter's listener, so the callbacks below supply the
        // layout, holder, count and row binding.
        listAdapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder viewHolder, JsonBaseBean bean, int index, View root, boolean isInitRoot) {
        final JSONObject object = mDatas.getJsonData().optJSONObject("datas").optJSONArray("favorites_list").optJSONObject(index);
        viewHolder.titleTxt.setText(object.optString("store_name"));
        viewHolder.contentTxt.setText(object.optString("store_collect") + object.optString("store_description"));
        ImageLoader imageLoader = ImageLoader.createImageLoader(getActivity());
        imageLoader.displayImage(object.optString("store_image_url"), viewHolder.logo, R.mipmap.logo);
        // Both badges get their visibility set on every bind, so a reused row view does not keep
        // the badge state of the store it showed before. Each shows only when its field is exactly
        // the string 1.
        if ("1".equals(object.optString("sales")))
            viewHolder.view1.setVisibility(View.VISIBLE);
        else
            viewHolder.view1.setVisibility(View.GONE);
        if ("1".equals(object.optString("coupon")))
            viewHolder.view2.setVisibility(View.VISIBLE);
        else
            viewHolder.view2.setVisibility(View.GONE);
        // The coupon view gets its listener even when hidden. A tap opens that store's coupon
        // list, keyed by the nested store.store_id.
        viewHolder.view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_STORECOUPONS_LIST);
                intent.putExtra("title", "优惠券");
                intent.putExtra("store_id", object.optJSONObject("store").optString("store_id"));
                startActivity(intent);
            }
        });
        // The tap, the coupon view and the delete all use the nested store object's store_id, so
        // every row must carry that object.
        final String id = object.optJSONObject("store").optString("store_id");
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SelectDialog2 selectDialog = new SelectDialog2((BaseActivity)getActivity());
                selectDialog.setSelectListener(new SelectDialog2.SelectListener() {
                    @Override
                    public void onSelect(int select) {
                        Dialog dialog = new Dialog(getActivity(), "提示", "您真的要取消收藏此店铺吗？");
                        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delCollect(id);
                            }
                        });
                        dialog.show();
                    }
                });
                selectDialog.show();
                // Returning true consumes the long press, so the tap that opens the store page
                // does not fire as well.
                return true;
            }
        });
        // Opens the store page titled with the row's store_name.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_STORE);
                intent.putExtra("title", object.optString("store_name"));
                intent.putExtra("store_id", id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder viewHolder, View root) {
        // Fills the holder with the title, text and image views, the sale and coupon badges, and
        // the button with id item_collect_btn_del.
        viewHolder.titleTxt = (TextView) root.findViewById(R.id.cate_name);
        viewHolder.contentTxt = (TextView) root.findViewById(R.id.cate_price);
        viewHolder.logo = (ImageView) root.findViewById(R.id.category_image);
        viewHolder.view1 = root.findViewById(R.id.item_collect_shop_sale);
        viewHolder.view2 = root.findViewById(R.id.item_collect_shop_quan);
        viewHolder.btn = (Button) root.findViewById(R.id.item_collect_btn_del);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        // Row layout that must contain every id looked up in OnInitViewHolder.
        return R.layout.item_collect_shop;
    }

    @Override
    public int getCount() {
        // A missing favorites_list counts as zero rows, but mDatas and its datas object must
        // already be set.
        JSONArray array = mDatas.getJsonData().optJSONObject("datas").optJSONArray("favorites_list");
        return array != null? array.length(): 0;
    }
}
