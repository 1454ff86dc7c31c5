/*
 * Polls ServiceStandIn's recorded requests from the test thread while advancing the main looper in
 * 20 ms steps. Replies handled off the main thread and messages posted with a delay both get to
 * run before assertions read the screen.
 */
package com.obdebex.stock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.SPApplication;
import com.obdebex.TestSupport;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.ServiceStandIn;

/** Test helpers of the stock area: login, waiting for the stand-in's answer, texts shown. */
final class Ui {
	static void login(String userJson) throws Exception {
		TestSupport.startStandIn();
		TestSupport.login(userJson);
		// The static pick list outlives a test, so every login empties it.
		SPApplication.priceInfoVOs.clear();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 150 rounds of a 20 ms sleep plus 20 ms of looper time, about 3 seconds each way.
		// It returns quietly on timeout, and always ends with one idle that runs what is already
		// queued.
		for (int i = 0; i < 150 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // delayed loads too
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app has sent command cmd n times, then for its answer to be handled. */
	static String sent(final int cmd, final int n) throws Exception {
		// A timeout fails nothing here; get(n - 1) below then throws IndexOutOfBoundsException.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ServiceStandIn.requests(cmd).size() >= n;
			}
		});
		// About 300 ms more lets the reply be shown; n counts from 1, so n = 3 returns the third
		// request.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return String.valueOf(ServiceStandIn.requests(cmd).get(n - 1));
	}

	/** Texts of a view tree, rows of list views included. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		// A ListView's own children are skipped; every adapter row, headers included, is built
		// with getView, so rows never laid out are read too.
		if (v instanceof ListView) {
			ListAdapter a = ((ListView) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				View row = a.getView(i, null, (ListView) v);
				if (row != null) sb.append(texts(row));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Taps the first photo slot of grid, chooses 手机相册 and hands back a small picture file as the gallery does. */
	static void pickPhoto(Activity a, AdapterView<?> grid) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
				Manifest.permission.CAMERA);
		grid.getAdapter().getView(0, null, grid).findViewById(com.obdebex.R.id.item_filedetail_bg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		
		// A small temp file of fixed bytes is returned as the picked picture's file Uri.
		File photo = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		}
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}
}
