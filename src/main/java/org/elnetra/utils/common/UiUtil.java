/*
 * Sizes views for layout. One method expands a ListView to the full height of its rows. The
 * pyResize methods and UiOnloadListener give a view a width based on GlobalVar.screenWidth and a
 * height scaled by the image's height-to-width ratio. Each resize builds LayoutParams of the
 * parent's layout type, lets an optional PyResizePicListener adjust them, and then applies them to
 * the view.
 */
package org.elnetra.utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.obsalor.library_main.GlobalVar;
import org.elnetra.utils.imageloader.ImageLoader;

/**
 * <h>各种UI界面相关的辅助</h>
 * <p>
 * 重点在于适配 各种尺寸
 * 方法基本通用
 */
public class UiUtil {

    /**
     * 解决ScrollView EditText Listview Gridview 共存问题
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built fresh with no convertView, so the adapter's getView runs once per
            // item on every call.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its unconstrained
            // height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers, and no rows none. Three rows of 100px with a 2px divider give 304px.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * imageLoader 填充前 调整图片大小 适配任何尺寸
     * 按 (屏幕宽度 - padding) / block 计算宽度 （填充前已经调整大小）
     */
    public static void pyResizePicOnFrameLayout(Context context, ImageView detailImage,
                                                int yourPadding, int block, int Orgi_W, int Org_H, PyResizePicListener listener) {
        // Width is one of block equal shares of the screen width minus yourPadding. With a 1080
        // screen, padding 60 and block 2, w is 510, and a 400x300 original gives h 382.5, which is
        // truncated to 382.
        float w = (GlobalVar.screenWidth - yourPadding) / block;
        // Orgi_W must be non-zero for a usable height.
        float h = ((float) Org_H / Orgi_W) * w;
        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams((int) w,
                (int) h);
        if (listener != null) {
            // The listener runs before setLayoutParams, so any change it makes to mlp, such as
            // margins, is applied along with the size.
            listener.onPyResizePic(mlp);
        }
        detailImage.setLayoutParams(mlp);
    }

    /**
     * imageLoader 填充前 调整图片大小 适配手机
     * 填充前已经调整大小
     */
    public static void pyResizePicOnFrameLayout(Context context, ImageView detailImage,
                                                int Orgi_W, int Org_H, PyResizePicListener listener) {
        // Uses the full screen width, so a 1080 screen and a 600x400 image give 1080x720.
        float w = GlobalVar.screenWidth;
        float h = ((float) Org_H / Orgi_W) * w;
        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams((int) w,
                (int) h);
        if (listener != null) {
            listener.onPyResizePic(mlp);
        }
        detailImage.setLayoutParams(mlp);
    }

    /**
     * imageLoader 填充前 调整图片大小 适配手机
     * 填充前已经调整大小
     */
    public static void pyResizePicOnFrameLayout(Context context, View v,
                                                int Orgi_W, int Org_H, PyResizePicListener listener) {
        float w = GlobalVar.screenWidth;
        float h = ((float) Org_H / (float) Orgi_W) * w;
        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams((int) w,
                (int) h);
        if (listener != null) {
            listener.onPyResizePic(mlp);
        }
        v.setLayoutParams(mlp);
    }

    /**
     * imageLoader 填充前 调整图片大小 适配手机
     * 填充前已经调整大小
     */
    public static void pyResizePicOnLinearLayout(Context context, View v,
                                                 int Orgi_W, int Org_H, PyResizePicListener listener) {
        // LinearLayout variant for any View, otherwise the same as the FrameLayout version.
        float w = GlobalVar.screenWidth;
        float h = ((float) Org_H / Orgi_W) * w;
        //在设置LayoutParams的时候也必须设置好父控件的布局类型
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams((int) w,
                (int) h);
        if (listener != null) {
            listener.onPyResizePic(mlp);
        }
        v.setLayoutParams(mlp);
    }


    /**
     * imageLoader 填充前 调整图片大小 适配手机
     * 自己获取图片原始大小的版本
     */
    public static void pyResizePicOnLinearLayout(Context context, ImageView detailImage,
                                                 int Orgi_W, int Org_H, PyResizePicListener listener) {
        // Same sizing as the overload above, for an ImageView in a LinearLayout.
        float w = GlobalVar.screenWidth;
        float h = ((float) Org_H / (float) Orgi_W) * w;
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams((int) w,
                (int) h);
        if (listener != null) {
            listener.onPyResizePic(mlp);
        }
        detailImage.setLayoutParams(mlp);
    }

    public interface PyResizePicListener {
        void onPyResizePic(ViewGroup.LayoutParams mlp);
    }

    /**
     * ImageLoader图片加载完毕监听 按屏幕宽度和图片比例调整ImageView大小 对应 pyResizePic
     */
    public static class UiOnloadListener implements ImageLoader.onloadListener {
        private Context context;
        /**
         * Top margin in dp, converted with DensityUtil.dip2px and applied as a negative value. It
         * is 0 when the one-argument constructor is used.
         */
        private int topM;

        public UiOnloadListener(Context context) {
            this.context = context;
        }

        public UiOnloadListener(Context context, int topM) {
            this.context = context;
            this.topM = topM;
        }

        @Override
        public boolean onloaded(ImageView imageView, Bitmap loadedImage) {
            // A null bitmap leaves the view's size untouched.
            if (loadedImage != null) {
                int top = DensityUtil.dip2px(context, topM);
                float w = GlobalVar.screenWidth;

                float h = ((float) loadedImage.getHeight() / loadedImage.getWidth()) * w;
                // The LayoutParams class must match the parent's layout, so the parent type is
                // checked first. A parent of any other type gets no resize.
                if (imageView.getParent() instanceof LinearLayout) {
                    LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams((int) w,
                            (int) h);
                    // A negative top margin pulls the image up by top pixels, overlapping whatever
                    // sits above it.
                    mlp.topMargin = -top;
                    imageView.setLayoutParams(mlp);
                } else if (imageView.getParent() instanceof FrameLayout) {
                    FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams((int) w,
                            (int) h);
                    mlp.topMargin = -top;
                    imageView.setLayoutParams(mlp);
                }else if (imageView.getParent() instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams((int) w,
                            (int) h);
                    mlp.topMargin = -top;
                    imageView.setLayoutParams(mlp);
                }
            }
            return false;
        }

    }
}
