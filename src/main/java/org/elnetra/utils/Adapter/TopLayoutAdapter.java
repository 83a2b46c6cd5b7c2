/*
 * Feeds a BaseAdapter list with one header row at position mIndex and the data rows around it.
 * getView sends that position down the header path, where the view comes from the given View or
 * from mTopLayID and is kept in topRoot. Every other position gets a data row inflated from
 * mContentLayID and reused through convertView. Init callbacks run once per new view, while the
 * padding callbacks run on every bind. Subclasses can override obtainViewHolder to return their
 * own ViewHolder subclass.
 */
package org.elnetra.utils.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * <h>该Adapter可以布局一个头布局</h>
 * 头布局与普通的布局用ViewHolder的Type做好了判别
 * 如果普通布局复用到了头布局的View则会重新创建而非复用
 * <p>
 * 每个Adapter设计都大同小异,所以设计出这样的Adapter也是为了减轻每次写Adapter的负担
 * </p>
 *
 * @param <T> 普通布局的数据类型
 */
public abstract class TopLayoutAdapter<T> extends BaseAdapter {
    private List<T> mDatas;
    private Object topData;
    /**
     * List position of the header. Positions before it map to the same data index, and positions
     * after it map to the index minus one.
     */
    private int mIndex = 0;//以 0作为默认的偏移,
    protected Context mContext;
    /**
     * Header view passed to the second constructor. When it is null, the header is inflated from
     * mTopLayID instead.
     */
    private View mTopLay;
    private int mTopLayID, mContentLayID;
    /**
     * When true, the header built on the first call is kept in topRoot and returned again.
     * Subclasses can set it to false.
     */
    protected boolean cache = true;
    private View topRoot;

    public TopLayoutAdapter(Context context, List<T> datas, int topLayID, int contentLayID, Object topData) {
        mContext = context;
        mDatas = datas;
        this.mTopLayID = topLayID;
        this.mContentLayID = contentLayID;
        this.topData = topData;
    }

    public TopLayoutAdapter(Context context, List<T> datas, View topLay, int contentLayID, Object topData) {
        mContext = context;
        mDatas = datas;
        this.mTopLay = topLay;
        this.mContentLayID = contentLayID;
        this.topData = topData;
    }

    public void setData(List<T> datas) {
        mDatas = datas;
    }

    /**
     * 设置头布局的偏移
     *
     * @param index 头布局所在的位置
     */
    public void setTopIndex(int index) {
        mIndex = index;
    }

    @Override
    public int getCount() {
        // Data rows plus the single header slot, so an empty list still shows one row. mDatas must
        // not be null.
        return mDatas.size() + 1;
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
        if (position == mIndex) {//下面这些if else 主要处理是否是topLay 和处理 布局加载 OnInitViewHolder方法和OnPaddingData回调
                // With cache false the header is set up again on every call (the given View, or a new
                // one inflated from mTopLayID), and topRoot is replaced.
                if (topRoot != null && cache) {//如果缓存了topRoot并且 需要缓存则重用之前已经加载过的View
                    convertView = topRoot;
                    holder = (ViewHolder) topRoot.getTag();
                } else {
                    //如果传参是直接View 那就直接使用
                    if (mTopLay != null) {
                        convertView = mTopLay;
                        topRoot = convertView;
                    } else {//否则就是传参布局ID 那我们就按照ID加载
                        convertView = LayoutInflater.from(mContext).inflate(mTopLayID, null);
                        topRoot = convertView;
                    }
                    holder = obtainViewHolder();
                    OnInitTopViewHolder(holder, convertView);
                    topRoot.setTag(holder);
                }
                //不论是否缓存了 都要重新填充一次头布局避免数据不同步

                holder.type = ViewHolder.TOP_VIEW;
                // Runs on every header request, whether cached or not, so topData is bound again
                // each time.
                OnPaddingTopItemData(holder,
                        topData, position);
        } else {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled view tagged TOP_VIEW is dropped here. This keeps the header, which may
            // also be cached in topRoot, from being reused as a data row.
            if (holder != null && holder.type == ViewHolder.TOP_VIEW) {
                convertView = null;
            }

            // Example with mIndex 2 and five items: positions 0 and 1 bind items 0 and 1, position
            // 2 is the header, and positions 3 to 5 bind items 2 to 4.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(mContentLayID, null);
                holder = obtainViewHolder();
                OnInitViewHolder(holder,
                        convertView);
                convertView.setTag(holder);
                holder.type = ViewHolder.ITEM_VIEW;
                if (position < mIndex) {
                    // isNewView is true here because OnInitViewHolder has just run on this view.
                    OnPaddingItemData(holder, mDatas.get(position), position, convertView, true);
                } else if (position > mIndex) {
                    OnPaddingItemData(holder, mDatas.get(position - 1), position - 1, convertView, true);
                }
            } else {
                // A recycled view keeps the holder from its first inflation. It is marked
                // ITEM_VIEW again and bound with isNewView false.
                ViewHolder holder1 = (ViewHolder) convertView.getTag();
                holder1.type = ViewHolder.ITEM_VIEW;
                if (position < mIndex) {
                    OnPaddingItemData(holder1, mDatas.get(position), position, convertView, false);
                } else if (position > mIndex) {
                    OnPaddingItemData(holder1, mDatas.get(position - 1), position - 1, convertView, false);
                }
            }
        }

        return convertView;
    }

    /**
     * 如果你的ViewHolder 是重新写并且继承了本文件的ViewHolder则需要把这个方法
     * 重写并返回新的ViewHolder对象,ViewHolder的创建工厂
     *
     * @return 新的ViewHolder
     */
    protected ViewHolder obtainViewHolder() {
        return new ViewHolder();
    }

    public abstract void OnInitTopViewHolder(ViewHolder holder,
                                             View convertView);

    public abstract void OnPaddingTopItemData(ViewHolder holder,
                                              Object data, int position);

    public abstract void OnInitViewHolder(ViewHolder holder,
                                          View convertView);

    public abstract void OnPaddingItemData(ViewHolder holder,
                                           T data, int position, View view, boolean isNewView);

    /**
     * ViewHolder 最好是自己做一个继承它, type用于区分头布局和普通布局
     */
    public static class ViewHolder {

        public static final int TOP_VIEW = 1;
        public static final int ITEM_VIEW = 2;

        /**
         * Stays 0 until getView sets it to TOP_VIEW or ITEM_VIEW.
         */
        int type;
    }
}
