/*
 * Shows the number dialog on a bare activity and checks three things: its picker starts at 4, the
 * sure button passes the picked value to the completeData callback, and the dialog closes
 * afterwards.
 */
package numberpicker.datetimelibrary;

import android.app.Activity;
import android.app.Application;

import com.pridato.library_main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** L10: the number dialog hands the picked number to its caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberselectSystemTest {

    @Test
    public void sureGivesPickedNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback store its result. -1 would remain if the
        // callback never ran.
        final int[] got = {-1};
        NumberselectSystem dialog = new NumberselectSystem(activity, "数量", "确定", new NumberselectSystem.completeData() {
            @Override
            public void completeData(int num) {
                got[0] = num;
            }
        });
        dialog.show();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
        // The dialog opens with 4 preset, before the test changes the value.
        assertEquals(4, picker.getValue());
        picker.setValue(7);
        dialog.findViewById(R.id.btn_datetime_sure).performClick();
        assertEquals(7, got[0]);
        assertFalse(dialog.isShowing());
    }
}
