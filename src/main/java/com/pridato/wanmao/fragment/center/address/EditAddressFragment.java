/*
 * Edits a saved shipping address or creates a new one, using text fields, a default checkbox and a
 * three-column region picker filled from the server's area_list endpoint. When the hosting
 * Activity's intent carries an address id, the saved address is fetched and put into the form. In
 * both modes a chain of three region requests fills the picker's province, city and district
 * columns. The picker's click callbacks keep the shared fields showStr, cityid, areaid and info in
 * step with the chosen region. The submit button posts these with the form text as an add or an
 * edit, and on success finishes the Activity with RESULT_OK.
 */
package com.pridato.wanmao.fragment.center.address;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pridato.wanmao.R;
import com.pridato.wanmao.weight.LinSpinnerThreeSecondary;

import conversion.WindownTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import materialdesign.views.edittext.MaterialEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * Acts as the picker's own click listener. It is registered only after all three column adapters
 * exist, so the callbacks can rely on spAdapter1 to spAdapter3 being non-null.
 */
public class EditAddressFragment extends LoadingFragment implements LinSpinnerThreeSecondary.onClickThreeSecondaryListener {
    /**
     * Intent extra key read in onCreateViewRequestData; its value selects edit mode and is sent as
     * address_id.
     */
    public static final String ID = "address_id";
    LinearLayout layout;
    MaterialEditText editText_address;
    MaterialEditText editText_name, editText_tel, editText_phone;
    CheckBox box;
    Button button;
    String ad_id;
    /**
     * Shared selection state: cityid holds the second-column key, areaid the third-column key, and
     * info the joined display text that submit sends as area_info. Edit mode seeds all three from
     * the saved address, so saving without touching the picker resends the stored region.
     */
    String cityid, areaid, info;
    LinSpinnerThreeSecondary linSpinnerThreeSecondary;
    SpAdapter spAdapter1;
    SpAdapter spAdapter2;
    SpAdapter spAdapter3;
    /**
     * Names chosen in columns one to three, joined in that order to rebuild info. For example "A"
     * + "B" + "C" gives "ABC".
     */
    String[] showStr = {"", "", ""};
    //默认省份在列表中的位置
    int cityPos = 19;

    public EditAddressFragment() {
        super(false);
    }

    /**
     * Only inflates and binds views; the picker is filled later by requsetCity. The submit handler
     * reads info at click time, so it sends whatever the latest picker callback or paddingData
     * left there.
     */
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_edit_address, container, false);
        layout = (LinearLayout) view.findViewById(R.id.layout_dlyp_edit_address);
        editText_address = (MaterialEditText) view.findViewById(R.id.address_address);
        editText_name = (MaterialEditText) view.findViewById(R.id.address_name);
        editText_tel = (MaterialEditText) view.findViewById(R.id.address_tel);
        editText_phone = (MaterialEditText) view.findViewById(R.id.address_phone);
        box = (CheckBox) view.findViewById(R.id.addresss_check);
        button = (Button) view.findViewById(R.id.addresss_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //请求获取数据
                edit_address(info);
            }
        });
        //初始化控件
        linSpinnerThreeSecondary = (LinSpinnerThreeSecondary) view.findViewById(R.id.Spinnerlay1);

        return view;
    }

    /**
     * Runs after the view exists, so the bound widgets are usable here. In edit mode requestData
     * and the region chain run side by side. The chain titles the picker with info when
     * paddingData has already filled it, and otherwise uses the placeholder, which paddingData
     * later replaces.
     */
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        //获取intent进行分类
        ad_id = getActivity().getIntent().getStringExtra(ID);
        // A missing or empty extra means add mode: the page is shown at once with a placeholder
        // title and empty fields.
        if (ad_id == null || ad_id.equals("")) {
            //新增地址
            loadingContent();
            linSpinnerThreeSecondary.setTitle("请选择地区");
        } else {
            //进行获取地址的内容填入
            requestData();
        }
        // Called in both modes, since the picker must be populated even when editing.
        requsetCity();
    }

    //请求获取收获地址的内容
    private void requestData() {
        // Fetches one saved address by ad_id with CacheMode.ONLY_NETWORK, so the form shows the
        // server's current values.
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        map.put("act", "member_address");
        map.put("op", "address_info");
        map.put("address_id", ad_id);
        RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", map);
        task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType type) {
                JsonBaseBean transmit = (JsonBaseBean) datas.datas;
                // A 200 response fills the form only when its error field is null or empty and
                // loadingContent() returns true. Any other status toasts the server's error.
                if (transmit.getRet() == 200) {
                    if (transmit.getError() == null || "".equals(transmit.getError())) {
                        if (loadingContent()) {
                            //没有发生数据错误显示页面
                            paddingData(transmit);
                        }
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), transmit.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    //请求获取地区的信息
    private void requsetCity() {
        //先请求省级列表
        requestcity("", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                // Provinces come from area_list with an empty parent id. The three levels are
                // requested strictly one after another, because each child request needs an id
                // from the list its parent returned.
                JsonBaseBean transmit = (JsonBaseBean) transmitData.datas;
                if (transmit.getRet() == 200) {
                    if (loadingContent()) {
                        JSONArray jsonArray = transmit.getJsonData().optJSONObject("datas").optJSONArray("area_list");
                        List<JSONObject> datas = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            datas.add(jsonArray.optJSONObject(i));
                        }
                        spAdapter1 = new SpAdapter(getActivity(), datas);
                        //请求默认省份的下级地区
                        requestcity(datas.get(cityPos).optString("area_id"), new SimpleTask.GetTaskCallBack() {
                            @Override
                            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                                JsonBaseBean transmit = (JsonBaseBean) transmitData.datas;
                                if (transmit.getRet() == 200) {
                                    if (loadingContent()) {
                                        JSONArray jsonArray = transmit.getJsonData().optJSONObject("datas").optJSONArray("area_list");
                                        List<JSONObject> datas = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            datas.add(jsonArray.optJSONObject(i));
                                        }
                                        spAdapter2 = new SpAdapter(getActivity(), datas);
                                        //请求第一个区域地址
                                        requestcity(datas.get(0).optString("area_id"), new SimpleTask.GetTaskCallBack() {
                                            @Override
                                            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                                                JsonBaseBean transmit = (JsonBaseBean) transmitData.datas;
                                                if (transmit.getRet() == 200) {
                                                    JSONArray jsonArray = transmit.getJsonData().optJSONObject("datas").optJSONArray("area_list");
                                                    List<JSONObject> datas = new ArrayList<JSONObject>();
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        datas.add(jsonArray.optJSONObject(i));
                                                    }
                                                    spAdapter3 = new SpAdapter(getActivity(), datas);
                                                    // The spinner is built once, when every adapter
                                                    // exists. Later selections reuse these adapters and
                                                    // only swap their data.
                                                    linSpinnerThreeSecondary.initializeSpinner(null, spAdapter1.getAdapter(), spAdapter2.getAdapter(), spAdapter3.getAdapter(), "", WindownTool.getScreenWidth(getActivity()));
                                                    linSpinnerThreeSecondary.setonClickThreeSecondaryListener(EditAddressFragment.this);
                                                    if (!"".equals(info) && info != null) {
                                                        linSpinnerThreeSecondary.setTitle(info, cityPos);
                                                    } else {
                                                        linSpinnerThreeSecondary.setTitle("请选择地区", cityPos);
                                                    }
                                                    //第一个默认城市
                                                    if (ad_id == null) {

                                                        showStr[0] = spAdapter1.getData().get(cityPos).toString();
                                                        showStr[1] = spAdapter2.getData().get(0).toString();
                                                    }
                                                }
                                            }
                                        });


                                    }
                                }
                            }
                        });
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), transmit.getError());
                }
            }
        });
    }


    /**
     * First-column click: stores the province name, reloads the second column for that province,
     * then reloads the third for its first city. After both replies, cityid, areaid and info point
     * at that first city and district; for example names P, C1 and D1 give info "PC1D1". The title
     * is not changed here. If a returned list is empty, get(0) throws.
     */
    @Override
    public void onClick(AdapterView<?> adapterView, View view, int i, long l, String s) {
        //请求第二个位置的内容
        showStr[0] = s;
        requestcity(spAdapter1.getItemKey(i), new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean transmit = (JsonBaseBean) transmitData.datas;
                if (transmit.getRet() == 200) {
                    JSONArray jsonArray = transmit.getJsonData().optJSONObject("datas").optJSONArray("area_list");
                    List<JSONObject> datas = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        datas.add(jsonArray.optJSONObject(i));
                    }
                    spAdapter2.setData(datas);
                    //至零显示的状态
                    showStr[1] = spAdapter2.getData().get(0).toString();
                    // cityid is set here, but areaid and info keep their old values until the
                    // nested district request returns.
                    cityid = spAdapter2.getItemKey(0);
                    //请求第三个区域
                    requestcity(datas.get(0).optString("area_id"), new SimpleTask.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                            JsonBaseBean transmit = (JsonBaseBean) transmitData.datas;
                            if (transmit.getRet() == 200) {
                                JSONArray jsonArray = transmit.getJsonData().optJSONObject("datas").optJSONArray("area_list");
                                List<JSONObject> datas = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    datas.add(jsonArray.optJSONObject(i));
                                }
                                spAdapter3.setData(datas);
                                //请求实现默认更新数据
                                showStr[2] = spAdapter3.getData().get(0).toString();
                                areaid = spAdapter3.getItemKey(0);
                                info = showStr[0] + showStr[1] + showStr[2];
                            }
                        }
                    });

                } else {
                    ToastUtil.toast2_bottom(getActivity(), transmit.getError());
                }
            }
        });
    }

    /**
     * Second-column click sets cityid at once and reloads the districts for that city. areaid and
     * info catch up when the reply arrives, defaulting to its first district.
     */
    @Override
    public void onClickTwo(AdapterView<?> adapterView, View view, int i, long l, String s) {
        // Covers a user who skips the first column: the default province at cityPos supplies the
        // leading name.
        if (showStr[0] == null || "".equals(showStr[0])) {
            showStr[0] = spAdapter1.getData().get(cityPos).toString();
        }
        showStr[1] = s;
        //区域id固定为i的位置
        cityid = spAdapter2.getItemKey(i);
        requestcity(spAdapter2.getItemKey(i), new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean transmit = (JsonBaseBean) transmitData.datas;
                if (transmit.getRet() == 200) {
                    JSONArray jsonArray = transmit.getJsonData().optJSONObject("datas").optJSONArray("area_list");
                    List<JSONObject> datas = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        datas.add(jsonArray.optJSONObject(i));
                    }
                    spAdapter3.setData(datas);
                    //区县默认为新城市的第一个
                    showStr[2] = spAdapter3.getData().get(0).toString();
                    areaid = spAdapter3.getItemKey(0);
                    info = showStr[0] + showStr[1] + showStr[2];
                } else {
                    ToastUtil.toast2_bottom(getActivity(), transmit.getError());
                }
            }
        });

    }


    /**
     * Third-column click is the only callback that retitles the picker. It needs no request
     * because the district list is already loaded.
     */
    @Override
    public void onClickThree(AdapterView<?> adapterView, View view, int i, long l, String s) {
        //将名字传送到上面
        if (showStr[0] == null || "".equals(showStr[0])) {
            showStr[0] = spAdapter1.getData().get(cityPos).toString();
            showStr[1] = spAdapter2.getData().get(0).toString();
        }
        //地级市的位置固定
        int po = linSpinnerThreeSecondary.getmPosition_two();
        cityid = spAdapter2.getItemKey(po);
        showStr[1] = spAdapter2.getData().get(po).toString();
        showStr[2] = s;
        areaid = spAdapter3.getItemKey(i);
        info = showStr[0] + showStr[1] + showStr[2];
        linSpinnerThreeSecondary.setTitle(info);
    }

    /**
     * Holds one column's region names and ids in two index-aligned lists, so spinner position i
     * maps to keys.get(i) as the area_id for later requests.
     */
    public class SpAdapter {
        private Context context;
        private int position = 0;
        private List<String> keys = new ArrayList<>();
        private String name;
        private HashMap<String, String> datas;
        private LayoutInflater inflater;
        private String trpe;
        private LinSpinnerThreeSecondary.SpinnerAdaoter spinnerAdaoter;
        private ArrayList<String> data = new ArrayList<>();

        /**
         * A null list gives an empty column. A missing area_name or area_id becomes "" through
         * optString.
         */
        public SpAdapter(Context context, List<JSONObject> datas) {
            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    data.add(datas.get(i).optString("area_name"));
                    keys.add(datas.get(i).optString("area_id"));
                }
            }
            spinnerAdaoter = new LinSpinnerThreeSecondary.SpinnerAdaoter(context, data);
        }

        public ArrayList<String> getData() {
            return data;
        }

        /**
         * Returns -1 when the key is absent, as List.indexOf does.
         */
        public int getIndex(String key) {
            return keys.indexOf(key);
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the loaded list.
         */
        public String getItemKey(int i) {
            return keys.get(i);
        }

        /**
         * Clears both lists before refilling so names and ids stay aligned. It then hands the
         * refilled list to the spinner adapter so the column redraws with the new region.
         */
        public void setData(List<JSONObject> jsonObjects) {
            data.clear();
            keys.clear();
            if (jsonObjects != null) {
                for (int i = 0; i < jsonObjects.size(); i++) {
                    //获取datas的名字
                    data.add(jsonObjects.get(i).optString("area_name"));
                    keys.add(jsonObjects.get(i).optString("area_id"));
                }
            }
            spinnerAdaoter.refresh(data);
        }

        public LinSpinnerThreeSecondary.SpinnerAdaoter getAdapter() {
            return spinnerAdaoter;
        }
    }

    //显示地址的数据
    private void paddingData(JsonBaseBean jsonBaseBean) {
        // Fills the form from datas.address_info. An is_default of "1" checks the box and any
        // other value clears it. City id, area id and area_info are kept so an unchanged picker
        // still submits the stored region.
        JSONObject jsonObject = jsonBaseBean.getJsonData().optJSONObject("datas").optJSONObject("address_info");
        linSpinnerThreeSecondary.setTitle(jsonObject.optString("area_info"));
        editText_name.setText(jsonObject.optString("true_name"));
        editText_phone.setText(jsonObject.optString("mob_phone"));
        editText_tel.setText(jsonObject.optString("tel_phone"));
        editText_address.setText(jsonObject.optString("address"));
        String code = jsonObject.optString("is_default");
        if ("1".equals(code)) {
            box.setChecked(true);
        } else {
            box.setChecked(false);
        }
        cityid = jsonObject.optString("city_id");
        areaid = jsonObject.optString("area_id");
        info = jsonObject.optString("area_info");
    }

    //请求地区列表
    private void requestcity(String id, SimpleTask.GetTaskCallBack callBack) {
        // Posts op area_list for one parent id; an empty id asks for the top level. Unlike the
        // address requests, this uses CacheMode.ONLY_CACHE.
        NetPostTask netPostTask1 = new NetPostTask(getActivity());
        Map<String, String> map1 = RequestObject.getParamsMap(getActivity());
        map1.put("act", "member_address");
        map1.put("op", "area_list");
        map1.put("area_id", id);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", map1);
        netPostTask1.doTask(object, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.ONLY_CACHE);
    }

    //地址更改或者添加
    private void edit_address(String code) {
        NetPostTask netPostTask1 = new NetPostTask(getActivity());
        Map<String, String> map1 = RequestObject.getParamsMap(getActivity());
        map1.put("act", "member_address");
        // The same non-empty ad_id test as in onCreateViewRequestData chooses between
        // address_edit, which also sends address_id, and address_add.
        if (ad_id != null && !ad_id.equals("")) {
            map1.put("op", "address_edit");
            map1.put("address_id", ad_id);
        } else {
            //新增状态
            map1.put("op", "address_add");
        }
        // The checkbox maps to "1" or "0" for is_default.
        if (box.isChecked()) {
            map1.put("is_default", "1");
        } else {
            map1.put("is_default", "0");
        }
        //id
        map1.put("area_id", areaid);
        //cityid
        map1.put("city_id", cityid);
        //info
        map1.put("area_info", code);
        //收货人
        map1.put("true_name", editText_name.getText().toString());
        //详细地址
        map1.put("address", editText_address.getText().toString());
        //固定电话
        map1.put("tel_phone", editText_tel.getText().toString());
        //手机号码
        map1.put("mob_phone", editText_phone.getText().toString());
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", map1);
        netPostTask1.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType type) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                if (jsonBaseBean.getRet() == 200) {
                    // On status 200 the server's datas.pass text is toasted, and the Activity
                    // finishes with RESULT_OK so its caller can tell a save happened. Other
                    // statuses toast the error and keep the form open.
                    String str = jsonBaseBean.getJsonData().optJSONObject("datas").optString("pass");
                    ToastUtil.toast2_bottom(getActivity(), str);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

}
