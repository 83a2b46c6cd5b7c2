/*
 * Converts between dp and px using the display density.
 */
package org.elnetra.utils.common;

import android.content.Context;

public class DensityUtil {

	/** dp转px，四舍五入 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: at density 1.5, 11dp gives 16.5 + 0.5 = 17.0, so 17px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** px转dp，四舍五入 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
