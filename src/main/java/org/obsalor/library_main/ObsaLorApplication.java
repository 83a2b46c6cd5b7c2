/*
 * At process start, fills the static fields of GlobalVar with the screen size in pixels, the app's
 * versionName and a device string, for other code to read. The screen size is taken once, in the
 * orientation at launch.
 */
package org.obsalor.library_main;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 定义一些全局变量,值从各种资源中提取
 *
 * @see GlobalVar
 *
 *
 */
public class ObsaLorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //获取屏幕高度
        GlobalVar.screenHeight = getResources().getDisplayMetrics().heightPixels;
        //获取屏幕宽度
        GlobalVar.screenWidth = getResources().getDisplayMetrics().widthPixels;
        //获取版本信息
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            GlobalVar.version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure GlobalVar.version keeps whatever it held before.
            e.printStackTrace();
        }
        GlobalVar.device = Build.BRAND + "," + Build.VERSION.RELEASE;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }
}
