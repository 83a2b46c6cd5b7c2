package org.obsalor.library_main.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Root activity of the library. It remembers when it is destroyed, so late task callbacks can be
 * dropped (SimpleTask checks isDestroy()).
 */
public class BaseActvity extends FragmentActivity {

    private boolean isDestroy = false;

    @Override
    protected void onDestroy() {
        isDestroy = true;
        super.onDestroy();
    }

    /**
     * True once onDestroy has run.
     */
    public boolean isDestroy() {
        return isDestroy;
    }
}
