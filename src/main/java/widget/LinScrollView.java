/*
 * A ScrollView that slows flings to a tenth of their speed and, on release, can snap to one of two
 * offsets set by a marker view. During interception the down position is recorded in content
 * terms. While mScrollY is still zero, each touch reads the marker's window Y into it. On
 * ACTION_UP, the start point and the end offset decide whether a Scroller animation runs, and
 * computeScroll plays that animation out frame by frame.
 */
package widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.pridato.library_main.R;

import conversion.WindownTool;

import org.elnetra.utils.common.DensityUtil;

/**
 * @see 自定义的Scrollview，继承于Scrollview，可以滑动的控件
 */
public class LinScrollView extends ScrollView {

    private Scroller mScroller;
    private int mScrollY;
    private Context mContext;
    float down = 0f;
    private boolean isSilding;

    public LinScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mContext = context;
    }

    @Override
    public void fling(int velocityY) {
        //惯性滑动速度降为原来的十分之一
        super.fling(velocityY / 10);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.v("onTouchEvent", "-------------------------------=");
                Log.v("onTouchEvent", "down\u524d =" + down);
                // Adding the current scroll offset lets the start point be compared against
                // mScrollY on release.
                down = ev.getRawY() + getScrollY();
                Log.v("onTouchEvent", "down\u540e=" + down);
                break;

        }

        return super.onInterceptTouchEvent(ev);

    }

    //快速拉动时，到指定页稳定一段时间，将动布局弹回
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stays true when a snap starts, so that ACTION_UP is consumed without reaching
        // ScrollView.
        boolean isCurrent = true;

        // The marker is read on each touch until its Y is nonzero, and the value reflects the
        // scroll offset at that touch.
        if (mScrollY == 0) {
            getViewTop(this.findViewById(R.id.Scroll));
        }
        switch (ev.getAction()) {

            case MotionEvent.ACTION_UP:
                double screenHeight = WindownTool.getScreenHeight(mContext);
                // With a 1000 px screen and mScrollY 3000, a drag that
                // started above 3000 and ended between 2300 and 3000 snaps down. If neither branch
                // matches, the event falls through to the default case and scrolls normally.
                if ((getScrollY() > mScrollY - screenHeight * 0.7 && down < mScrollY && getScrollY() > mScrollY - screenHeight && getScrollY() < mScrollY) ||
                        (getScrollY() > mScrollY - screenHeight * 0.3 && down > mScrollY && getScrollY() < mScrollY)) {
                    // Breaking after the snap skips super.onTouchEvent, so ScrollView does not
                    // handle this release.
                    scrollbuttom();
                    break;
                } else if ((getScrollY() < mScrollY - screenHeight * 0.3 && down > mScrollY && getScrollY() < mScrollY)
                        || (getScrollY() < mScrollY - screenHeight * 0.7 && down < mScrollY && getScrollY() > mScrollY - screenHeight)) {
                    Log.v("onTouchEvent", "scrollTop()=");
                    scrollTop();
                    break;
                }

            default:
                isCurrent = super.onTouchEvent(ev);
                break;
        }
        return isCurrent;

    }

    // 获取指定View相对于Window的Y位置

    public int getViewTop(View view) {

        int[] location = new int[2];

        view.getLocationInWindow(location);

        mScrollY = location[1];

        return mScrollY;

    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // computeScrollOffset is true while the animation runs; each frame scrolls to its Y and
        // invalidates again, so computeScroll keeps being called.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }

    }


    /**
     * 滚动到目标位置，扣除状态栏和55dp的高度
     */
    private void scrollbuttom() {

        // Requires mContext to be an Activity, since its window supplies the status bar height.
        Rect rect = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statuBarHeight = rect.top;//计算状态栏高度
        // The scroll ends at mScrollY minus the status bar and 55dp. With mScrollY 3000, a 60 px
        // status bar and 55dp at 165 px, the target is 2775, and the animation lasts one
        // millisecond per pixel of travel.
        int dy = mScrollY - getScrollY() - statuBarHeight - DensityUtil.dip2px(mContext, 55);
        mScroller.startScroll(0, getScrollY(), 0, dy, Math.abs(dy));
        postInvalidate();


    }

    private void scrollTop() {
        // Ends one screen above mScrollY plus 55dp: with mScrollY 3000, a 1000 px screen and 55dp
        // at 165 px, the target is 2165.
        int dy = mScrollY - WindownTool.getScreenHeight(mContext) - getScrollY() + DensityUtil.dip2px(mContext, 55);
        mScroller.startScroll(0, getScrollY(), 0, dy, Math.abs(dy));
        postInvalidate();
    }
}
