/* Replacement for the rest of the MaterialShowcaseView library (Shape): the hole a showcase cuts over its target (RectangleShape in src/main/java implements it). */
package com.dorbetor.uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorbetor.uk.co.deanwild.materialshowcaseview.target.Target;

public interface Shape {
	/** 以 (x, y) 为中心画出形状，四周再放大 radius */
	void draw(Canvas canvas, Paint paint, int x, int y, int radius);

	/** 按目标调整大小 */
	void updateTarget(Target target);

	int getWidth();

	int getHeight();
}
