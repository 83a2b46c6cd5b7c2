package com.pridato.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list that ListIndex and XListViewIndex draw their A-Z index strip over.
 */
public class XListView extends ListView {

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
