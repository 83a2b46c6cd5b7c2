/*
 * Posts a signed RequestObject over HTTP, fills a JsonBaseBean the caller supplies, and reports it
 * through the callback held by SimpleTask, with a file cache keyed by url and parameters. doTask
 * must set mKey before the background step runs, because onTaskDoInBackground and onSucceed both
 * read it. The background step asks cache(mKey, mCacheMode) whether to use the cached JSON or to
 * post. The task passes itself to NetUtil.post as listener, and its onSucceed stores the body it
 * is given under mKey. Connection errors become a bean of type RESPONSE_TYPE_CONNECT_FAULT so that
 * onTaskPostExecute routes them to resultRemind.
 */
package org.elnetra.utils.task;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.elnetra.utils.cache.JsonFileCache;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.GetHttpClientException;
import org.elnetra.utils.net.NetUtil;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;

/**
 * 以Post方式提交数据到Http的线程
 */
public class NetPostTask extends SimpleTask implements SimpleTask.taskListener, NetUtil.Resultlistener {

	private Context mContext;

	private String mKey;


	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public NetPostTask(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 重写doInBackground 实现HttpPost访问
	 */
	@Override
	public void onTaskDoInBackground(int msg, List<?> params, TransmitData result) {
		RequestObject ro = (RequestObject)params.get(0);
		/* 对请求签名 */
		UrlConstructor.SignToPost(ro);
		try {
			if (!cache(mKey, mCacheMode)) {
				result.datas = NetUtil.post(ro, (JsonBaseBean)params.get(1), this);
			}
			else {
				if (JsonFileCache.isExistData(mContext, mKey)) {
					String json = JsonFileCache.extractData(mContext, mKey);
					// A return of 1 marks a successful parse into the caller's bean, which is then
					// reused as the result; any other return leaves result.datas unassigned.
					if (NetUtil.analysisJson(json, (JsonBaseBean)params.get(1)) == 1) {
						result.datas = (JsonBaseBean)params.get(1);
						((JsonBaseBean)result.datas).setResponseType(JsonBaseBean.RESPONSE_TYPE_SUCCEED);
					}
				}
				else {
					result.datas = NetUtil.post((RequestObject)params.get(0), (JsonBaseBean)params.get(1), this);
				}
			}
		}
		catch (ClientProtocolException cpe) {
			JsonBaseBean retBean = new JsonBaseBean();
			retBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
			result.datas = retBean;
		}
		catch (GetHttpClientException ghc) {
			JsonBaseBean retBean = new JsonBaseBean();
			retBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
			result.datas = retBean;
		}
		catch (IOException e) {
			JsonBaseBean retBean = new JsonBaseBean();
			retBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
			result.datas = retBean;
		}
	}

	@Override
	public void onTaskPostExecute(int msg, TransmitData result) {
		if (result.datas == null) {
			ToastUtil.toast2_bottom(mContext, "获取空数据");
		}
		else if (result.datas instanceof JsonBaseBean) {
			JsonBaseBean jbb = (JsonBaseBean)result.datas;
			if (jbb.getResponseType() != JsonBaseBean.RESPONSE_TYPE_SUCCEED) {
				resultRemind(jbb);
			}
			else {
				if (!isCallBackNull()) {
					getGetTaskCallBack().onTaskPostExecute(result, ReadDataType.NETWORK);
				}
			}
		}
	}

	public void doTask(RequestObject ro, JsonBaseBean baseBeanCls, String wainTingStr, GetTaskCallBack callBack) {
		if (mContext == null) {
			return;
		}
		// The key is built before the network check because noWifi looks up the cache with it.
		mKey = getUrlKey(ro.getUrl(), ro.getSimpleParams());
		if (!NetUtil.hasNetwork(mContext)) {
			noWifi(mKey, baseBeanCls, callBack);
			return;
		}
		setGetTaskCallBack(callBack);
		// With CACHE_AND_NETWORK, readCache is called first and the post still runs afterwards.
		if (CacheMode.CACHE_AND_NETWORK == mCacheMode) {
			readCache(ro, baseBeanCls, callBack);
		}
		List<Object> params = new ArrayList<Object>(2);
		params.add(ro);
		params.add(baseBeanCls);
		doTask(0, params, wainTingStr, this);
	}

	/**
	 * mCycle is set here because the delegate chain below never touches it.
	 */
	public void doTask(RequestObject ro, JsonBaseBean baseBeanCls, String wainTingStr, GetTaskCallBack callBack, int cycle) {
		mCycle = cycle;
		doTask(ro, baseBeanCls, wainTingStr, callBack, CacheMode.CYCLE_NETWORK);
	}

	public void doTask(RequestObject ro, JsonBaseBean baseBeanCls, String wainTingStr, GetTaskCallBack callBack, CacheMode cacheType) {
		// Set before delegating, since the four-argument doTask reads mCacheMode to decide on
		// readCache and the background step passes it to cache.
		mCacheMode = cacheType;
		doTask(ro, baseBeanCls, wainTingStr, callBack);
	}

	/**
	 * This variant never calls readCache, whatever mCacheMode holds.
	 */
	public void doTask(RequestObject ro, JsonBaseBean baseBeanCls, boolean isShowProgressBar, GetTaskCallBack callBack) {
		if (mContext == null) {
			return;
		}
		mKey = getUrlKey(ro.getUrl(), ro.getSimpleParams());
		if (!NetUtil.hasNetwork(mContext)) {
			noWifi(mKey, baseBeanCls, callBack);
			return;
		}
		setGetTaskCallBack(callBack);
		List<Object> params = new ArrayList<Object>(2);
		params.add(ro);
		params.add(baseBeanCls);
		doTask(0, params, isShowProgressBar, this);
	}

	/**
	 * The cache key: the same address UrlConstructor.obtainUrl gives, which readCache looks up.
	 */
	private String getUrlKey(String url, Map<String, String> params) {
		return UrlConstructor.SignToGet(url, params);
	}

	@Override
	public void onSucceed(String json) {
		JsonFileCache.storeData(mContext, mKey, json);
	}

}
