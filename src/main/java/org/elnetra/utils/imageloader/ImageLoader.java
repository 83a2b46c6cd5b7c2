/*
 * Loads pictures from http urls into ImageViews through two caches: an in-memory LruCache of
 * bitmaps keyed by url, and a folder of files named by the url's MD5. createImageLoader keeps one
 * shared instance. displayImage shows a memory hit at once; otherwise a pool of three threads
 * reads the cache file or downloads it, then posts the result to the main thread. mViewUrls ties
 * each view to its latest url, so a late result for a reused view is dropped.
 */
package org.elnetra.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.elnetra.utils.common.FileUtil;
import org.elnetra.utils.imageloader.utils.CommonUtil;
import org.elnetra.utils.imageloader.utils.FileManager;

/**
 * 网络图片加载：内存缓存 + 文件缓存。Pictures are fetched over http on background threads and set
 * on the ImageView on the main thread; the placeholder shows until then.
 */
public class ImageLoader {

	/**
	 * Milliseconds, used for both connecting and reading in download.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Created by the first createImageLoader call and kept from then on.
	 */
	private static ImageLoader sImageLoader;

	/**
	 * 图片加载完成(失败时bitmap为null)
	 */
	public interface onloadListener {
		/**
		 * @return true 回调自己设置了图片；false 由ImageLoader设置
		 */
		boolean onloaded(ImageView imageView, Bitmap bitmap);
	}

	private final Context mContext;
	private final LruCache<String, Bitmap> mMemoryCache;
	/**
	 * At most three loads run at once; further requests wait in the queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The url each view waits for: a list row reused for another url drops the old picture. */
	private final Map<ImageView, String> mViewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * The configuration methods replace it, and later getFileForUrl calls use the new folder;
	 * files in the old folder are then no longer found.
	 */
	private File mFileFolder;
	private boolean isLoadAnimation = true;

	private ImageLoader(Context context) {
		// Keeps the application context, which the singleton may hold without keeping an activity
		// alive.
		mContext = context.getApplicationContext();
		// Sets the no-SD-card root that getRootFilePath returns, which the configuration methods
		// need.
		CommonUtil.init(mContext);
		mFileFolder = new File(mContext.getCacheDir(), "images");
		// One eighth of the heap, counted in KB.
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in KB to match the max size: a 1000x1000 ARGB_8888 bitmap has 4,000,000
				// bytes and counts as 3906.
				return value.getByteCount() / 1024;
			}
		};
	}

	/** 全局唯一的ImageLoader */
	public static synchronized ImageLoader createImageLoader(Context context) {
		// Once the instance exists, the context of later calls is ignored.
		if (sImageLoader == null) {
			sImageLoader = new ImageLoader(context);
		}
		return sImageLoader;
	}

	/** 文件缓存放在CommonUtil.getRootFilePath()下的folder中 */
	public void configurationFilePath(String folder) {
		// folder is appended to the root as text, so a root of /r/ with "img" gives /r/img.
		mFileFolder = new File(FileUtil.createFolder(CommonUtil.getRootFilePath() + folder));
	}

	/** 由应用按有无SD卡给出文件缓存的文件夹 */
	public void configFilePath(FileManager.onConfigSaveFilePath config) {
		String root = CommonUtil.getRootFilePath();
		// hasSDCard is checked here, so the callback only has to return the folder for that case.
		mFileFolder = new File(CommonUtil.hasSDCard() ? config.hasSDCard(root) : config.notSDCard(root));
	}

	/** 图片显示时是否淡入 */
	public void configurationLoadAnimation(boolean isLoadAnimation) {
		this.isLoadAnimation = isLoadAnimation;
	}

	public void displayImage(String url, ImageView imageView, int loadingRes) {
		displayImage(url, imageView, loadingRes, true, false, null);
	}

	public void displayImage(String url, ImageView imageView, int loadingRes, onloadListener listener) {
		displayImage(url, imageView, loadingRes, true, false, listener);
	}

	public void displayImage(String url, ImageView imageView, int loadingRes, boolean isAnimation,
			boolean isLowQuality) {
		displayImage(url, imageView, loadingRes, isAnimation, isLowQuality, null);
	}

	public void displayImage(String url, ImageView imageView, boolean isAnimation, boolean isLowQuality,
			onloadListener listener) {
		displayImage(url, imageView, 0, isAnimation, isLowQuality, listener);
	}

	/**
	 * 显示网络图片
	 * 
	 * @param loadingRes 加载中显示的图片，0为不设置
	 * @param isAnimation 从网络或文件加载后淡入(configurationLoadAnimation(false)时不淡入)
	 * @param isLowQuality 以一半的边长解码，省内存
	 * @param listener 加载完成回调，可为null
	 */
	public void displayImage(final String url, final ImageView imageView, int loadingRes,
			final boolean isAnimation, final boolean isLowQuality, final onloadListener listener) {
		// Recorded before the cache check, so even a hit replaces the pending url for this view,
		// and an earlier load for it is then not shown.
		mViewUrls.put(imageView, url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			// Memory hits never fade in.
			show(imageView, bitmap, false, listener);
			return;
		}
		// With 0, the view keeps its current picture until the load ends.
		if (loadingRes != 0) {
			imageView.setImageResource(loadingRes);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Null when the file can't be fetched or decoded; the listener still gets null if
				// the view still awaits this url.
				final Bitmap loaded = loadBitmap(url, isLowQuality);
				if (loaded != null) {
					// Only successes are cached, so a failed url is tried again on the next call.
					mMemoryCache.put(url, loaded);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Same String object as put above: a later call for this view replaced it.
						if (mViewUrls.get(imageView) == url) {
							// Removed once shown, so the map holds no entry for a finished view.
							mViewUrls.remove(imageView);
							show(imageView, loaded, isAnimation, listener);
						}
					}
				});
			}
		});
	}

	/** 从内存缓存中移除 */
	public void clearMemoryCache(String url) {
		mMemoryCache.remove(url);
	}

	/** 从内存缓存中移除 */
	public void removeFromMemory(String url) {
		clearMemoryCache(url);
	}

	/** url对应的缓存文件(不一定存在) */
	public File getFileForUrl(String url) {
		try {
			// The name is the 128-bit digest as 32 lowercase hex digits; the %032x zero padding
			// keeps the length fixed when leading bytes are zero.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(mFileFolder, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this only wraps the checked
			// exceptions.
			throw new IllegalStateException(e);
		}
	}

	/** 清空内存缓存和文件缓存 */
	public void reset(Context context) {
		mMemoryCache.evictAll();
		// listFiles gives null when the folder doesn't exist yet; mkdirs then creates it. Only
		// files directly in the folder are deleted.
		File[] files = mFileFolder.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		mFileFolder.mkdirs();
	}

	private void show(ImageView imageView, Bitmap bitmap, boolean isAnimation, onloadListener listener) {
		// A listener returning true takes over, and neither the bitmap nor the fade is applied
		// here.
		if (listener != null && listener.onloaded(imageView, bitmap)) {
			return;
		}
		// On failure, any placeholder stays in the view.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			// The fade needs both the per-call flag and the global switch.
			if (isAnimation && isLoadAnimation) {
				AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(300);
				imageView.startAnimation(fadeIn);
			}
		}
	}

	/** Runs on a worker thread: the file cache first, else the network into the file cache. */
	private Bitmap loadBitmap(String url, boolean isLowQuality) {
		File file = getFileForUrl(url);
		// Threads don't coordinate here, so two requests for one url may both download, each into
		// its own temp file.
		if (!file.exists()) {
			download(url, file);
		}
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A value of 2 halves width and height, about a quarter of the memory: a 2000x1000 picture
		// decodes as 1000x500.
		options.inSampleSize = isLowQuality ? 2 : 1;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private void download(String url, File file) {
		HttpURLConnection conn = null;
		// The thread id keeps concurrent downloads of one url apart, and the cache file appears
		// only by rename once complete, so loadBitmap never decodes a half-written file.
		File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200 leaves no file, and loadBitmap returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// If the rename fails, no cache file exists and the finally block removes the temp
			// file.
			tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// After a successful rename the temp file is gone and this does nothing; otherwise it
			// removes a partial download.
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
