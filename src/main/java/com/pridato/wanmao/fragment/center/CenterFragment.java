package com.pridato.wanmao.fragment.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridato.wanmao.Activity.BaseActivity;
import com.pridato.wanmao.Activity.DetailActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.global.MyGlobal;

import java.util.Map;

import materialdesign.views.ButtonFlat;
import materialdesign.views.ButtonRectangle;
import materialdesign.views.edittext.MaterialEditText;

import org.obsalor.library_main.widget.RoundImageView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.LoadingFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetGetTask;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;

/**
 * 个人中心
 */
public class CenterFragment extends LoadingFragment {

	LinearLayout layout_main;
	
	public CenterFragment(){
		super(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((BaseActivity)getActivity()).getTopBar().getOperationLeftView(R.mipmap.setting, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_SETTING);
				intent.putExtra("title", "设置");
				startActivity(intent);
			}
		});
		messageNewIconView = ((BaseActivity)getActivity()).getTopBar().getOperationRightView1(R.mipmap.message, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MESSAGE);
				intent.putExtra("title", "消息");
				startActivityForResult(intent, 3);
			}
		});
		messageNewView = ((BaseActivity)getActivity()).getTopBar().getMessageRightView();
		messageNewView.setVisibility(View.GONE);
		messageTxt = ((BaseActivity)getActivity()).getTopBar().getMessageNumTxt();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public View onLoadingCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_center, null);
		layout_main = (LinearLayout)v.findViewById(R.id.memer_layout);
		
		return v;
	}
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && ! "".equals(SessionUtils.extractSession(getActivity()))) {
			requestNewNum();
			requestData();
		}
	}

    // 消息红点
    View messageNewIconView;
    View messageNewView;
    TextView messageTxt;
    private void requestNewNum() {
        Context mContext = getActivity();
        NetPostTask task = new NetPostTask(mContext);
        Map<String, String> map = RequestObject.getParamsMap(mContext);
        map.put("act", "member_message");
        map.put("op", "shownewsystem");
        RequestObject request = new RequestObject(mContext, "https://mobile.shop.example/index.php", map);
        task.doTask(request, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData result, SimpleTask.ReadDataType type) {
                JsonBaseBean bean = (JsonBaseBean) result.datas;
                if (bean.getRet() == 200) {
                    int num = bean.getJsonData().optJSONObject("datas").optInt("newsystem");
                    if (num > 0) {
                        messageNewView.setVisibility(View.VISIBLE);
                        messageTxt.setText("" + num);
                    } else {
                        messageNewView.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), bean.getError());
                }
            }
        });
    }
	
	private void paddingData(JsonBaseBean bean) {
		layout_main.removeAllViews();
		JSONArray array = bean.getJsonData().optJSONArray("datas");
		for (int i = 0; i < array.length(); i++) {
			final JSONObject object = array.optJSONObject(i);
			String type = object.optString("column");
			if (type.equals("member_info")) {
				RelativeLayout layout = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.fragment_center_item_top, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 160));
				layout.setLayoutParams(params);
				
				RoundImageView icon = (RoundImageView)layout.findViewById(R.id.user_img);
				String url = object.optString("member_avatar");
				ImageLoader.createImageLoader(getActivity()).getFileForUrl(url).delete();
				ImageLoader.createImageLoader(getActivity()).removeFromMemory(url);
				ImageLoader.createImageLoader(getActivity()).displayImage(url, icon, R.mipmap.logo, new ImageLoader.onloadListener() {
					
					@Override
					public boolean onloaded(ImageView image, Bitmap bt) {
						image.setImageBitmap(bt);
						return true;
					}
				});
				

				ImageView imageView = (ImageView) layout.findViewById(R.id.center_bg);
                ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("member_background"), imageView, R.drawable.loading);
				TextView name = (TextView)layout.findViewById(R.id.user_name);
				name.setText(object.optString("member_name"));
				TextView phone = (TextView)layout.findViewById(R.id.user_phone);
				phone.setText(object.optString("member_mobile"));
				
				layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MYINFO);
						intent.putExtra("title", "我的账户");
						startActivityForResult(intent, 2);
					}
				});
				
				LinearLayout faLayout = (LinearLayout)layout.findViewById(R.id.center_fav_layout);
				faLayout.setBackgroundColor(Color.parseColor(object.optJSONObject("favorites").optString("column_background_color")));
				final JSONArray favDatas = object.optJSONObject("favorites").optJSONArray("column_list");
				if (favDatas != null) {
					for (int j = 0; j < favDatas.length(); j++) {
						LinearLayout item = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.member_item1, null);
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
						params1.weight = 1;
						item.setLayoutParams(params1);
						TextView num = (TextView)item.findViewById(R.id.member_item1_num);
						num.setText(favDatas.optJSONObject(j).optString("value"));
						TextView name_item = (TextView)item.findViewById(R.id.member_item1_name);
						name_item.setText(favDatas.optJSONObject(j).optString("name"));
						
						final String type2 = favDatas.optJSONObject(j).optString("type");
						final int finalI = j;
						item.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), DetailActivity.class);
								intent.putExtra("title", favDatas.optJSONObject(finalI).optString("name"));
								if ("1".equals(type2)) {
									intent.putExtra("fragment_index", DetailActivity.FRAGMENT_COLLECT_GOOD);
									startActivityForResult(intent, 2);
								} else if ("2".equals(type2)) {
									intent.putExtra("fragment_index", DetailActivity.FRAGMENT_COLLECT_SHOP);
									startActivityForResult(intent, 2);
								}
							}
						});
						
						faLayout.addView(item);
						if (j < favDatas.length() - 1) {
							View view = new View(getActivity());
							LinearLayout.LayoutParams p_view = new LinearLayout.LayoutParams(DensityUtil.px2dip(getActivity(), 1), LinearLayout.LayoutParams.MATCH_PARENT);
							view.setLayoutParams(p_view);
							view.setBackgroundColor(getResources().getColor(R.color.white));
							faLayout.addView(view);
						}
					}
				}
					
				layout_main.addView(layout);
			} else if (type.equals("favorites")) {
				LinearLayout layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.linearlayout_item, null);
				layout.setBackgroundColor(Color.parseColor(object.optString("column_background_color")));
				final JSONArray datas = object.optJSONArray("column_list");
				for (int j = 0; j < datas.length(); j++) {
					LinearLayout item = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.member_item1, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 1;
					item.setLayoutParams(params);
					TextView num = (TextView)item.findViewById(R.id.member_item1_num);
					num.setText(datas.optJSONObject(j).optString("value"));
					TextView name = (TextView)item.findViewById(R.id.member_item1_name);
					name.setText(datas.optJSONObject(j).optString("name"));
					
					final String type2 = datas.optJSONObject(j).optString("type");
					final int finalI = j;
					item.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), DetailActivity.class);
							intent.putExtra("title", datas.optJSONObject(finalI).optString("name"));
							if ("1".equals(type2)) {
								intent.putExtra("fragment_index", DetailActivity.FRAGMENT_COLLECT_GOOD);
								startActivityForResult(intent, 2);
							} else if ("2".equals(type2)) {
								intent.putExtra("fragment_index", DetailActivity.FRAGMENT_COLLECT_SHOP);
								startActivityForResult(intent, 2);
							}
						}
					});
					
					layout.addView(item);
					if (j < datas.length() - 1) {
						View view = new View(getActivity());
						LinearLayout.LayoutParams p_view = new LinearLayout.LayoutParams(DensityUtil.px2dip(getActivity(), 1), LinearLayout.LayoutParams.MATCH_PARENT);
						view.setLayoutParams(p_view);
						view.setBackgroundColor(getResources().getColor(R.color.white));
						layout.addView(view);
					}
				}
				layout_main.addView(layout);
			} else if (type.equals("en_order_list")) {
				LinearLayout layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.memer_order, null);
				TextView righttxt = (TextView)layout.findViewById(R.id.member_order_right);
				righttxt.setText(object.optString("column_subhead"));
				TextView name = (TextView)layout.findViewById(R.id.memer_order_name);
				name.setText(object.optString("column_name"));
				
				View to_order = layout.findViewById(R.id.memer_order_title);
				to_order.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("title", object.optString("column_name"));
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ORDER_LIST);
						intent.putExtra("state_type", "state_all");
						intent.putExtra("column", "en_order_list");
						startActivityForResult(intent, 3);
					}
				});
				LinearLayout item_layout = (LinearLayout)layout.findViewById(R.id.item_layout);
				ImageView icon = (ImageView)layout.findViewById(R.id.myorder_icon);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("column_image"), icon, R.mipmap.logo);
				final JSONArray datas = object.optJSONArray("column_list");
				for (int j = 0; j < datas.length(); j++) {
					LinearLayout item = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.item_memer_order, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 1;
					item.setLayoutParams(params);
					ImageView icon1 = (ImageView)item.findViewById(R.id.item_icon1);
					ImageLoader.createImageLoader(getActivity()).displayImage(datas.optJSONObject(j).optString("image"), icon1, R.mipmap.logo);
					TextView value = (TextView)item.findViewById(R.id.name);
					value.setText(datas.optJSONObject(j).optString("name"));
					View view = item.findViewById(R.id.item_chat_simple_new_frame);
                    String num = datas.optJSONObject(j).optString("value");
                    if("0".equals(num)){
                        view.setVisibility(View.GONE);
                    }else{
                        TextView numTxt = (TextView) item.findViewById(R.id.item_chat_simple_new_txt);
                        numTxt.setText(num);
                    }

					final int pos = j;
					final String state_type = datas.optJSONObject(pos).optString("type"); 
					item.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if ("state_noeval".equals(state_type)) {
								Intent intent = new Intent(getActivity(), DetailActivity.class);
								intent.putExtra("title", object.optString("column_name"));
								intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MYORDER);
								startActivity(intent);
							} else {
								Intent intent = new Intent(getActivity(), DetailActivity.class);
								intent.putExtra("title", datas.optJSONObject(pos).optString("name"));
								intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ORDER_LIST);
								intent.putExtra("state_type", state_type);
								intent.putExtra("column", "en_order_list");
								startActivityForResult(intent, 3);
							}
						}
					});
					
					item_layout.addView(item);
				}
				layout_main.addView(layout);
			} else if (type.equals("vr_order_list")) {
				LinearLayout layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.memer_order, null);
				TextView righttxt = (TextView)layout.findViewById(R.id.member_order_right);
				righttxt.setText(object.optString("column_subhead"));
				
				View to_order = layout.findViewById(R.id.memer_order_title);
				to_order.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("title", object.optString("column_name"));
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ORDER_LIST);
						intent.putExtra("state_type", "state_all");
						intent.putExtra("column", "vr_order_list");
						startActivityForResult(intent, 3);
					}
				});
				LinearLayout item_layout = (LinearLayout)layout.findViewById(R.id.item_layout);
				ImageView icon = (ImageView)layout.findViewById(R.id.myorder_icon);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("column_image"), icon, R.mipmap.logo);
				TextView name = (TextView)layout.findViewById(R.id.memer_order_name);
				name.setText(object.optString("column_name"));
				
				final JSONArray datas = object.optJSONArray("column_list");
				for (int j = 0; j < datas.length(); j++) {
					LinearLayout item = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.item_memer_order, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 1;
					item.setLayoutParams(params);
					ImageView icon1 = (ImageView)item.findViewById(R.id.item_icon1);
					ImageLoader.createImageLoader(getActivity()).displayImage(datas.optJSONObject(j).optString("image"), icon1, R.mipmap.logo);
					TextView value = (TextView)item.findViewById(R.id.name);
					value.setText(datas.optJSONObject(j).optString("name"));

					View view = item.findViewById(R.id.item_chat_simple_new_frame);
                    String num = datas.optJSONObject(j).optString("value");
                    if("0".equals(num)){
                        view.setVisibility(View.GONE);
                    }else{
                        TextView numTxt = (TextView) item.findViewById(R.id.item_chat_simple_new_txt);
                        numTxt.setText(num);
                    }

					final int pos = j;
					final String order_type = datas.optJSONObject(pos).optString("type");
					item.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), DetailActivity.class);
							intent.putExtra("title", object.optString("column_name"));
							intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ORDER_LIST);
							intent.putExtra("state_type", order_type);
							intent.putExtra("column", "vr_order_list");
							startActivityForResult(intent, 3);
						}
					});
					
					item_layout.addView(item);
				}
				layout_main.addView(layout);
			} else if (type.equals("my_purse")) {
				LinearLayout layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.memer_order, null);

				LinearLayout item_layout = (LinearLayout)layout.findViewById(R.id.item_layout);
				ImageView icon = (ImageView)layout.findViewById(R.id.myorder_icon);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("column_image"), icon, R.mipmap.logo);
				TextView name = (TextView)layout.findViewById(R.id.memer_order_name);
				name.setText(object.optString("column_name"));
				TextView rightTxt = (TextView) layout.findViewById(R.id.member_order_right);
                rightTxt.setText(object.optString("column_subhead"));
				
				final JSONArray datas = object.optJSONArray("column_list");
				for (int j = 0; j < datas.length(); j++) {
					LinearLayout item = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.member_item2, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 1;
					item.setLayoutParams(params);
					
					TextView nameT = (TextView)item.findViewById(R.id.name);
					nameT.setText(datas.optJSONObject(j).optString("name"));
					
					TextView value = (TextView)item.findViewById(R.id.value);
					value.setText(datas.optJSONObject(j).optString("value"));
					
					final int pos = j;
					if ("voucher".equals(datas.optJSONObject(pos).optString("type"))) {
						item.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), DetailActivity.class);
								intent.putExtra("fragment_index", DetailActivity.FRAGMENT_COUPONS);
								intent.putExtra("title", datas.optJSONObject(pos).optString("name"));
								startActivity(intent);
							}
						});
					}
					
					item_layout.addView(item);
				}
				layout_main.addView(layout);
			} else if (type.equals("address")) {
				LinearLayout layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.member_item, null);
				ImageView icon = (ImageView)layout.findViewById(R.id.edit_icon);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("column_image"), icon, R.mipmap.logo);
				TextView name = (TextView)layout.findViewById(R.id.edit_name);
				name.setText(object.optString("column_name"));
				TextView rightTxt = (TextView) layout.findViewById(R.id.right_txt);
                rightTxt.setText(object.optString("column_subhead"));
				
				layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ADDRESS_LIST);
						intent.putExtra("title", "地址管理");
						startActivityForResult(intent, 2);
					}
				});
				
				layout_main.addView(layout);
			} else if (type.equals("feedback")) {
				LinearLayout layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.member_item, null);
				ImageView icon = (ImageView)layout.findViewById(R.id.edit_icon);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("column_image"), icon, R.mipmap.logo);
				TextView name = (TextView)layout.findViewById(R.id.edit_name);
				name.setText(object.optString("column_name"));
				TextView rightTxt = (TextView) layout.findViewById(R.id.right_txt);
                rightTxt.setText(object.optString("column_subhead"));

				layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_FEEDBACK);
						intent.putExtra("title", object.optString("column_name"));
						startActivity(intent);
					}
				});
				
				layout_main.addView(layout);
			}
		}
	}
	
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		requestNewNum();
		requestData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode == Activity.RESULT_CANCELED && requestCode == 1) ||
				(resultCode == Activity.RESULT_OK && requestCode == 2 && "".equals(SessionUtils.extractSession(getActivity())))) {
			layout_main.removeAllViews();
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyGlobal.screenHeight - DensityUtil.dip2px(getActivity(), 140));
			v.setLayoutParams(params);
			
			final MaterialEditText editPhone = (MaterialEditText)v.findViewById(R.id.register_edit_phone);
			final MaterialEditText editPwd = (MaterialEditText)v.findViewById(R.id.register_edit_pwd);
			editPhone.setText(SessionUtils.extractData(getActivity(), "userName"));
			
			ButtonFlat find = (ButtonFlat)v.findViewById(R.id.login_findpwd_btn);
			find.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RESETPWD);
					intent.putExtra("title", "找回密码");
					startActivity(intent);
				}
			});
			
			ButtonRectangle login = (ButtonRectangle)v.findViewById(R.id.login_btn);
			login.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			login.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					requestLogin(editPhone.getText().toString(), editPwd.getText().toString());
				}
			});
			
			ButtonFlat to_register = (ButtonFlat)v.findViewById(R.id.login_reg_btn);
			to_register.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_Register);
					intent.putExtra("title", "注册");
					startActivityForResult(intent, 1);
				}
			});
			
			layout_main.addView(v);
		} else if (requestCode == 3) {
            requestNewNum();
        } else {
			requestNewNum();
			requestData();
		}
	}
	
	private void requestData() {
		NetGetTask task = new NetGetTask(getActivity());
		Map<String,String> map = RequestObject.getParamsMap(getActivity());
		map.put("act", "member_index");
		RequestObject request = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", map);
		task.doTask(request, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
			
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData result, SimpleTask.ReadDataType type) {
				JsonBaseBean bean = (JsonBaseBean)result.datas;
				if (bean.getRet() == 200) {
					if (loadingContent()) {
						paddingData(bean);
					}
				} else if (bean.getRet() == 401 || bean.getRet() == 402 ||
						bean.getRet() == 4011 ) {
					// 未登录或登录失效时跳转登录页
					if (loadingContent()) {
						ToastUtil.toast2_bottom(getActivity(), bean.getError());
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
						intent.putExtra("title", "登录");
						startActivityForResult(intent, 1);
					}
				} else {
					ToastUtil.toast2_bottom(getActivity(), bean.getError());
				}
			}
		}, SimpleTask.CacheMode.ONLY_NETWORK);
	}
	
	private void requestLogin(String userName, String pwd) {
		Context mContext = getActivity();
		NetPostTask task = new NetPostTask(mContext);
		Map<String,String> map = RequestObject.getParamsMap(mContext);
		map.put("act", "login");
		map.put("username", userName);
		map.put("password", pwd);
		RequestObject request = new RequestObject(mContext, "https://mobile.shop.example/index.php",map);
		task.doTask(request, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
			
			@Override
			public void onTaskPostExecute(SimpleTask.TransmitData result, SimpleTask.ReadDataType type) {
				JsonBaseBean bean = (JsonBaseBean)result.datas;
				if (bean.getRet() == 200) {
					// 保存会话和用户名
					SessionUtils.storeSession(getActivity(), 
							bean.getJsonData().optJSONObject("datas").optString("key"));
					SessionUtils.storeData(getActivity(), "userName", 
							bean.getJsonData().optJSONObject("datas").optString("username"));
					
					requestNewNum();
					requestData();
				} else {
					SessionUtils.clearSession(getActivity());
					ToastUtil.toast2_bottom(getActivity(), bean.getError());
				}
			}
		
		});
	}
}
