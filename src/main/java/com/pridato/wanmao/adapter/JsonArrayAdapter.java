/*
 * Base list adapter over a JSONArray that leaves row layout, holder setup and row filling to
 * subclasses. getView inflates a row only when no recycled view is given, runs OnInitViewHolder
 * once for it and stores the holder as the tag; every bind then calls OnPaddingItemData with the
 * whole array and the position. isInitRoot tells the fill hook whether the row was just created.
 */
package com.pridato.wanmao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import materialdesign.views.ButtonFlat;

import org.json.JSONArray;

public abstract class JsonArrayAdapter extends BaseAdapter {
    protected Context mContext;
    protected JSONArray mDatas;
    private int mLayID;

    public JsonArrayAdapter(Context context, JSONArray jsonBaseBean,int layID) {
        mContext = context;
        mDatas = jsonBaseBean;
        mLayID = layID;
    }

    public void setData(JSONArray arrays){
        // Only swaps the reference; the list redraws after the caller invokes
        // notifyDataSetChanged.
        mDatas = arrays;
    }

    public JSONArray getData(){
        return mDatas;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, so getView is not called.
        return mDatas == null ? 0 : mDatas.length();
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

        if (convertView == null) {
            // Inflated with a null parent, so the layout's root size attributes are not applied
            // from a parent.
            convertView = LayoutInflater.from(mContext).inflate(
                    obtainLayoutID(), null);

            // Subclasses can supply a holder subtype through obtainViewHolder; OnInitViewHolder
            // must run before the tag is set and the row filled.
            final ViewHolder holder = obtainViewHolder();
            OnInitViewHolder(holder, convertView);

            convertView.setTag(holder);
            OnPaddingItemData(holder, mDatas, position, convertView, true);
        } else {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            OnPaddingItemData(holder, mDatas, position, convertView, false);
        }
        return convertView;
    }

    /**
     * Overridable hooks; the defaults give a plain holder and the layout id passed to the
     * constructor.
     */
    protected ViewHolder obtainViewHolder() {
        return new ViewHolder();
    }

    protected int obtainLayoutID(){
        return mLayID;
    }

    /**
     * One shared holder shape for all subclasses; each fills only the fields its layout uses, the
     * rest stay null.
     */
    public static class ViewHolder {
        public TextView titleTxt;
        public TextView contentTxt;
        /*
            照片（网络）
         */
        public ImageView logo;
        /*
            照片（本地）
         */
        public ImageView logo1;
        public ButtonFlat btn_edit,btn_del;
        public View frame;
    }

    public abstract void OnPaddingItemData(ViewHolder holder, JSONArray datas, int pos, View root, boolean isInitRoot);
    public abstract void OnInitViewHolder(ViewHolder holder, View root);
}
