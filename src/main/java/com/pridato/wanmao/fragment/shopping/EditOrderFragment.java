/*
 * Builds an order-confirmation screen from a JSON payload in the host activity's intent, lets the
 * user pick a delivery address, per-store vouchers and balance payment, then submits the order.
 * paddingDatas parses the payload once and inflates one row per store, storing each store's goods
 * total in prices and its freight and total TextViews in vpriceViews and tpriceViews under the
 * keys "0", "1", and so on. Those maps, the vouchers map and prices are state shared by the later
 * steps. An address reply from changeAddress fills freight through setprice, then countVouch
 * recomputes each store total and countprice sums them. postBuy2 sends the collected hashes,
 * address, voucher string and payment flags.
 */
package com.pridato.wanmao.fragment.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class EditOrderFragment extends LoadingFragment {
	/**
	 * Intent extra keys: DATAS carries the order JSON that every parsing method re-reads, and
	 * CHANGE_ADDRESS_DATAS names the JSON extra returned by the address picker.
	 */
	public static String DATAS = "datas";
	public static String CHANGE_ADDRESS_DATAS = "changes_address_datas";
	public static String IFCART = "ifcart";
	public static String CATTID = "cart_id";

	public EditOrderFragment() {
		super(false);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_edit_order, container, false);
		return root;
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// All three extras are kept as raw strings; ifcart and cart_id are only forwarded to
		// buy_step2, while datas must be valid JSON or paddingDatas prints the JSONException and
		// builds no rows.
		datas = getActivity().getIntent().getStringExtra(DATAS);
		ifcart = getActivity().getIntent().getStringExtra(IFCART);
		cart_id = getActivity().getIntent().getStringExtra(CATTID);
		loadingContent();
		paddingDatas();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Request code 1 is the address list started from the address row; its result holds
			// address_id, city_id and area_id, and optString yields "" for any missing key.
			if (requestCode == 1) {
				try {
					JSONObject object = new JSONObject(data.getStringExtra(CHANGE_ADDRESS_DATAS));
					String city_id = object.optString("city_id");
					String area_id = object.optString("area_id");
					String address_id = object.optString("address_id");
					changeAddress(address_id, city_id, area_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(requestCode==2){
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// These maps hold views of the layout being destroyed, so they are emptied with it.
		vpriceViews.clear();
		tpriceViews.clear();
	}

	String datas;
	/**
	 * The hashes come from the payload (freight_hash, vat_hash) or from the change_address reply
	 * (offpay_hash, offpay_hash_batch) and are echoed back on later requests.
	 */
	String freight_hash, vat_hash,cart_id,ifcart,offpay_hash,offpay_hash_batch;
	View root, av_p_layout;
	View addressinfoLayout;
	String address_id;
	EditText editText;String password;
	TextView address_name, address_phone, address_msg;TextView addressTipTxt;
	/**
	 * Both view maps are keyed by the store's index in store_cart_list as a decimal string,
	 * matching prices and vouchers.
	 */
	Map<String, TextView> vpriceViews = new HashMap<>();
	Map<String, TextView> tpriceViews = new HashMap<>();
	/**
	 * Each value has the form "which*voucher_id|store_id|voucher_price", e.g. "1*12|5|10.00",
	 * where which is the chosen dialog row.
	 */
	Map<String, String> vouchers = new HashMap<>();
	/**
	 * prices[i] is store i's goods total after any full-reduction discount, without freight.
	 */
	double[] prices;TextView priceTxt;
	/**
	 * Entry i of the reply's content array is taken as store i's freight; the total view first
	 * gets freight plus prices[i] unformatted, e.g. 8 + 90 gives "98.0", and countVouch then
	 * overwrites it with the voucher applied.
	 */
	private void setprice(JsonBaseBean baseBean){
		JSONArray array=baseBean.getJsonData().optJSONObject("datas").optJSONArray("content");
		for(int i=0;i<array.length();i++){
			double vprice=array.optJSONObject(i).optDouble("goods_freight");
			vpriceViews.get(i+"").setText(vprice+"");
			double total=vprice+prices[i];
			tpriceViews.get(i+"").setText(total+"");
		}
		countVouch();
	}
	/**
	 * Store count comes from re-parsing datas, and freight is read back from the freight view's
	 * text, so that text must always parse as a double (it starts as "0").
	 */
	private void countVouch(){
		try {
			JSONArray array = new JSONObject(datas).optJSONObject("datas").optJSONArray("store_cart_list");
			for (int i = 0; i < array.length(); i++) {
				String vp = vpriceViews.get(i + "").getText().toString();
				double goods = prices[i];
				String vstr = vouchers.get(i + "");
				if (vstr != null&&!"".equals(vstr)) {
					// Taking the part after "*" and splitting on "|" gives voucher_id, store_id
					// and voucher_price, so fields[2] is the voucher amount.
					String[] fields = vstr.substring(vstr.indexOf("*")+1, vstr.length()).split("\\|");
					// Example: freight "8.0", goods 90 and voucher "1*12|5|10" give 8 + 90 - 10 =
					// 88, shown as "88.00".
					double total = Double.parseDouble(vp)+ goods-Double.parseDouble(fields[2]);
					tpriceViews.get(i + "").setText(String.format("%.2f", total)+"");
				} else {
					double total = goods + Double.parseDouble(vp);
					tpriceViews.get(i + "").setText(String.format("%.2f", total)+"");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		countprice();
	}
	CheckBox box;
	/**
	 * Adds the parsed text of every store total view, e.g. "88.00" and "50.00" make "138.00",
	 * replacing the payload's order_goods_total shown at first.
	 */
	private void countprice(){
		double count=0;
		for(String key:tpriceViews.keySet()){
			String tp=tpriceViews.get(key).getText().toString();
			count+=Double.parseDouble(tp);
		}
		priceTxt.setText(""+String.format("%.2f", count));
	}
	/**
	 * Joins the part after "*" of each chosen voucher with commas, e.g. "12|5|10,30|7|5"; with no
	 * voucher chosen it returns "". HashMap iteration gives no fixed store order.
	 */
	private String countV(){
		String str="";
		boolean isfirst=true;
		for(String key:vouchers.keySet()){
			String tp=vouchers.get(key).toString();
			String voun=tp.substring(tp.indexOf("*")+1,tp.length());
			if(isfirst){
				str=voun;
				isfirst=false;
			}else{
				str+=","+voun;
			}
		}
		return str;
	}
	/**
	 * Posts the change_address request with the payload's freight_hash; a ret of 200 is success,
	 * anything else is shown as a toast.
	 */
	private void changeAddress(String id, String city_id, String area_id) {
		NetPostTask task = new NetPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("act", "member_buy");
		params.put("op", "change_address");
		params.put("freight_hash", freight_hash);
		params.put("address_id", id);
		params.put("city_id", city_id);
		params.put("area_id", area_id);

		RequestObject object = new RequestObject(getActivity(), "https://mobile.store.example/index.php", params);
		task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				if (baseBean.getRet() == 200) {
					// addressTipTxt is only set when the payload had no address, so the tip is
					// swapped back for the address details once one is picked.
					if(addressTipTxt!=null){
						addressinfoLayout.setVisibility(View.VISIBLE);
						addressTipTxt.setVisibility(View.GONE);
					}
					JSONObject datas=baseBean.getJsonData().optJSONObject("datas");
					// Kept for buy_step2; until this reply arrives they stay null.
					offpay_hash=datas.optString("offpay_hash");
					offpay_hash_batch=datas.optString("offpay_hash_batch");
					// Freight in the reply drives the per-store and grand totals before the
					// address text is refreshed.
					setprice(baseBean);
					JSONObject address_info = datas.optJSONObject("address_info");
					address_id = address_info.optString("address_id");
					address_name.setText(address_info.optString("true_name"));
					address_phone.setText(address_info.optString("mob_phone"));
					String dlyp_id=address_info.optString("dlyp_id");
					// A dlyp_id other than "0" selects the pickup-point text; otherwise the plain
					// area text is shown.
					if(!dlyp_id.equals("0")){
						address_msg.setText(address_info.optString("dlyp_area_info")+address_info.optString("dlyp_address_name"));
					}else{
						address_msg.setText(address_info.optString("area_info"));
					}
				} else {
					ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
				}
			}

		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}

	/**
	 * Posts the entered password; on success it is stored so the checkbox handler stops reopening
	 * the panel, the box is checked and the panel hidden; on failure the stored password is
	 * cleared.
	 */
	private void checkPassword(final String password1) {
		NetPostTask task = new NetPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("act", "member_buy");
		params.put("op", "check_password");
		params.put("password", password1);

		RequestObject object = new RequestObject(getActivity(), "https://mobile.store.example/index.php", params);
		task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				if (baseBean.getRet() == 200) {
					password=password1;
					box.setChecked(true);
					av_p_layout.setVisibility(View.GONE);
					ToastUtil.toast2_bottom(getActivity(), baseBean.getJsonData().optJSONObject("datas").optString("pass"));
				} else {
					password="";
					ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
				}
			}

		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}

	private void paddingDatas() {
		try {
			JSONObject object = new JSONObject(datas);
			JSONObject data = object.optJSONObject("datas");
			freight_hash = data.optString("freight_hash");
			vat_hash = data.optString("vat_hash");
			TextView bottomtxt = (TextView) root.findViewById(R.id.edit_order_bottom_txt);
			bottomtxt.setText(data.optString("pay_price_text"));
			// priceTxt shows the payload's total until countprice first recomputes it.
			priceTxt= (TextView) root.findViewById(R.id.edit_order_txt_total_price);
			priceTxt.setText(data.optString("order_goods_total"));
			Button pay = (Button) root.findViewById(R.id.edit_order_btn_submit);
			pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					postBuy2();
				}
			});
			TextView predeposit_text = (TextView) root.findViewById(R.id.available_predeposit_text);
			predeposit_text.setText(data.optString("available_predeposit_text"));

			//余额支付
			av_p_layout = root.findViewById(R.id.edit_order_layout_av_p);
			editText = (EditText) root.findViewById(R.id.edit_order_av_p_edit);
			Button pbtn = (Button) root.findViewById(R.id.edit_order_av_p_btn);
			pbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkPassword(editText.getText().toString());
				}
			});
			TextView txt = (TextView) root.findViewById(R.id.edit_order_layout_av_p_txt);
			txt.setText(data.optString("pay_password_text"));
			box = (CheckBox) root.findViewById(R.id.edit_order_box);
			box.setChecked(false);
			// The checkbox toggles itself before this runs; with no verified password it reveals
			// the password panel and undoes the check, and once a password is verified taps toggle
			// it freely.
			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(password==null||password.equals("")){
						av_p_layout.setVisibility(View.VISIBLE);
						if(box.isChecked()){
							box.setChecked(false);
						}
					}
				}
			});
            //地址
			final JSONObject address_info = data.optJSONObject("address_info");
			addressinfoLayout = root.findViewById(R.id.edit_order_address_layout);
			address_name = (TextView) root.findViewById(R.id.edit_order_address_name);
			address_phone = (TextView) root.findViewById(R.id.edit_order_address_tel);
			address_msg = (TextView) root.findViewById(R.id.edit_order_address_msg);
			View addressLayout = root.findViewById(R.id.edit_order_address_relatlayout);
			addressLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ADDRESS_LIST);
					intent.putExtra("title", "选择收货地址");
					intent.putExtra("ischange","0");
					// Request code 1 is matched in onActivityResult to apply the chosen address.
					startActivityForResult(intent, 1);
				}
			});
			// With an address in the payload it is shown at once and changeAddress fetches freight
			// and offpay hashes for it; without one only the tip is shown and no freight is
			// loaded.
			if (address_info != null) {
				address_id = address_info.optString("address_id");
				address_name.setText(address_info.optString("true_name"));
				address_phone.setText(address_info.optString("mob_phone"));
				String dlyp_id= address_info.optString("dlyp_id");
				if(!dlyp_id.equals("0")){
					address_msg.setText(address_info.optString("dlyp_area_info")+address_info.optString("dlyp_address_name"));
				}else{
					address_msg.setText(address_info.optString("area_info"));
				}
				changeAddress(address_id,address_info.optString("city_id"),address_info.optString("area_id"));
			}else{
				addressTipTxt= (TextView) root.findViewById(R.id.edit_order_address_tip);
				addressTipTxt.setVisibility(View.VISIBLE);
				addressinfoLayout.setVisibility(View.GONE);
			}
			//添加商品
			LinearLayout layout = (LinearLayout) root.findViewById(R.id.edit_order_layout);
			JSONArray array = data.optJSONArray("store_cart_list");
            // prices is sized to the store count, and index i ties together prices, the map keys
            // and store_cart_list entries.
            prices=new double[array.length()];
			for (int i = 0; i < array.length(); i++) {
				View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_edit_order, null);
				final JSONObject itemObject = array.optJSONObject(i);
				final TextView store = (TextView) itemLayout.findViewById(R.id.item_edit_order_txt_store);
				store.setText(itemObject.optString("store_name"));
				store.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_STORE);
						intent.putExtra("title", itemObject.optString("store_name"));
						intent.putExtra("store_id",itemObject.optString("store_id"));
						startActivity(intent);
					}
				});
				JSONArray array1 = itemObject.optJSONArray("goods_list");
				LinearLayout hLayout = (LinearLayout) itemLayout.findViewById(R.id.item_edit_order_horizon_layout);
				for (int a = 0; a < array1.length(); a++) {
					final JSONObject object1 = array1.optJSONObject(a);
					ImageView imageView = new ImageView(getActivity());
					ImageLoader.createImageLoader(getActivity()).displayImage(object1.optString("goods_image_url"), imageView, R.mipmap.logo);
					// Each goods thumbnail is a 50dp square converted to pixels for this device.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 50), DensityUtil.dip2px(getActivity(), 50));
					imageView.setLayoutParams(params);
					hLayout.addView(imageView);
				}
				final double pricenum = itemObject.optDouble("store_goods_total");
				TextView price = (TextView) itemLayout.findViewById(R.id.item_edit_order_txt_price);

				price.setText(pricenum + "");
				prices[i]=pricenum;
				TextView vprice = (TextView) itemLayout.findViewById(R.id.item_edit_order_txt_price_ver);
				// Freight starts at "0" so countVouch can parse it before any address reply.
				vprice.setText("0");

				TextView totalprice = (TextView) itemLayout.findViewById(R.id.item_edit_order_txt_price_total);
				totalprice.setText(pricenum + "");
				final JSONObject mangjian_ob = itemObject.optJSONObject("store_mansong_info");
				View mang_layout = itemLayout.findViewById(R.id.edit_order_layout_mangjian);
				// A full-reduction entry lowers the stored store price, e.g. 100 - 10 gives
				// prices[i] = 90 and "90.00"; without one its row is hidden.
				if (mangjian_ob != null) {
					TextView mang_txt = (TextView) itemLayout.findViewById(R.id.edit_order_txt_mangjian);
					mang_txt.setText(mangjian_ob.optString("store_mansong_text"));
					double discount = mangjian_ob.optDouble("store_mansong_discount");
					double total = pricenum - discount;
					prices[i]=total;
					totalprice.setText(""+String.format("%.2f", total));
					TextView mang_price_txt = (TextView) itemLayout.findViewById(R.id.edit_order_txt_mangjian_price);
					mang_price_txt.setText("-" + discount);
				} else {
					mang_layout.setVisibility(View.GONE);
				}
				vpriceViews.put(i + "", vprice);
				tpriceViews.put(i + "", totalprice);
                // The loop index is copied to a final local so the click listener can capture it.
                final int pos=i;
				View vlayout = itemLayout.findViewById(R.id.item_edit_order_layout_voucher);
				final TextView vtxt= (TextView) itemLayout.findViewById(R.id.item_edit_order_txt_voucher);
				vlayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showpop(pos,vtxt);
					}
				});
				layout.addView(itemLayout);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-reads store pos from datas and opens a single-choice dialog of its vouchers only when the
	 * list is not empty.
	 */
	private void showpop(final int pos, final TextView textView) {
		try {
			JSONObject object = new JSONObject(datas);
			final JSONObject storecarob=object.optJSONObject("datas").optJSONArray("store_cart_list").optJSONObject(pos);
			final JSONArray array= storecarob.optJSONArray("store_voucher_list");
			if(array.length()>0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(object.optJSONObject("datas").optString("store_vouche_list_text"));
				String[] selectStr = new String[array.length()];
		        for (int i=0;i<array.length();i++){
			        selectStr[i]=array.optJSONObject(i).optString("desc");
		        }
				// -1 means no row is preselected; an earlier choice is restored from the index
				// stored before "*".
				int selectwhich=-1;
				String vstr=vouchers.get(""+pos);
				if(vstr!=null&&!vstr.equals("")){
					String seletstr=vstr.substring(0,vstr.indexOf("*"));
                    selectwhich= Integer.parseInt(seletstr);
				}
				builder.setSingleChoiceItems(selectStr,selectwhich,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JSONObject ob=array.optJSONObject(which);
						// The entry keeps the row index for reselection and the id, store and
						// amount used by countVouch and countV.
						String str=which+"*"+ob.optString("voucher_id")+"|"+storecarob.optString("store_id")+"|"+ob.optString("voucher_price");
						vouchers.put(""+pos,str);
						textView.setText(ob.optString("voucher_title"));
						// Totals are recomputed at once so the chosen voucher shows in the store
						// and grand totals.
						countVouch();
					}
				});
				builder.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Submits buy_step2 with the cart, address, hashes and voucher string; invoice_id and fcode
	 * are always sent empty.
	 */
	private void postBuy2() {
		String vouStr=countV();
		NetPostTask task = new NetPostTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("act", "member_buy");
		params.put("op", "buy_step2");
		params.put("ifcart", ifcart);
		params.put("cart_id",cart_id);
		params.put("address_id",address_id );
		params.put("vat_hash",vat_hash );
		params.put("offpay_hash", offpay_hash);
		params.put("offpay_hash_batch",offpay_hash_batch );
		params.put("pay_name","online");
		params.put("invoice_id","" );
		params.put("voucher",vouStr);
		// Balance payment sends pd_pay "1" with the password verified by checkPassword; otherwise
		// pd_pay is "0".
		if(!box.isChecked()){
			params.put("pd_pay","0");
		}else{
			params.put("pd_pay","1");
			params.put("password",password);
		}
		params.put("fcode", "");


		RequestObject object = new RequestObject(getActivity(), "https://mobile.store.example/index.php", params);
		task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				if (baseBean.getRet() == 200) {
							// The order is placed: online payment goes on in the payment screen, and
							// either way the caller is told the order went through.
							if(!box.isChecked()){
								Intent intent=new Intent(getActivity(),DetailActivity.class);
								intent.putExtra("title", "支付");
								intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_PAY);
								// The server's pay_sn identifies the order for the payment screen.
								intent.putExtra(PayFragment.PAY_SNY,baseBean.getJsonData().optJSONObject("datas").optString("pay_sn") );
								intent.putExtra(PayFragment.IS_VR, "0");
								startActivityForResult(intent,2);
							}
							getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				} else {
					ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
				}
			}

		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}
}
