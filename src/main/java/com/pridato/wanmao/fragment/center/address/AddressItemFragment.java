/*
 * Builds a tabbed address manager from the server's address_menu list. Each menu entry supplies a
 * tab name and a dlyp_type, and each tab hosts an AddressListFragment filtered by that type. The
 * "添加" button in the top bar opens the matching add-address editor for the current tab. When the
 * editor returns RESULT_OK, the visible tab's list is refreshed. The menu response in mBean is
 * shared state that every tab and button callback reads.
 */
package com.pridato.wanmao.fragment.center.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridato.wanmao.Activity.BaseActivity;
import com.pridato.wanmao.Activity.DetailActivity;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabsRollFragment;
import org.json.JSONArray;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * 地址管理
 */
public class AddressItemFragment extends TabsRollFragment{
	/**
	 * Holds the address_menu response. It stays null until a request succeeds, and the tab
	 * callbacks and the add button all read it.
	 */
	JsonBaseBean mBean;
	TextView add;
	public AddressItemFragment() {
		super(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The button is created here but hidden below, and it is shown only after the menu loads,
		// so its handler never runs before mBean is set.
		add = ((BaseActivity)getActivity()).getTopBar().getOperationRightView3("添加", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONArray jsonArray = mBean.getJsonData().optJSONObject("datas").optJSONArray("address_menu");
				String type = jsonArray.optJSONObject(mPager.getCurrentItem()).optString("dlyp_type");
				Intent addaddress = new Intent(getActivity(), DetailActivity.class);
				// Type "0" opens the delivery-address editor and "1" the pickup-address editor.
				// Any other value starts DetailActivity without a fragment_index.
				if("0".equals(type)){
					addaddress.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_ADDRESS);
					addaddress.putExtra("title", "添加收货地址");
				}else if("1".equals(type)){
					addaddress.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_DLYP_ADDRESS);
					addaddress.putExtra("title", "添加自提地址");
				}
				
				// The request code is not checked in onActivityResult; only RESULT_OK matters
				// there.
				startActivityForResult(addaddress,1);
			}
		});
		add.setVisibility(View.GONE);
        return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			// Refreshes only the list in the tab that is currently visible.
			Fragment f=mFragments.get(mPager.getCurrentItem());
			if(f instanceof AddressListFragment){
				((AddressListFragment)f).refreshList();
			}
		}
	}

	@Override
	protected void onCreateViewRequestData() {
		requestData();
	}

	private void requestData(){
		NetGetTask task = new NetGetTask(getActivity());
        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        map.put("act", "member_address");
        map.put("op", "address_menu");
        RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.store.example/index.php", map);
        task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
        	@Override
        	public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
        			SimpleTask.ReadDataType readDataFrom) {
        		JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
        		// On success the add button becomes usable and the bean is stored. The tabs are
        		// built only when loadingContent() returns true.
        		if(bean.getRet()==200){
        			add.setVisibility(View.VISIBLE);
        			mBean = bean;
        			if(loadingContent()){
        				paddingData();
        			}
        			
        		}
        	}
		}, SimpleTask.CacheMode.ONLY_CACHE);
	}
	
	private void paddingData(){
		JSONArray jsonArray = mBean.getJsonData().optJSONObject("datas").optJSONArray("address_menu");
		paddingViewPagerAndTabs(jsonArray.length());
		setTopRollBarAverage(jsonArray.length());
		// Keeps about half the tabs alive on each side. For example, 2 entries give a limit of 2
		// (2>>1 is 1, plus 1), and 5 entries give 3.
		setOffscreenPageLimit((jsonArray.length()>>1)+1);
	}

	@Override
	public Fragment onViewPagerItem(int position) {
		JSONArray jsonArray = mBean.getJsonData().optJSONObject("datas").optJSONArray("address_menu");
		// Each page gets its own list fragment, built from that menu entry's dlyp_type.
		return new AddressListFragment(jsonArray.optJSONObject(position).optString("dlyp_type"));
	}

	@Override
	public void onTabViewItem(int pos, TextView view) {
		JSONArray jsonArray = mBean.getJsonData().optJSONObject("datas").optJSONArray("address_menu");
		view.setText(jsonArray.optJSONObject(pos).optString("name"));
	}

	@Override
	public void onTabViewItem2(int pos, TextView view) {
		
	}

}
