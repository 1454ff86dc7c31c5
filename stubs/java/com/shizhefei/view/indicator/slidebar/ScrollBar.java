/* Replacement for the shizhefei ViewPagerIndicator library (ScrollBar): the bar that marks the selected tab of a FixedIndicatorView. */
package com.shizhefei.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {
	/** BOTTOM_FLOAT: drawn over the bottom edge of the selected tab */
	enum Gravity {
		BOTTOM_FLOAT
	}

	View getSlideView();

	Gravity getGravity();
}
