/*
 * Static helpers that each build a platform ObjectAnimator on one View property with the given
 * values and duration in milliseconds. None of them starts the animation, so the caller must call
 * start() or add the result to an AnimatorSet.
 */
package animation.AttrAnim;

import android.view.View;

public class ObjectAnimator {
	/**
	 * 设置属性动画，X轴的偏移
	 * 
	 * @param v
	 *            View对象
	 * @param startX
	 *            开始的起点x坐标
	 * @param endX
	 *            终点x坐标
	 * @param time
	 *            动画时间
	 */

	public static android.animation.ObjectAnimator setTranslationX(View v,
			float startX, float endX, int time) {
		// setDuration returns the same animator, so the chained call is what gets returned.
		android.animation.ObjectAnimator moveX = android.animation.ObjectAnimator
				.ofFloat(v, "translationX", startX, endX).setDuration(time);

		return moveX;
	}

	/**
	 * 设置属性动画，Y轴的偏移量
	 * 
	 * @param v
	 *            View对象
	 * @param startY
	 *            开始的起点y轴坐标
	 * @param endY
	 *            终点y轴坐标
	 * @param time
	 *            动画时间
	 */
	public static android.animation.ObjectAnimator setTranslationY(View v,
			float startY, float endY, int time) {
		android.animation.ObjectAnimator moveY = android.animation.ObjectAnimator
				.ofFloat(v, "translationY", startY, endY).setDuration(time);
		return moveY;
	}

	/**
	 * The View rotation property is in degrees about the pivot, so 0 to 360 gives one full turn.
	 */
	public static android.animation.ObjectAnimator setrotation(View v,
			float rotation, float rotation2, int time) {
		android.animation.ObjectAnimator moverotation = android.animation.ObjectAnimator
				.ofFloat(v, "rotation", rotation, rotation2).setDuration(time);
		return moverotation;
	}

	/**
	 * Alpha runs from 0, fully transparent, to 1, fully opaque.
	 */
	public static android.animation.ObjectAnimator setAlpha(View v,
			float alpha, float alpha2, int time) {
		android.animation.ObjectAnimator moveAlpha = android.animation.ObjectAnimator
				.ofFloat(v, "alpha", alpha, alpha2).setDuration(time);
		return moveAlpha;
	}

	/**
	 * The values are keyframes, spread evenly over the duration: setScaleY(v, 300, 1f, 1.5f, 1f)
	 * grows to one and a half times the height halfway through, then shrinks back.
	 */
	public static android.animation.ObjectAnimator setScaleY(View v, int time,
			float... scaleY) {
		android.animation.ObjectAnimator moveScaleY = android.animation.ObjectAnimator
				.ofFloat(v, "scaleY", scaleY).setDuration(time);
		return moveScaleY;

	}

	/**
	 * Same keyframe rule as setScaleY, applied to the width; a single value animates from the
	 * current scale to that value.
	 */
	public static android.animation.ObjectAnimator setScaleX(View v, int time,
			float... scaleX) {
		android.animation.ObjectAnimator moveScaleX = android.animation.ObjectAnimator
				.ofFloat(v, "scaleX", scaleX).setDuration(time);
		return moveScaleX;

	}

}
