/*
 * Sets up the image loader's cache folder when the app process starts, after the base
 * application's own onCreate.
 */
package com.pridato.wanmao;

import com.pridato.wanmao.global.MyGlobal;

import org.obsalor.library_main.ObsaLorApplication;
import org.elnetra.utils.common.FileUtil;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.imageloader.utils.FileManager;

public class MyApplication extends ObsaLorApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.createImageLoader(this).configurationFilePath(MyGlobal.APP_IMAGE_FLODER);
        // Both callbacks return the same folder, root plus APP_IMAGE_FLODER plus "/", created
        // through FileUtil.createFolder. Images therefore go to the same relative path with or
        // without an SD card.
        ImageLoader.createImageLoader(this).configFilePath(new FileManager.onConfigSaveFilePath() {
            @Override
            public String notSDCard(String root) {
                return FileUtil.createFolder(root + MyGlobal.APP_IMAGE_FLODER + "/");
            }

            @Override
            public String hasSDCard(String root) {
                return FileUtil.createFolder(root + MyGlobal.APP_IMAGE_FLODER + "/");
            }
        });
    }
}
