/*
 * Second password-recovery step: requests an SMS code for the phone passed in the launching
 * intent, checks the code the user enters, and on success opens the third step with the same
 * phone. The code button uses the same 60-second Timer and Handler countdown as registration.
 * Results chain back: a RESULT_OK from the third step is forwarded, and this screen finishes.
 */
package com.pridato.wanmao.fragment.center.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import materialdesign.views.ButtonRectangle;
import materialdesign.views.edittext.MaterialEditText;

import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

@SuppressLint("HandlerLeak")
public class ResetPwdFragment2 extends LoadingFragment {

	public ResetPwdFragment2() {
		super(true);
	}

	Button YZMBtn;
	/**
	 * Comes from the activity intent rather than from a field on this screen.
	 */
	String phone;

	@Override
	public View onLoadingCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reset_pwd2, container,false);
		final MaterialEditText editVerify = (MaterialEditText) view.findViewById(R.id.reset_edit_verify2);
		YZMBtn = (Button) view.findViewById(R.id.reset_yzm_btn2);
		YZMBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVerifyCode();
			}
		});
		ButtonRectangle btn = (ButtonRectangle) view.findViewById(R.id.reset2_btn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is read at click time; only the code is sent with the check, not the
				// phone.
				sumbit(editVerify.getText().toString());
			}
		});
		return view;
	}

	private Timer timer;
	TimerTask task;
	int count = 60;
	/**
	 * Bound to the thread that created the fragment, so button changes from timer ticks happen
	 * there. what 1 shows the seconds left on gray; what 2 re-enables the button with the theme
	 * colour.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				YZMBtn.setText(count + "秒");
				YZMBtn.setBackgroundResource(R.color.gray1);
			} else if (msg.what == 2) {
				YZMBtn.setText("重新获取");
				YZMBtn.setClickable(true);
				YZMBtn.setBackgroundResource(R.color.theme_color);
			}

		}
	};

	/**
	 * Same schedule as registration: an immediate first tick, then one per second. There are 59
	 * countdown ticks from 60 to 2, then a final tick at 1 that cancels the timer and unlocks the
	 * button.
	 */
	private void restartCount() {
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				if (count > 1) {
					message.what = 1;
					handler.sendMessage(message);
				} else {
					timer.cancel();
					message.what = 2;
					handler.sendMessage(message);
				}
				count--;
			}
		};
		timer.schedule(task, 0, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Prevents ticks from reaching the handler after the fragment is destroyed.
		if (timer != null) timer.cancel();
	}
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// Reads the phone that the first recovery step put in the hosting activity's intent.
		// requestVerifyCode uses this field, which stays null if the extra is missing.
		phone=getActivity().getIntent().getStringExtra("phone");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}
	private void requestVerifyCode() {
		final Context context = getActivity();
		NetPostTask netPostTask = new NetPostTask(context);
		Map<String, String> paramsHashMap = RequestObject.getParamsMap(context);
		paramsHashMap.put("act","login");
		paramsHashMap.put("op","phone_code_auth");
		// For this operation the phone is sent under user_name.
		paramsHashMap.put("user_name", phone);
		RequestObject requestObject = new RequestObject(context,"https://api.shop.example/index.php", paramsHashMap);
		netPostTask.doTask(requestObject,
				new JsonBaseBean(),"正在获取验证码...",new SimpleTask.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
						SimpleTask.ReadDataType readDataType) {
					JsonBaseBean bean=(JsonBaseBean) transmitData.datas;
					if (bean.getRet()==200) {
						// Cancel first so only one timer decrements count after the reset to 60.
						if (timer != null) timer.cancel();
						count = 60;
						YZMBtn.setClickable(false);
						restartCount();
						ToastUtil.toast2_bottom(getActivity(),bean.getJsonData().optJSONObject("datas").optString("pass"));
					}else{
						ToastUtil.toast2_bottom(getActivity(),bean.getError());
					}
				}
		});
	}

	private void sumbit(String code) {
		final Context context = getActivity();
		NetPostTask netPostTask = new NetPostTask(context);
		Map<String, String> paramsHashMap = RequestObject.getParamsMap(context);
		paramsHashMap.put("act","login");
		paramsHashMap.put("op","check_phone_code_auth");
		paramsHashMap.put("phone_code_auth", code);
		RequestObject requestObject = new RequestObject(context,"https://api.shop.example/index.php", paramsHashMap);
		netPostTask.doTask(requestObject,
				new JsonBaseBean(),"正在提交...",new SimpleTask.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
						SimpleTask.ReadDataType readDataType) {
					JsonBaseBean bean=(JsonBaseBean) transmitData.datas;
					// On success the datas pass value is toasted, and the third step is opened for
					// a result with the phone carried forward, so its RESULT_OK returns through
					// onActivityResult.
					if (bean.getRet()==200) {
						ToastUtil.toast2_bottom(getActivity(),
								bean.getJsonData().optJSONObject("datas").optString("pass"));
						Intent intent = new Intent(getActivity(),DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RESRTPWD3);
						intent.putExtra("title", "找回密码");
						intent.putExtra("phone", phone);
						startActivityForResult(intent, 1);
					}else{
						ToastUtil.toast2_bottom(getActivity(),bean.getError());
					}
				}
		});
	}
}
