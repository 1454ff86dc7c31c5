/*
 * Sends the same JSON command request as HttpClientBase.postAsyn but uses the caller's token as
 * given, with no login restore from preferences and no appid. The response envelope is handled the
 * same way: flag true calls doSuccess with result, otherwise doFail with message, and a "001"
 * message opens the re-login dialog. Server failures other than "001" and parse errors show no
 * toast here, unlike HttpClientBase.
 */
package com.obdebex.utils.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.obdebex.LoginActivity;
import com.obdebex.SPApplication;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.GlobalConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class  HttpClientBaseTest {
	private static final String URL = "http://m.service.example/deal.do";

	/**
	 * An interface with no message or sysdate fields, so implementations receive only the result
	 * or message string and never the server time.
	 */
	public interface ResultCallback {
		public abstract void doFail(String result);
		public abstract void doSuccess(String result);
	}
	
	/**
	 * 异步POST访问数据，不带文件上传
	 * @param context 上下文
	 * @param token 令牌
	 * @param command 命令
	 * @param callback 返回结果处理 参数 resultCallback
	 * */
	public static void postAsyn(final Context context, String token,final int command,final ResultCallback callback) {		
			// Same request with no data map.
			postAsyn(context,token, command,null, callback);
	}
	/**
	 * 异步POST访问数据，不带文件上传
	 * @param context 上下文
	 * @param token 令牌
	 * @param command 命令
	 * @param dataMap  字典参数
	 * @param callback 返回结果处理 参数 resultCallback
	 * */
	public static void postAsyn(final Context context, String token,final int command,Map<String, Object> dataMap,final ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		
		// The token goes straight into the body; no blank check or AppContext lookup happens here.
		params.put("token", token);
		params.put("command", String.valueOf(command));
		params.put("datamap",dataMap);
		params.put("apptype", "0");
		params.put("appversion", GlobalConstant.VERSION);
		
		HttpClient.postAsyn(URL, new Gson().toJson(params),new HttpClient.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				AppToast.show("网络或服务端连接失败，请重试或联系客服");
				callback.doFail(request.toString());
				Log.i("onError", request.toString());
				System.out.println(e);

			}

			@Override
			public void onResponse(String content) {

				// A null or empty body calls doFail with content as is, which may be null.
				if (content == null || content.equals("")) {
					AppToast.show("返回数据为空或数据解析错误");
					callback.doFail(content);
					Log.i("onResponse", content);
				} else
					try {
						JSONObject jsonObject = new JSONObject(content);
						boolean flag;
						String message;
						String sysdate;
						String result;
						
						// A missing key throws JSONException, which the catch below turns into
						// doFail with the raw body.
						flag = jsonObject.getBoolean("flag");
						message =jsonObject.getString("message");
						sysdate = jsonObject.getString("sysdate");
						result = jsonObject.getString("result");
						
						
						if (flag == true) {
							callback.doSuccess(result);
						} else {
							// doFail runs before the dialog, with the server message as its
							// argument.
							callback.doFail(message);
							// "001": the account has been logged in on another device
							if(message.equals("001")){
								final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
								builder.setTitle("提示").setMessage("您的账号在别的手机登录了，请重新登录后再使用！").setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,	int which) {
												// The cast means callers must pass an Activity whose
												// application is SPApplication; the stored context
												// is cleared before LoginActivity starts.
												Activity activity = (Activity) context;
									            SPApplication app = (SPApplication)activity.getApplication();
									            app.clearContext();
												
												Intent intent = new Intent(context, LoginActivity.class);
											    activity.startActivity(intent);
											    activity.finish();
											}
										}).create();
                                builder.show();
							}				

							Log.i("BaseHttpClient", command + "错误信息提示:" + message);
						}

					} catch (JSONException e) 
					{
						e.printStackTrace();
						Log.i("BaseHttpClient", "JSONObject解析错误");
						callback.doFail(content);

					}

			}
		});

	}
}
