package com.obdebex.stock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdebex.SPApplication;
import com.obdebex.TestSupport;

import java.util.concurrent.Callable;

import standin.ServiceStandIn;

/** Test helpers of the stock area: login, waiting for the stand-in's answer, texts shown. */
final class Ui {
	static void login(String userJson) throws Exception {
		TestSupport.startStandIn();
		TestSupport.login(userJson);
		SPApplication.priceInfoVOs.clear();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app has sent command cmd n times, then for its answer to be handled. */
	static String sent(final int cmd, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ServiceStandIn.requests(cmd).size() >= n;
			}
		});
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return String.valueOf(ServiceStandIn.requests(cmd).get(n - 1));
	}

	/** Texts of a view tree, rows of list views included. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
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
}
