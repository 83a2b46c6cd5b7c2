/*
 * Lets a signed-in user change their password from a form shown inside a list screen. The form
 * layout is inflated and added as the list's header, with no adapter behind it. Its button sends
 * the stored session id, the old password and the new password twice in one POST. A reply with ret
 * 0 closes the hosting activity, and the server's message is toasted whether or not the change
 * succeeded.
 */
package com.pridato.wanmao.fragment.center.login;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pridato.wanmao.R;

import java.util.Map;

import materialdesign.views.ButtonRectangle;
import materialdesign.views.edittext.MaterialEditText;

import org.obsalor.library_main.fragment.tab.TabListFragment;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class EditPasswordFragment  extends TabListFragment {
	/**
	 * Old password, then the new password and its repeat, in the same order requestEditPwd takes
	 * them.
	 */
	private MaterialEditText reset_edit_pwd,reset_edit_pwd1,reset_edit_pwd2;
	private ButtonRectangle reset_btn;
	public EditPasswordFragment() {
		super(true);
	}
	@Override
	protected void onPaddingListData(ListView mListView) {
		super.onPaddingListData(mListView);
		// Inflated with a null parent; it is attached below through addHeaderView rather than to a
		// container.
		LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_password, null);
		init(linearLayout);
		mListView.addHeaderView(linearLayout);
		// A null adapter leaves the header form as the list's only content, and refresh is
		// switched off because there is nothing to reload.
		mListView.setAdapter(null);
		setIsRefreshSwitch(false);
	}
	private void init(LinearLayout linearLayout) {
		reset_edit_pwd = (MaterialEditText) linearLayout.findViewById(R.id.reset_edit_pwd);
		reset_edit_pwd1 = (MaterialEditText) linearLayout.findViewById(R.id.reset_edit_pwd1);
		reset_edit_pwd2 = (MaterialEditText) linearLayout.findViewById(R.id.reset_edit_pwd2);
		reset_btn = (ButtonRectangle) linearLayout.findViewById(R.id.reset_btn);
		reset_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are read at click time, so the request carries whatever is typed then;
				// nothing here compares the two new passwords before sending.
				requestEditPwd(SessionUtils.extractSession(getActivity()), reset_edit_pwd.getText().toString(),
						reset_edit_pwd1.getText().toString(), reset_edit_pwd2.getText().toString());
			}
		});
	}
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		paddingListData();
		choiceSwitch(1);
	}
	private void requestEditPwd(String sid, String oldPwd, String newPwd1, String newPwd2) {
		final Context context=getActivity();
		NetPostTask netPostTask = new NetPostTask(context);
		// Starts from the common parameter map supplied by RequestObject and adds the session and
		// password fields to it.
		Map<String, String> paramsHashMap = RequestObject.getParamsMap(context);
		paramsHashMap.put("act","");
		paramsHashMap.put("sessionID", sid);
		paramsHashMap.put("src_password", oldPwd);
		paramsHashMap.put("dst_password1", newPwd1);
		paramsHashMap.put("dst_password2", newPwd2);
		RequestObject requestObject = new RequestObject(context,"https://api.shop.example/index.php", paramsHashMap);
		netPostTask.doTask(requestObject,
				new JsonBaseBean(),"正在提交...",new SimpleTask.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
										  SimpleTask.ReadDataType readDataType) {
				JsonBaseBean bean=(JsonBaseBean) transmitData.datas;
				// Success is ret 0 here; the toast below runs on both outcomes and shows the
				// reply's msg.
				if (bean.getRet()==0) {
					getActivity().finish();
				}
				ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
			}
		});

	}


}
