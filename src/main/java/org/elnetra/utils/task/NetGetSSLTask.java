/*
 * Runs an HTTPS GET on SimpleTask's background worker, parses the body into a class the caller
 * gives, and hands the result to a GetTaskCallBack. Each doTask overload packs [url, jsonCls,
 * isNeedCache] into the params list, and onTaskDoInBackground unpacks that list by index.
 * onTaskPostExecute then toasts on a null result or forwards it to the stored callback. When there
 * is no network, noWifi serves the JsonTable row last saved for the same url instead, calling the
 * callback directly without starting the task.
 */
package org.elnetra.utils.task;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.elnetra.utils.cache.JsonDB;
import org.elnetra.utils.cache.JsonTable;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.database.AYDataBase;
import org.elnetra.utils.net.GetHttpClientException;
import org.elnetra.utils.net.NetUtil;

/**
 * HttpsGet任务分配线程
 */
public class NetGetSSLTask extends SimpleTask implements SimpleTask.taskListener {

	/** Log tag */
	private static final String TAG = NetGetSSLTask.class.getSimpleName();

	/**
	 * HttpsGet数据回调
	 */
	public interface GetTaskCallBack {
		/**
		 * Receives the TransmitData whose datas field holds the object parsed from the response or
		 * from the offline cache.
		 */
		void onTaskPostExecute(TransmitData result);
	}

	/**
	 * <p>
	 * Msg = [url, jsonCls, isNeedCache]
	 * </p>
	 */
	private GetTaskCallBack mCallBack;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public NetGetSSLTask(Context context) {
		super(context);
	}

	/**
	 * GETs the url over the shared client and parses the body into jsonCls; with isNeedCache the
	 * body is kept as the url's JsonTable row, which noWifi reads when offline.
	 */
	@Override
	public void onTaskDoInBackground(int msg, List<?> params, TransmitData result) {
		String keyValue = (String) params.get(0);
		try {
			String json = NetUtil.requestGet(mContext, keyValue);
			result.datas = NetUtil.analysisJson(json, (Class<?>) params.get(1));
			// The body is stored only after it parsed to a non-null object, so an unparseable
			// response never replaces a good cached row; index 2 is unboxed, so it must hold a
			// Boolean.
			if (result.datas != null && (Boolean) params.get(2)) {
				JsonTable table = new JsonTable();
				table.setUrl(keyValue);
				table.setJsonData(json);
				AYDataBase.create(mContext, JsonDB.JSONDB).save(table);
			}
		} catch (GetHttpClientException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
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
	 * Never caches: index 2 is false, so noWifi only finds rows written by the isNeedCache
	 * overload.
	 */
	public void doTask(String keyValue, Class<?> jsonCls, String wainTingStr, GetTaskCallBack callBack) {
		if (mContext == null) {
			return;
		}
		if (!NetUtil.hasNetwork(mContext)) {
			noWifi(keyValue, jsonCls, callBack);
			return;
		}
		Log.e(TAG, keyValue);
		// mCallBack is set only on the network path; the offline path hands callBack straight to
		// noWifi and leaves the stored one untouched.
		mCallBack = callBack;
		List<Object> params = new ArrayList<Object>(3);
		params.add(keyValue);
		params.add(jsonCls);
		params.add(new Boolean(false));
		doTask(0, params, wainTingStr, this);
	}

	public void doTask(String keyValue, Class<?> jsonCls, boolean isShowProgressBar, GetTaskCallBack callBack) {
		if (mContext == null) {
			return;
		}
		if (!NetUtil.hasNetwork(mContext)) {
			noWifi(keyValue, jsonCls, callBack);
			return;
		}
		mCallBack = callBack;
		List<Object> params = new ArrayList<Object>(3);
		params.add(keyValue);
		params.add(jsonCls);
		params.add(new Boolean(false));
		doTask(0, params, isShowProgressBar, this);
	}

	public void doTask(String keyValue, Class<?> jsonCls, String wainTingStr, GetTaskCallBack callBack,
	        boolean isNeedCache) {
		if (mContext == null) {
			return;
		}
		if (!NetUtil.hasNetwork(mContext)) {
			noWifi(keyValue, jsonCls, callBack);
			return;
		}
		mCallBack = callBack;
		List<Object> params = new ArrayList<Object>(3);
		params.add(keyValue);
		params.add(jsonCls);
		params.add(new Boolean(isNeedCache));
		doTask(0, params, wainTingStr, this);
	}

	private void noWifi(String keyValue, Class<?> jsonCls, GetTaskCallBack callBack) {
		AYDataBase db = AYDataBase.create(mContext, JsonDB.JSONDB);
		JsonTable table = db.findById(keyValue, JsonTable.class);
		if (table == null) {
			ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
		}
		else {
			String result = table.getJsonData();
			TransmitData td = new TransmitData();
			td.datas = NetUtil.analysisJson(result, jsonCls);
			if (callBack != null) {
				callBack.onTaskPostExecute(td);
			}
		}
	}

}
