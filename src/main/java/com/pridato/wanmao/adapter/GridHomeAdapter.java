package com.pridato.wanmao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;

import org.obsalor.library_main.GlobalVar;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;

/**
 * Grid of home-page categories read from the bean's datas.class_list. It supplies the row hooks
 * itself: obtainLayoutID and obtainViewHolder give the row layout and a plain holder,
 * OnInitViewHolder finds the image and title, and OnPaddingItemData binds an entry, sets a click
 * that opens DetailActivity on that category, and sizes the cell from the screen width. getCount
 * reads the same array, so only positions inside it are bound.
 */
public class GridHomeAdapter extends JsonListAdapter implements JsonListAdapter.AdapterListener{
    Context mContext;
    public GridHomeAdapter(Context context, JsonBaseBean jsonBaseBean,int layID) {
        super(context, jsonBaseBean,layID);
        mContext = context;
        // The bean is kept here because every hook reads datas.class_list from it.
        mData = jsonBaseBean;

    }
    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.logo = (ImageView) root.findViewById(R.id.imageview_class);
        holder.titleTxt = (TextView) root.findViewById(R.id.text_class);
    }

    @Override
    public int getCount() {
        // Count is the length of datas.class_list, 0 when datas or that list is absent.
        JSONObject object =  mData.getJsonData().optJSONObject("datas");
        return object == null || object.optJSONArray("class_list") == null ? 0 : object.optJSONArray("class_list").length();
    }
    JsonBaseBean mData;
    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean datas, int pos, View root, boolean isInitRoot) {
        // The chain has no null checks; it relies on getCount being 0 whenever datas or class_list
        // is missing.
        final JSONObject object = mData.getJsonData().optJSONObject("datas").optJSONArray("class_list").optJSONObject(pos);
        // Uses image_home, not image, as the picture URL.
        ImageLoader.createImageLoader(mContext).displayImage(object.optString("image_home"), holder.logo, R.mipmap.logo);
        holder.titleTxt.setText(object.optString("gc_name"));

        //设置监听事件
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,DetailActivity.class);
                intent.putExtra("fragment_index",DetailActivity.FRAGMENT_CATEGROP);
                intent.putExtra("title",object.optString("gc_name"));
                intent.putExtra("gc_id",object.optString("gc_id"));
                mContext.startActivity(intent);
            }
        });
        //设置View大小
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(GlobalVar.screenWidth/3-DensityUtil.dip2px(mContext,80),GlobalVar.screenWidth/3-DensityUtil.dip2px(mContext,80)*1);
        holder.logo.setLayoutParams(rl);

        // Cell width is screenWidth / 3 - dip2px(10) and height is 1.075 times that, truncated by
        // the int cast: 330 wide gives 354.75, so 354 tall.
        AbsListView.LayoutParams rootRL = new AbsListView.LayoutParams(GlobalVar.screenWidth/3 -DensityUtil.dip2px(mContext,10), (int) ((GlobalVar.screenWidth/3-DensityUtil.dip2px(mContext,10))*1.075F));
        root.setLayoutParams(rootRL);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_classify;
    }
}
