/*
 * Reads the default display's metrics from the window manager to report the screen width or height
 * in pixels. Each call fills a fresh DisplayMetrics, so the result follows the current
 * orientation.
 */
package conversion;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class WindownTool {

    /**
     * Returns only the width in pixels, e.g. 1080 on a 1080x1920 portrait display.
     */
    public static int getScreenWidth(Context context){
        DisplayMetrics metric = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
        int width         = metric.widthPixels;  // 屏幕宽度（像素）
        int height         = metric.heightPixels;
        return width;
    }

    //窗体的高度
    public static int getScreenHeight(Context context){
        // Returns the display height in pixels, read the same way as getScreenWidth.
        DisplayMetrics metric = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
        int width         = metric.widthPixels;  // 屏幕宽度（像素）
        int height         = metric.heightPixels;
        return height;
    }

}
