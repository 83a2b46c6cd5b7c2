/*
 * Offers an app update and installs it. compareVersion decides whether to offer it.
 * checkUpdateInfo shows a confirm dialog, and the positive button calls downloadApk. That method
 * shows a progress dialog and downloads on a worker thread, then uses mHandler to send progress
 * and the final result back to the main thread, where the installer is opened or a failure toast
 * is shown.
 */
package org.elnetra.utils.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示有新版本，确认后下载安装包并打开安装
 */
public class UpdateManager {

	/**
	 * Used for dialogs, so it needs to be an Activity context when checkUpdateInfo runs.
	 */
	private Context mContext;
	/** 安装包地址 */
	private String mApkUrl;
	/** 提示文字，如"版本号：1.2  " */
	private String mUpdateMsg;
	/**
	 * Bound to the main looper, so the posted progress and result run on the UI thread from any
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String apkUrl, String updateMsg) {
		mContext = context;
		mApkUrl = apkUrl;
		mUpdateMsg = updateMsg;
	}

	/**
	 * 服务器版本是否比本地新。Versions compare part by part as numbers ("1.10" > "1.9"); a missing
	 * part counts as 0 and letters in a part are ignored.
	 */
	public boolean compareVersion(String serverVersion, String localVersion) {
		// The dot is escaped because split takes a regex.
		String[] server = serverVersion.split("\\.");
		String[] local = localVersion.split("\\.");
		// Example: "1.10" against "1.9" is equal at part 0 (1 = 1), then 10 > 9 at part 1, so the
		// result is true. "2.0" against "2" finds no differing part and returns false.
		for (int i = 0; i < Math.max(server.length, local.length); i++) {
			long s = i < server.length ? versionPart(server[i]) : 0;
			long l = i < local.length ? versionPart(local[i]) : 0;
			if (s != l) {
				return s > l;
			}
		}
		return false;
	}

	private static long versionPart(String part) {
		// Example: "3b" becomes "3", and a part with no digits, such as "beta", counts as 0.
		String digits = part.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}

	/**
	 * 弹出更新提示框
	 */
	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本")
				.setMessage(mUpdateMsg + "\n是否下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The confirm dialog closes before the progress dialog opens.
						downloadApk();
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	/** 下载安装包到文件，完成后打开安装 */
	private void downloadApk() {
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载...");
		// The user cannot back out; the dialog closes only when the worker posts its result.
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Written to the app's external files directory, or to internal files when there is no
		// external storage. The name is fixed, so each download overwrites the last one.
		final File apkFile = new File(mContext.getExternalFilesDir(null) != null
				? mContext.getExternalFilesDir(null) : mContext.getFilesDir(), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// download blocks on the network, so it runs here and never on the UI thread.
				final boolean ok = download(apkFile, progressDialog);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (ok) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
							// Needed when mContext is not an Activity, because starting an
							// activity from another context requires a new task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else {
							ToastUtil.toast2_bottom(mContext, "下载失败");
						}
					}
				});
			}
		}).start();
	}

	private boolean download(File apkFile, final ProgressDialog progressDialog) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
			// A connect or read stall longer than 15 seconds ends in an IOException, so download
			// returns false.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200, such as a redirect or an error, is treated as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The length is -1 when the server sends none. No progress is posted then, and the bar
			// stays at 0.
			final int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			try {
				byte[] buffer = new byte[8192];
				int n;
				int count = 0;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					count += n;
					if (length > 0) {
						// count * 100 is computed in long, so it cannot overflow past about 21 MB.
						// Example: 4,096,000 of 8,192,000 bytes gives 50.
						final int percent = (int) (count * 100L / length);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(percent);
							}
						});
					}
				}
			} finally {
				// Both streams are closed even when a read or write throws. The exception then
				// reaches the catch below.
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early non-200 return.
				conn.disconnect();
			}
		}
	}
}
