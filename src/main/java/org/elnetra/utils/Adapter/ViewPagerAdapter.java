/*
 * Pages a ViewPager through an array of image URLs, inflating one page per URL and loading its
 * image with R.drawable.loading passed to displayImage. When a non-empty GotoUri array is given,
 * tapping a page sends its index and the matching GotoUri type and uri to the ViewPagerItemOnClick
 * listener. The pager creates pages through instantiateItem and drops them through destroyItem,
 * and the page view itself is the key object.
 */
package org.elnetra.utils.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pridato.library_main.R;

import org.elnetra.utils.common.SupportUtil_SDK21;
import org.elnetra.utils.imageloader.ImageLoader;

public class ViewPagerAdapter extends PagerAdapter {
    public static final int VIEW_PAGER_GOTO_URL = 1;
    public static final int VIEW_PAGER_GOTO_IMG = 2;
    public static final int VIEW_PAGER_GOTO_DETAILS = 3;

    private Context mContext;
    private String[] urls;
    private GotoUri[] goUrls;
    private ViewPagerItemOnClick mClick;

    /**
     * Can be set after construction, because the click handler reads mClick only when a tap
     * happens.
     */
    public void setViewPagerItemOnClick(ViewPagerItemOnClick click) {
        mClick = click;
    }

    public interface ViewPagerItemOnClick {
        void onClick(View v, int OnclickViewPagerPos, String GotoType, String uri);
    }

    public ViewPagerAdapter(Context context, String[] urls) {
        mContext = context;
        this.urls = urls;
        goUrls = null;
    }

    public ViewPagerAdapter(Context context, String[] urls, GotoUri[] goUris) {
        mContext = context;
        this.urls = urls;
        goUrls = goUris;
    }

    public ViewPagerAdapter(Context context, String[] urls, GotoUri[] goUris, ViewPagerItemOnClick click) {
        mContext = context;
        this.urls = urls;
        goUrls = goUris;
        mClick = click;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key, so an identity check matches
        // the two.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.viewpager_item_main, null);
        container.addView(root);
        ImageView imageView = (ImageView) root.findViewById(R.id.viewpager_item_imageview);

        ImageLoader.createImageLoader(mContext).
                displayImage(urls[position], imageView, R.drawable.loading, false, false);
        View effect = root.findViewById(R.id.viewpager_item_imageview_effect);
        // With no GotoUri entries, the touch feedback is set up without a click listener, so taps
        // do nothing. The cast requires the layout's root to be a FrameLayout.
        if (goUrls == null || goUrls.length == 0) {
            SupportUtil_SDK21.SupporTouchFeedback(mContext, effect, false, (FrameLayout) root, R.color.theme_color, null);
        } else {
            SupportUtil_SDK21.SupporTouchFeedback(mContext, effect, false, (FrameLayout) root, R.color.theme_color, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClick != null) {
                        // goUrls is indexed by page position, so it needs at least as many entries
                        // as urls.
                        mClick.onClick(v, position, goUrls[position].type, goUrls[position].uri);
                    }
                }
            });
        }


        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Frees the in-memory copy of this page's image once the page leaves the pager.
        // instantiateItem calls displayImage again if the page comes back.
        ImageLoader.createImageLoader(mContext).clearMemoryCache(urls[position]);
    }


    public static class GotoUri {
        public String type;
        public String uri;
    }
}
