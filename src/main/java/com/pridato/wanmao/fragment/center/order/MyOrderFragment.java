/*
 * Builds the tabbed order screen from a menu fetched with a GET request for "state_noeval_menu".
 * requestData stores a successful reply in mBean, and paddingData sizes the pager and tabs to the
 * number of entries in "datas". The pager callbacks then read entry pos again. The label comes
 * from its "name", and the page is a ChoicenessListFragment built from its "type" and "column".
 * Replies whose ret is not 200 are ignored, so the pager is not filled.
 */
package com.pridato.wanmao.fragment.center.order;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabsRollFragment;
import org.json.JSONArray;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class MyOrderFragment extends TabsRollFragment {

    public MyOrderFragment() {
        super(false);
    }

    /**
     * Menu reply. onViewPagerItem and onTabViewItem index its "datas" array by position, so it is
     * assigned before paddingData triggers them.
     */
    JsonBaseBean mBean;
    String type;

    @Override
    protected void onCreateViewRequestData() {
        requestData();
    }

    private void requestData() {
        NetGetTask task = new NetGetTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_order");
        params.put("op", "state_noeval_menu");
        RequestObject object = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                if (bean.getRet() == 200) {
                    // Stored before the loadingContent() check, so the pager callbacks can read it
                    // even if filling is deferred.
                    mBean = bean;
                    if (loadingContent()) {
                        paddingData();
                    }
                }
            }
        }, SimpleTask.CacheMode.CYCLE_NETWORK);
    }

    private void paddingData() {
        JSONArray array = mBean.getJsonData().optJSONArray("datas");
        paddingViewPagerAndTabs(array.length());
        // Keeps about half of the pages alive on each side. For example, 5 tabs give (5 >> 1) + 1
        // = 3.
        setOffscreenPageLimit((array.length() >> 1) + 1);

    }

    @Override
    public Fragment onViewPagerItem(int pos) {
        final JSONArray array = mBean.getJsonData().optJSONArray("datas");
        // pos matches the index into "datas", so tab labels and pages come from the same menu
        // entry.
        return new ChoicenessListFragment(array.optJSONObject(pos).optString("type"), array.optJSONObject(pos).optString("column"));
    }

    @Override
    public void onTabViewItem(int pos, TextView t) {
        final JSONArray array = mBean.getJsonData().optJSONArray("datas");
        t.setText(array.optJSONObject(pos).optString("name"));
    }

    @Override
    public void onTabViewItem2(int pos, TextView t) {

    }

}
