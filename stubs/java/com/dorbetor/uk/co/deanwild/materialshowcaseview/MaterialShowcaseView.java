/*
 * Replacement for the rest of the MaterialShowcaseView library (MaterialShowcaseView): a guide
 * overlay laid over the whole activity. It dims the screen with the mask colour, cuts a hole the
 * shape of the target (a RectangleShape fitted to it, grown by a padding) and shows the content
 * image next to the target, below it when the target is in the upper half, else above it. With
 * dismiss on touch, a tap removes it. A showcase given singleUse(id) shows once; resetSingleUse
 * forgets that it was shown. The app sets no content text, so the content text colour is only kept.
 */
package com.dorbetor.uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorbetor.uk.co.deanwild.materialshowcaseview.shape.RectangleShape;
import com.dorbetor.uk.co.deanwild.materialshowcaseview.shape.Shape;
import com.dorbetor.uk.co.deanwild.materialshowcaseview.target.Target;
import com.dorbetor.uk.co.deanwild.materialshowcaseview.target.ViewTarget;

public class MaterialShowcaseView extends FrameLayout {
	private static final String PREFS = "material_showcaseview_prefs";
	private static final String PREFIX = "status_";

	private final Paint erase = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ImageView content;
	private Target target;
	/**
	 * The hole defaults to a rectangle here, while the library's own showcase defaults to a circle
	 * (CircleShape) when no shape is set.
	 */
	private Shape shape = new RectangleShape(0, 0);
	private int maskColour = 0xdd000000;
	private int contentTextColor;
	private boolean dismissOnTouch;
	private long delay;
	private String singleUseId;
	private final int padding;

	public MaterialShowcaseView(Context context) {
		super(context);
		setWillNotDraw(false);
		erase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		padding = (int) (10 * getResources().getDisplayMetrics().density);
		content = new ImageView(context);
		addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public static void resetSingleUse(Context context, String showcaseID) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PREFIX + showcaseID).apply();
	}

	private boolean hasFired() {
		return singleUseId != null
				&& getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(PREFIX + singleUseId, false);
	}

	public boolean show(final Activity activity) {
		if (hasFired()) {
			return false;
		}
		if (singleUseId != null) {
			getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(PREFIX + singleUseId, true).apply();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}, delay);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (target != null) {
			shape.updateTarget(target);
			Rect bounds = target.getBounds();
			LayoutParams lp = (LayoutParams) content.getLayoutParams();
			int height = bottom - top;
			if (target.getPoint().y < height / 2) {
				lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				lp.topMargin = bounds.bottom + padding * 2;
				lp.bottomMargin = 0;
			} else {
				lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				lp.bottomMargin = height - bounds.top + padding * 2;
				lp.topMargin = 0;
			}
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		canvas.drawColor(maskColour);
		if (target != null) {
			Point p = target.getPoint();
			shape.draw(canvas, erase, p.x, p.y, padding);
		}
		canvas.restoreToCount(layer);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP && getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		return true;
	}

	public static class Builder {
		private final Activity activity;
		private final MaterialShowcaseView view;

		public Builder(Activity activity) {
			this.activity = activity;
			this.view = new MaterialShowcaseView(activity);
		}

		public Builder setTarget(View target) {
			view.target = new ViewTarget(target);
			return this;
		}

		public Builder setDismissOnTouch(boolean dismissOnTouch) {
			view.dismissOnTouch = dismissOnTouch;
			return this;
		}

		/** 说明图片 */
		public Builder setContentDraw(int resId) {
			view.content.setImageResource(resId);
			return this;
		}

		public Builder setContentTextColor(int color) {
			view.contentTextColor = color;
			return this;
		}

		public Builder setMaskColour(int colour) {
			view.maskColour = colour;
			return this;
		}

		public Builder setDelay(int delayMillis) {
			view.delay = delayMillis;
			return this;
		}

		public Builder singleUse(String showcaseID) {
			view.singleUseId = showcaseID;
			return this;
		}

		public MaterialShowcaseView show() {
			view.show(activity);
			return view;
		}
	}
}
