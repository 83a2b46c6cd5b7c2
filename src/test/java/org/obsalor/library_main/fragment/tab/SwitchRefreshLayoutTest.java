package org.obsalor.library_main.fragment.tab;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.pridato.library_main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchRefreshLayoutTest {

    @Test
    public void switchedOffLayoutSwallowsTouches() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_tab_list, null);
        SwitchRefreshLayout layout = (SwitchRefreshLayout) root.findViewById(R.id.swipe_container);
        assertTrue(layout.getSwitchState());

        layout.setSwitch(false);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(layout.onTouchEvent(down));
        assertFalse(layout.getSwitchState());
    }
}
