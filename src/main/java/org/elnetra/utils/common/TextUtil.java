/*
 * Sets a TextView's text to a string with one kind of span over part of it: foreground colour,
 * typeface style, URL, strikethrough or underline. Each call builds a new SpannableStringBuilder
 * from the plain string and calls setText, so spans from an earlier call on the same TextView are
 * replaced, not combined. Ranges are character offsets, with start inclusive and end exclusive.
 * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the span.
 */
package org.elnetra.utils.common;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

/**
 * 关于TextView颜色\Style等控制的工具类
 */
public class TextUtil {
    /**
     * 从指定位置到末尾改变文字颜色
     * @param tv            你指定的TextView
     * @param str           目标字符串
     * @param pos           目标位置
     * @param fontcolor int 颜色
     */
    public static void changeTextColor(TextView tv, String str, int pos,
                                       int fontcolor) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ForegroundColorSpan fontspan = new ForegroundColorSpan(fontcolor);
        // Colours from pos to the end, so for "Price: 20" with pos 7 only "20" is coloured. A pos
        // outside 0 to length makes setSpan throw IndexOutOfBoundsException.
        ssb.setSpan(fontspan, pos, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

    public static void changeTextColor(TextView tv, String str, int start, int end,
                                       int fontcolor) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ForegroundColorSpan fontspan = new ForegroundColorSpan(fontcolor);
        // Same as the overload above but stops before end, so start 0 and end 5 on "Hello world"
        // colours "Hello".
        ssb.setSpan(fontspan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

    /**
     * 为部分文字设置字体样式
     *
     * @param tv 你指定的TextView
     * @param str     目标字符串
     * @param start   在目标字符串开始的位置
     * @param end     在目标字符串结束的位置
     * @param stringstyle  typeface
     */
    public static void setStyleSpan(TextView tv, String str, int start, int end,
                                    int stringstyle) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        // stringstyle is passed to StyleSpan, so it takes Typeface style constants such as
        // Typeface.BOLD.
        ssb.setSpan(new StyleSpan(stringstyle), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

    public static void setStyleSpan(TextView tv, String str, int start,
                                    int stringstyle) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ssb.setSpan(new StyleSpan(stringstyle), start, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

    public static void setStyleSpan(TextView tv, String str, int[][] startAndend,
                                    int stringstyle) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        int len = startAndend.length;
        for (int i = 0; i < len; i++) {
            // Each row of startAndend is one {start, end} pair, and all rows get the same style.
            // For example, {{0, 2}, {5, 7}} styles two separate runs. Each row needs at least two
            // entries.
            ssb.setSpan(new StyleSpan(stringstyle), startAndend[i][0],
                    startAndend[i][1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(ssb);
    }

    /**
     * 将部分文字改为链接形式
     *
     * @param tv            你指定的TextView
     * @param str           目标字符串
     * @param start         在目标字符串开始的位置
     * @param end           在目标字符串结束的位置
     * @param stringstyle int typeface
     */
    public static void setUrlSpan(TextView tv, String str, int start, int end,
                                  int stringstyle) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        // 设置文本为可响应超链接样式
        ssb.setSpan(new URLSpan(str.substring(start, end)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

    /**
     * 为部分文字加删除线
     *
     * @param tv      你指定的TextView
     * @param text    要加删除线的文字
     * @param startAt 开始位置
     * @param endAt   结束位置
     */
    public static void setStrikethroughSpan(TextView tv, String text, int startAt, int endAt) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(
                text);
        // startAt and endAt follow the same range rules as the other methods here.
        spannableString.setSpan(new StrikethroughSpan(), startAt, endAt,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    public static void setUnderLineSpan(TextView tv, String text, int startAt, int endAt) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(
                text);
        spannableString.setSpan(new UnderlineSpan(), startAt, endAt,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }
}
