/*
 * First password-recovery step: takes a phone number and opens the verification step in
 * DetailActivity. The trimmed number goes in the phone extra, with request code 1. Nothing is sent
 * to the server here. When a later step reports RESULT_OK, this screen passes RESULT_OK on to its
 * opener and finishes, so the recovery screens close one after another.
 */
package com.pridato.wanmao.fragment.center.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;

import materialdesign.views.ButtonRectangle;
import materialdesign.views.edittext.MaterialEditText;

import org.elnetra.utils.fragment.LoadingFragment;

public class ResetPwdFragment extends LoadingFragment {

	public ResetPwdFragment() {
		super(true);
	}

	private MaterialEditText editPhone;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reset_pwd, container,
				false);
		editPhone = (MaterialEditText) view.findViewById(R.id.reset_edit_phone);
		ButtonRectangle findPwd_btn = (ButtonRectangle) view
				.findViewById(R.id.reset_btn);
		findPwd_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RESRTPWD2);
				intent.putExtra("title", "找回密码");
				// Trimmed so stray spaces do not reach the phone used by the next step's code
				// request.
				intent.putExtra("phone",editPhone.getText().toString().trim());
				startActivityForResult(intent, 1);
			}
		});
		return view;
	}

}
