/*
 * Shows one filtered page of a goods item's reviews and loads more pages as the user scrolls.
 * requestList sends the goods id, the current page number and, except for type "0", the filter
 * type. The first response is kept in mData and handed to a JsonListAdapter. That adapter calls
 * back into this class for the row count, the layout, the view holder and row binding. Pull-down
 * resets to page 1 and replaces mData. Reaching the last visible item fetches page + 1 while page
 * is below totalPage and merges those rows into mData's own array.
 */
package com.pridato.wanmao.fragment.classify.reply;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.GridReplyAdapter;
import com.pridato.wanmao.adapter.JsonListAdapter;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.MeasureHeightGirdView;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class ReplyListFragment extends TabListFragment implements JsonListAdapter.AdapterListener{

	public ReplyListFragment() {
		super(false);
	}
	
	/**
	 * Fragments are recreated through the no-arg constructor, so id and type also go into the
	 * arguments, which come back with the fragment.
	 */
	@SuppressLint("ValidFragment")
	public ReplyListFragment(String id,String type)
	{
		super(false);
		this.id=id;
		this.type=type;
		Bundle args=new Bundle();
		args.putString("id", id);
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		id=getArguments().getString("id");
		// requestList reads id and type, so both must be restored before the first request.
		type=getArguments().getString("type");
		requestList(new SimpleTask.GetTaskCallBack() {
			
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
				JsonBaseBean bean=(JsonBaseBean) data.datas;
				if(bean.getRet()==200)
				{
					// Kept for any ret of 200, but totalPage and the list are set up only when the
					// error text is null or empty.
					mData=bean;
					if(bean.getError()==null || "".equals(bean.getError()))
					{
						// optInt gives 0 when page_total is missing, and then page < totalPage
						// never holds, so no more pages load. With page_total 3, scrolling loads
						// pages 2 and 3, then stops.
						totalPage=mData.getJsonData().optJSONObject("more").optInt("page_total");
						if(loadingWithAnimationContent())
						{
							paddingListData();
						}
					}
				}
			}
		});
	}
	
	
	private void requestList(SimpleTask.GetTaskCallBack back)
	{
		NetGetTask task=new NetGetTask(getActivity());
		Map<String, String>params=RequestObject.getParamsMap(getActivity());
		params.put("act", "goods");
		params.put("op", "evaluate_goods");
		// Callers set page before calling, so curpage is always the page being asked for.
		params.put("curpage", ""+page);
		params.put("goods_id", id);
		// Type "0" is the unfiltered tab and sends no type parameter; type "2" sends type=2.
		if(!"0".equals(type))
		{
			params.put("type", type);
		}
		RequestObject request=new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);
		task.doTask(request, new JsonBaseBean(), "", back, SimpleTask.CacheMode.CYCLE_NETWORK);;
	}
	public void reList()
	{
		// Back to page 1 so the refreshed list starts again from the first page.
		page=1;
		requestList(new SimpleTask.GetTaskCallBack() {
			
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
				JsonBaseBean bean=(JsonBaseBean) data.datas;
				if(bean.getRet()==200)
				{
					if(bean.getError()==null || "".equals(bean.getError()))
					{
						totalPage=bean.getJsonData().optJSONObject("more").optInt("page_total");
						refreshOver();
						// The whole bean is replaced, which drops any pages merged in earlier.
						mData=bean;
						adapter.setData(mData);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	@Override
	protected void onListPullDownToRefresh(ListView listView) {
		super.onListPullDownToRefresh(listView);
		reList();
	}
	@Override
	protected void onListLastItemVisible(ListView listView) {
		super.onListLastItemVisible(listView);
		// For example, with page 1 and totalPage 3, page becomes 2 before the request so curpage=2
		// is sent.
		if(page<totalPage)
		{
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
							// The target array belongs to mData, and the adapter is then given
							// mData again, so rows from the new page must reach the adapter
							// through that same array.
							JSONArray array=mData.getJsonData().optJSONObject("datas").optJSONArray("evaluate_goods");
							JSONArray addarray=bean.getJsonData().optJSONObject("datas").optJSONArray("evaluate_goods");
							JsonBaseBean.addListJSONArray(array, addarray);
							adapter.setData(mData);
							adapter.notifyDataSetChanged();
						}
					}else
					{
						// A non-200 reply undoes the increment, so the next scroll asks for the
						// same page again.
						page--;
						refreshOver();
					}
				}
			});
		}else
		{
			// No pages are left, and refreshOver is still called, as in the other branches.
			refreshOver();
		}
	}
	/**
	 * One-based number of the last page requested; totalPage stays 0 until a successful response
	 * sets it.
	 */
	int page=1;
	int totalPage;
	String id;
	String type;
	JsonBaseBean mData;
	JsonListAdapter adapter;
	@Override
	protected void onPaddingListData(ListView listView) {
		super.onPaddingListData(listView);
		// mData is set in the first callback before paddingListData runs, so the adapter starts
		// from that response. reList and paging later reuse this adapter field.
		adapter=new JsonListAdapter(getActivity(), mData, this);
		listView.setAdapter(adapter);
	}

	@Override
	public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean,
			int pos, View root, boolean isInitRoot) {
		// Each row is read from mData by position rather than from the jsonBean argument, so
		// positions run across every merged page.
		JSONObject object=mData.getJsonData().optJSONObject("datas").optJSONArray("evaluate_goods").optJSONObject(pos);
		holder.titleTxt.setText(object.optString("geval_frommembername"));
		holder.datetTxt.setText(object.optString("geval_addtime"));
		holder.contentTxt.setText(object.optString("geval_content"));
		// A new image grid adapter is made on each bind from the row's geval_image array.
		holder.gridView.setAdapter(new GridReplyAdapter(getActivity(), object.optJSONArray("geval_image"), R.layout.item_grid_reply));
	}

	@Override
	public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
		// These views fill the holder fields that OnPaddingItemData writes to.
		holder.titleTxt=(TextView) root.findViewById(R.id.item_reply_nam);
		holder.datetTxt=(TextView) root.findViewById(R.id.item_reply_date);
		holder.contentTxt=(TextView) root.findViewById(R.id.item_reply_context);
		holder.gridView=(MeasureHeightGirdView) root.findViewById(R.id.item_reply_gv);
	}

	@Override
	public JsonBeanAdapter.ViewHolder obtainViewHolder() {
		return new JsonBeanAdapter.ViewHolder();
	}

	@Override
	public int obtainLayoutID() {
		return R.layout.item_reply;
	}

	@Override
	public int getCount() {
		JSONArray array=mData.getJsonData().optJSONObject("datas").optJSONArray("evaluate_goods");
		// A response with no evaluate_goods array shows as an empty list.
		if(array==null)return 0;
		return array.length();
	}

	

	
	}
