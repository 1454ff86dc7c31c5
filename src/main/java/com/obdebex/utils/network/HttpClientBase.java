/*
 * Sends command-based requests to one fixed endpoint and turns the server's JSON envelope into
 * calls on a caller-supplied ResultCallback. postAsyn serialises token, command, data map and app
 * metadata into one JSON body and hands it to HttpClient.postAsyn. postFileAsyn sends the same
 * fields plus one file as form parameters through AsyncHttpClient. Both first run initLogonContext
 * when the session id is blank, then read the token from AppContext, and both treat a response as
 * success only when its flag field is true. downloadFile separately fetches a PNG or JPEG image
 * and writes it to a file re-encoded as JPEG.
 */
package com.obdebex.utils.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.okhttp.Request;
import com.obdebex.LoginActivity;
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.DeviceUtils;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.GlobalConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class  HttpClientBase {
	private static final String URL = "http://m.service.example/deal.do";

	/**
	 * Receives the outcome of one request. On a parsed response, message and sysdate are set
	 * before doSuccess or doFail runs, so they can be read inside those methods; on transport,
	 * empty-body or parse errors they keep whatever value they held before.
	 */
	public static abstract class ResultCallback {
		public abstract void doFail(String result);
		public abstract void doSuccess(String result);

		private String message;
		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
		private String sysdate;
		public String getSysdate() {
			return sysdate;
		}
		public void setSysdate(String sysdate) {
			this.sysdate = sysdate;
		}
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
	 * @param sessionId 会话标识，为空时从配置恢复登录上下文
	 * @param command 命令
	 * @param dataMap  字典参数
	 * @param callback 返回结果处理 参数 resultCallback
	 * */
	public static void postAsyn(final Context context, String sessionId,final int command,Map<String, Object> dataMap,final ResultCallback callback) {
		// A blank sessionId is the only signal to restore the login context from preferences
		// before the token is read; a non-blank value is not itself sent in the request.
		if(StringUtil.isBlank(sessionId))
		   initLogonContext(context);
		
		String token = AppContext.getContext().getToken();
			
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("command", String.valueOf(command));
		params.put("datamap",dataMap);
		params.put("apptype", "0");
		params.put("appversion", GlobalConstant.VERSION);
		
		  // The IMEI is sent as appid only below SDK level 23 (M); from M on the key is left out,
		  // while postFileAsyn sends it on every level.
		  if(DeviceUtils.getDeviceSDK() < Build.VERSION_CODES.M){	
			 params.put("appid", DeviceUtils.getIMEI(context));
		   }
		
		// The whole parameter map, including the nested dataMap, becomes a single JSON string used
		// as the request body.
		HttpClient.postAsyn(URL, new Gson().toJson(params),new HttpClient.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// Transport failure: the user sees a toast, and the callback gets the request's
				// string form rather than the exception message.
				AppToast.show("网络或服务端连接失败，请重试或联系客服");
				callback.doFail(request.toString());
				Log.i("onError", request.toString());
				System.out.println(e);

			}

			@Override
			public void onResponse(String content) {

				// A null or empty body counts as failure, and content is passed through as is, so
				// doFail may receive null.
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
						
						// A missing key, or a flag that is neither a boolean nor the text
						// true/false, throws JSONException and goes to the catch below before
						// either setter has run.
						flag = jsonObject.getBoolean("flag");
						message =jsonObject.getString("message");
						sysdate = jsonObject.getString("sysdate");
						result = jsonObject.getString("result");
						
						// Set before doSuccess/doFail so the callback can read the server message
						// and time from inside them.
						callback.setMessage(message);
						callback.setSysdate(sysdate);
						
						
						if (flag == true) {
							callback.doSuccess(result);
						} else {
							// doFail always runs first with the server message; the dialog or
							// toast follows.
							callback.doFail(message);
							// "001": the account has been logged in on another device
							if(message.equals("001")){
								final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
								builder.setTitle("提示").setMessage("您的账号在别的手机登录了，请重新登录后再使用！").setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,	int which) {
												// The cast means context must be an Activity of this
												// app; the stored context is cleared before
												// LoginActivity starts and the current activity
												// finishes.
												Activity activity = (Activity) context;
									            SPApplication app = (SPApplication)activity.getApplication();
									            app.clearContext();
												
												Intent intent = new Intent(context, LoginActivity.class);
											    activity.startActivity(intent);
											    activity.finish();
											}
										}).create();
                                builder.show();
							}else{
								AppToast.show(message);
							}

							Log.i("BaseHttpClient", command + "错误信息提示:" + message);
						}

					} catch (JSONException e) 
					{
						// A malformed envelope is reported to the callback with the raw body, plus
						// a toast.
						e.printStackTrace();
						Log.i("BaseHttpClient", "JSONObject解析错误");
						callback.doFail(content);
						AppToast.show("网络或服务端连接失败，请重试或联系客服");

					}

			}
		});

	}
	
	/**
	 * AsyncClient异步POST访问数据
	 * @param context 上下文
	 * @param sessionId 会话标识，为空时从配置恢复登录上下文
	 * @param command 命令
	 * @param dataMap  字典数据
	 * @param dataType 上传文件的参数名
	 * @param file  上传文件
	 * @param callback 返回结果处理 参数 resultCallback
	 * */
	public static void postFileAsyn(final Context context, String sessionId, final int command, Map<String, Object> dataMap, String dataType,File file, final ResultCallback callback) {
		// Same blank-session handling as postAsyn.
		if(StringUtil.isBlank(sessionId))
		   initLogonContext(context);
		
    	String token = AppContext.getContext().getToken();

		AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
		// 封装参数列表
		RequestParams params = new RequestParams();
		// Putting a File throws FileNotFoundException when it cannot be found; the request is then
		// never sent and doFail gets the exception message, or "null" through String.valueOf.
		try {
			params.put("token", token);
			params.put("command", String.valueOf(command));
			// The data map is form-encoded by RequestParams, not turned into a JSON string as in
			// postAsyn.
			params.put("datamap", dataMap);
			params.put("apptype", "0");
			params.put("appversion", GlobalConstant.VERSION);
			params.put(dataType, file);
			params.put("appid", DeviceUtils.getIMEI(context));

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			callback.doFail(String.valueOf(e1.getMessage()));
			return;
		}
		// 异步进行文件上传处理
		client.post(context,URL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {

				// String.valueOf turns a null body into the text "null" for doFail and the log.
				if (response == null || response.equals("")) {
					AppToast.show("返回数据为空或数据解析错误");
					callback.doFail(String.valueOf(response));
					Log.i("onSuccess", String.valueOf(response));
				}

				else
					try {

						JSONObject jsonObject = new JSONObject(response);
						boolean flag;
						String message;
						String sysdate;
						String result;
						
						// Same envelope parsing as postAsyn, except that a JSONException here
						// calls doFail with the raw body but shows no toast.
						flag = jsonObject.getBoolean("flag");
						message =jsonObject.getString("message");
						sysdate = jsonObject.getString("sysdate");
						result = jsonObject.getString("result");
						
						callback.setMessage(message);
						callback.setSysdate(sysdate);

						if (flag == true) {
							callback.doSuccess(result);
						} else {
							callback.doFail(message);
							// "001": the account has been logged in on another device
							if(message.equals("001")){
								final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
								builder.setTitle("提示").setMessage("您的账号在别的手机登录了，请重新登录后再使用！").setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,	int which) {
												Activity activity = (Activity) context;
									            SPApplication app = (SPApplication)activity.getApplication();
									            app.clearContext();
												Intent intent = new Intent(context, LoginActivity.class);
											    activity.startActivity(intent);
											    activity.finish();
											}
										}).create();
                                builder.show();
							}else{
								AppToast.show(message);
							}	
							Log.i("BaseHttpClient", command + "错误信息提示:" + message);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("BaseHttpClient", "JSONObject解析错误");
						callback.doFail(response);
					}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable e) {
				// HTTP error statuses and network errors both land here; the callback gets the
				// throwable's message, not the response body.
				AppToast.show("网络或服务端连接失败，请重试或联系客服");
				callback.doFail(String.valueOf(e.getMessage()));
				Log.i("onFailure", String.valueOf(e.getMessage()));

			}

		});
     
		        
	}
	/**
	 * 下载文件
	 * @param url  文件下载路径
	 * @param filePath  文件保存路径
	 * */
    public static void downloadFile(String url,final String filePath) throws Exception {
    	// Returns at once; the download and file write happen later in the handler callbacks, and
    	// the caller is told of neither outcome beyond log lines.
    	AsyncHttpClient client = new AsyncHttpClient();
    	// Responses whose Content-Type is not in this list are rejected by the handler and reach
    	// onFailure.
    	String[] allowedTypes = new String[] {"image/png", "image/jpeg"};
    	client.get(url, new BinaryHttpResponseHandler(allowedTypes) {
         
          @Override
          public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
              Log.e("binaryData:", "共下载了："+binaryData.length);
              // decodeByteArray returns null for bytes that are not a decodable image, which ends
              // the call with only a log line.
              Bitmap bitmap = BitmapFactory. decodeByteArray(binaryData, 0, binaryData.length);
              if (bitmap == null) {
                  Log.i("HttpClientBase.downloadFile","下载失败");
                  return;
              }
              //文件存储位置，  
              
              File file=new File(filePath);  
              //指定文件类型  
              Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;  
              OutputStream stream = null;     
              try {     
                 // An existing file is replaced; the image is re-encoded as JPEG at quality 100
                 // even when a PNG was downloaded, so any transparency is lost.
                 if(file.exists()){
                	file.delete(); 
                 }
                 file.createNewFile();  
                 stream = new FileOutputStream(file);   
                 bitmap.compress(format, 100, stream);  
                 stream.close();  
                 Log.i("HttpClientBase.downloadFile","下载成功\n"+filePath);
                } catch (IOException e) { 
                  e.printStackTrace();  
                }  
            }
         
            @Override
           public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
        	    Log.i("HttpClientBase.downloadFile","下载失败");
            }
            @Override
            public void onRetry(int retryNo) {
            // called when request is retried
            	super.onRetry(retryNo);
            }
         
         });
    }
	
	/**
	 * 初始化服务上下文，从配置文件
	 * @param context  上下文
	 * */
	private static void initLogonContext(final Context context){
		
		// Reads the saved login map from the "logonContext" preferences (mode 0, private) and
		// copies its entries onto SPApplication; context must be an Activity for the cast below.
		Map logonContext = AppHelper.getLogonContextFromShare(context.getSharedPreferences("logonContext", 0));
         if(logonContext!=null){
        	JSONObject logonMap = new JSONObject(logonContext);
     		Log.i("SplashAct Loading",
     				"Get LogonContext is loaded, entries: " + logonMap.length());
     			
     		try{
     			SPApplication app = (SPApplication)((Activity)context).getApplication();
     			
     			String hasLogon = (String) logonContext.get("hasLogon");
     			// hasLogon is copied only when present, whereas isTry and token are set even when
     			// their entries are null.
     			if (hasLogon != null) {
     				app.setHasLogon(hasLogon);
     			}
     			String isTry = (String) logonContext.get("isTry");
     			app.setIsTry(isTry);
     			
     			String userInfo = (String) logonContext.get("userInfo");
     			// userInfo must be JSON text; a malformed value throws JSONException, caught
     			// below, before the token is copied.
     			app.setUserInfo(new JSONObject(userInfo));
     			
     			String token = (String) logonContext.get("token");
     			app.setToken(token);
     			
     			String verson = (String) logonContext.get("verson");
     			
     			
     			try {
     				PackageManager manager = context.getPackageManager();
     				
     				String packageName =context.getPackageName();
     			    
     				PackageInfo info = manager.getPackageInfo(packageName, 0);
     				String versionName = info.versionName;
     				
     				String savedAppVerson = app.getPassword();
     			}catch (PackageManager.NameNotFoundException e) {
     				e.printStackTrace();
     			}	
     			
     		}catch (JSONException e) {
     			e.printStackTrace();
     		}

         }else{
     		Log.i("SplashAct Loading",
     				"Get LogonContext is NULL!");
     	}
	}
}
