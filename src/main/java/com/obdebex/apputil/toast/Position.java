/*
 * Pairs a display delay in milliseconds with a color value; color is private and read only by
 * equals, so other classes see just the delay, through getDelayMillis.
 */
package com.obdebex.apputil.toast;

class Position {
	private final int color;
	private final int delayMillis;

	public Position(int delayMillis, int color) {
		this.delayMillis = delayMillis;
		this.color = color;
	}

	static int getDelayMillis(Position position) {
		return position.delayMillis;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof Position) {
			Position other = (Position) obj;
			result = (other.delayMillis == this.delayMillis)
					&& (other.color == this.color);
		}
		return result;
	}
}
