/*
 * Shows one order's details, fetched from the server for the order id in the host activity's
 * intent, and lets the user act on that order. Once the view is created, requestDats posts the
 * lookup; on a 200 reply paddingDatas fills the inflated root view and wires its buttons from the
 * returned "datas" object. The order_state value decides which blocks show and what the cancel and
 * next buttons do. Screens opened for result with request code 2 and the cancel request in
 * cancelOrder both end this screen with RESULT_OK once they succeed.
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class VrOrderDetailFragment extends LoadingFragment {

	/**
	 * Intent extra key under which the host activity passes the order id read in
	 * onCreateViewRequestData.
	 */
	public static String ORDER_ID="order_id";
	
	/**
	 * Kept so that paddingDatas can find its views after the asynchronous request returns.
	 */
	View root;
	/**
	 * Set once per view creation from the activity intent, then sent by both the lookup request
	 * and the cancel request.
	 */
	String order_id;

	public VrOrderDetailFragment() {
		super(false);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_vr_order_detail, container, false);
		return root;
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// The id must be read before requestDats runs, because the request puts it straight into
		// its parameters.
		order_id = getActivity().getIntent().getStringExtra(ORDER_ID);
		requestDats();
	}

	/**
	 * Posts act=member_order and op=show_vr_order with the order id, on top of the base parameter
	 * map from RequestObject. CacheMode.ONLY_NETWORK means no cached reply is used, so each view
	 * creation fetches the current order state.
	 */
	private void requestDats() {
		NetPostTask task = new NetPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("act", "member_order");
		params.put("op", "show_vr_order");
		params.put("order_id", order_id);
		RequestObject obj = new RequestObject(getActivity(),
				"https://mobile.mall.example/index.php", params);

		task.doTask(obj, new JsonBaseBean(), "",
				new SimpleTask.GetTaskCallBack() {
					@Override
					public void onTaskPostExecute(SimpleTask.TransmitData result,
							SimpleTask.ReadDataType type) {
						JsonBaseBean bean = (JsonBaseBean) result.datas;
						// A reply is used only when ret is 200; any other value shows the server's
						// error text as a toast and leaves the layout unfilled.
						if (bean.getRet() == 200) {
							// The layout is filled only if loadingContent() returns true.
							if (loadingContent())
								paddingDatas(bean);
						} else {
							ToastUtil.toast2_bottom(getActivity(), bean.getError());
						}
					}
				}, SimpleTask.CacheMode.ONLY_NETWORK);
	}

	/**
	 * The request code is not checked. Any screen started from here that returns RESULT_OK
	 * (payment, refund or evaluation) passes RESULT_OK on to this activity's caller and closes
	 * this screen, so the stale details are never shown again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	};

	/**
	 * Fills the layout from the "datas" object. Layouts are chosen by order_state: "10" shows the
	 * unpaid block and hides the paid ones. Every other state hides the unpaid block and lists the
	 * redeem codes.
	 */
	private void paddingDatas(JsonBaseBean model) {
		// Every field below is read with optString, which gives an empty string for a missing key,
		// so absent fields show as blank text.
		final JSONObject object = model.getJsonData().optJSONObject("datas");
		// Declared final so that the cancel-button listener can read it when the button is clicked
		// later.
		final String order_state = object.optString("order_state");//10:待付款 20:待消费   40：交易完成

		TextView txt_title_num = (TextView) root
				.findViewById(R.id.order_detail_title_num);
		txt_title_num.setText(object.optString("order_sn_text"));
		TextView txt_order_num = (TextView) root
				.findViewById(R.id.order_detail_order_num);
		txt_order_num.setText(object.optString("order_sn"));
		TextView txt_title_phone = (TextView) root
				.findViewById(R.id.order_detail_title_phone);
		txt_title_phone.setText(object.optString("buyer_phone_text"));
		TextView txt_order_phone = (TextView) root
				.findViewById(R.id.order_detail_order_phone);
		txt_order_phone.setText(object.optString("buyer_phone"));

		// 待付款
		LinearLayout layout_nopay = (LinearLayout) root
				.findViewById(R.id.order_detail_layout_nopay);
		LinearLayout layout_pay = (LinearLayout) root
				.findViewById(R.id.order_detail_layout);
		
		// 取消订单按钮
		final String cancel_str = object.optString("button_cancel");
		Button btn_cancel = (Button) root
				.findViewById(R.id.order_detail_btn_cancel);
		// The button shows only when the server sends a non-empty label.
		if (cancel_str != null && !"".equals(cancel_str)) {
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setText(cancel_str);
		} else {
			btn_cancel.setVisibility(View.GONE);
		}
		// State "10" asks for confirmation first and cancels only on accept. State "20" opens the
		// refund screen for result. In any other state a click does nothing, even if the button is
		// visible.
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (order_state.equals("10")) {
					materialdesign.widgets.Dialog dialog = new materialdesign.widgets.Dialog(
							getActivity(), "提示", "亲，您真的要取消此订单吗？");
					dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							cancelOrder();
						}
					});
					dialog.show();
				} else if (order_state.equals("20")) {
					Intent intent = new Intent(getActivity(),
							DetailActivity.class);
					intent.putExtra("title", "退款");
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_V_ORDER_CANCEL);
					intent.putExtra("order_id", order_id);
				 	startActivityForResult(intent, 2);
				}
			}
		});

		// In the unpaid case the code-list container is hidden as well. The date title and value
		// are joined into a single view, for example "add_time_text" followed directly by
		// "add_time".
		if (order_state.equals("10")) {//待付款
			LinearLayout layout1 = (LinearLayout) root.findViewById(R.id.order_detail_layout1);
			layout1.setVisibility(View.GONE);
			layout_pay.setVisibility(View.GONE);
			
			TextView txt_title_pay = (TextView) root.findViewById(R.id.order_detail_nopay_text);
			txt_title_pay.setText(object.optString("state_desc_text"));
			TextView txt_order_pay = (TextView) root.findViewById(R.id.order_detail_nopay_right_txt);
			txt_order_pay.setText(object.optString("payment_name"));
			TextView txt_title_price = (TextView) root.findViewById(R.id.order_detail_price_text);
			txt_title_price.setText(object.optString("order_amount_text"));
			TextView txt_order_price = (TextView) root.findViewById(R.id.order_detail_price_right_txt);
			txt_order_price.setText(object.optString("order_amount"));
			TextView txt_title_date = (TextView) root.findViewById(R.id.order_detail_date);
			txt_title_date.setText(object.optString("add_time_text")+ object.optString("add_time"));
		}else{
			// Any state other than "10", including unknown ones, takes this branch and shows the
			// paid layout.
			layout_nopay.setVisibility(View.GONE);

			TextView txt_title_pay = (TextView) root.findViewById(R.id.order_detail_title_pay);
			txt_title_pay.setText(object.optString("state_desc_text"));
			TextView txt_order_pay = (TextView) root.findViewById(R.id.order_detail_order_pay);
			txt_order_pay.setText(object.optString("payment_name"));
			TextView txt_title_date = (TextView) root.findViewById(R.id.order_detail_title_date);
			txt_title_date.setText(object.optString("add_time_text"));
			TextView txt_order_date = (TextView) root.findViewById(R.id.order_detail_order_date);
			txt_order_date.setText(object.optString("add_time"));
			TextView txt_title_mount = (TextView) root.findViewById(R.id.order_detail_title_amount);
			txt_title_mount.setText(object.optString("goods_num_text"));
			TextView txt_order_mount = (TextView) root.findViewById(R.id.order_detail_order_amount);
			txt_order_mount.setText(object.optString("goods_num"));
			TextView txt_title_price = (TextView) root.findViewById(R.id.order_detail_title_price);
			txt_title_price.setText(object.optString("order_amount_text"));
			TextView txt_order_price = (TextView) root.findViewById(R.id.order_detail_order_price);
			txt_order_price.setText(object.optString("order_amount"));
			
			//有效期
			TextView indate_title = (TextView) root.findViewById(R.id.order_detail_indate_text);
			indate_title.setText(object.optString("vr_indate_text"));
			TextView indate = (TextView) root.findViewById(R.id.order_detail_indate);
			indate.setText(object.optString("vr_indate"));
			//兑换码
			LinearLayout layout = (LinearLayout) root.findViewById(R.id.order_detail_layout);
			// Clearing first keeps codes from repeating if the layout is filled again while the
			// same view is still showing.
			layout.removeAllViews();//先全部清除
			JSONArray array = object.optJSONArray("code_list");
			// Each code row is numbered from 1. For example, three codes give rows labelled 兑换码1
			// to 兑换码3, each with its code and status text.
			for (int i=0;i<array.length();i++) {
				JSONObject itemDatas = array.optJSONObject(i);
				LinearLayout item  = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.vr_order_item, null);
				TextView name = (TextView) item.findViewById(R.id.vr_indate_title);
				name.setText("兑换码"+(i+1));
				TextView indatet = (TextView) item.findViewById(R.id.vr_indate);
				indatet.setText(itemDatas.optString("vr_code"));
				TextView use = (TextView) item.findViewById(R.id.vr_indate_use);
				use.setText(itemDatas.optString("vr_state_text"));
				layout.addView(item);
				// A divider goes only between rows, so n codes get n-1 lines and the last row has
				// none after it.
				if(i<array.length()-1){
					View view = new View(getActivity());
					view.setBackgroundColor(getResources().getColor(R.color.line_bg));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.px2dip(getActivity(), 1.0F));
					view.setLayoutParams(params);
					layout.addView(view);
				}
			}
		}
		//前往店铺
		LinearLayout to_store = (LinearLayout) root.findViewById(R.id.order_detail_goods_list_layout);
		// Opens the store screen with the store name as its title and the store id. It reads from
		// the same captured object, so it shows the data from the last fill.
		to_store.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_STORE);
				intent.putExtra("title",object.optString("store_name"));
				intent.putExtra("store_id", object.optString("store_id"));
				startActivity(intent);
			}
		});
		
		ImageView img = (ImageView) root.findViewById(R.id.order_detail_store_icon);
		// The "store_label" field is used as the image address, and the loading drawable shows
		// until the image arrives.
		ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("store_label"), img,R.drawable.loading);
		TextView txt_store_name = (TextView) root.findViewById(R.id.order_detail_store_name);
		txt_store_name.setText(object.optString("store_name"));

		// The order has a single goods row, built from top-level fields of "datas" rather than
		// from a list.
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.order_detail_goods_layout);
			LinearLayout itemlayout  = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.goods_list, null);

			ImageView iamge = (ImageView) itemlayout.findViewById(R.id.iamge);
			ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("goods_image"), iamge,R.drawable.loading);
			
			TextView name = (TextView) itemlayout.findViewById(R.id.name);
			name.setText(object.optString("goods_name"));
			TextView num = (TextView) itemlayout.findViewById(R.id.num);
			// The quantity is shown with a prefix, so a goods_num of "2" displays as " x 2".
			num.setText(" x "+object.optString("goods_num"));
			TextView price = (TextView) itemlayout.findViewById(R.id.price);
			// The price shown on the goods row is the order's total amount.
			price.setText(object.optString("order_amount"));
			itemlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("title", "商品详情");
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
					intent.putExtra("goods_id",
							object.optString("goods_id"));
					startActivity(intent);
				}
			});
			layout.addView(itemlayout);
		
			// As with the cancel button, the server's label decides visibility: an empty label
			// hides the button.
			String btn_txt = object.optString("button_next");
			Button btn = (Button) root.findViewById(R.id.order_detail_btn);
			btn.setText(btn_txt);
			if (btn_txt != null && !"".equals(btn_txt)) {
				btn.setVisibility(View.VISIBLE);
			}else{
				btn.setVisibility(View.GONE);
			}
			// Re-reads the same order_state value so the listener below can capture it.
			final String order = object.optString("order_state");
			final String eve_state =object.optString("evaluation_state");
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// State "10" opens payment for the order's serial number with IS_VR set to
					// "1". State "40" opens the evaluation screen only while evaluation_state is
					// "0". Both are started for result with request code 2, so onActivityResult
					// closes this screen once they succeed.
					if (order.equals("10")) {
						Intent intent = new Intent(getActivity(),
								DetailActivity.class);
						intent.putExtra("title", "支付");
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_PAY);
						intent.putExtra(PayFragment.PAY_SNY,object.optString("order_sn"));
						intent.putExtra(PayFragment.IS_VR,"1");
						startActivityForResult(intent, 2);
					} else if (order.equals("40")) {
						if("0".equals(eve_state)){
							Intent intent = new Intent(getActivity(),DetailActivity.class);
							intent.putExtra("title", "评价晒单");
							intent.putExtra("fragment_index", DetailActivity.FRAGMENT_V_ORDER_EVE);
							intent.putExtra("order_id", order_id);
							intent.putExtra("type", "1");
							startActivityForResult(intent, 2);
						}
					}
				}
			});
	}

	/**
	 * Posts op=vr_order_cancel for the current order id over the network only. On a 200 reply it
	 * sets RESULT_OK and finishes the activity, then toasts the "pass" text from "datas".
	 * Otherwise it toasts the error and the screen stays open.
	 */
	private void cancelOrder() {
		NetPostTask task = new NetPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("act", "member_order");
		params.put("op", "vr_order_cancel");
		params.put("order_id", order_id);
		RequestObject obj = new RequestObject(getActivity(),
				"https://mobile.mall.example/index.php", params);

		task.doTask(obj, new JsonBaseBean(), "",
				new SimpleTask.GetTaskCallBack() {
					@Override
					public void onTaskPostExecute(SimpleTask.TransmitData result,
							SimpleTask.ReadDataType type) {
						JsonBaseBean bean = (JsonBaseBean) result.datas;
						if (bean.getRet() == 200) {
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
							String msg = bean.getJsonData().optJSONObject("datas").optString("pass");
							ToastUtil.toast2_bottom(getActivity(), msg);
						} else {
							ToastUtil.toast2_bottom(getActivity(), bean.getError());
						}
					}
				}, SimpleTask.CacheMode.ONLY_NETWORK);
	}
}
