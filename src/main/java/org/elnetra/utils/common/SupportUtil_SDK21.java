package org.elnetra.utils.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Touch feedback in the given colour on effectView (a page's top layer inside root): a ripple
 * from SDK 21, a pressed tint before. The click listener (may be null) goes on effectView.
 */
public class SupportUtil_SDK21 {

    public static void SupporTouchFeedback(Context context, View effectView, boolean borderless, FrameLayout root,
            int colorRes, View.OnClickListener l) {
        int color = context.getResources().getColor(colorRes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            effectView.setBackground(new RippleDrawable(ColorStateList.valueOf(color), null,
                    borderless ? null : new ColorDrawable(Color.WHITE)));
        } else {
            StateListDrawable pressed = new StateListDrawable();
            pressed.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(color & 0x55ffffff));
            effectView.setBackgroundDrawable(pressed);
        }
        effectView.setClickable(true);
        effectView.setOnClickListener(l);
    }
}
