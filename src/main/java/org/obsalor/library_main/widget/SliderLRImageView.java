package org.obsalor.library_main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pridato.library_main.R;

/**
 * <p>Description: 进行效果绘制的控件<br />
 *                 number:用于设置滑块数目，可调用setNum(int number)来设置<br />
 *                 移动模块，调用moveToRight()或moveToLeft()<／p>
 */

public class SliderLRImageView extends ImageView {
	
	private Paint mypaint = new Paint();
	private float left = 0;// 绘制矩形左边界
	private boolean canrun = false;
	private int number = 2;// 默认有两个模块  左--右

	public SliderLRImageView(Context context) {
		super(context);
		onCreate();
	}

	public SliderLRImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate();
	}

	public SliderLRImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate();
	}

	private void onCreate() {
		mypaint.setColor(getResources().getColor(R.color.theme_color));
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float lef = left;
		// The bar is one segment wide. A 300 px view with number 2 gives a 150 px bar.
		float barWidth = getWidth() / number;
		float top = 0;
		float bot = getHeight();
		canvas.drawRect(lef, top, lef + barWidth, bot, mypaint);
	}
	
	/**
	 * 设置移动数目
	 * @param number
	 */
	public void setNum(int number) {
		// number divides the width, so it must not be zero.
		this.number = number;
	}

	/**
	 * 由左向右移动
	 */
	public void moveToRight() {
		new Thread(new ToRight()).start();
	}

	/**
	 * 由右向左移动
	 */
	public void moveToLeft() {
		new Thread(new ToLeft()).start();
	}

	class ToLeft implements Runnable {

		public void run() {
			// One move runs at a time: a second move waits for the first to end, so the
			// two never change left and canrun at the same time.
			synchronized (SliderLRImageView.this) {
				canrun = true;
				// This runs on a worker thread, stepping 10 px every 10 ms. postInvalidate is used
				// because this is not the UI thread.
				while (left >= 0 && canrun) {
					left -= 10;
					postInvalidate();  // 该方法已经Handler从子线程向主线程发送动作使用UI线程更新UI
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The last step can overshoot past 0, so it is clamped back.
				if (left < 0) {
					left = 0;
					postInvalidate();
				}
				canrun = false;
			}
		}
	}

	class ToRight implements Runnable {
		public void run() {
			// One move runs at a time: a second move waits for the first to end, so the
			// two never change left and canrun at the same time.
			synchronized (SliderLRImageView.this) {
				canrun = true;
				// This moves at most one segment right, and the overshoot is clamped below.
				while (left <= getWidth() / number && canrun) {
					left += 10;
					postInvalidate();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (left > getWidth() / number) {
					left = getWidth() / number;
					postInvalidate();
				}
				canrun = false;
			}
		}
	}
}
