/*
 * Lists pages from the member_favorites favorites_store_list endpoint with the same paging scheme
 * as the review list. page is sent as curpage, and totalPage comes from more.page_total. The first
 * response with ret 200 is kept in mDatas without checking its error text and is handed to a
 * JsonListAdapter. Pull-down resets to page 1 and replaces mDatas. Reaching the last item fetches
 * the next page and merges its favorites_list into the stored array. A non-200 reply to a refresh
 * or a next page shows the bean's error text as a toast.
 */
package com.pridato.wanmao.fragment.home;

import android.view.View;
import android.widget.ListView;

import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.JsonListAdapter;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class GroupBuyFragment extends TabListFragment implements JsonListAdapter.AdapterListener{

	public GroupBuyFragment() {
		super(false);
	}
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		requestList(new SimpleTask.GetTaskCallBack() {
			
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
				JsonBaseBean bean=(JsonBaseBean) data.datas;
				if(bean.getRet()==200)
				{
					mDatas=bean;
					// Unlike refresh and paging, the first load sets up the list without checking
					// the error text.
					totalPage=mDatas.getJsonData().optJSONObject("more").optInt("page_total");
					if(loadingWithAnimationContent())
					{
						paddingListData();
					}
				}
			}
		});
	}
	private void requestList(SimpleTask.GetTaskCallBack back)
	{
		NetPostTask task=new NetPostTask(getActivity());
		Map<String, String>pmap=RequestObject.getParamsMap(getActivity());
		pmap.put("act", "member_favorites");
		pmap.put("op", "favorites_store_list");
		// Callers set page before calling, so curpage always names the page being fetched.
		pmap.put("curpage", page+"");
		RequestObject request=new RequestObject(getActivity(), "https://mobile.shop.example/index.php", pmap);
		task.doTask(request, new JsonBaseBean(), "", back, SimpleTask.CacheMode.ONLY_NETWORK);
	}
	int page=1;
	int totalPage;
	JsonBaseBean mDatas;
	JsonListAdapter listAdapter;
	@Override
	protected void onListPullDownToRefresh(ListView listView) {
		super.onListPullDownToRefresh(listView);
		// Resets to the first page before asking for it, so the replacement list starts at page 1.
		page=1;
		requestList(new SimpleTask.GetTaskCallBack() {
			
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
				JsonBaseBean bean=(JsonBaseBean) data.datas;
				if(bean.getRet()==200)
				{
					if(bean.getError()==null || "".equals(bean.getError()))
					{
						refreshOver();
						mDatas=bean;
						// Taken from the new response, since the page count may have changed.
						totalPage=mDatas.getJsonData().optJSONObject("more").optInt("page_total");
						listAdapter.setData(mDatas);
						listAdapter.notifyDataSetChanged();
					}
				}else
				{
					// Non-200 replies show the error text at the bottom of the screen.
					ToastUtil.toast2_bottom(getActivity(), bean.getError());
				}
			}
		});
	}
	@Override
	protected void onListLastItemVisible(ListView listView) {
		super.onListLastItemVisible(listView);
		// With page 2 and totalPage 2, nothing is requested and only refreshOver runs.
		if(page<totalPage)
		{
			// Incremented before the request so curpage names the next page; the failure branch
			// decrements it back.
			page++;
			requestList(new SimpleTask.GetTaskCallBack() {
				
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
					JsonBaseBean bean=(JsonBaseBean) data.datas;
					if(bean.getRet()==200)
					{
						if(bean.getError()==null || "".equals(bean.getError()))
						{
							refreshOver();
							// The stored array is the merge target, so mDatas grows and is passed
							// again to the adapter.
							JSONArray array=mDatas.getJsonData().optJSONObject("datas").optJSONArray("favorites_list");
							JSONArray addarray=bean.getJsonData().optJSONObject("datas").optJSONArray("favorites_list");
							JsonBaseBean.addListJSONArray(array, addarray);
							listAdapter.setData(mDatas);
							listAdapter.notifyDataSetChanged();
						}
					}else
					{
						ToastUtil.toast2_bottom(getActivity(), bean.getError());
						page--;
						refreshOver();
					}
				}
			});
		}else
		{
			refreshOver();
		}
	}
	@Override
	protected void onPaddingListData(ListView listView) {
		super.onPaddingListData(listView);
		// Created only after mDatas holds the first response; refresh and paging then reuse this
		// field.
		listAdapter=new JsonListAdapter(getActivity(), mDatas, this);
		listView.setAdapter(listAdapter);
	}

	@Override
	public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean,
			int pos, View root, boolean isInitRoot) {
		
	}

	@Override
	public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
		
	}

	@Override
	public JsonBeanAdapter.ViewHolder obtainViewHolder() {
		return new JsonBeanAdapter.ViewHolder();
	}

	@Override
	public int obtainLayoutID() {
		return R.layout.item_group_buy;
	}

	@Override
	public int getCount() {
		JSONArray array=mDatas.getJsonData().optJSONObject("datas").optJSONArray("favorites_list");
		// A missing favorites_list shows as zero rows rather than failing.
		if(array==null)return 0;
		return array.length();
	}

}
