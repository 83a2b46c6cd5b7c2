package org.obsalor.library_main.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.pridato.library_main.R;

import org.obsalor.library_main.activity.BaseActvity;

/**
 * Panel that slides up from the bottom of the screen over a dimmed activity. Subclasses fill the
 * panel's frame in onPaddingFrame and give its height in getDipH.
 */
public abstract class EffectDialog {

    protected BaseActvity baseActvity;
    private Dialog mDialog;

    public EffectDialog(BaseActvity baseActvity) {
        this.baseActvity = baseActvity;
    }

    protected abstract void onPaddingFrame(FrameLayout frame);

    /**
     * Height of the panel in pixels.
     */
    protected abstract int getDipH();

    public Context getContext() {
        return baseActvity;
    }

    public void show() {
        if (mDialog == null) {
            FrameLayout frame = new FrameLayout(baseActvity);
            frame.setBackgroundResource(R.color.base_panel_bg);
            onPaddingFrame(frame);
            mDialog = new Dialog(baseActvity, R.style.BaseEffectDialog);
            mDialog.setContentView(frame);
            Window window = mDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getDipH());
        }
        mDialog.show();
    }

    public void close() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
