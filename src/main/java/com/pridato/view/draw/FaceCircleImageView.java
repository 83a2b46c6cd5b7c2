/*
 * Shows an image clipped to a circle or a rounded square, optionally with a transparent border
 * ring and a numbered badge in the top-right corner. Callers choose the shape with setShowAsCircle
 * or setShowcorner and the badge with setShowCircle, setTextnum and setR, and onDraw reads these
 * fields on each pass. Each shape is drawn in three stages: a white fill and a clip, then the
 * ImageView's own drawing, then a stroke with a CLEAR paint that erases a ring. The static
 * getRoundedCornerBitmap rounds the corners of a bitmap directly, without a view.
 */
package com.pridato.view.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

@SuppressLint("DrawAllocation")
public class FaceCircleImageView extends ImageView {

    private Paint bgPaint;
    private Paint borderPaint;

    private Bitmap bitmap;

    /**
     * Corner radius of the rounded-square mode; no setter changes it, so it stays 10.
     */
    private  float cornerR=10;//圆角的弧度
    /**
     * Radius of the badge circle; onCreate also copies it into the badge text size.
     */
    private   float r=10;
    /**
     * Width of the CLEAR ring, and the gap between the badge's white outer circle and its red
     * inner one.
     */
    private   float border=1;

    private boolean showCircle = false;
    private boolean showAsCircle = false;
    private boolean showcorner = false;
    private String textnum = "";
    private Paint circlebgPaint;
    private Paint circleborderPaint;
    private Paint circletext;
    private float textSize = 12;


    public FaceCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmap = Bitmap.createBitmap(270, 270, Bitmap.Config.ALPHA_8);

        bgPaint = new Paint();
        borderPaint  = new Paint();
        // onCreate replaces bgPaint with a fresh white paint but keeps this borderPaint and
        // configures it in place.
        onCreate();
    }

    public FaceCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bitmap = Bitmap.createBitmap(270, 270, Bitmap.Config.ALPHA_8);
        bgPaint = new Paint();
        borderPaint  = new Paint();

        onCreate();
    }

    public FaceCircleImageView(Context context) {
        super(context);
        bitmap = Bitmap.createBitmap(270, 270, Bitmap.Config.ALPHA_8);

        bgPaint = new Paint();
        borderPaint  = new Paint();
        onCreate();
    }


    public Bitmap getBitmap() {

        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    public boolean isShowcorner() {
        return showcorner;
    }

    public void setShowcorner(boolean showcorner) {
        this.showcorner = showcorner;
        // Clearing showAsCircle keeps the two clip modes apart when corner mode is chosen;
        // setShowAsCircle does not clear showcorner in turn.
        showAsCircle = false;
        postInvalidate();
    }


    public Paint getBgPaint() {
        return bgPaint;
    }

    public void setBgPaint(Paint bgPaint) {
        this.bgPaint = bgPaint;
    }

    public Paint getborderPaint() {
        return borderPaint;
    }

    public void setborderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    public Paint getCircletext() {
        return circletext;
    }

    public void setCircletext(Paint circletext) {
        this.circletext = circletext;
    }

    public String getTextnum() {

        return textnum;
    }

    public void setTextnum(String textnum) {
        this.textnum = textnum;
    }

    public Paint getCirclebgPaint() {
        return circlebgPaint;
    }

    public void setCirclebgPaint(Paint circlebgPaint) {
        this.circlebgPaint = circlebgPaint;
        postInvalidate();
    }

    public Paint getCircleborderPaint() {
        return circleborderPaint;
    }

    public void setCircleborderPaint(Paint circleborderPaint) {
        this.circleborderPaint = circleborderPaint;
        postInvalidate();
    }

    public float getR() {
        return r;
    }

    public void setR(float r) {
        this.r = r;
        postInvalidate();
    }

    public float getBorder() {
        return border;
    }

    public void setBorder(float border) {
        this.border = border;
        // The width also shapes the badge, whose red circle has radius r minus border.
        borderPaint.setStrokeWidth(border);
        postInvalidate();
    }

    public boolean isShowCircle() {
        return showCircle;
    }

    public void setShowCircle(boolean showCircle) {
        this.showCircle = showCircle;
        postInvalidate();
    }

    @SuppressLint("NewApi")
    private void onCreate() {
        circlebgPaint = new Paint();
        circlebgPaint.setColor(0xffe60012);
        circlebgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlebgPaint.setAntiAlias(true);

        circleborderPaint = new Paint();
        circleborderPaint.setColor(0xffffffff);
        circleborderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circleborderPaint.setAntiAlias(true);

        circletext = new Paint();
        circletext.setColor(0xffffffff);
        circletext.setStyle(Paint.Style.FILL_AND_STROKE);
        circletext.setAntiAlias(true);
        // The text size is copied from r only here, so a later setR resizes the badge circle but
        // not its text.
        textSize = r;
        circletext.setTextSize(textSize);
        circletext.setTextAlign(Paint.Align.CENTER);
        //设计等宽文字（每个字符收到的空间一样）
        circletext.setTypeface(Typeface.MONOSPACE);

        bgPaint = new Paint();

        bgPaint.setColor(0xffffffff);
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setAntiAlias(true);

        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(border);
        borderPaint.setStyle(Paint.Style.STROKE);
        // CLEAR erases the pixels under the stroke, so the border shows as a transparent ring. The
        // width is taken from border here and again by setBorder.
        borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }


    @SuppressLint({"DrawAllocation", "NewApi"})
    @Override
    protected void onDraw(Canvas canvas) {
        if (showcorner) {
            // The filter turns on anti-aliasing and bitmap filtering for everything drawn on this
            // canvas, including the image drawn by super.onDraw.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Path clipPath = new Path();
            int w = this.getWidth();
            int h = this.getHeight();
            // The square takes the shorter side and sits at the top-left; e.g. a 120x80 view gets
            // an 80x80 square at (0,0).
            if(w>h){w=h;}
            clipPath.addRoundRect(new RectF(0, 0, w, w), cornerR, cornerR, Path.Direction.CW);
            // The white fill under the clip backs any transparent parts of the image inside the
            // shape.
            canvas.drawPath(clipPath, bgPaint);

            // With no save around it, this clip stays in force for the rest of the pass, including
            // the border stroke.
            canvas.clipPath(clipPath);

        } else if (showAsCircle) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Path clipPath = new Path();
            int w = this.getWidth();
            int h = this.getHeight();
            // This local r shadows the badge radius field and holds half the shorter side; e.g.
            // 200x100 gives radius 50 centred at (100, 50).
            int r = w >> 1;
            if (w > h) {
                r = h>>1;
            }
            clipPath.addCircle(w >> 1, h >> 1, r, Path.Direction.CW);
            canvas.drawPath(clipPath, bgPaint);
            // save pairs with the restore after the border ring, so the clip is lifted before the
            // badge is drawn.
            canvas.save();
            canvas.clipPath(clipPath);
        }


        super.onDraw(canvas);

        if (showAsCircle) {
            int w = this.getWidth();
            int h = this.getHeight();
            int r = w >> 1;
            if (w > h) {
                r = h >> 1;
            }
            // The stroke is centred on the circle's edge, and with the clip still active only its
            // inner half erases pixels.
            canvas.drawCircle(w >> 1, h >> 1, r, borderPaint);
            canvas.restore();
        }

        if(showcorner){
            int w=this.getWidth();
            int h=this.getHeight();
            if(w>h){w=h;}
            canvas.drawRoundRect(new RectF(0, 0, w, w), cornerR, cornerR, borderPaint);
        }
        if (showCircle) {

            // The badge's centre is r in from the top and right edges; the white circle goes first
            // and the red one, smaller by border, over it, leaving a white rim.
            canvas.drawCircle(this.getWidth() - r, r, r, circleborderPaint);
            canvas.drawCircle(this.getWidth() - r, r, r - border, circlebgPaint);
            // The baseline is 2r minus r/2 in integer steps; with r = 10 that is 20 - 5 = 15,
            // which puts size-10 text roughly in the middle of the circle.
            canvas.drawText(textnum, this.getWidth() - r, ((int) r << 1) - ((int) r >> 1), circletext);

        }

    }

    public boolean isShowAsCircle() {
        return showAsCircle;
    }

    public void setShowAsCircle(boolean showAsCircle) {
        // Unlike the other shape setters this one does not call postInvalidate, so the change
        // shows on the next redraw.
        this.showAsCircle = showAsCircle;
    }

    @SuppressLint("NewApi")
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx,float roundPy) {
        // A null input becomes a blank 240x240 alpha-only bitmap, so a bitmap of that size is
        // still returned.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ALPHA_8);
            Log.v("bitmap", "null");
        }

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null) Log.v("output", "null");
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(),bitmap.getHeight());
        final RectF rectF = new RectF(rect);


        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The red rounded rectangle serves only as a mask; its coverage matters to the next step,
        // not its colour.
        canvas.drawRoundRect(rectF, roundPx, roundPy, paint);

        // SRC_IN keeps the source pixels only where the mask is opaque, so the corners outside the
        // rounded rectangle stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

}
