/*
 * A ButtonFlat with a filled rectangle background. It applies the rectangle colours only where the
 * layout gave none.
 */
package materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

import com.pridato.library_main.R;

/**
 * Filled rectangular button; its colours are the layout's android:background and
 * android:textColor, or the defaults.
 */
public class ButtonRectangle extends ButtonFlat {

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundResource(R.color.base_button_rectangle);
        }
        // ButtonFlat has already set its own default text colour, so only the raw layout attribute
        // can tell whether the layout chose a colour.
        if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
            getTextView().setTextColor(getResources().getColor(R.color.base_button_rectangle_text));
        }
    }

    public void setText(String text) {
        getTextView().setText(text);
    }
}
