/*
 * Collects a hand-drawn signature and writes it to a PNG file. A SignView placed in the layout
 * frame records every touch into one shared Path. The clear button resets that path. The confirm
 * button replays the same path with the same paint onto a white bitmap sized to the view, saves
 * it, sets result 6171 and finishes.
 */
package com.obdebex.activity.job.cashier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.ui.activity.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 客户签名：手写后存为外部存储 ZMSign/sign.png，返回6171由账单详情上传
 */
public class SignAcitivity extends BaseActivity {

	/**
	 * Holds the path and paint that onClick reads directly when clearing or saving, so the saved
	 * image matches what was drawn on screen.
	 */
	private SignView signView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sign;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("客户签名");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_sign_clear).setOnClickListener(this);
		findViewById(R.id.id_sign_confirm).setOnClickListener(this);
		signView = new SignView(this);
		((FrameLayout) findViewById(R.id.id_sign_layout)).addView(signView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_sign_clear:
			// Resetting also makes isEmpty true, so a later confirm shows the prompt instead of
			// saving.
			signView.path.reset();
			signView.invalidate();
			break;
		case R.id.id_sign_confirm:
			// An untouched view has an empty path, and saving it would only produce a blank white
			// image.
			if (signView.path.isEmpty()) {
				AppToast.show("请签名");
				return;
			}
			try {
				File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/ZMSign");
				dir.mkdirs();
				// The bitmap matches the view's current size, so strokes keep the coordinates they
				// were drawn at. A zero width or height makes createBitmap throw, and the catch
				// turns that into the failure toast.
				Bitmap bitmap = Bitmap.createBitmap(signView.getWidth(), signView.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				// ARGB_8888 starts transparent, so it is filled white first; without this the
				// black strokes would sit on a transparent PNG.
				canvas.drawColor(Color.WHITE);
				canvas.drawPath(signView.path, signView.paint);
				// The file name is fixed, so each confirm overwrites the previous signature.
				FileOutputStream out = new FileOutputStream(new File(dir, "sign.png"));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// The result is set only after the file is written; any exception skips it and the
				// screen stays open.
				setResult(6171);
				finish();
			} catch (Exception e) {
				AppToast.show("保存签名失败" + e.getMessage());
			}
			break;
		}
	}

	/** 手写板 */
	private static class SignView extends View {
		final Path path = new Path();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		SignView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// ACTION_DOWN starts a new stroke at the touch point. Every other action, including
			// move and up, extends the current stroke with a straight segment, so lifting and
			// pressing again adds a separate stroke to the same path.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else {
				path.lineTo(event.getX(), event.getY());
			}
			invalidate();
			// Returning true claims the gesture so that the later move and up events keep
			// arriving.
			return true;
		}
	}
}
