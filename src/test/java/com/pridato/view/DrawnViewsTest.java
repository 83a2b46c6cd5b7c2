/*
 * Robolectric tests of custom-drawn views. Three alphabet index strips, XListViewIndex,
 * ListIndexView and ListIndex, are driven by synthetic touch events. RoundView, layout,
 * FaceCircleImageView and ScrollSliderView are drawn onto bitmap canvases. Drawing is checked
 * through ShadowCanvas's recorded calls or, in tests run in native graphics mode, by reading real
 * pixels. touch() builds each event at the current uptime, and textsDrawn() counts the text calls
 * of one full draw.
 */
package com.pridato.view;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pridato.library_main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import com.pridato.view.draw.FaceCircleImageView;
import com.pridato.view.draw.ScrollSliderView;

import widget.View.RoundView;
import widget.spinner.layout;

import static com.pridato.wanmao.AppRun.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** L13: the index strip over a list, the drawn views and the shadowed spinner layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawnViewsTest {

    /**
     * JUnit makes a new instance per test, so each test starts with its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void indexStripReportsTheTouchedLetter() {
        // One slot per strip for the letter its callback reports.
        final String[] letter = {null, null, null};
        XListViewIndex list = new XListViewIndex(activity);
        list.setChangeIndexListener(new XListViewIndex.ChangeIndexListener() {
            @Override
            public void onChangeShow(String selectStr) {
                letter[0] = selectStr;
            }

            @Override
            public void onAfterShow() {
                letter[0] = "after";
            }
        });
        activity.setContentView(list);
        // Running the layout pass gives the strip its size before getWidth is read.
        shadowOf(Looper.getMainLooper()).idle();
        // before their first draw the strips draw letter i 10 px high, down to y 3 + (i + 1) * 10: y 270 is on "#"
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 5, 270);
        assertEquals("#", letter[0]);
        // A move to x 10, away from the strip, ends the selection and reports onAfterShow.
        touch(list, MotionEvent.ACTION_MOVE, 10, 270);
        assertEquals("after", letter[0]);
        // a lift on the strip lets go too
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 5, 270);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 5, 270);
        assertEquals("after", letter[0]);
        // the always-shown letters only: no highlight, no large letter
        assertEquals(27, textsDrawn(list));
        // The other two strips are never laid out and are touched directly at x 0, yet y 270 must
        // still map to "#".
        ListIndexView view = new ListIndexView(activity);
        view.setChangeIndexListener(selectStr -> letter[1] = selectStr);
        touch(view, MotionEvent.ACTION_DOWN, 0, 270);
        ListIndex strip = new ListIndex(activity);
        strip.setChangIndexListener(selectStr -> letter[2] = selectStr);
        touch(strip, MotionEvent.ACTION_DOWN, 0, 270);
        assertEquals("#", letter[1]);
        assertEquals("#", letter[2]);
    }

    /**
     * Draws the view once onto a bitmap of its size and returns how many text-drawing calls the
     * shadow canvas recorded.
     */
    private static int textsDrawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getTextHistoryCount();
    }

    /**
     * Builds an event with equal down and event times and no meta state, and sends it straight to
     * the view given.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void indexStripsFollowADragAndLetGoOnLift() {
        final String[] letter = {null, null};
        FrameLayout frame = new FrameLayout(activity);
        ListIndexView view = new ListIndexView(activity);
        view.setChangeIndexListener(selectStr -> letter[0] = selectStr);
        frame.addView(view);
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        // through its parent, as a finger reaches it: press on "A", drag to "#", lift there
        touch(frame, MotionEvent.ACTION_DOWN, view.getWidth() - 5, 5);
        touch(frame, MotionEvent.ACTION_MOVE, view.getWidth() - 5, 270);
        assertEquals("#", letter[0]);
        touch(frame, MotionEvent.ACTION_UP, view.getWidth() - 5, 270);
        // ListIndexView draws no text at all once let go, unlike the 27 letters XListViewIndex
        // keeps.
        assertEquals(0, textsDrawn(view));

        ListIndex strip = new ListIndex(activity);
        strip.setChangIndexListener(selectStr -> letter[1] = selectStr);
        activity.setContentView(strip);
        shadowOf(Looper.getMainLooper()).idle();
        // ListIndex, as the content view, is pressed and lifted on y 270: the press reports "#"
        // and afterwards nothing is drawn.
        touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() - 5, 270);
        touch(strip, MotionEvent.ACTION_UP, strip.getWidth() - 5, 270);
        assertEquals("#", letter[1]);
        assertEquals(0, textsDrawn(strip));
    }

    @Test
    public void roundViewDrawsItsCircle() {
        // Red fill with a radius of 10 px.
        RoundView round = new RoundView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.round_color, "#ff0000").addAttribute(R.attr.radius, "10px").build());
        // Bounds of 40×30 place the circle's centre at half of each, (20, 15).
        round.layout(0, 0, 40, 30);
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        round.draw(canvas);
        ShadowCanvas.CirclePaintHistoryEvent circle = shadowOf(canvas).getDrawnCircle(0);
        assertEquals(20f, circle.centerX, 0f);
        assertEquals(15f, circle.centerY, 0f);
        assertEquals(10f, circle.radius, 0f);
        assertEquals(0xffff0000, circle.paint.getColor());
    }

    @Test
    public void spinnerLayoutHasShadowsOnBothSides() {
        layout frame = new layout(activity, Robolectric.buildAttributeSet().build());
        // 12 is the shadow width for both sides together; the pixel test below halves it per side.
        assertEquals(12, frame.getDrawableWidth());
    }

    @Test
    public void faceCircleCutsTheBorderItIsGiven() {
        FaceCircleImageView face = new FaceCircleImageView(activity);
        face.setShowAsCircle(true);
        // A border of 6 must become the stroke width of the first circle drawn.
        face.setBorder(6);
        face.layout(0, 0, 40, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        face.draw(canvas);
        assertEquals(6f, shadowOf(canvas).getDrawnCircle(0).paint.getStrokeWidth(), 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void faceCircleShowsItsBadgeOutsideTheCircle() {
        FaceCircleImageView face = new FaceCircleImageView(activity);
        face.setShowAsCircle(true);
        face.setShowCircle(true);
        face.layout(0, 0, 100, 100);
        // Native mode is needed here because the check reads a real pixel from the bitmap.
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        face.draw(new Canvas(picture));
        // the badge's middle (90, 10) lies outside the round picture
        assertEquals(0xffe60012, picture.getPixel(90, 10));
    }

    @Test
    public void sliderDrawsInTheColourItIsGiven() {
        ScrollSliderView slider = new ScrollSliderView(activity);
        slider.setColor(0xff00ff00);
        slider.layout(0, 0, 200, 10);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 10, Bitmap.Config.ARGB_8888));
        slider.draw(canvas);
        // Both rectangles the slider draws use the colour set above.
        assertEquals(0xff00ff00, shadowOf(canvas).getDrawnRect(0).paint.getColor());
        assertEquals(0xff00ff00, shadowOf(canvas).getDrawnRect(1).paint.getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spinnerLayoutShadowsItsSidesWhereverItSits() {
        layout frame = new layout(activity, Robolectric.buildAttributeSet().build());
        // A 100×40 frame placed away from the origin, so the drawing must not depend on where the
        // view sits.
        frame.layout(50, 20, 150, 60);
        // Half the drawable width per side; the bitmap is the view's 100 px plus both shadows, and
        // translating by one shadow brings the left shadow into the bitmap.
        int shadow = frame.getDrawableWidth() / 2;
        Bitmap picture = Bitmap.createBitmap(100 + 2 * shadow, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.translate(shadow, 0);
        frame.draw(canvas);
        // Reads the middle of each side band at y 5: the left band spans x 0 to shadow, and the
        // right band starts at 100 + shadow.
        assertEquals(0xffbbbbbb, picture.getPixel(shadow / 2, 5));
        assertEquals(0xffbbbbbb, picture.getPixel(100 + shadow + shadow / 2, 5));
    }

    @Test
    public void sliderEndsOnTheLastIndexAskedAndItsWorkerStopsWhenRemoved() {
        ScrollSliderView slider = new ScrollSliderView(activity);
        // A fixed slider width of 100 instead of an automatic one.
        slider.setWidthauto(false);
        slider.setSliderWidth(100);
        activity.setContentView(slider);
        shadowOf(Looper.getMainLooper()).idle();
        slider.moveTo(1);
        // Waits until the slide toward index 1 has begun.
        await(() -> slider.getSliderStartX() > 0);
        // asked back to 0 while still sliding toward 1
        slider.moveTo(0);
        // Both the index and the start x must settle at 0.
        await(() -> slider.getIndexCurrent() == 0 && slider.getSliderStartX() == 0);
        Thread worker = slider.getMoveThread();
        ((ViewGroup) slider.getParent()).removeView(slider);
        await(() -> !worker.isAlive());
    }
}
