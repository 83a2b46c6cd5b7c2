/*
 * Runs a job on a new thread and hands its result back through a Handler, with an optional
 * progress dialog. It also offers helpers that read cached JSON responses and decide, by cache
 * mode, whether to use the cache. doTask stores the listener and the progress flag in fields, then
 * starts a TagRunnable that calls onTaskDoInBackground off the handler's thread; the handler then
 * calls onTaskPostExecute and closes the dialog. Subclasses act as the listener and pass results
 * to a GetTaskCallBack, which may be wrapped so it is skipped once a BaseActvity is destroyed.
 * Cache helpers key JsonFileCache and TimestampCache entries by request URL.
 */
package org.elnetra.utils.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

import org.obsalor.library_main.activity.BaseActvity;
import org.elnetra.utils.cache.JsonFileCache;
import org.elnetra.utils.cache.TimestampCache;
import org.elnetra.utils.common.DateUtil;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.NetUtil;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;

public class SimpleTask
{
	/**
	 * Refresh interval in minutes for CYCLE_NETWORK. cache() multiplies it by 60 to compare it
	 * with timestamps in seconds, so the default 15 gives 900 seconds.
	 */
	protected int mCycle = 15;

	/**
	 * Bundle keys under which TagRunnable stores the tag and the result and the handler reads them
	 * back, so both sides must use the same keys.
	 */
	private final String TAG_INDEX = "tag";
	private final String TAG_TRANSMITDATA = "TransmitData";
	protected Context mContext;
	/**
	 * With this default, noWifi(String, ...) never consults the cache unless a subclass changes
	 * the mode.
	 */
	protected CacheMode mCacheMode = CacheMode.ONLY_NETWORK;
	/**
	 * Overwritten by each doTask call and read by the handler when a result arrives, so a result
	 * goes to whichever listener was set last.
	 */
	private taskListener mListener = null;
	private GetTaskCallBack mCallBack;
	private boolean isShowProgress = true;
	private ProgressDialog progressDialog;
	private ExceptionListener mExceptionListener;

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates this SimpleTask. onTaskPostExecute and the dialog dismissal run on that thread, so
	 * the task must be constructed on a thread with a Looper, such as the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			if (mListener != null)
			{
				mListener.onTaskPostExecute(
						bundle.getInt(TAG_INDEX),
						(TransmitData) bundle.getParcelable(TAG_TRANSMITDATA)
						);
			}
			// The dialog is closed after the listener returns, and only if the latest doTask asked
			// for it.
			if (isShowProgress)
			{
				progressClose();
			}
		}
	};

	/**
	 * With a null context no dialog is created and both doTask overloads do nothing.
	 */
	public SimpleTask(Context context)
	{
		mContext = context;
		if (mContext != null)
			progressDialog = new ProgressDialog(context);
	}

	/**
	 * Shows the dialog with an empty message when isShowProgress is true, then starts one new
	 * thread per call.
	 */
	protected final void doTask(int tag, List<?> datas, boolean isShowProgress, taskListener listener)
	{
		if (mContext != null)
		{
			this.isShowProgress = isShowProgress;
			mListener = listener;

			if (isShowProgress)
				progressStart("");

			new Thread(new TagRunnable(tag, datas)).start(); // 线程启动
		}
	}

	protected final void doTask(int tag, List<?> datas, String progressDialogMsg, taskListener listener)
	{
		if (mContext != null)
		{
			isShowProgress = true;
			// An empty message also turns the dialog off: for example, "" runs the task with no
			// dialog, while "Loading" shows it.
			if (StringUtil.isEmpty(progressDialogMsg))
			{
				isShowProgress = false;
			}
			mListener = listener;

			if (isShowProgress)
				progressStart(progressDialogMsg);

			new Thread(new TagRunnable(tag, datas)).start(); // 线程启动
		}
	}

	/**
	 * A non-null callback is wrapped in MyGetTaskCallBack only when the context is a BaseActvity,
	 * so deliveries stop once that activity reports it is destroyed. Otherwise the callback is
	 * stored as it is, including null.
	 */
	public void setGetTaskCallBack(GetTaskCallBack callBack)
	{
		if (callBack != null && mContext instanceof BaseActvity)
		{
			mCallBack = new MyGetTaskCallBack(callBack);
		} else
		{
			mCallBack = callBack;
		}
	}

	public GetTaskCallBack getGetTaskCallBack()
	{
		return mCallBack;
	}

	public boolean isCallBackNull()
	{
		return mCallBack == null;
	}

	/**
	 * Updates the message even when the dialog is already showing, so repeated calls reuse one
	 * dialog.
	 */
	protected void progressStart(String message)
	{
		if (progressDialog != null)
		{
			progressDialog.setMessage(message);
			if (!progressDialog.isShowing())
				progressDialog.show();
		}
	}

	protected void progressClose()
	{
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * 根据返回类型提示：连接异常、JSON解析异常
	 * 
	 * @param baseBean
	 */
	protected void resultRemind(JsonBaseBean baseBean)
	{
		// Only connection faults and JSON faults produce a toast and a listener call; any other
		// response type passes silently.
		int ret = baseBean.getResponseType();
		if (ret == JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT)
		{
			ToastUtil.toast2_bottom(mContext, "网络连接异常");
			if (mExceptionListener != null)
				mExceptionListener.onConnectFault();
		} else if (ret == JsonBaseBean.RESPONSE_TYPE_NOT_JSON)
		{
			ToastUtil.toast2_bottom(mContext, "数据解析异常");
			if (mExceptionListener != null)
				mExceptionListener.onJsonFault();
		}
	}

	protected void noWifi(String url, JsonBaseBean baseBean, GetTaskCallBack callBack)
	{
		// In ONLY_NETWORK mode the cache is never read; every other mode falls back to the cached
		// JSON for this URL.
		if (mCacheMode == CacheMode.ONLY_NETWORK)
		{
			ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
			return;
		} else
		{
			if (!JsonFileCache.isExistData(mContext, url))
			{
				ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
			} else
			{
				String result = JsonFileCache.extractData(mContext, url);
				int analysisResult = NetUtil.analysisJson(result, baseBean);
				// The parse counts as success only when it returns 1; any other value delivers
				// nothing to the callback.
				if (analysisResult == 1)
				{
					TransmitData data = new TransmitData();
					data.datas = baseBean;
					if (callBack != null && data.datas != null)
						callBack.onTaskPostExecute(data, ReadDataType.CACHE);
				}
			}
		}
	}

	/**
	 * Unlike the URL overload, this one reads the cache whatever mCacheMode is, using the URL that
	 * UrlConstructor builds from the request as the key.
	 */
	protected void noWifi(RequestObject requestObject, JsonBaseBean baseBean, GetTaskCallBack callBack)
	{
		String url = UrlConstructor.obtainUrl(requestObject);
		if (!JsonFileCache.isExistData(mContext, url))
		{
			ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
		} else
		{
			String result = JsonFileCache.extractData(mContext, url);

			int analysisResult = NetUtil.analysisJson(result, baseBean);
			if (analysisResult == 1)
			{
				TransmitData data = new TransmitData();
				data.datas = baseBean;

				if (callBack != null && data.datas != null)
					callBack.onTaskPostExecute(data, ReadDataType.CACHE);
			}
		}
	}

	protected void noWifi(RequestObject requestObject, Class<?> jsonCls, GetTaskCallBack callBack)
	{
		String url = UrlConstructor.obtainUrl(requestObject);
		if (!JsonFileCache.isExistData(mContext, url))
		{
			ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
		} else
		{
			String result = JsonFileCache.extractData(mContext, url);
			TransmitData data = new TransmitData();

			// Parses into a new object of jsonCls; a null result means no callback.
			data.datas = NetUtil.analysisJson(result, jsonCls);

			if (callBack != null && data.datas != null)
				callBack.onTaskPostExecute(data, ReadDataType.CACHE);
		}
	}

	/**
	 * When no cache entry exists the callback is not called at all. An entry that fails to parse
	 * yields NO_CACHE with null data.
	 */
	protected void readCache(RequestObject requestObject, JsonBaseBean baseBean, GetTaskCallBack callBack)
	{
		String url = UrlConstructor.obtainUrl(requestObject);
		if (JsonFileCache.isExistData(mContext, url))
		{
			String result = JsonFileCache.extractData(mContext, url);
			int analysisResult = NetUtil.analysisJson(result, baseBean);
			if (analysisResult == 1)
			{
				TransmitData data = new TransmitData();
				data.datas = baseBean;
				if (callBack != null && data.datas != null)
					callBack.onTaskPostExecute(data, ReadDataType.CACHE);
				return;
			} else
			{
				if (callBack != null)
					callBack.onTaskPostExecute(null, ReadDataType.NO_CACHE);
			}
		}
	}

	protected void readCache(RequestObject requestObject, Class<?> jsonCls, GetTaskCallBack callBack)
	{
		String url = UrlConstructor.obtainUrl(requestObject);
		if (JsonFileCache.isExistData(mContext, url))
		{
			String result = JsonFileCache.extractData(mContext, url);
			// Only an empty cached string reports NO_CACHE. A non-empty string whose parse returns
			// null ends with no callback.
			if (!StringUtil.isEmpty(result))
			{
				TransmitData data = new TransmitData();
				data.datas = NetUtil.analysisJson(result, jsonCls);
				if (callBack != null && data.datas != null)
					callBack.onTaskPostExecute(data, ReadDataType.CACHE);
				return;
			} else
			{
				if (callBack != null)
					callBack.onTaskPostExecute(null, ReadDataType.NO_CACHE);
			}
		}
	}

	/**
	 * Returns true when the caller should serve from the cache instead of the network. Only
	 * ONLY_CACHE and a still-fresh CYCLE_NETWORK entry return true.
	 */
	protected boolean cache(String url, CacheMode cacheType)
	{
		boolean isCache = false;
		if (CacheMode.ONLY_CACHE == cacheType)
		{
			isCache = true;
		} else if (CacheMode.ONLY_NETWORK == cacheType)
		{
			isCache = false;
		} else if (CacheMode.CACHE_AND_NETWORK == cacheType)
		{
			isCache = false;
		} else if (CacheMode.CYCLE_NETWORK == cacheType)
		{
			Date curDate = DateUtil.parseDateTime(DateUtil.getCurrentDateTimeStr());
			// The current time in seconds, the same unit as the values stored in TimestampCache.
			long curT = curDate.getTime() / 1000;

			// With no cached JSON the timestamp is reset and the network is used, which starts a
			// new cycle.
			if (!JsonFileCache.isExistData(mContext, url))
			{
				TimestampCache.storeData(mContext, url, curT);
				isCache = false;
			} else
			{
				long lastT = TimestampCache.extractData(mContext, url);
				if (lastT > 0)
				{
					// Example with mCycle 15: lastT 1000 and curT 1600 give dt 600, below 900, so
					// the cache is used. At curT 1900, dt is 900, the timestamp becomes 1900 and
					// the network is used.
					long dt = curT - lastT;
					long cycleT = mCycle * 60;
					if (dt >= cycleT)
					{
						TimestampCache.storeData(mContext, url, curT);
						isCache = false;
					} else
					{
						isCache = true;
					}
				} else
				{
					// A stored timestamp of zero or less is treated as missing: it is replaced and
					// the network is used.
					TimestampCache.storeData(mContext, url, curT);
					isCache = false;
				}
			}
		}
		return isCache;
	}

	/**
	 * Chooses the source in cache(); CACHE_AND_NETWORK and ONLY_NETWORK both make cache() return
	 * false.
	 */
	public enum CacheMode
	{
		ONLY_CACHE, CACHE_AND_NETWORK, ONLY_NETWORK, CYCLE_NETWORK,
	}

	/**
	 * 从缓存中获取还是从网络上获取 NO_CACHE-没有从缓存中获取到数据 CACHE-从缓存中获取 NETWORK-从网络上获取
	 */
	public enum ReadDataType
	{
		NO_CACHE, CACHE, NETWORK,
	}

	/**
	 * 异步后台获取数据，并传回取得数据onTaskPostExecute
	 */
	public interface taskListener
	{
		/**
		 * 在异步中的执行的任务
		 * 
		 * @param tag
		 * @param datas
		 * @param transmitData
		 *            传递数据
		 */
		void onTaskDoInBackground(int tag, List<?> datas, TransmitData transmitData);

		/**
		 * 在异步任务执行完后，执行的内容
		 * 
		 * @param tag
		 * @param transmitData
		 */
		void onTaskPostExecute(int tag, TransmitData transmitData);
	}

	/**
	 * 异步后台获取数据，并通过callback传回取得数据
	 */
	public interface GetTaskCallBack
	{
		void onTaskPostExecute(TransmitData transmitData, ReadDataType readDataType);
	}

	/**
	 * 异步中执行的任务，并设置需要传递的数据
	 */
	public class TransmitData implements Parcelable
	{
		/**
		 * Holds whatever the background step produces; null means no result, and callers check the
		 * runtime type before use.
		 */
		public Object datas = null;

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeValue(datas);
		}
	}

	/**
	 * Carries one task's tag and input list into the worker thread.
	 */
	private class TagRunnable implements Runnable
	{
		List<?> mDatas = null;
		int mTag;

		public TagRunnable(int tag, List<?> datas)
		{
			mTag = tag;
			mDatas = datas;
		}

		@Override
		public void run()
		{
			// A fresh TransmitData per run is filled by onTaskDoInBackground, so the post step
			// sees whatever the background step put in datas.
			TransmitData data = new TransmitData();
			if (mListener != null)
				mListener.onTaskDoInBackground(mTag, mDatas, data);

			// The message is sent even when no listener is set, so the handler still closes the
			// progress dialog.
			Message message = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt(TAG_INDEX, mTag);
			bundle.putParcelable(TAG_TRANSMITDATA, data); // 可以传递参数
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	public void setExceptionListener(ExceptionListener exceptionListener)
	{
		mExceptionListener = exceptionListener;
	}

	public interface ExceptionListener
	{
		/**
		 * JSON解析异常
		 */
		public void onJsonFault();

		/**
		 * 连接异常
		 */
		public void onConnectFault();
	}

	class MyGetTaskCallBack implements GetTaskCallBack
	{
		GetTaskCallBack callBack;

		public MyGetTaskCallBack(GetTaskCallBack callBack)
		{
			this.callBack = callBack;
		}

		@Override
		public void onTaskPostExecute(TransmitData transmitData, ReadDataType readDataType)
		{
			// activity已经被销毁时不再回调
			BaseActvity baseActvity = (BaseActvity) mContext;
			// The cast holds because setGetTaskCallBack creates this wrapper only when mContext is
			// a BaseActvity. When isDestroy() is true, the result is dropped.
			if (baseActvity.isDestroy())
			{
			} else
			{
				callBack.onTaskPostExecute(transmitData, readDataType);
			}
		}
	}
}
