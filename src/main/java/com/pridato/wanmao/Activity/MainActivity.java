/*
 * Runs the app's main tabbed screen. onInstallMenuLayout builds a four-item bottom menu,
 * holdAtObtainFragment creates the fragment behind a tab index, and onMenuClick reshapes the
 * shared top bar for that same index. All three must agree on the order 0 home, 1 category, 2
 * cart, 3 personal center. The search and message buttons open DetailActivity with a screen code.
 * At start it also asks the server for the latest APK version and starts the update check when
 * compareVersion(server, installed) returns true.
 */
package com.pridato.wanmao.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.pridato.wanmao.R;
import com.pridato.wanmao.fragment.center.CenterFragment;
import com.pridato.wanmao.fragment.classify.ClassifyFragment;
import com.pridato.wanmao.fragment.home.HomeFragment;
import com.pridato.wanmao.fragment.shopping.ShoppingCarFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.obsalor.library_main.widget.TopBarLayout;
import org.obsalor.library_main.widget.menu.SimpleMenuLayout;
import org.json.JSONObject;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.common.UpdateManager;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreateView(TopBarLayout topBar) {
        installButtomMenu();
        requestVersion();
    }

    /**
     * Adds act=index and op=apk_version to the common parameters from RequestObject.getParamsMap
     * and sends them to index.php with CacheMode.ONLY_NETWORK. When ret is 200, it reads "url" and
     * "version" from the "datas" object; any other ret shows the server's error text in a bottom
     * toast.
     */
    private void requestVersion() {
        MainActivity activity = MainActivity.this;
        NetGetTask task = new NetGetTask(activity);
        Map<String, String> mParams = RequestObject.getParamsMap(activity);
        mParams.put("act", "index");
        mParams.put("op", "apk_version");
        RequestObject request = new RequestObject(activity,
                "https://mobile.shop.example/index.php", mParams);
        task.doTask(request, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                if (bean.getRet() == 200) {
                    JSONObject jsonObject = bean.getJsonData().optJSONObject("datas");
                    // The dialog label is built from the version string. For example, version
                    // "1.2.0" gives "版本号：1.2.0  " with two trailing spaces.
                    UpdateManager uManager = new UpdateManager(MainActivity.this, jsonObject.optString("url"), "版本号：" + jsonObject.optString("version") + "  ");
                    try {
                        PackageInfo info = MainActivity.this.getPackageManager().
                                getPackageInfo(MainActivity.this.getPackageName(), 0);
                        // The server version is compared with this package's installed
                        // versionName. checkUpdateInfo runs only when compareVersion returns true;
                        // otherwise nothing is shown.
                        if (uManager.compareVersion(jsonObject.optString("version"), info.versionName))
                            uManager.checkUpdateInfo();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.toast2_bottom(MainActivity.this, bean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Tab 0 opens first, matching isDefaultHold on the first menu item.
     */
    @Override
    protected int getDefaultMultilevelFragmentIndex() {
        return 0;
    }

    @Override
    protected Fragment holdAtObtainFragment(int childIndex) {
        // Any index outside 0 to 3 leaves this null, and null is returned.
        Fragment fragment = null;

        switch (childIndex) {
            case 0:// 首页
                getTopBar().hideBack();
                getTopBar().hideTopBarTitle();
                // The search field is held in a final local so the click listener reads its text
                // when tapped, not when the tab is built.
                final EditText editText = showSearchEditText();

                // The right button sends FRAGMENT_SEARCH with an empty title and the typed
                // keyword. An empty field still launches the search, with "" as the keyword.
                getTopBar().getOperationRightView1(R.mipmap.seach, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_SEARCH);
                        intent.putExtra("title", "");
                        intent.putExtra("keyword", editText.getText().toString());
                        MainActivity.this.startActivity(intent);
                    }
                });
                fragment = new HomeFragment();
                break;
            case 1:// 分类
                fragment = new ClassifyFragment();
                break;
            case 2:// 购物车
                fragment = new ShoppingCarFragment();
                break;
            case 3:// 个人中心
                fragment = new CenterFragment();
                break;
        }

        return fragment;
    }

    @Override
    public void onMenuClick(View v, final int menuIndex) {
        // The base handler runs first, then the top bar is reset for the tapped tab. Each case
        // hides what other tabs show because the bar is shared. Tab 3 puts a message icon on right
        // view 1, so tab 0 must hide that view and register the search icon again.
        super.onMenuClick(v, menuIndex);
        switch (menuIndex) {
            case 0:// 首页
                getTopBar().hideTopBarTitle();
                getTopBar().hideBack();
                getTopBar().hideOperationLeftView();
                getTopBar().hideOperationRightView1();
                final EditText editText1 = showSearchEditText();

                getTopBar().getOperationRightView1(R.mipmap.seach, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_SEARCH);
                        intent.putExtra("title", "");
                        intent.putExtra("keyword", editText1.getText().toString());
                        MainActivity.this.startActivity(intent);
                    }
                });
                getTopBar().hideMessageRightView();
                break;
            case 1:// 分类
                // Tabs 1 and 2 hide the search fields, the side operation views and the message
                // view, then set a plain title instead.
                hideSearchEditText();

                getTopBar().hideOperationLeftView();
                getTopBar().hideOperationRightView1();
                setTopBarTitle("分类");
                getTopBar().hideMessageRightView();
                hideSearchEditText2();
                break;
            case 2:// 购物车
                hideSearchEditText();
                getTopBar().hideOperationLeftView();
                getTopBar().hideOperationRightView1();
                setTopBarTitle("购物车");
                hideSearchEditText2();
                getTopBar().hideMessageRightView();
                break;
            case 3:// 个人中心
                hideSearchEditText();
                getTopBar().hideBack();
                hideSearchEditText2();
                getTopBar().showOperationLeftView();
                setTopBarTitle("个人中心");
                // Only the personal-center tab calls getMessageRightView; tabs 0, 1 and 2 call
                // hideMessageRightView.
                getTopBar().getMessageRightView();

                // The message icon opens DetailActivity with FRAGMENT_MESSAGE (18) and the title
                // "消息".
                getTopBar().getOperationRightView1(R.mipmap.message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MESSAGE);
                        intent.putExtra("title", "消息");
                        MainActivity.this.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onInstallMenuLayout(SimpleMenuLayout simpleMenuLayout) {
        super.onInstallMenuLayout(simpleMenuLayout);
        // icon
        String[] titleDatas = { "首页", "分类", "购物车", "个人中心" };
        int[] unHoldImagerRIDs = { R.mipmap.home_uncheck_1, R.mipmap.home_uncheck_2, R.mipmap.home_uncheck_3,
                R.mipmap.home_uncheck_4 };
        int[] holdImagerRIDs = { R.mipmap.home_check_1, R.mipmap.home_check_2, R.mipmap.home_check_3,
                R.mipmap.home_check_4 };

        // The three arrays are read at the same index, so they must stay the same length. size
        // comes from titleDatas, and a shorter image array would throw
        // ArrayIndexOutOfBoundsException. For example, tapping item 2 shows "购物车" and
        // ShoppingCarFragment.
        int size = titleDatas.length;
        List<SimpleMenuLayout.MenuDataItem> menuDataItems = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            SimpleMenuLayout.MenuDataItem dataItem = new SimpleMenuLayout.MenuDataItem();
            dataItem.titleName = titleDatas[i];
            dataItem.unHoldImagerRID = unHoldImagerRIDs[i];
            dataItem.holdImagerRID = holdImagerRIDs[i];
            // Every item uses the theme colour for its selected title.
            dataItem.holdTitleColor = getResources().getColor(R.color.theme_color);
            if (i == 0)
                dataItem.isDefaultHold = true;
            menuDataItems.add(dataItem);
        }
        simpleMenuLayout.setItemDataSets(menuDataItems);
    }

}
