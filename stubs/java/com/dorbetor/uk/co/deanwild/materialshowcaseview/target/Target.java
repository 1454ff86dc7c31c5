/* Replacement for the rest of the MaterialShowcaseView library (Target): what a showcase points at (ViewTarget in src/main/java implements it). */
package com.dorbetor.uk.co.deanwild.materialshowcaseview.target;

import android.graphics.Point;
import android.graphics.Rect;

public interface Target {
	/** 目标中心，窗口坐标 */
	Point getPoint();

	/** 目标范围，窗口坐标 */
	Rect getBounds();
}
