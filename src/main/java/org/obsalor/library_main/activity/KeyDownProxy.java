/*
 * Declares a hook for forwarding key-down events, shaped like Activity.onKeyDown.
 */
package org.obsalor.library_main.activity;

import android.view.KeyEvent;

public interface KeyDownProxy {
	public boolean onKeyDown(int keyCode, KeyEvent event);
}
