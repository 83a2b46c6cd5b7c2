/*
 * Binds category entries from the bean's datas.class_list into rows. getCount sizes the list from
 * that array, OnInitViewHolder finds the title text and image in each inflated row, and
 * OnPaddingItemData fills them for one position. The bean and context are kept in fields because
 * the fill step reads the stored bean rather than its datas argument.
 */
package com.pridato.wanmao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridato.wanmao.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;

public class ClassifyMenuAdapter extends JsonBeanAdapter {
    Context context;
    public ClassifyMenuAdapter(Context context, JsonBaseBean jsonBaseBean, int layID) {
        super(context, jsonBaseBean, layID);
        // Kept so getCount and OnPaddingItemData can reach the whole JSON response.
        mBean = jsonBaseBean;
        this.context= context;
    }
    JsonBaseBean mBean;
    @Override
    public void OnPaddingItemData(ViewHolder holder, JsonBaseBean datas, int pos, View root, boolean isInitRoot) {
        // getCount is 0 unless datas.class_list exists, and list widgets only bind positions below
        // the count, so the chained lookups here find a present array.
        JSONObject root1 = mBean.getJsonData().optJSONObject("datas");
        JSONArray class_list = root1.optJSONArray("class_list");
        JSONObject o = class_list.optJSONObject(pos);
        holder.titleTxt.setText(o.optString("gc_name"));
        // The row image comes from the entry's image field, with R.mipmap.logo passed as the
        // loader's drawable argument.
        ImageLoader.createImageLoader(context).displayImage(o.optString("image"), holder.logo, R.mipmap.logo);
    }


    @Override
    public void OnInitViewHolder(ViewHolder holder, View root) {
        holder.titleTxt = (TextView) root.findViewById(R.id.text_class);
        holder.logo = (ImageView) root.findViewById(R.id.imageview_class);
    }

    private class CViewHolder extends ViewHolder {
        private TextView gc_name;
        private View line_right;
        private ImageView gc_image;
    }
    /**
     * Row count is the length of datas.class_list; a missing datas or list gives 0, so no rows are
     * bound.
     */
    @Override
    public int getCount() {
        JSONObject root = mBean.getJsonData().optJSONObject("datas");
        return root == null || root.optJSONArray("class_list") == null ? 0 : root.optJSONArray("class_list").length();
    }
}
