package org.elnetra.utils.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的Json数据。The server answers with a root object
 * {"code": int, "datas": object or array, "more": {"page_total": int}, "error": "text", "msg": "text"}.
 * The response type tells how the request went (set by NetUtil and the tasks); the code tells the
 * business result (200 = ok).
 */
public class JsonBaseBean {

	/** 取得Json数据 */
	public static final int RESPONSE_TYPE_SUCCEED = 1;
	/** 返回的不是Json */
	public static final int RESPONSE_TYPE_NOT_JSON = 2;
	/** 连接异常 */
	public static final int RESPONSE_TYPE_CONNECT_FAULT = 3;

	private int responseType;
	private JSONObject jsonData = new JSONObject();
	private int ret;
	private String error = "";
	private String msg = "";

	public JsonBaseBean() {
	}

	/**
	 * 解析Json文本。A top-level array has no code; it is kept as the root's "datas". Text that does
	 * not parse gives an empty root, code 0 and the error "数据解析异常".
	 */
	public void analysisJson(String json) {
		try {
			String text = json.trim();
			if (text.startsWith("[")) {
				jsonData = new JSONObject();
				jsonData.put("datas", new JSONArray(text));
			} else {
				jsonData = new JSONObject(text);
			}
			ret = jsonData.optInt("code");
			error = jsonData.isNull("error") ? "" : jsonData.optString("error");
			msg = jsonData.isNull("msg") ? "" : jsonData.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			jsonData = new JSONObject();
			ret = 0;
			error = "数据解析异常";
			msg = "";
		}
	}

	/** 根对象，数据在"datas"，分页在"more" */
	public JSONObject getJsonData() {
		return jsonData;
	}

	/** 返回码 code，200为成功 */
	public int getRet() {
		return ret;
	}

	/** 错误信息，没有时为"" */
	public String getError() {
		return error;
	}

	/** 提示信息，没有时为"" */
	public String getMsg() {
		return msg;
	}

	public int getResponseType() {
		return responseType;
	}

	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	/**
	 * 把addJSONArray的每一项追加到tagJSONArray末尾(就地修改)，返回tagJSONArray
	 */
	public static JSONArray addListJSONArray(JSONArray tagJSONArray, JSONArray addJSONArray) {
		for (int i = 0; i < addJSONArray.length(); i++) {
			tagJSONArray.put(addJSONArray.opt(i));
		}
		return tagJSONArray;
	}
}
