/*
 * Builds the confirm screen for a virtual-goods order. On creation it reads the goods id and
 * quantity from the host activity's intent and posts buy_step2. When that response arrives,
 * paddingDats fills the views and wires every listener. The plus and minus buttons rewrite car_num
 * and recompute the totals from goods_price. The balance checkbox cannot stay ticked until
 * checkPassword succeeds and stores the password. Submitting calls postBuy3 with the current
 * quantity, the phone and, if ticked, the password, then opens the payment screen or reports
 * success, and finishes the activity.
 */
package com.pridato.wanmao.fragment.shopping;

import android.app.Activity;
import android.content.Intent;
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

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;

import java.util.Map;

import org.json.JSONObject;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class EditVrOrderFragment extends LoadingFragment {

    /**
     * Set in onLoadingCreateView; every findViewById in paddingDats goes through this view.
     */
    View root;
    public EditVrOrderFragment() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_edit_vr_order, null);
        return root;
    }

    /**
     * Intent extra keys the launching screen must fill; the value of CARNUM is also the request
     * parameter name used for the quantity.
     */
    public static String CARID = "car_id";
    public static String CARNUM = "quantity";

    /**
     * car_id is sent to the server as goods_id; car_num keeps the quantity as a string and is
     * parsed again on every plus or minus click.
     */
    String car_id;
    String car_num;
    EditText editText;

    CheckBox box;
    View av_p_layout;
    /**
     * Holds the pay password only after the server accepted it in checkPassword; null or empty
     * means not yet verified.
     */
    String password;

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // Both values come from the host activity's intent, so they are null if the launcher did
        // not put these extras.
        car_id = getActivity().getIntent().getStringExtra(CARID);
        car_num = getActivity().getIntent().getStringExtra(CARNUM);
        // Only starts the request; the views are filled later from its callback.
        buyVr();
    }

    /**
     * Unit price read from goods_info in paddingDats and multiplied by the quantity in countPrice.
     */
    double goods_price;
    TextView priceTxt;
    TextView totalPrice;

    EditText phoneEdit;

    /**
     * Multiplies quantity by unit price and shows the product in both total views, e.g. num 3 and
     * goods_price 12.5 give "37.5"; string concatenation of a double always keeps a decimal part,
     * so 3 × 10 shows "30.0".
     */
    private void countPrice(int num) {
        double price = num * goods_price;
        priceTxt.setText(price + "");
        totalPrice.setText(price + "");
    }

    /**
     * Fills the screen from the buy_step2 response: datas carries goods_info, store_info and
     * several ready-made label texts, and every click listener is attached here, so none of them
     * exist before this runs.
     */
    private void paddingDats(JsonBaseBean baseBean) {
        JSONObject object = baseBean.getJsonData().optJSONObject("datas");
        JSONObject goods_info = object.optJSONObject("goods_info");
        JSONObject store_info = object.optJSONObject("store_info");

        TextView bottomtxt = (TextView) root.findViewById(R.id.edit_vr_order_bottom_txt);
        bottomtxt.setText(object.optString("pay_price_text"));
        priceTxt = (TextView) root.findViewById(R.id.edit_vr_order_txt_total_price);

        Button pay = (Button) root.findViewById(R.id.edit_vr_order_btn_submit);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // postBuy3 reads car_num and the checkbox at click time, so quantity changes and a
                // verified password made after loading are included.
                postBuy3();
            }
        });

        ImageView storeicon = (ImageView) root.findViewById(R.id.edit_vr_order_store_icon);
        ImageLoader.createImageLoader(getActivity()).displayImage(store_info.optString("store_label"), storeicon, R.mipmap.logo);

        TextView storename = (TextView) root.findViewById(R.id.edit_vr_order_store_name);
        storename.setText(store_info.optString("store_name"));

        LinearLayout store_layout = (LinearLayout) root.findViewById(R.id.edit_vr_order_store_layout);
        // Opens DetailActivity on its store fragment, passing the store's name as title and its
        // id.
        store_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_STORE);
                intent.putExtra("title", store_info.optString("store_name"));
                intent.putExtra("store_id", store_info.optString("store_id"));
                startActivity(intent);
            }
        });

        // Must be read before the local TextView of the same name below, which hides this field
        // for the rest of the method.
        goods_price = goods_info.optDouble("goods_price");

        LinearLayout goods_layout = (LinearLayout) root.findViewById(R.id.edit_vr_order_goods_layout);
        // Opens DetailActivity on the goods detail fragment with a fixed title and the goods id.
        goods_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "商品详情");
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
                intent.putExtra("goods_id", goods_info.optString("goods_id"));
                startActivity(intent);
            }
        });
        ImageView goods_icon = (ImageView) root.findViewById(R.id.edit_vr_order_goods_iamge);
        ImageLoader.createImageLoader(getActivity()).displayImage(goods_info.optString("goods_image_url"), goods_icon, R.mipmap.logo);
        TextView goods_name = (TextView) root.findViewById(R.id.edit_vr_order_goods_name);
        goods_name.setText(goods_info.optString("goods_name"));
        TextView goods_price = (TextView) root.findViewById(R.id.edit_vr_order_goods_price);
        goods_price.setText(goods_info.optString("goods_price"));
        TextView pricetxt1 = (TextView) root.findViewById(R.id.edit_vr_order_pricetxt);
        pricetxt1.setText(object.optString("goods_total_text"));

        totalPrice = (TextView) root.findViewById(R.id.edit_order_vr_totoal_price);
        // The first totals shown are the server's goods_total text, not a local product;
        // countPrice replaces them only after a plus or minus click.
        totalPrice.setText(goods_info.optString("goods_total"));
        priceTxt.setText(goods_info.optString("goods_total"));

        TextView add_btn = (TextView) root.findViewById(R.id.car_add);
        TextView min_btn = (TextView) root.findViewById(R.id.car_min);
        final TextView numTxt = (TextView) root.findViewById(R.id.car_num_edt);
        numTxt.setText("" + car_num);

        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // car_num must hold a decimal integer, or Integer.parseInt throws.
                int num = Integer.parseInt(car_num);
                num += 1;
                car_num = "" + num;
                countPrice(num);
                numTxt.setText(car_num);
            }
        });

        min_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(car_num);
                // The quantity never goes below 1: at 1 a click leaves it at 1, yet still
                // recomputes and rewrites the views.
                if (num > 1)
                    num -= 1;
                car_num = "" + num;
                countPrice(num);
                numTxt.setText(car_num);
            }
        });

        // The box starts unticked each time the data is filled, so the balance is not used unless
        // the user verifies the password.
        box = (CheckBox) root.findViewById(R.id.edit_order_box);
        av_p_layout = root.findViewById(R.id.edit_order_layout_av_p);
        box.setChecked(false);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box can only be ticked after the pay password has been checked
                if (password == null || password.equals("")) {
                    // Shows the password row and undoes the tick the click just made; once
                    // password is set this block is skipped and the box toggles normally.
                    av_p_layout.setVisibility(View.VISIBLE);
                    if (box.isChecked()) {
                        box.setChecked(false);
                    }
                }
            }
        });

        TextView predeposit_text = (TextView) root.findViewById(R.id.available_predeposit_text);
        predeposit_text.setText(object.optString("available_predeposit_text"));

        TextView txt = (TextView) root.findViewById(R.id.edit_order_layout_av_p_txt);
        txt.setText(object.optString("pay_password_text"));
        editText = (EditText) root.findViewById(R.id.edit_order_av_p_edit);

        Button pbtn = (Button) root.findViewById(R.id.edit_order_av_p_btn);
        // Sends whatever is typed in editText for verification; the box is ticked only from the
        // success callback.
        pbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword(editText.getText().toString());
            }
        });

        TextView textView = (TextView) root.findViewById(R.id.edit_vr_order_phone_txt);
        textView.setText(object.optString("phone_text"));

        phoneEdit = (EditText) root.findViewById(R.id.edit_vr_order_phone_edit);
    }

    /**
     * Posts check_password with the typed text; on ret 200 it stores that text in the field (the
     * parameter hides it, hence the qualified name), ticks the box, hides the password row and
     * toasts datas.pass, otherwise it toasts the error and leaves the box as it is.
     */
    private void checkPassword(final String password) {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_buy");
        params.put("op", "check_password");
        params.put("password", password);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 200) {
                    EditVrOrderFragment.this.password = password;
                    box.setChecked(true);
                    av_p_layout.setVisibility(View.GONE);
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getJsonData().optJSONObject("datas").optString("pass"));
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Posts buy_step2 with the goods id and quantity; on ret 200 the views are filled only when
     * loadingContent() returns true, otherwise the error text is toasted.
     */
    private void buyVr() {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_vr_buy");
        params.put("op", "buy_step2");
        params.put("goods_id", car_id);
        params.put("quantity", car_num);
        RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);
        task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 200) {
                    if (loadingContent()) {
                        paddingDats(baseBean);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        });
    }

    /**
     * Posts buy_step3 to place the order, using the current quantity, the trimmed phone text and
     * the balance choice.
     */
    private void postBuy3() {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_vr_buy");
        params.put("op", "buy_step3");
        params.put("goods_id", car_id);
        params.put("quantity", car_num);
        params.put("buyer_phone", phoneEdit.getText().toString().trim());

        // pd_pay is "0" when the box is unticked; when ticked it is "1" and the password is taken
        // from the edit box's current text, not from the stored field.
        if (!box.isChecked()) {
            params.put("pd_pay", "0");
        } else {
            params.put("pd_pay", "1");
            params.put("password", editText.getText().toString());
        }
        RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);
        task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                if (baseBean.getRet() == 200) {
                    // Unticked means the order still needs paying, so the payment screen gets the
                    // returned pay_sn and IS_VR "1", which makes PayFragment use vr_pay; ticked
                    // reports RESULT_OK to the host.
                    if (!box.isChecked()) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("title", "支付");
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_PAY);
                        intent.putExtra(PayFragment.PAY_SNY, baseBean.getJsonData().optJSONObject("datas").optString("pay_sn"));
                        intent.putExtra(PayFragment.IS_VR, "1");
                        startActivityForResult(intent, 2);
                    } else {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                    // Runs on both success branches, so this screen closes right after the payment
                    // screen is started.
                    getActivity().finish();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }
}
