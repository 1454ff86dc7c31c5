/*
 * Sends a request to the shop-service host and turns the JSON reply into a success flag, an error
 * message and a result string that callers read after init returns. There are two request styles.
 * init(String) sends a prepared query and reads a numeric msgType. init(int, Map) builds a command
 * request from token headers plus an encoded data map, and decodes the reply before reading a
 * boolean flag. Each call overwrites reqResult and flag, and getSystemTime reads sysdate from
 * whatever reqResult the last call left.
 */
package com.obdebex.reader.base;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.http.HttpTool;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderBase implements Reader {

	public String postUrl = "http://m.shop-service.example//Appointment/deal.do";
	public String reqResult;
	public String errorMsg;
	public Integer flag_2;
	public Boolean flag;
	public String result;

	public ReaderBase() {

	}

	public ReaderBase(String url) {
		// The path is appended to the host prefix, so "Appointment/deal.do" targets that path on
		// the same host; setName applies the same rule after construction.
		postUrl = "http://m.shop-service.example/" + url;
	}

	public Boolean getErrorCode() {
		return flag;
	}

	public String getErrorMsg() {
		return (errorMsg == null) ? "" : errorMsg;
	}

	public void init(int command) throws Exception {
		init(command, null);
	}

	public void init(String url) throws Exception {
		reqResult = HttpTool.getString(postUrl, url);

		if (StringUtil.isBlank(reqResult))
			throw new Exception("result is null");

		try {
			JSONObject jsonObject = new JSONObject(reqResult);

			flag_2 = jsonObject.getInt("msgType");
			// Success means msgType 0; any other value, such as 1, leaves flag false and reads the
			// message field.
			flag = (flag_2 == 0);
			if (flag == null || !flag.booleanValue()) {
				errorMsg = jsonObject.getString("message");
			} 
		} catch (JSONException e) {
			throw new Exception("result is not JSONObject");
		}
	}

	public void init(int command, final Map<String, String> map)
			throws Exception {

		String data = "";
		if (null != map) {
			Gson gson = new Gson();
			String minstr = gson.toJson(map);
			// A null map leaves data empty, so the request still carries an empty datamap
			// parameter.
			data = AppHelper.base64Encode(minstr);
		}
		
		Map<String, String> conmmonMap = AppUtil.makeTokenHead();
		conmmonMap.put("command", String.valueOf(command));
		conmmonMap.put("datamap", URLEncoder.encode(data, "utf-8"));

		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (java.util.Map.Entry<String, String> set : conmmonMap.entrySet()) {
			if (i > 0) {
				sb.append("&");
			}
			i++;
			sb.append(set.getKey()).append("=").append(set.getValue());

		}
		reqResult = HttpTool.getString(postUrl, sb.toString());

		if (TextUtils.isEmpty(reqResult)) {
			throw new Exception("result is null");
		}
		try {

			// The reply is decoded before parsing, so afterwards reqResult holds the decoded text,
			// which getSystemTime later parses.
			reqResult = AppHelper.base64Decode(reqResult);

			JSONObject jsonObject = new JSONObject(reqResult);

			flag = jsonObject.getBoolean("flag");

			if (flag == null || !flag.booleanValue()) {
				errorMsg = jsonObject.getString("message");
			} else {
				result = jsonObject.getString("result");
			}
		} catch (JSONException e) {
			throw new Exception("result is not JSONObject");
		}
	}

	private JSONArray getJSONArray(JSONObject obj, String key) {
		try {
			return obj.getJSONArray(key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setName(String url) {
		postUrl = "http://m.shop-service.example/" + url;
	}

	public String getSystemTime() {

		try {
			JSONObject obj = new JSONObject(reqResult);
			return obj.optString("sysdate");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
