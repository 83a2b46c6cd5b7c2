/*
 * Converts dp values to whole pixels using the context's display metrics.
 */
package materialdesign.views.edittext;

import android.content.Context;
import android.util.TypedValue;

class Density {
	/**
	 * The float result is truncated, e.g. 1.3 dp at density 1.5 gives 1.95, returned as 1.
	 */
	public static int dp2px(Context context, float dipValue) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				context.getResources().getDisplayMetrics());
		return (int) px;
	}
}
