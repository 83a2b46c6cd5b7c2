/*
 * Shows a full-screen popup inflated from popwindow_upload_bitmap and forwards taps on its cut and
 * select buttons to an OnClickUploadListener. onCreate builds the popup once from the constructor,
 * and show can then display it centered any number of times. Each of the three buttons closes the
 * popup after its action.
 */
package com.pridato.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pridato.library_main.R;

import java.util.ArrayList;

public class UpLoadBitmapBox {
	private Context context;
	private View pop;
	private PopupWindow popw;
	private ArrayList<String> bitpath = new ArrayList<String>();

	/**
	 * This must be set before a cut or select button is tapped, since it is called without a null
	 * check.
	 */
	private OnClickUploadListener onClickUploadListener;

	public UpLoadBitmapBox(Context context) {
		this.context = context;
		onCreate();
	}

	public interface OnClickUploadListener {
		void Cut();

		void Select();
	}

	public OnClickUploadListener getOnClickUploadListener() {
		return onClickUploadListener;
	}

	public void setOnClickUploadListener(
			OnClickUploadListener onClickUploadListener) {
		this.onClickUploadListener = onClickUploadListener;
	}

	public void onCreate() {
		LayoutInflater inflater = LayoutInflater.from(context);
		pop = inflater.inflate(R.layout.popwindow_upload_bitmap, null);
		// The final true makes the popup focusable, so it takes input while shown.
		popw = new PopupWindow(pop, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popw.setAnimationStyle(R.style.PopupAnimation);
		popw.setOutsideTouchable(true);
		popw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the root view's own touch handling go on after the popup is
				// closed.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| event.getAction() == MotionEvent.ACTION_UP) {
					popw.dismiss();
				}
				return false;
			}
		});
		Button cut = (Button) pop.findViewById(R.id.button_cut);
		cut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cut runs before dismiss, so the listener acts while the popup is still showing.
				onClickUploadListener.Cut();
				popw.dismiss();
			}
		});
		Button select = (Button) pop.findViewById(R.id.button_select);
		select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickUploadListener.Select();
				popw.dismiss();
			}
		});
		Button cancel = (Button) pop.findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popw.dismiss();
			}
		});
	}

	public void show() {
		// With zero offsets and MATCH_PARENT in both directions, the popup covers the whole
		// window.
		popw.showAtLocation(pop, Gravity.CENTER, 0, 0);
	}
}
