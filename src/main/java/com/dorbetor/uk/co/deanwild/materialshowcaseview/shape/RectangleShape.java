/*
 * Draws a rectangle centred on a given point and grown by `radius` on every side. The rectangle is
 * sized either from explicit dimensions or from a target's bounds. The constructors and
 * `updateTarget` set `width` and `height`, then call `init`, which rebuilds `rect` centred on the
 * origin. `draw` shifts that rect to the point, so `init` must run after every size change.
 */
package com.dorbetor.uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dorbetor.uk.co.deanwild.materialshowcaseview.target.Target;

public class RectangleShape implements Shape {

    private boolean fullWidth = false;
    private int width = 0;
    private int height = 0;
    private Rect rect;
    private boolean adjustToTarget = true;

    public RectangleShape(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    public RectangleShape(Rect rect, boolean fullWidth) {
        this.fullWidth = fullWidth;

        this.height = rect.height();
        if (fullWidth) {
            // Full width stores `Integer.MAX_VALUE`. `init` halves it, so the rect spans about
            // ±1073741823 horizontally, wider than any canvas.
            width = Integer.MAX_VALUE;
        } else {
            width = rect.width();
        }

        init();

    }

    public RectangleShape(Rect rect) {
        this(rect, false);
    }

    public boolean isAdjustToTarget() {
        return adjustToTarget;
    }

    public void setAdjustToTarget(boolean adjustToTarget) {
        this.adjustToTarget = adjustToTarget;
    }

    private void init() {
        // Halving uses integer division, so odd sizes lose a pixel. For example, width 101 gives
        // left -50 and right 50, which is 100 wide.
        rect = new Rect(-width / 2, -height / 2, width / 2, height / 2);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y, int radius) {
        // `Rect.isEmpty` is true when either size is zero, for example `new RectangleShape(0, 0)`,
        // so nothing is drawn.
        if (!rect.isEmpty()) {
            canvas.drawRect(rect.left + x - radius, rect.top + y - radius, rect.right + x + radius, rect.bottom + y + radius, paint);
        }
    }

    @Override
    public void updateTarget(Target target) {
        // When this is false, `updateTarget` leaves the size given at construction in place.
        if (adjustToTarget) {
            Rect bounds = target.getBounds();
            height = bounds.height();
            if (fullWidth) {
                width = Integer.MAX_VALUE;
            } else {
                width = bounds.width();
            }
            init();
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
