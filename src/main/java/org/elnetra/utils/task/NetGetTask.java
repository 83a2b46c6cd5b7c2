package org.elnetra.utils.task;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.NetUtil;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;

/**
 * HttpGet任务分配线程
 * 
 */
public class NetGetTask extends SimpleTask implements SimpleTask.taskListener {

	/** context */
	private Context mContext;

	/** 指明该task的doTask返回的是Json(gson读取)还是对象的 */
	private boolean isLaunchGson = true;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public NetGetTask(Context context) {
		super(context);
		// This field hides the inherited mContext. The methods in this class read this copy.
		mContext = context;
	}

	/**
	 * 重写doInBackground 实现HttpGet访问
	 */
	@Override
	public void onTaskDoInBackground(int msg, List<?> params, TransmitData result) {

		RequestObject ro = (RequestObject)params.get(0);
		String keyValue = UrlConstructor.obtainUrl(ro);
		Log.d("url", "" + keyValue);
		// The flag is per instance and is set by the last doTask call. When true, params[1] must
		// be a Class; when false, it must be a JsonBaseBean instance, or the cast fails.
		if (isLaunchGson) {
			// The cache key is the full URL built from the RequestObject.
			result.datas = NetUtil.requestGet(mContext, ro, (Class)params.get(1), cache(keyValue, mCacheMode));
		}
		else {
			result.datas = NetUtil.requestGet(mContext, ro, (JsonBaseBean)params.get(1), cache(keyValue, mCacheMode));
		}
	}

	/**
	 * 重写doPost如果后台数据下载线程未得到数据，则返回值显示“获取空数据”
	 */
	@Override
	public void onTaskPostExecute(int msg, TransmitData result) {
		// A JsonBaseBean goes on only when it succeeded; any other result is the parsed object.
		if (result.datas == null) {
			ToastUtil.toast2_bottom(mContext, "获取空数据");
		}
		else if (result.datas instanceof JsonBaseBean) {
			JsonBaseBean jbb = (JsonBaseBean)result.datas;
			// A response that did not succeed goes to resultRemind, and the callback is skipped.
			if (jbb.getResponseType() != JsonBaseBean.RESPONSE_TYPE_SUCCEED) {
				resultRemind(jbb);
			}
			else {
				if (!isCallBackNull()) {
					getGetTaskCallBack().onTaskPostExecute(result, ReadDataType.NETWORK);
				}
			}
		}
		else if (!isCallBackNull()) {
			getGetTaskCallBack().onTaskPostExecute(result, ReadDataType.NETWORK);
		}
	}

	/**
	 * 根据传递进来的解析对象分配任务
	 * 
	 * @param ro 请求体RequestObject
	 * @param jsonCls 解析对象类型
	 * @param wainTingStr 等待加载显示的字符串
	 * @param callBack 事件回调
	 */
	public void doTask(RequestObject ro, Class<?> jsonCls, String wainTingStr, GetTaskCallBack callBack) {

		if (mContext == null) {
			return;
		}
		// The flag is set before the offline check, so it always matches the overload used for
		// this call.
		isLaunchGson = true;
		if (!NetUtil.hasNetwork(mContext)) {
			noWifi(ro, jsonCls, callBack);
			return;
		}
		setGetTaskCallBack(callBack);
		List<Object> params = new ArrayList<Object>(3);
		params.add(ro);
		params.add(jsonCls);
		params.add(new Boolean(false));
		doTask(0, params, wainTingStr, this);
	}

	/**
	 * 根据传递进来的解析对象分配任务
	 * 
	 * @param ro 请求体
	 * @param jsonCls 解析对象类型
	 * @param isShowProgressBar 是否显示等待加载框
	 * @param callBack 事件回调
	 */
	public void doTask(RequestObject ro, Class<?> jsonCls, boolean isShowProgressBar, GetTaskCallBack callBack) {
		if (mContext == null) {
			return;
		}
		isLaunchGson = true;
		if (!NetUtil.hasNetwork(mContext)) {
			noWifi(ro, jsonCls, callBack);
			return;
		}
		// This overload and the String one above do not set mCacheMode or mCycle, so they keep the
		// values from an earlier call on this instance.
		setGetTaskCallBack(callBack);
		List<Object> params = new ArrayList<Object>(3);
		params.add(ro);
		params.add(jsonCls);
		params.add(new Boolean(false));
		doTask(0, params, isShowProgressBar, this);
	}

	/**
	 * 根据传递进来的解析对象分配任务
	 * 
	 * @param ro 请求体
	 * @param jsonCls 解析对象类型
	 * @param wainTingStr 等待加载显示的字符串
	 * @param callBack 事件回调 
	 * @param cacheType 指明缓存方式
	 */
	public void doTask(RequestObject ro, Class<?> jsonCls, String wainTingStr, GetTaskCallBack callBack,
	        CacheMode cacheType) {
		// With no cycle given, the cycle defaults to 15.
		doTask(ro, jsonCls, wainTingStr, callBack, cacheType, 15);
	}

	public void doTask(RequestObject ro, Class<?> jsonCls, String wainTingStr, GetTaskCallBack callBack, int cycle) {
		// Giving a cycle always means CYCLE_NETWORK mode.
		doTask(ro, jsonCls, wainTingStr, callBack, CacheMode.CYCLE_NETWORK, cycle);
	}

	/**
	 * 根据传递进来的解析对象分配任务
	 * 
	 * @param ro 请求体
	 * @param jsonCls 解析对象类型
	 * @param wainTingStr 等待加载显示的字符串
	 * @param callBack 事件回调 
	 * @param cacheType 指明缓存方式
	 * @param cycle 缓存周期
	 */
	public void doTask(RequestObject ro, Class<?> jsonCls, String wainTingStr, GetTaskCallBack callBack,
	        CacheMode cacheType, int cycle) {
		if (mContext == null) {
			return;
		}
		isLaunchGson = true;
		if (!NetUtil.hasNetwork(mContext)) {
			noWifi(ro, jsonCls, callBack);
			return;
		}
		// These are stored on the instance before queuing because the background step reads them
		// later.
		mCacheMode = cacheType;
		mCycle = cycle;
		setGetTaskCallBack(callBack);
		// In CACHE_AND_NETWORK mode the cache is read first, and the network request is still sent
		// afterwards. The callback can therefore fire twice.
		if (CacheMode.CACHE_AND_NETWORK == cacheType) {
			readCache(ro, jsonCls, callBack);
		}
		List<Object> params = new ArrayList<Object>(3);
		params.add(ro);
		params.add(jsonCls);
		params.add(new Boolean(false));
		doTask(0, params, wainTingStr, this);
	}

	public void doTask(RequestObject ro, JsonBaseBean jsonCls, String wainTingStr, GetTaskCallBack callBack,
	        CacheMode cacheType) {
		doTask(ro, jsonCls, wainTingStr, callBack, cacheType, 15);
	}

	/**
	 * 根据传递进来的解析对象分配任务
	 * 
	 * @param ro 请求体
	 * @param jsonCls 解析对象
	 * @param wainTingStr 等待加载显示的字符串
	 * @param callBack 事件回调 
	 * @param cacheType 指明缓存方式
	 * @param cycle 缓存周期
	 */
	public void doTask(RequestObject ro, JsonBaseBean jsonCls, String wainTingStr, GetTaskCallBack callBack,
	        CacheMode cacheType, int cycle) {
		if (mContext == null) {
			return;
		}
		// False selects the JsonBaseBean branch in onTaskDoInBackground.
		isLaunchGson = false;
		if (!NetUtil.hasNetwork(mContext)) {
			noWifi(ro, jsonCls, callBack);
			return;
		}
		mCacheMode = cacheType;
		mCycle = cycle;
		setGetTaskCallBack(callBack);
		if (CacheMode.CACHE_AND_NETWORK == cacheType) {
			readCache(ro, jsonCls, callBack);
		}
		List<Object> params = new ArrayList<Object>(3);
		params.add(ro);
		params.add(jsonCls);
		params.add(new Boolean(false));
		doTask(0, params, wainTingStr, this);
	}

}
