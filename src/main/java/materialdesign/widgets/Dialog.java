/*
 * A titleless dialog that fills the library's message layout with a title and a message. The
 * accept button always closes it and then calls any listener set with
 * setOnAcceptButtonClickListener.
 */
package materialdesign.widgets;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pridato.library_main.R;

/**
 * Message dialog with a title and an accept button; the accept button closes the dialog and then
 * runs its listener.
 */
public class Dialog extends android.app.Dialog {

    /**
     * Null means the accept button only closes the dialog.
     */
    private View.OnClickListener onAcceptButtonClickListener;

    public Dialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_dialog_message);
        ((TextView) findViewById(R.id.base_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.base_dialog_message)).setText(message);
        findViewById(R.id.base_dialog_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already dismissed when the listener runs.
                dismiss();
                if (onAcceptButtonClickListener != null) {
                    onAcceptButtonClickListener.onClick(v);
                }
            }
        });
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener onAcceptButtonClickListener) {
        this.onAcceptButtonClickListener = onAcceptButtonClickListener;
    }
}
