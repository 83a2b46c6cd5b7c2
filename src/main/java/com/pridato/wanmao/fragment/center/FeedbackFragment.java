/*
 * Collects free-text feedback and posts it to the shop server's member_feedback/feedback_add
 * action. On success it shows the server's message and closes the activity; on failure it shows
 * the error.
 */
package com.pridato.wanmao.fragment.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pridato.wanmao.R;

import java.util.Map;

import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * 意见反馈
 */
public class FeedbackFragment extends LoadingFragment{
    public FeedbackFragment(){
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feedback, container, false);
        final EditText context = (EditText) root.findViewById(R.id.feedback_edit);
        Button button = (Button) root.findViewById(R.id.feedback_bt);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The text is sent exactly as typed, including when it is empty.
            	postData(context.getText().toString());
            }
        });
        return root;
    }
    /**
     * Starts from the common request parameters from RequestObject and adds the action, operation
     * and feedback text before posting.
     */
    private void postData(String context){
    	NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        map.put("act", "member_feedback");
        map.put("op", "feedback_add");
        map.put("feedback", context);
        RequestObject requestObject = new RequestObject(getActivity(), "https://mobile.store.example/index.php", map);
        task.doTask(requestObject, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(
					SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataFrom) {
				JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
	        	// Only ret 200 counts as success. The success message is read from datas.pass in
	        	// the response JSON.
	        	if(bean.getRet()==200){
	        		ToastUtil.toast2_bottom(getActivity(), bean.getJsonData().optJSONObject("datas").optString("pass"));
	        		getActivity().finish();
	        	}else{
	        		ToastUtil.toast2_bottom(getActivity(), bean.getError());
	        	}

			}
		});
    }
}
