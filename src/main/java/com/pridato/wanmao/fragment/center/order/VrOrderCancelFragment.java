/*
 * Lists the refundable codes of the virtual order whose id comes from the activity intent, and
 * submits a refund for the codes the user ticks. onCreateViewRequestData reads the id and calls
 * requestDatas, which fetches apply_refund data. On success, paddingDatas fills the goods header,
 * adds one checkbox row per code, records each box's rec_id in views and wires the submit button.
 * The button calls postRefund, which sends the ticked rec_ids and the trimmed message as
 * add_refund; on success it sets RESULT_OK and finishes the activity. views is only created in
 * paddingDatas, so submitting relies on a successful load first.
 */
package com.pridato.wanmao.fragment.center.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.wanmao.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class VrOrderCancelFragment extends LoadingFragment {
    /**
     * Intent extra key under which the caller passes the order id.
     */
    public static final String ID = "order_id";
    String order_id;
    View root;
    /**
     * Maps each code row's checkbox to that code's rec_id; postRefund uses it to turn ticked boxes
     * into ids.
     */
    Map<CheckBox, Integer> views;

    public VrOrderCancelFragment() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vr_order_cancel, container, false);
        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // Read once the fragment is attached, since the id lives in the host activity's intent.
        order_id = getActivity().getIntent().getStringExtra(ID);
        requestDatas();
    }

    private void requestDatas() {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        map.put("act", "member_order");
        map.put("op", "apply_refund");
        map.put("order_id", order_id);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", map);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType type) {
                JsonBaseBean bean = (JsonBaseBean) datas.datas;
                // A ret other than 200 shows the server error as a toast and leaves the rows and
                // button unset.
                if (bean.getRet() == 200) {
                    if (loadingContent()) {
                        paddingDatas(bean);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), bean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    private void paddingDatas(JsonBaseBean bean) {
        JSONObject object = bean.getJsonData().optJSONObject("datas");
        ImageView image = (ImageView) root.findViewById(R.id.vr_order_image);
        // R.mipmap.logo is passed as the loader's default image.
        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("goods_image"), image, R.mipmap.logo);
        TextView textView = (TextView) root.findViewById(R.id.vr_order_goods_name);
        textView.setText(object.optString("goods_name"));
        textView = (TextView) root.findViewById(R.id.vr_order_txt_code);
        textView.setText(object.optString("code_list_text"));
        textView = (TextView) root.findViewById(R.id.vr_order_txt_msg);
        textView.setText(object.optString("buyer_message_text"));
        // A fresh map on each fill, so only the rows added by this call are tracked.
        views = new HashMap<>();
        LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.vr_order_cancel_layout);
        JSONArray array = object.optJSONArray("code_list");
        // Each code_list entry inflates one order_cancel row showing vr_code; entries
        // {vr_code:"A1", rec_id:7} and {vr_code:"B2", rec_id:9} give two rows whose boxes map to 7
        // and 9. optInt yields 0 for a missing rec_id.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object1 = array.optJSONObject(i);
            // Inflated with a null parent, so the row's own root layout params from XML are not
            // applied.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.order_cancel, null);
            TextView text = (TextView) layout.findViewById(R.id.order_cancel_text);
            text.setText(object1.optString("vr_code"));
            CheckBox box = (CheckBox) layout.findViewById(R.id.order_cancel_checkbox);
            views.put(box, object1.optInt("rec_id"));
            linearLayout.addView(layout);
        }
        // Final so the click listener can read the message field when it is pressed.
        final EditText msg_edit = (EditText) root.findViewById(R.id.vr_order_cancel);
        Button button = (Button) root.findViewById(R.id.vr_order_cancel_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postRefund(msg_edit.getText().toString().trim());
            }
        });
    }

    /**
     * 提交退货
     *
     * @param msg 退货理由
     */
    private void postRefund(String msg) {
        // Collects the rec_ids of ticked boxes in HashMap iteration order, not screen order.
        // Ticking 7 and 9 sends "[7,9]" or "[9,7]", and ticking none sends "[]".
        JSONArray array = new JSONArray();
        Iterator<CheckBox> iterator = views.keySet().iterator();
        while (iterator.hasNext()) {
            CheckBox box = iterator.next();
            if (box.isChecked()) {
                array.put(views.get(box));
            }
        }
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        map.put("act", "member_order");
        map.put("op", "add_refund");
        map.put("order_id", order_id);
        map.put("buyer_message", msg);
        // The ids travel as one JSON-text parameter named rec_id.
        map.put("rec_id", array.toString());
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", map);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType type) {
                JsonBaseBean bean = (JsonBaseBean) datas.datas;
                if (bean.getRet() == 200) {
                    // On success the result is set to RESULT_OK and the activity is finished; the
                    // toast then shows the "pass" text from the response's datas.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    ToastUtil.toast2_bottom(getActivity(), bean.getJsonData().optJSONObject("datas").optString("pass"));


                } else {
                    // On failure the activity stays open with the ticks and message intact, so the
                    // user can submit again.
                    ToastUtil.toast2_bottom(getActivity(), bean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

}
