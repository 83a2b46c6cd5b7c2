/*
 * Shows a two-level category browser: a left list of top-level categories fetched with
 * act=goods_class, and a container, R.id.classify, whose content is swapped for an InitClassify
 * fragment for the chosen category. requestList stores the response in mData. paddingData then
 * builds or refreshes ClassAdapter and opens the first category. A tap on a row moves the
 * adapter's highlight index and replaces the child fragment with one for that row's gc_id.
 * InitClassify repeats the request with parent_id and stacks each second-level group as a title
 * plus a grid of its class3 entries, shown as a header of its list.
 */
package com.pridato.wanmao.fragment.classify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.GridAdapter;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.MeasureHeightGirdView;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class ClassifyFragment extends LoadingFragment {

    public ClassifyFragment() {
        super(false);
    }

    /**
     * Left column of top-level categories, assigned in onLoadingCreateView; paddingData needs it
     * set before data arrives.
     */
    ListView list;

    /**
     * Last successful goods_class response; ClassAdapter.getCount, getView and the click handler
     * all read class_list from this field.
     */
    JsonBaseBean mData;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_classify, container, false);
        list = (ListView) view.findViewById(R.id.list_class);
        return view;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        requestList();
    }

    /**
     * The callback keeps the bean only when getRet() is 200. It fills the list only when the error
     * text is null or empty and loadingContent() returns true; any other response leaves the
     * screen as it was.
     */
    private
    void requestList() {
        NetGetTask task = new NetGetTask(getActivity());
        Map<String, String> param = RequestObject.getParamsMap(getActivity());
        param.put("act", "goods_class");
        RequestObject obj = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", param);
        task.doTask(obj, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                if (bean.getRet() == 200) {
                    mData = bean;
                    if ((bean.getError() == null || "".equals(bean.getError())) && loadingContent()){
                        paddingData();
                    }
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Created on the first paddingData call; later calls only swap its data, so the click listener
     * is attached once.
     */
    ClassAdapter adapter;

    /**
     * Binds mData to the list, then opens the child pane for the first category, at index 0 of
     * class_list.
     */
    private
    void paddingData() {
        if (adapter != null) {
            adapter.setData(mData);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ClassAdapter(getActivity(), mData, 0);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row becomes the highlighted one; notifyDataSetChanged makes
                    // getView repaint it.
                    adapter.setIndex(position);
                    adapter.notifyDataSetChanged();

                    JSONObject data = mData.getJsonData();
                    JSONObject datas = data.optJSONObject("datas");
                    // This local JSONArray named list hides the ListView field inside the handler;
                    // position is used directly as its index.
                    JSONArray list = datas.optJSONArray("class_list");
                    JSONObject listData = list.optJSONObject(position);
                    String id_ = listData.optString("gc_id");
                    replaceFragment(new InitClassify(id_));
                }
            });
        }

        // Show the subcategories of the first category by default
        JSONObject data = mData.getJsonData();
        JSONObject datas = data.optJSONObject("datas");
        JSONArray list = datas.optJSONArray("class_list");
        // On the first load, index 0 matches the adapter's starting index of 0, so the highlighted
        // row and the opened pane agree.
        JSONObject listData = list.optJSONObject(0);
        String id_ = listData.optString("gc_id");
        replaceFragment(new InitClassify(id_));
    }

    /**
     * Uses the activity's fragment manager, so R.id.classify is looked up in the activity's view
     * hierarchy. commitAllowingStateLoss lets the swap run even after the activity state has been
     * saved, but the change can then be lost if the activity is restored.
     */
    protected
    void replaceFragment(Fragment frag_1) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.classify, frag_1);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Row adapter for the top-level list; index marks the selected row, which getView paints with
     * a white background and theme-colored text.
     */
    protected
    class ClassAdapter extends BaseAdapter {
        public
        JsonBaseBean getData() {
            return mDatas;
        }

        public
        void setData(JsonBaseBean mDatas) {
            this.mDatas = mDatas;
        }

        Context mContext;
        JsonBaseBean mDatas;
        int index;

        public
        int getIndex() {
            return index;
        }

        public
        void setIndex(int index) {
            this.index = index;
        }

        public
        ClassAdapter(Context context, JsonBaseBean datas, int index) {
            mContext = context;
            mDatas = datas;
            this.index = index;
        }


        /**
         * Length of class_list, or 0 when the array is missing from datas.
         */
        @Override
        public int getCount() {
            JSONObject data = mData.getJsonData();
            JSONObject datas = data.optJSONObject("datas");
            return datas.optJSONArray("class_list") == null ? 0 : datas.optJSONArray("class_list").length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A fresh row is inflated on each call and convertView is replaced. A row that is not
         * selected therefore always starts from the layout's default colors, and only the selected
         * row needs painting.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_class, null);
            holder.titleTxt = (TextView) convertView.findViewById(R.id.text_class);
            holder.logo = (ImageView) convertView.findViewById(R.id.imageview_class);
            holder.frame = convertView.findViewById(R.id.class_bg);
            convertView.setTag(holder);

            JSONObject data = mData.getJsonData();
            JSONObject datas = data.optJSONObject("datas");
            JSONArray list = datas.optJSONArray("class_list");
            JSONObject listData = list.optJSONObject(position);

            holder.titleTxt.setText(listData.optString("gc_name"));

            ImageLoader loader = ImageLoader.createImageLoader(getActivity());
            loader.displayImage(listData.optString("image"), holder.logo, R.mipmap.logo);

            // Highlight the selected category
            if (index == position && position >= 0) {
                holder.frame.setBackgroundColor(getResources().getColor(R.color.white));
                holder.titleTxt.setTextColor(getResources().getColor(R.color.theme_color));
            }

            return convertView;
        }

        /**
         * Holds the row's views; getView stores it as the row's tag.
         */
        public final
        class ViewHolder {
            public
            TextView titleTxt;
            public
            ImageView logo;
            public
            View frame;
        }
    }

    /**
     * Child pane for one top-level category. The id is also put into the arguments bundle, so an
     * instance re-created through the no-arg constructor can still read it back in
     * onCreateViewRequestData. The lint suppression covers the extra constructor.
     */
    @SuppressLint("ValidFragment")
    public static
    class InitClassify extends TabListFragment {
        String id;

        /**
         * Used when the framework re-creates the fragment; the id then comes only from the
         * arguments.
         */
        public
        InitClassify() {
            super(false);
        }

        public
        InitClassify(String id) {
            super(false);
            this.id = id;
            Bundle args = new Bundle();
            args.putString("id", id);
            setArguments(args);
        }

        @Override
        protected
        void onCreateViewRequestData() {
            super.onCreateViewRequestData();
            // Reads id from the arguments on every request, which also covers instances built by
            // the no-arg constructor.
            id = getArguments().getString("id");
            requestList();
        }

        JsonBaseBean mBean;

        /**
         * Asks for the subcategories of id. On ret 200 it keeps the bean and builds the view only
         * if loadingWithAnimationContent() returns true; any other ret shows the server's error as
         * a toast.
         */
        private
        void requestList() {
            NetGetTask task = new NetGetTask(getActivity());
            Map<String, String> param = RequestObject.getParamsMap(getActivity());
            param.put("act", "goods_class");
            param.put("parent_id", id);
            RequestObject obj = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", param);
            task.doTask(obj, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                    JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                    if (bean.getRet() == 200) {
                       mBean = bean;
                        if (loadingWithAnimationContent()) {
                            paddingListData();
                        }
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), bean.getError());
                    }
                }
            }, SimpleTask.CacheMode.CYCLE_NETWORK);
        }


        /**
         * The list is only a scroll host here: refresh is switched off and the whole layout from
         * addList goes in as a header. The header is added before setAdapter, which older ListView
         * versions require. setAdapter(null) still wraps the header, so it shows with no rows
         * below it.
         */
        @Override
        protected
        void onPaddingListData(ListView listView) {
            super.onPaddingListData(listView);
            setIsRefreshSwitch(false);
            listView.addHeaderView(addList());
            listView.setAdapter(null);
        }


        /**
         * Builds one vertical LinearLayout with an item_class2 block for each class2 entry: the
         * entry's gc_name as title and a MeasureHeightGirdView fed its class3 array through
         * GridAdapter. For example, three class2 entries give three titled grids, stacked in array
         * order.
         */
        private
        View addList(){
            LinearLayout mLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_ll,null);

            JSONObject data = mBean.getJsonData();
            JSONObject datas = data.optJSONObject("datas");
            JSONArray class2 = datas.optJSONArray("class2");
            // class2 must be present in datas, since length() is called on it directly.
            for (int i = 0; i < class2.length() ; i++){
                JSONArray class2Array = class2.optJSONObject(i).optJSONArray("class3");
                View mgridview =  LayoutInflater.from(getActivity()).inflate(R.layout.item_class2,null);
                TextView title = (TextView) mgridview.findViewById(R.id.title);
                title.setText(class2.optJSONObject(i).optString("gc_name"));
                MeasureHeightGirdView gridView = (MeasureHeightGirdView) mgridview.findViewById(R.id.gridview);
                gridView.setAdapter(new GridAdapter(getActivity(),class2Array));
                mLayout.addView(mgridview);
            }

            return mLayout;

        }
    }
}
