package com.pridato.wanmao.fragment.center.address;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.JsonListAdapter;
import com.pridato.wanmao.fragment.shopping.EditOrderFragment;

import java.util.Map;

import materialdesign.widgets.Dialog;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * Lists one category of the member's addresses, chosen by dlyp_type, and lets the user delete an
 * address, make it the default, or edit it. Every change, including a RESULT_OK from the editor,
 * ends in refreshList, which fetches the whole list again over the network. Rows are filled by the
 * adapter calling back into this class, which reads them from mDatas. When the host intent carries
 * ischange "0", tapping a row returns that address's JSON to the caller under
 * EditOrderFragment.CHANGE_ADDRESS_DATAS.
 */
public class AddressListFragment extends TabListFragment implements JsonListAdapter.AdapterListener{

	JsonBaseBean mDatas;
	JsonListAdapter listAdapter;
	/**
	 * Sent as dlyp_type with each list request. It is set only by the one-argument constructor.
	 */
	String type;
	
	/**
	 * Read from the host intent on load. The value "0" turns on pick mode, where tapping a row
	 * returns it.
	 */
	String ischange;
	public static final String ISCHANGE = "ischange";
	public AddressListFragment() {
		super(false);
	}
	
	/**
	 * The framework recreates fragments through the no-argument constructor, which leaves type
	 * null.
	 */
	@SuppressLint("ValidFragment")
	public AddressListFragment(String type){
		super(false);
		this.type=type;
	}
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		ischange = getActivity().getIntent().getStringExtra(ISCHANGE);
		requestList(new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
					SimpleTask.ReadDataType readDataFrom) {
				JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
	        	if(bean.getRet()==200){
	        		mDatas  = bean;
	        		// The list is filled only when the response has no error text and
	        		// loadingWithAnimationContent() returns true. The adapter itself is created in
	        		// onPaddingListData.
	        		if((bean.getError()==null||"".equals(bean.getError()))&&loadingWithAnimationContent()){
		        		paddingListData();
	        		}
	        	}else{
	        		ToastUtil.toast2_bottom(getActivity(), bean.getError());
	        	}
				
			}
		});
	}
	
	/**
	 * Shared by the first load and by refresh; the caller's callback decides what to do with the
	 * response. No page parameter is sent, so the whole list arrives in one response.
	 */
	private void requestList(SimpleTask.GetTaskCallBack Callback){
		NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        map.put("act", "member_address");
        map.put("op", "address_list");
        map.put("dlyp_type", type);
        RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.store.example/index.php", map);
        task.doTask(requestObject, new JsonBaseBean(), "", Callback, SimpleTask.CacheMode.ONLY_NETWORK);
	}
	
	/**
	 * Here type is the operation name, "address_del" or "address_default", and not the field of
	 * the same name. On success it shows the server's message and reloads the list.
	 */
	private void editAddress(String type,String address_id){
		NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        map.put("act", "member_address");
        map.put("op", type);
        map.put("address_id", address_id);
        RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.store.example/index.php", map);
        task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
			
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
					SimpleTask.ReadDataType readDataFrom) {
				JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
	        	if(bean.getRet()==200){
	        		ToastUtil.toast2_bottom(getActivity(), bean.getJsonData().optJSONObject("datas").optString("pass"));
	        		refreshList();
	        	}else{
	        		ToastUtil.toast2_bottom(getActivity(), bean.getError());
	        	}
			}
		});
	}
	
	/**
	 * Reuses listAdapter, so it relies on onPaddingListData having run first.
	 */
	protected void refreshList() {
		requestList(new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
					SimpleTask.ReadDataType readDataFrom) {
				JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
	        	if(bean.getRet()==200){
	        		mDatas  = bean;
	        		if((bean.getError()==null||"".equals(bean.getError()))&&loadingContent()){
		        		mDatas  = bean;
		        		listAdapter.setData(mDatas);
		        		listAdapter.notifyDataSetChanged();
		        		choiceSwitch(getCount());
		        		refreshOver();
	        		
	        		}
	        	}else{
	        		ToastUtil.toast2_bottom(getActivity(), bean.getError());
	        	}
				
			}
		});
	}
	
	@Override
	protected void onListPullDownToRefresh(ListView view) {
		super.onListPullDownToRefresh(view);
		refreshList();
	}
	
	@Override
	protected void onListLastItemVisible(ListView view) {
		super.onListLastItemVisible(view);
		// Because the list is not paged, reaching the last item only calls refreshOver.
		refreshOver();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK)
			refreshList();
	}
	@Override
	protected void onPaddingListData(ListView v) {
		super.onPaddingListData(v);
		// Passes this class as the listener, so view-holder setup, row filling and the row count
		// come from the methods below.
		listAdapter = new JsonListAdapter(getActivity(), mDatas, this);
		v.setAdapter(listAdapter);
	}

	@Override
	public void OnPaddingItemData(
			final JsonBeanAdapter.ViewHolder holder,
			JsonBaseBean Bean,
			int pos,
			View root,
			boolean isInitRoot) {
		// The row is read from mDatas by position, not from the Bean argument.
		final JSONObject object=mDatas.getJsonData().optJSONObject("datas").optJSONArray("address_list").optJSONObject(pos);
		holder.titleTxt.setText(object.optString("true_name"));
		final String address_id = object.optString("address_id");
		// The landline number is preferred; when it is empty, the mobile number is shown instead.
		if("".equals(object.optString("tel_phone")))
			holder.datetTxt.setText(object.optString("mob_phone"));
		else
			holder.datetTxt.setText(object.optString("tel_phone"));
		holder.contentTxt.setText(object.optString("address"));
		// The checked state is set explicitly in both cases, so the box always matches is_default.
		if(object.optInt("is_default")==1){
			holder.box.setChecked(true);
		}else{
			holder.box.setChecked(false);
		}
		
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation, and the delete request is sent only when the user
				// accepts.
				Dialog dialog = new Dialog(getActivity(), "提示", "您真的要删除此地址吗？");
				dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editAddress("address_del",address_id);
					}
				});
				dialog.show();
				
			}
		});
		
		final String dlyp_type = object.optString("dlyp_type");
		// dlyp_type "1" opens the pickup editor with dlyp_address_id; any other value opens the
		// delivery editor with address_id. A RESULT_OK result reloads the list in
		// onActivityResult.
		holder.btn1.setOnClickListener(new View.OnClickListener() {//修改地址
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),DetailActivity.class);
				if("1".equals(dlyp_type)){//自提地址
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_DLYP_ADDRESS);
					intent.putExtra("title","编辑自提地址");
					intent.putExtra("dlyp_address_id",address_id);
				}else{//0  收货地址
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_ADDRESS);
					intent.putExtra("title","编辑收货地址");
					intent.putExtra("address_id",address_id);
				}
				 startActivityForResult(intent,1);
			}
		});
		
		// Asks the server to make this address the default. The checkbox state shown afterwards
		// comes from the reloaded list.
		holder.box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editAddress("address_default",address_id);
				
			}
		});
		// In pick mode the whole row object is returned as a JSON string, and the activity closes.
		if(ischange!=null){
			if(ischange.equals("0")){
				root.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra(EditOrderFragment.CHANGE_ADDRESS_DATAS, object.toString());
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
				});
			}
		}
	}
	

	@Override
	public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
		holder.titleTxt = (TextView) root.findViewById(R.id.item_address_name);
		holder.datetTxt = (TextView) root.findViewById(R.id.item_address_phone);
		holder.contentTxt = (TextView) root.findViewById(R.id.item_address_addrees);
		holder.box = (CheckBox) root.findViewById(R.id.item_address_radio);
		holder.btn = (Button) root.findViewById(R.id.item_address_btn_del);
		holder.btn1 = (Button) root.findViewById(R.id.item_address_btn_edit);
	}
	@Override
	public JsonBeanAdapter.ViewHolder obtainViewHolder() {
		return new JsonBeanAdapter.ViewHolder();
	}
	@Override
	public int obtainLayoutID() {
		return R.layout.item_address;
	}

	@Override
	public int getCount() {
		// Returns 0 when address_list is missing from the response. It needs mDatas to be
		// non-null.
		return mDatas.getJsonData().optJSONObject("datas").optJSONArray("address_list")!=null?mDatas.getJsonData().optJSONObject("datas").optJSONArray("address_list").length():0;
	}


}
