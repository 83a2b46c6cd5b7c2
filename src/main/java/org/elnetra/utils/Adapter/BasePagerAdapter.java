/*
 * PagerAdapter with a fixed page count given at construction. instantiateItem asks the subclass
 * for each page view and records it in a map by position. destroyItem runs the subclass hook, then
 * removes the view recorded for that position from the container.
 */
package org.elnetra.utils.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePagerAdapter extends PagerAdapter {
    protected int mCount = 0;
    protected Context mContext = null;
    protected Map<Integer, View> map = null;

    public BasePagerAdapter(Context context, int count) {
        mContext = context;
        mCount = count;
        // Initial map capacity is the page count; the map grows as needed.
        map = new HashMap<Integer, View>(count);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity because instantiateItem returns the page view itself as the key
        // object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The hook runs before removal. The map entry stays until the same position is
        // instantiated again and overwrites it.
        onDestroyItem(container, position, object);
        container.removeView(map.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View root = onInstantiateItem(container, position);
        map.put(position, root);
        return root;
    }

    /**
     * 子类继承该方法定制ViewPager元素的创建
     * 
     * @param container
     * @param position
     */
    public abstract View onInstantiateItem(ViewGroup container, int position);

    public abstract void onDestroyItem(ViewGroup container, int position, Object object);

}
