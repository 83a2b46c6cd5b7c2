/*
 * Builds an unstarted animator that widens or narrows a View from start to end pixels by rewriting
 * its layout width on every frame.
 */
package animation.AttrAnim;

import android.animation.IntEvaluator;
import android.view.View;

public class ValueAnimator {
	public static android.animation.ValueAnimator performAnimate(final View target,
			final int start, final int end) {
		// Progress runs 1 to 100, so the first frame already sits one percent past start.
		android.animation.ValueAnimator valueAnimator = android.animation.ValueAnimator.ofInt(1, 100);

		valueAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
			private IntEvaluator mEvaluator = new IntEvaluator();

			@Override
			public void onAnimationUpdate(android.animation.ValueAnimator animator) {
				// 获得当前动画的进度值，整型，1-100之间  
				int currentValue = (Integer) animator.getAnimatedValue();

				// 计算当前进度占整个动画过程的比例，浮点型，0-1之间  
				float fraction = currentValue / 100f;

				// For start 100, end 300 and value 50, the fraction is 0.5 and the width 200.
				target.getLayoutParams().width = (int) (start + (end - start) * fraction);
				// Changing LayoutParams alone does not remeasure; this schedules the new layout
				// pass.
				target.requestLayout();
			}
		});


		return valueAnimator;
	}

}
