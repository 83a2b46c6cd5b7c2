/*
 * Posts form fields and files through the SSL helper on the worker thread and passes a successful
 * JsonBaseBean to the stored callback. Both doTask overloads pack url, params, files and baseBean
 * into a list in that order, and onTaskDoInBackground reads them back by index. The overloads
 * differ only in how the progress dialog is chosen. Results whose response type is not success go
 * to resultRemind; the callback receives ReadDataType.NETWORK.
 */
package org.elnetra.utils.task;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.NetUtil;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;
import org.elnetra.utils.ssl.NetSSLUtil;

public class UploadPostTask extends SimpleTask implements SimpleTask.taskListener
{

	private static final String TAG = UploadPostTask.class.getSimpleName();

	public UploadPostTask(Context context)
	{
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskDoInBackground(int tag, List<?> datas, TransmitData transmitData)
	{
		// Indexes 0 to 3 must match the order in which the doTask overloads add items; any other
		// order fails here with a ClassCastException.
		String url = (String) datas.get(0);
		Map<String, String> map = (Map<String, String>) datas.get(1);
		RequestObject requestObject = new RequestObject(mContext, url, map);
		// The request object built from url and map is signed before the post, while the post
		// itself is given url and map directly.
		UrlConstructor.SignToPost(requestObject);
		transmitData.datas = NetSSLUtil.postAndFile(mContext, url, map, (Map<String, File>) datas.get(2), (JsonBaseBean) datas.get(3));
	}

	@Override
	public void onTaskPostExecute(int tag, TransmitData transmitData)
	{
		if (transmitData.datas == null)
		{
			ToastUtil.toast2_bottom(mContext, "获取空数据");
		} else if (transmitData.datas instanceof JsonBaseBean)
		{
			JsonBaseBean baseBean = ((JsonBaseBean) transmitData.datas);
			if (baseBean.getResponseType() != JsonBaseBean.RESPONSE_TYPE_SUCCEED)
			{
				resultRemind(baseBean);
			} else
			{
				// When the context was a BaseActvity, the stored callback is the wrapper that
				// skips destroyed activities.
				if (!isCallBackNull())
					getGetTaskCallBack().onTaskPostExecute(transmitData, ReadDataType.NETWORK);
			}
		}
	}

	/**
	 * 数据返回在{@link #onTaskPostExecute(int, TransmitData)} 方法中 系统弹出进度条progressDialog
	 * 
	 * @param url
	 * @param params
	 * @param files
	 * @param baseBean
	 * @param progressDialogMsg
	 *            进度条提示，若为空，则不显示进度条
	 * @param callBack
	 */
	public void doTask(String url, Map<String, String> params, Map<String, File> files, JsonBaseBean baseBean, String progressDialogMsg, GetTaskCallBack callBack)
	{
		// With no network only a toast is shown: the callback is not called and no thread starts.
		if (!NetUtil.hasNetwork(mContext))
		{
			ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
		} else
		{
			Log.d(TAG, url);
			setGetTaskCallBack(callBack);
			List<Object> list = new ArrayList<Object>(3);
			list.add(url);
			list.add(params);
			list.add(files);
			list.add(baseBean);
			doTask(0, list, progressDialogMsg, this);
		}
	}

	/**
	 * 数据返回在{@link #onTaskPostExecute(int, TransmitData)} 方法中
	 * 
	 * @param url
	 * @param params
	 * @param files
	 * @param baseBean
	 * @param isShowProgress
	 * @param callBack
	 */
	public void doTask(String url, Map<String, String> params, Map<String, File> files, JsonBaseBean baseBean, boolean isShowProgress, GetTaskCallBack callBack)
	{
		// Same as the message overload, except that a boolean picks the dialog, which then shows
		// an empty message.
		if (!NetUtil.hasNetwork(mContext))
		{
			ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
		} else
		{
			setGetTaskCallBack(callBack);
			List<Object> list = new ArrayList<Object>(3);
			list.add(url);
			list.add(params);
			list.add(files);
			list.add(baseBean);
			doTask(0, list, isShowProgress, this);
		}
	}
}
