/*
 * Lists system messages page by page from the "systemmsg" call, with all requests sent as
 * ONLY_NETWORK. The first load and a pull-down refresh replace mDatas. Reaching the last item
 * merges the next page's "message_array" into it. Rows are read from datas.message_array. Tapping
 * a row opens DetailActivity with the message id and type that MessageDetailFragment reads.
 */
package com.pridato.wanmao.fragment.center.info;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.adapter.JsonListAdapter;

import java.util.Map;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.Adapter.JsonBeanAdapter;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class MessageFragment extends TabListFragment implements JsonListAdapter.AdapterListener{
    public MessageFragment(){
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // With ret 200 both mDatas and totalPage are set before the list is filled, and any other
        // code shows the error as a toast.
        requestData(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean bean = (JsonBaseBean)data.datas;
                if (bean.getRet() == 200){
                    mDatas = bean;
                    totalPage = mDatas.getJsonData().optJSONObject("more").optInt("page_total");
                    if(loadingWithAnimationContent()){
                        paddingListData();
                    }
                }else{
                    ToastUtil.toast2_bottom(getActivity(), bean.getError());
                }
            }
        });
    }

    /**
     * page is the 1-based number of the last page received, and totalPage is the page count from
     * "more".
     */
    int page = 1;
    int totalPage;
    private void requestData(SimpleTask.GetTaskCallBack callBack){
        NetPostTask netTask = new NetPostTask(getActivity());

        Map<String, String> parmes = RequestObject.getParamsMap(getActivity());
        parmes.put("act", "member_message");
        parmes.put("op", "systemmsg");
        // The page number goes into the URL query rather than the params map, for example page 2
        // gives "...index.php?curpage=2".
        RequestObject obj = new RequestObject(getActivity(), "https://mobile.shop.example/index.php"+"?curpage="+page, parmes);
        netTask.doTask(obj, new JsonBaseBean(), "", callBack, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        super.onListPullDownToRefresh(listView);
        page = 1;
        requestData(new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean bean = (JsonBaseBean)data.datas;
                // refreshOver runs before the ret check, so the refresh indicator ends on failure
                // too.
                refreshOver();
                if (bean.getRet() == 200){
                    mDatas = bean;
                    adapter.setData(mDatas);
                    adapter.notifyDataSetChanged();
                    totalPage = mDatas.getJsonData().optJSONObject("more").optInt("page_total");
                    // The row count of the new first page is passed to choiceSwitch.
                    int size = mDatas.getJsonData().optJSONObject("datas").optJSONArray("message_array").length();
                    choiceSwitch(size);
                }else{
                    ToastUtil.toast2_bottom(getActivity(), bean.getError());
                }
            }
        });
    }
    @Override
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);
        // For example, with page 1 and totalPage 4 the URL is built with curpage=2, page returns
        // to 1 at once, and reaches 2 only on success.
        if (page < totalPage){
            page++;
            requestData(new SimpleTask.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType readDataType) {
                    JsonBaseBean bean = (JsonBaseBean)data.datas;
                    refreshOver();
                    if (bean.getRet() == 200){
                        refreshOver();
                        page++;
                        // The existing rows and the new page's rows are combined through
                        // addListJSONArray. mDatas stays the bean given to the adapter.
                        JSONArray array = mDatas.getJsonData().optJSONObject("datas").optJSONArray("message_array");
                        JSONArray addarray = bean.getJsonData().optJSONObject("datas").optJSONArray("message_array");
                        JsonBaseBean.addListJSONArray(array, addarray);
                        adapter.setData(mDatas);
                        adapter.notifyDataSetChanged();
                    }else{
                        ToastUtil.toast2_bottom(getActivity(), bean.getError());
                    }
                }
            });
            // The request has taken the next page; page counts it only once it has come.
            page--;

        }else {
            refreshOver();
        }
    }

    JsonListAdapter adapter;
    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int i, View root, boolean isInitRoot) {
        // Row i comes from mDatas, not from the jsonBean argument. The click listener is set on
        // every bind, so a reused row view opens the message it shows now.
        final JSONObject object = mDatas.getJsonData().
                optJSONObject("datas").
                optJSONArray("message_array").optJSONObject(i);
        holder.contentTxt.setText(object.optString("message_body"));
        holder.titleTxt.setText(object.optString("from_member_name"));
        holder.datetTxt.setText(object.optString("message_time"));
        final String id = object.optString("message_id");
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MESSAGE_DETAIL);
                intent.putExtra("title", "详情");
                // These are the keys that MessageDetailFragment reads, and the message type later
                // travels to the server as "drop_type".
                intent.putExtra(MessageDetailFragment.MESSAGEID, id);
                intent.putExtra(MessageDetailFragment.TYPE, object.optString("message_type"));
                startActivity(intent);
            }
        });

    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.contentTxt = (TextView) root.findViewById(R.id.message_txt_contxt);
        holder.titleTxt = (TextView) root.findViewById(R.id.message_txt_title);
        holder.datetTxt = (TextView) root.findViewById(R.id.message_txt_date);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        // Each message row is inflated from this layout.
        return R.layout.fragment_message;
    }

    @Override
    public int getCount() {
        // The row count is the length of message_array in mDatas, so pages merged in later raise
        // it.
        return mDatas.getJsonData().
                optJSONObject("datas").
                optJSONArray("message_array").length();
    }

    JsonBaseBean mDatas;
}
