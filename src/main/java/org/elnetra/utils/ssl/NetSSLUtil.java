/*
 * Sends POST requests through NetUtil's client. They are either URL-encoded forms whose Json
 * answer Gson turns into an object, or multipart uploads whose Json fills a JsonBaseBean. Both ask
 * for gzip and share execute, which returns the body of a 200 answer and null for any other
 * status. They also share isJson, a quick test of the first and last characters. Network failures
 * are logged and turned into null or a response type rather than thrown.
 */
package org.elnetra.utils.ssl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.GetHttpClientException;
import org.elnetra.utils.net.NetUtil;

/**
 * 表单POST和文件上传。Both run on NetUtil's shared client, whose https scheme checks certificates
 * against the platform trust store.
 */
public class NetSSLUtil {
	private static final String TAG = NetSSLUtil.class.getSimpleName();
	/**
	 * Text fields go out as text/plain with UTF-8, so non-ASCII values keep their bytes.
	 */
	private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", Consts.UTF_8);

	/**
	 * POST表单(UTF-8)，返回的Json用Gson解析成cls；状态不是200、不是Json或连接失败时返回null
	 */
	public static Object post(Context context, String url, List<NameValuePair> params, Class<?> cls) {
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Accept-Encoding", "gzip");
			httpPost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
			String result = execute(context, httpPost);
			// A 200 answer that fails this test falls through to null, as a failed request does.
			// Gson's parse error on malformed Json is not among the caught exceptions and reaches
			// the caller.
			if (isJson(result)) {
				return new Gson().fromJson(result, cls);
			}
		} catch (GetHttpClientException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * multipart/form-data上传：params为文本字段(UTF-8)，files为文件字段(字段名 -> 文件)。Fills
	 * baseBean and returns it with RESPONSE_TYPE_SUCCEED when the body is Json; otherwise returns a
	 * new bean with NOT_JSON (blank or non-Json body) or CONNECT_FAULT (status other than 200 or a
	 * failed connection).
	 */
	public static JsonBaseBean postAndFile(Context context, String url, Map<String, String> params,
			Map<String, File> files, JsonBaseBean baseBean) {
		// Returned for every failure, so the caller's bean changes only on success; callers should
		// check the returned bean's response type.
		JsonBaseBean retBean = new JsonBaseBean();
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.setCharset(Consts.UTF_8);
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.addTextBody(entry.getKey(), entry.getValue(), TEXT_UTF8);
			}
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				// Each part's filename is the file's own name. The file is read when the request
				// is written, not here.
				builder.addBinaryBody(entry.getKey(), file, ContentType.DEFAULT_BINARY, file.getName());
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Accept-Encoding", "gzip");
			httpPost.setEntity(builder.build());
			String result = execute(context, httpPost);
			// execute gives null only for a non-200 status, and that case is reported as a
			// connection fault.
			if (result == null) {
				retBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
			} else if (isJson(result)) {
				baseBean.analysisJson(result);
				baseBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_SUCCEED);
				return baseBean;
			} else {
				retBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_NOT_JSON);
			}
		} catch (GetHttpClientException e) {
			e.printStackTrace();
			retBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
		} catch (IOException e) {
			e.printStackTrace();
			retBean.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
		}
		return retBean;
	}

	/** Returns the unzipped body of a 200 answer, or null for any other status. */
	private static String execute(Context context, HttpPost httpPost) throws GetHttpClientException, IOException {
		Log.d(TAG, httpPost.getURI().toString());
		// A non-200 body is consumed so its connection is released; a 200 body is read fully by
		// getResponseContent.
		HttpResponse response = NetUtil.getNewHttpClient(context).execute(httpPost);
		if (response.getStatusLine().getStatusCode() != 200) {
			EntityUtils.consume(response.getEntity());
			return null;
		}
		InputStream in = response.getEntity().getContent();
		Header contentEncoding = response.getFirstHeader("Content-Encoding");
		// The server may ignore Accept-Encoding, so the stream is unzipped only when the answer
		// says gzip.
		if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			in = new GZIPInputStream(in);
		}
		return NetUtil.getResponseContent(in);
	}

	/** The same test as NetUtil: the body starts with { or [ and ends with } or ]. */
	private static boolean isJson(String result) {
		// Blank or null text fails here, which also keeps charAt away from an empty string.
		if (StringUtils.isBlank(result)) {
			return false;
		}
		char sC = result.charAt(0);
		char lC = result.charAt(result.length() - 1);
		// Only the ends are checked, so "{]" passes; full parsing happens later.
		return (sC == '{' || sC == '[') && (lC == '}' || lC == ']');
	}
}
