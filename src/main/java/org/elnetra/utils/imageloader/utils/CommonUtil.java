package org.elnetra.utils.imageloader.utils;

import android.content.Context;
import android.os.Environment;

public class CommonUtil {

	private static String sNoSDCardRoot;

	/**
	 * Remembers the app's files folder, the root used when there is no SD card. ImageLoader calls
	 * it when it is created.
	 */
	public static void init(Context context) {
		sNoSDCardRoot = context.getFilesDir().getAbsolutePath() + "/";
	}

	/** SD卡是否可用 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 文件根目录(以"/"结尾)：有SD卡时为SD卡根目录，否则为应用的files目录
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		return sNoSDCardRoot;
	}
}
