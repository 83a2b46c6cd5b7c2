/*
 * Lists the payment methods and starts payment for an order. On creation it requests payment_list
 * and reads pay_sn and is_vr from the host intent. paddingData then adds one clickable row per
 * returned method. A tap calls postPay with that row's payment_code; is_vr picks the pay or vr_pay
 * operation. Only for "alipay_app" are the returned args and sign handed to alipayTool, with this
 * fragment as its listener. result() sets RESULT_OK and finishes the host activity.
 */
package com.pridato.wanmao.fragment.shopping;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.wanmao.R;
import com.pridato.wanmao.tool.alipayTool;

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

public class PayFragment extends LoadingFragment implements alipayTool.alipayResult{

    View root;
    /**
     * Intent extra keys; EditVrOrderFragment fills both, always with IS_VR "1".
     */
    public static String PAY_SNY = "pay_sn";
    public static String IS_VR = "is_vr";
    public PayFragment() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the layout params resolve while the
        // fragment host adds the view itself.
        root = inflater.inflate(R.layout.fragment_pay, container, false);
        return root;
    }

    String sny;
    String isvr;
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The extras are read in this same call, before any payment row exists, so postPay always
        // sees them set, or null if the intent lacked them.
        requestApayList();
        sny = getActivity().getIntent().getStringExtra(PAY_SNY);
        isvr = getActivity().getIntent().getStringExtra(IS_VR);
    }

    /**
     * Posts payment_list; on ret 200 the rows are built only when loadingContent() returns true,
     * otherwise the error text is toasted.
     */
    private void requestApayList() {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_payment");
        params.put("op", "payment_list");
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 200) {
                    if (loadingContent()) {
                        paddingData(baseBean);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Appends one row to pay_layout per entry of payment_list, e.g. two entries give two rows,
     * each showing the entry's text and image and paying with its payment_code.
     */
    private void paddingData(JsonBaseBean baseBean) {
        JSONObject object = baseBean.getJsonData().optJSONObject("datas");
        TextView paytype = (TextView) root.findViewById(R.id.pay_type);
        paytype.setText(object.optString("payment_text"));
        JSONArray array = object.optJSONArray("payment_list");
        LinearLayout layout = (LinearLayout) root.findViewById(R.id.pay_layout);
        for (int i = 0; i < array.length(); i++) {
            // Final so that each row's click listener keeps its own entry rather than the last one
            // of the loop.
            final JSONObject itemOb = array.optJSONObject(i);
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_pay, null);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postPay(itemOb.optString("payment_code"));
                }
            });
            TextView itemtxt = (TextView) item.findViewById(R.id.pay_txt);
            itemtxt.setText(itemOb.optString("text"));
            ImageView imageView = (ImageView) item.findViewById(R.id.pay_image);
            ImageLoader.createImageLoader(getActivity()).displayImage(itemOb.optString("image"), imageView, R.drawable.loading);
            layout.addView(item);
        }
    }

    private void postPay(final String payment_code) {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_payment");
        // "0" selects op pay and "1" selects vr_pay; any other value sends the request without an
        // op.
        if (isvr.equals("0")) {
            params.put("op", "pay");
        } else if (isvr.equals("1")) {
            params.put("op", "vr_pay");
        }
        params.put("pay_sn", sny);
        params.put("payment_code", payment_code);
        RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);
        task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 200) {
                    // For any other payment code a successful response ends here with nothing
                    // further shown.
                    if (payment_code.equals("alipay_app")) {
                        // Both args and sign come from datas.pass and go unchanged to
                        // alipayTool.pay.
                        JSONObject payobject = baseBean.getJsonData().optJSONObject("datas").optJSONObject("pass");
                        alipayTool tool = new alipayTool();
                        tool.setalipayResultListener(PayFragment.this);
                        tool.pay(getActivity(), payobject.optString("args"), payobject.optString("sign"));
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    @Override
    public void result(int result) {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void failure() {

    }
}
