package org.obsalor.library_main.widget.dialog;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pridato.library_main.R;

import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.obsalor.library_main.activity.BaseActvity;

/**
 * Camera / album / cancel panel. The picture's path reaches the fragment's doAfterGetBitPath;
 * the fragment closes the panel then.
 */
public class UploadDialog extends EffectDialog {

    private UpLoadingBitmapFragment mFragment;

    public UploadDialog(BaseActvity baseActvity, UpLoadingBitmapFragment fragment) {
        super(baseActvity);
        mFragment = fragment;
    }

    @Override
    protected void onPaddingFrame(FrameLayout frame) {
        frame.addView(LayoutInflater.from(baseActvity).inflate(R.layout.base_dialog_upload, frame, false));
        frame.findViewById(R.id.base_upload_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.startCameraForBitmap();
            }
        });
        frame.findViewById(R.id.base_upload_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.startAlbumForBitmap();
            }
        });
        frame.findViewById(R.id.base_upload_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    protected int getDipH() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170,
                getContext().getResources().getDisplayMetrics());
    }
}
