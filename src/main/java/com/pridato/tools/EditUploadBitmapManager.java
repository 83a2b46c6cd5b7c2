/*
 * Inserts pictures loaded from file paths into an EditText as ImageSpans laid over placeholder
 * text, and keeps a list pairing each path with its span so the paths can be collected later. The
 * three add methods and formatTextByUrl follow the same steps: decode a scaled-down bitmap with
 * getDecodeBitmap, wrap it in a span over a text token, put the token into the Editable, and
 * append a path/span record to itemlist. getbitmapPathList first runs upLoadCheck, which drops
 * records whose span is no longer in the text, so pictures the user deleted are not reported.
 * formartString turns "#--images-...--#" tokens into a short readable placeholder.
 */
package com.pridato.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑图片的管理器
 */
public class EditUploadBitmapManager {
    /**
     * 待处理的图片路径
     */
    public final static String KEY_PATH = "path";
    /**
     * 图片span的键
     */
    public final static String KEY_SPANNED = "spanned";
    /**
     * 编辑图片的管理
     */
    List<Map<String, Object>> itemlist = new ArrayList<Map<String, Object>>();
    /**
     * 编辑框的view对象
     */
    EditText editText;

    /**
     * 构造方法
     *
     * @param editText 编辑框的view对象
     */
    public EditUploadBitmapManager(EditText editText) {
        // The editor must be set before any add, check or format call, because each of them reads
        // its Editable directly.
        this.editText = editText;
    }

    /**
     * 添加图片到编辑框
     */
    public void addbitmap(String bitpath) {
        // 加载图片
        if (bitpath != null) {
            // 添加编辑框
            int cursor = editText.getSelectionStart();
            // The insert position is the selection start read above; insert adds the token there
            // and leaves any selected text in place.
            Editable editable = editText.getText();
            // The full path is the span's underlying text, so editable.toString() still contains
            // the whole path where the picture is drawn.
            SpannableString spannableString = new SpannableString(bitpath);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(
                    getDecodeBitmap(bitpath));
            // Bounds at the bitmap's intrinsic size let the span draw the picture at its decoded
            // size; without bounds the drawable would have zero size.
            bitmapDrawable.setBounds(0, 0,
                    bitmapDrawable.getIntrinsicWidth(),
                    bitmapDrawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(bitmapDrawable);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the picture out of
            // the span, so the span covers only the token.
            spannableString.setSpan(imageSpan, 0, bitpath.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editable.insert(cursor, spannableString);
            // 添加记录列表
            Map<String, Object> item = new HashMap<String, Object>();
            // The record keeps the span object itself so that upLoadCheck can later ask the
            // Editable whether this exact span is still attached.
            item.put(KEY_PATH, bitpath);
            item.put(KEY_SPANNED, imageSpan);
            itemlist.add(item);
        }
    }

    /**
     * 添加图片到编辑框 自动换行
     */
    public void addbitmapln(String bitpath) {
        // 加载图片
        if (bitpath != null) {
            // 添加编辑框
            int cursor = editText.getSelectionStart();
            Editable editable = editText.getText();
            SpannableString spannableString = new SpannableString(bitpath);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(
                    getDecodeBitmap(bitpath));
            bitmapDrawable.setBounds(0, 0,
                    bitmapDrawable.getIntrinsicWidth(),
                    bitmapDrawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(bitmapDrawable);
            spannableString.setSpan(imageSpan, 0, bitpath.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // All three inserts use the same cursor, so each one lands before the previous one and
            // the first newline ends up last; "ab|cd" becomes "ab\n<image>\ncd".
            editable.insert(cursor, "\n");
            editable.insert(cursor, spannableString);
            editable.insert(cursor, "\n");
            // 添加记录列表
            Map<String, Object> item = new HashMap<String, Object>();
            item.put(KEY_PATH, bitpath);
            item.put(KEY_SPANNED, imageSpan);
            itemlist.add(item);
        }
    }

    /**
     * 添加图片到编辑框 自动换行
     */
    public void addbitmaplnBySize(String bitpath) {
        // 加载图片
        if (bitpath != null) {
            // 取文件名
            String bitsigname = "#--images-"
                    + EditUploadBitmapManager.getFileNameBySuffix(bitpath)
                    + "--#";
            // 添加编辑框
            int cursor = editText.getSelectionStart();
            Editable editable = editText.getText();
            // Here the span covers a short token instead of the full path: "/sdcard/p/a.jpg" gives
            // "#--images-a.jpg--#". A path with no '/' yields a null file name, and string
            // concatenation then gives "#--images-null--#".
            SpannableString spannableString = new SpannableString(bitsigname);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(
                    getDecodeBitmap(bitpath));
            bitmapDrawable.setBounds(0, 0,
                    bitmapDrawable.getIntrinsicWidth(),
                    bitmapDrawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(bitmapDrawable);
            spannableString.setSpan(imageSpan, 0, bitsigname.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editable.insert(cursor, "\n");
            editable.insert(cursor, spannableString);
            editable.insert(cursor, "\n");
            // 添加记录列表
            Map<String, Object> item = new HashMap<String, Object>();
            // The full path is recorded, not the token, so getbitmapPathList returns the full
            // path.
            item.put(KEY_PATH, bitpath);
            item.put(KEY_SPANNED, imageSpan);
            itemlist.add(item);
        }
    }

    /**
     * 从一个字符串中返回文件名称，去掉后缀
     */
    public static String getFileName(String pathandname) {
        // For "/sdcard/p/a.jpg" the last '/' is at 9 and the last '.' is at 11, so substring(10,
        // 11) gives "a". The method returns null when either character is missing.
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.lastIndexOf(".");
        if (start != -1 && end != -1) {
            return pathandname.substring(start + 1, end);
        } else {
            return null;
        }
    }

    /**
     * 返回带后缀的文件名称
     */
    public static final String getFileNameBySuffix(String pathandname) {
        // Returns everything after the last '/': "/sdcard/p/a.jpg" gives "a.jpg", a path ending in
        // '/' gives an empty string, and a path with no '/' gives null.
        int start = pathandname.lastIndexOf("/");
        if (start != -1) {
            return pathandname.substring(start + 1);
        } else {
            return null;
        }
    }

    /**
     * 上传前的检查 处理已经失效的图片
     */
    public void upLoadCheck() {
        Editable editable = editText.getText();
        for (int i = 0; i < itemlist.size(); i++) {
            if (i <= -1) {
                break;
            }
            Object imagespan = itemlist.get(i).get(KEY_SPANNED);
            // getSpanStart returns -1 for a span that is no longer attached to the text, which
            // happens once the user deletes the picture's token. Such records are removed.
            int spstart = editable.getSpanStart(imagespan);
            if (spstart < 0) {
                itemlist.remove(i);
                // Stepping back by one keeps the element that shifted into slot i from being
                // skipped on the next pass.
                i--;
            }
        }
    }

    /**
     * 将检索的文本字符串 替换为图片 返回false 说明图片列表为空
     */
    public boolean formatTextByUrl(ArrayList<String> bitpath,
                                   ArrayList<String> signname) {
        // Only a null path list returns false. An empty list, or one where no token matches, still
        // returns true.
        if (bitpath == null) {
            return false;
        } else {
            // 遍历所有的图片
            Editable editable = editText.getText();
            // signname is read at the same index as bitpath, so it must hold at least as many
            // entries.
            for (int i = 0; i < bitpath.size(); i++) {
                // 取文本字符串
                String text = editable.toString();
                // 图片路径
                String bitpathname = bitpath.get(i);
                // 取文件名
                String bitsigname = "#--images-"
                        + EditUploadBitmapManager
                        .getFileNameBySuffix(bitpathname) + "--#";
                // 得到用于检索的标示
                String bitsign = "#--images-" + signname.get(i) + "--#";
                // 检索图片标示
                int start = text.indexOf(bitsign);
                // The text is read again on every pass because each replace changes it. Only the
                // first occurrence of each searched token is replaced, and a token that is not
                // found is skipped without a record.
                if (start >= 0) {
                    // 存在的话，替换为当前的地图片
                    SpannableString spannableString = new SpannableString(
                            bitsigname);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(
                            getDecodeBitmap(bitpathname));
                    bitmapDrawable.setBounds(0, 0,
                            bitmapDrawable.getIntrinsicWidth(),
                            bitmapDrawable.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(bitmapDrawable);
                    spannableString.setSpan(imageSpan, 0, bitsigname.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The searched token, built from signname, is swapped for a new token built
                    // from the local file name, so the marker text can change length while the new
                    // span covers all of it.
                    editable.replace(start, start + bitsign.length(),
                            spannableString);
                    // 添加记录列表
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put(KEY_PATH, bitpathname);
                    item.put(KEY_SPANNED, imageSpan);
                    itemlist.add(item);
                }
            }
            return true;
        }
    }

    /**
     * 缩放图片
     *
     * @param srcPath 路径
     */
    public static final Bitmap getDecodeBitmap(String srcPath) {
        // The first decode with inJustDecodeBounds reads only the image size into
        // outWidth/outHeight and returns no pixels. The second decode below produces the scaled
        // bitmap.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opt);
        int w = opt.outWidth;
        int h = opt.outHeight;
        // 缩放比例
        int decodesize = 1;
        int Min = 480;
        int Max = 800;
        // Landscape images wider than 480 are reduced by width/480, and portrait images taller
        // than 800 by height/800, using integer division. For example, 1920x1080 gives 1920/480 =
        // 4 and 1080x1920 gives 1920/800 = 2. Square images keep a sample size of 1 whatever their
        // size.
        if (w > h && w > Min) {
            decodesize = w / Min;
        } else if (w < h && h > Max) {
            decodesize = h / Max;
        }
        opt.inSampleSize = decodesize;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inJustDecodeBounds = false;
        // Returns whatever decodeFile returns, which is null for a file it cannot decode. The
        // callers pass this result straight to BitmapDrawable.
        Bitmap srcbitmap = BitmapFactory.decodeFile(srcPath, opt);
        return srcbitmap;
    }

    /**
     * 将适配器中的图片标识转化为字符串说明
     */
    public static String formartString(String sourceStr) {
        // For example, "hi#--images-a.jpg--#!" becomes "hi{图片}!". Each pass replaces the text from
        // the first opening marker through the first closing marker ("+ 3" covers the three
        // characters of "--#") and then searches again. The loop stops when no opening marker is
        // left or the computed end falls before it.
        StringBuffer sb = new StringBuffer(sourceStr);
        int start = sb.indexOf("#--images-");
        int end = sb.indexOf("--#") + 3;
        while (start >= 0 && end >= start) {
            sb.replace(start, end, "{图片}");
            start = sb.indexOf("#--images-");
            end = sb.indexOf("--#") + 3;
        }
        return sb.toString();
    }

    /**
     * 取得图片路径的list
     */
    public ArrayList<String> getbitmapPathList() {
        // Pruning first leaves out paths of pictures deleted from the text. The returned order
        // follows the order in which records were added.
        upLoadCheck();
        ArrayList<String> imagelist = new ArrayList<String>();
        for (int i = 0; i < itemlist.size(); i++) {
            String values = (String) itemlist.get(i).get(KEY_PATH);
            imagelist.add(values);
        }
        return imagelist;
    }

    /**
     * 取得编辑框的对象
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * 设置编辑框的对象
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

}
