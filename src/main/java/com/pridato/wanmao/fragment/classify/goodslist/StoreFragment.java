/*
 * Shows one store's page: a header with banner, logo, name, collect count, a favourite button and
 * a row of goods-list tabs, above a paged grid of goods. onCreateViewRequestData reads the store
 * id and loads page 1 into mData. The base grid class then calls onPaddingGridData, which adds and
 * fills the header and binds a JsonListAdapter that calls back into this class for each cell.
 * reList reloads page 1 after a tab tap, pull-down or favourite change, and onGridLastItemVisible
 * merges later pages into mData's goods list. requestList reads id, type and page each time it
 * builds the request URL, so these must be set before it is called.
 */
package com.pridato.wanmao.fragment.classify.goodslist;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.JsonListAdapter;

import java.util.Map;

import org.obsalor.library_main.GlobalVar;
import org.obsalor.library_main.fragment.tab.TabGridFragment;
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

/**
 * 商铺fragment
 */
public class StoreFragment extends TabGridFragment implements JsonListAdapter.AdapterListener {
    /**
     * Intent extra key under which callers pass the store id.
     */
    public final static String STORE_ID = "store_id";

    ImageView store_icon;
    ImageView bg_image;
    TextView store_name;
    TextView store_num;
    Button collectButton;
    LinearLayout layout;
    String id;          //店铺ID
    /**
     * Starts at 1 and is reset to 1 by reList; together with totalPage it decides whether reaching
     * the grid's end loads another page.
     */
    int page = 1;       //页数
    int totalPage;      //总页数

    JsonListAdapter adapter;
    JsonBaseBean mData;

    /**
     * Goods-list type of the last tapped tab; it stays empty until a tab is tapped and is sent as
     * type= in every list request.
     */
    String type = "";

    public StoreFragment() {
        super(false);
    }


    /**
     * Inflated on each grid fill and added as the grid header; paddingData writes into the view
     * fields it sets, so it must run first.
     */
    private View AddTopView() {
        View layout_top = LayoutInflater.from(getActivity()).inflate(R.layout.item_store_top, null);
        bg_image = (ImageView) layout_top.findViewById(R.id.store_bg);
        store_icon = (ImageView) layout_top.findViewById(R.id.store_image);
        store_name = (TextView) layout_top.findViewById(R.id.store_name);
        store_num = (TextView) layout_top.findViewById(R.id.store_collect_num);
        collectButton = (Button) layout_top.findViewById(R.id.store_button);
        layout = (LinearLayout) layout_top.findViewById(R.id.store_select);
        return layout_top;
    }

    /**
     * 店铺头部数据
     */
    private void paddingData() {
        // The header comes from datas.store_info; each image shows its placeholder resource until
        // it is loaded.
        JSONObject object = mData.getJsonData().optJSONObject("datas").optJSONObject("store_info");
        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("store_banner"), bg_image, R.drawable.loading);
        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("store_label"), store_icon, R.mipmap.logo);
        store_name.setText(object.optString("store_name"));
        store_num.setText(object.optString("store_collect") + "人收藏");
        // A "fav" of "1" makes the button remove the favourite, and any other value makes it add
        // one; the label comes from fav_text, so the button's text and action both follow the
        // server's reply.
        String isonclick = object.optString("fav");
        if ("1".equals(isonclick)) {
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delCollect();
                }
            });
        } else {
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCollect();
                }
            });
        }
        collectButton.setText(object.optString("fav_text"));

        JSONArray array = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_count");
        // Cleared first because paddingData runs again on every reList, and the tabs would
        // otherwise be added a second time.
        layout.removeAllViews();
        for (int i = 0; i < array.length(); i++) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_store_select, null);
            TextView itemTxt = (TextView) itemLayout.findViewById(R.id.store_all_text);
            itemTxt.setText(array.optJSONObject(i).optString("goods_list_count"));
            TextView conTxt = (TextView) itemLayout.findViewById(R.id.store_text);
            conTxt.setText(array.optJSONObject(i).optString("goods_list_name"));
            itemLayout.setOnClickListener(new ItemClick(array.optJSONObject(i)));
            // Width 0 with weight 1 gives each tab an equal share of the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;//设置平均拆分
            itemLayout.setLayoutParams(params);
            layout.addView(itemLayout);

            // Dividers go only between tabs, so n tabs get n−1 lines; e.g. three tabs give tab,
            // line, tab, line, tab.
            if (i < array.length() - 1) {
                View line = new View(getActivity());
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(DensityUtil.px2dip(getActivity(), 1), ViewGroup.LayoutParams.MATCH_PARENT);
                line.setLayoutParams(params2);
                line.setBackgroundColor(getResources().getColor(R.color.line_bg));
                layout.addView(line);
            }
        }
    }


    /**
     * Holds one tab's JSON entry; a tap stores its "type" in the fragment and reloads the list
     * from page 1 with that filter.
     */
    class ItemClick implements View.OnClickListener {
        JSONObject object;

        public ItemClick(JSONObject object) {
            this.object = object;
        }

        @Override
        public void onClick(View v) {
            type = object.optString("type");
            reList();
        }
    }


    /**
     * 取消收藏
     */
    private void delCollect() {

        // Removes this store from the member's favourites with fav_type "store"; on success the
        // server's "pass" text is shown and reList redraws the header, so the button follows the
        // new "fav" state.
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_favorites");
        params.put("op", "favorites_del");
        params.put("fav_id", id);
        params.put("fav_type", "store");
        RequestObject object = new RequestObject(getActivity(),
                "https://mobile.shop.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "正在提交...", new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                        if (baseBean.getRet() == 200) {
                            ToastUtil.toast2_bottom(getActivity(), baseBean.getJsonData().optJSONObject("datas").optString("pass"));
                            reList();
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                        }
                    }
                }
        );
    }


    /**
     * 添加收藏
     */
    private void postCollect() {
        // Adds this store to the favourites; ret 401, 402 or 4011 shows the error and opens the
        // login screen, and any other failing ret only shows the error.
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_favorites");
        params.put("op", "favorites_store");
        params.put("store_id", id);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                        if (baseBean.getRet() == 200) {
                            ToastUtil.toast2_bottom(getActivity(), baseBean.getJsonData().optJSONObject("datas").optString("pass"));
                            reList();
                        } else if (baseBean.getRet() == 401 || baseBean.getRet() == 402 || baseBean.getRet() == 4011) {
                            ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("title", "登录");
                            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
                            startActivity(intent);
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                        }

                    }
                }
        );
    }



    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        //获取id值
        id = getActivity().getIntent().getStringExtra(STORE_ID);

        //首先加载第一页
        requestList(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                // On 200, mData and totalPage (from more.page_total) are set before the grid is
                // filled; loadingWithAnimationContent gates paddingGridData, which leads to
                // onPaddingGridData.
                if (baseBean.getRet() == 200) {
                    mData = baseBean;
                    totalPage = mData.getJsonData().optJSONObject("more").optInt("page_total");
                    if (loadingWithAnimationContent()) {
                        paddingGridData();
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        });

    }

    /**
     * 列表请求信息
     */
    private void requestList(SimpleTask.GetTaskCallBack back) {

        // store_id, type and curpage go into the URL query string, while act and op go into the
        // params map; each caller passes its own callback, so every load shares this request and
        // handles the reply in its own way, from the network only.
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "store");
        params.put("op", "store_detail");
        RequestObject object = new RequestObject(getActivity(),
                "https://mobile.shop.example/index.php" + "?store_id=" + id + "&type=" + type + "&curpage=" + page, params);
        task.doTask(object, new JsonBaseBean(), "", back, SimpleTask.CacheMode.ONLY_NETWORK);
    }


    public void reList() {
        // Going back to page 1 makes later end-of-grid loads count on from the fresh first page.
        page = 1;
        //首先加载第一页
        requestList(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 200) {
                    refreshOver();
                    // The whole bean is replaced, the header is redrawn and totalPage is re-read
                    // from the new reply.
                    mData = baseBean;
                    paddingData();
                    totalPage = mData.getJsonData().optJSONObject("more").optInt("page_total");
                    // The adapter is created in onPaddingGridData, so reList depends on that
                    // having already run.
                    adapter.setData(mData);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }


    @Override
    protected void onGridPullDownToRefresh(GridView gridView) {
        super.onGridPullDownToRefresh(gridView);
        reList();
    }

    @Override
    protected void onGridLastItemVisible(GridView gridView) {
        super.onGridLastItemVisible(gridView);
        // Loads only while page < totalPage; e.g. with totalPage 3, end-of-grid events load page
        // 2, then page 3, and after that only call refreshOver.
        if (page < totalPage) {
            page++;
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                    if (baseBean.getRet() == 200) {
                        refreshOver();
                        JSONArray array = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
                        JSONArray addarray = baseBean.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
                        // The new page's goods are merged with mData's goods_list through
                        // JsonBaseBean.addListJSONArray; only mData is handed to the adapter, so
                        // the grid shows what that array holds afterwards.
                        JsonBaseBean.addListJSONArray(array, addarray);
                        adapter.setData(mData);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The page did not come: it is asked again at the next end of the grid.
                        page--;
                        refreshOver();
                    }
                }
            });
        } else {
            refreshOver();
        }
    }

    @Override
    protected void onPaddingGridData(GridView gridView) {
        // The header must be created by AddTopView before paddingData writes into its views; the
        // adapter is made last, with this fragment as its listener.
        super.onPaddingGridData(gridView);

        //添加头部状态
        addGridHeadView(AddTopView());

        //填充数据
        paddingData();

        //设置JsonListAdapter,并进行数据传递
        adapter = new JsonListAdapter(getActivity(), mData, this);
        gridView.setAdapter(adapter);

    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, final JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
        // The cell reads mData by position rather than the jsonBean argument; pos indexes
        // goods_list across every page loaded so far.
        final JSONObject object = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list").optJSONObject(pos);
        holder.titleTxt.setText(object.optString("goods_name"));

        holder.contentTxt.setText(object.optString("goods_price"));

        // The image is square, half the screen width minus 20dp on each side; e.g. a 1080px screen
        // at density 3 gives 540 − 60 = 480, so 480×480.
        float w = GlobalVar.screenWidth / 2 - DensityUtil.dip2px(getActivity(), 20);
        float h = w * 1;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) w, (int) h);
        holder.logo.setLayoutParams(layoutParams);

        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("goods_image"), holder.logo, R.mipmap.logo);
        // The listener is set again on every bind, so a reused cell opens the goods at its current
        // position.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转数据 
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "商品详情");
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
                intent.putExtra("goods_id", object.optString("goods_id"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        // Binds the holder to views of the layout given by obtainLayoutID; OnPaddingItemData then
        // fills these fields.
        holder.titleTxt = (TextView) root.findViewById(R.id.cate_name);
        holder.contentTxt = (TextView) root.findViewById(R.id.cate_price);
        holder.logo = (ImageView) root.findViewById(R.id.grid_image);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_category_grid;
    }

    @Override
    public int getCount() {
        // The grid's size is the length of mData's goods_list, or 0 when it is missing; it grows
        // as later pages are merged in.
        JSONArray array = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
        return array != null ? array.length() : 0;
    }
}
