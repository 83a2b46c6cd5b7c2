/*
 * Helpers for an auto-advancing ViewPager with a row of indicator dots. TimerUtil runs on a
 * background Timer and sends the next page index through a caller's Handler as Message.arg1,
 * reading the page count from a shared ViewPagerChildNum on every tick. DotUtil builds one
 * ImageView per page inside a given layout and marks the dot for a chosen index as selected
 * through its own Handler. updateViewPagerScroll swaps the pager's internal Scroller for
 * FixedSpeedScroller so each page change animates over a fixed 800 ms.
 */
package org.elnetra.utils.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class ViewPagerUtil {
	/**
	 * 支持模型
	 * 
	 * @param childCount
	 *            context.setNum(adapter. getCount())
	 */
	public TimerUtil createTimeUtil(ViewPagerChildNum childCount,
			Handler handler, int pagerChangeTime) {
		return new TimerUtil(childCount, handler, pagerChangeTime);
	}

	/**
	 * Building the DotUtil clears dotLayout and selects dot 0 at once.
	 */
	public DotUtil createDotUtil(Context context, ViewGroup dotLayout,
			int docR, int dotNum) {
		return new DotUtil(context, dotLayout, docR, dotNum);
	}

	protected int cTime = 0;
	private Thread countTimeThread;
	Runnable countTime = new Runnable() {

		@Override
		public void run() {
			if (!Thread.currentThread().isInterrupted()) {
				while (true) {
					Log.d("java1009", cTime++ + "", null);
				}
			}
		}
	};

	/**
	 * Mutable holder passed by reference, so a caller can change the page count after the timer
	 * has started and the next tick sees the new value.
	 */
	public static class ViewPagerChildNum {
		private int num = 0;

		public int getNum() {
			return num;
		}

		public void setNum(int num) {
			this.num = num;
		}
	}

	@SuppressLint("NewApi")
	public static class FixedSpeedScroller extends Scroller {

		private int mDuration = 800;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

	}

	/**
	 * 计时器
	 */
	public class TimerUtil {
		private TimerTask timeTask;
		private Timer timer;
		private ViewPagerChildNum childCount;
		private int pagerChangeTime;
		private Handler handler;

		public TimerUtil(ViewPagerChildNum childCount, Handler handler,
				int pagerChangeTime) {
			this.childCount = childCount;
			this.pagerChangeTime = pagerChangeTime;
			this.handler = handler;
		}

		/**
		 * Schedules only when no task is pending, so repeated calls never stack timers; the first
		 * index goes out after pagerChangeTime ms, then every pagerChangeTime ms.
		 */
		public void start() {
			if (timeTask == null) {
				timeTask = new UtilTimerTask();
				timer = new Timer();
				timer.scheduleAtFixedRate(timeTask, pagerChangeTime,
						pagerChangeTime);
			}
		}

		/**
		 * Same as start() except that the first tick comes after delay ms.
		 */
		public void start(int delay) {
			if (timeTask == null) {
				timeTask = new UtilTimerTask();
				timer = new Timer();
				timer.scheduleAtFixedRate(timeTask, delay, pagerChangeTime);
			}
		}

		public void stop() {
			// A cancelled Timer cannot be scheduled again, which is why start() always creates a
			// new one.
			if (timer != null) {
				timer.cancel();
			}
			// Lets start() schedule a new task after a stop.
			timeTask = null;
		}

		/**
		 * 计时器 时间任务
		 */
		class UtilTimerTask extends TimerTask {
			private int currindex = 0;
			private boolean isNext = true;

			@Override
			public void run() {
				// With a count of zero or less, no message is sent.
				if (childCount.getNum() > 0) {
					// With 3 pages the ticks send 1, 2, 0, 1, 2, 0 and so on: at the last index
					// isNext turns false and the index resets to 0, and at 0 it turns true again,
					// so the first message after start is 1, not 0. If the count shrinks below
					// currindex, the index is clamped and then wraps to 0.
					if (isNext) {
						if (currindex >= childCount.getNum() - 1) {
							currindex = childCount.getNum() - 1;
							isNext = false;
						}
					} else {
						if (currindex == 0) {
							isNext = true;
						}
					}

					if (isNext) {
						currindex += 1;
					} else {
						currindex = 0;
					}
					// The Handler delivers the message on its Looper's thread rather than on the
					// Timer thread.
					Message msg = new Message();
					msg.arg1 = currindex;
					handler.sendMessage(msg);
				}
			}
		}
	}

	public static class DotUtil {
		private ViewGroup dotLayout;
		private Context context;
		private Handler handler;
		private int dotR;
		private int dotNum;
		private ImageView[] dotImageviews;

		public DotUtil(Context context, ViewGroup dotLayout, int docR,
				int dotNum) {
			this.context = context;
			// Handler() binds to the Looper of the constructing thread, so DotUtil must be built
			// on a thread that has one; select() posts its view changes there.
			handler = new Handler();

			this.dotLayout = dotLayout;
			this.dotR = docR;
			setDotNum(dotNum);
			select(0);
		}

		private void init() {
			if (dotLayout != null)
				dotLayout.removeAllViews();
			dotImageviews = null;
		}

		private boolean visityDotImageviewsNull() {
			return dotImageviews == null || dotImageviews.length == 0;
		}

		/**
		 * The next select() rebuilds dotNum new dots.
		 */
		public void setDotNum(int dotNum) {
			this.dotNum = dotNum;
			init();
		}

		// 按钮变色
		public void select(final int index) {
			// Nothing happens when dotNum is 0 or negative; an index outside 0..dotNum-1 leaves
			// every dot unselected.
			if (dotNum > 0) {
				if (dotImageviews == null) {
					dotImageviews = new ImageView[dotNum];
					for (int i = 0; i < dotImageviews.length; i++) {
						if (dotImageviews[i] == null) {
							ImageView imageView = new ImageView(context);

							// Each dot is 10x10 px with a 12 px gap on its left.
							LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
									10, 10);
							layoutParam.setMargins(12, 0, 0, 0);
							imageView.setLayoutParams(layoutParam);
							imageView.setAdjustViewBounds(true);
							imageView.setBackgroundResource(dotR);

							dotImageviews[i] = imageView;
						}
					}
				}
				// The selected state lets a state-list background from dotR draw the current dot
				// differently.
				Runnable run = new Runnable() {
					@Override
					public void run() {
						// setDotNum() may have dropped the dots since this was posted.
						if (visityDotImageviewsNull())
							return;
						for (int i = 0; i < dotImageviews.length; i++) {
							ImageView imageView = dotImageviews[i];
							if (imageView == null)
								continue;
							if (i == index) {
								imageView.setSelected(true);
							} else {
								imageView.setSelected(false);
							}

							// Removing the child at i first detaches the same ImageView when it
							// was added earlier, since addView throws for a view that still has a
							// parent; the children thus stay in dot order.
							if (dotLayout.getChildCount() > i) {
								dotLayout.removeViewAt(i);
							}
							dotLayout.addView(imageView, i);
						}
					}
				};
				handler.post(run);
			}

		}
	}

	/**
	 * Sets ViewPager's private mScroller by reflection, so mpager must be a ViewPager; any failure
	 * is swallowed and leaves the pager's default scroller in place.
	 */
	public void updateViewPagerScroll(View mpager) {

		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			if (mScroller != null) {
				// 修改速度
				mScroller.setAccessible(true);
				FixedSpeedScroller scroller = new FixedSpeedScroller(
						mpager.getContext(), new DecelerateInterpolator());
				mScroller.set(mpager, scroller);
			}

		} catch (NoSuchFieldException e1) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}

	}
}
