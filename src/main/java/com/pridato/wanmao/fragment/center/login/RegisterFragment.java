/*
 * Registration screen with an SMS verification step. The code button posts the phone number. On
 * ret 200 it starts a 60-second countdown that locks the button, driven by a Timer whose ticks
 * reach the UI through a Handler. The shared count and timer fields are reset for each new code.
 * The register button posts the user name, both passwords, phone, code and referral field. On
 * success it stores the session key and user name the same way as login and finishes with
 * RESULT_OK, which the login screen forwards.
 */
package com.pridato.wanmao.fragment.center.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.pridato.wanmao.R;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import materialdesign.views.ButtonRectangle;
import materialdesign.views.edittext.MaterialEditText;

import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class RegisterFragment extends LoadingFragment {

    /**
     * Read only at click time; requestRegister's parameters shadow name, pwd1 and pwd2 inside that
     * method.
     */
    MaterialEditText name, pwd1, pwd2, editPhone;
    ButtonRectangle yzmbtn, reset_btn;

    public RegisterFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, null);
        name = (MaterialEditText) view.findViewById(R.id.reset_edit_name);
        pwd1 = (MaterialEditText) view.findViewById(R.id.reset_edit_pwd1);
        pwd2 = (MaterialEditText) view.findViewById(R.id.reset_edit_pwd2);
        editPhone = (MaterialEditText) view.findViewById(R.id.reset_edit_phone);
        // Kept as final locals so the click listeners can read them, rather than as fields.
        final MaterialEditText ver = (MaterialEditText) view.findViewById(R.id.reset_edit_verify);
        yzmbtn = (ButtonRectangle) view.findViewById(R.id.reset_yzm_btn);
        yzmbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever is in the phone field, even if empty; the reply's ret decides
                // whether the countdown starts.
                requestVerifyCode(editPhone.getText().toString());
            }
        });
        final MaterialEditText recommend = (MaterialEditText) view.findViewById(R.id.reset_edit_recommend);
        reset_btn = (ButtonRectangle) view.findViewById(R.id.reset_btn);
        reset_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRegister(name.getText().toString(), pwd1.getText()
                        .toString(), pwd2.getText().toString(), editPhone
                        .getText().toString(), ver.getText().toString(), recommend.getText().toString());
            }
        });
        return view;
    }

    /**
     * Countdown state shared by restartCount, the handler, the code callback and onDestroy: timer
     * ticks once a second on its own thread, and count holds the seconds left.
     */
    private Timer timer;
    TimerTask task;
    int count = 60;
    /**
     * Bound to the thread that created the fragment, and the only place the button is changed,
     * because TimerTask.run executes on the timer's background thread. what 1 shows the remaining
     * seconds on gray; what 2 sets the final text, makes the button clickable again and restores
     * the theme colour.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                yzmbtn.setText(count + "秒");
                yzmbtn.setBackgroundResource(R.color.gray1);
            } else if (msg.what == 2) {
                yzmbtn.setText("重新获取");
                yzmbtn.setClickable(true);
                yzmbtn.setBackgroundResource(R.color.theme_color);
            }

        }
    };

    /**
     * Starts a fresh Timer that fires at once and then every 1000 ms. With count at 60, the ticks
     * at 60 down to 2 send what 1 (59 ticks). The tick at 1 cancels the timer and sends what 2,
     * and count ends at 0, so the button stays locked for about a minute.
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
                    // Cancelling inside run lets this tick finish but stops every later one.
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
        // Stops further ticks once the fragment is destroyed, so no more messages reach the
        // handler for a view that is gone.
        if (timer != null) timer.cancel();
    }

    private void requestVerifyCode(String phone) {
        final Context context = getActivity();
        NetPostTask netPostTask = new NetPostTask(context);

        Map<String, String> paramsHashMap = RequestObject.getParamsMap(context);
        // Same act as login; op selects the code-sending operation.
        paramsHashMap.put("act", "login");
        paramsHashMap.put("op", "phone_code");
        paramsHashMap.put("phone", phone);
        RequestObject requestObject = new RequestObject(context,
                "https://api.shop.example/index.php", paramsHashMap);
        netPostTask.doTask(requestObject, new JsonBaseBean(), "正在获取验证码...",
                new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
                                                  SimpleTask.ReadDataType readDataType) {
                        JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                        if (bean.getRet() == 200) {
                            // Any running countdown is cancelled before count is reset; otherwise
                            // two timers would both decrement the shared count.
                            if (timer != null) timer.cancel();
                            count = 60;
                            yzmbtn.setClickable(false);
                            restartCount();
                            // Toasts the pass value from the reply's datas object.
                            ToastUtil.toast2_bottom(getActivity(), bean.getJsonData()
                                    .optJSONObject("datas").optString("pass"));

                        } else {
                            ToastUtil.toast2_bottom(getActivity(), bean.getError());
                        }

                    }
                });
    }

    /**
     * Every value is sent as typed, with no local check on matching passwords or an empty code;
     * the reply's ret decides the outcome.
     */
    public void requestRegister(String name, String pwd1, String pwd2,
                                String phone, String phone_code, String recommend) {
        final Context context = getActivity();
        NetPostTask netPostTask = new NetPostTask(getActivity());
        Map<String, String> paramsHashMap = RequestObject
                .getParamsMap(context);
        paramsHashMap.put("act", "login");
        paramsHashMap.put("op", "register");
        paramsHashMap.put("username", name);
        paramsHashMap.put("phone", phone);
        paramsHashMap.put("phone_code", phone_code);
        paramsHashMap.put("password", pwd1);
        paramsHashMap.put("password_confirm", pwd2);
        paramsHashMap.put("recommend", recommend);
        RequestObject requestObject = new RequestObject(getActivity(),
                "https://api.shop.example/index.php", paramsHashMap);
        netPostTask.doTask(requestObject, new JsonBaseBean(), "",
                new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
                                                  SimpleTask.ReadDataType readDataType) {
                        JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                        // Success handling mirrors LoginFragment: the session key and user name
                        // from datas are stored, then RESULT_OK closes this screen, and
                        // LoginFragment's onActivityResult closes login as well.
                        if (bean.getRet() == 200) {
                            SessionUtils.storeSession(getActivity(), bean
                                    .getJsonData().optJSONObject("datas")
                                    .optString("key"));
                            SessionUtils.storeData(getActivity(), "userName",
                                    bean.getJsonData().optJSONObject("datas")
                                            .optString("username"));
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            ToastUtil.toast2_bottom(getActivity(),
                                    bean.getError());
                        }
                    }
                });
    }

}
