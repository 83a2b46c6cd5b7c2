/*
 * Opens a TCP socket on the worker thread, sends a fixed greeting, reads the whole reply as a
 * string and passes it to a one-argument callback. doTask checks connectivity, stores the callback
 * and runs this object as its own SimpleTask listener. The background step does not read the URL,
 * parameters or class packed into the list.
 */
package org.elnetra.utils.task;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.net.NetUtil;

public class SocketTask extends SimpleTask implements SimpleTask.taskListener
{
	private static final String TAG = NetPostSSLTask.class.getSimpleName();

	/**
	 * Typed by the nested GetTaskCallBack below, which hides SimpleTask.GetTaskCallBack within
	 * this class, so it receives only the data.
	 */
	private GetTaskCallBack mCallBack;

	public SocketTask(Context context)
	{
		super(context);
	}

	@Override
	public void onTaskDoInBackground(int tag, List<?> datas, TransmitData transmitData)
	{
		// Host and port come from system properties with built-in defaults.
		String host = System.getProperty("elnetra.socket.host", "203.0.113.10");
		int port = Integer.getInteger("elnetra.socket.port", 9011);
		try
		{
			Socket client = new Socket(host, port);

			Writer writer = new OutputStreamWriter(client.getOutputStream());
			writer.write("android-1");
			writer.flush();

			InputStream input = client.getInputStream();

			byte[] bytes = new byte[1024];
			int len;
			StringBuilder sb = new StringBuilder();
			// Reads until the server closes the stream, decoding each chunk of up to 1024 bytes
			// with the platform charset.
			while ((len = input.read(bytes)) != -1)
			{
				sb.append(new String(bytes, 0, len));
			}
			transmitData.datas = sb.toString();
			writer.close();
			client.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onTaskPostExecute(int tag, TransmitData transmitData)
	{
		if (transmitData.datas == null)
		{
			ToastUtil.toast2_bottom(mContext, "数据解析异常");
		} else
		{
			if (mCallBack != null)
			{
				mCallBack.onTaskPostExecute(transmitData);
			}
		}
	}

	public void doTask(GetTaskCallBack callBack)
	{
		// Passes an empty URL and no parameters, which the socket step ignores, and shows no
		// progress dialog.
		doTask("", null, null, false, callBack);
	}

	public void doTask(String url, List<NameValuePair> parms, Class<?> jsonCls, boolean isShowProgress, GetTaskCallBack callBack)
	{
		if (mContext == null)
			return;
		if (!NetUtil.hasNetwork(mContext))
		{
			ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
		} else
		{
			mCallBack = callBack;
			List<Object> list = new ArrayList<Object>(3);
			list.add(url);
			list.add(parms);
			list.add(jsonCls);
			doTask(0, list, isShowProgress, this);
		}
	}

	public interface GetTaskCallBack
	{
		void onTaskPostExecute(TransmitData transmitData);
	}
}
