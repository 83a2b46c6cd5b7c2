/*
 * Shows the dialog_select layout inside the EffectDialog frame with one flat button that reports
 * choice 1 to an optional listener and then closes the dialog. The frame height is 150 dp
 * converted to pixels through DensityUtil.
 */
package com.pridato.wanmao.weight;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pridato.wanmao.R;

import materialdesign.views.ButtonFlat;

import org.obsalor.library_main.activity.BaseActvity;
import org.obsalor.library_main.widget.dialog.EffectDialog;
import org.elnetra.utils.common.DensityUtil;

public class SelectDialog2 extends EffectDialog {

    /**
     * Optional; when null, a click on the button only closes the dialog.
     */
    private SelectListener mSelectListener;

    public SelectDialog2(BaseActvity context) {
        super(context);
    }

    public static final int Select_ONE = 1;
    public static final int Select_TWO = 2;
    public static final int Select_THREE = 3;

    @Override
    protected void onPaddingFrame(FrameLayout rootFrame) {
        rootFrame.addView(LayoutInflater.from(baseActvity).inflate(R.layout.dialog_select, null));

        ButtonFlat delBtn = (ButtonFlat) rootFrame.findViewById(R.id.gender_select_del);
        delBtn.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        delBtn.setRippleSpeed(60f);
        // The listener always receives Select_ONE from this button.
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListener != null)
                    mSelectListener.onSelect(Select_ONE);
                // Closing follows the callback, so the listener runs while the dialog is still
                // showing.
                close();
            }
        });
    }

    public void setSelectListener(SelectListener selectListener) {
        this.mSelectListener = selectListener;
    }

    @Override
    protected int getDipH() {
        return DensityUtil.dip2px(getContext(), 150);
    }

    public interface SelectListener {
        void onSelect(int choice);
    }
}
