/*
 * Shows a titled dialog with one text field and one button. The constructor only stores the title
 * and the starting text, and onPaddingFrame puts them into the views when it builds the frame. A
 * tap on the button passes the field's current text to the SelectListener, if one is set, and then
 * closes the dialog either way. getDipH fixes the dialog height at 230 dp, converted to pixels.
 */
package com.pridato.wanmao.weight;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridato.wanmao.R;

import materialdesign.views.ButtonFlat;
import materialdesign.views.edittext.MaterialEditText;

import org.obsalor.library_main.activity.BaseActvity;
import org.obsalor.library_main.widget.dialog.EffectDialog;
import org.elnetra.utils.common.DensityUtil;

public class InputDialog extends EffectDialog{

    private TextView titleTxt;
    private MaterialEditText materialEditText;
    private String title;
    private SelectListener mSelectListener;
    private String hint;

    public InputDialog(BaseActvity baseActvity, String title,String hint) {
        super(baseActvity);
        this.title = title;
        this.hint = hint;
    }

    @Override
    protected void onPaddingFrame(FrameLayout frameLayout) {
        frameLayout.addView(LayoutInflater.from(baseActvity).inflate(R.layout.dialog_input,null));
        titleTxt = (TextView)frameLayout.findViewById(R.id.input_title);
        titleTxt.setText(title);
        materialEditText = (MaterialEditText) frameLayout.findViewById(R.id.input_edit_phone);
        // The hint goes in as real text, not as a hint, so a user who edits nothing sends this
        // same string to onSelect.
        materialEditText.setText(hint);
        ButtonFlat okBtn = (ButtonFlat) frameLayout.findViewById(R.id.input_select_esc);
        okBtn.setRippleSpeed(60);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectListener!=null)
                    mSelectListener.onSelect(materialEditText.getText().toString() );
                close();
            }
        });
    }

    @Override
    protected int getDipH() {
        return DensityUtil.dip2px(getContext(),230);
    }
    public void setSelectListener(SelectListener selectListener) {
        this.mSelectListener = selectListener;
    }

    public interface SelectListener{
        public void onSelect(String mes);

    }
}
