/*
 * Loads one refund record, chosen by the id passed in the host activity's intent, and fills a
 * detail layout with it. After onLoadingCreateView stores the inflated view in root,
 * onCreateViewRequestData reads the id and calls requestDatas, which posts the member_order /
 * show_vr_refund request. On a 200 result, and only when loadingContent() returns true,
 * paddingDatas copies the fields of the response's "datas" object into the layout. Any other
 * result shows the server's error text as a toast. Filling depends on root, so it only works after
 * the view has been created.
 */
package com.pridato.wanmao.fragment.center.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.wanmao.R;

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

public class VrOrderCancelDetailFragment extends LoadingFragment {
    /**
     * Intent extra key for the refund id; it is read from the activity's intent, not from fragment
     * arguments.
     */
    public static final String RE_ID="refund_id";
    /**
     * Set once in onLoadingCreateView and used by paddingDatas to look up every child view.
     */
    View root;
    String refund_id;

    public VrOrderCancelDetailFragment() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vr_order_cancel_detail, container, false);
        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // Read here rather than in the constructor because the activity intent is only reachable
        // once the fragment is attached.
        refund_id=getActivity().getIntent().getStringExtra(RE_ID);
        requestDatas();
    }

    private void requestDatas() {
        NetPostTask task = new NetPostTask(getActivity());
        // Starts from the common parameter map built by RequestObject and adds the action,
        // operation and refund id to it.
        Map<String,String> map= RequestObject.getParamsMap(getActivity());
        map.put("act","member_order");
        map.put("op","show_vr_refund");
        map.put("refund_id",refund_id);
        RequestObject object=new RequestObject(getActivity(),"https://mobile.shop.example/index.php",map);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData datas, SimpleTask.ReadDataType type) {
                JsonBaseBean bean= (JsonBaseBean) datas.datas;
                // Only ret 200 counts as success; any other code leaves the layout unfilled and
                // shows bean.getError() at the bottom.
                if (bean.getRet() == 200) {
                    if (loadingContent()){
                        paddingDatas(bean);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(),bean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);

    }

    public void paddingDatas(JsonBaseBean bean){
        // Every value comes from the "datas" object, read with opt* getters, so a missing key
        // leaves that text blank instead of throwing.
        JSONObject object=bean.getJsonData().optJSONObject("datas");
        // Each row pairs a label view (ids ending in _txt) with a value view; the labels also come
        // from the server through the *_text keys.
        TextView textView= (TextView) root.findViewById(R.id.refund_price_txt);
        textView.setText(object.optString("refund_amount_text"));
        textView= (TextView) root.findViewById(R.id.refund_price);
        textView.setText(object.optString("refund_amount"));
        textView= (TextView) root.findViewById(R.id.refund_state_txt);
        textView.setText(object.optString("admin_state_text"));
        textView= (TextView) root.findViewById(R.id.refund_state);
        textView.setText(object.optString("state_text"));
        ImageView imgae= (ImageView) root.findViewById(R.id.iamge);
        // R.drawable.loading is passed as the loader's default image for goods_image.
        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("goods_image"),imgae,R.drawable.loading);
        textView= (TextView) root.findViewById(R.id.name);
        // Name and count are enlarged to 16 sp, and the price view is hidden, so the row shows
        // only the goods and quantity; goods_num "2" displays as " x 2".
        textView.setTextSize(16);
        textView.setText(object.optString("goods_name"));
        textView= (TextView) root.findViewById(R.id.num);
        textView.setTextSize(16);
        textView.setText(" x "+object.optString("goods_num"));
        textView= (TextView) root.findViewById(R.id.price);
        textView.setVisibility(View.GONE);

        textView= (TextView) root.findViewById(R.id.refund_time_txt);
        textView.setText(object.optString("add_time_text"));
        textView= (TextView) root.findViewById(R.id.refund_time);
        textView.setText(object.optString("add_time"));
        textView= (TextView) root.findViewById(R.id.refund_time_do_txt);
        textView.setText(object.optString("admin_time_text"));
        textView= (TextView) root.findViewById(R.id.refund_time_do);
        textView.setText(object.optString("admin_time"));
        textView= (TextView) root.findViewById(R.id.refund_refundid_txt);
        textView.setText(object.optString("refund_sn_text"));
        textView= (TextView) root.findViewById(R.id.refund_refundid);
        textView.setText(object.optString("refund_sn"));
        textView= (TextView) root.findViewById(R.id.refund_code_txt);
        textView.setText(object.optString("code_sn_text"));
        LinearLayout code_layout= (LinearLayout) root.findViewById(R.id.refund_code_layout);
        // code_sn is an array: each entry becomes its own TextView, 18 sp with 5 px padding,
        // appended to refund_code_layout in array order.
        JSONArray array=object.optJSONArray("code_sn");
        for (int i=0;i<array.length();i++){
            TextView code_text=new TextView(getActivity());
            code_text.setPadding(5,5,5,5);
            code_text.setText(array.optString(i));
            code_text.setTextSize(18);
            code_layout.addView(code_text);
        }
        textView= (TextView) root.findViewById(R.id.refund_msg_txt);
        textView.setText(object.optString("buyer_message_text"));
        textView= (TextView) root.findViewById(R.id.refund_msg);
        textView.setText(object.optString("buyer_message"));

    }
}
