package org.elnetra.utils.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * LoadingFragment that takes a picture from the camera or the album (UploadDialog starts them),
 * copies it into a local file and hands that file's path to doAfterGetBitPath.
 */
public abstract class UpLoadingBitmapFragment extends LoadingFragment {

    private static final int REQUEST_CAMERA = 0x51;
    private static final int REQUEST_ALBUM = 0x52;

    private Uri cameraUri;

    public UpLoadingBitmapFragment(boolean momentInit) {
        super(momentInit);
    }

    /**
     * Called with the local path of the picked or taken picture.
     */
    public abstract void doAfterGetBitPath(String path);

    public void startCameraForBitmap() {
        // The camera writes into a new media store entry, which needs no file provider.
        cameraUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void startAlbumForBitmap() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_ALBUM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        if (requestCode == REQUEST_CAMERA) {
            uri = cameraUri;
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            uri = data.getData();
        } else {
            return;
        }
        if (resultCode != Activity.RESULT_OK || uri == null) {
            if (requestCode == REQUEST_CAMERA && uri != null) {
                // No picture was taken: drop the empty media store entry.
                getActivity().getContentResolver().delete(uri, null, null);
            }
            return;
        }
        File file = new File(getActivity().getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            Toast.makeText(getActivity(), "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        doAfterGetBitPath(file.getAbsolutePath());
    }
}
