/*
 * Pages a JSONArray of groups, where each group object carries a list array of banner items.
 * instantiateItem inflates a page, adds it to the pager and gives it an inner grid adapter for
 * that group's items; destroyItem removes it again. The inner adapter makes one ImageView per item
 * and routes taps by the item's type to a DetailActivity page for goods details, a web view or a
 * search.
 */
package com.pridato.wanmao.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.MeasureHeightGirdView;
import org.elnetra.utils.imageloader.ImageLoader;

public class HomeViewpagerAdapter extends PagerAdapter {

    Context mContext;
    JSONArray mDatas;

    public HomeViewpagerAdapter(Context mContext, JSONArray mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        // The array must be non-null; there is no guard here.
        return mDatas.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object for a page is the root view returned from instantiateItem, so identity is the
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.viewpager_item, null);
        // The page must be added to the container before returning, since the pager only tracks
        // the returned object.
        container.addView(root);
        // Each page's items come from the list array in the group at that position.
        JSONArray adArray = mDatas.optJSONObject(position).optJSONArray("list");
        MeasureHeightGirdView gridView = (MeasureHeightGirdView) root.findViewById(R.id.viewpager_view);
        // A new grid adapter is built per page, bound to that page's items only.
        ViewpagerGirdViewAdapter adapter = new ViewpagerGirdViewAdapter( adArray);
        gridView.setAdapter(adapter);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view added for this page in instantiateItem.
        container.removeView((View) object);
    }

    /**
     * Builds a new ImageView for every cell without reusing convertView; getItem and getItemId
     * carry no data.
     */
    class ViewpagerGirdViewAdapter extends BaseAdapter{
        JSONArray mData;
        public ViewpagerGirdViewAdapter(JSONArray jsonArray){
            this.mData = jsonArray;
        }
        @Override
        public int getCount() {
            return mData.length();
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
            final JSONObject itemObject = mData.optJSONObject(position);

            ImageView imageView = new ImageView(mContext);
            ImageLoader.createImageLoader(mContext).displayImage(itemObject.optString("image"), imageView, R.mipmap.logo);
            // Read once per bind and captured final, so the click uses this item's values.
            final String type = itemObject.optString("type");
            final String data = itemObject.optString("data");
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,DetailActivity.class);
                    // goods and special both open the goods-details page with data as goods_id;
                    // url opens the web view with url_id; keyword and brand open search with
                    // keyword or b_id; any other type does nothing.
                    if(type.equals("goods")){
                        intent.putExtra("fragment_index",DetailActivity.FRAGMENT_GOOD_DETAILS);
                        intent.putExtra("title","商品详情");
                        intent.putExtra("goods_id",data);
                        mContext.startActivity(intent);
                    } else if(type.equals("url")){
                        intent.putExtra("fragment_index",DetailActivity.FRAGMENT_WEBVIEW);
                        intent.putExtra("title","详情");
                        intent.putExtra("url_id",data);
                        mContext.startActivity(intent);
                    } else if(type.equals("keyword")){
                        intent.putExtra("fragment_index",DetailActivity.FRAGMENT_SEARCH);
                        intent.putExtra("title","");
                        intent.putExtra("keyword",data);
                        mContext.startActivity(intent);
                    } else if(type.equals("special")){
                        intent.putExtra("fragment_index",DetailActivity.FRAGMENT_GOOD_DETAILS);
                        intent.putExtra("title","商品详情");
                        intent.putExtra("goods_id",data);
                        mContext.startActivity(intent);
                    } else if(type.equals("brand")){
                        intent.putExtra("fragment_index",DetailActivity.FRAGMENT_SEARCH);
                        intent.putExtra("title","");
                        intent.putExtra("b_id",data);
                        mContext.startActivity(intent);
                    }
                }
            });
            return imageView;
        }
    }
}
