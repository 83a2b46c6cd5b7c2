/*
 * Shows one order's details, loaded from the server by the "order_id" extra of the host activity's
 * intent, and wires the order's action buttons. onCreateViewRequestData reads the id and calls
 * requestDats. A successful reply goes to paddingDatas, which fills the inflated root view and
 * attaches the click handlers. Depending on order_state, the buttons either call cancelOrder or
 * receiveOrder, or open DetailActivity pages. Pay, refund and evaluation pages are started for a
 * result, and onActivityResult closes this page with RESULT_OK when one of them succeeds. The root
 * and order_id fields are shared by every step.
 */
package com.pridato.wanmao.fragment.center.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.fragment.shopping.PayFragment;

import java.util.Map;

import materialdesign.widgets.Dialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class EnOrderDetailFragment extends LoadingFragment {

	public EnOrderDetailFragment() {
		super(false);
	}
	
	/**
	 * Inflated layout, set in onLoadingCreateView. paddingDatas finds every view through it, so it
	 * must exist before any reply is handled.
	 */
	View root;
	/**
	 * Sent with every request here, and passed on to the refund, logistics and evaluation pages.
	 */
	String order_id;
	@Override
	public View onLoadingCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_en_order_detail, container, false);
		return root;
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// Read before requestDats because the request carries this id.
		order_id = getActivity().getIntent().getStringExtra("order_id");
		requestDats();
	}
	
	
	

	/**
	 * Closes this page with RESULT_OK once a started page reports success.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked. A RESULT_OK from the refund page (code 1) and from the
		// pay or evaluation pages (code 2) all close this page the same way.
		if(resultCode == Activity.RESULT_OK)
		{
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}




	/**
	 * Posts the "show_en_order" operation for order_id with network-only caching, so the page
	 * shows the current server state. receiveOrder calls it again to refresh after a receipt. On
	 * ret 200 the views are filled only when loadingContent() returns true; any other ret shows
	 * the server's error text as a toast.
	 */
	private void requestDats() {
		NetPostTask task = new NetPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("act", "member_order");
		params.put("op", "show_en_order");
		params.put("order_id", order_id);
		RequestObject object = new RequestObject(getActivity(),"https://mobile.mall.example/index.php",params);
		task.doTask(object,new JsonBaseBean(),"",new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData,SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				if(baseBean.getRet() == 200){
					if(loadingContent())
						paddingDatas(baseBean);
				}else{
					ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
				}
			}
		},SimpleTask.CacheMode.ONLY_NETWORK);
	}




	/**
	 * Expects "datas" to hold "extend_order_common" (with a nested "reciver_info") and a
	 * "goods_list" array. optJSONObject and optJSONArray return null when a key is missing, and
	 * the calls that follow would then throw.
	 */
	private void paddingDatas(JsonBaseBean baseBean) {
		final JSONObject object = baseBean.getJsonData().optJSONObject("datas");
		String state = object.optString("order_state");
		TextView title_num = (TextView) root.findViewById(R.id.order_detail_title_num);
			title_num.setText(object.optString("order_sn_text"));
		TextView order_num = (TextView) root.findViewById(R.id.order_detail_order_num);
			order_num.setText(object.optString("order_sn"));
		final JSONObject commondata = object.optJSONObject("extend_order_common");
		final JSONObject address_datas = commondata.optJSONObject("reciver_info");
		String code = commondata.optString("dlyo_pickup_code");
		// optString yields "" for a missing key, so a missing or empty pickup code hides the whole
		// code row. Any other value is shown as-is.
		if(code == null || "".equals(code)){
			LinearLayout layout = (LinearLayout) root.findViewById(R.id.layout_code);
			layout.setVisibility(View.GONE);
		}else{
			TextView order_code = (TextView) root.findViewById(R.id.order_detail_order_code);
			order_code.setText(code);
		}
		TextView name = (TextView) root.findViewById(R.id.order_detail_name);
			// The receiver name comes from the common object, while phone and address below come
			// from its nested receiver info.
			name.setText(commondata.optString("reciver_name"));
		TextView tel = (TextView) root.findViewById(R.id.order_detail_phone);
			tel.setText(address_datas.optString("phone"));
		TextView address = (TextView) root.findViewById(R.id.order_detail_address);
			address.setText(address_datas.optString("address"));
		LinearLayout to_store = (LinearLayout) root.findViewById(R.id.order_detail_goods_list_layout);
		// Tapping the store header opens the store page in DetailActivity, using the store's name
		// as the title and its id.
		to_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_STORE);
				intent.putExtra("title", object.optString("store_name"));
				intent.putExtra("store_id", object.optString("store_id"));
				startActivity(intent);
			}
		});
		ImageView icon = (ImageView) root.findViewById(R.id.order_detail_store_icon);
			ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("store_label"), icon, R.drawable.loading);
		TextView store_name = (TextView) root.findViewById(R.id.order_detail_store_name);
			store_name.setText(object.optString("store_name"));
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.order_detail_goods_layout);
		// Clears the old rows before adding new ones, so a second fill after receiveOrder's
		// refresh does not duplicate goods.
		layout.removeAllViews();
		JSONArray array = object.optJSONArray("goods_list");
		for (int i = 0; i < array.length(); i++) {
			// Kept final so each row's click listener opens the goods details for its own
			// goods_id.
			final JSONObject itemdatas = array.optJSONObject(i);
			LinearLayout itemlayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.goods_list, null);
			ImageView goods_icon = (ImageView) itemlayout.findViewById(R.id.iamge);
				ImageLoader.createImageLoader(getActivity()).displayImage(itemdatas.optString("image_60_url"), goods_icon, R.drawable.loading);
			TextView goods_name = (TextView) itemlayout.findViewById(R.id.name);
				goods_name.setText(itemdatas.optString("goods_name"));
			TextView goods_num = (TextView) itemlayout.findViewById(R.id.num);
				// A goods_num of "2" is shown as " x 2".
				goods_num.setText(" x "+itemdatas.optString("goods_num"));
			TextView goods_price = (TextView) itemlayout.findViewById(R.id.price);
				goods_price.setText(itemdatas.optString("order_amount"));
			itemlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),DetailActivity.class);
					intent.putExtra("title", "商品详情");
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
					intent.putExtra("goods_id", itemdatas.optString("goods_id"));
					startActivity(intent);
				}
			});
			layout.addView(itemlayout);
		}
		TextView payTxt = (TextView) root.findViewById(R.id.order_detail_nopay_text);
			payTxt.setText(object.optString("state_desc_text"));
		TextView pay = (TextView) root.findViewById(R.id.order_detail_nopay_right_txt);
			pay.setText(object.optString("payment_name"));
		TextView pricetxt = (TextView) root.findViewById(R.id.order_detail_price_text);
			pricetxt.setText(object.optString("order_amount_text"));
		TextView price = (TextView) root.findViewById(R.id.order_detail_price_right_txt);
			price.setText(object.optString("goods_amount"));
		TextView feetxt = (TextView) root.findViewById(R.id.order_detail_fee_text);
			feetxt.setText(object.optString("shipping_fee_text"));
		TextView fee = (TextView) root.findViewById(R.id.order_detail_fee);
			fee.setText(object.optString("shipping_fee"));
		TextView amount = (TextView) root.findViewById(R.id.order_detail_amount);
			amount.setText(object.optString("order_amount"));
		TextView date = (TextView) root.findViewById(R.id.order_detail_date);
			// Label text and time value are joined with no separator between them.
			date.setText(object.optString("add_time_text")+object.optString("add_time"));
		// Captured as finals so the button handlers below decide at click time, using the state
		// from this fill.
		final String order = object.optString("order_state");
		final String eve_state = object.optString("evaluation_state");
		String cancel_str = object.optString("button_cancel");
		Button btn_cancel = (Button) root.findViewById(R.id.order_detail_btn_cancel);
		// The server supplies the cancel button's label, and an empty label hides the button. On
		// click, state "10" asks for confirmation and then calls cancelOrder. State "20" opens the
		// refund page with request code 1. Any other state does nothing.
		if(cancel_str == null || "".equals(cancel_str)){
			btn_cancel.setVisibility(View.GONE);
		}else{
			btn_cancel.setText(cancel_str);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(order.equals("10")){//取消订单
						Dialog dialog = new Dialog(getActivity(), "提示","亲，您真的要取消此订单吗？");
						dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								cancelOrder();
							}
						});
						dialog.show();
					}else if(order.equals("20")){//申请退款
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("title", "申请退款");
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REFUND);
						intent.putExtra("order_id", order_id);
						startActivityForResult(intent, 1);
					}
				}
			});
		}
		
		// The logistics button shows only when the server sends a label. Its listener is attached
		// either way and opens the delivery page for order_id.
		String wuliu_txt = object.optString("button_expressage");
		Button btn_wuliu = (Button) root.findViewById(R.id.order_detail_btn_wuliu);
		btn_wuliu.setText(wuliu_txt);
		if(wuliu_txt == null || "".equals(wuliu_txt)){
			btn_wuliu.setVisibility(View.GONE);
		}else{
			btn_wuliu.setVisibility(View.VISIBLE);
		}
		btn_wuliu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("title", "查看物流");
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_DELVIER);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
			}
		});
		
		
		String btn_txt = object.optString("button_next");
		Button btn_pay = (Button) root.findViewById(R.id.order_detail_btn);
			btn_pay.setText(btn_txt);
			if(btn_txt == null || "".equals(btn_txt)){
				btn_pay.setVisibility(View.GONE);
			}
			// Dispatches on the captured order state. "10" opens the pay page with pay_sn and
			// IS_VR "0" (request code 2). "30" confirms and then calls receiveOrder. "40" opens
			// the evaluation page (request code 2) only when evaluation_state is "0". Other states
			// do nothing.
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(order.equals("10")){//支付
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("title", "支付");
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_PAY);
						intent.putExtra(PayFragment.PAY_SNY, object.optString("pay_sn"));
						intent.putExtra(PayFragment.IS_VR, "0");
						startActivityForResult(intent, 2);
					}else if(order.equals("30")){//确认收货
						Dialog dialog = new Dialog(getActivity(), "提示","确认收货");
						dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								receiveOrder();
							}
						});
						dialog.show();
					}else if(order.equals("40")){
						if("0".equals(eve_state)){
							Intent intent = new Intent(getActivity(), DetailActivity.class);
							intent.putExtra("title", "评价晒单");
							intent.putExtra("fragment_index", DetailActivity.FRAGMENT_V_ORDER_EVE);
							intent.putExtra("order_id", order_id);
							intent.putExtra("type", "0");
							startActivityForResult(intent, 2);
						}
					}
				}
			});
	}




	/**
	 * Posts "order_receive" for order_id. On ret 200 it sets RESULT_OK so the caller sees a change
	 * even though this page stays open. It then reloads the details through requestDats and toasts
	 * the "pass" text from the reply. Any other ret toasts the server error.
	 */
	private void receiveOrder() {
		NetPostTask task = new NetPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("act", "member_order");
		params.put("op", "order_receive");
		params.put("order_id", order_id);
		RequestObject object = new RequestObject(getActivity(),"https://mobile.mall.example/index.php",params);
		task.doTask(object,new JsonBaseBean(),"",new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				if(baseBean.getRet() == 200){
					getActivity().setResult(Activity.RESULT_OK);
					requestDats();
					ToastUtil.toast2_bottom(getActivity(), baseBean.getJsonData().optJSONObject("datas").optString("pass"));
				}else{
					ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
				}
			}
		});
	}

	/**
	 * Posts "order_cancel" for order_id with network-only caching. On ret 200 it sets RESULT_OK
	 * and finishes the page, then toasts the reply's "pass" text. Any other ret toasts the server
	 * error and leaves the page open.
	 */
	private void cancelOrder() {
		NetPostTask task = new NetPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("act", "member_order");
		params.put("op", "order_cancel");
		params.put("order_id", order_id);
		RequestObject object = new RequestObject(getActivity(),"https://mobile.mall.example/index.php",params);
		task.doTask(object,new JsonBaseBean(),"",new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				if(baseBean.getRet() == 200){
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
					ToastUtil.toast2_bottom(getActivity(), baseBean.getJsonData().optJSONObject("datas").optString("pass"));
				}else{
					ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
				}
			}
		},SimpleTask.CacheMode.ONLY_NETWORK);
	}

}
