/*
 * Runs OkHttp requests asynchronously and reports every outcome on the main thread through a
 * ResultCallback. postAsyn sends a JSON body, and UploadDelegate sends a multipart form; both go
 * through deliver on one lazily created shared client. deliver posts onBefore, then either
 * onResponse or onError, each followed by onAfter.
 */
package com.obdebex.utils.network;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * OkHttp上的异步请求，结果在主线程回调。
 */
public class HttpClient {

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private static HttpClient mInstance;
	private final OkHttpClient mOkHttpClient;
	/**
	 * Handler on the main looper; every callback reaches the UI thread through it.
	 */
	private final Handler mDelivery;
	private final UploadDelegate mUploadDelegate = new UploadDelegate();

	private HttpClient() {
		mOkHttpClient = new OkHttpClient();
		mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
		mOkHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
		mDelivery = new Handler(Looper.getMainLooper());
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized HttpClient getInstance() {
		if (mInstance == null) {
			mInstance = new HttpClient();
		}
		return mInstance;
	}

	/**
	 * 以JSON为请求体异步POST
	 */
	public static void postAsyn(String url, String json, ResultCallback<String> callback) {
		Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
		getInstance().deliver(request, callback);
	}

	public static UploadDelegate getUploadDelegate() {
		return getInstance().mUploadDelegate;
	}

	private void deliver(final Request request, final ResultCallback<String> callback) {
		// onBefore is posted before the call is enqueued, so on the main queue it runs ahead of
		// the result callbacks posted later.
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onBefore(request);
			}
		});
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Request req, final IOException e) {
				mDelivery.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(req, e);
						callback.onAfter();
					}
				});
			}

			@Override
			public void onResponse(Response response) {
				String body;
				try {
					// A non-2xx status is turned into an IOException and routed through onFailure,
					// so callers see it in onError. For example, status 404 arrives with the
					// message "HTTP 404".
					if (!response.isSuccessful()) {
						// The body is closed here because it is never read on this path.
						response.body().close();
						throw new IOException("HTTP " + response.code());
					}
					body = response.body().string();
				} catch (final IOException e) {
					onFailure(request, e);
					return;
				}
				// The body is read on the background thread; only the resulting string is handed
				// to the main thread.
				final String content = body;
				mDelivery.post(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(content);
						callback.onAfter();
					}
				});
			}
		});
	}

	/**
	 * 上传文件：multipart表单，文件加上普通参数
	 */
	public class UploadDelegate {
		/**
		 * Uses the shared client through deliver. Form fields go first, then the file part with
		 * its file name and a generic binary type. The tag is attached to the request.
		 */
		public void postAsyn(String url, String fileKey, File file, Param[] params,
				ResultCallback<String> callback, Object tag) {
			MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
			if (params != null) {
				for (Param param : params) {
					// A null value is sent as an empty field.
					builder.addFormDataPart(param.key, param.value == null ? "" : param.value);
				}
			}
			builder.addFormDataPart(fileKey, file.getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), file));
			Request request = new Request.Builder().url(url).post(builder.build()).tag(tag).build();
			deliver(request, callback);
		}
	}

	public static class Param {
		String key;
		String value;

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	/**
	 * onBefore and onAfter are optional hooks; onAfter runs after both success and error.
	 */
	public static abstract class ResultCallback<T> {
		public void onBefore(Request request) {
		}

		public void onAfter() {
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
