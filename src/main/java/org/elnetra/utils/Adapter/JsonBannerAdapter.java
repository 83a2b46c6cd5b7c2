/*
 * Builds the banner-topped list for rows bound from a JsonBaseBean, on JsonTopLayoutAdapter. Every
 * constructor gives the superclass the banner layout and the URL array as top data and switches
 * cache off. With cache off, the superclass re-inflates the banner layout for each top-row
 * getView, runs OnInitTopViewHolder to find the pager, then OnPaddingTopItemData. That fill reads
 * the URL array and attaches one shared ViewPagerAdapter. It then sets the listener, offscreen
 * limit and size. The item hooks are empty here, so item rows get no data unless a subclass
 * overrides them.
 */
package org.elnetra.utils.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pridato.library_main.R;

import org.obsalor.library_main.widget.CursorViewPager;
import org.obsalor.library_main.widget.NoLoopCursorPageChangeListener;
import org.obsalor.library_main.widget.NoLoopCursorViewPager;
import org.elnetra.utils.common.CursorPageChangeListener;
import org.elnetra.utils.common.UiUtil;
import org.elnetra.utils.json.JsonBaseBean;

public abstract class JsonBannerAdapter extends JsonTopLayoutAdapter {
    /**
     * Offscreen page limit for the bound pager, 3 by default, applied on each top fill.
     */
    private int limit = 3;
    /**
     * Created once, so every newly inflated banner view is given this same adapter instance.
     */
    private ViewPagerAdapter mAdapter;
    private PaddingTopListener mListener;
    private ViewPagerAdapter.GotoUri[] goUrls;
    /**
     * Item click callback, set only by the fourth constructor and null otherwise.
     */
    private ViewPagerAdapter.ViewPagerItemOnClick onClick;

    /**
     * @param urls
     *            图片URL
     */
    public JsonBannerAdapter(Context context, JsonBaseBean datas, int contentLayID, String[] urls) {
        super(context, datas, R.layout.banner_top_viewpager, contentLayID, urls);
        // With cache off the superclass rebuilds the top view and its holder on every top-row
        // getView, and never reuses topRoot.
        cache = false;
    }

    /**
     * @param urls
     *            图片URL
     * @param listener
     *            监听器
     */
    public JsonBannerAdapter(Context context, JsonBaseBean datas, int contentLayID, String[] urls,
            PaddingTopListener listener) {
        super(context, datas, R.layout.banner_top_viewpager, contentLayID, urls);
        mListener = listener;
        cache = false;
    }

    /**
     * @param urls
     *            图片URL
     * @param goUris
     *            跳转的URI
     */
    public JsonBannerAdapter(Context context, JsonBaseBean datas, int contentLayID, String[] urls,
            ViewPagerAdapter.GotoUri[] goUris) {
        super(context, datas, R.layout.banner_top_viewpager, contentLayID, urls);
        cache = false;
        goUrls = goUris;
    }
    
    /**
     * @param urls
     *            图片URL
     * @param goUris
     *            跳转的URI
     */
    public JsonBannerAdapter(Context context, JsonBaseBean datas, int contentLayID, String[] urls,
            ViewPagerAdapter.GotoUri[] goUris,ViewPagerAdapter.ViewPagerItemOnClick click ) {
        super(context, datas, R.layout.banner_top_viewpager, contentLayID, urls);
        cache = false;
        goUrls = goUris;
        onClick=click;
    }

    /**
     * Receives the looping pager, which is null when the layout holds the no-loop pager.
     */
    public interface PaddingTopListener {
        public void OnPaddingTop(CursorViewPager pager, LinearLayout root);
    }

    
    
    public void setViewPagerPageLimit(int limit){
        this.limit=limit;
    }
    
    /**
     * OnInitTopViewHolder sets at most one of these fields, chosen by the pager's runtime class.
     */
    public class JsonBannerViewHolder extends JsonTopLayoutAdapter.ViewHolder {

        CursorViewPager cursorViewPager;
        NoLoopCursorViewPager noLoopCursorViewPager;
    }

    public void onConfigViewPager(ViewPagerAdapter adapter) {
    }

    // hook function
    protected int getOriginalW() {
        return 1024;
    }

    // hook function
    protected int getOriginalH() {
        return 720;
    }

    /**
     * Empty default: rows inflated from contentLayID are left unbound unless a subclass overrides
     * this.
     */
    @Override
    public void OnPaddingItemData(ViewHolder holder, JsonBaseBean data, int position, View root,
            boolean isInitRoot) {

    }

    /**
     * Empty default: item holders get no widget references unless a subclass overrides this.
     */
    @Override
    public void OnInitViewHolder(ViewHolder holder, View root) {

    }

    /**
     * 子类继承该方法填充数据
     * 
     * @param holder
     * @param topData
     *            顶部数据
     * @param pos
     *            项序号
     */
    @Override
    public void OnPaddingTopItemData(JsonTopLayoutAdapter.ViewHolder holder, Object topData, int pos) {
        // Null top data leaves the freshly inflated banner unbound.
        if (topData != null) {
            JsonBannerViewHolder bannerHolder = (JsonBannerViewHolder) holder;
            String[] urls = (String[]) topData;
            if (mAdapter == null) {
                // The first fill's URLs, jump URIs and click callback fix the adapter for all
                // later fills.
                mAdapter = new ViewPagerAdapter(mContext, urls, goUrls,onClick);
            }
            if (bannerHolder.cursorViewPager != null) {
                // The cursor count matches the URL count, for example 3 URLs give 3.
                bannerHolder.cursorViewPager.setCursorCount(urls.length);
                bannerHolder.cursorViewPager.setAdapter(mAdapter);
                // Hook runs after the adapter is attached to the pager.
                onConfigViewPager(mAdapter);
                bannerHolder.cursorViewPager
                        .setOnPageChangeListener(new CursorPageChangeListener(
                                bannerHolder.cursorViewPager));
                
                bannerHolder.cursorViewPager.setOffscreenPageLimit(limit);
               
                // Sizes from the hooks, 1024 by 720 unless overridden.
                UiUtil.pyResizePicOnLinearLayout(mContext, bannerHolder.cursorViewPager, getOriginalW(), getOriginalH(), null);
                
                // For an empty array, the looping pager is resized again with 0 by 0 after the
                // regular resize. The no-loop branch has no such step.
                if(urls==null||urls.length==0){
                    UiUtil.pyResizePicOnLinearLayout(mContext, bannerHolder.cursorViewPager, 0, 0, null);
                }
            } else if (bannerHolder.noLoopCursorViewPager != null) {
                bannerHolder.noLoopCursorViewPager.setCursorCount(urls.length);
                bannerHolder.noLoopCursorViewPager.setAdapter(mAdapter);
                onConfigViewPager(mAdapter);
                bannerHolder.noLoopCursorViewPager
                        .setOnPageChangeListener(new NoLoopCursorPageChangeListener(
                                bannerHolder.noLoopCursorViewPager));
                
                UiUtil.pyResizePicOnLinearLayout(mContext, bannerHolder.noLoopCursorViewPager, getOriginalW(), getOriginalH(), null);
                bannerHolder.noLoopCursorViewPager.setOffscreenPageLimit(limit);
            }

        }
    }

    @Override
    public void OnInitTopViewHolder(JsonTopLayoutAdapter.ViewHolder holder, View root) {
        // The cast holds because obtainViewHolder returns a JsonBannerViewHolder.
        JsonBannerViewHolder bannerHolder = (JsonBannerViewHolder) holder;
        View pagerView = root.findViewById(R.id.banner_view_pager);
        // A view of neither class leaves both fields null, so the top fill only creates the
        // adapter.
        if (pagerView instanceof CursorViewPager) {
            bannerHolder.cursorViewPager = (CursorViewPager) root
                    .findViewById(R.id.banner_view_pager);
        } else if (pagerView instanceof NoLoopCursorViewPager) {
            bannerHolder.noLoopCursorViewPager = (NoLoopCursorViewPager) root
                    .findViewById(R.id.banner_view_pager);
        }
 
        // The root must be a LinearLayout when a listener is set, or the cast throws.
        if (mListener != null) {
            mListener.OnPaddingTop(bannerHolder.cursorViewPager, (LinearLayout) root);
        }
    }

    @Override
    protected JsonTopLayoutAdapter.ViewHolder obtainViewHolder() {
        return new JsonBannerViewHolder();
    }

}
