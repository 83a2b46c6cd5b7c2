package org.elnetra.utils.imageloader.utils;

/**
 * 图片文件缓存的保存路径
 */
public class FileManager {

	/**
	 * 由应用决定缓存文件夹：root为CommonUtil.getRootFilePath()，返回文件夹路径
	 */
	public interface onConfigSaveFilePath {
		/** 没有SD卡时的文件夹 */
		String notSDCard(String root);

		/** 有SD卡时的文件夹 */
		String hasSDCard(String root);
	}
}
