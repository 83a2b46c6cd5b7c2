/*
 * Creates or edits a delivery address tied to a selected dlyp entry, using a three-level area
 * picker whose lists come from the same "area_list" endpoint. When the view's data is requested,
 * the address id is read from the host activity's intent; if one is present, the stored address is
 * fetched, fills the form and triggers a "delivery_list" request for its area. The area lists load
 * in a chain in every case: the top level, then the children of top-level entry cityPos, then the
 * children of that list's first entry, and only then is the spinner set up. Spinner callbacks
 * reload lower levels and keep cityid, areaid, info and showStr in step, and each area change
 * rebuilds the dlyp checkboxes. The submit button reads those fields and the single checked box,
 * then posts an add or edit request.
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
import android.widget.TextView;

import com.pridato.wanmao.R;
import com.pridato.wanmao.weight.LinSpinnerThreeSecondary;

import conversion.WindownTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 * Acts as the spinner's click listener, so all three area levels report their selections back to
 * this fragment.
 */
public class EditDlypAddressFragment extends LoadingFragment implements LinSpinnerThreeSecondary.onClickThreeSecondaryListener {
    /**
     * Intent extra key for the address id; a missing or empty value puts the screen in add mode.
     */
    public static final String ID = "dlyp_address_id";
    LinSpinnerThreeSecondary linSpinnerThreeSecondary;
    MaterialEditText editText_name, editText_tel, editText_phone;
    CheckBox box;
    Button button;
    /**
     * cityid and areaid are the second- and third-level area ids sent on submit, and info is the
     * area text shown as the spinner title.
     */
    String cityid, areaid, info;
    String ad_id;
    /**
     * dlyp id stored on the existing address; used to pre-check the matching box when the delivery
     * list is built in edit mode.
     */
    String old_dlyp_id;
    LinearLayout layout;
    SpAdapter spAdapter1, spAdapter2, spAdapter3;
    /**
     * Display names of the chosen top, second and third levels, joined with no separator to form
     * info.
     */
    String[] showStr = {"", "", ""};
    /**
     * Maps each dlyp checkbox to its dlyp_id; rebuilt whenever the delivery list reloads and read
     * on submit.
     */
    Map<CheckBox, String> views = new HashMap<>();
    /**
     * Index into the top-level area list that the picker starts on; the top-level response must
     * have more than cityPos entries.
     */
    int cityPos = 19;

    public EditDlypAddressFragment() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_dlyp_address, container, false);
        editText_name = (MaterialEditText) v.findViewById(R.id.address_name);
        editText_tel = (MaterialEditText) v.findViewById(R.id.address_tel);
        editText_phone = (MaterialEditText) v.findViewById(R.id.address_phone);
        box = (CheckBox) v.findViewById(R.id.addresss_check);
        button = (Button) v.findViewById(R.id.addresss_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_address();
            }
        });
        linSpinnerThreeSecondary = (LinSpinnerThreeSecondary) v.findViewById(R.id.Spinnerlay1);
        layout = (LinearLayout) v.findViewById(R.id.edit_dlyp_address_layout);

        return v;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        ad_id = getActivity().getIntent().getStringExtra(ID);
        // A null or empty id both mean add mode.
        if (ad_id != null && !ad_id.equals("")) {
            requestData();
        } else {
            loadingContent();
            linSpinnerThreeSecondary.setTitle("请选择地区");
        }
        // Issued in both branches, so the area lists load whether or not an address is being
        // edited.
        requsetCity();
    }

    /**
     * Fetches one address by ad_id; on success with an empty error string, and only if
     * loadingContent() returns true, the form is filled.
     */
    private void requestData() {
        NetPostTask postTask = new NetPostTask(getActivity());
        Map<String, String> postParams = RequestObject.getParamsMap(getActivity());
        postParams.put("act", "member_address");
        postParams.put("op", "address_info");
        postParams.put("address_id", ad_id);
        RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", postParams);
        postTask.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType formType) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                if (jsonBaseBean.getRet() == 200) {
                    String s = jsonBaseBean.getError();
                    // A 200 response that still carries an error text is ignored silently; only
                    // non-200 responses show a toast.
                    if (s == null || "".equals(s)) {
                        if (loadingContent())
                            paddingData(jsonBaseBean);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getError());
                }

            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Copies the address fields into the form and shared state, then requests dlyp entries for the
     * stored area so the old choice can be re-checked.
     */
    private void paddingData(JsonBaseBean jsonBaseBean) {
        JSONObject jsonObject = jsonBaseBean.getJsonData().optJSONObject("datas");
        JSONObject jsonObject2 = jsonObject.optJSONObject("address_info");
        linSpinnerThreeSecondary.setTitle(jsonObject2.optString("area_info"));
        editText_name.setText(jsonObject2.optString("true_name"));
        editText_phone.setText(jsonObject2.optString("mob_phone"));
        editText_tel.setText(jsonObject2.optString("tel_phone"));
        // Only the exact string "1" checks the default box; any other value, including a missing
        // key (optString gives ""), leaves it unchecked.
        String type = jsonObject2.optString("is_default");
        if ("1".equals(type)) {
            box.setChecked(true);
        } else {
            box.setChecked(false);
        }
        cityid = jsonObject2.optString("city_id");
        areaid = jsonObject2.optString("area_id");
        info = jsonObject2.optString("area_info");
        // Must be set before requestdlpy runs, because AddLayout compares each entry's dlyp_id
        // against it in edit mode.
        old_dlyp_id = jsonObject2.optString("dlyp_id");
        requestdlpy(areaid);

    }

    /**
     * Shared helper for every area-list request; an empty area_id asks for the top level, and any
     * other id asks for the children of that area.
     */
    private void requestcity(String area_id, SimpleTask.GetTaskCallBack getTaskCallBack) {
        NetPostTask postTask = new NetPostTask(getActivity());
        Map<String, String> postParams = RequestObject.getParamsMap(getActivity());
        postParams.put("act", "member_address");
        postParams.put("op", "area_list");
        postParams.put("area_id", area_id);
        RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", postParams);
        postTask.doTask(requestObject, new JsonBaseBean(), "", getTaskCallBack, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Loads the dlyp entries for one area and hands a 200 response to AddLayout; other codes show
     * the server error.
     */
    private void requestdlpy(String area_id) {
        NetPostTask postTask = new NetPostTask(getActivity());
        Map<String, String> postParams = RequestObject.getParamsMap(getActivity());
        postParams.put("act", "member_address");
        postParams.put("op", "delivery_list");
        postParams.put("area_id", area_id);
        RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", postParams);
        postTask.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType formType) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                if (jsonBaseBean.getRet() == 200) {
                    AddLayout(jsonBaseBean);
                } else {
                    ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getError());
                }

            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Rebuilds the checkbox list from "delivery_list": each entry inflates one row, shows its
     * "dlyp_area_info_text" and records its checkbox against its dlyp_id.
     */
    private void AddLayout(JsonBaseBean jsonBaseBean) {
        // Clearing both the rows and the map keeps boxes from an earlier area out of the submit
        // scan in edit_address.
        layout.removeAllViews();
        views.clear();
        JSONObject jsonObject = jsonBaseBean.getJsonData().optJSONObject("datas");
        JSONArray array = jsonObject.optJSONArray("delivery_list");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.order_cancel, null);
            CheckBox cb = (CheckBox) linearLayout.findViewById(R.id.order_cancel_checkbox);
            // Unchecks every box and then checks the clicked one, so at most one box is checked;
            // clicking a box that is already checked leaves it checked.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearCheckboxSelect();
                    ((CheckBox) v).setChecked(true);
                }
            });
            String dlyp_id = object.optString("dlyp_id");
            // Pre-checks the entry whose dlyp_id equals the stored one, only when editing an
            // existing address.
            if (ad_id != null && !ad_id.equals("") && old_dlyp_id.equals(dlyp_id)) {
                cb.setChecked(true);
            }
            TextView textView = (TextView) linearLayout.findViewById(R.id.order_cancel_text);
            textView.setText(object.optString("dlyp_area_info_text"));
            layout.addView(linearLayout);
            views.put(cb, dlyp_id);

        }

    }

    private void clearCheckboxSelect() {
        Iterator<CheckBox> iterator = views.keySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().setChecked(false);
        }
    }

    /**
     * Submits the form; the dlyp_id is "" when no box is checked, and if several were checked the
     * last one met in HashMap order would win.
     */
    private void edit_address() {
        String dlyp_id = "";
        Iterator<CheckBox> iterator = views.keySet().iterator();
        while (iterator.hasNext()) {
            CheckBox checkBox = iterator.next();
            if (checkBox.isChecked()) {
                dlyp_id = views.get(checkBox);
            }
        }
        NetPostTask postTask = new NetPostTask(getActivity());
        Map<String, String> postParams = RequestObject.getParamsMap(getActivity());
        postParams.put("act", "member_address");
        // Same id test as onCreateViewRequestData: a non-empty ad_id sends "delivery_edit" with
        // the address id, otherwise "delivery_add".
        if (ad_id != null && !ad_id.equals("")) {
            postParams.put("op", "delivery_edit");
            postParams.put("address_id", ad_id);
        } else {
            postParams.put("op", "delivery_add");
        }
        if (box.isChecked()) {
            postParams.put("is_default", "1");
        } else {
            postParams.put("is_default", "0");
        }
        postParams.put("dlyp_id", dlyp_id);
        // areaid and cityid come from paddingData or the spinner callbacks; in add mode with no
        // area chosen they are still null here.
        postParams.put("area_id", areaid);
        postParams.put("city_id", cityid);
        postParams.put("true_name", editText_name.getText().toString());
        postParams.put("tel_phone", editText_tel.getText().toString());
        postParams.put("mob_phone", editText_phone.getText().toString());
        RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", postParams);
        postTask.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType formType) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                if (jsonBaseBean.getRet() == 200) {
                    // Shows the "pass" text from the response, then returns RESULT_OK to the
                    // calling activity and closes it.
                    ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getJsonData().optJSONObject("datas").optString("pass"));
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();

                } else {
                    ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getError());
                }

            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }


    /**
     * Builds the three spinner adapters one after another: each callback requests the next level,
     * so spAdapter1 and spAdapter2 exist before spAdapter3 is built and the spinner is set up.
     */
    private void requsetCity() {
        requestcity("", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType formType) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                if (jsonBaseBean.getRet() == 200) {
                    // The first two levels proceed only when loadingContent() returns true; the
                    // third level has no such check.
                    if (loadingContent()) {
                        JSONObject jsonObject = jsonBaseBean.getJsonData().optJSONObject("datas");
                        JSONArray array = jsonObject.optJSONArray("area_list");
                        List<JSONObject> jsonObjects = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            jsonObjects.add(array.optJSONObject(i));
                        }
                        spAdapter1 = new SpAdapter(getActivity(), jsonObjects);
                        // Second level defaults to the children of top-level entry cityPos; for
                        // example, with cityPos 19, the 20th top-level area's id is requested.
                        requestcity(jsonObjects.get(cityPos).optString("area_id"), new SimpleTask.GetTaskCallBack() {
                            @Override
                            public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType formType) {
                                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                                if (jsonBaseBean.getRet() == 200) {
                                    if (loadingContent()) {
                                        JSONObject jsonObject = jsonBaseBean.getJsonData().optJSONObject("datas");
                                        JSONArray array = jsonObject.optJSONArray("area_list");
                                        List<JSONObject> jsonObjects = new ArrayList<>();
                                        for (int i = 0; i < array.length(); i++) {
                                            jsonObjects.add(array.optJSONObject(i));
                                        }
                                        spAdapter2 = new SpAdapter(getActivity(), jsonObjects);
                                        // Third level defaults to the children of the first
                                        // second-level entry.
                                        requestcity(jsonObjects.get(0).optString("area_id"), new SimpleTask.GetTaskCallBack() {
                                            @Override
                                            public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType formType) {
                                                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                                                if (jsonBaseBean.getRet() == 200) {
                                                    JSONObject jsonObject = jsonBaseBean.getJsonData().optJSONObject("datas");
                                                    JSONArray array = jsonObject.optJSONArray("area_list");
                                                    List<JSONObject> jsonObjects = new ArrayList<>();
                                                    for (int i = 0; i < array.length(); i++) {
                                                        jsonObjects.add(array.optJSONObject(i));
                                                    }
                                                    spAdapter3 = new SpAdapter(getActivity(), jsonObjects);
                                                    // Runs only once all three adapters exist, because
                                                    // initializeSpinner takes all three together.
                                                    linSpinnerThreeSecondary.initializeSpinner(null, spAdapter1.getAdapter(),
                                                            spAdapter2.getAdapter(), spAdapter3.getAdapter(), "", WindownTool.getScreenWidth(getActivity()));
                                                    linSpinnerThreeSecondary.setonClickThreeSecondaryListener(EditDlypAddressFragment.this);
                                                    // In edit mode info already holds the stored area
                                                    // text from paddingData, so that text becomes the
                                                    // title; otherwise the placeholder title is used.
                                                    if ("".equals(info) || info==null) {
                                                        linSpinnerThreeSecondary.setTitle("请选择地区",cityPos);
                                                    } else {
                                                        linSpinnerThreeSecondary.setTitle(info,cityPos);
                                                    }
                                                    // Only when no id extra was passed at all, the
                                                    // default top and second-level names are recorded so
                                                    // a later third-level pick builds a full info
                                                    // string.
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
                    ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getError());
                }

            }
        });
    }

    /**
     * Keeps area names and ids in two index-aligned lists, so position i in the spinner maps to
     * keys.get(i) for requests.
     */
    public class SpAdapter {
        private Context context;
        private LayoutInflater inflater;
        private LinSpinnerThreeSecondary.SpinnerAdaoter spinnerAdaoter;
        private int position = 0;
        private List<String> keys = new ArrayList<>();
        private ArrayList<String> data = new ArrayList<>();
        private HashMap<String, String> datas;
        private String name;
        private String trpe;

        public ArrayList<String> getData() {
            return data;
        }

        /**
         * Entries missing "area_name" or "area_id" are stored as "", so both lists keep the same
         * length; a null list gives an empty adapter.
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

        /**
         * Returns -1 when the id is not in the list, as List.indexOf does.
         */
        public int getIndex(String key) {
            return keys.indexOf(key);
        }

        public String getItemKey(int i) {
            return keys.get(i);
        }

        /**
         * Replaces both lists in place, then passes data to the spinner adapter's refresh so the
         * shown items match the new keys.
         */
        public void setData(List<JSONObject> datas) {
            data.clear();
            keys.clear();
            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    data.add(datas.get(i).optString("area_name"));
                    keys.add(datas.get(i).optString("area_id"));
                }

            }

            spinnerAdaoter.refresh(data);
        }

        public LinSpinnerThreeSecondary.SpinnerAdaoter getAdapter() {
            return spinnerAdaoter;
        }


    }

    @Override
    public void onClick(AdapterView<?> parent, View view, int position, long id, String item) {
        showStr[0] = item;
        requestcity(spAdapter1.getItemKey(position), new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType formType) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                if (jsonBaseBean.getRet() == 200) {
                    JSONObject jsonObject = jsonBaseBean.getJsonData().optJSONObject("datas");
                    JSONArray array = jsonObject.optJSONArray("area_list");
                    List<JSONObject> jsonObjects = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        jsonObjects.add(array.optJSONObject(i));
                    }
                    spAdapter2.setData(jsonObjects);
                    // The second and third levels are reset to their first entries, so cityid and
                    // areaid always point at the newly loaded lists.
                    showStr[1] = spAdapter2.getData().get(0).toString();
                    cityid = spAdapter2.getItemKey(0);
                    requestcity(jsonObjects.get(0).optString("area_id"), new SimpleTask.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType formType) {
                            JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                            if (jsonBaseBean.getRet() == 200) {
                                JSONObject jsonObject = jsonBaseBean.getJsonData().optJSONObject("datas");
                                JSONArray array = jsonObject.optJSONArray("area_list");
                                List<JSONObject> jsonObjects = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    jsonObjects.add(array.optJSONObject(i));
                                }
                                spAdapter3.setData(jsonObjects);
                                showStr[2] = spAdapter3.getData().get(0).toString();
                                areaid = spAdapter3.getItemKey(0);
                                // For example, picks named "A", "B" and "C" give info "ABC"; the
                                // new area's dlyp list is then loaded.
                                info = showStr[0] + showStr[1] + showStr[2];
                                requestdlpy(areaid);
                            }
                        }
                    });
                } else {
                    ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getError());
                }

            }
        });

    }

    @Override
    public void onClickTwo(AdapterView<?> parent, View view, int position, long id, String item) {
        // If no top-level pick has happened yet, the default entry cityPos fills in the top-level
        // name so info is complete.
        if (showStr[0] == null || "".equals(showStr[0])) {
            showStr[0] = spAdapter1.getData().get(cityPos).toString();
        }
        showStr[1] = item;
        cityid = spAdapter2.getItemKey(position);
        requestcity(spAdapter2.getItemKey(position), new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType formType) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                if (jsonBaseBean.getRet() == 200) {
                    JSONObject jsonObject = jsonBaseBean.getJsonData().optJSONObject("datas");
                    JSONArray array = jsonObject.optJSONArray("area_list");
                    List<JSONObject> jsonObjects = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        jsonObjects.add(array.optJSONObject(i));
                    }
                    spAdapter3.setData(jsonObjects);
                    showStr[2] = spAdapter3.getData().get(0).toString();
                    areaid = spAdapter3.getItemKey(0);
                    info = showStr[0] + showStr[1] + showStr[2];
                    requestdlpy(areaid);
                } else {
                    ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getError());
                }

            }
        });
    }

    @Override
    public void onClickThree(AdapterView<?> parent, View view, int position, long id, String item) {
        // Without any earlier top or second-level pick, the default top-level name and the first
        // second-level name fill showStr.
        if (showStr[0] == null || "".equals(showStr[0])) {
            showStr[0] = spAdapter1.getData().get(cityPos).toString();
            showStr[1] = spAdapter2.getData().get(0).toString();
        }
        int pos = linSpinnerThreeSecondary.getmPosition_two();
        cityid = spAdapter2.getItemKey(pos);
        showStr[1] = spAdapter2.getData().get(pos).toString();
        showStr[2] = item;
        areaid = spAdapter3.getItemKey(position);
        // Unlike the other two callbacks, this one also shows the combined text as the spinner
        // title.
        info = showStr[0] + showStr[1] + showStr[2];
        linSpinnerThreeSecondary.setTitle(info);
        requestdlpy(areaid);

    }

}
