package org.obsalor.library_main;

/**
 * 全局变量，由ObsaLorApplication在启动时填写
 */
public class GlobalVar {

	/** 屏幕宽度(px) */
	public static int screenWidth;

	/** 屏幕高度(px) */
	public static int screenHeight;

	/** 版本名称 */
	public static String version;

	/** 设备：品牌,系统版本 */
	public static String device;
}
