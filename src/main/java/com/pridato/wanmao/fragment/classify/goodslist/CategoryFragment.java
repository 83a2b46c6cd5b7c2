/*
 * Shows goods for a category or keyword in a child fragment, as a two-column grid or a plain list
 * that the user can switch between, sort and filter. The outer fragment reads gc_id and keyword
 * from the activity intent into two static fields, and every GridItem and ListItem reads them when
 * it builds a goods_list request, so a search changes what the shown child fetches next. The
 * search and switch buttons, the three sort columns and the filter screen's result all write into
 * the current child's key, order and filter fields and then call its reList, which starts again at
 * page 1. Each child loads page 1 when created, reloads on pull-down and appends the next page
 * when its last item shows, until page_total is reached.
 */
package com.pridato.wanmao.fragment.classify.goodslist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.BaseActivity;
import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.JsonListAdapter;

import java.util.Map;

import org.obsalor.library_main.GlobalVar;
import org.obsalor.library_main.fragment.tab.TabGridFragment;
import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * 商品分类
 */
public class CategoryFragment extends LoadingFragment {
    /**
     * 二级分类id
     */
    public static final String GC_ID="gc_id";
    /**
     * 关键字搜索
     */
    public static final String GC_KEY="keyword";
    /**
     * 二级分类id (static: the list fragments are static classes, as the support library asks)
     */
    static String parent_id;
    /**
     * 关键字搜索
     */
    static String keyword;

    public CategoryFragment(){
        super(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The search field comes from the hosting activity, which must be a BaseActivity for this
        // cast to succeed; the field stays hidden until the search button is first tapped.
        final EditText editText= ((BaseActivity)getActivity()).showSearchEditText3();
        editText.setVisibility(View.GONE);
        ((BaseActivity)getActivity()).getTopBar().getOperationRightView2(R.mipmap.seach, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap only reveals the field and hides the title; every later tap runs a
                // search with the field's text.
                if (isfirst){
                    isfirst=false;
                    editText.setVisibility(View.VISIBLE);
                    ((BaseActivity)getActivity()).getTopBar().hideTopBarTitle();
                }else{
                    // The text is trimmed, and an empty field still triggers a reload with an
                    // empty keyword.
                    keyword = editText.getText().toString().trim();

                    if (fragment instanceof GridItem)  {
                        // Clearing the static category id makes the search request carry an empty
                        // gc_id instead of the category the screen opened with; the current
                        // child's sort key, order and filters stay as they are.
                        parent_id="";
                        ((GridItem) fragment).reList();
                    }else {
                        parent_id="";
                        ((ListItem)fragment).reList();
                    }

                }
                }
        });
        // A new GridItem is made each time the view is created, so the screen starts in grid mode
        // with no filters, key "" and order "1", matching the list_type1 icon set below.
        fragment=new GridItem();
        // Each switch builds a new GridItem or ListItem that takes over the sort key, order and
        // filter values; the page starts again at 1. The icon shows list_type1 while the grid is
        // in place and list_type2 while the list is.
        button =((BaseActivity)getActivity()).getTopBar().getOperationRightView1(R.mipmap.list_type1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment instanceof GridItem)  {
                    GridItem grid=(GridItem) fragment;
                    // Only the six request fields are carried over; page, totalPage, mData and the
                    // adapter are not, so the new child loads from scratch once it is attached.
                    ListItem list=new ListItem();
                    list.type=grid.type;
                    list.b_id=grid.b_id;
                    list.inv=grid.inv;
                    list.a_id=grid.a_id;
                    list.key=grid.key;
                    list.order=grid.order;
                    fragment=list;
                    button.setImageResource(R.mipmap.list_type2);
                }else{
                    ListItem list=(ListItem) fragment;
                    GridItem grid=new GridItem();
                    grid.type=list.type;
                    grid.b_id=list.b_id;
                    grid.inv=list.inv;
                    grid.a_id=list.a_id;
                    grid.key=list.key;
                    grid.order=list.order;
                    fragment=grid;
                    button.setImageResource(R.mipmap.list_type1);
                }
                // The new child takes the place of the old one in category_fragment, and the old
                // child's loaded pages are dropped with it.
                replaceFragment(fragment);
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }
    /**
     * Tracks whether the search button has been tapped yet; nothing sets it back to true, so the
     * field stays visible once shown.
     */
    boolean isfirst=true;
    /**
     * The grid/list switch button; its icon is swapped in the switch listener to mark the current
     * mode.
     */
    ImageButton button;

    /**
     * Uses the activity's fragment manager, so the category_fragment container is looked up in the
     * activity's views.
     */
    protected void replaceFragment(Fragment fragment){
        FragmentManager fm=getActivity().getSupportFragmentManager( );
        FragmentTransaction transaction=fm.beginTransaction();
        transaction.replace(R.id.category_fragment,fragment);
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, at the cost that the swap can be lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }


    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // Each call resets the static fields to the intent's values, dropping any search typed
        // earlier; getStringExtra gives null for an absent extra.
        parent_id=getActivity().getIntent().getStringExtra(GC_ID);
        keyword = getActivity().getIntent().getStringExtra(GC_KEY);

        // The child is attached only when loadingContent() returns true; otherwise no goods
        // request starts from here.
        if (loadingContent()){
            replaceFragment(fragment);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on, and any request code is handled alike; the filter screen
        // opened with code 2 is the caller shown. Each of the four extras overwrites the child's
        // field, an absent extra giving null, while key and order are kept and reList starts again
        // at page 1.
        if (resultCode==Activity.RESULT_OK){
            if (fragment instanceof GridItem)  {
                ((GridItem) fragment).type=data.getStringExtra("type");
                ((GridItem) fragment).inv=data.getStringExtra("inv");
                ((GridItem) fragment).b_id=data.getStringExtra("b_id");
                ((GridItem) fragment).a_id=data.getStringExtra("a_id");
                ((GridItem) fragment).reList();
            }else{
                ((ListItem) fragment).type=data.getStringExtra("type");
                ((ListItem) fragment).inv=data.getStringExtra("inv");
                ((ListItem) fragment).b_id=data.getStringExtra("b_id");
                ((ListItem) fragment).a_id=data.getStringExtra("a_id");
                ((ListItem) fragment).reList();
            }

        }
    }
    /**
     * Sort arrows for the key_num, key_see and key_price columns; at most one is visible, next to
     * the column last tapped.
     */
    ImageView imageView1,imageView2,imageView3;
    /**
     * The child currently shown, a GridItem or a ListItem; each handler below branches on which
     * one it is.
     */
    Fragment fragment;
    /**
     * Hides all three arrows so that only the column tapped next shows one.
     */
    private void clearImageStatue(){
        imageView1.setVisibility(View.INVISIBLE);
        imageView2.setVisibility(View.INVISIBLE);
        imageView3.setVisibility(View.INVISIBLE);

    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the layout's root element are not
        // resolved against a parent here.
        View root= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_category,null,false);
        select=root.findViewById(R.id.select);

        imageView1=(ImageView)root.findViewById(R.id.category_image1);
        imageView2=(ImageView)root.findViewById(R.id.category_image2);
        imageView3=(ImageView)root.findViewById(R.id.category_image3);
        clearImageStatue();
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter screen with the current category id, which is "" after a
                // search; its RESULT_OK result comes back through onActivityResult.
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title","筛选");
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_SCREEN);
                intent.putExtra(CategoryFragment.GC_ID, parent_id);
                startActivityForResult(intent, 2);

            }
        });
        View key_n=root.findViewById(R.id.key_num);
        key_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearImageStatue();
                if (fragment instanceof GridItem) {
                    // Tapping the same column again flips the order. On a fresh child (key "",
                    // order "1") the first tap sets order "1" with the up arrow and key "1"; a
                    // second tap sees order "1" and key "1" and sets order "2" with the down
                    // arrow; a third sees order "2" and goes back to "1". Coming from another
                    // column always starts at order "1".
                    if ("1".equals(((GridItem) fragment).order)&&"1".equals(((GridItem) fragment).key)) {
                        ((GridItem) fragment).order="2";
                        imageView1.setImageResource(R.mipmap.donw);
                    } else {
                        ((GridItem) fragment).order="1";
                        imageView1.setImageResource(R.mipmap.up);
                    }
                    ((GridItem) fragment).key="1";
                    ((GridItem) fragment).reList();
                    // The arrow is shown as soon as the reload is started, not when its response
                    // arrives.
                    imageView1.setVisibility(View.VISIBLE);
                }else{
                    // Same toggle as the grid branch, applied to the ListItem's fields.
                    if ("1".equals(((ListItem) fragment).order)&&"1".equals(((ListItem) fragment).key)) {
                        ((ListItem) fragment).order="2";
                        imageView1.setImageResource(R.mipmap.donw);
                    } else {
                        ((ListItem) fragment).order="1";
                        imageView1.setImageResource(R.mipmap.up);
                    }
                    ((ListItem) fragment).key="1";
                    ((ListItem) fragment).reList();
                    imageView1.setVisibility(View.VISIBLE);

                }
            }
        });
        View key_see=root.findViewById(R.id.key_see);
        key_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearImageStatue();
                if (fragment instanceof GridItem)  {
                    // Column key "2" toggles just as key "1" does; only the arrow and the key
                    // value differ.
                    if ("1".equals(((GridItem) fragment).order)&&"2".equals(((GridItem) fragment).key)) {
                        ((GridItem) fragment).order="2";
                        imageView2.setImageResource(R.mipmap.donw);
                    } else {
                        ((GridItem) fragment).order="1";
                        imageView2.setImageResource(R.mipmap.up);
                    }
                    ((GridItem) fragment).key="2";
                    ((GridItem) fragment).reList();
                    imageView2.setVisibility(View.VISIBLE);
                }else{
                    if ("1".equals(((ListItem) fragment).order)&&"2".equals(((ListItem) fragment).key)) {
                        ((ListItem) fragment).order="2";
                        imageView2.setImageResource(R.mipmap.donw);
                    } else {
                        ((ListItem) fragment).order="1";
                        imageView2.setImageResource(R.mipmap.up);
                    }
                    ((ListItem) fragment).key="2";
                    ((ListItem) fragment).reList();
                    imageView2.setVisibility(View.VISIBLE);
                }
            }
        });
        View key_p=root.findViewById(R.id.key_price);
        key_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearImageStatue();
                if (fragment instanceof GridItem) {
                    // Column key "3" follows the same toggle with the third arrow.
                    if ("1".equals(((GridItem) fragment).order)&&"3".equals(((GridItem) fragment).key)) {
                        ((GridItem) fragment).order="2";
                        imageView3.setImageResource(R.mipmap.donw);
                    } else {
                        ((GridItem) fragment).order="1";
                        imageView3.setImageResource(R.mipmap.up);
                    }
                    ((GridItem) fragment).key="3";
                    ((GridItem) fragment).reList();
                    imageView3.setVisibility(View.VISIBLE);
                }else{
                    if ("1".equals(((ListItem) fragment).order)&&"3".equals(((ListItem) fragment).key)) {
                        ((ListItem) fragment).order="2";
                        imageView3.setImageResource(R.mipmap.donw);
                    } else {
                        ((ListItem) fragment).order="1";
                        imageView3.setImageResource(R.mipmap.up);
                    }
                    ((ListItem) fragment).key="3";
                    ((ListItem) fragment).reList();
                    imageView3.setVisibility(View.VISIBLE);
                }
            }
        });
        return root;
    }
    /**
     * The filter entry view, used only for its click listener.
     */
    View select;


    /**
     * 宫格显示
     */
    @SuppressLint("ValidFragment")
    public static class GridItem extends TabGridFragment implements JsonListAdapter.AdapterListener{
        public GridItem() {
            super(false);
        }

        /**
         * Page number sent as curpage, starting at 1; it rises on a last-item load and goes back
         * to 1 on every reload.
         */
        int page=1;

        /**
         * Filter values from the filter screen, sent as type, b_id, inv and a_id; all start empty.
         */
        protected String type = "",b_id = "",inv="",a_id="";
        /**
         * key picks the sort column ("1", "2" or "3" from the outer column taps, "" for none) and
         * order is "1" or "2", flipped by repeat taps.
         */
        protected String key = "",order="1";
        @Override
        protected void onCreateViewRequestData() {
            super.onCreateViewRequestData();
            // The first load: nothing is drawn until a 200 response with a null or empty error
            // arrives.
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    JsonBaseBean jsonBaseBean = (JsonBaseBean) transmitData.datas;
                    if (jsonBaseBean.getRet() == 200) {
                        // mData is stored on any 200 response, before the error is checked.
                        mData = jsonBaseBean;
                        if (jsonBaseBean.getError() == null || "".equals(jsonBaseBean.getError())) {
                            // optInt gives 0 when page_total is missing, which keeps page <
                            // totalPage false so no further page is requested.
                            totalPage = mData.getJsonData().optJSONObject("more").optInt("page_total");
                            // The grid is filled only when loadingWithAnimationContent() returns
                            // true.
                            if (loadingWithAnimationContent()) {
                                paddingGridData();
                            }
                        }
                    }

                }
            });
        }
        /**
         * Builds one goods_list request from the outer static keyword and category id plus this
         * child's sort, page and filter fields, so callers set fields first and pass only the
         * callback for the response.
         */
        private void requestList(SimpleTask.GetTaskCallBack callBack) {
            NetGetTask getTask = new NetGetTask(getActivity());
            Map<String, String> params = RequestObject.getParamsMap(getActivity());
            params.put("act", "goods");
            params.put("op", "goods_list");
            // keyword and gc_id come from the static fields of CategoryFragment and are shared by
            // every child.
            params.put("keyword", keyword);
            params.put("gc_id", parent_id);
            params.put("key", key);
            params.put("order", order);
            // The grid sends "page" as 10 and the list sends 20; the page number itself goes in
            // curpage.
            params.put("page", "10");
            params.put("curpage", page + "");
            params.put("type", type);
            params.put("b_id", b_id);
            params.put("inv", inv);
            params.put("a_id", a_id);

            RequestObject requestObject = new RequestObject(getActivity(),
                    "https://mobile.shop.example/index.php", params);

            getTask.doTask(requestObject, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.CYCLE_NETWORK);
        }

        public void reList(){
            // A reload always starts at page 1 and replaces mData with the new response, dropping
            // pages merged earlier. While the first load has failed or is still out, there is no
            // adapter yet and the grid is made here.
            page=1;
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    JsonBaseBean jsonBaseBean = (JsonBaseBean) transmitData.datas;
                    if (jsonBaseBean.getRet() == 200) {
                        if (jsonBaseBean.getError() == null || "".equals(jsonBaseBean.getError())) {
                            // refreshOver is called only on a successful response, before the new
                            // data is swapped in.
                            refreshOver();
                            mData = jsonBaseBean;
                            totalPage=mData.getJsonData().optJSONObject("more").optInt("page_total");
                            // choiceSwitch is given the number of goods in the new first page.
                            choiceSwitch(mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list").length());
                            // Once the adapter exists the grid view is kept and only its data is
                            // swapped.
                            if (adapter != null) {
                                adapter.setData(mData);
                                adapter.notifyDataSetChanged();
                            } else if (loadingWithAnimationContent()) {
                                paddingGridData();
                            }
                        }
                    }
                }
            });
        }
        /**
         * Null until onPaddingGridData runs, which reList checks before using it.
         */
        JsonListAdapter adapter;
        /**
         * The latest page-1 response, into which later pages are merged; item binding and getCount
         * read goods from it.
         */
        JsonBaseBean mData;
        /**
         * Page count from more.page_total of the last page-1 response.
         */
        int totalPage;

        @Override
        protected void onGridPullDownToRefresh(GridView gridView) {
            super.onGridPullDownToRefresh(gridView);
            // A pull-down is a full reload from page 1.
            reList();
        }

        @Override
        protected void onGridLastItemVisible(GridView gridView) {
            super.onGridLastItemVisible(gridView);
            // Pages are fetched one at a time: with page 2 and totalPage 3, page becomes 3 and
            // that page is requested; at page 3 no request is made and refreshOver is called at
            // once.
            if (page < totalPage) {
                page++;
                requestList(new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        JsonBaseBean jsonBaseBean = (JsonBaseBean) transmitData.datas;
                        if (jsonBaseBean.getRet() == 200) {
                            if (jsonBaseBean.getError() == null || "".equals(jsonBaseBean.getError())) {
                                refreshOver();
                                // The current goods_list from mData and the new page's goods_list
                                // go to addListJSONArray, and the adapter is then handed mData
                                // again, not the new response.
                                JSONArray old = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
                                JSONArray newA = jsonBaseBean.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
                                JsonBaseBean.addListJSONArray(old, newA);
                                adapter.setData(mData);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // On a non-200 response the error is shown and page is stepped back,
                            // so the next last-item event asks for the same page again.
                            ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getError());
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
            super.onPaddingGridData(gridView);
            // The adapter is built with null data; rows here are bound from mData, not from the
            // bean the adapter passes in.
            adapter = new JsonListAdapter(getActivity(), null, this);
            gridView.setAdapter(adapter);
        }

        @Override
        public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBaseBean, int i, View root, boolean isInitRoot) {
            // The item comes from mData by position i; the jsonBaseBean argument is not read.
            final JSONObject object= mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list")
                    .optJSONObject(i);

            holder.titleTxt.setText(object.optString("goods_name"));
            holder.contentTxt.setText(object.optString("goods_price"));
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("goods_image_url"),
                    holder.logo, R.mipmap.logo);
            // The image is square, half the screen width less 20dp: on a 1080px-wide screen where
            // 20dp is 60px, w = 540 - 60 = 480 and h = 480.
            float w = GlobalVar.screenWidth / 2 - DensityUtil.dip2px(getActivity(), 20);
            float h = 1.0f * w;
            LinearLayout.LayoutParams linearParams=new LinearLayout.LayoutParams((int)w, (int)h);
            holder.logo.setLayoutParams(linearParams);
            // The listener captures this row's goods object, so a tap opens the detail screen for
            // that goods_id; binding a recycled row sets a new listener over the old one.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title","商品详情");
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
                    intent.putExtra("goods_id", object.optString("goods_id"));
                    startActivity(intent);
                }
            });
            // Each cell is half the screen wide and 100dp taller than its image: with the numbers
            // above and 100dp as 300px, the cell is 540 by 780.
            float rw = GlobalVar.screenWidth / 2  ;
            float rh =h+DensityUtil.dip2px(getActivity(), 100);
            AbsListView.LayoutParams gridParams = new AbsListView.LayoutParams((int)rw, (int)rh);
            root.setLayoutParams(gridParams);
        }

        @Override
        public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder , View root) {
            // These ids are looked up in item_category_grid, the layout obtainLayoutID returns.
            holder.titleTxt=(TextView)root.findViewById(R.id.cate_name);
            holder.contentTxt=(TextView)root.findViewById(R.id.cate_price);
            holder.logo=(ImageView) root.findViewById(R.id.grid_image);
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
            // An absent goods_list counts as zero items.
            JSONArray array = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
            return array != null ? array.length() : 0;
        }
    }

    /**
     * 列表显示
     */
    @SuppressLint("ValidFragment")
    public static class ListItem extends TabListFragment  implements JsonListAdapter.AdapterListener{
        public ListItem() {
            super(false);
        }

        int page=1;

        /**
         * Same fields and meanings as in GridItem; the switch button copies them across.
         */
        protected String type = "",b_id = "",inv="",a_id="";
        protected String key = "",order="1";
        @Override
        protected void onCreateViewRequestData() {
            super.onCreateViewRequestData();
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    JsonBaseBean jsonBaseBean = (JsonBaseBean) transmitData.datas;
                    if (jsonBaseBean.getRet() == 200) {
                        // As in the grid, mData is stored on any 200 response before the error is
                        // checked.
                        mData = jsonBaseBean;
                        if (jsonBaseBean.getError() == null || "".equals(jsonBaseBean.getError())) {
                            totalPage = mData.getJsonData().optJSONObject("more").optInt("page_total");
                            if (loadingWithAnimationContent()) {
                                paddingListData();
                            }
                        }
                    }

                }
            });

        }
        /**
         * Same request as GridItem's except "page" is sent as 20.
         */
        private void requestList(SimpleTask.GetTaskCallBack callBack) {

            NetGetTask getTask = new NetGetTask(getActivity());
            Map<String, String> params = RequestObject.getParamsMap(getActivity());
            params.put("act", "goods");
            params.put("op", "goods_list");
            params.put("keyword", keyword);
            params.put("gc_id", parent_id);
            params.put("key", key);
            params.put("order", order);
            params.put("page", "20");
            params.put("curpage", page + "");
            params.put("type", type);
            params.put("b_id", b_id);
            params.put("inv", inv);
            params.put("a_id", a_id);
            RequestObject requestObject = new RequestObject(getActivity(),
                    "https://mobile.shop.example/index.php", params);
            getTask.doTask(requestObject, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.CYCLE_NETWORK);
        }

        /**
         * Same reload as GridItem.reList: page goes back to 1, mData is replaced, and the list is
         * filled only when no adapter exists yet.
         */
        public void reList() {
            page = 1;
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    JsonBaseBean jsonBaseBean = (JsonBaseBean) transmitData.datas;
                    if (jsonBaseBean.getRet() == 200) {
                        if (jsonBaseBean.getError() == null || "".equals(jsonBaseBean.getError())) {
                            refreshOver();
                            mData = jsonBaseBean;
                            totalPage = mData.getJsonData().optJSONObject("more").optInt("page_total");
                            choiceSwitch(mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list").length());
                            if (adapter != null) {
                                adapter.setData(mData);
                                adapter.notifyDataSetChanged();
                            } else if (loadingWithAnimationContent()) {
                                paddingListData();
                            }
                        }
                    }

                }
            });
        }
        JsonListAdapter adapter;
        JsonBaseBean mData;
        int totalPage;

        @Override
        protected void onListPullDownToRefresh(ListView listView) {
            super.onListPullDownToRefresh(listView);
            // A pull-down is a full reload from page 1.
            reList();
        }

        @Override
        protected void onListLastItemVisible(ListView listView) {
            super.onListLastItemVisible(listView);
            // Unlike the grid, a 200 response here is merged without looking at its error field; a
            // non-200 one steps page back so the same page is asked for next time.
            if (page < totalPage) {
                page++;
                requestList(new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        JsonBaseBean jsonBaseBean = (JsonBaseBean) transmitData.datas;
                        if (jsonBaseBean.getRet() == 200) {
                            refreshOver();
                            JSONArray old = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
                            JSONArray newA = jsonBaseBean.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
                            JsonBaseBean.addListJSONArray(old, newA);
                            adapter.setData(mData);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getError());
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
        protected void onPaddingListData(ListView listView) {
            super.onPaddingListData(listView);
            // Unlike the grid, the adapter starts with mData; rows are still bound from mData
            // below.
            adapter = new JsonListAdapter(getActivity(), mData, this);
            listView.setAdapter(adapter);
        }

        @Override
        public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBaseBean, int i, View root, boolean isInitRoot) {
            // The item comes from mData by position i, as in the grid.
            final JSONObject object= mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list")
                    .optJSONObject(i);

            holder.titleTxt.setText(object.optString("goods_name"));
            holder.contentTxt.setText(object.optString("goods_price"));
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("goods_image_url"),
                    holder.logo, R.mipmap.logo);

            // No size is set on list rows; they keep the size from item_category_list.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "商品详情");
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
                    intent.putExtra("goods_id", object.optString("goods_id"));
                    startActivity(intent);
                }
            });
        }

        @Override
        public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder , View root) {
            holder.titleTxt=(TextView)root.findViewById(R.id.cate_name);
            holder.contentTxt=(TextView)root.findViewById(R.id.cate_price);
            // The list layout's image id is category_image, not grid_image.
            holder.logo=(ImageView) root.findViewById(R.id.category_image);
        }

        @Override
        public JsonBeanAdapter.ViewHolder obtainViewHolder() {
            return new JsonBeanAdapter.ViewHolder();
        }

        @Override
        public int obtainLayoutID() {
            return R.layout.item_category_list;
        }

        @Override
        public int getCount() {
            // An absent goods_list counts as zero items.
            JSONArray array = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
            return array != null ? array.length() : 0;
        }
    }
}
