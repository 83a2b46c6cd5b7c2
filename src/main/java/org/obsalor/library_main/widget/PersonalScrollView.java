/*
 * Gives a scroll view a pull-down stretch and a parallax header image. While touch is enabled with
 * openTouch and the content is at the top, dragging down shifts the first child by a quarter of
 * the drag and the image from setImageView by a tenth. On release both animate back, and onTurn
 * fires if the image moved far enough. Scrolling moves the image in proportion to the header's
 * height, capped at stopLocationY. The image's resting top and bottom are read at the first draw,
 * so setImageView must come before then.
 */
package org.obsalor.library_main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pridato.library_main.R;

public class PersonalScrollView extends StickyScrollView {

	private final String TAG = PersonalScrollView.class.getSimpleName();
	private boolean shutTouch = false;
	private float deltaY;
	private float touchY;
	private float initTouchY;
	private int initScrollY;
	private int currentScrollY;
	private int current_Top;
	private int current_Bottom;
	private Rect normal = new Rect();
	private boolean isMoveing = false;
	private View rootHead;
	private View inner;
	private ImageView imageView;
	/**
	 * -1 means not yet recorded; draw stores the image's resting bounds once and the stretch is
	 * measured from them.
	 */
	private int initTop = -1;
	private int initBottom = -1;
	private int initL;
	private int initR;
	private int damp;
	private boolean openTouch = false;
	/**
	 * Upper limit, in pixels, of the parallax scroll applied to the image.
	 */
	private int stopLocationY = 100;
	private onTurnListener turnListener;
	
	private enum State {
		UP, DOWN, NOMAL,AMIN
	};

	private State state = State.NOMAL;
	
	public PersonalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void openTouch() {
		openTouch = true;
	}
	
	public interface onTurnListener {
		public void onTurn();
	}
	
	public void setTurnListener(onTurnListener turnListener) {
		this.turnListener = turnListener;
	}
	
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setContentView(View content) {
		if (inner instanceof ViewGroup) {
			FrameLayout ll = (FrameLayout) inner.findViewById(R.id.content_main);
			ll.addView(content);
		}
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			inner = getChildAt(0);
			rootHead = inner.findViewById(R.id.frame_head);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Until openTouch is called every touch is consumed without scrolling.
		if (!openTouch) {
			return true;
		} else {
			if (this.inner != null) {
				commOnTouchEvent(ev);
			}

			return super.onTouchEvent(ev);
		}

	}

	public void commOnTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			currentScrollY = initScrollY = getScrollY();
			state = State.NOMAL;
			touchY = initTouchY = ev.getY();
			current_Top = imageView.getTop();
			current_Bottom = imageView.getBottom();
			initL = imageView.getLeft();
			initR = imageView.getRight();
			break;
		case MotionEvent.ACTION_MOVE:
			// touchY is reset to 0 on release, so 0 marks a move with no prior position, and that
			// move only records one.
			if (touchY != 0) {
				deltaY = ev.getY() - touchY;
				if (deltaY <= 0) {
					state = State.UP;
					isMoveing = false;
				} else if (deltaY > 0) {
					state = State.DOWN;
				}
				if (getScrollY() <= 0 && deltaY > 0) {
					isMoveing = true;
				}
				if (isMoveing) {
					// Once stretching, the offset is taken from the down point: a 200 px drag
					// moves the content 50 px and the image 20 px.
					deltaY = ev.getY() - initTouchY;
					
					// The content's resting bounds are captured once per stretch; animation
					// empties normal again, which is what isNeedAnimation checks.
					if (normal.isEmpty()) {
						normal.set(inner.getLeft(), inner.getTop(),
								inner.getRight(), inner.getBottom());
					}
					float inner_move_H = deltaY /4; // 下拉的格数
					inner.layout(normal.left, (int) (normal.top + inner_move_H),
							normal.right, (int) (normal.bottom + inner_move_H));
					
					float image_move_H = deltaY /10;
					current_Top = (int) (initTop+image_move_H);
					current_Bottom = (int) (initBottom + image_move_H);

					imageView.layout(imageView.getLeft(), current_Top,
							imageView.getRight(), current_Bottom);
				}
			}
			touchY = ev.getY();
			break;

		case MotionEvent.ACTION_UP:
			if (isNeedAnimation()) {
				animation();
			}
			touchY = 0;
			deltaY = 0;
			shutTouch = false;
			break;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		currentScrollY = getScrollY();
        
		if (state == State.UP && !isMoveing) {
			isMoveing = false;
			shutTouch = false;
			
			int sH = rootHead.getMeasuredHeight();
			
			// With a 400 px header, scrollY 200 gives 200 / 400 * 100 = 50 px of image scroll;
			// past 100 the UP state holds the image at 100, while the DOWN state resets it to 0.
			damp = (int) ((float)currentScrollY/(float)sH*stopLocationY);
			if(damp <= stopLocationY) {
				imageView.scrollTo(0, damp);
			} else {
				imageView.scrollTo(0, stopLocationY);
			}
		} else if (state == State.DOWN && !isMoveing) {
			int sH = rootHead.getMeasuredHeight();
			
			damp = (int) ((float)currentScrollY/(float)sH*stopLocationY);
			if(damp <= stopLocationY) {
				imageView.scrollTo(0, damp);
			} else {
				imageView.scrollTo(0, 0);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (initTop == -1 && initBottom == -1) {
			initTop = imageView.getTop();
			initBottom = imageView.getBottom();
		}
	}


	public void animation() {
		// 开启移动动画
		TranslateAnimation image_Anim = new TranslateAnimation(0, 0, Math.abs(initTop
				- current_Top), 0);
		image_Anim.setDuration(200);
		
		imageView.startAnimation(image_Anim);
		imageView.layout(imageView.getLeft(), initTop, imageView.getRight(),
				initBottom);

		TranslateAnimation inner_Anim = new TranslateAnimation(0, 0,
				inner.getTop(), normal.top);
		inner_Anim.setDuration(200);
		inner_Anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				state = State.AMIN;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isMoveing = false;
				state = State.NOMAL;
			}
		});
		inner.startAnimation(inner_Anim);
		// Layouts return to rest at once; the translate animations only show the slide back over
		// 200 ms.
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		normal.setEmpty();
		// The image must end more than 50 px below its rest, that is a drag of over 500 px, before
		// onTurn is called.
		if(current_Top > initTop+50) {
			if(turnListener != null) {
				turnListener.onTurn();
			}
		}
	}

	public boolean isNeedAnimation() {
		return !normal.isEmpty();
	}
}
