/*
 * File system helpers: make a folder path, or delete a folder's contents recursively.
 */
package org.elnetra.utils.common;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	/** 创建文件夹(含上级)，返回该路径 */
	public static String createFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return path;
	}

	/**
	 * 删除文件夹下的所有文件和子文件夹
	 * 
	 * @param deleteThisPath true时连同该路径本身一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					// Children are always deleted along with their own path. This empties each
					// subfolder before removing it.
					deleteFolderFile(child.getAbsolutePath(), true);
				}
			}
		}
		// A directory can only be deleted once it is empty. Any child that failed has already
		// thrown before this point.
		if (deleteThisPath && !file.delete()) {
			throw new IOException("cannot delete " + filePath);
		}
	}
}
