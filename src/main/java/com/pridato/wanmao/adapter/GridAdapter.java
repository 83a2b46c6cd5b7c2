/*
 * Grid adapter over a JSONArray of category objects, recycling rows through a tag-stored holder.
 * Each bound cell shows the entry's image and gc_name and opens DetailActivity on the category
 * page for that gc_id. Cell and image sizes are recomputed from the screen width on every bind, so
 * three cells fit across after a fixed margin.
 */
package com.pridato.wanmao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;

import org.obsalor.library_main.GlobalVar;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.imageloader.ImageLoader;

public class GridAdapter extends BaseAdapter {
    private Context mContext;

    public GridAdapter(Context context, JSONArray jsonBaseBean) {
        mContext = context;
        mData = jsonBaseBean;
    }
    JSONArray mData;

    @Override
    public int getCount() {
        // A null array yields an empty grid instead of a crash.
        return mData == null ? 0 : mData.length();
    }

    @Override
    public Object getItem(int position) {
        return mData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final gridViewHolder holder;
        // A fresh row is inflated and its views looked up once, and the holder is stored as the
        // tag; a recycled row reuses that holder.
        if (convertView == null) {
            holder = new gridViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_classify, null);
            holder.img = (ImageView) convertView.findViewById(R.id.imageview_class);
            holder.title = (TextView) convertView.findViewById(R.id.text_class);
            convertView.setTag(holder);
        } else {
            holder = (gridViewHolder) convertView.getTag();
        }
        final JSONObject object = mData.optJSONObject(position);
        ImageLoader.createImageLoader(mContext).displayImage(object.optString("image"), holder.img, R.mipmap.logo);
        holder.title.setText(object.optString("gc_name"));
        //设置监听事件
        convertView.setOnClickListener(new View.OnClickListener() {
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
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams((GlobalVar.screenWidth-(DensityUtil.dip2px(mContext,110)))/3-(DensityUtil.dip2px(mContext,15)),(GlobalVar.screenWidth-(DensityUtil.dip2px(mContext,110)))/3-(DensityUtil.dip2px(mContext,15))*1);
        holder.img.setLayoutParams(rl);

        // Cell is one third of the reduced width wide and the image side plus dip2px(60) tall;
        // with the numbers above, 250 wide by 205 + 180 = 385 tall if dip2px(60) is 180.
        AbsListView.LayoutParams rootRL = new AbsListView.LayoutParams((GlobalVar.screenWidth-(DensityUtil.dip2px(mContext,110)))/3, (GlobalVar.screenWidth-(DensityUtil.dip2px(mContext,110)))/3-(DensityUtil.dip2px(mContext,15))*1+DensityUtil.dip2px(mContext,60));
        convertView.setLayoutParams(rootRL);
        return convertView;
    }

    public final class gridViewHolder{
        public ImageView img;
        public TextView title;
    }
}
