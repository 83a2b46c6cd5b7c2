/*
 * Shows a refund screen for one order and submits the refund request. When the view is created,
 * order_id is read from the hosting activity's intent, and request() posts op en_add_refund_view.
 * A ret of 200 lets paddingData fill in the store name, one inflated row per goods_list entry, the
 * order amount, the refund reason and the message hint; any other ret shows the server error as a
 * toast. The button sends the typed text through postData with op en_add_refund, which closes the
 * activity with RESULT_OK on ret 200. Both requests share the order_id field, and paddingData
 * finds every view through root.
 */
package com.pridato.wanmao.fragment.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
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

public class RefundFragment  extends LoadingFragment{
	/**
	 * Set in onLoadingCreateView; paddingData looks up all of its views through it, so it must be
	 * inflated before a response is handled.
	 */
	View root;
	/**
	 * Read from the intent extra "order_id" and sent by both requests; it is null if the activity
	 * was started without that extra.
	 */
	String order_id;
	public RefundFragment() {
		super(false);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_refund, container, false);
		// Final so the button listener can read it; the text is taken at click time, so whatever
		// is typed then, including an empty string, is submitted.
		final EditText text = (EditText)root.findViewById(R.id.refund_edit);
		Button button = (Button) root.findViewById(R.id.refund_bt);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postData(text.getText().toString());
			}
		});
		return root;
	}
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// Assigned before request() because request() copies order_id into its params map when it
		// builds the request.
		order_id = getActivity().getIntent().getStringExtra("order_id");
		request();
	}
	private void paddingData(JsonBaseBean baseBean){
		// Final so that the store click listener below can capture the parsed "datas"
		// object.
		final JSONObject object = baseBean.getJsonData().optJSONObject("datas");
		JSONArray jsonArray = object.optJSONArray("goods_list");

		View store_layout = root.findViewById(R.id.refund_goods_list_layout);
		store_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_STORE);
				intent.putExtra("title", object.optString("store_name"));
				intent.putExtra("store_id", object.optString("store_id"));
				startActivity(intent);
			}
		});
		final LinearLayout layout = (LinearLayout)root.findViewById(R.id.refund_goods_layout);
		TextView store = (TextView) root.findViewById(R.id.refund_store_name);
		store.setText(object.optString("store_name"));
		// Each goods_list entry adds one row to refund_goods_layout in array order, so two entries
		// give two rows under the store name.
		for (int i = 0; i < jsonArray.length(); i++) {
			// Final so each row's click listener opens the details of its own goods_id.
			final JSONObject itemdatas = jsonArray.optJSONObject(i);
			LinearLayout itemlayout = (LinearLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.goods_list, null);
			ImageView goods_icon = (ImageView) itemlayout.findViewById(R.id.iamge);
			ImageLoader.createImageLoader(getActivity()).displayImage(itemdatas.optString("goods_image"), goods_icon, R.drawable.loading);
			TextView goods_name = (TextView) itemlayout.findViewById(R.id.name);
			goods_name.setText(itemdatas.optString("goods_name"));
			TextView goods_num = (TextView) itemlayout.findViewById(R.id.num);
			// For a goods_num of "3" the row reads " x 3".
			goods_num.setText(" x "+itemdatas.optString("goods_num"));
			TextView goods_price = (TextView) itemlayout.findViewById(R.id.price);
			goods_price.setText(itemdatas.optString("goods_price"));
			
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
		
		TextView price = (TextView) root.findViewById(R.id.en_refund_price_txt);
		price.setText(object.optString("order_amount"));
		
		TextView msg = (TextView) root.findViewById(R.id.en_refund_msg_txt);
		msg.setText(object.optString("refund_reason_text"));
		
		// This is the same EditText the button reads; only its hint is replaced, so any text
		// already typed is kept and is still what gets submitted.
		final EditText text = (EditText)root.findViewById(R.id.refund_edit);
		text.setHint(object.optString("buyer_message_text"));
	}
	
	private void request() {
		NetPostTask task = new NetPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		// act and op select the server action; this pair loads the refund view data, while
		// postData uses en_add_refund to submit.
		params.put("act", "member_order");
		params.put("op", "en_add_refund_view");
		params.put("order_id", order_id);
		RequestObject requestObject = new RequestObject(getActivity(),
				"https://mobile.mall.example/index.php", params);
		task.doTask(requestObject, new JsonBaseBean(), "",
				new SimpleTask.GetTaskCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onTaskPostExecute(
							SimpleTask.TransmitData transmitData,
							SimpleTask.ReadDataType readDataType) {
						JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
						if (baseBean.getRet() == 200) {
							// paddingData runs only when ret is 200 and loadingContent() also
							// returns true.
							if(loadingContent())
								paddingData(baseBean);
						} else {
							// For any ret other than 200 the server's error text is shown and the
							// views stay unfilled.
							ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
						}
					}
				});
	}
	private void postData(String msg) {
		NetPostTask task = new NetPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("act", "member_order");
		params.put("op", "en_add_refund");
		params.put("order_id", order_id);
		// The message is sent exactly as typed; an empty field sends an empty buyer_message.
		params.put("buyer_message", msg);
		RequestObject requestObject = new RequestObject(getActivity(),
				"https://mobile.mall.example/index.php", params);
		task.doTask(requestObject, new JsonBaseBean(), "",
				new SimpleTask.GetTaskCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onTaskPostExecute(
							SimpleTask.TransmitData transmitData,
							SimpleTask.ReadDataType readDataType) {
						JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
						if (baseBean.getRet() == 200) {
							// With RESULT_OK the caller's onActivityResult sees a
							// successful refund; the screen closes only on ret 200.
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						} else {
							// On failure the activity stays open with the typed text intact, so
							// the user can press the button again.
							ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
						}
					}
				});
	}
}
