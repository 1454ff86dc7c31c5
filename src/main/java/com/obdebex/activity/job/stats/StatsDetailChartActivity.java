/*
 * Fetches statistics for one configuration, store and date range, and draws them as a
 * single-series bar chart in landscape. init reads the four intent extras and starts the request.
 * The success callback parses a JSON list of GoodsInfoVO and hands it to updateChartView, which
 * turns names into X-axis text labels and values into bars. buildBarDataset, buildBarRenderer and
 * setChartSettings build the achartengine dataset and renderer, and the finished GraphicalView is
 * added to the id_chart layout. onResume keeps the screen in landscape.
 */
package com.obdebex.activity.job.stats;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.performance.GoodsInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * <b>功能描述：</b>统计图形显示页面<br>
 * <b>使用说明：</b>无<br>
 * <b>特别异常：</b>无<br>
 */
public class StatsDetailChartActivity extends BaseActivity
{
	/**
	 * Request parameters copied from the intent extras named by the INTENT_ constants below;
	 * getStringExtra leaves each one null if its extra is absent.
	 */
	private String startStr;
	private String endStr;
	private String storeid;
	private String configId;
	public static final String INTENT_START = "startStr";
	public static final String INTENT_END = "endStr";
	public static final String INTENT_STORE = "store";
	public static final String INTENT_DETAILID = "detailId";
	private LinearLayout chart;
	
	@Override
	protected void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		chart = (LinearLayout)findViewById(R.id.id_chart);
		Intent intent = getIntent();
        // Without an intent there are no extras, so no request is made and the chart container
        // stays empty.
        if (intent == null)
        {
            return;
        }
        startStr = intent.getStringExtra(INTENT_START);
        endStr = intent.getStringExtra(INTENT_END);
        storeid = intent.getStringExtra(INTENT_STORE);
        configId = intent.getStringExtra(INTENT_DETAILID);
		getstatsListTask();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.navBack:
			{
				finish();
				break;
			}
		}
	}
    /*************************************************************************************************************/
	/**
     * <b>功能描述：</b>查询统计明细数据并绘制图表<br>
     */
    private void getstatsListTask()
    {
    	Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("configId", configId);
        dataMap.put("startDate", startStr);
        dataMap.put("endDate", endStr);
        dataMap.put("storeid", storeid);
        int url = BeauticianCommand.QUERY_STATS_DETAIL;
        final String tk = AppContext.getContext().getToken();
        // The request is asynchronous, so the chart is drawn only when doSuccess runs with the
        // response body; a failure draws nothing.
        HttpClientBase.postAsyn(this, tk, url, dataMap, new HttpClientBase.ResultCallback()
        {
            @Override
            public void doSuccess(String json)
            {
            	// The anonymous TypeToken subclass keeps the generic List<GoodsInfoVO> type, so
            	// Gson builds GoodsInfoVO elements rather than untyped maps.
            	TypeToken<List<GoodsInfoVO>> typeToken = new TypeToken<List<GoodsInfoVO>>(){};
                List<GoodsInfoVO> list = new Gson().fromJson(json, typeToken.getType());
                updateChartView(list);
            }

            @Override
            public void doFail(String ex)
            {
            }
        });
    }
	/*************************************************************************************************************/
	/**
     * <b>功能描述：</b>根据统计数据生成柱状图<br>
     */
	private void updateChartView(List<GoodsInfoVO> list)
	{
		// Titles and values stay index-aligned: bar i shows values[i] and is labelled titles[i].
		String[] titles = new String[list.size()];
		double[] values = new double[list.size()];
		for(int i=0;i<list.size();i++){
			GoodsInfoVO vo = list.get(i);
			titles[i] = vo.name;
			values[i] =vo.value;
		}
		// The largest value sets the Y-axis ceiling; for values {3, 8, 5} it is 8, and an empty
		// list gives 0.
		double maxValue = values.length > 0 ? values[0] : 0;
		for(int k=0;k<values.length;k++){
			if(values[k]>maxValue){
				maxValue = values[k];
			}
		}

		// There is one series with an empty title, so exactly one colour and one series renderer
		// are needed, and setChartSettings reaches that renderer at index 0.
		String[] sss = new String[1];
		sss[0] = "";
		List<double[]> values1 = new ArrayList<double[]>();
		values1.add(values);
		XYMultipleSeriesDataset dataset = buildBarDataset(sss, values1);
		int[] colors = new int[] {getResources().getColor(R.color.dominanthue) };
        XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
        // setChartSettings adds one to xMax and scales yMax by 1.5, so five bars with a peak of 40
        // get an X range of 0..6 and a Y range of 0..60.
        setChartSettings(renderer, "", "", "统计结果", 0.0, values.length, 0, maxValue, Color.GRAY, Color.LTGRAY, titles);
        GraphicalView mChartView = ChartFactory.getBarChartView(getBaseContext(), dataset, renderer, BarChart.Type.DEFAULT);
        // Each successful response adds a new chart view to the container.
        chart.addView(mChartView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
	}
	
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle, double xMin, double xMax,
            double yMin, double yMax, int axesColor, int labelsColor, String[] titles)
    {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
    	renderer.setXAxisMin(xMin);
        // The extra unit leaves room after the last bar, so there is space at both ends of the
        // category positions that the text labels below start at 1.
        renderer.setXAxisMax(xMax+1);
        renderer.setYAxisMin(yMin);
        // Headroom of half the peak above the tallest bar leaves space for the value text drawn
        // over it.
        renderer.setYAxisMax(yMax*1.5);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
        renderer.setMarginsColor(Color.WHITE );
        renderer.setZoomEnabled(false,false);
        // Series renderer 0 must exist here, so buildBarRenderer must have been given at least one
        // colour.
        renderer.getSeriesRendererAt(0).setDisplayChartValues(true);
        renderer.getSeriesRendererAt(0).setChartValuesTextSize(20);
        renderer.setShowLegend(false);
        
        // With zero numeric X labels, only the category names added next are drawn.
        renderer.setXLabels(0);
        
        for(int i=0;i<titles.length;i++){
        	// Label positions start at 1, so titles[0] sits at x = 1 under the first bar.
        	renderer.addTextLabel(i+1, titles[i]);
        }
        
        renderer.setYLabels(10);
        
        renderer.setMargins(new int[]{70, 70, 70, 70});
        renderer.setXLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setPanEnabled(false,false);
        renderer.setBarSpacing(1);
        
        renderer.setLabelsTextSize(25);
        // Category names are drawn tilted and right-aligned so that long names do not overlap.
        renderer.setXLabelsAngle(300);
        renderer.setXLabelsPadding(10);
        renderer.setFitLegend(true);
    }
	
	/**
	 * Each titles[i] pairs with values.get(i), so values needs at least titles.length arrays; each
	 * array becomes one XY series through CategorySeries.
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values)
    {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            CategorySeries series = new CategorySeries(titles[i]);
            double[] v = values.get(i);
            int seriesLength = v.length;
            for (int k = 0; k < seriesLength; k++)
            {
                series.add(v[k]);
            }
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }
	
    /**
     * One SimpleSeriesRenderer is added per colour, in order, so colour i styles series i of the
     * dataset.
     */
    protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors)
    {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setAxisTitleTextSize(20);
        renderer.setChartTitleTextSize(40);
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(colors[i]);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_stats_chart;
	}
	
	protected void onResume()
    {
        // Orientation is requested only when it is not already landscape, and this happens before
        // the superclass resume runs.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }
}
