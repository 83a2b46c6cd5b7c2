/*
 * Provides the pull-to-refresh header, inflating a layout that holds a rotating arrow image and a
 * frame. Each refresh state call turns the arrow's continuous spin on or off at speed 10. Pull
 * movement turns the arrow by the change in y between calls. moreStart and moreOver grow and
 * shrink the frame around its centre.
 */
package org.obsalor.material.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.pridato.library_main.R;

/**
 * Head View定义
 * <p/>
 * 实现IRotateLayoit接口，并定义两个变量，箭头和frame
 */
public class RotateHeadView extends FrameLayout implements IRotateLayoit {
    private static final float NONE = -9999999;
    /**
     * Last pull position seen by onPullDown; NONE means no position has been recorded yet.
     */
    private float dY = NONE;
    private RotateImageView mArrows;
    private View frame;

    public RotateHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.rotate_head_layout, this);
        mArrows = (RotateImageView) root.findViewById(R.id.rotate_head_layout_arrows);
        frame = root.findViewById(R.id.rotate_head_frame);
    }

    public RotateHeadView(Context context) {
        this(context, null);
    }


    @Override
    public void pullToRefresh() {
        mArrows.autoRotate(false, 10);

    }

    @Override
    public void releaseToRefresh() {
        mArrows.autoRotate(true, 10);

    }

    @Override
    public void refreshing() {
        mArrows.autoRotate(true, 10);
    }

    @Override
    public void normal() {
        mArrows.autoRotate(false, 10);
    }

    @Override
    public void onPullDown(float y) {
        // The first call only records y. Later calls turn the arrow by the change: y 100 then 130
        // rotates it 30 degrees.
        if (dY != NONE) {
            dY = y - dY;
            mArrows.rotateBy((int) dY);
        }
        dY = y;

    }

    @Override
    public void moreStart() {
        mArrows.autoRotate(true, 10);
        // Grows the frame from zero to full size around its centre in 200 ms; fill-after keeps it
        // at full size once the animation ends.
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale.setFillAfter(true);
        scale.setDuration(200);
        frame.startAnimation(scale);

    }

    @Override
    public void moreOver(Animation.AnimationListener listener) {
        mArrows.autoRotate(false, 10);
        ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(200);
        // The caller's listener is told when the shrink ends. Without fill-after, the frame
        // reverts to its normal size afterwards.
        scale.setAnimationListener(listener);
        frame.startAnimation(scale);

    }
}
