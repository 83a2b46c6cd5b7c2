/*
 * Lets the user set a new password for the phone number the host activity was started with. The
 * view wires one button to requestModifyPwd, which posts both entered passwords with that phone to
 * the mall endpoint. On ret 200 it toasts the server's datas.pass text, reports RESULT_OK to the
 * caller and closes the activity. Any other ret toasts the error and leaves the screen open for
 * another try.
 */
package com.pridato.wanmao.fragment.center.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridato.wanmao.R;

import java.util.Map;

import materialdesign.views.ButtonRectangle;
import materialdesign.views.edittext.MaterialEditText;

import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class ResetPwdFragment3 extends LoadingFragment {

    ButtonRectangle btn;
    /**
     * Phone number read from the intent extra "phone" when the view is built; it is null if the
     * extra is absent, and is sent as is.
     */
    String phone;

    public ResetPwdFragment3() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        phone = getActivity().getIntent().getStringExtra("phone");
        View root = inflater.inflate(R.layout.fragment_reset_pwd3, container, false);
        final MaterialEditText editPwd1 = (MaterialEditText) root.findViewById(R.id.reset3_edit_pwd1);
        final MaterialEditText editPwd2 = (MaterialEditText) root.findViewById(R.id.reset3_edit_pwd2);
        btn = (ButtonRectangle) root.findViewById(R.id.reset3_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at tap time, so each tap sends the current text; no
                // comparison of the two values is made here.
                requestModifyPwd(editPwd1.getText().toString(), editPwd2.getText().toString());
            }
        });
        return root;
    }

    private void requestModifyPwd(String pwd1, String pwd2) {
        Context context = getActivity();
        NetPostTask task = new NetPostTask(context);
        // Starts from the shared base parameter map for this context; the act and op keys then
        // pick the password change call.
        Map<String, String> params = RequestObject.getParamsMap(context);
        params.put("act", "login");
        params.put("op", "modify_pwd");
        params.put("phone", phone);
        params.put("member_passwd", pwd1);
        params.put("confirm_password", pwd2);
        RequestObject object = new RequestObject(context, "https://mobile.mall.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType readDataType) {
                JsonBaseBean obj = (JsonBaseBean) transmitData.datas;
                // Only ret 200 counts as success; the activity result tells the caller the reset
                // finished before this screen closes.
                if (obj.getRet() == 200) {
                    ToastUtil.toast2_bottom(getActivity(), obj.getJsonData().optJSONObject("datas").optString("pass"));
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), obj.getError());
                }
            }
        });
    }
}
