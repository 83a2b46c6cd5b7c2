/*
 * Search results screen for goods: it takes a keyword and a brand id from the launching Intent,
 * shows the keyword in the top bar's search box, and hosts a grid or list child fragment that
 * fetches result pages from the shop server. The top bar's search button re-runs the query with
 * the box's text, and its layout button swaps grid and list while carrying over the filters and
 * sort. The filter screen's result and the three sort headers write their parameters into
 * whichever child is current, then call its reList. The static keyword is shared with both
 * children, which read it on every request, so it must be set before reList runs.
 */
package com.pridato.wanmao.fragment.home;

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

import java.net.URLEncoder;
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
 * Outer host: owns the top bar wiring, the filter and sort header row, and the field fragment that
 * always points at the current GridItem or ListItem child.
 */
public class SearchFragment extends LoadingFragment {
    /**
     * Sent as gc_id to the filter screen; onCreateViewRequestData sets it to "" and nothing here
     * changes it afterwards.
     */
    String parent_id;
    View select;
    ImageView imageView1;
    ImageView imageView2;
    ImageView imageView3;
    ImageButton button;

    /**
     * Static so the static nested GridItem and ListItem can read it; it is shared by every
     * instance, and each new SearchFragment overwrites it in onCreateView.
     */
    static String keyword;
    EditText editText;
    Fragment fragment;

    public static final String GC_ID = "gc_id";
    public static final String B_ID = "b_id";
    public static final String GC_KEY = "keyword";
    /**
     * Brand id from the Intent; null when the extra is absent, in which case the child keeps its
     * default "".
     */
    String b_idstr;

    public SearchFragment() {
        super(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The search box is supplied by the hosting BaseActivity's top bar, so getActivity() must
        // be a BaseActivity or this cast throws.
        editText = ((BaseActivity) getActivity()).showSearchEditText3();
        ((BaseActivity) getActivity()).getTopBar().getOperationRightView2(R.mipmap.seach, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time and trimmed, so an empty or all-space box searches with
                // keyword "".
                keyword = editText.getText().toString().trim();
                if(fragment instanceof GridItem)
                {
                    ((GridItem)fragment).reList();
                }else {
                    ((ListItem)fragment).reList();
                }
            }
        });
        // Every screen starts in grid mode, matching the list_type1 icon given to the layout
        // button below.
        fragment = new GridItem();
        // Null when the Intent has no keyword extra; requestList turns null into an empty keyword.
        keyword = getActivity().getIntent().getStringExtra(GC_KEY);
        b_idstr = getActivity().getIntent().getStringExtra(B_ID);
        if (keyword != null) {
            editText.setText(keyword);
        }
        if (b_idstr != null)
        {
            // At this point fragment is the GridItem built just above, so the brand id lands on it
            // before it is attached.
            if(fragment instanceof GridItem)
            {
                ((GridItem)fragment).b_id=b_idstr;
            }else
            {
                ((ListItem)fragment).b_id=b_idstr;
            }
            // The box keeps the keyword (empty without one): a search sends the box's text as
            // keyword, and the brand id is none.
            editText.setText(keyword);
        }
        // Layout toggle: the icon shows list_type1 while the grid is current and list_type2 while
        // the list is.
        button= ((BaseActivity) getActivity()).getTopBar().getOperationRightView1(R.mipmap.list_type1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment instanceof GridItem)
                {
                    // Each switch builds a new instance that takes over the brand, filters and sort.
                    GridItem grid = (GridItem) fragment;
                    ListItem list = new ListItem();
                    list.type = grid.type;
                    list.b_id = grid.b_id;
                    list.inv = grid.inv;
                    list.a_id = grid.a_id;
                    list.key = grid.key;
                    list.order = grid.order;
                    fragment = list;
                    button.setImageResource(R.mipmap.list_type2);
                }else
                {
                    ListItem list = (ListItem) fragment;
                    GridItem grid = new GridItem();
                    grid.type = list.type;
                    grid.b_id = list.b_id;
                    grid.inv = list.inv;
                    grid.a_id = list.a_id;
                    grid.key = list.key;
                    grid.order = list.order;
                    fragment = grid;
                    button.setImageResource(R.mipmap.list_type1);
                }
               // The new instance starts again at page 1 and fetches on its own creation using the
               // copied fields and the shared keyword.
               replaceFragment(fragment);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Swaps the child shown in R.id.category_fragment, which is inside the fragment_category
     * layout inflated in onLoadingCreateView.
     */
    protected void replaceFragment(Fragment fragment1) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.category_fragment, fragment1);
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, at the cost of that change being lost if the state is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        parent_id = "";
        // The child is attached only when loadingContent() reports true.
        if (loadingContent()) {
            replaceFragment(fragment);
        }
        // select is assigned only in onLoadingCreateView, so that method must have run before this
        // line.
        select.setVisibility(View.GONE);//隐藏筛选导航
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is applied whatever the requestCode; the filter screen is the one launched
        // here, with code 2. key and order are left alone, so the chosen sort survives a new
        // filter.
        if (resultCode == Activity.RESULT_OK) {
            // A missing extra makes getStringExtra return null, and that null replaces the field's
            // previous value.
            if(fragment instanceof GridItem)
            {
                ((GridItem)fragment).type=data.getStringExtra("type");
                ((GridItem)fragment).inv=data.getStringExtra("inv");
                ((GridItem)fragment).b_id=data.getStringExtra("b_id");
                ((GridItem)fragment).a_id=data.getStringExtra("a_id");
                ((GridItem)fragment).reList();
            }else
            {
                ((ListItem)fragment).type=data.getStringExtra("type");
                ((ListItem)fragment).inv=data.getStringExtra("inv");
                ((ListItem)fragment).b_id=data.getStringExtra("b_id");
                ((ListItem)fragment).a_id=data.getStringExtra("a_id");
                ((ListItem)fragment).reList();
            }
        }
    }
    /**
     * INVISIBLE rather than GONE keeps each header's arrow space, so the headers do not shift when
     * an arrow appears.
     */
    private void clearImageStatue() {
        imageView1.setVisibility(View.INVISIBLE);
        imageView2.setVisibility(View.INVISIBLE);
        imageView3.setVisibility(View.INVISIBLE);
    }
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the root returned is used as this fragment's loading content.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_category, null, false);
        select = root.findViewById(R.id.select);
        imageView1 = (ImageView) root.findViewById(R.id.category_image1);
        imageView2 = (ImageView) root.findViewById(R.id.category_image2);
        imageView3 = (ImageView) root.findViewById(R.id.category_image3);
        clearImageStatue();
        //筛选
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "筛选");
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_SCREEN);
                intent.putExtra("gc_id", parent_id);
                // Request code 2; onActivityResult does not check it.
                startActivityForResult(intent, 2);

            }
        });

        //销量
        View key_n = root.findViewById(R.id.key_num);
        // Sort by key "1", using imageView1 as its arrow.
        key_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides all arrows first so only the tapped header shows one after this runs.
                clearImageStatue();
                if(fragment instanceof GridItem)
                {
                    // Toggle rule: tapping the header already sorted by this key with order "1"
                    // flips to order "2" and the donw icon; any other state sets order "1" and the
                    // up icon. E.g. key "" then tap: order "1"; tap again: "2"; again: "1". From
                    // key "3" with order "2", a tap here gives order "1".
                    if ("1".equals(((GridItem)fragment).order) && "1".equals(((GridItem)fragment).key)) {
                        ((GridItem)fragment).order = "2";
                        imageView1.setImageResource(R.mipmap.donw);
                    } else {
                        ((GridItem)fragment).order = "1";
                        imageView1.setImageResource(R.mipmap.up);
                    }
                    ((GridItem)fragment).key = "1";
                    ((GridItem)fragment).reList();
                    // Shown after reList is called, not after the request returns, so the arrow
                    // reflects the requested sort even if the fetch fails.
                    imageView1.setVisibility(View.VISIBLE);
                }else
                {
                    if ("1".equals(((ListItem)fragment).order) && "1".equals(((ListItem)fragment).key)) {
                        ((ListItem)fragment).order = "2";
                        imageView1.setImageResource(R.mipmap.donw);
                    } else {
                        ((ListItem)fragment).order = "1";
                        imageView1.setImageResource(R.mipmap.up);
                    }
                    ((ListItem)fragment).key = "1";
                    ((ListItem)fragment).reList();
                    imageView1.setVisibility(View.VISIBLE);
                }

            }
        });

        //浏览
        View key_see = root.findViewById(R.id.key_see);
        // Same toggle as the first header, with key "2" and imageView2.
        key_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearImageStatue();
                if(fragment instanceof GridItem)
                {
                    // Compares against key "2", so a different previous sort key always restarts
                    // at order "1".
                    if ("1".equals(((GridItem)fragment).order) && "2".equals(((GridItem)fragment).key)) {
                        ((GridItem)fragment).order = "2";
                        imageView2.setImageResource(R.mipmap.donw);
                    } else {
                        ((GridItem)fragment).order = "1";
                        imageView2.setImageResource(R.mipmap.up);
                    }
                    ((GridItem)fragment).key = "2";
                    ((GridItem)fragment).reList();
                    imageView2.setVisibility(View.VISIBLE);
                }else
                {
                    if ("1".equals(((ListItem)fragment).order) && "2".equals(((ListItem)fragment).key)) {
                        ((ListItem)fragment).order = "2";
                        imageView2.setImageResource(R.mipmap.donw);
                    } else {
                        ((ListItem)fragment).order = "1";
                        imageView2.setImageResource(R.mipmap.up);
                    }
                    ((ListItem)fragment).key = "2";
                    ((ListItem)fragment).reList();
                    imageView2.setVisibility(View.VISIBLE);
                }

            }
        });

       //价格
        View key_p = root.findViewById(R.id.key_price);
        // Same toggle as the first header, with key "3" and imageView3.
        key_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearImageStatue();
                if(fragment instanceof GridItem)
                {
                    // Compares against key "3"; the order flips only on a repeat tap of this
                    // header.
                    if ("1".equals(((GridItem)fragment).order) && "3".equals(((GridItem)fragment).key)) {
                        ((GridItem)fragment).order = "2";
                        imageView3.setImageResource(R.mipmap.donw);
                    } else {
                        ((GridItem)fragment).order = "1";
                        imageView3.setImageResource(R.mipmap.up);
                    }
                    ((GridItem)fragment).key = "3";
                    ((GridItem)fragment).reList();
                    imageView3.setVisibility(View.VISIBLE);
                }else
                {
                    if ("1".equals(((ListItem)fragment).order) && "3".equals(((ListItem)fragment).key)) {
                        ((ListItem)fragment).order = "2";
                        imageView3.setImageResource(R.mipmap.donw);
                    } else {
                        ((ListItem)fragment).order = "1";
                        imageView3.setImageResource(R.mipmap.up);
                    }
                    ((ListItem)fragment).key = "3";
                    ((ListItem)fragment).reList();
                    imageView3.setVisibility(View.VISIBLE);
                }

            }
        });

        return root;
    }


    /**
     * Reads keyword from the outer fragment's static field: the support library takes only
     * public static fragment classes.
     */
    @SuppressLint("ValidFragment")
    public static class GridItem extends TabGridFragment implements JsonListAdapter.AdapterListener {
        /**
         * Created in onPaddingGridData on the first successful load; null before that, which
         * reList checks.
         */
        JsonListAdapter adapter;
        /**
         * The whole current result set: the first page's response, into which later pages are
         * merged.
         */
        JsonBaseBean mData;
        /**
         * 1-based page sent as curpage; reset to 1 by reList.
         */
        int page = 1;
        /**
         * From the response's more.page_total; loading more stops once page reaches it.
         */
        int totalPage;

        //传递的参数
        protected String type = "";
        protected String b_id = "";
        protected String inv = "";
        protected String a_id = "";
        //排序
        protected String key = "";
        /**
         * Sort order starts at "1" with no sort key, matching a first tap on any header giving
         * order "1".
         */
        protected String order = "1";
        public GridItem() {
            super(false);
        }

        @Override
        protected void onCreateViewRequestData() {
            super.onCreateViewRequestData();

            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                    JsonBaseBean jsonBaseBean = (JsonBaseBean) transmitData.datas;
                    if (jsonBaseBean.getRet() == 200) {
                        mData = jsonBaseBean;
                        // optInt yields 0 when page_total is absent, which makes page < totalPage
                        // false and disables loading more.
                        totalPage = mData.getJsonData().optJSONObject("more").optInt("page_total");
                        // The grid and its adapter are built only when
                        // loadingWithAnimationContent() reports true.
                        if (loadingWithAnimationContent()) {
                            paddingGridData();
                        }
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getError());
                    }
                }
            });
        }

        /**
         * Builds the goods_list query from this instance's fields and the shared keyword, and runs
         * it asynchronously; the callback decides what to do with the answer.
         */
        private void requestList(SimpleTask.GetTaskCallBack getTaskCallBack) {
            NetGetTask netGetTask = new NetGetTask(getActivity());
            Map<String, String> parames = RequestObject.getParamsMap(getActivity());
            parames.put("act", "goods");
            parames.put("op", "goods_list");
            parames.put("key", key);
            parames.put("order", order);
            // "page" is a fixed count of 10 per request while "curpage" carries the page number;
            // ListItem asks for 20.
            parames.put("page", "10");
            // The null guard covers the static keyword being null when the Intent had no keyword;
            // the one-argument encode uses the platform's default charset.
            parames.put("keyword", URLEncoder.encode(keyword == null ? "" : keyword));
            parames.put("curpage", page + "");
            parames.put("type", type);
            parames.put("b_id", b_id);
            parames.put("inv", inv);
            parames.put("a_id", a_id);
            RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", parames);
            // The same endpoint and parameters serve first load, reload and paging; only the
            // curpage value and the callback differ.
            netGetTask.doTask(requestObject, new JsonBaseBean(), "", getTaskCallBack, SimpleTask.CacheMode.CYCLE_NETWORK);
        }

        /**
         * Reloads from page 1 with the current filters, sort and keyword; called by the outer
         * fragment after any parameter change and by pull-down refresh.
         */
        public void reList() {
            page = 1;
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                    JsonBaseBean jsonBaseBean = (JsonBaseBean) transmitData.datas;
                    if (jsonBaseBean.getRet() == 200) {
                        // Ends the pull-down refresh indicator only on success; a failed reload
                        // shows a toast instead.
                        refreshOver();
                        mData = jsonBaseBean;
                        totalPage = mData.getJsonData().optJSONObject("more").optInt("page_total");
                        // Passes the count of goods on the fresh first page to the base class's
                        // choiceSwitch.
                        choiceSwitch(mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list").length());

                        // Before the first successful load there is no adapter, so the grid is
                        // built here instead of refreshed.
                        if (adapter != null) {
                            adapter.setData(mData);
                            adapter.notifyDataSetChanged();
                        } else if (loadingWithAnimationContent()) {
                            paddingGridData();
                        }

                    } else {
                        ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getError());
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
            // Incremented before the request so curpage asks for the next page.
            if (page < totalPage) {
                page++;
                requestList(new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                        JsonBaseBean jsonBaseBean = (JsonBaseBean) transmitData.datas;
                        if (jsonBaseBean.getRet() == 200) {
                            // A 200 answer that still carries an error text returns here without
                            // merging.
                            if(jsonBaseBean.getError()!=null&&!"".equals(jsonBaseBean.getError())){
                                return;
                            }
                            refreshOver();
                            // mData must already hold a loaded first page, since its goods_list is
                            // what receives the new page.
                            JSONArray array = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
                            JSONArray addarray = jsonBaseBean.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
                            // Only mData is handed to the adapter, so the new page shows only
                            // through what addListJSONArray does to mData's own goods_list array.
                            JsonBaseBean.addListJSONArray(array, addarray);

                            adapter.setData(mData);
                            adapter.notifyDataSetChanged();

                        } else {
                            ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getError());
                            // Step back so the next scroll to the end asks for the same page
                            // again.
                            page--;
                            refreshOver();
                        }
                    }
                });
            } else {
                // No more pages: just end the loading indicator.
                refreshOver();
            }
        }

        @Override
        protected void onPaddingGridData(GridView gridView) {
            super.onPaddingGridData(gridView);
            // The adapter gets null data; this class's getCount and OnPaddingItemData read mData
            // directly, so rows follow mData.
            adapter = new JsonListAdapter(getActivity(), null, this);
            gridView.setAdapter(adapter);
        }

        @Override
        public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean bean, int index, View convertView, boolean isNewInflateView) {
            // The index is looked up in mData's goods_list, not in the bean argument.
            final JSONObject object = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list").optJSONObject(index);
            holder.titleTxt.setText(object.optString("goods_name"));
            holder.contentTxt.setText(object.optString("goods_price"));
            // R.mipmap.logo is shown while the goods image loads.
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("goods_image_url"), holder.logo, R.mipmap.logo);

            // Square image half the screen wide minus 20dp. E.g. screenWidth 1080 and 20dp as 60px
            // give width 540 - 60 = 480, so the image is 480 by 480.
            float width = GlobalVar.screenWidth / 2 - DensityUtil.dip2px(getActivity(), 20);
            float height = 1.0f * width;

            // LinearLayout.LayoutParams require the image's parent in item_category_grid to be a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)width,(int)height);
            holder.logo.setLayoutParams(layoutParams);

            // Set on every bind, so a recycled cell opens the goods of the row it now shows;
            // object is captured for its goods_id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "商品详情");
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
                    intent.putExtra("goods_id", object.optString("goods_id"));
                    startActivity(intent);
                }
            });
            // The whole cell is half the screen wide and 100dp taller than the image; with the
            // numbers above and 100dp as 300px, 540 by 780.
            float rwidth = GlobalVar.screenWidth / 2 ;
            float rheight = 1.0f * width+ DensityUtil.dip2px(getActivity(), 100);
            AbsListView.LayoutParams layoutParamsr = new AbsListView.LayoutParams((int)rwidth,(int)rheight);
            convertView.setLayoutParams(layoutParamsr);
        }

        @Override
        public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View convertView) {
            holder.titleTxt = (TextView) convertView.findViewById(R.id.cate_name);
            holder.contentTxt = (TextView) convertView.findViewById(R.id.cate_price);
            holder.logo = (ImageView) convertView.findViewById(R.id.grid_image);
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
            JSONArray array = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
            return array != null ? array.length() : 0;
        }
    }

    /**
     * Same flow as GridItem, differing in: 20 goods per request, the list row layout, no cell
     * sizing, no toasts, and a 200 answer with a non-empty error counted as failure.
     */
    @SuppressLint("ValidFragment")
    public static class ListItem extends TabListFragment implements JsonListAdapter.AdapterListener {
        JsonListAdapter adapter;
        JsonBaseBean mData;
        int page = 1;
        int totalPage;
        //传递的参数
        protected String type = "";
        protected String b_id = "";
        protected String inv = "";
        protected String a_id = "";
        //排序
        protected String key = "";
        protected String order = "1";
        public ListItem() {
            super(false);
        }

        @Override
        protected void onCreateViewRequestData() {
            super.onCreateViewRequestData();

            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                    JsonBaseBean jsonBaseBean = (JsonBaseBean) transmitData.datas;
                    // A non-200 first answer is dropped without any message.
                    if (jsonBaseBean.getRet() == 200) {
                        mData = jsonBaseBean;
                        totalPage = mData.getJsonData().optJSONObject("more").optInt("page_total");
                        if (loadingWithAnimationContent()) {
                            paddingListData();
                        }
                    }
                }
            });
        }

        /**
         * Same query as the grid's, except the fixed "page" count of 20.
         */
        private void requestList(SimpleTask.GetTaskCallBack getTaskCallBack) {
            NetGetTask netGetTask = new NetGetTask(getActivity());
            Map<String, String> parames = RequestObject.getParamsMap(getActivity());
            parames.put("act", "goods");
            parames.put("op", "goods_list");
            parames.put("key", key);
            parames.put("order", order);
            parames.put("page", "20");
            parames.put("keyword", URLEncoder.encode(keyword == null ? "" : keyword));
            parames.put("curpage", page + "");
            parames.put("type", type);
            parames.put("b_id", b_id);
            parames.put("inv", inv);
            parames.put("a_id", a_id);
            RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", parames);
            netGetTask.doTask(requestObject, new JsonBaseBean(), "", getTaskCallBack, SimpleTask.CacheMode.CYCLE_NETWORK);
        }

        /**
         * Reloads from page 1 with the current filters, sort and keyword.
         */
        public void reList() {
            page = 1;
            requestList(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                    JsonBaseBean jsonBaseBean = (JsonBaseBean) transmitData.datas;
                    // A failed answer does nothing here: no toast and no call to refreshOver.
                    if (jsonBaseBean.getRet() == 200&&(jsonBaseBean.getError()==null||"".equals(jsonBaseBean.getError()))) {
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
            });
        }

        @Override
        protected void onListPullDownToRefresh(ListView listView) {
            super.onListPullDownToRefresh(listView);
            reList();
        }

        @Override
        protected void onListLastItemVisible(ListView listView) {
            super.onListLastItemVisible(listView);
            if (page < totalPage) {
                page++;
                requestList(new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                        JsonBaseBean jsonBaseBean = (JsonBaseBean) transmitData.datas;
                        // Success needs code 200 and a null or empty error text; anything else
                        // goes to the else branch.
                        if (jsonBaseBean.getRet() == 200&&(jsonBaseBean.getError()==null||"".equals(jsonBaseBean.getError()))) {
                            refreshOver();
                            JSONArray array = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
                            JSONArray addarray = jsonBaseBean.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
                            JsonBaseBean.addListJSONArray(array, addarray);

                            adapter.setData(mData);
                            adapter.notifyDataSetChanged();

                        } else {
                            // Step back so the same page is asked for again next time, then end
                            // the indicator.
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
            adapter = new JsonListAdapter(getActivity(), mData, this);
            listView.setAdapter(adapter);
        }

        @Override
        public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean bean, int index, View convertView, boolean isNewInflateView) {
            final JSONObject object = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list").optJSONObject(index);
            holder.titleTxt.setText(object.optString("goods_name"));
            holder.contentTxt.setText(object.optString("goods_price"));
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("goods_image_url"), holder.logo, R.mipmap.logo);

            convertView.setOnClickListener(new View.OnClickListener() {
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
        public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View convertView) {
            holder.titleTxt = (TextView) convertView.findViewById(R.id.cate_name);
            holder.contentTxt = (TextView) convertView.findViewById(R.id.cate_price);
            // List rows use the category_image id where grid cells use grid_image.
            holder.logo = (ImageView) convertView.findViewById(R.id.category_image);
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
            JSONArray array = mData.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
            return array != null ? array.length() : 0;
        }
    }

}
