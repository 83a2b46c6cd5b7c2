/*
 * Robolectric tests of picture widgets. LoadBitmapLayout builds a row of thumbnails around an add
 * button, and a tap on a thumbnail removes it together with its path and id. Also covered are the
 * crop screen and PictureBox's file writing, and EditUploadBitmapManager, which tracks pictures
 * embedded in an EditText's text. Pictures are small PNG files that picture() writes under the
 * activity's cache directory. URL pictures are placed in the image loader's own cache files so no
 * network is needed.
 */
package com.pridato.layout;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridato.tools.EditUploadBitmapManager;

import org.elnetra.utils.imageloader.ImageLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obsalor.library_main.widget.camera.DragImageView;
import org.obsalor.library_main.widget.camera.PictureBox;
import org.obsalor.library_main.widget.camera.PictureProcess;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L12: thumbnails of picked or uploaded pictures, the crop screen and pictures inside an edit box. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PictureToolsTest {

    /**
     * JUnit makes a new instance per test, so each test starts with its own fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Writes a 40×30 PNG to the file, creating missing parent folders such as "pics", and returns
     * the same file.
     */
    private static File picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * The row starts with only the add button and becomes the activity's content, so it is
     * attached to a window as in the app.
     */
    private LinearLayout row(ImageView add) {
        LinearLayout row = new LinearLayout(activity);
        row.addView(add);
        activity.setContentView(row);
        return row;
    }

    @Test
    public void uploadedPicturesListTheirUrlsAndATapDeletesOne() throws IOException {
        String path = picture(new File(activity.getCacheDir(), "a.png")).getPath();
        ImageView add = new ImageView(activity);
        LinearLayout row = row(add);
        LoadBitmapLayout thumbs = new LoadBitmapLayout(activity, row, add);
        final String[] events = new String[2];
        thumbs.setAddBitmapOnClickListener(new LoadBitmapLayout.AddBitmapOnClickListener() {
            @Override
            public void add(Context context) {
                events[0] = "add";
            }
        });
        LoadBitmapLayout.DelImageUrlListener deleted = new LoadBitmapLayout.DelImageUrlListener() {
            @Override
            public void delImageUrl(String urlid) {
                events[1] = urlid;
            }
        };
        // The add button's click reaches the AddBitmapOnClickListener, recorded in events[0].
        add.performClick();
        // Each thumbnail carries a local path, a URL and an id; getBitpath lists the URLs and
        // getUrlId the ids.
        thumbs.addImageView1(path, "http://img/1.jpg", "1", deleted);
        thumbs.addImageView1(path, "http://img/2.jpg", "2", deleted);
        assertEquals(Arrays.asList("http://img/1.jpg", "http://img/2.jpg"), thumbs.getBitpath());

        // Child 1 is the thumbnail with id "1"; tapping it reports that id and drops its URL, id
        // and view, leaving the add button and one thumbnail.
        row.getChildAt(1).performClick();
        assertEquals(Arrays.asList("add", "1"), Arrays.asList(events));
        assertEquals(Arrays.asList("http://img/2.jpg"), thumbs.getBitpath());
        assertEquals(Arrays.asList("2"), thumbs.getUrlId());
        assertEquals(2, row.getChildCount());
    }

    @Test
    public void picturesWithoutAPathKeepTheOthersPathsInPlace() {
        ImageView add = new ImageView(activity);
        LinearLayout row = row(add);
        LoadBitmapLayout thumbs = new LoadBitmapLayout(activity, row, add);
        Bitmap bit = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        thumbs.addBitmap(bit, "a.png");
        ImageView b = new ImageView(activity);
        thumbs.addImageView(b, "b.png");
        // Entries with a null path are allowed and show as null in getBitpath without shifting the
        // other entries.
        thumbs.addBitmap(bit, null);
        thumbs.addImageView(new ImageView(activity), (String) null);
        thumbs.addImageView(new ImageView(activity));
        // Tapping b removes "b.png", leaving getBitpath with nulls for the pathless entries and
        // "a.png" third.
        b.performClick();
        assertEquals(Arrays.asList(null, null, "a.png", null), thumbs.getBitpath());
        // Three more taps, at child indexes 1, 1 and 2, remove the three pathless thumbnails, so
        // only "a.png" and the add button remain.
        row.getChildAt(1).performClick();
        row.getChildAt(1).performClick();
        row.getChildAt(2).performClick();
        assertEquals(Arrays.asList("a.png"), thumbs.getBitpath());
        assertEquals(2, row.getChildCount());
    }

    /**
     * Polls for up to 5 s for a drawable, running main-looper work so the loader's posted result
     * can be set; it returns quietly on timeout.
     */
    private void waitFor(ImageView view) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (view.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void urlPicturesKeepTheOrderOfTheirThumbnails() throws Exception {
        ImageLoader loader = ImageLoader.createImageLoader(activity);
        String a = "http://img.shop.example/order-a.png", b = "http://img.shop.example/order-b.png";
        // getFileForUrl gives the cache file the loader reads for a URL, so writing a picture
        // there lets the URL resolve without a download.
        String fileA = picture(loader.getFileForUrl(a)).getAbsolutePath();
        String fileB = picture(loader.getFileForUrl(b)).getAbsolutePath();
        ImageView seen = new ImageView(activity);
        // Shown and awaited once so b is held in the loader's memory before the thumbnails are
        // added.
        loader.displayImage(b, seen, 0);
        waitFor(seen);
        ImageView add = new ImageView(activity);
        LinearLayout row = row(add);
        LoadBitmapLayout thumbs = new LoadBitmapLayout(activity, row, add);
        // b is already in memory, so its picture shows before a's.
        thumbs.addImageViewByUrl(a);
        thumbs.addImageViewByUrl(b);
        waitFor((ImageView) row.getChildAt(1));
        // Paths follow the order of the addImageViewByUrl calls, a then b, not the order the
        // pictures arrived, and they are the cache file paths.
        assertEquals(Arrays.asList(fileA, fileB), thumbs.getBitpath());
        row.getChildAt(1).performClick();
        assertEquals(Arrays.asList(fileB), thumbs.getBitpath());
    }

    @Test
    public void cropScreenHandsBackTheFramedRegionAndCloses() throws IOException {
        final File out = new File(activity.getCacheDir(), "cut.jpg");
        final Bitmap[] cut = new Bitmap[1];
        // A 100×100 bitmap on a crop screen placed over the activity's decor view.
        PictureProcess process = new PictureProcess(activity, activity.getWindow().getDecorView(),
                Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        process.setPictureProcessListener(new PictureProcess.PictureProcessListener() {
            @Override
            public void onSubmitCut(PictureBox box, DragImageView image) {
                // The callback cuts the framed region and writes it to out, so the test can check
                // both the bitmap and the file.
                cut[0] = box.cutPicture();
                box.writeCutPicture(out);
            }
        });
        process.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's submit button is found through the activity because the screen sits in its
        // decor view.
        activity.findViewById(com.pridato.library_main.R.id.widget_photo_process_submit).performClick();
        // A fresh PictureBox gives the default frame size, which the cut bitmap must match.
        PictureBox box = new PictureBox(activity);
        assertEquals(box.getMoveRegionWidth(), cut[0].getWidth());
        assertEquals(box.getMoveRegionHeight(), cut[0].getHeight());
        assertTrue(out.length() > 0);
        // After submit, the screen's views are gone from the activity.
        assertNull(activity.findViewById(com.pridato.library_main.R.id.widget_photo_process_submit));
    }

    @Test
    public void cutPictureWriteTellsWhenTheFileCannotBeWritten() {
        PictureBox box = new PictureBox(activity);
        Bitmap cut = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        File dest = new File(activity.getCacheDir(), "cut.jpg");
        assertTrue(box.writeCutPicture(dest, cut));
        // The target's parent is a regular file, so the write fails and writeCutPicture reports
        // false rather than throwing.
        assertFalse(box.writeCutPicture(new File(dest, "inside-a-file.jpg"), cut));
    }

    @Test
    public void editBoxListsOnlyThePicturesStillInItsText() throws IOException {
        String a = picture(new File(activity.getCacheDir(), "pics/a.png")).getPath();
        String b = picture(new File(activity.getCacheDir(), "pics/b.png")).getPath();
        EditText edit = new EditText(activity);
        edit.setText("look:");
        // The caret sits after the 5 characters of "look:", so a's picture goes there and b's goes
        // at the end.
        edit.setSelection(5);
        EditUploadBitmapManager manager = new EditUploadBitmapManager(edit);
        manager.addbitmaplnBySize(a);
        edit.setSelection(edit.length());
        manager.addbitmaplnBySize(b);
        assertEquals(Arrays.asList(a, b), manager.getbitmapPathList());

        String text = edit.getText().toString();
        int start = text.indexOf("#--images-a.png--#");
        // Deleting a's marker from the text drops a from the list, which reflects only the markers
        // still present.
        edit.getText().delete(start, start + "#--images-a.png--#".length());
        assertEquals(Arrays.asList(b), manager.getbitmapPathList());
        // formartString turns the remaining marker for b into the placeholder shown, on its own
        // line after "look:".
        assertEquals("look:\n\n\n{图片}\n", EditUploadBitmapManager.formartString(edit.getText().toString()));
    }
}
