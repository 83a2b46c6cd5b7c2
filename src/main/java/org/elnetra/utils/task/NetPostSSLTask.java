/*
 * Posts form pairs to an HTTPS url through NetSSLUtil on SimpleTask's background worker and
 * delivers the parsed object to a GetTaskCallBack. The doTask overloads pack [url, pairs, jsonCls]
 * by index for onTaskDoInBackground. With no network they only toast and return, since unlike the
 * GET task there is no cached fallback.
 */
package org.elnetra.utils.task;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.net.NetUtil;
import org.elnetra.utils.ssl.NetSSLUtil;

/**
 * 以Post方式提交数据到Https的线程
 */
public class NetPostSSLTask extends SimpleTask implements SimpleTask.taskListener {

	/** Log tag */
	private static final String TAG = NetPostSSLTask.class.getSimpleName();

	/**
	 * HttpsPost数据回调
	 */
	public interface GetTaskCallBack {
		void onTaskPostExecute(TransmitData result);
	}

	/**
	 * <p>
	 * Msg = [url, params, jsonCls]
	 * </p>
	 */
	private GetTaskCallBack mCallBack;


	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public NetPostSSLTask(Context context) {
		super(context);
	}

	/**
	 * 重写doInBackground 实现HttpsPost访问
	 */
	@Override
	public void onTaskDoInBackground(int msg, List<?> params, TransmitData result) {
		String url = (String) params.get(0);
		List<NameValuePair> nvps = (List<NameValuePair>)params.get(1);
		Class<?> jsonCls = (Class<?>)params.get(2);
		// A null here from NetSSLUtil.post makes onTaskPostExecute toast instead of calling back.
		result.datas = NetSSLUtil.post(mContext, url, nvps, jsonCls);
	}

	@Override
	public void onTaskPostExecute(int msg, TransmitData result) {
		if (result.datas == null) {
			ToastUtil.toast2_bottom(mContext, "数据解析异常");
		}
		else {
			if (mCallBack != null) {
				mCallBack.onTaskPostExecute(result);
			}
		}
	}

	/**
	 * The callback is stored only once the network check passes, so an offline call leaves any
	 * earlier mCallBack in place.
	 */
	public void doTask(String url, List<NameValuePair> params, Class<?> jsonCls, String wainTingStr, GetTaskCallBack callBack) {
		if (mContext == null) {
			return;
		}
		if (!NetUtil.hasNetwork(mContext)) {
			ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
			return;
		}
		Log.d(TAG, url);
		mCallBack = callBack;
		List<Object> params_ = new ArrayList<Object>(3);
		params_.add(url);
		params_.add(params);
		params_.add(jsonCls);
		doTask(0, params_, wainTingStr, this);
	}

	/**
	 * Same as above but without logging the url, and passing a progress-bar flag instead of a
	 * waiting text.
	 */
	public void doTask(String url, List<NameValuePair> params, Class<?> jsonCls, boolean isShowProgressBar, GetTaskCallBack callBack) {
		if (mContext == null) {
			return;
		}
		if (!NetUtil.hasNetwork(mContext)) {
			ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
			return;
		}
		mCallBack = callBack;
		List<Object> params_ = new ArrayList<Object>(3);
		params_.add(url);
		params_.add(params);
		params_.add(jsonCls);
		doTask(0, params_, isShowProgressBar, this);
	}


}
