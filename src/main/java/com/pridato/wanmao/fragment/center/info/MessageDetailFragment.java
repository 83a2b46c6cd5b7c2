/*
 * Shows one message in detail. On view creation it reads the message id and type from the hosting
 * activity's intent extras under MESSAGEID and TYPE, then posts "showmsgbatch" with them. With ret
 * 200 it fills the sender, body and time from the "datas" object into root. Any other code shows
 * the error text as a toast. paddingData looks views up in root, which onLoadingCreateView
 * inflates.
 */
package com.pridato.wanmao.fragment.center.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridato.wanmao.R;

import java.util.Map;

import org.json.JSONObject;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class MessageDetailFragment extends LoadingFragment {
    View root;
    public MessageDetailFragment(){
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_message_detail, container, false);
        return root;
    }


    String id;
    String type;

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // MessageFragment puts these extras when it opens DetailActivity. An absent extra yields
        // null, and null is what is sent.
        id = getActivity().getIntent().getStringExtra(MESSAGEID);
        type = getActivity().getIntent().getStringExtra(TYPE);
        requestData();
    }

    private void requestData(){
        NetPostTask netTask = new NetPostTask(getActivity());

        Map<String, String> parmes = RequestObject.getParamsMap(getActivity());
        parmes.put("act", "member_message");
        parmes.put("op", "showmsgbatch");
        parmes.put("message_id", id);
        // The message type goes to the server under the name "drop_type".
        parmes.put("drop_type", type);
        RequestObject obj = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", parmes);
        netTask.doTask(obj, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData data, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean bean = (JsonBaseBean)data.datas;
                if (bean.getRet() == 200){
                    if(loadingContent()){
                        paddingData(bean);
                    }
                }else{
                    ToastUtil.toast2_bottom(getActivity(), bean.getError());
                }
            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }

    private void paddingData(JsonBaseBean bean){
        JSONObject object = bean.getJsonData().optJSONObject("datas");
        TextView title = (TextView) root.findViewById(R.id.message_detail_title);
        title.setText(object.optString("from_member_name"));
        TextView contxt = (TextView) root.findViewById(R.id.message_detail_contxt);
        contxt.setText(object.optString("message_body"));
        TextView date = (TextView) root.findViewById(R.id.message_detail_date);
        date.setText(object.optString("message_time"));
    }

    /**
     * Extra keys shared with MessageFragment, which writes them into the intent that this fragment
     * reads.
     */
    public static String MESSAGEID = "messageid" ;
    public static String TYPE = "type";
}
