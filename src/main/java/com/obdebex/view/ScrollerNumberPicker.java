/*
 * A wheel picker over a list of strings. selected is the index shown in the center row, and offset
 * is the pixel drag since the last step. Each move changes offset and steps selected whenever the
 * drag passes half a row, then reports selecting. Any other touch action zeroes offset and reports
 * endSelect. onDraw places every item from selected and offset, so code that sets data or
 * selection resets offset along with it.
 */
package com.obdebex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下拖动选择，选中项居中显示，松手后对齐到最近一项并回调endSelect
 */
public class ScrollerNumberPicker extends View {

	/** 可见行数 */
	private static final int SHOW_COUNT = 5;

	private ArrayList<String> dataList = new ArrayList<String>();
	private int selected = 0;
	/** 拖动中的偏移（像素），正数向下 */
	private float offset = 0;
	private float lastY;
	private int itemHeight;
	private OnSelectListener onSelectListener;
	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	public ScrollerNumberPicker(Context context) {
		super(context);
		init();
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// Row height is 40dp in pixels, and onMeasure asks for five rows' worth of height.
		itemHeight = (int) (40 * density);
		normalPaint.setTextSize(14 * density);
		normalPaint.setColor(Color.GRAY);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		selectPaint.setTextSize(18 * density);
		selectPaint.setColor(Color.BLACK);
		selectPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.parseColor("#DDDDDD"));
	}

	public void setData(ArrayList<String> list) {
		dataList = list == null ? new ArrayList<String>() : list;
		// Pulls selected back into range when the new list is shorter. An empty list gives 0 even
		// though no item exists, and getSelectedText then returns "".
		if (selected >= dataList.size()) {
			selected = Math.max(dataList.size() - 1, 0);
		}
		offset = 0;
		invalidate();
	}

	/**
	 * 设置选中项（不回调）
	 */
	public void setDefault(int index) {
		if (index < 0 || index >= dataList.size()) {
			return;
		}
		selected = index;
		offset = 0;
		invalidate();
	}

	public int getSelected() {
		return selected;
	}

	public String getSelectedText() {
		if (selected < 0 || selected >= dataList.size()) {
			return "";
		}
		return dataList.get(selected);
	}

	public int getListSize() {
		return dataList.size();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(itemHeight * SHOW_COUNT, heightMeasureSpec);
		// Width is simply the parent's spec size, which can be 0 under an UNSPECIFIED spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data, touches are still consumed but change nothing and fire no callbacks.
		if (dataList.isEmpty()) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops parent scrolling containers from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 偏移超过一行时换选中项
			while (offset > itemHeight / 2f && selected > 0) {
				selected--;
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2f && selected < dataList.size() - 1) {
				selected++;
				offset += itemHeight;
			}
			if (onSelectListener != null) {
				// This fires on every move event, even when selected did not change.
				onSelectListener.selecting(selected, getSelectedText());
			}
			invalidate();
			break;
		default:
			// The snap simply zeroes the offset, with no animation.
			offset = 0;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.endSelect(selected, getSelectedText());
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		for (int i = 0; i < dataList.size(); i++) {
			// Rows are placed one itemHeight apart around the center; the item two below selected
			// with offset 10 is drawn at centerY + 2 * itemHeight + 10.
			float y = centerY + (i - selected) * itemHeight + offset;
			// Skips items more than one row outside the view.
			if (y < -itemHeight || y > getHeight() + itemHeight) {
				continue;
			}
			Paint paint = i == selected ? selectPaint : normalPaint;
			Paint.FontMetrics fm = paint.getFontMetrics();
			// ascent is negative, so subtracting half of ascent plus descent centers the glyphs
			// vertically on y.
			canvas.drawText(dataList.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	/**
	 * 选择回调：selecting拖动中，endSelect松手后，id为选中序号
	 */
	public interface OnSelectListener {
		public void endSelect(int id, String text);

		public void selecting(int id, String text);
	}
}
