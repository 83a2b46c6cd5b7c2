/*
 * Turns a color string such as "#RRGGBB" into an ARGB int via Color.parseColor.
 */
package conversion;

import android.graphics.Color;

/**
 * java.lang.IllegalArgumentException:Unknown color
 */
public class Color_Conversion {

    //字符串转颜色

    public static int To_int(String color){
        return Color.parseColor(color);
    }

}
