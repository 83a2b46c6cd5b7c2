package conversion;

import android.app.Activity;
import android.util.DisplayMetrics;

public class windows {

    /**
     * Returns the default display's width in pixels. getMetrics can leave out system bars, so this
     * may be less than the physical screen.
     */
    public static int getWidth(Activity maActivity){
        DisplayMetrics metric = new DisplayMetrics();
        maActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width         = metric.widthPixels;  // 屏幕宽度（像素）
        int height         = metric.heightPixels;
        return width;
    }

    //窗体的高度
    public static int getHeitht(Activity maActivity){
        // Returns the display height in pixels, read the same way as getWidth.
        DisplayMetrics metric = new DisplayMetrics();
        maActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width         = metric.widthPixels;  // 屏幕宽度（像素）
        int height         = metric.heightPixels;
        return height;
    }

}
