/*
 * Runs an image carousel: it fills a supplied ViewFlipper with full-size images and advances it
 * every three seconds through a handler task that reposts itself, while horizontal swipes step
 * backward or forward. ImageViewFlipper must run before any touch or timer callback, because all
 * of them use the flipper and activity it stores. Each transition registers this view as the
 * animation listener. Animation start reports the displayed child index to the page listener, and
 * animation end reposts the timer, so a swipe cancels pending ticks and auto-advance resumes three
 * seconds after the slide ends. Touches are intercepted here, and a parent ScrollView, found once
 * by walking up the hierarchy, is barred from intercepting until the finger lifts.
 */
package widget.ViewFlipper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.pridato.library_main.R;

public class LoopImageViewFlipper extends RelativeLayout implements
		GestureDetector.OnGestureListener, Animation.AnimationListener {

	private GestureDetector mGestureDetector = null;
	private ViewFlipper mViewFlipper = null;
	private Activity mActivity = null;

	private OnPageChangeListener mOnPageChangeListener;
	private ScrollView scrollView;
	/**
	 * Set once the ancestor search has found no ScrollView, so later intercepts skip walking up
	 * the hierarchy.
	 */
	private boolean ISScrollView = false;

	/**
	 * X position recorded at ACTION_DOWN; ACTION_UP compares against it to pick the swipe
	 * direction.
	 */
	float down = 0;

	private int[] imgs;

	public LoopImageViewFlipper(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoopImageViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Carries the repeating auto-advance task; every repost first clears all queued callbacks, so
	 * at most one tick is pending.
	 */
	private Handler mhandler = new Handler();

	/**
	 * 添加图片
	 */
	public void setimgs(int[] imgs) {
		this.imgs = imgs;
	}

	private int item = 0;

	/**
	 * 定时
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Animation lInAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_left_in);
			Animation lOutAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_left_out);

			lInAnim.setAnimationListener(LoopImageViewFlipper.this);
			lOutAnim.setAnimationListener(LoopImageViewFlipper.this);

			mViewFlipper.setInAnimation(lInAnim);
			mViewFlipper.setOutAnimation(lOutAnim);

			mViewFlipper.showNext();

			mhandler.removeCallbacksAndMessages(null);
			mhandler.postDelayed(runnable, 3000);
		}
	};

	/**
	 * Recurses through ViewGroup parents and returns the nearest ScrollView ancestor, or null once
	 * a parent is not a ViewGroup, as at the view root.
	 */
	private ScrollView findParent(ViewGroup v) {
		if (v != null) {
			if (v.getParent() instanceof ScrollView) {

				return (ScrollView) v.getParent();
			} else if (v.getParent() instanceof ViewGroup) {
				return findParent((ViewGroup) v.getParent());
			}
		}
		return null;
	}

	/**
	 * flag true lets the ScrollView intercept touches again; false forbids it, so a horizontal
	 * swipe is not taken over as vertical scrolling.
	 */
	private void setParentScrollAble(boolean flag, ScrollView parentScrollView) {
		parentScrollView.requestDisallowInterceptTouchEvent(!flag);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The search runs only until it has either found a ScrollView or concluded there is none;
		// after that the cached result is reused on each gesture.
		if (scrollView == null && !ISScrollView) {
			scrollView = findParent(this);
			if (scrollView != null) {
				Log.v("abc", "找到");
				setParentScrollAble(false, scrollView);
			} else {
				Log.v("abc", "没有找到");
				ISScrollView = true;
			}
		} else if (scrollView != null) {
			setParentScrollAble(false, scrollView);
		}
		// Returning true sends every touch sequence to this view's onTouchEvent, so child views
		// never receive touches.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any touch stops the ViewFlipper's built-in flipping; the handler timer is separate and
		// is cancelled below only when a swipe is recognised.
		mViewFlipper.stopFlipping();
		mViewFlipper.setAutoStart(false);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 如果按下的话就获取出当前点击的位置
			Log.v("abce", "ACTION_DOWN");
			Log.v("abce", "down=" + down);
			down = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// The threshold is 120 pixels of horizontal travel: down at 100 and up at 250 gives
			// 150, so the previous image is shown; up at 150 gives 50 and nothing changes.
			if (event.getX() - down > 120) {
				Log.v("abce", "120");
				Log.v("abce", "event.getX()=" + event.getX());
				Animation rInAnim = AnimationUtils.loadAnimation(mActivity,
						R.anim.push_right_in);
				Animation rOutAnim = AnimationUtils.loadAnimation(mActivity,
						R.anim.push_right_out);

				rOutAnim.setAnimationListener(this);
				rInAnim.setAnimationListener(this);

				mViewFlipper.setInAnimation(rInAnim);
				mViewFlipper.setOutAnimation(rOutAnim);

				mViewFlipper.showPrevious();
				// Cancels the pending tick; onAnimationEnd reposts it when this slide finishes.
				mhandler.removeCallbacksAndMessages(null);

			} else if (event.getX() - down < -120) {
				// 如果move小于-120 则为向左移动
				Log.v("abce", "-120");
				Animation lInAnim = AnimationUtils.loadAnimation(mActivity,
						R.anim.push_left_in);
				Animation lOutAnim = AnimationUtils.loadAnimation(mActivity,
						R.anim.push_left_out);

				lInAnim.setAnimationListener(this);
				lOutAnim.setAnimationListener(this);
				mViewFlipper.setInAnimation(lInAnim);
				mViewFlipper.setOutAnimation(lOutAnim);
				mViewFlipper.showNext();

				mhandler.removeCallbacksAndMessages(null);

			}
			// Releases the parent ScrollView when the finger lifts, whether or not a swipe was
			// recognised.
			if (scrollView != null)
				setParentScrollAble(true, scrollView);
			break;

		}

		return true;

	}

	/**
	 * Adds one FIT_XY ImageView per resource id, then runs the timer task directly, so the first
	 * advance happens at once instead of after three seconds, and also starts built-in flipping if
	 * the flipper is set to auto-start.
	 */
	public void ImageViewFlipper(ViewFlipper viewFlipper, Activity activity,
			int[] apapther_img) {
		this.imgs = apapther_img;

		mViewFlipper = viewFlipper;
		mActivity = activity;

		mGestureDetector = new GestureDetector(mActivity, this);

		for (int i = 0; i < apapther_img.length; i++) {
			ImageView iv = new ImageView(mActivity);
			iv.setImageResource(apapther_img[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			mViewFlipper.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		}

		runnable.run();

		if (viewFlipper.isAutoStart() && !viewFlipper.isFlipping()) {
			viewFlipper.startFlipping();
		}
	}

	/**
	 * Stops built-in flipping and returns the detector, whose onFling applies the same 120-pixel
	 * direction test as onTouchEvent, so a caller can feed it events.
	 */
	public GestureDetector getGestureDetector() {

		mViewFlipper.stopFlipping();
		mViewFlipper.setAutoStart(false);
		return mGestureDetector;
	}

	public interface OnPageChangeListener {
		void onPageSelected(int index);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return true;

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
		this.mOnPageChangeListener = onPageChangeListener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		Log.v("ssssssss", "onFling");
		// e1 is the down event and e2 the current one; a shorter travel returns false, leaving the
		// fling unconsumed.
		if (e2.getX() - e1.getX() > 120) {
			Animation rInAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_right_in);
			Animation rOutAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_right_out);

			rOutAnim.setAnimationListener(this);

			rInAnim.setAnimationListener(this);

			mViewFlipper.setInAnimation(rInAnim);
			mViewFlipper.setOutAnimation(rOutAnim);
			mViewFlipper.showPrevious();
			mhandler.removeCallbacksAndMessages(null);
			return true;
		} else if (e2.getX() - e1.getX() < -120) {
			Animation lInAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_left_in);
			Animation lOutAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_left_out);

			lInAnim.setAnimationListener(this);
			lOutAnim.setAnimationListener(this);

			mViewFlipper.setInAnimation(lInAnim);
			mViewFlipper.setOutAnimation(lOutAnim);
			mViewFlipper.showNext();
			mhandler.removeCallbacksAndMessages(null);
			return true;
		} else {
			// 两次点击小于120跳过
			return false;
		}
	}

	/**
	 * Both the in and out animations of a transition call this, so the listener can hear the same
	 * index twice per change; setOnPageChangeListener must be called before any transition starts.
	 */
	@Override
	public void onAnimationStart(Animation animation) {

		// 更新当前选择
		mOnPageChangeListener.onPageSelected(mViewFlipper.getDisplayedChild());

	}

	/**
	 * This also runs twice per transition; clearing before posting keeps a single pending tick.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		Log.v("abc", "sssssssssssss");
		mhandler.removeCallbacksAndMessages(null);
		mhandler.postDelayed(runnable, 3000);

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * The timer chain ends with the view, so it does not keep the activity alive.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mhandler.removeCallbacksAndMessages(null);
	}

}
