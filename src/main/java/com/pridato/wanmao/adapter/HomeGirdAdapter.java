/*
 * Home-page grid over a JSONArray of entries, recycling rows through a tag-stored holder. Every
 * cell shows the entry's image and gc_name; only entries whose type is goods_class get a click
 * that opens DetailActivity on a category page. Cells are sized so three fit across the screen
 * width.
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

public class HomeGirdAdapter extends BaseAdapter {
    private Context mContext;

    public HomeGirdAdapter(Context context, JSONArray jsonBaseBean) {
        mContext = context;
        mData = jsonBaseBean;
    }

    JSONArray mData;


    @Override
    public int getCount() {
        // A null array yields an empty grid.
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
        // A new row is inflated and its views found once; recycled rows take the holder back from
        // the tag.
        if (convertView == null) {
            holder = new HomeGirdAdapter.gridViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_home_classify, null);
            holder.img = (ImageView) convertView.findViewById(R.id.imageview_class);
            holder.title = (TextView) convertView.findViewById(R.id.text_class);
            convertView.setTag(holder);
        } else {
            holder = (HomeGirdAdapter.gridViewHolder) convertView.getTag();
        }

        final JSONObject object = mData.optJSONObject(position);
        ImageLoader.createImageLoader(mContext).displayImage(object.optString("image"), holder.img, R.mipmap.logo);
        holder.title.setText(object.optString("gc_name"));
        //设置监听事件
        String type = object.optString("type");
        if (type.equals("goods_class")) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CATEGROP);
                    intent.putExtra("title", object.optString("gc_name"));
                    // The category id is read from the entry's data field, not gc_id.
                    intent.putExtra("gc_id", object.optString("data"));
                    mContext.startActivity(intent);
                }
            });
        }
        //设置View大小
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(GlobalVar.screenWidth / 3 - DensityUtil.dip2px(mContext, 40), (GlobalVar.screenWidth / 3 - DensityUtil.dip2px(mContext, 40)) * 1);
        holder.img.setLayoutParams(rl);

        // The cell is a square one third of the screen wide, 360 by 360 for a 1080 width.
        AbsListView.LayoutParams rootRL = new AbsListView.LayoutParams(GlobalVar.screenWidth / 3, (GlobalVar.screenWidth / 3) * 1);
        convertView.setLayoutParams(rootRL);
        return convertView;
    }

    public final class gridViewHolder {
        public ImageView img;
        public TextView title;
    }
}
