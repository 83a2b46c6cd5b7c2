/*
 * Helpers that shrink bitmaps: by sample size while decoding a file, or by matrix scaling of a
 * bitmap already in memory.
 */
package org.elnetra.utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 图片压缩
 */
public class CompressIamge {

	/** compressImageFromFile decodes no side longer than this many pixels. */
	private static final int MAX_SIDE = 800;

	/**
	 * 按采样率从文件读取缩小的图片，长边不超过800px，避免大图占满内存
	 */
	public static Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		// Example: a 3000x2000 file takes sample 1, then 2 (1500), then 4 (750 and 500, both
		// within 800). It decodes at about 750x500.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(srcPath, options);
	}

	/**
	 * 缩放图片到指定宽高(px)
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		// Width and height scale independently, so the aspect ratio changes unless the new sizes
		// keep it.
		matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}
}
