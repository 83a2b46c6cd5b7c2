/*
 * Shows the details of one refund. On creation it reads refund_id from the host activity's intent
 * and posts en_refund_detail. When the response succeeds, paddingData copies the server's prepared
 * text fields from datas into the layout's text views. The seller message row is hidden when that
 * text is empty.
 */
package com.pridato.wanmao.fragment.shopping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.wanmao.R;

import java.util.Map;

import org.json.JSONObject;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class RefundDetailFragment extends LoadingFragment {

    /**
     * Set in onLoadingCreateView; paddingData looks up all its views through it.
     */
    View root;
    public RefundDetailFragment() {
        super(false);
    }

    String refund_id;
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // Read from the host intent under the literal key "refund_id"; null if absent, and it is
        // then put into the request as is.
        refund_id = getActivity().getIntent().getStringExtra("refund_id");
        requestDats();
    }

    /**
     * Posts en_refund_detail for refund_id; on ret 200 the views are filled only when
     * loadingContent() returns true, otherwise the error text is toasted.
     */
    private void requestDats() {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_order");
        params.put("op", "en_refund_detail");
        params.put("refund_id", refund_id);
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
        });
    }

    /**
     * Copies each prepared text from datas into its view; with org.json's optString a missing key
     * yields an empty string, so absent fields show as blank rather than failing.
     */
    private void paddingData(JsonBaseBean baseBean) {
        JSONObject object = baseBean.getJsonData().optJSONObject("datas");
        TextView price = (TextView) root.findViewById(R.id.en_refund_price_txt);
        price.setText(object.optString("refund_amount_text"));
        TextView state = (TextView) root.findViewById(R.id.en_refund_state_txt);
        state.setText(object.optString("seller_state_text"));
        TextView en_refund_sn_txt = (TextView) root.findViewById(R.id.en_refund_sn_txt);
        en_refund_sn_txt.setText(object.optString("refund_sn_text"));
        TextView en_refund_state_text = (TextView) root.findViewById(R.id.en_refund_state_text);
        en_refund_state_text.setText(object.optString("refund_state_text"));
        TextView reason_info_text = (TextView) root.findViewById(R.id.en_reason_info_text);
        reason_info_text.setText(object.optString("reason_info_text"));
        TextView buyer_message_text = (TextView) root.findViewById(R.id.en_buyer_message_text);
        buyer_message_text.setText(object.optString("buyer_message_text"));
        String message = object.optString("seller_message_text");
        // Because optString returns "" for a missing key, both an absent and an empty seller
        // message hide the whole row instead of showing a blank entry.
        if (message == null || message.equals("")) {
            LinearLayout layout = (LinearLayout) root.findViewById(R.id.en_refund_layout_seller_message);
            layout.setVisibility(View.GONE);
        } else {
            // Only filled when there is text; the row keeps the visibility the layout gives it.
            TextView seller_message_text = (TextView) root.findViewById(R.id.en_seller_message_text);
            seller_message_text.setText(message);
        }
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so root is set before the request
        // callback can call paddingData.
        root = inflater.inflate(R.layout.fragment_refund_detail, container, false);
        return root;
    }
}
