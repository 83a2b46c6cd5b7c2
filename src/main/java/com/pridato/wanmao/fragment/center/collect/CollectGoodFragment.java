/*
 * Shows the user's favorited goods as a paged list and lets a long press remove one. Each call to
 * requestList sends a GET with act=member_favorites and op=favorites_goods_list for a single page.
 * The first load keeps the whole response in mDatas and builds the adapter. Pull-down refresh
 * replaces mDatas with page 1, and reaching the last row appends the next page's favorites_list
 * into mDatas. The fragment is the adapter's listener, so every row is drawn from mDatas by index,
 * and a removal posts favorites_del, returns RESULT_OK to the host activity and reloads from page
 * 1.
 */
package com.pridato.wanmao.fragment.center.collect;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class CollectGoodFragment extends TabListFragment implements JsonListAdapter.AdapterListener {

    /**
     * Holds the response whose datas.favorites_list backs every row. getCount and
     * OnPaddingItemData read it directly, so it must be set before the adapter exists.
     */
    JsonBaseBean mDatas;
    /**
     * Created in onPaddingListData. refreshList and the paging callback call setData on it, so
     * they rely on the first load having built the list.
     */
    JsonListAdapter listAdapter;
    /**
     * 1-based number of the last page merged into mDatas, and the value requestList sends as
     * curpage.
     */
    int page = 1;
    /**
     * Taken from more.page_total of each full reply. Paging stops once page reaches it.
     */
    int totalPage;

    public CollectGoodFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // 默认加载数据
        requestList(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData task, SimpleTask.ReadDataType dataType) {
                JsonBaseBean json = (JsonBaseBean) task.datas;
                // mDatas is kept whenever ret is 200, but totalPage and the list are set up only
                // when the error text is null or empty.
                if (json.getRet() == 200) {
                    mDatas = json;
                    // 过滤错误请求
                    if (json.getError() == null || "".equals(json.getError())){
                        // Assumes the reply has a more object, because optJSONObject yields null
                        // when it is absent.
                        totalPage = mDatas.getJsonData().optJSONObject("more").optInt("page_total");
                        // The list is built only when loadingWithAnimationContent reports true.
                        if (loadingWithAnimationContent()) {
                            paddingListData();
                        }
                    }
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Deletes one goods favorite, passing the row's goods_id as fav_id with fav_type goods. On ret
     * 200 it shows the server's datas.pass text and reloads page 1 so the removed row disappears.
     * Any other ret only shows the error text.
     */
    private void postCollect(String goodsId){
        NetPostTask post = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_favorites");
        params.put("op", "favorites_del");
        params.put("fav_id", goodsId);
        params.put("fav_type", "goods");
        RequestObject r = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        post.doTask(r, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData task, SimpleTask.ReadDataType dataType) {
                JsonBaseBean json = (JsonBaseBean) task.datas;
                if (json.getRet() == 200) {
                    // Marks the host activity's result as OK so the screen that started it can
                    // tell that the favorites changed.
                    getActivity().setResult(Activity.RESULT_OK);
                    ToastUtil.toast2_bottom(getActivity(),
                            json.getJsonData().optJSONObject("datas").optString("pass"));
                    refreshList();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), json.getError());
                }
            }
        });
    }

    /**
     * Builds the request from the shared params map plus act, op and curpage, and passes the
     * callback and cache mode through unchanged. curpage is read from page at the moment of the
     * call, which the paging code relies on.
     */
    private void requestList(SimpleTask.GetTaskCallBack getTaskCallBack, SimpleTask.CacheMode cacheMode){
        NetGetTask get = new NetGetTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_favorites");
        params.put("op", "favorites_goods_list");
        params.put("curpage", page + "");
        RequestObject r = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        get.doTask(r, new JsonBaseBean(), "", getTaskCallBack, cacheMode);
    }

    /**
     * Restarts at page 1. On a clean reply it swaps in the new response and its page_total, which
     * drops any appended pages, so later paging continues from page 2. A non-200 reply only shows
     * the error.
     */
    private void refreshList(){
        page = 1;
        requestList(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData task, SimpleTask.ReadDataType dataType) {
                JsonBaseBean json = (JsonBaseBean) task.datas;
                if (json.getRet() == 200) {
                    // 过滤错误请求
                    if (json.getError() == null || "".equals(json.getError())) {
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
        }, SimpleTask.CacheMode.ONLY_NETWORK);

    }
    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        super.onListPullDownToRefresh(listView);
        refreshList();
    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);

        // Example: page 1 and totalPage 3 send curpage 2. page drops back to 1 right after the
        // call and becomes 2 only in the success callback, so a failed reply lets the next scroll
        // ask for page 2 again. Once page has reached totalPage, only refreshOver runs.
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
                            // The held array is passed first and the new page's array second.
                            // mDatas, not the new reply, then goes back to the adapter, so the new
                            // rows must end up in mDatas's own array.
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
            }, SimpleTask.CacheMode.ONLY_NETWORK);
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
        // layout, view holder, row count and row binding.
        listAdapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder viewHolder, JsonBaseBean bean, int index, final View root, boolean isInitRoot) {
        final JSONObject object = mDatas.getJsonData().
                optJSONObject("datas").optJSONArray("favorites_list").optJSONObject(index);
        viewHolder.titleTxt.setText(object.optString("goods_name"));
        viewHolder.contentTxt.setText(object.optString("goods_price"));
        ImageLoader loader = ImageLoader.createImageLoader(getActivity());
        loader.displayImage(object.optString("goods_image_url"), viewHolder.logo, R.mipmap.logo);
        final String id = object.optString("goods_id");
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "商品详情");
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
                intent.putExtra("goods_id", id);
                startActivity(intent);
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SelectDialog2 selectDialog = new SelectDialog2((BaseActivity)getActivity());
                selectDialog.setSelectListener(new SelectDialog2.SelectListener() {
                    // The chosen index is not read, so every selection leads to the same
                    // confirmation.
                    @Override
                    public void onSelect(int select) {
                        Dialog dialog = new Dialog(getActivity(), "提示", "您真的要删除吗？");
                        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                postCollect(id);
                            }
                        });
                        dialog.show();
                    }
                });
                selectDialog.show();
                // Returning true consumes the long press, so the tap listener does not fire as
                // well.
                return true;
            }
        });

    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder viewHolder, View root) {
        // Fills the holder with the title, price text and image views that OnPaddingItemData
        // writes to.
        viewHolder.titleTxt = (TextView) root.findViewById(R.id.cate_name);
        viewHolder.contentTxt = (TextView) root.findViewById(R.id.cate_price);
        viewHolder.logo = (ImageView) root.findViewById(R.id.category_image);
        viewHolder.priceTxt = (TextView) root.findViewById(R.id.item_category_list);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        // Row layout whose views must include every id looked up in OnInitViewHolder.
        return R.layout.item_category_list;
    }

    @Override
    public int getCount() {
        // A missing favorites_list counts as zero rows, but mDatas and its datas object must still
        // be present.
        JSONArray array = mDatas.getJsonData().optJSONObject("datas").optJSONArray("favorites_list");
        return array != null ? array.length() : 0;
    }
}
