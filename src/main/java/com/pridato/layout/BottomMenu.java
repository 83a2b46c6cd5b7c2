/*
 * Tracks a bottom bar's entries, each an icon view, a label, a selected icon resource and a normal
 * one, and switches which entry looks selected. Entries keep the order of add calls, and that
 * order is the index showIndexOnly uses.
 */
package com.pridato.layout;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BottomMenu {

	private ArrayList<BottomMenuItem> buttonList;
	private int textColor;
	private int textSelectColor;

	public int getTextSelectColor() {
		return textSelectColor;
	}

	public void setTextSelectColor(int textSelectColor) {
		this.textSelectColor = textSelectColor;
	}

	private class BottomMenuItem {
		public ImageView imageView;
		public int selectIconID;
		public int normalIconID;
		public TextView textView;

		public BottomMenuItem(ImageView imageView, TextView textView,
				int selectIconID, int normalIconID) {
			super();
			this.imageView = imageView;
			this.textView = textView;
			this.selectIconID = selectIconID;
			this.normalIconID = normalIconID;
		}

	}

	public BottomMenu(int textColor, int textSelectColor) {
		this.textColor = textColor;
		this.textSelectColor = textSelectColor;
		buttonList = new ArrayList<BottomMenuItem>();
	}

	/**
	 * This constructor leaves both colors at 0 until setTextColor and setTextSelectColor are
	 * called.
	 */
	public BottomMenu() {
		buttonList = new ArrayList<BottomMenuItem>();
	}

	public void add(ImageView iv, TextView tv, int selectIconID,
			int normalIconID) {
		BottomMenuItem bmi = new BottomMenuItem(iv, tv, selectIconID,
				normalIconID);
		buttonList.add(bmi);
	}

	/**
	 * Matches by reference, not equals, and removes only the first entry holding this view. An
	 * unknown view changes nothing, and later entries shift down one index.
	 */
	public void remove(ImageView iv) {
		for (int i = 0; i < buttonList.size(); i++) {
			if (buttonList.get(i).imageView == iv) {
				buttonList.remove(i);
				break;
			}
		}
	}

	public void resetState() {
		for (int i = 0; i < buttonList.size(); i++) {

			int id = buttonList.get(i).normalIconID;
			buttonList.get(i).imageView.setImageResource(id);
			buttonList.get(i).textView.setTextColor(textColor);
		}
	}

	/**
	 * Every entry is reset first, so at most one entry ends up highlighted. An out-of-range index
	 * such as -1 leaves all entries normal.
	 */
	public void showIndexOnly(int index) {
		resetState();
		if (index > -1 && index < buttonList.size()) {
			buttonList.get(index).imageView.setImageResource(
					buttonList.get(index).selectIconID);
			buttonList.get(index).textView.setTextColor(textSelectColor);
		}
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

}
