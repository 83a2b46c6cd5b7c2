/*
 * Gender picker dialog: the base dialog supplies a frame, and this class fills it with two
 * buttons. Each button reports a fixed code to the listener and then closes the dialog. With no
 * listener set, a tap only closes it.
 */
package org.obsalor.library_main.widget.dialog;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pridato.library_main.R;

import materialdesign.views.ButtonFlat;

import org.obsalor.library_main.activity.BaseActvity;
import org.elnetra.utils.common.DensityUtil;

public class GenderSelectDialog extends EffectDialog {

	/** 表示选择的是男性 */
	public static final int GENDER_MAM = 0; 
	
	/** 表示选择的是女性 */
	public static final int GENDER_WAMAM = 1; 
	
	public GenderSelectDialog(BaseActvity context) {
		super(context);
	}

	private GenderSelectListener mSelectListener;
	
	@Override
	protected void onPaddingFrame(FrameLayout frame) {
		// The layout is added to the frame first, so the button lookups below find its views.
		frame.addView(LayoutInflater.from(baseActvity).inflate(R.layout.dialog_gender_select, null));
		
		// 男性选项
		ButtonFlat maleButton = (ButtonFlat) frame.findViewById(R.id.gender_select_m);
		// Both buttons get the same 18sp text size and ripple speed.
		maleButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		maleButton.setRippleSpeed(60);
		maleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectListener != null) {
					// The male button reports 0 and the female button reports 1.
					mSelectListener.onGenderSelect(GENDER_MAM);
				}
				
				close();
			}
		});
		
		// 女性选项
		ButtonFlat femaleButton = (ButtonFlat) frame.findViewById(R.id.gender_select_w);
		femaleButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		femaleButton.setRippleSpeed(60);
		femaleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (mSelectListener != null) {
					mSelectListener.onGenderSelect(GENDER_WAMAM);
				}
				
				close();
			}
		});
	}

	@Override
	protected int getDipH() {
		// Returns 230 dp passed through DensityUtil.dip2px for the base dialog to use.
		return DensityUtil.dip2px(getContext(), 230);
	}

	/**
	 * 
	 * 类名称：GenderSelectListener 
	 * 程序简称：性别选择监听器
	 *
	 */
	public interface GenderSelectListener{
		
		/**
		 * 性别选择完成（男，女）
		 * @param gender	通过自动变量区分类型值（GENDER_MAM，GENDER_WAMAM）
		 */
		public void onGenderSelect(int gender);
	}
	
	public void setSelectListener(GenderSelectListener selectListener) {
		// Replaces any earlier listener, so only one listener receives the selection.
		this.mSelectListener = selectListener;
	}
}
