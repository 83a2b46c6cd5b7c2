/*
 * Shows the delivery status of one order. onCreateViewRequestData reads the order id from the
 * hosting activity's intent, and requestDelvier sends a network-only POST for that order's
 * delivery data. When the reply's ret is 200 and loadingContent() returns true, paddingDatas fills
 * a fixed header, a list of goods rows and a timeline of tracking entries. Any other ret shows the
 * reply's error text as a bottom toast. All widgets are found through the root view kept from
 * onLoadingCreateView.
 */
package com.pridato.wanmao.fragment.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class DelvierFragment extends LoadingFragment {

	/**
	 * Assigned in onLoadingCreateView and dereferenced by paddingDatas, so the view must exist
	 * before a successful reply is handled.
	 */
	View root;
	
	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_delvier, container, false);
		
		return root;
	}
	
	/**
	 * Filled from the activity's "order_id" extra before requestDelvier runs, which sends it
	 * unchanged as the order_id parameter.
	 */
	String order_id;
	
	
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		
		// The id is read here rather than from fragment arguments, so the hosting activity's
		// intent must carry it.
		order_id = getActivity().getIntent().getStringExtra("order_id");
		requestDelvier();
	}

	public DelvierFragment() {
		super(false);
	}
	
	private void requestDelvier(){
		NetPostTask mTask = new NetPostTask(getActivity());
		Map<String, String> mMap = RequestObject.getParamsMap(getActivity());
		// act and op select the delivery action on the server; they are added on top of the base
		// parameters returned by getParamsMap.
		mMap.put("act", "member_order");
		mMap.put("op", "deliver");
		mMap.put("order_id", order_id);
		RequestObject mObject = new RequestObject(getActivity(),"https://mobile.shop.example/index.php",mMap);
		// The reply is parsed into a JsonBaseBean; the callback casts result.datas back to that
		// type.
		mTask.doTask(mObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
			
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData result, SimpleTask.ReadDataType readCacheDataType) {
				
				JsonBaseBean mData = (JsonBaseBean)result.datas;
				// Only ret 200 leads to rendering, and only when loadingContent() also returns
				// true.
				if(mData.getRet() == 200){
					if(loadingContent()){
						paddingDatas(mData);
					}
				}else{
					ToastUtil.toast2_bottom(getActivity(), mData.getError());
				}
			}
		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}
	/**
	 * Reads everything from the reply's "datas" object; org.json optString yields an empty string
	 * for missing keys, so an absent field shows as blank text.
	 */
	private void paddingDatas(JsonBaseBean mData){
		
		JSONObject datas = mData.getJsonData().optJSONObject("datas");
		
		ImageView deliver_image = (ImageView)root.findViewById(R.id.deliver_image);
		ImageLoader.createImageLoader(getActivity()).displayImage(datas.optString("express_logo"), deliver_image, R.drawable.loading);
		
		TextView deliver_txt_statue = (TextView)root.findViewById(R.id.deliver_txt_statue);
		deliver_txt_statue.setText(datas.optString("deliver_state_text"));
		
		TextView deliver_statue = (TextView)root.findViewById(R.id.deliver_statue);
		deliver_statue.setText(datas.optString("deliver_state"));
		
		TextView deliver_e_name = (TextView)root.findViewById(R.id.deliver_e_name);
		// Label and value are joined directly, e.g. e_name_text "Courier: " plus e_name "X" shows
		// "Courier: X"; the shipping code line at 95 works the same way.
		deliver_e_name.setText(datas.optString("e_name_text")+datas.optString("e_name"));
		
		TextView deliver_code = (TextView)root.findViewById(R.id.deliver_code);
		deliver_code.setText(datas.optString("shipping_code_text")+datas.optString("shipping_code"));
		
		TextView delvier_txt_goods_msg = (TextView)root.findViewById(R.id.delvier_txt_goods_msg);
		delvier_txt_goods_msg.setText(datas.optString("goods_list_text"));
		
		JSONArray goods_list = datas.optJSONArray("goods_list");
		LinearLayout delvier_layout_goods = (LinearLayout)root.findViewById(R.id.delvier_layout_goods);
		for(int i = 0; i<goods_list.length();i++){
			final JSONObject data = goods_list.optJSONObject(i);
			// Each goods entry gets its own inflated row, appended in array order.
			LinearLayout item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_deiver, null);
			
			ImageView item_deiver_goods_icon = (ImageView)item.findViewById(R.id.item_deiver_goods_icon);
			ImageLoader.createImageLoader(getActivity()).displayImage(data.optString("goods_image"), item_deiver_goods_icon, R.drawable.loading);
			
			TextView item_deiver_goods_name = (TextView)item.findViewById(R.id.item_deiver_goods_name);
			item_deiver_goods_name.setText(data.optString("goods_name"));
			
			TextView item_deiver_goods_price = (TextView)item.findViewById(R.id.item_deiver_goods_price);
			item_deiver_goods_price.setText(data.optString("goods_price_text"));
			
			TextView item_deiver_goods_num = (TextView)item.findViewById(R.id.item_deiver_goods_num);
			// The quantity is prefixed with "X ", so goods_num 3 shows "X 3".
			item_deiver_goods_num.setText("X "+data.optString("goods_num"));
			
			// data is final so the click handler can read this row's goods_id after the loop moves
			// on.
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("title",
							"商品详情");
					// fragment_index tells DetailActivity to show its goods-detail fragment for
					// the passed goods_id.
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GOOD_DETAILS);
					intent.putExtra("goods_id",
							data.optString("goods_id"));
					startActivity(intent);
				}
			});
			
			delvier_layout_goods.addView(item);
		}
		
		TextView delvier_txt_wuliu = (TextView)root.findViewById(R.id.delvier_txt_wuliu);
		delvier_txt_wuliu.setText(datas.optString("deliver_text"));
		
		JSONArray express_info = datas.optJSONArray("express_info");
		// A shipment with no tracking entries yet comes without express_info: no rows.
		if(express_info == null) express_info = new JSONArray();
		LinearLayout delvier_laout_wuliu = (LinearLayout) root.findViewById(R.id.delvier_laout_wuliu);
		// Entries are added in reverse order; the first one added (last in the array) is highlighted
		for(int i = express_info.length()-1; i >= 0 ; i--){
			final JSONObject data = express_info.optJSONObject(i);
			RelativeLayout item = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_delvier, null);
			
			TextView item_delvier_con = (TextView)item.findViewById(R.id.item_delvier_con);
			item_delvier_con.setText(data.optString("context"));
			
			TextView item_delvier_time = (TextView)item.findViewById(R.id.item_delvier_time);
			item_delvier_time.setText(data.optString("time"));
			
			// With four entries, i starts at 3, so only that entry gets the theme point image and
			// theme-coloured text.
			if(i == express_info.length()-1){
				ImageView item_delvier_image = (ImageView)item.findViewById(R.id.item_delvier_image);
				item_delvier_image.setImageResource(R.drawable.design_theme_point);
				
				item_delvier_con.setTextColor(getResources().getColor(R.color.theme_color));
				item_delvier_time.setTextColor(getResources().getColor(R.color.theme_color));
			}
			
			// Rows are appended one by one, so the highlighted newest entry ends up at the top of
			// the timeline.
			delvier_laout_wuliu.addView(item);
		}
		
	}
}
