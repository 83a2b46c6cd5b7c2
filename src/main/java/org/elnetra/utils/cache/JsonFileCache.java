/*
 * Keeps text bodies on disk, one file per key. getFile hashes the key into a 32-hex-digit name
 * under the cache folder, and every other method works through that name. storeData writes to a
 * temporary file and renames it over the target, extractData reads the whole file back as UTF-8,
 * and clearAll empties the folder.
 */
package org.elnetra.utils.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Json文本的文件缓存：一个键(请求地址)一个文件，位于应用缓存目录的JsonFileCache下。Keys are URLs,
 * so each file is named by the MD5 of its key.
 */
public class JsonFileCache {

	private static final String FOLDER_NAME = "JsonFileCache";
	private static final String CHARSET_UTF8 = "UTF-8";

	/** 保存(覆盖)key对应的文本 */
	public static void storeData(Context context, String key, String data) {
		File file = getFile(context, key);
		// Creates the cache folder on first use, or again after the system has cleared the cache
		// directory.
		file.getParentFile().mkdirs();
		// Written to a temporary file first, so a reader on another thread never sees half a body.
		File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data.getBytes(CHARSET_UTF8));
			out.close();
			out = null;
			// If the rename fails, the previous file for this key stays. The finally block then
			// removes the leftover temporary file.
			tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// out is non-null here only when write or close threw, so the stream is closed exactly
			// once.
			close(out);
			// After a successful rename the temporary path no longer exists, so this delete does
			// nothing.
			tmp.delete();
		}
	}

	/** 取出key对应的文本，没有时返回null */
	public static String extractData(Context context, String key) {
		File file = getFile(context, key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			// The whole file is buffered in memory before decoding, so a multi-byte character
			// split across two 4096-byte reads still decodes correctly.
			return bytes.toString(CHARSET_UTF8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/** key是否存过(存的可以是"") */
	public static boolean isExistData(Context context, String key) {
		// A key stored with "" gives a zero-length file that still exists. isExistData therefore
		// tells it apart from a key that was never stored.
		return getFile(context, key).exists();
	}

	/** 清除全部Json缓存 */
	public static void clearAll(Context context) {
		// Only direct children of the folder are deleted; the folder itself is kept.
		File[] files = new File(context.getCacheDir(), FOLDER_NAME).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static File getFile(Context context, String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(CHARSET_UTF8));
			// BigInteger drops leading zero bytes, and %032x pads them back, so every name is
			// exactly 32 hex digits.
			String name = String.format("%032x", new BigInteger(1, digest));
			return new File(new File(context.getCacheDir(), FOLDER_NAME), name);
		} catch (NoSuchAlgorithmException e) {
			// Both MD5 and UTF-8 must exist on every Java platform. UnsupportedEncodingException
			// is an IOException, which is why the second catch is there.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
