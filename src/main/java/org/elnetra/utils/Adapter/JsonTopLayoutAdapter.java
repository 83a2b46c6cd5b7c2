/*
 * List adapter that shows one top view at position mIndex, ahead of rows bound from a
 * JsonBaseBean. getView sends that position to OnInitTopViewHolder and OnPaddingTopItemData and
 * the rest to the item hooks, shifting later positions down by one. The holder's type field marks
 * top and item views, so a recycled top view is never rebound as an item row. The top view is
 * either a View from the constructor or inflated from a layout ID, and the cache flag decides
 * whether it is built once or on every call. getCount is left to subclasses and must include the
 * top row.
 */
package org.elnetra.utils.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.elnetra.utils.json.JsonBaseBean;

/**
 * 带有顶部视图的基类适配器
 */
public abstract class JsonTopLayoutAdapter extends BaseAdapter {
    protected Context mContext;
    private int mTopLayID, mContentLayID;
    private View mTopLay;
    /**
     * Always 0 here, with no setter, so the top view is position 0 and item rows take the branch
     * that passes position minus one.
     */
    private int mIndex = 0;
    /**
     * Handed unchanged to OnPaddingTopItemData on every top-row bind.
     */
    private Object topData;
    private JsonBaseBean mDatas;
    protected boolean cache = true;
    /**
     * The top view built most recently, with its holder kept in the tag for reuse when cache is
     * on.
     */
    private View topRoot;

    public static class ViewHolder {
        public static final int TOP_VIEW = 1;
        public static final int ITEM_VIEW = 2;

        /**
         * TOP_VIEW or ITEM_VIEW, set by getView before each bind.
         */
        int type;
    }

    public JsonTopLayoutAdapter(Context context, JsonBaseBean datas, int topLayID, int contentLayID,
            Object topData) {
        mContext = context;
        mDatas = datas;
        mTopLayID = topLayID;
        mContentLayID = contentLayID;
        this.topData = topData;
    }

    /**
     * mTopLayID stays 0 here, so a top view must be supplied, because it is used whenever mTopLay
     * is set.
     */
    public JsonTopLayoutAdapter(Context context, JsonBaseBean datas, View topLay, int contentLayID,
            Object topData) {
        mContext = context;
        mDatas = datas;
        this.mTopLay = topLay;
        mContentLayID = contentLayID;
        this.topData = topData;

    }

    public void setData(JsonBaseBean datas) {
        mDatas = datas;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (position == mIndex) {
            // With cache on, the same top view and holder are reused on every call. With cache
            // off, the top view is set up again each time.
            if (topRoot != null && cache) {
                convertView = topRoot;
                holder = (ViewHolder) topRoot.getTag();
            } else {
                // The view passed to the constructor is the top root on every rebuild. Without one,
                // mTopLayID is inflated.
                if (mTopLay != null) {
                    convertView = mTopLay;
                    topRoot = convertView;
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(mTopLayID, null);
                    topRoot = convertView;
                }
                holder = this.obtainViewHolder();
                this.OnInitTopViewHolder(holder, convertView);
                topRoot.setTag(holder);
            }
            // The top data is rebound on every top-row call, even when the cached view is reused.
            holder.type = ViewHolder.TOP_VIEW;
            this.OnPaddingTopItemData(holder, topData, position);
        } else {
            // A recycled view's tag must be a ViewHolder from this adapter.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            // Drops a recycled top view so the item layout is inflated instead, while the top view
            // stays available through topRoot.
            if (holder != null && holder.type == ViewHolder.TOP_VIEW) {
                convertView = null;
            }

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(mContentLayID, null);
                holder = this.obtainViewHolder();
                this.OnInitViewHolder(holder, convertView);
                convertView.setTag(holder);
                holder.type = ViewHolder.ITEM_VIEW;
                // With mIndex 0 only the second branch can run. List position 3 binds data index
                // 2.
                if (position < mIndex) {

                    OnPaddingItemData(holder, mDatas, position, convertView, true);
                } else if (position > mIndex) {
                    OnPaddingItemData(holder, mDatas, position - 1, convertView, true);
                }
            } else {
                ViewHolder holder1 = (ViewHolder) convertView.getTag();
                // holder1 is the recycled view's holder, re-marked as an item.
                holder1.type = ViewHolder.ITEM_VIEW;
                if (position < mIndex) {

                    OnPaddingItemData(holder1, mDatas, position, convertView, false);
                } else if (position > mIndex) {
                    OnPaddingItemData(holder1, mDatas, position - 1, convertView, false);
                }
            }
        }
        return convertView;
    }

    /**
     * 子类可继承该方法来定制ViewHolder类
     * 
     * @return
     */
    protected ViewHolder obtainViewHolder() {
        // Subclasses return their own holder type here, and it is used for both top and item
        // views.
        return new ViewHolder();
    }

    /**
     * 子类必须实现通过findViewById获取从布局中需要的控件赋值到顶部视图holder的控件中
     * 
     * @param holder
     * @param root
     */
    public abstract void OnInitTopViewHolder(ViewHolder holder, View root);

    /**
     * 子类必须实现通过findViewById获取从布局中需要的控件赋值到holder的控件中
     * 
     * @param holder
     * @param root
     */
    public abstract void OnInitViewHolder(ViewHolder holder, View root);

    /**
     * 子类必须实现绑定数据
     * 
     * @param holder
     * @param data
     *            数据
     * @param position
     *            项序号
     * @param root
     *            holder中的控件对象实际是根视图或其子视图
     * @param isInitRoot
     *            是否为初始化的根视图
     */
    public abstract void OnPaddingItemData(ViewHolder holder, JsonBaseBean data, int position, View root,
            boolean isInitRoot);

    /**
     * Called on each top-row getView, with either the cached holder or a freshly built one.
     */
    public abstract void OnPaddingTopItemData(ViewHolder holder, Object topData, int pos);
}
