/*
 * JsonBeanAdapter that forwards its row hooks and count to an AdapterListener when one is given,
 * so a caller can supply layout, holder, binding and count without subclassing. Built with a
 * layout id it has no listener: the fill and setup hooks do nothing and the count is 0 unless a
 * subclass overrides them. obtainLayoutID and obtainViewHolder fall back to the base class when no
 * listener answers.
 */
package com.pridato.wanmao.adapter;

import android.content.Context;
import android.view.View;

import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.json.JsonBaseBean;

public class JsonListAdapter extends JsonBeanAdapter {

    /**
     * Set only by the listener constructor; stays null with the layout-id constructor.
     */
    private AdapterListener mListener;

    @Override
    public void setCache(boolean isCache){
        // Sets the inherited isCache flag directly.
        this.isCache = isCache;
    }
    public JsonListAdapter(Context context, JsonBaseBean jsonBaseBean, int layID) {
        super(context, jsonBaseBean, layID);
    }

    public JsonListAdapter(Context context, JsonBaseBean jsonBaseBean, AdapterListener listener) {
        // Passes -1 as layout id because obtainLayoutID asks the listener instead.
        super(context, jsonBaseBean, -1);
        mListener = listener;
    }

    @Override
    public void OnPaddingItemData(ViewHolder holder, JsonBaseBean datas, int pos, View root, boolean isInitRoot) {
        if (mListener != null) {
            mListener.OnPaddingItemData(holder, datas, pos, root, isInitRoot);
        }
    }


    @Override
    public void OnInitViewHolder(ViewHolder holder, View root) {
        if (mListener != null) {
            mListener.OnInitViewHolder(holder, root);
        }
    }

    @Override
    protected int obtainLayoutID() {
        if (mListener != null) {
            return mListener.obtainLayoutID();
        }
        return super.obtainLayoutID();
    }

    @Override
    protected ViewHolder obtainViewHolder() {
        if (mListener != null) {
            ViewHolder h = mListener.obtainViewHolder();
            // A null holder from the listener falls back to the base class's holder.
            if (h != null) {
                return h;
            }
        }
        return super.obtainViewHolder();
    }

    /**
     * Without a listener the adapter has no items.
     */
    @Override
    public int getCount() {
        return mListener != null ? mListener.getCount() : 0;
    }

    public interface AdapterListener {
        void OnPaddingItemData(ViewHolder holder, JsonBaseBean datas, int pos, View root, boolean isInitRoot);

        void OnInitViewHolder(ViewHolder holder, View root);

        int obtainLayoutID();

        ViewHolder obtainViewHolder();

        int getCount();

    }
}
