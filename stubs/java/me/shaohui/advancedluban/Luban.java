/*
 * Replacement for the AdvancedLuban image compressor (Luban): compresses one image file on a
 * background thread. The image is decoded with an inSampleSize that brings its longer side down to
 * at most MAX_SIDE pixels, written as a JPEG into the given folder, and the new file is reported on
 * the main thread. Gear 1 (the only one the app uses) writes quality 60, any other gear 80.
 */
package me.shaohui.advancedluban;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {
	private static final int MAX_SIDE = 1280;

	private final File file;
	private final File cacheDir;
	private int gear = 3;

	private Luban(File file, File cacheDir) {
		this.file = file;
		this.cacheDir = cacheDir;
	}

	public static Luban compress(File file, File cacheDir) {
		return new Luban(file, cacheDir);
	}

	public Luban putGear(int gear) {
		this.gear = gear;
		return this;
	}

	public void launch(final OnCompressListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		listener.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File out = compress();
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onSuccess(out);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(e);
						}
					});
				}
			}
		}, "luban").start();
	}

	private File compress() throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + file);
		}
		cacheDir.mkdirs();
		File out = new File(cacheDir, "luban_" + System.currentTimeMillis() + ".jpg");
		OutputStream stream = new FileOutputStream(out);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, gear == 1 ? 60 : 80, stream);
		} finally {
			stream.close();
			bitmap.recycle();
		}
		return out;
	}
}
