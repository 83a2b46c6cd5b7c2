/*
 * Shows the dialog_chat layout inside the frame supplied by EffectDialog and wires its three flat
 * buttons so that each reports a fixed choice code to an optional listener and then closes the
 * dialog. The listener is read at click time, so it can be set before or after the dialog is
 * built; with none set, a click only closes. The dialog's height is 250 dp converted to pixels
 * through DensityUtil.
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

public class SelectDialog extends EffectDialog {

    /**
     * Null until setSelectListener is called; every click handler checks it before use.
     */
    private SelectListener mSelectListener;

    public SelectDialog(BaseActvity context) {
        super(context);
    }

    /**
     * Codes sent to onSelect: 1 for the online button, 2 for the offline button, 3 for the esc
     * button.
     */
    public static final int Select_ONE = 1;
    public static final int Select_TWO = 2;
    public static final int Select_THREE = 3;

    @Override
    protected void onPaddingFrame(FrameLayout rootFrame) {
        // Inflating with a null parent drops the layout root's layout_ attributes, so addView
        // gives it the FrameLayout's default parameters.
        rootFrame.addView(LayoutInflater.from(baseActvity).inflate(R.layout.dialog_chat, null));

        ButtonFlat onlineBtn = (ButtonFlat) rootFrame.findViewById(R.id.gender_select_online);
        onlineBtn.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        onlineBtn.setRippleSpeed(60f);
        onlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListener != null)
                    mSelectListener.onSelect(Select_ONE);
                // The listener runs before close, so it sees the dialog still open.
                close();
            }
        });

        ButtonFlat offlineBtn = (ButtonFlat) rootFrame.findViewById(R.id.gender_select_offline);
        offlineBtn.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        offlineBtn.setRippleSpeed(60f);
        offlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListener != null)
                    mSelectListener.onSelect(Select_TWO);
                close();
            }
        });

        ButtonFlat escBtn = (ButtonFlat) rootFrame.findViewById(R.id.gender_select_esc);
        escBtn.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        escBtn.setRippleSpeed(60f);
        escBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListener != null)
                    mSelectListener.onSelect(Select_THREE);
                close();
            }
        });
    }

    public void setSelectListener(SelectListener selectListener) {
        this.mSelectListener = selectListener;
    }

    @Override
    protected int getDipH() {
        return DensityUtil.dip2px(getContext(), 250);
    }

    public interface SelectListener {
        void onSelect(int choice);
    }
}
