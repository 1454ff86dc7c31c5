/*
 * Uploads an image as the multipart field "file" through HttpClientBase.postFileAsyn, sending the
 * current token, the given command and any extra form values. On success it notifies the listener
 * passed to the constructor; on failure it only shows a toast.
 */
package com.obdebex.apputil;

import android.content.Context;

import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.utils.network.HttpClientBase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 头像上传：以参数file上传图片，成功时回调UploadSuccessListen
 */
public class UploadHeadImgReader {

	/**
	 * May be null, in which case a successful upload is silent.
	 */
	private UploadSuccessListen listen;

	public UploadHeadImgReader(UploadSuccessListen listen) {
		this.listen = listen;
	}

	/**
	 * 上传员工本人头像
	 */
	public void uploadBeautPhoto(Context context, File file, int command) {
		// An empty map sends the file with no extra form parameters.
		uploadPhoto(context, file, new HashMap<String, Object>(), command);
	}

	/**
	 * 上传头像，dataMap为随图片提交的参数
	 */
	public void uploadPhoto(Context context, File file, Map<String, Object> dataMap, int command) {
		HttpClientBase.postFileAsyn(context, AppContext.getContext().getToken(), command, dataMap, "file", file,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						if (listen != null) {
							listen.onSuccess();
						}
					}

					@Override
					public void doFail(String result) {
						AppToast.show("上传头像失败");
					}
				});
	}

	public interface UploadSuccessListen {
		public void onSuccess();
	}
}
