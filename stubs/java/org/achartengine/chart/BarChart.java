/*
 * Replacement for the AChartEngine chart library (BarChart): draws a bar chart on a Canvas from
 * a dataset and its renderer: title, axes, y value labels, text labels under the x axis (turned by
 * the x label angle), one bar per point (series side by side), and the values over the bars when the
 * series renderer asks for them.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

public class BarChart {
	public enum Type {
		DEFAULT
	}

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;

	/**
	 * The type argument is ignored, so bars always stand side by side, while the library's Type
	 * also has STACKED, which draws the series over one another at the same x.
	 */
	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * No legend is drawn here, while the library draws one below the chart unless the renderer
	 * turns it off.
	 */
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);

		int[] m = renderer.getMargins();
		float top = y + m[0];
		String title = renderer.getChartTitle();
		if (title != null && title.length() > 0) {
			paint.setTextSize(renderer.getChartTitleTextSize());
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(renderer.getLabelsColor());
			canvas.drawText(title, x + width / 2f, y + renderer.getChartTitleTextSize(), paint);
			top = Math.max(top, y + renderer.getChartTitleTextSize() * 1.5f);
		}
		float left = x + m[1];
		float bottom = y + height - m[2];
		float right = x + width - m[3];
		if (right <= left || bottom <= top) {
			return;
		}

		double xMin = renderer.getXAxisMin(), xMax = renderer.getXAxisMax();
		double yMin = renderer.getYAxisMin(), yMax = renderer.getYAxisMax();
		if (xMax <= xMin) {
			xMax = xMin + 1;
		}
		if (yMax <= yMin) {
			yMax = yMin + 1;
		}
		float xScale = (float) ((right - left) / (xMax - xMin));
		float yScale = (float) ((bottom - top) / (yMax - yMin));

		// 坐标轴
		paint.setColor(renderer.getAxesColor());
		paint.setStrokeWidth(1);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		// y 轴刻度
		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setTextAlign(renderer.getYLabelsAlign());
		int yLabels = renderer.getYLabels();
		float yLabelX = renderer.getYLabelsAlign() == Paint.Align.LEFT ? x + 4 : left - 4;
		for (int i = 0; i <= yLabels && yLabels > 0; i++) {
			double value = yMin + (yMax - yMin) * i / yLabels;
			float py = (float) (bottom - (value - yMin) * yScale);
			canvas.drawText(format(value), yLabelX, py + renderer.getLabelsTextSize() / 3, paint);
		}

		// x 轴数字刻度和文字标签
		paint.setTextAlign(renderer.getXLabelsAlign());
		float labelY = bottom + renderer.getLabelsTextSize() + renderer.getXLabelsPadding();
		int xLabels = renderer.getXLabels();
		for (int i = 0; i <= xLabels && xLabels > 0; i++) {
			double value = xMin + (xMax - xMin) * i / xLabels;
			drawXLabel(canvas, paint, format(value), (float) (left + (value - xMin) * xScale), labelY);
		}
		for (Map.Entry<Double, String> label : renderer.getTextLabels().entrySet()) {
			double value = label.getKey();
			if (value >= xMin && value <= xMax) {
				drawXLabel(canvas, paint, label.getValue(), (float) (left + (value - xMin) * xScale), labelY);
			}
		}

		// 坐标轴标题
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(renderer.getAxisTitleTextSize());
		if (renderer.getXTitle().length() > 0) {
			canvas.drawText(renderer.getXTitle(), (left + right) / 2, y + height - 4, paint);
		}
		if (renderer.getYTitle().length() > 0) {
			canvas.save();
			canvas.rotate(-90, x + renderer.getAxisTitleTextSize(), (top + bottom) / 2);
			canvas.drawText(renderer.getYTitle(), x + renderer.getAxisTitleTextSize(), (top + bottom) / 2, paint);
			canvas.restore();
		}

		// 柱子：每个 x 一格，格宽按柱间距分给各序列
		int seriesCount = dataset.getSeriesCount();
		if (seriesCount == 0) {
			return;
		}
		float slot = (float) (xScale / (1 + renderer.getBarSpacing()));
		float barWidth = slot / seriesCount;
		float base = (float) (bottom - (Math.max(yMin, Math.min(0, yMax)) - yMin) * yScale);
		canvas.save();
		canvas.clipRect(new Rect((int) left, (int) (top - renderer.getLabelsTextSize() * 2), (int) right + 1, (int) bottom));
		for (int s = 0; s < seriesCount; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			SimpleSeriesRenderer sr = renderer.getSeriesRendererAt(Math.min(s, renderer.getSeriesRendererCount() - 1));
			for (int i = 0; i < series.getItemCount(); i++) {
				float cx = (float) (left + (series.getX(i) - xMin) * xScale);
				float barLeft = cx - slot / 2 + s * barWidth;
				float py = (float) (bottom - (series.getY(i) - yMin) * yScale);
				paint.setColor(sr.getColor());
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(barLeft, Math.min(py, base), barLeft + barWidth, Math.max(py, base), paint);
				if (sr.isDisplayChartValues()) {
					paint.setTextSize(sr.getChartValuesTextSize());
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(format(series.getY(i)), barLeft + barWidth / 2, Math.min(py, base) - 4, paint);
				}
			}
		}
		canvas.restore();
	}

	private void drawXLabel(Canvas canvas, Paint paint, String text, float px, float py) {
		float angle = renderer.getXLabelsAngle();
		if (angle != 0) {
			canvas.save();
			canvas.rotate(angle, px, py);
			canvas.drawText(text, px, py, paint);
			canvas.restore();
		} else {
			canvas.drawText(text, px, py, paint);
		}
	}

	/** 整数不带小数点 */
	private static String format(double value) {
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return String.valueOf((long) value);
		}
		return String.valueOf(Math.round(value * 100) / 100.0);
	}
}
