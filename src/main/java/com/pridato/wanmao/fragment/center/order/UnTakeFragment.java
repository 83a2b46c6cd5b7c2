/*
 * List tab whose rows are built through JsonListAdapter, with this fragment as its
 * AdapterListener. Each row inflates item_order, and the row count is fixed at ten.
 */
package com.pridato.wanmao.fragment.center.order;

import android.view.View;
import android.widget.ListView;

import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.JsonListAdapter;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * 
 * 待收货
 * 
 *
 */
public class UnTakeFragment extends TabListFragment implements JsonListAdapter.AdapterListener{

	JsonBaseBean mData;
	JsonListAdapter adapter;
	
	
	public UnTakeFragment() {
		super(false);
	}


	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// The list is filled right after view creation, but only when
		// loadingWithAnimationContent() returns true.
		if(loadingWithAnimationContent())
			paddingListData();
	}

	

	private void requestList() {
		NetGetTask task = new NetGetTask(getActivity());
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("act", "goods");
		params.put("op", "goods_list");
		params.put("gc_id", "1");
		params.put("key", "");
		params.put("order", "1");
		params.put("page", "20");
		params.put("curpage", "1");
		RequestObject object = new RequestObject(getActivity(),"https://mobile.mall.example/index.php",params);
		task.doTask(object,new JsonBaseBean(),"",new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData,SimpleTask.ReadDataType type) {
				JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
				if(baseBean.getRet() == 200){
					mData = baseBean;
					if ((baseBean.getError() == null || "".equals(baseBean.getError()))) {
						if (loadingWithAnimationContent()) {
							paddingListData();
						}
					}
				}
			}
		},SimpleTask.CacheMode.CYCLE_NETWORK);
	}
	
	@Override
	protected void onListPullDownToRefresh(ListView listView) {
		super.onListPullDownToRefresh(listView);
		// refreshOver() is called immediately with no data loaded, so the pull-down indicator ends
		// at once.
		refreshOver();
	}
	
	
	@Override
	protected void onListLastItemVisible(ListView listView) {
		super.onListLastItemVisible(listView);
		// Reaching the last item likewise ends the loading state at once without fetching another
		// page.
		refreshOver();
	}
	
	
	
	
	
	@Override
	protected void onPaddingListData(ListView listView) {
		super.onPaddingListData(listView);
		// The adapter gets no bean data; rows come from this listener's obtainLayoutID,
		// obtainViewHolder and getCount.
		adapter = new JsonListAdapter(getActivity(), null, this);
		listView.setAdapter(adapter);
	}


	@Override
	public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
		
	}


	@Override
	public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
		
	}


	@Override
	public JsonBeanAdapter.ViewHolder obtainViewHolder() {
		// Uses the base ViewHolder with no extra view fields.
		return new JsonBeanAdapter.ViewHolder();
	}


	@Override
	public int obtainLayoutID() {
		return R.layout.item_order;
	}


	@Override
	public int getCount() {
		// A fixed count of ten, independent of mData.
		return 10;
	}
}
