/*
 * A WebView that accepts only its first loadDataWithBaseURL call and passes no touch events on.
 */
package org.obsalor.library_main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class OnceLoadWebView extends WebView{

	private boolean isLoadData = false;
	
	public OnceLoadWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String failUrl) {
		// Later calls return without loading, even with different data.
		if(!isLoadData) {
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, failUrl);
			isLoadData = true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 屏蔽所有触摸事件
		return false;
	}
}
