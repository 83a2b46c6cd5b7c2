package numberpicker.datetimelibrary;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Number picker of the number select dialog; getInputText gives the number picked.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getInputText() {
        return getValue();
    }
}
