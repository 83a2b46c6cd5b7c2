/*
 * Builds a tabbed pager of coupon categories from one "voucher_menu" request. On view creation it
 * fetches the menu with the ONLY_CACHE mode and keeps the response in mBean when ret is 200.
 * paddingData then sizes the pager and tabs by the "datas" array. Each page becomes a
 * CouponsListFragment for the entry's "type", and each tab shows the entry's "name". The pager and
 * tab callbacks all read mBean, so they depend on that request having succeeded first.
 */
package com.pridato.wanmao.fragment.center.coupons;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabsRollFragment;
import org.json.JSONArray;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class CouponsItem extends TabsRollFragment {

    public CouponsItem(){
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        requestData();
    }

    JsonBaseBean mBean;
    private void requestData(){
        NetGetTask netTask = new NetGetTask(getActivity());

        Map<String, String> parmes = RequestObject.getParamsMap(getActivity());
        parmes.put("act", "member_voucher");
        parmes.put("op", "voucher_menu");
        RequestObject obj = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", parmes);
        netTask.doTask(obj, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean bean = (JsonBaseBean)data.datas;
                // Any other ret code is dropped without a message, and mBean keeps its earlier
                // value, which is null on the first load.
                if (bean.getRet() == 200){
                    mBean = bean;
                    if(loadingContent()){
                        paddingData();
                    }
                }
            }
        }, SimpleTask.CacheMode.ONLY_CACHE);
    }

    private void paddingData(){

        JSONArray array  = mBean.getJsonData().optJSONArray("datas");

        paddingViewPagerAndTabs(array.length());
        // This keeps about half the pages alive on each side. For example, 5 categories give 5 >>
        // 1 = 2, plus 1, so the limit is 3.
        setOffscreenPageLimit((array.length() >> 1) + 1);
    }

    @Override
    public Fragment onViewPagerItem(int i) {
        JSONArray array  = mBean.getJsonData().optJSONArray("datas");
        // Page i and tab i read the same entry i, so each tab title matches its list. org.json's
        // optString gives "" when "type" is absent.
        return new CouponsListFragment(array.optJSONObject(i).optString("type"));
    }

    @Override
    public void onTabViewItem(int i, TextView textView) {
        JSONArray array  = mBean.getJsonData().optJSONArray("datas");
        textView.setText(array.optJSONObject(i).optString("name"));
    }

    @Override
    public void onTabViewItem2(int i, TextView textView) {

    }
}
