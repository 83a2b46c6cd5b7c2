/*
 * Builds the settings screen, wiring rows to change the password, check for an app update, clear
 * local caches or show the about page, and filling in the installed version name when the view is
 * created. The password and about rows open DetailActivity with a title and a fragment_index, and
 * the about row also passes server HTML as html_data. The update check and the about page both
 * pass ONLY_NETWORK with a loading message, and each toasts the server error on a non-200 reply.
 */
package com.pridato.wanmao.fragment.center.info;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.global.MyGlobal;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;
import org.elnetra.utils.cache.JsonFileCache;
import org.elnetra.utils.common.FileUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.common.UpdateManager;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.imageloader.utils.CommonUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class SettingFragment extends LoadingFragment {

    public SettingFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, the four rows are wired and the version text is filled in before
        // the view is returned.
        View root = inflater.inflate(R.layout.fragment_setting, container, false);

        View setting_layout_password = root.findViewById(R.id.setting_layout_password);
        setting_layout_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "修改密码");
                // DetailActivity picks the screen to host from fragment_index.
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RESET_PWD);
                startActivity(intent);
            }
        });

        View setting_layout_version = root.findViewById(R.id.setting_layout_version);
        setting_layout_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVersion();
            }
        });
        TextView versionTxt = (TextView) root.findViewById(R.id.setting_txt_version);

        // If the package lookup fails, the stack trace is printed and the version text keeps the
        // layout's default.
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionTxt.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        RelativeLayout cacheLayout = (RelativeLayout) root.findViewById(R.id.setting_cache_layout);

        cacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });


        View seeting_layout_about = root.findViewById(R.id.seeting_layout_about);
        seeting_layout_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                about();
            }
        });

        return root;
    }

    /**
     * Deletes files under the app folder, clears the JSON file cache and resets the image loader,
     * in that order. An IOException skips the steps still left and is only printed. The toast is
     * shown before any of the work starts.
     */
    private void clearCache() {
        ToastUtil.toast2_bottom(getActivity(), "正在清除缓存");
        try {
            FileUtil.deleteFolderFile(CommonUtil.getRootFilePath() + MyGlobal.APP_FLODER, false);
            JsonFileCache.clearAll(getActivity());
            ImageLoader.createImageLoader(getActivity()).reset(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for act index, op apk_version, in ONLY_NETWORK mode, so the check does not depend on a
     * cached reply.
     */
    private void requestVersion() {
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("act", "index");
        params.put("op", "apk_version");

        RequestObject object = new RequestObject(context, "https://mobile.shop.example/index.php", params);

        task.doTask(
                object,
                new JsonBaseBean(),
                "正在检查更新...",
                new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                        if (baseBean.getRet() == 200) {
                            // datas holds url and version. UpdateManager gets the url and a label
                            // built from the version.
                            JSONObject updataBean = baseBean.getJsonData().optJSONObject("datas");
                            UpdateManager uManager = new UpdateManager(getActivity(), updataBean.optString("url"), "版本号：" + updataBean.optString("version") + "  ");

                            try {
                                PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                // compareVersion is given the server version and then the
                                // installed version name; when it returns false nothing is shown.
                                if (uManager.compareVersion(updataBean.optString("version"), info.versionName)) {//检测版本
                                    uManager.checkUpdateInfo();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }


                        } else {


                            ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                        }
                    }


                },
                SimpleTask.CacheMode.ONLY_NETWORK
        );
    }


    /**
     * Fetches act index, op about_viwe, with network only, and on 200 opens DetailActivity on its
     * web view fragment with the returned HTML.
     */
    private void about() {
        Context context = getActivity();
        NetGetTask task = new NetGetTask(context);
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("act", "index");
        params.put("op", "about_viwe");

        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);

        task.doTask(
                object,
                new JsonBaseBean(),
                "正在加载...",
                new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                        if (baseBean.getRet() == 200) {
                            // viwe holds the HTML that is passed on unchanged as html_data.
                            String datas = baseBean.getJsonData().optJSONObject("datas").optString("viwe");
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("title", "关于");
                            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_WEBVIEW);
                            intent.putExtra("html_data", datas);
                            startActivity(intent);
                        } else {


                            ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                        }
                    }

                },
                SimpleTask.CacheMode.ONLY_NETWORK
        );
    }


}
