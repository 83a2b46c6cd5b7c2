/*
 * Manages image thumbnails inside a LinearLayout and keeps bitpath, a list of path or URL strings,
 * in step with them. Child 0 of the layout has no entry, and the thumbnail at child i matches
 * bitpath entry i - 1. Each add method therefore inserts the view and its string at matching
 * positions: both at the head (child 1, entry 0) or both at the tail. When candel is true, each
 * thumbnail gets a tap handler that finds its current child index and removes the matching string,
 * then the view. urlId runs alongside bitpath for thumbnails added with an id and a delete
 * listener.
 */
package com.pridato.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.elnetra.utils.common.CompressIamge;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.imageloader.ImageLoader;

public class LoadBitmapLayout {

	private Context context;
	protected LinearLayout layout;
	private ImageView addbitmap;
	private boolean candel = true;
	private ArrayList<String> bitpath = new ArrayList<String>();
	private ArrayList<String> urlId = new ArrayList<String>();
	private ViewGroup root;

	public interface DelImageUrlListener {
		void delImageUrl(String urlid);
	}

	public interface AddBitmapOnClickListener {
		public void add(Context context);
	}

	/**
	 * This constructor leaves layout null, so setLayout must be called before any add method,
	 * since each one calls layout.addView.
	 */
	public LoadBitmapLayout(Context context, ViewGroup root) {
		this.context = context;
		this.root = root;
		onCreate();
	}

	public LoadBitmapLayout(Context context, LinearLayout layout) {
		this.context = context;
		this.layout = layout;
		onCreate();
	}

	public LoadBitmapLayout(Context context, LinearLayout layout,
			ImageView addbutton) {
		this.context = context;
		this.layout = layout;
		this.addbitmap = addbutton;
		onCreate();
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public void setLayout(LinearLayout layout) {
		this.layout = layout;
	}

	public ImageView getAddbitmap() {
		return addbitmap;
	}

	public void setAddbitmap(ImageView addbitmap) {
		this.addbitmap = addbitmap;
	}

	public ArrayList<String> getUrlId() {
		return urlId;
	}

	public void setUrlId(ArrayList<String> urlId) {
		this.urlId = urlId;
	}

	/**
	 * The default listener does nothing, so taps on the add button have no effect until
	 * setAddBitmapOnClickListener supplies one.
	 */
	private AddBitmapOnClickListener addBitmapOnClickListener = new AddBitmapOnClickListener() {

		@Override
		public void add(Context context) {

		}
	};

	public AddBitmapOnClickListener getAddBitmapOnClickListener() {
		return addBitmapOnClickListener;
	}

	public void setAddBitmapOnClickListener(
			AddBitmapOnClickListener addBitmapOnClickListener) {
		this.addBitmapOnClickListener = addBitmapOnClickListener;
	}

	/**
	 * The handler is attached only if addbitmap is already set, and among the constructors only
	 * the three-argument one does that. A later setAddbitmap needs another onCreate call. The
	 * handler reads the listener field at tap time, so replacing the listener afterwards still
	 * takes effect.
	 */
	public void onCreate() {
		if (addbitmap != null) {
			addbitmap.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addBitmapOnClickListener.add(context);
				}
			});
		}
	}

	/**
	 * The view has no path, so its bitpath entry is null; a tap removes both.
	 */
	public void addImageView(final ImageView img) {
		if (img != null) {
			img.setPadding(10, 0, 10, 0);
			img.setAdjustViewBounds(true);
			img.setScaleType(ScaleType.FIT_CENTER);
			// Child 1 and entry 0 are the head positions, so the view and its null entry stay
			// aligned.
			layout.addView(img, 1);
			bitpath.add(0, null);
			if (candel) {
				img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						bitpath.remove(layout.indexOfChild(img) - 1);
						layout.removeView(img);
					}
				});
			}
		}
	}

	public void addImageViewAtHead(final String pathstr) {

		final ImageView img = new ImageView(context);
		// The size is 80 by 80 raw pixels, whereas the tail-adding methods size through
		// DensityUtil.dip2px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
		img.setLayoutParams(params);
		// The bitmap is decoded through getDecodeBitmap, which subsamples large files.
		img.setImageBitmap(getDecodeBitmap(pathstr));
		img.setPadding(10, 0, 10, 0);
		img.setAdjustViewBounds(true);
		img.setScaleType(ScaleType.FIT_CENTER);
		layout.addView(img, 1);
		bitpath.add(0, pathstr);
		if (candel) {
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The index is recomputed at tap time because earlier removals and head
					// inserts shift later children; for example, the view at child 3 maps to entry
					// 2. A view no longer in the layout gives -1, so i becomes -2 and the tap is
					// ignored, as is a view at child 0.
					int i = layout.indexOfChild(img);
					i = i - 1;
					if (i < 0 || i >= bitpath.size()) {
						return;
					}
					bitpath.remove(i);
					layout.removeView(img);
				}
			});
		}

	}

	public void addImageView(final String pathstr) {

		final ImageView img = new ImageView(context);
		int w = DensityUtil.dip2px(context, 80);
		int p = DensityUtil.dip2px(context, 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
		params.rightMargin = p;
		params.leftMargin = p;
		img.setLayoutParams(params);
		// The bitmap comes from the file, and the same path is appended, keeping the tail of
		// bitpath aligned with the last child.
		img.setImageBitmap(CompressIamge.compressImageFromFile(pathstr));
		img.setAdjustViewBounds(true);
		img.setScaleType(ScaleType.CENTER_CROP);
		layout.addView(img);

		bitpath.add(pathstr);
		if (candel) {
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int i = layout.indexOfChild(img);
					i = i - 1;
					if (i < 0 || i >= bitpath.size()) {
						return;
					}
					bitpath.remove(i);

					layout.removeView(img);
				}
			});
		}

	}

	public void addImageView1(final String pathstr, String urlStr) {

		final ImageView img = new ImageView(context);
		int w = DensityUtil.dip2px(context, 80);
		int p = DensityUtil.dip2px(context, 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
		params.rightMargin = p;
		params.leftMargin = p;
		img.setLayoutParams(params);
		img.setImageBitmap(CompressIamge.compressImageFromFile(pathstr));
		img.setAdjustViewBounds(true);
		img.setScaleType(ScaleType.CENTER_CROP);
		layout.addView(img);
		// The view shows the local file, but the stored entry is urlStr, so getBitpath yields the
		// URL string for this thumbnail.
		bitpath.add(urlStr);
		if (candel) {
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int i = layout.indexOfChild(img);
					i = i - 1;
					if (i < 0 || i >= bitpath.size()) {
						return;
					}
					bitpath.remove(i);
					layout.removeView(img);
				}
			});
		}

	}

	public void addImageView1(final String pathstr, String urlStr,
			final String urlid, final DelImageUrlListener listener) {

		final ImageView img = new ImageView(context);
		int w = DensityUtil.dip2px(context, 80);
		int p = DensityUtil.dip2px(context, 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
		params.rightMargin = p;
		params.leftMargin = p;
		img.setLayoutParams(params);
		img.setImageBitmap(CompressIamge.compressImageFromFile(pathstr));
		img.setAdjustViewBounds(true);
		img.setScaleType(ScaleType.CENTER_CROP);
		layout.addView(img);
		bitpath.add(urlStr);

		// A tap removes from urlId at the same index as bitpath, which relies on urlId entries
		// lining up with bitpath positions.
		urlId.add(urlid);
		if (candel) {
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int i = layout.indexOfChild(img);
					i = i - 1;
					if (i < 0 || i >= bitpath.size()) {
						return;
					}
					bitpath.remove(i);
					urlId.remove(i);
					layout.removeView(img);
					// The listener may be null. When present, it receives the id only after both
					// lists and the view are updated.
					if (listener != null) {
						listener.delImageUrl(urlid);
					}
				}
			});
		}

	}

	public void addImageViewByUrl(final String url) {
		final ImageView img = new ImageView(context);
		int w = DensityUtil.dip2px(context, 80);
		int p = DensityUtil.dip2px(context, 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
		params.rightMargin = p;
		params.leftMargin = p;
		img.setLayoutParams(params);

		img.setAdjustViewBounds(true);
		img.setScaleType(ScaleType.CENTER_CROP);
		layout.addView(img);
		// The path is added with the view, so path order follows the thumbnails, not load order.
		bitpath.add(ImageLoader.createImageLoader(context).getFileForUrl(url).getAbsolutePath());

		ImageLoader.createImageLoader(context).displayImage(url, img, false,
				false, null);
		if (candel) {
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int i = layout.indexOfChild(img);
					i = i - 1;
					if (i < 0 || i >= bitpath.size()) {
						return;
					}
					bitpath.remove(i);

					layout.removeView(img);
				}
			});
		}
	}

	public void addImageView(final ImageView img, String path) {
		if (img != null) {
			img.setPadding(10, 0, 10, 0);
			img.setAdjustViewBounds(true);
			img.setScaleType(ScaleType.FIT_CENTER);
			layout.addView(img);
			// A null path is kept too, so every view after child 0 has its entry.
			bitpath.add(path);
			if (candel) {
				img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int i = layout.indexOfChild(img);
						i = i - 1;
						if (i < 0 || i >= bitpath.size()) {
							return;
						}
						bitpath.remove(i);
						layout.removeView(img);
					}
				});
			}
		}
	}

	/**
	 * A null bitmap adds nothing, not even a path entry.
	 */
	public void addBitmap(Bitmap bit, String path) {
		if (bit != null) {

			final ImageView img = new ImageView(context);
			img.setImageBitmap(bit);
			img.setPadding(10, 0, 10, 0);
			img.setAdjustViewBounds(true);
			img.setScaleType(ScaleType.FIT_CENTER);
			layout.addView(img, 1);
			// A null path is kept too, so every view after child 0 has its entry.
			bitpath.add(0, path);
			if (candel) {
				img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int i = layout.indexOfChild(img);
						i = i - 1;
						if (i < 0 || i >= bitpath.size()) {
							return;
						}
						bitpath.remove(i);

						layout.removeView(img);
					}
				});
			}
		}
	}

	public ArrayList<String> getBitpath() {
		return bitpath;
	}

	public void setBitpath(ArrayList<String> bitpath) {
		this.bitpath = bitpath;
	}

	public void addImageView(final ImageView img, int index) {
		if (img != null) {

			img.setAdjustViewBounds(true);
			img.setScaleType(ScaleType.FIT_CENTER);
			// Only the view is inserted and bitpath is left unchanged, so keeping entries aligned
			// with children is up to the caller.
			layout.addView(img, index);
			if (candel) {
				img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int i = layout.indexOfChild(img);
						i = i - 1;
						if (i < 0 || i >= bitpath.size()) {
							return;
						}
						bitpath.remove(i);

						layout.removeView(img);
					}
				});
			}
		}
	}

	/**
	 * Does not add the view. It replaces the string at index with path when path is non-null, so
	 * index must already be a valid bitpath position or set throws IndexOutOfBoundsException. It
	 * then attaches the tap-to-remove handler to img.
	 */
	public void addImageView(final ImageView img, final int index,
			final String path) {

		if (path != null) {
			bitpath.set(index, path);
		}
		if (candel) {
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int i = layout.indexOfChild(img);
					i = i - 1;
					if (i < 0 || i >= bitpath.size()) {
						return;
					}
					bitpath.remove(i);

					layout.removeView(img);
				}
			});
		}

	}

	public Bitmap getDecodeBitmap(String srcPath) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// first pass only reads the image bounds
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opt);

		int w = opt.outWidth;
		int h = opt.outHeight;

		// The sample size is the long side divided by its limit, using integer division. A
		// 1920x1080 landscape image gives 1920 / 480 = 4, and a 1080x2400 portrait gives 2400 /
		// 800 = 3. A square image, or one within the limits, keeps 1.
		int decodesize = 1;
		if (w > h && w > 480) {
			decodesize = w / 480;
		} else if (w < h && h > 800) {
			decodesize = h / 800;
		}
		opt.inSampleSize = decodesize;
		opt.inPreferredConfig = Config.ARGB_8888;
		opt.inJustDecodeBounds = false;
		Bitmap srcbitmap = BitmapFactory.decodeFile(srcPath, opt);
		return srcbitmap;
	}

	public boolean isCandel() {
		return candel;
	}

	/**
	 * Only thumbnails added after this call are affected; existing tap handlers stay as they are.
	 */
	public void setCandel(boolean candel) {
		this.candel = candel;
	}

}
