/*
 * Calls EditTextRightIconOnClick when a touch ends in a strip along the right edge of the view,
 * such as the area of an EditText's trailing icon.
 */
package org.elnetra.utils.common;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点击EditText右侧图标区域时回调
 */
public class EditTextOnTouchListener implements View.OnTouchListener {
    private EditTextRightIconOnClick mClick;

    public interface EditTextRightIconOnClick {
        void onRightIconClick();
    }

    public EditTextOnTouchListener(EditTextRightIconOnClick click) {
        mClick = click;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean isTouchRightIcon = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                int dw = DensityUtil.dip2px(v.getContext(), 35);
                // Measures the distance from the touch to the right edge. With a 300px-wide view
                // and a dw of 70, touches at x 230 or more count.
                if (v.getRight() - v.getLeft() - event.getX() <= dw) {
                    if (mClick != null) {
                        mClick.onRightIconClick();
                    }
                    isTouchRightIcon = true;
                }
                break;
        }
        // True only for an ACTION_UP inside the strip, so only that event is consumed.
        return isTouchRightIcon;
    }
}
