/*
 * Draws a captcha into a new 200x80 bitmap and remembers its text for checking. createBitmap()
 * picks four characters, fills a light grey background, draws each character in its own random
 * dark colour at a slightly random height, then crosses the picture with four random lines. Each
 * call replaces the stored code, so getCode() must be read after the createBitmap() whose picture
 * the user sees.
 */
package com.pridato.wanmao.weight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Captcha picture: each createBitmap() draws a new random 4-character code; getCode() gives the
 * code of the last picture.
 */
public class BPUtil {

    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;

    private Random random = new Random();
    /**
     * Null until the first createBitmap().
     */
    private String code;

    public Bitmap createBitmap() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xee, 0xee, 0xee));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            // Characters start at x = 15, 60, 105 and 150. The baseline is 80 * 0.65 = 52 plus
            // 0..14, so it falls between 52 and 66, and the 48px text stays inside the 80px
            // height.
            canvas.drawText(code.substring(i, i + 1), 15 + i * 45, HEIGHT * 0.65f + random.nextInt(15),
                    paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
                    random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel is below 150, which keeps the text and lines darker than the 0xee
        // background.
        return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
    }
}
