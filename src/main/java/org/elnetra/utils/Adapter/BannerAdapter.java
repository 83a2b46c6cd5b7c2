/*
 * Turns a list into one whose top row is an image banner pager, with the other rows left to a
 * subclass. Each constructor hands the banner layout and the URL array to the superclass as the
 * top layout and top data, and sets the superclass's cache flag to false. OnInitTopViewHolder
 * finds the pager and stores it in the holder field that matches its class. OnPaddingTopItemData
 * then reads the URL array and attaches one shared ViewPagerAdapter to that pager. It also sets
 * the page-change listener and offscreen limit, and resizes the pager from the two size hooks.
 */
package org.elnetra.utils.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pridato.library_main.R;

import java.util.List;

import org.obsalor.library_main.widget.CursorViewPager;
import org.obsalor.library_main.widget.NoLoopCursorPageChangeListener;
import org.obsalor.library_main.widget.NoLoopCursorViewPager;
import org.elnetra.utils.common.CursorPageChangeListener;
import org.elnetra.utils.common.UiUtil;

/**
 * 
 * @param <T>
 *            数据类
 */
public abstract class BannerAdapter<T> extends TopLayoutAdapter<T> {
    /**
     * Offscreen page limit given to whichever pager is bound, 3 by default. A new value only
     * reaches the pager the next time the top data is filled.
     */
    private int limit = 3;
    /**
     * Built on the first non-null top data and then kept, so every later top fill reuses this
     * instance and the URLs it was built with.
     */
    private ViewPagerAdapter mAdapter;
    private PaddingTopListener mListener;
    /**
     * Set only by the third constructor; with the other two it stays null when passed to
     * ViewPagerAdapter.
     */
    private ViewPagerAdapter.GotoUri[] goUrls;

    /**
     * @param urls
     *            图片URL
     */
    public BannerAdapter(Context context, List<T> datas, int contentLayID, String[] urls) {
        super(context, datas, R.layout.banner_top_viewpager, contentLayID, urls);
        cache = false;
    }

    /**
     * @param urls
     *            图片URL
     * @param listener
     *            监听器
     */
    public BannerAdapter(Context context, List<T> datas, int contentLayID, String[] urls,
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
    public BannerAdapter(Context context, List<T> datas, int contentLayID, String[] urls,
            ViewPagerAdapter.GotoUri[] goUris) {
        super(context, datas, R.layout.banner_top_viewpager, contentLayID, urls);
        cache = false;
        goUrls = goUris;
    }

    /**
     * Called from OnInitTopViewHolder with the looping pager, which is null when the layout holds
     * the no-loop pager.
     */
    public interface PaddingTopListener {
        public void OnPaddingTop(CursorViewPager pager, LinearLayout root);
    }

    
    
    public void setViewPagerPageLimit(int limit){
        this.limit=limit;
    }
    
    /**
     * OnInitTopViewHolder sets at most one of these two fields, chosen by the runtime class of the
     * banner view.
     */
    public class BannerViewHolder extends TopLayoutAdapter.ViewHolder {

        CursorViewPager cursorViewPager;
        NoLoopCursorViewPager noLoopCursorViewPager;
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
    public void OnPaddingTopItemData(TopLayoutAdapter.ViewHolder holder, Object topData, int pos) {
        // With null top data nothing is bound and the adapter is not created.
        if (topData != null) {
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            String[] urls = (String[]) topData;
            if (mAdapter == null) {
                mAdapter = new ViewPagerAdapter(mContext, urls, goUrls);
            }
            if (bannerHolder.cursorViewPager != null) {
                // The cursor count equals the number of URLs, for example 4 for a four-image
                // banner.
                bannerHolder.cursorViewPager.setCursorCount(urls.length);
                bannerHolder.cursorViewPager.setAdapter(mAdapter);
                // Runs after setAdapter, so an override sees an adapter already attached to the
                // pager.
                onConfigViewPager(mAdapter);
                bannerHolder.cursorViewPager
                        .setOnPageChangeListener(new CursorPageChangeListener(
                                bannerHolder.cursorViewPager));
                
                bannerHolder.cursorViewPager.setOffscreenPageLimit(limit);

                // Passes the hook sizes, 1024 by 720 unless a subclass overrides them.
                UiUtil.pyResizePicOnLinearLayout(mContext, bannerHolder.cursorViewPager, getOriginalW(), getOriginalH(), null);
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

    /**
     * Empty hook called on each top fill, right after setAdapter, with the shared adapter.
     */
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

    @Override
    public void OnInitTopViewHolder(TopLayoutAdapter.ViewHolder holder, View root) {
        // The cast holds because obtainViewHolder below returns a BannerViewHolder.
        BannerViewHolder bannerHolder = (BannerViewHolder) holder;
        View pagerView = root.findViewById(R.id.banner_view_pager);
        // If the view is neither pager type, both holder fields stay null.
        if (pagerView instanceof CursorViewPager) {
            bannerHolder.cursorViewPager = (CursorViewPager) root
                    .findViewById(R.id.banner_view_pager);
        } else if (pagerView instanceof NoLoopCursorViewPager) {
            bannerHolder.noLoopCursorViewPager = (NoLoopCursorViewPager) root
                    .findViewById(R.id.banner_view_pager);
        }
 
        // The root is cast to LinearLayout, so with a listener set the banner layout's root must
        // be a LinearLayout or a ClassCastException follows.
        if (mListener != null) {
            mListener.OnPaddingTop(bannerHolder.cursorViewPager, (LinearLayout) root);
        }
    }

    @Override
    protected TopLayoutAdapter.ViewHolder obtainViewHolder() {
        // Supplies the subclass holder that the casts in both top callbacks rely on.
        return new BannerViewHolder();
    }

}
