package com.obdebex.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obdebex.R;
import com.obdebex.apputil.toast.AppToast;

import java.io.InputStream;

/**
 * 扫描二维码。相机取景是设备的事，这里用一张图片（相册选取）代替取景画面，
 * 由 com.google.zxing:core 解码，解码结果以 "qr_scan_result" 返回（RESULT_OK）。
 */
public class CaptureActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_IMAGE = 11101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.head_title)).setText("扫一扫");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_capture_album).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.navBack) {
			finish();
		} else if (v.getId() == R.id.id_capture_album) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) return;
		String text = null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			text = decode(pixels, bitmap.getWidth(), bitmap.getHeight());
		} catch (Exception e) {
			text = null;
		}
		if (text == null) {
			AppToast.show("未识别到二维码");
			return;
		}
		Intent result = new Intent();
		result.putExtra("qr_scan_result", text);
		setResult(RESULT_OK, result);
		finish();
	}

	/** 解码一幅图像（ARGB像素）中的二维码，识别不到返回null */
	public static String decode(int[] pixels, int width, int height) {
		try {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new MultiFormatReader().decode(bitmap).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
