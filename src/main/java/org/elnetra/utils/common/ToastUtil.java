package org.elnetra.utils.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 在屏幕底部显示短提示。Callbacks may run after their fragment has left its activity, so a
	 * null context shows nothing.
	 */
	public static void toast2_bottom(Context context, String text) {
		if (context == null) {
			return;
		}
		Toast toast = Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				DensityUtil.dip2px(context, 64));
		toast.show();
	}
}
