package com.obdebex.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdebex.TestSupport;
import com.obdebex.activity.BeauticianMainActivity;
import com.obdebex.activity.today.Lists;

import org.robolectric.Robolectric;

/** The main screen as the login opens it, and views found by their text, for the main-screen tests. */
final class Tabs {

	private Tabs() {
	}

	/** Logs the user in and opens the main screen as LoginByCodeActivity does. */
	static BeauticianMainActivity open(String user) throws Exception {
		TestSupport.login(user);
		return Robolectric.buildActivity(BeauticianMainActivity.class).setup().get();
	}

	/** The view under root that shows text itself, or null. */
	static View text(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = text(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/** The grid or list row that holds text (the row itself, as the user taps it). */
	static View item(ViewGroup grid, String text) {
		for (int i = 0; i < grid.getChildCount(); i++)
			if (Lists.texts(grid.getChildAt(i)).contains(text + "|"))
				return grid.getChildAt(i);
		return null;
	}

	/** The view of the main screen's tab fragment of that class. */
	static View tab(BeauticianMainActivity main, Class<?> fragment) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
			if (fragment.isInstance(f))
				return f.getView();
		return null;
	}

	static String next(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
