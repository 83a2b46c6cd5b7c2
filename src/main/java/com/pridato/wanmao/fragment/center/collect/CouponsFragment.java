/*
 * Shows one voucher from a list handed over by the launching activity and lets the user claim it
 * after typing a picture verification code. onCreateViewRequestData parses the intent's JSON and,
 * once loadingContent() allows, fills the card through paddingData, which looks views up in the
 * root that onLoadingCreateView inflates. onLoadingCreateView also wires the code image and the
 * save button. takeCoupons checks the typed code against the same BPUtil that draws the image,
 * posts the voucher id and, on success, finishes the activity with RESULT_OK.
 */
package com.pridato.wanmao.fragment.center.collect;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridato.wanmao.R;
import com.pridato.wanmao.weight.BPUtil;

import java.util.Map;

import materialdesign.views.edittext.MaterialEditText;

import org.json.JSONObject;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class CouponsFragment extends LoadingFragment {

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The extras are the whole list JSON and the row index that StoreCouponsListFragment puts
        // on its DetailActivity intent; a missing pos defaults to -1.
        datas = getActivity().getIntent().getStringExtra("datas");
        pos = getActivity().getIntent().getIntExtra("pos", -1);
        mbean = new JsonBaseBean();
        // mbean holds the parsed list for both the card and takeCoupons, which reads the voucher
        // id from the same position.
        mbean.analysisJson(datas);
        if (loadingContent()) {
            paddingData();
        }
    }

    private void paddingData() {
        // org.json's optJSONObject returns null for an index outside the array, so with pos -1 the
        // card fill is skipped and the views keep their layout contents.
        JSONObject object = mbean.getJsonData().optJSONArray("datas").optJSONObject(pos);
        if (object != null) {
            TextView storeTxt = (TextView) root.findViewById(R.id.item_coupon_store);
            TextView datetTxt = (TextView) root.findViewById(R.id.item_coupon_date);
            TextView priceTxt = (TextView) root.findViewById(R.id.item_coupon_price);
            TextView contentTxt = (TextView) root.findViewById(R.id.item_coupon_price_make);
            TextView titleTxt = (TextView) root.findViewById(R.id.item_coupon_price_title);
            TextView limitTxt = (TextView) root.findViewById(R.id.item_coupon_limit);
            TextView explainTxt = (TextView) root.findViewById(R.id.item_coupon_explain);
            ImageView logo= (ImageView) root.findViewById(R.id.item_coupon_state);
            limitTxt.setText(object.optString("voucher_limit_text"));
            explainTxt.setText(object.optString("voucher_explain_text"));
            titleTxt.setText(object.optString("voucher_title"));
            contentTxt.setText(object.optString("voucher_price_make_text"));
            priceTxt.setText(object.optString("voucher_price"));
            datetTxt.setText(object.optString("voucher_date_text"));
            storeTxt.setText(object.optString("store_name"));
            // Title, condition text and price are tinted orange and the same icon is set, matching
            // how StoreCouponsListFragment draws each list row.
            titleTxt.setTextColor(getResources().getColor(R.color.orange1));
            contentTxt.setTextColor(getResources().getColor(R.color.orange1));
            priceTxt.setTextColor(getResources().getColor(R.color.orange1));
            logo.setImageResource(R.mipmap.coupon1);
        }
    }


    String datas;
    JsonBaseBean mbean;
    MaterialEditText edit;
    ImageView imageView;
    /**
     * util both renders the code image and supplies the code that takeCoupons compares the input
     * with, so both must come from this one instance.
     */
    BPUtil util = new BPUtil();
    View root;
    int pos;
    public CouponsFragment() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_coupons, container, false);
        imageView = (ImageView) root.findViewById(R.id.coupons_image);
        // Tapping the image draws a new bitmap from util, giving the user a fresh code to read.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setImageBitmap(util.createBitmap());
            }
        });
        imageView.setImageBitmap(util.createBitmap());
        Button save = (Button) root.findViewById(R.id.coupons_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeCoupons();
            }
        });
        edit = (MaterialEditText) root.findViewById(R.id.coupons_edit);
        return root;
    }

    private void takeCoupons() {
        // The input is trimmed and both sides are lowercased, so the match ignores case and outer
        // spaces: typing " Ab3k " passes when getCode() gives "AB3K".
        String code = edit.getText().toString().trim().toLowerCase();
        String yanz = util.getCode().toLowerCase();
        if (!code.equals(yanz)) {
            // A wrong code only shows the error toast; no request is sent.
            ToastUtil.toast2_bottom(getActivity(), "验证码错误！");
        } else {
            // The voucher id is read at the same pos that paddingData displayed, so the claim
            // targets the card the user sees.
            String id = mbean.getJsonData().optJSONArray("datas").optJSONObject(pos).optString("voucher_id");
            NetPostTask task = new NetPostTask(getActivity());
            Map<String, String> map = RequestObject.getParamsMap(getActivity());
            map.put("act", "member_voucher");
            map.put("op", "voucherexchange_save");
            map.put("vid", id);
            RequestObject object = new RequestObject(getActivity(), "https://mobile.coupon-shop.example/index.php", map);
            task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                    JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                    // Only ret 200 counts as success: the toast shows datas.pass from the reply,
                    // and RESULT_OK tells the list fragment that started this activity to reload
                    // page one; any other ret shows the bean's error text and keeps the screen
                    // open.
                    if(bean.getRet()==200){
                        ToastUtil.toast2_bottom(getActivity(),bean.getJsonData().optJSONObject("datas").optString("pass"));
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }else{
                        ToastUtil.toast2_bottom(getActivity(),bean.getError());
                    }
                }
            });
        }
    }
}
