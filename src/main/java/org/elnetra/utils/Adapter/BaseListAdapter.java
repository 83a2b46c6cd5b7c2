/*
 * Base list adapter over a List<T>. Each row is inflated from a layout ID, given a holder from
 * obtainViewHolder that OnInitViewHolder fills, tagged with it, and passed to OnPaddingItemData.
 * The isInitRoot flag tells the binder whether the view was just inflated or recycled.
 */
package org.elnetra.utils.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import materialdesign.views.ButtonFlat;

/**
 * 适配器基类
 * 
 * @param <T>
 *            数据类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    private int mLayID;
    protected List<T> mDatas;

    /**
     * Shared holder; only the widgets a subclass's OnInitViewHolder finds are non-null.
     */
    public static class ViewHolder {
        public TextView titleTxt, contentTxt;
        public ImageView logo, logo1;
        public ButtonFlat btn_edit, btn_del;
    }

    /**
     * @param layID
     *            布局文件ID
     */
    public BaseListAdapter(Context context, List<T> datas, int layID) {
        mContext = context;
        mDatas = datas;
        mLayID = layID;
    }

    /**
     * Only swaps the list reference; it does not call notifyDataSetChanged.
     */
    public void setData(List<T> datas) {
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // Row count is the list size, so a null list throws a NullPointerException here.
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0, so callers must index the list
        // themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with no parent, through the overridable obtainLayoutID rather than the
            // field directly.
            convertView=LayoutInflater.from(mContext).inflate(obtainLayoutID(), null);
            ViewHolder holder = obtainViewHolder();
            this.OnInitViewHolder(holder, convertView);
            convertView.setTag(holder);
            OnPaddingItemData(holder, mDatas.get(position), position, convertView, true);
        } else {
            // Assumes every recycled view came from this adapter and carries a ViewHolder tag.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            OnPaddingItemData(holder, mDatas.get(position), position, convertView, false);
        }
        return convertView;
    }

    /**
     * 子类可继承该方法来定制ViewHolder类
     * 
     * @return
     */
    protected ViewHolder obtainViewHolder() {
        return new ViewHolder();
    }

    /**
     * 子类可继承该方法决定layID
     * 
     * @return
     */
    protected int obtainLayoutID() {
        return mLayID;
    }

    /**
     * 子类必须实现通过findViewById获取从布局中需要的控件赋值到holder的控件中
     * 
     * @param holder
     * @param root
     */
    abstract public void OnInitViewHolder(ViewHolder holder, View root);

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
    abstract public void OnPaddingItemData(ViewHolder holder, T data, int position, View root,
            boolean isInitRoot);

}
