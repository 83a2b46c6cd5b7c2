/*
 * Fetches the evaluation summary for one goods item and builds a five-tab pager over it, one page
 * per review filter. The goods id comes from the hosting activity's "goods_id" intent extra and is
 * then used for the request and for every page fragment. When the response succeeds, mBean is
 * stored before paddingData builds the pager and tabs. onTabViewItem2 reads its per-tab counts
 * from mBean. Each page is a ReplyListFragment given the goods id and its tab position.
 */
package com.pridato.wanmao.fragment.classify.reply;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabsRollFragment;
import org.json.JSONObject;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.SimpleTask;

public class ReplyFragment extends TabsRollFragment{

	public ReplyFragment() {
		super(false);
	}
	/**
	 * Assigned whenever ret is 200, even if an error text is present; the pager is built only when
	 * that error is null or empty.
	 */
	JsonBaseBean mBean;
	@Override
	protected void onCreateViewRequestData() {
		 id=getActivity().getIntent().getStringExtra("goods_id");
		 // requestData puts id into the request, so id has to be read from the intent first.
		 requestData();
	}
	String id;
	private void requestData()
	{
		NetGetTask task=new NetGetTask(getActivity());
		Map<String, String>params=RequestObject.getParamsMap(getActivity());
		params.put("act", "goods");
		params.put("op", "evaluate_goods_info");
		params.put("goods_id", id);
		RequestObject request=new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);
		task.doTask(request, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType type) {
				JsonBaseBean bean=(JsonBaseBean) data.datas;
				if(bean.getRet()==200)
				{
					mBean=bean;
					if(bean.getError()==null || "".equals(bean.getError()))
					{
						// paddingData runs only when loadingWithAnimationContent returns true; a
						// non-200 ret or a non-empty error leaves the pager unbuilt.
						if(loadingWithAnimationContent())
						{
							paddingData();
						}
					}
				}
			}
		}, SimpleTask.CacheMode.ONLY_CACHE);
	}
	private void paddingData()
	{
		// Five pages, matching tab positions 0 to 4 handled in onTabViewItem and onTabViewItem2.
		paddingViewPagerAndTabs(5);
		setOffscreenPageLimit(3);
	}

	@Override
	public Fragment onViewPagerItem(int pos) {
		// The position becomes the page's type string; ReplyListFragment leaves out the type
		// parameter for "0", so tab 0 lists every review while tabs 1 to 4 send 1 to 4 as the
		// filter.
		return new ReplyListFragment(""+id,""+pos);
	}

	@Override
	public void onTabViewItem(int pos, TextView t1) {
		// A position outside 0 to 4 keeps the empty title.
		String title="";
		if(pos==0)
		{
			title="全部评价";
		}else if(pos==1)
		{
			title="好评";
		}else if(pos==2)
		{
			title="中评";
		}else if(pos==3)
		{
			title="差评";
		}else if(pos==4)
		{
			title="有图";
		}
		t1.setText(title);
	}

	@Override
	public void onTabViewItem2(int pos, TextView t2) {
		// The "datas" object holds one count string per filter; optString gives an empty string
		// for a missing key.
		JSONObject object=mBean.getJsonData().optJSONObject("datas");
		String title="";
		if(pos==0)
		{
			title=object.optString("all");
		}else if(pos==1)
		{
			title=object.optString("good");
		}else if(pos==2)
		{
			title=object.optString("normal");
		}else if(pos==3)
		{
			title=object.optString("bad");
		}else if(pos==4)
		{
			title=object.optString("image");
		}
		t2.setText(title);
		// The second label is made visible only after its text is set.
		t2.setVisibility(View.VISIBLE);
	}

}
