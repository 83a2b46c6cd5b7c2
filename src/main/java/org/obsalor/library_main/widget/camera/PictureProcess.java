/*
 * Shows a full-screen crop screen over an activity by adding an inflated layout to the window's
 * decor FrameLayout, and removes it again on cancel or submit. On submit, the PictureBox and
 * DragImageView go to the listener before closing, while the layout is still attached, so the
 * listener can still capture the window.
 */
package org.obsalor.library_main.widget.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pridato.library_main.R;

public class PictureProcess {
	
	private FrameLayout mDecorView;
	private View mThisRoot;
	
	private PictureProcessListener	processListener;
	
	private PictureBox pictureBox;
	private DragImageView imageView;
	
	private Button submitBtn;
	private Button cancelBtn;
	
	public PictureProcess(Context context, View decorView, Bitmap imageScr) {
		
		// Any other decor view leaves every field unset, so show and close do nothing and no
		// button listeners are bound.
		if (decorView instanceof FrameLayout) {
			mDecorView = (FrameLayout) decorView;
			
			mThisRoot = LayoutInflater.from(context).inflate(R.layout.widget_photo_process, null);
			init(mThisRoot, imageScr);
		}
	}
	
	private void init(View root, Bitmap imageScr) {
		
		// 需要处理的初始化图片
		pictureBox = (PictureBox) root.findViewById(R.id.widget_photo_process_pictureBox);
		imageView = (DragImageView) root.findViewById(R.id.widget_photo_process_dragImageView);
		
		submitBtn = (Button) root.findViewById(R.id.widget_photo_process_submit);
		cancelBtn = (Button) root.findViewById(R.id.widget_photo_process_cancel);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (processListener != null) {
					processListener.onSubmitCut(pictureBox, imageView);
				}
				
				close();
			}
		});
		
		// The source bitmap goes to the draggable view that lies under the crop box.
		imageView.setImageBitmap(imageScr);
		
	}
	
	public void show(){
		if (mDecorView != null) {
			mDecorView.addView(mThisRoot);
		}
	}
	
	public void close(){
		if (mDecorView != null) {
			mDecorView.removeView(mThisRoot);
			mDecorView = null;
			// Clearing both fields makes each instance single-use, so a later show adds nothing.
			mThisRoot = null;
		}
	}
	
	public interface PictureProcessListener{
		
		/**
		 * 
		 * 函数说明：用户确认裁剪后回调，返回裁剪框与图片视图。
		 * @param pictureBox
		 * @param imageView
		 */
		public void onSubmitCut(PictureBox pictureBox, DragImageView imageView);
	}
	
	public void setPictureProcessListener(PictureProcessListener processListener) {
		this.processListener = processListener;
	}
}
