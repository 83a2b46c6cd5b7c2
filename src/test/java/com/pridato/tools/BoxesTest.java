/*
 * Robolectric tests that open each popup box on an activity, press its buttons by id, and check
 * the callback value and that the popup closed. shown() fetches the latest popup Robolectric
 * recorded. window() checks that the popup's root layout parameters carry the activity's window
 * token.
 */
package com.pridato.tools;

import android.app.Activity;
import android.app.Application;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pridato.layout.UpLoadBitmapBox;
import com.pridato.library_main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L10: the confirm, input, select and upload boxes as callers use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoxesTest {

    /**
     * JUnit makes a new instance per test, so each test starts with its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each test opens one box at a time, so the latest popup is the box under test.
     */
    private PopupWindow shown() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The popup's window as added to the window manager; a device refuses one without the activity's token. */
    private WindowManager.LayoutParams window() {
        // The root view of the popup's content is its window's root, whose layout parameters are
        // the WindowManager parameters the popup was added with.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) shown().getContentView().getRootView().getLayoutParams();
        assertNotNull(params.token);
        assertEquals(activity.getWindow().getDecorView().getWindowToken(), params.token);
        return params;
    }

    @Test
    public void msgBoxConfirms() {
        // One-element arrays let the anonymous callbacks write their results.
        final boolean[] ok = {false};
        MsgBox box = new MsgBox(activity, "删除?", new MsgBox.OnClickOKListener() {
            @Override
            public void doOK() {
                ok[0] = true;
            }
        });
        box.show();
        PopupWindow popup = shown();
        assertTrue(popup.isShowing());
        // shown over its own unattached view, the popup still gets the activity's window token
        window();
        ((Button) popup.getContentView().findViewById(R.id.button_delete_ok)).performClick();
        assertTrue(ok[0]);
        assertFalse(popup.isShowing());
    }

    @Test
    public void msgSelectBoxReturnsPickedIndex() {
        // Starts at -2 so a callback that never runs cannot pass as index 1.
        final int[] picked = {-2};
        new MsgSelectBox(activity, "性别", Arrays.asList("男", "女"), new MsgSelectBox.OnClickSelectOKListener() {
            @Override
            public void doOK(int selectIndex) {
                picked[0] = selectIndex;
            }
        }, null).show();
        RadioGroup group = (RadioGroup) shown().getContentView().findViewById(R.id.radioGroup1);
        ((RadioButton) group.getChildAt(1)).performClick();
        shown().getContentView().findViewById(R.id.button_delete_ok).performClick();
        assertEquals(1, picked[0]);
    }

    @Test
    public void msgEditBoxReturnsEnteredText() {
        final String[] text = {null};
        MsgEditBox box = new MsgEditBox(activity, "昵称", "请输入", new MsgEditBox.OnClickOKListener() {
            @Override
            public void doOK(String str) {
                text[0] = str;
            }
        });
        // the window that shows has the box's settings
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, window().softInputMode);
        ((EditText) shown().getContentView().findViewById(R.id.editText_edittext_popwindow)).setText("小明");
        shown().getContentView().findViewById(R.id.button_edittext_popwindow_ok).performClick();
        assertEquals("小明", text[0]);
        // getKeywords still returns the entered text after OK.
        assertEquals("小明", box.getKeywords());
    }

    @Test
    public void upLoadBitmapBoxAsksForAlbum() {
        final String[] asked = {null};
        UpLoadBitmapBox box = new UpLoadBitmapBox(activity);
        box.setOnClickUploadListener(new UpLoadBitmapBox.OnClickUploadListener() {
            @Override
            public void Cut() {
                asked[0] = "cut";
            }

            @Override
            public void Select() {
                asked[0] = "select";
            }
        });
        box.show();
        // The select button runs Select() and closes the popup.
        shown().getContentView().findViewById(R.id.button_select).performClick();
        assertEquals("select", asked[0]);
        assertFalse(shown().isShowing());
    }
}
