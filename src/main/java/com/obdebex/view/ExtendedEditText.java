/*
 * An EditText that records every TextWatcher added through addTextChangedListener, so
 * clearTextChangedListeners can detach them all at once. removeTextChangedListener keeps that
 * record in step with the real listener set.
 */
package com.obdebex.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 可一次移除全部TextWatcher的EditText（列表行复用时先清掉上一行的监听）
 */
public class ExtendedEditText extends EditText {

	private List<TextWatcher> mListeners;

	public ExtendedEditText(Context context) {
		super(context);
	}

	public ExtendedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		// The list is created lazily, so remove and clear skip it when nothing has been added yet.
		if (mListeners == null) {
			mListeners = new ArrayList<TextWatcher>();
		}
		mListeners.add(watcher);
		super.addTextChangedListener(watcher);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		if (mListeners != null) {
			mListeners.remove(watcher);
		}
		super.removeTextChangedListener(watcher);
	}

	public void clearTextChangedListeners() {
		if (mListeners != null) {
			for (TextWatcher watcher : mListeners) {
				// This calls the superclass directly instead of the overridden remove, which would
				// change mListeners during the loop and throw ConcurrentModificationException.
				super.removeTextChangedListener(watcher);
			}
			mListeners.clear();
		}
	}
}
