/*
 * Downloads a URL to a file path on OkHttp's background thread and reports either the absolute
 * path or the error on the main thread. downloadAsyn is the entry point. sendSuccess and
 * sendFailed post to the main-looper handler, and both skip a null callback.
 */
package com.obdebex.utils.network;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * OkHttp下载：文件写到指定路径后，在主线程回调
 */
public class OKHttpClientManager {

	private static OKHttpClientManager mInstance;
	private OkHttpClient mOkHttpClient;
	private Handler mDelivery;

	private OKHttpClientManager() {
		mOkHttpClient = new OkHttpClient();
		mDelivery = new Handler(Looper.getMainLooper());
	}

	/**
	 * Private and lazily created; synchronized so only one instance exists.
	 */
	private static synchronized OKHttpClientManager getInstance() {
		if (mInstance == null) {
			mInstance = new OKHttpClientManager();
		}
		return mInstance;
	}

	/**
	 * 异步下载url到destFilePath，成功时回调文件路径
	 */
	public static void downloadAsyn(String url, final String destFilePath, final ResultCallback<String> callback) {
		final OKHttpClientManager manager = getInstance();
		final Request request = new Request.Builder().url(url).build();
		manager.mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				manager.sendFailed(request, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				// A non-success status reports failure first and then closes the body stream
				// without reading it.
				if (!response.isSuccessful()) {
					manager.sendFailed(request, new IOException("下载失败：" + response.code()), callback);
					try {
						response.body().byteStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return;
				}
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					File file = new File(destFilePath);
					// Missing parent directories are created. A bare file name has no parent, so
					// this step is skipped.
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					is = response.body().byteStream();
					// Opening the stream this way overwrites any existing file at the path.
					fos = new FileOutputStream(file);
					// Copies in 2048-byte chunks until read returns -1.
					byte[] buf = new byte[2048];
					int len;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.flush();
					// Reported after the flush. The path is absolute even when destFilePath was
					// relative.
					manager.sendSuccess(file.getAbsolutePath(), callback);
				} catch (IOException e) {
					manager.sendFailed(request, e, callback);
				} finally {
					// Both streams are closed here on success and on failure; an error while
					// closing is only printed.
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void sendFailed(final Request request, final Exception e, final ResultCallback<String> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				// A null callback means results are dropped quietly.
				if (callback != null) {
					callback.onError(request, e);
				}
			}
		});
	}

	private void sendSuccess(final String result, final ResultCallback<String> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onResponse(result);
				}
			}
		});
	}

	/**
	 * 结果回调（主线程）
	 */
	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
