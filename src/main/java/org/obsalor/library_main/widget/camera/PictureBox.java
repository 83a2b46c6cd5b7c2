/*
 * Draws a dimmed overlay with a clear, white-bordered rectangle, and crops a screen capture to
 * that rectangle. The rectangle is fixed once, at construction, from the display size, the status
 * bar height and a height-to-width ratio; onDraw only paints around it. cutPicture captures the
 * activity's whole window and cuts the rectangle out into mCutBitmap. The scale, write and recycle
 * methods then reuse that bitmap, so cutPicture must run before them.
 */
package org.obsalor.library_main.widget.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.pridato.library_main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 类名称：PictureBox 
 * 程序简称：图片框，对要上传的图片，进行区域切割
 *
 */
public class PictureBox extends View {
	/**
	 *  拖动区域（所处于的位置信息）
	 * 类名称：MoveRegion
	 */
	class MoveRegion {
		/**
		 * Offsets are in pixels, and marginTop is measured from the bottom of the status bar
		 * rather than from the top of the window.
		 */
		int marginLeft = 0;
		int marginTop;
		int marginBottom = 0;
		int marginRight = 0;
		int width = 0;
		int height = 0;
	}
	private MoveRegion mRegion = null;
	/**
	 * Full display size in pixels, used as the far edges of the overlay in onDraw.
	 */
	private int sWidth;
	private int sHeight;
	private int mDark = 0;   				// 拖动区域外的透明度（0-255）
	private float mScale = 1;				// 宽高比例（宽 × 高）
	private final int mPWidthScale = 40; 	// 上传的移动框，在屏幕的比例
	
	private Bitmap mCutBitmap;// 已经进行过方法裁剪的图片对象(注意：对裁剪后图片，要采取回收内存操作!)
	private String mFilePach = null;
	
	public PictureBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without attributes, the ratio defaults to 1 (a square region) and the overlay alpha
		// defaults to 180.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PictureBox);
		mScale = array.getFloat(R.styleable.PictureBox_picturebox_clippingregion_scale1, 1f);
		mDark = array.getInt(R.styleable.PictureBox_picturebox_background_dark1, 180);
		array.recycle();

		init(context);
	}

	public PictureBox(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		mRegion = new MoveRegion();
		sWidth = dm.widthPixels;
		sHeight = dm.heightPixels;
		int height = sHeight;
		
		/*******************计算状态栏高度（从页面上）****************/
		if (context instanceof Activity) {
			
			Rect frame = new Rect();
			((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// frame.top is the status bar height, so the region is centred in the window area
			// below it; with a non-Activity context the full display height is used.
			height -= frame.top;
		}
		
		// 左右边框各占屏幕宽度的 1/40
		mRegion.marginLeft = sWidth / mPWidthScale;
		mRegion.marginRight = sWidth / mPWidthScale;
		mRegion.width = sWidth - mRegion.marginLeft - mRegion.marginRight;
		// Example: a 1080-wide display gives margins of 1080 / 40 = 27 and a width of 1026; with
		// ratio 1 the height is also 1026.
		mRegion.height = (int) (mRegion.width * mScale);
		
		// 上下边框平分去掉状态栏后剩余的高度，使剪切区域垂直居中
		mRegion.marginTop = (height - mRegion.height) >> 1;
		// Continuing the example on a 1920-high display with a 72-pixel status bar: (1848 - 1026)
		// >> 1 = 411 above and below.
		mRegion.marginBottom = (height - mRegion.height) >> 1;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// 对请绘制画笔
		Paint localPaint = new Paint();
		// mDark is the alpha of a near-black fill, so 0 leaves the picture undimmed and 255 hides
		// it.
		localPaint.setARGB(mDark, 3, 3, 3);
		
		// 获得照片剪切的显示边框
		MoveRegion region = mRegion;
		
		// 四周进行屏幕覆盖显示
		canvas.drawRect(0,						0, 		sWidth, 				region.marginTop, localPaint);
		// The four rectangles cover the areas above, below, left and right of the region without
		// overlapping, so the dimming is even everywhere.
		canvas.drawRect(0,	region.marginTop + region.height, sWidth, 		sHeight, localPaint);
		canvas.drawRect(0,						region.marginTop, 			region.marginLeft, region.marginTop + region.height, localPaint);
		canvas.drawRect(region.marginLeft + region.width, region.marginTop, 			sWidth, region.marginTop + region.height, localPaint);
		
		// 中间边框的显示
		localPaint.setColor(Color.WHITE);
		// The border sits one pixel outside the region on every side, so it never falls inside the
		// cropped pixels.
		canvas.drawLine(										region.marginLeft - 1,				region.marginTop - 1, 				region.marginLeft + region.width + 1, 	region.marginTop - 1, localPaint);
		canvas.drawLine(									region.marginLeft - 1,				region.marginTop - 1, 				region.marginLeft - 1,	  			region.marginTop + region.height + 1, localPaint);
		canvas.drawLine(								region.marginLeft + region.width + 1, region.marginTop - 1, 		region.marginLeft + region.width + 1, 	region.marginTop + region.height + 1, localPaint);
		canvas.drawLine(									region.marginLeft - 1,				region.marginTop + region.height + 1,			region.marginLeft + region.width + 1, 	region.marginTop + region.height + 1, localPaint);
	}

	/**
	 * 
	 * 函数说明：截取指定区域的显示应用
	 * @return
	 */
	public Bitmap cutPicture() {
		
		/********************获得view信息******************************/
		Context context = getContext();
		// Only an Activity context gives a window to capture; otherwise nothing is cut and the
		// previous result, or null, is returned.
		if (context instanceof Activity) {

			View view = ((Activity)context).getWindow().getDecorView();

			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			// The capture is the whole decor view, so the cut contains whatever is drawn beneath
			// the clear region.
			Bitmap bitmap = view.getDrawingCache();

			
			/*******************计算状态栏高度（从页面上）****************/
			Rect frame = new Rect();
			((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// The capture starts at the window top while marginTop starts below the status bar, so
			// this height is added back when cutting.
			int statusBarHeight = frame.top;

			
			/***************************判断坐办的照片（从预览图片中到布局框的坐标）*************/
			MoveRegion mr = mRegion;
			
			// 先将剪切的bitmap，在上一次以后，回收内存
			if (mCutBitmap != null) {
				// The previous cut is released before it is replaced, so callers must not keep
				// using a bitmap returned by an earlier call.
				mCutBitmap.recycle();
			}
			
			// 对图片进行剪切截图
			mCutBitmap = Bitmap.createBitmap(bitmap, mr.marginLeft,  mr.marginTop + statusBarHeight, mr.width, mr.height);

			// The cache and the captured bitmap are both discarded after cutting, so each call
			// builds a fresh capture.
			view.destroyDrawingCache();
			bitmap.recycle();
		}

		return mCutBitmap;
	}

	/**
	 * 
	 * 函数说明：缩放图片大小
	 * @param bm
	 * @param w
	 * @param h
	 * @param isSourceRecycle
	 * @return
	 */
	public Bitmap scaleBitmap(Bitmap bm, int w, int h,boolean isSourceRecycle) {
		int width = bm.getWidth();
        int height = bm.getHeight();

        // 计算可缩放的缩放比例
		float scaleWidth = ((float) w) / width;
		// Each axis is scaled independently, so the result is about w by h even if the aspect
		// ratio changes; for example, 1026 down to 300 gives 300 / 1026 ≈ 0.292.
		float scaleHeight = ((float) h) / height;

		// 对新大小进行缩放
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Filtering is on for smoother scaling, and the source is not modified.
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,matrix, true);
		
		// The source is recycled only on request, and only after the scaled copy exists.
		if (isSourceRecycle)
			bm.recycle();	// 回收原始图片的内存
		
		return resizedBitmap;
	}
	
	/**
	 * 
	 * 函数说明：缩放指定分辨率的图片
	 * @param w
	 * @param h
	 * @param isSourceRecycle
	 * @return
	 */
	public Bitmap scaleBitmap(int w, int h,boolean isSourceRecycle) {
		// Scales the stored cut; passing true recycles mCutBitmap itself.
		return scaleBitmap(mCutBitmap, w,h, isSourceRecycle);
	}

	/**
	 * 
	 * 函数说明：将剪切完成的图片，写出到目标文件。（如果文件存在，则先行删除）
	 * @param dest
	 * @return false when the file could not be written
	 */
	public boolean writeCutPicture(File dest) {
		return writeCutPicture(dest, mCutBitmap);
	}
	
	/**
	 * 
	 * 函数说明：将bitmap格式化，在写出到目标文件。
	 * @param dest
	 * @param bitmap	请注意bitmap的大小。
	 * @return false when the file could not be written
	 */
	public boolean writeCutPicture(File dest, Bitmap bitmap) {
		// A null bitmap, including a not-yet-cut mCutBitmap passed by the one-argument overload,
		// raises NullPointerException instead of returning false.
		if (bitmap == null) {
			throw new NullPointerException();
		}

		/**************************如果文件存在，则先进行文件删除操作**************************/
		if (dest.exists() && dest.isFile()) {
			// Only a regular file is removed; if a directory sits at dest, the open below fails
			// and false is returned.
			dest.delete();
		}
		
		
		/***************************将Bitmap压缩格式化，获得二进制数据*******************************/
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100 drops any alpha channel, and the whole encoding is held in memory
		// before the file is opened.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] tempBytes = baos.toByteArray();
		
		try {
			FileOutputStream fos = new FileOutputStream(dest);
			fos.write(tempBytes);
			fos.flush();
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an open or write error, which is printed rather than thrown.
		return false;
	}
	
	/**
	 * 
	 * 函数说明：回收裁剪后的图片
	 */
	public void recycleCutBitmap(){
		// Call this when the cut is no longer needed; cutPicture also releases the previous cut
		// before making a new one.
		if (mCutBitmap != null) {
			mCutBitmap.recycle();
		}
	}
	
	/**
	 * 
	 * 函数说明：获得裁剪的区域宽
	 * @return
	 */
	public int getMoveRegionWidth(){
		// These sizes are fixed at construction, so they match the size of the bitmap that
		// cutPicture produces.
		return mRegion.width;
	}
	
	/**
	 * 
	 * 函数说明：获得裁剪的区域高
	 * @return
	 */
	public int getMoveRegionHeight(){
		return mRegion.height;
	}
	
	/**
	 * 
	 * 函数说明：获得临时存储图片的文件地址
	 * @return
	 */
	public String getFilePach() {
		return mFilePach;
	}

	/**
	 * 
	 * 函数说明：临时存储图片文件的地址
	 * @param filePach
	 */
	public void setFilePach(String filePach) {
		this.mFilePach = filePach;
	}
}
