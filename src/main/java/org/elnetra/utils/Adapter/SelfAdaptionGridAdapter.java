/*
 * Grid adapter over a List<T> in which the subclass binds a row and returns an image URL. When the
 * holder's logo exists and the URL is non-empty, the image is loaded into it. Once a bitmap
 * arrives, the ImageView's width is set to the column width and its height keeps the bitmap's
 * aspect ratio.
 */
package org.elnetra.utils.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.imageloader.ImageLoader;

/**
 * 数据类 参考示例
 * 
 * @param <T>
 */
public abstract class SelfAdaptionGridAdapter<T> extends BaseListAdapter<T> {
    /**
     * Always true here. isImageHD can be overridden, and its negation is passed to the image
     * loader.
     */
    private boolean isHD = true;
    /**
     * mOriginalW is in pixels and is divided by rowNumber; mDifferW is in dp and converted per
     * image.
     */
    private int mOriginalW, mDifferW, rowNumber, mLoadingID;

    protected boolean isImageHD() {
        return isHD;
    }

    /**
     * 适配GRIDVIEW内控件的宽高
     * 
     * @param context
     * @param datas
     * @param layID
     *            布局文件ID
     * @param loadingID
     *            图片下载中显示的动画或背景图
     * @param originalW
     *            GRIDVIEW原始宽度，一般不用改
     * @param differDP
     *            GRIDVIEW宽度-内部控件宽度的差值
     * @param rowNumber
     */
    public SelfAdaptionGridAdapter(Context context, List<T> datas, int layID, final int loadingID,
            int originalW, int differDP, int rowNumber) {
        super(context, datas, layID);
        this.mOriginalW = originalW;
        mDifferW = differDP;
        this.rowNumber = rowNumber;
        mLoadingID = loadingID;
    }
    
    

    /**
     * 绑定数据
     * 
     * @param holder
     * @param data
     * @param position
     *            项序号
     * @return 图片URL
     */
    abstract public String OnSelfPaddingItemData(ViewHolder holder, T data, int position);

    @Override
    public void OnPaddingItemData(ViewHolder holder, T data, int position, View root,
            boolean isInitRoot) {
        String url = OnSelfPaddingItemData(holder, data, position);
        // With no logo or an empty URL, nothing is loaded and the row keeps the subclass's binding
        // only.
        if (holder.logo != null && StringUtil.isEmpty(url) == false) {
            ImageLoader.createImageLoader(mContext).displayImage(url, holder.logo, mLoadingID, false,
                    !isImageHD(), new ImageLoader.onloadListener() {

                        @Override
                        public boolean onloaded(ImageView imageView, Bitmap b) {
                            if (b != null) {
                                // Integer division comes first. For originalW 1080 and rowNumber 3
                                // that gives 360; if dip2px turns the difference into 20 px, w is
                                // 340. A rowNumber of 0 throws an ArithmeticException.
                                float w = mOriginalW / rowNumber
                                        - DensityUtil.dip2px(mContext, mDifferW);
                                // Height keeps the aspect ratio: a 400 by 300 bitmap with w 340
                                // gives h 255.
                                float h = (float) b.getHeight() / b.getWidth() * w;
                                // Only these three parent types are resized; an image under any
                                // other parent keeps its layout params.
                                if (imageView.getParent() instanceof LinearLayout) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            (int) (w), (int) (h));
                                    imageView.setLayoutParams(params);
                                } else if (imageView.getParent() instanceof FrameLayout) {
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                            (int) (w), (int) (h));
                                    imageView.setLayoutParams(params);
                                } else if (imageView.getParent() instanceof RelativeLayout) {
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                            (int) (w), (int) (h));
                                    imageView.setLayoutParams(params);
                                }
                            }
                            return false;
                        }
                    });
        }
    }
}
