/*
 * Slides the frame down out of sight when a drag moves up, and slides it back when a drag moves
 * down. The touch listener that drives it is attached to some other view. The listener compares
 * each move's y with the gesture's first move and starts translationY animations between 0 and the
 * frame's height. status, changed only at each animation's end, and animator together allow one
 * slide at a time.
 */
package org.obsalor.library_main.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FloatFrame extends FrameLayout {
	private FloatFrameOnTouchListener floatFrameOnTouchListener;
	/**
	 * Y of the gesture's first move, or -1 until one arrives; later moves don't update it, so dY
	 * is measured from that first point.
	 */
	private float lastY = -1;
	private FloatFrameStatus status = FloatFrameStatus.STAY;
	private ObjectAnimator animator;

	public FloatFrame(Context context) {
		super(context);
		init();
	}

	public FloatFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		floatFrameOnTouchListener = new FloatFrameOnTouchListener();
	}

	/**
	 * Attach this to the view whose drags should hide or show the frame; it returns false, so that
	 * view still gets its events.
	 */
	public FloatFrameOnTouchListener getFloatFrameOnTouchListener() {
		return floatFrameOnTouchListener;
	}

	enum FloatFrameStatus {
		STAY, DISAPPEAR
	}

	class FloatFrameOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (lastY == -1) {
					lastY = event.getY();
				} else {
					float y = event.getY();
					float dY = y - lastY;
					// A finger moving up makes y fall: a first move at 300 and a current move at
					// 280 give dY = -20.
					if (dY < 0) {
						// Status changes only when an animation ends. This check stops a second
						// slide-out while the frame is already hidden, and isRunning one while it still
						// slides.
						if (status == FloatFrameStatus.STAY && (animator == null || !animator.isRunning())) {
							// Moves the frame down by its own height, so a 120 px frame goes from
							// 0 to 120.
							animator = ObjectAnimator.ofFloat(
									FloatFrame.this, "translationY", 0,
									getHeight());
							animator.addListener(new MyAnimatorListener() {
								@Override
								public void onAnimationEnd(Animator animation) {
									status = FloatFrameStatus.DISAPPEAR;
								}
							});
							animator.start();
						}
					} else if (dY > 0) {
						// animator is not null here, because DISAPPEAR is set only by an
						// animator's end callback.
						if (status == FloatFrameStatus.DISAPPEAR && !animator.isRunning()) {
							animator = ObjectAnimator.ofFloat(FloatFrame.this, "translationY", getHeight(), 0);
							animator.addListener(new MyAnimatorListener() {
								@Override
								public void onAnimationEnd(Animator animation) {
									status = FloatFrameStatus.STAY;
								}
							});
							animator.start();
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Resetting on UP makes the next gesture take a fresh starting point.
				lastY = -1;
				break;
			}
			return false;
		}
	}

	abstract class MyAnimatorListener implements Animator.AnimatorListener {
		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	}
}
