/*
 * Shows a grid of images whose URLs are the string elements of a JSONArray; each row's one
 * ImageView is found at holder setup and loaded from the element at its position.
 */
package com.pridato.wanmao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pridato.wanmao.R;

import org.json.JSONArray;
import org.elnetra.utils.imageloader.ImageLoader;

public class GridReplyAdapter extends JsonArrayAdapter {
    public GridReplyAdapter(Context context, JSONArray jsonBaseBean, int layID) {
        super(context, jsonBaseBean, layID);
        mContext = context;
        mDatas = jsonBaseBean;
    }

    protected Context mContext;
    protected JSONArray mDatas;


    @Override
    public void OnPaddingItemData(ViewHolder holder, final JSONArray datas, final int pos, View root, boolean isInitRoot) {
        // optString on the position gives the URL; an index past the end gives an empty string
        // rather than an exception.
        ImageLoader.createImageLoader(mContext).displayImage(datas.optString(pos), holder.logo, R.mipmap.logo);
    }


    @Override
    public void OnInitViewHolder(ViewHolder holder, View root) {
        holder.logo = (ImageView) root.findViewById(R.id.item_grid_reply_icon);
    }
}
