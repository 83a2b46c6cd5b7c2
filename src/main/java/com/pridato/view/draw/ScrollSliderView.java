/*
 * Draws a tab indicator: a coloured bar of sliderWidth starting at sliderStartX, plus a one-pixel
 * line along the bottom edge. moveTo sets a target index and, on first use, starts a worker thread
 * that steps sliderStartX toward sliderWidth times that index, calling postInvalidate after each
 * step so onDraw repaints the bar. The worker and the UI thread share indexNum, sliderStartX and
 * sliderWidth as plain fields. Detaching the view from its window ends the worker, and a later
 * moveTo starts a fresh one.
 */
package com.pridato.view.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 滑动指示条
 */
public class ScrollSliderView extends View {
    /**
     * Views the slider is laid over; setViewList takes their count as indexSize, and fixed-width
     * mode reads the target view's width.
     */
    ArrayList<View> viewList;
    int indexSize = 2;
    int indexNum = 0; //要移动到的显示的index
    /**
     * Index the bar last finished moving to; the worker compares it with indexNum to decide
     * whether to move.
     */
    int indexCurrent = 0;
    Point[] wxarray;
    int color = 0xfff39801;
    Paint sliderPaint = new Paint();
    Paint sliderPaintMax = new Paint();
    int sliderWidth = 0;
    /**
     * When true, onDraw recomputes sliderWidth as an equal share of the view's width on each pass;
     * when false, moveTo sets it.
     */
    private boolean widthauto = true;
    float sliderStartX = 0;

    public ScrollSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    public ScrollSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public ScrollSliderView(Context context) {
        super(context);
        onCreate();
    }

    public ArrayList<View> getViewList() {
        return viewList;
    }

    public void setViewList(ArrayList<View> viewList) {
        this.viewList = viewList;
        // An empty list sets indexSize to zero, and with widthauto the division in onDraw then
        // throws ArithmeticException.
        indexSize = viewList.size();
        postInvalidate();
    }

    public int getIndexSize() {
        return indexSize;
    }

    public void setIndexSize(int indexSize) {
        this.indexSize = indexSize;
    }

    public int getIndexNum() {
        return indexNum;
    }

    public void setIndexNum(int indexNum) {
        this.indexNum = indexNum;
    }

    public int getIndexCurrent() {
        return indexCurrent;
    }

    public void setIndexCurrent(int indexCurrent) {
        this.indexCurrent = indexCurrent;
    }

    public Point[] getWxarray() {
        return wxarray;
    }

    public void setWxarray(Point[] wxarray) {
        this.wxarray = wxarray;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        sliderPaint.setColor(color);
        sliderPaintMax.setColor(color);
    }

    public Paint getSliderPaint() {
        return sliderPaint;
    }

    public void setSliderPaint(Paint sliderPaint) {
        this.sliderPaint = sliderPaint;
    }

    public Paint getSliderPaintMax() {
        return sliderPaintMax;
    }

    public void setSliderPaintMax(Paint sliderPaintMax) {
        this.sliderPaintMax = sliderPaintMax;
    }

    public int getSliderWidth() {
        return sliderWidth;
    }

    public void setSliderWidth(int sliderWidth) {
        this.sliderWidth = sliderWidth;
    }

    public boolean isWidthauto() {
        return widthauto;
    }

    public void setWidthauto(boolean widthauto) {
        this.widthauto = widthauto;
    }

    public float getSliderStartX() {
        return sliderStartX;
    }

    public void setSliderStartX(float sliderStartX) {
        this.sliderStartX = sliderStartX;
    }

    public Runnable getMove() {
        return move;
    }

    public void setMove(Runnable move) {
        this.move = move;
    }

    public Thread getMoveThread() {
        return moveThread;
    }

    public void setMoveThread(Thread moveThread) {
        this.moveThread = moveThread;
    }

    /**
     * Set when moveTo starts the worker and cleared on detach or finalize; the worker checks it on
     * each outer loop round.
     */
    boolean run = false;

    public void onCreate() {

        sliderPaint.setColor(color);
        sliderPaint.setStrokeWidth(2.0f);
        // The copy is taken after color and stroke are set, so the baseline starts out matching
        // the slider; setColor recolours both.
        sliderPaintMax = new Paint(sliderPaint);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (widthauto) {
            // E.g. a 300-pixel view with indexSize 3 gives 100, so the bar for index 2 spans 200
            // to 300.
            sliderWidth = this.getWidth() / indexSize;
        }
        canvas.drawRect(sliderStartX, 0, sliderStartX + sliderWidth, this.getHeight(), sliderPaint);
        // The baseline spans the full width along the bottom pixel row, under the bar.
        canvas.drawRect(0, this.getHeight() - 1, this.getWidth(), this.getHeight(), sliderPaintMax);

    }

    /**
     * Both moveTo and the worker test this reference; volatile makes the null written on detach
     * visible to the worker's loop check.
     */
    volatile Thread moveThread;

    /**
     * Only records the target. The single worker thread starts on the first call and keeps
     * polling until the view leaves the window, so later calls just change indexNum. With fixed
     * width, the slider takes the width of the target view.
     */
    public void moveTo(int indexnum) {
        indexNum = indexnum;
        if (!widthauto) {
            if (viewList != null && indexnum >= 0 && indexnum < viewList.size()) {
                sliderWidth = viewList.get(indexnum).getWidth();
            }
        }
        if (moveThread == null) {
            run = true;
            moveThread = new Thread(move);
            moveThread.start();
        }
    }

    Runnable move = new Runnable() {
        @Override
        public void run() {
            // A worker that is no longer moveThread (the view was detached) ends here.
            while (run && moveThread == Thread.currentThread()) {
                // While the target is out of range or already reached there is nothing to do, so
                // the worker polls every 100 ms.
                if (indexNum < 0 || indexNum >= indexSize || indexNum == indexCurrent) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The target is read once, so a moveTo during the slide is taken up next round.
                    int target = indexNum;
                    // Slots are taken to start at multiples of sliderWidth; e.g. target 2 with
                    // width 100 gives 200.
                    int targetX = sliderWidth * target;

                    if (sliderStartX < targetX) {
                        // at least one pixel per step, or a short distance never finishes
                        int movnum = Math.max(1, (int) (Math.abs(sliderStartX - targetX) / 20F));
                        // The inner loop checks neither run nor moveThread, so a slide in progress
                        // completes even after the view is detached.
                        while (sliderStartX < targetX) {
                            sliderStartX = sliderStartX + movnum;
                            postInvalidate();
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The last step can overshoot: from 0 to 215 the step is 10, the loop
                        // stops at 220 after 22 steps, and this clamp pulls it back to 215.
                        if (sliderStartX > targetX) {
                            sliderStartX = targetX;
                        }
                    } else if (sliderStartX > targetX) {
                        int movnum = Math.max(1, (int) (Math.abs(sliderStartX - targetX) / 20F));
                        while (sliderStartX > targetX) {
                            sliderStartX = sliderStartX - movnum;
                            postInvalidate();
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (sliderStartX < targetX) {
                            sliderStartX = targetX;
                        }
                    }
                    // One more redraw so the clamped position is shown.
                    postInvalidate();

                    // If moveTo changed indexNum during the slide, the next round finds it differs
                    // from indexCurrent and moves again.
                    indexCurrent = target;
                }
            }
        }
    };


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The worker holds this view, so finalize would never run; the next moveTo starts a new one.
        run = false;
        if (moveThread != null) {
            // interrupt wakes the worker from its sleep; the exception is printed, and once any
            // slide in progress has finished the loop check ends it.
            moveThread.interrupt();
            moveThread = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Same stop steps as onDetachedFromWindow.
        super.finalize();
        run = false;
        if (moveThread != null) {
            moveThread.interrupt();
            moveThread = null;
        }
    }
}
