/*
 * Replacement for the AChartEngine chart library (XYMultipleSeriesRenderer): titles, axis ranges,
 * labels, colours and margins of an x/y chart, and one SimpleSeriesRenderer per series. Margins are
 * {top, left, bottom, right} in pixels. This chart view has no legend and no zoom or pan, so
 * setShowLegend, setFitLegend, setZoomEnabled and setPanEnabled change nothing.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the chart settings in plain fields with a single x/y scale, whereas AChartEngine keeps
 * axis ranges per scale.
 */
public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> textLabels = new LinkedHashMap<Double, String>();
	private String chartTitle = "";
	private String xTitle = "";
	private String yTitle = "";
	private float chartTitleTextSize = 15;
	private float axisTitleTextSize = 12;
	private float labelsTextSize = 10;
	/**
	 * The axis bounds start at 0 in this stub; in AChartEngine they start unset, and the chart
	 * then fits its range to the data.
	 */
	private double xMin, xMax, yMin, yMax;
	private int axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	private int marginsColor = Color.WHITE;
	private int xLabels = 5;
	private int yLabels = 5;
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private double barSpacing;
	private float xLabelsAngle;
	private float xLabelsPadding;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public void setChartTitle(String title) { chartTitle = title; }
	public String getChartTitle() { return chartTitle; }
	public void setXTitle(String title) { xTitle = title; }
	public String getXTitle() { return xTitle; }
	public void setYTitle(String title) { yTitle = title; }
	public String getYTitle() { return yTitle; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
	public float getChartTitleTextSize() { return chartTitleTextSize; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }

	public void setXAxisMin(double min) { xMin = min; }
	public double getXAxisMin() { return xMin; }
	public void setXAxisMax(double max) { xMax = max; }
	public double getXAxisMax() { return xMax; }
	public void setYAxisMin(double min) { yMin = min; }
	public double getYAxisMin() { return yMin; }
	public void setYAxisMax(double max) { yMax = max; }
	public double getYAxisMax() { return yMax; }

	public void setAxesColor(int color) { axesColor = color; }
	public int getAxesColor() { return axesColor; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public int getLabelsColor() { return labelsColor; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public int getMarginsColor() { return marginsColor; }

	/** 数字刻度的个数，0 表示只画文字标签 */
	public void setXLabels(int count) { xLabels = count; }
	public int getXLabels() { return xLabels; }
	public void setYLabels(int count) { yLabels = count; }
	public int getYLabels() { return yLabels; }

	public void addTextLabel(double x, String text) { textLabels.put(x, text); }
	public Map<Double, String> getTextLabels() { return textLabels; }

	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }
	public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }
	public Paint.Align getXLabelsAlign() { return xLabelsAlign; }
	public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
	public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
	public void setBarSpacing(double spacing) { barSpacing = spacing; }
	public double getBarSpacing() { return barSpacing; }
	public void setXLabelsAngle(float angle) { xLabelsAngle = angle; }
	public float getXLabelsAngle() { return xLabelsAngle; }
	public void setXLabelsPadding(float padding) { xLabelsPadding = padding; }
	public float getXLabelsPadding() { return xLabelsPadding; }

	public void setShowLegend(boolean show) { }
	public void setFitLegend(boolean fit) { }
	public void setZoomEnabled(boolean x, boolean y) { }
	public void setPanEnabled(boolean x, boolean y) { }
}
