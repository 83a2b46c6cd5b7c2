/*
 * Login screen: a user name and password form posted to the shop API, plus buttons that open
 * password recovery and registration in DetailActivity. On a reply with ret 200, the session key
 * and user name from the reply's datas object are stored through SessionUtils, and the hosting
 * activity finishes with RESULT_OK. The stored user name pre-fills the form the next time the
 * screen opens. A successful registration also ends this screen, because onActivityResult forwards
 * RESULT_OK and finishes.
 */
package com.pridato.wanmao.fragment.center.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;

import java.util.Map;

import materialdesign.views.ButtonFlat;
import materialdesign.views.ButtonRectangle;
import materialdesign.views.edittext.MaterialEditText;

import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

public class LoginFragment extends LoadingFragment {
    private MaterialEditText editPhone, editPwd;

    public LoginFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, null);
        editPhone = (MaterialEditText) view
                .findViewById(R.id.register_edit_phone);
        editPwd = (MaterialEditText) view.findViewById(R.id.register_edit_pwd);
        // Pre-fills with the user name saved under userName by the last successful login or
        // registration.
        editPhone.setText(SessionUtils.extractData(getActivity(), "userName"));
        ButtonFlat findpwd_btn = (ButtonFlat) view
                .findViewById(R.id.login_findpwd_btn);
        findpwd_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                // DetailActivity picks the fragment to host from fragment_index. Recovery is
                // opened with plain startActivity, so it asks for no result back to this fragment.
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RESETPWD);
                intent.putExtra("title", "找回密码");
                startActivity(intent);
            }
        });
        ButtonRectangle login_btn = (ButtonRectangle) view
                .findViewById(R.id.login_btn);
        // Size 18 in scaled pixels, so the label follows the user's font-size setting.
        login_btn.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        login_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin(editPhone.getText().toString(), editPwd.getText()
                        .toString());
            }
        });
        ButtonFlat reg_btn = (ButtonFlat) view.findViewById(R.id.login_reg_btn);
        reg_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_Register);
                intent.putExtra("title", "注册");
                // Opened for a result with request code 1, so onActivityResult can close login
                // after a successful registration.
                startActivityForResult(intent, 1);
            }
        });
        return view;
    }

    /**
     * Posts act=login with the raw field values; nothing is checked locally, so empty fields are
     * sent as empty strings.
     */
    private void requestLogin(String userName, String pwd) {
        final Context context = getActivity();
        NetPostTask netPostTask = new NetPostTask(context);
        Map<String, String> paramsHashMap = RequestObject.getParamsMap(context);
        paramsHashMap.put("act", "login");
        paramsHashMap.put("username", userName);
        paramsHashMap.put("password", pwd);
        RequestObject requestObject = new RequestObject(context,
                "https://api.shop.example/index.php", paramsHashMap);
        netPostTask.doTask(requestObject, new JsonBaseBean(), "",
                new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData,
                                                  SimpleTask.ReadDataType readDataType) {
                        JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                        // 200 is the success code. The datas object supplies key, stored as the
                        // session, and username, stored under userName for pre-filling.
                        if (bean.getRet() == 200) {
                            SessionUtils.storeSession(getActivity(), bean
                                    .getJsonData().optJSONObject("datas")
                                    .optString("key"));
                            SessionUtils.storeData(getActivity(), "userName",
                                    bean.getJsonData().optJSONObject("datas")
                                            .optString("username"));
                            // RESULT_OK tells the opener that login succeeded before the activity
                            // closes.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            // Any other ret shows the reply's error text and leaves the form open
                            // for another attempt.
                            ToastUtil.toast2_bottom(getActivity(),
                                    bean.getError());
                        }
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not requestCode, so any child opened for a result that
        // reports RESULT_OK closes login as a success. Registration has already stored the session
        // by then.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
