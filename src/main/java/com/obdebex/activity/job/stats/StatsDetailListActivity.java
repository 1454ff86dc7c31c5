/*
 * Shows a ranked, horizontally scrollable table of statistic rows for one configuration, and lets
 * a row open the same screen one level deeper. init reads the extras and calls getstatsTask, which
 * loads the configuration (title, column spec, type) and builds the header cells. For type 1 or 3
 * it then calls getstatsListTask, which loads the rows into mList. MyAdapter renders each row from
 * the shared title array by reading StatsDetailInfoVO fields by name through reflection. Header
 * and rows share column widths derived from the screen width and the column count, and touches on
 * either are also passed to the header's HorizontalScrollView.
 */
package com.obdebex.activity.job.stats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.ListViewAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.stats.StatsDetailInfoVO;
import com.obdebex.vo.stats.StatsInfoVO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *<b>功能描述：</b>统计流水明细列表页面<br>
 * <b>使用说明：</b>无<br>
 * <b>特别异常：</b>无<br>
 */
public class StatsDetailListActivity extends BaseActivity
{
	public static final String INTENT_ID = "id";
	public static final String INTENT_START = "startStr";
	public static final String INTENT_END = "endStr";
	public static final String INTENT_STORE = "store";
	public static final String INTENT_DETAILID = "detailId";
	private String startStr;
	private String endStr;
	private String storeid;
	private String configId;
	private String col;
	/**
	 * Column spec split on ';', each entry 'label:fieldName'; the header shows the label and rows
	 * read the named field. It is set in getstatsTask before any rows are requested, and is an
	 * empty array when no spec is returned.
	 */
	private String[] title;
	private String id;
	private LinearLayout mHead;
	private LinearLayout mHead2;
	/**
	 * Row cell layout params, rebuilt on every getItemView call.
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * Screen width in pixels, divided between the columns when there are fewer than four.
	 */
	private int width;
	private StatsInfoVO infoVO = null;
	
	private ListView mListView;
	private MyAdapter mAdapter;
	private List<StatsDetailInfoVO> mList = new ArrayList<StatsDetailInfoVO>();
	
	/** 是否当前层级有下级流水 **/
	private boolean hadDetail = false;
	
	@Override
	protected void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);
		// The screen width is read first because both header and row cells derive their widths
		// from it.
		WindowManager wm = getWindowManager();  
        Point outSize = new Point();  
        wm.getDefaultDisplay().getSize(outSize);  
        width = outSize.x;  
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_performance_date_layout).setVisibility(View.GONE);
		findViewById(R.id.id_stats_layout).setVisibility(View.GONE);
		
		mHead = (LinearLayout)findViewById(R.id.head);
		mHead2 = (LinearLayout)mHead.findViewById(R.id.id_stats_head);
		
		Intent intent = getIntent();
        // Without an intent no request is made and the list stays empty.
        if (intent == null)
        {
            return;
        }
        startStr = intent.getStringExtra(INTENT_START);
        endStr = intent.getStringExtra(INTENT_END);
        storeid = intent.getStringExtra(INTENT_STORE);
        id = intent.getStringExtra(INTENT_ID);
		configId = intent.getStringExtra(INTENT_DETAILID);
		
		mHead.setFocusable(true);
		mHead.setClickable(true);
		// Touches on both the header and the list drive the header's horizontal scroll view.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		
		mListView = (ListView) findViewById(R.id.id_stats_listView);
		mListView.setFocusable(true);
		mListView.setClickable(true);
		mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		// The adapter holds mList itself, so reloads clear and refill that list rather than
		// replacing it.
		mAdapter = new MyAdapter(this, mList, mHead);
		mListView.setAdapter(mAdapter);

		// Only the configuration request starts here; the row request follows from its success
		// callback, once the columns are known.
		getstatsTask();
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
     * <b>功能描述：</b>查询统计流水明细信息<br>
     */
	private void getstatsListTask()
    {
        // Modal wait dialog, dismissed in both callbacks.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
		loading.show();
    	Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("configId", configId);
        // Both the row's id and the configId are sent, so a drill-down screen queries the child
        // level of its parent row.
        dataMap.put("id", id);
        dataMap.put("startDate", startStr);
        dataMap.put("endDate", endStr);
        dataMap.put("storeid", storeid);
        int url = BeauticianCommand.QUERY_STATS_DETAIL;
        final String tk = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, tk, url, dataMap, new HttpClientBase.ResultCallback()
        {
            @Override
            public void doSuccess(String json)
            {
            	loading.dismiss();
            	TypeToken<List<StatsDetailInfoVO>> typeToken = new TypeToken<List<StatsDetailInfoVO>>(){};
                List<StatsDetailInfoVO> list = new Gson().fromJson(json, typeToken.getType());
                // Clearing before adding means a repeated load replaces the rows instead of
                // appending to them.
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void doFail(String ex)
            {
            	loading.dismiss();
            }
        });
    }
	/*************************************************************************************************************/
	/**
     * <b>功能描述：</b>根据 id 查询选择的项目数据<br>
     */
    private void getstatsTask()
    {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // The configuration is looked up by the detailId extra, which is sent under the key 'id'.
        dataMap.put("id", configId);
        int url = BeauticianCommand.GET_STATS_LIST;
        String tk = AppContext.getContext().getToken();
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
		loading.show();
        HttpClientBase.postAsyn(this, tk, url, dataMap, new HttpClientBase.ResultCallback()
        {
            @Override
            public void doSuccess(String json)
            {
            	loading.dismiss();
                TypeToken<StatsInfoVO> typeToken = new TypeToken<StatsInfoVO>()
                { 
                };
                infoVO = new Gson().fromJson(json, typeToken.getType());
                TextView head_title = (TextView)findViewById(R.id.head_title);
				head_title.setText(infoVO.title);
				if (null != infoVO.col)
				{
					// For 'Name:name;Total:value' this gives two entries, so the table has three
					// columns once rank is counted.
					title = infoVO.col.split(";");
					// 列数少于4时，按屏幕宽度平分列宽
					if (title.length < 4)
					{
						// The rank column and each data column share the width equally; with 1080
						// px and two data columns, each cell is 360 px. getItemView uses the same
						// formula so rows line up with the header.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / (title.length + 1), ViewGroup.LayoutParams.MATCH_PARENT);
						TextView head = new TextView(StatsDetailListActivity.this);
						head.setGravity(Gravity.CENTER);
						head.setText("排名");
						head.setTextColor(Color.BLACK);
						mHead2.addView(head, params);
						for(int i=0;i<title.length;i++)
						{
							String[] temp = title[i].split(":");
							TextView head2 = new TextView(StatsDetailListActivity.this);
							head2.setGravity(Gravity.CENTER);
							head2.setText(temp[0]);
							head2.setTextColor(Color.BLACK);
							mHead2.addView(head2, params);
						}
					}
					// 列数较多时使用固定列宽，横向滚动显示
					else
					{
						// Four or more data columns get a fixed 300 px each; the total can exceed
						// the screen width and is then scrolled horizontally.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT);
						TextView head = new TextView(StatsDetailListActivity.this);
						head.setGravity(Gravity.CENTER);
						head.setText("排名");
						head.setTextColor(Color.BLACK);
						mHead2.addView(head, params);
						for(int i=0;i<title.length;i++)
						{
							String[] temp = title[i].split(":");
							TextView head2 = new TextView(StatsDetailListActivity.this);
							head2.setGravity(Gravity.CENTER);
							head2.setText(temp[0]);
							head2.setTextColor(Color.BLACK);
							mHead2.addView(head2, params);
						}
					}
				}
				else
				{
					// Without a column spec the header is hidden and rows show only their rank.
					mHead2.setVisibility(View.GONE);
					title = new String[0];
				}
				// Type 3 rows can open a deeper level and type 1 rows cannot; any other type loads
				// no rows and leaves the list empty.
				switch(infoVO.type){
				case 3:
					hadDetail = true;
					getstatsListTask();
					break;
				case 1:
					hadDetail = false;
					getstatsListTask();
					break;
				default:
					break;
				}
            }

            @Override
            public void doFail(String ex)
            {
            	loading.dismiss();
            }
        });
    }
    /*************************************************************************************************************/
    public static Map<Class, Map<String, Field>> map = new HashMap<Class, Map<String, Field>>();
	/**
	 * 获取对应对象的属性的值
	 * 
	 * @param obj
	 *            对象
	 * @param fieldName
	 *            属性名称
	 * @return 属性名称对应的属性值
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object obj, String fieldName) throws Exception
	{
		// setMap must have run for obj's class first; otherwise the class lookup returns null and
		// this throws NullPointerException, as it also does for an unknown field name. The cast to
		// T is unchecked, so a wrong target type fails at the caller.
		return (T) map.get(obj.getClass()).get(fieldName).get(obj);
	}

	/**
	 * 缓存类中声明的属性，供反射取值使用
	 * 
	 * @param cls
	 */
	public static void setMap(Class<?> cls)
	{
		// Only fields declared on cls itself are cached, not inherited ones; setAccessible lets
		// private fields be read, and a second call for the same class replaces its entry.
		Map<String, Field> fields_map = new HashMap<String, Field>();
		for (Field field : cls.getDeclaredFields())
		{
			field.setAccessible(true);
			fields_map.put(field.getName(), field);
		}
		map.put(cls, fields_map);
	}
	/*************************************************************************************************************/
	/**
	 *<b>功能描述：</b>自定义数据适配器<br>
	 * <b>使用说明：</b>无<br>
	 * <b>特别异常：</b>无<br>
	 */
	private class MyAdapter extends ListViewAdapter<StatsDetailInfoVO>
	{
		public MyAdapter(Context context, List<StatsDetailInfoVO> list, LinearLayout head)
		{
			super(context, list, head);
		}

		@Override
		public int getItemResource()
		{
			// Each row reuses the header layout, so rows and header have the same cell structure.
			return R.layout.head;
		}
		@Override
		public View getItemView(int position, View convertView, ViewHolder holder)
		{
			StatsDetailInfoVO vo = (StatsDetailInfoVO)getItem(position);
			LinearLayout temp = (LinearLayout) holder.getView(R.id.id_stats_head);
			// The row view is recycled, so cells from an earlier position are removed before the
			// row is rebuilt.
			temp.removeAllViews();
			TextView head2 = new TextView(context);
			// This is the same width rule as the header in getstatsTask, which keeps cells aligned
			// with the column titles.
			if (title.length < 4)
			{
				params = new LinearLayout.LayoutParams(width / (title.length + 1), ViewGroup.LayoutParams.MATCH_PARENT);
			}
			else
			{
				params = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			head2.setGravity(Gravity.CENTER);
			// Rank is the 1-based list position.
			head2.setText("" + (position + 1));
			temp.addView(head2, params);
			// Even positions (ranks 1, 3, ...) use the first colour and odd positions the second.
			if (position % 2 == 0)
			{
				temp.setBackgroundResource(R.color.line_one_color);
			}
			else
			{
				temp.setBackgroundResource(R.color.line_two_color);
			}
			for (int i = 0; i < title.length; i++)
			{
				try
				{
					TextView head = new TextView(context);
					head.setGravity(Gravity.CENTER);
					String[] temp2 = title[i].split(":");
					// The part after ':' names a declared field of StatsDetailInfoVO; its value is
					// shown through string concatenation, so a null field shows as 'null'.
					Field field = StatsDetailInfoVO.class.getDeclaredField(temp2[1]);
					field.setAccessible(true);
					head.setText("" + field.get(vo));
					temp.addView(head, params);
				}
				catch (Exception e)
				{
					// A missing field or failed read prints the stack trace and leaves that cell
					// out, so later cells shift one column left.
					e.printStackTrace();
				}
			}
			// Rows are clickable only when they carry a detailId and the level is type 3.
			if(!StringUtil.isBlank(vo.detailId)&&hadDetail){
				temp.setOnClickListener(new MyOnClickListener(vo));
			}else{
				// Listeners are cleared because a recycled row may still hold one from a clickable
				// position.
				temp.setOnClickListener(null);
				convertView.setOnClickListener(null);
			}
			return convertView;
		}
		
		class MyOnClickListener implements View.OnClickListener
		{
			private StatsDetailInfoVO vo;
			public MyOnClickListener(StatsDetailInfoVO vo)
	        {  
	            super();  
	            this.vo = vo;  
	        }
			@Override
			public void onClick(View arg0)
			{
				// Opens another instance of this screen for the row, carrying the same date range.
				Intent intent = new Intent(StatsDetailListActivity.this, StatsDetailListActivity.class);
				intent.putExtra(INTENT_ID, vo.id);
				intent.putExtra(INTENT_DETAILID, vo.detailId);
				intent.putExtra(INTENT_START, startStr);
				intent.putExtra(INTENT_END, endStr);
				// A blank store means no store filter at this level, so the child takes the row's
				// own store when it has one; otherwise the current store is passed on. For
				// example, a top-level list for all stores drills into a single store.
				if(StringUtil.isBlank(storeid)&&!StringUtil.isBlank(vo.storeid)){
					intent.putExtra(INTENT_STORE, vo.storeid);
				}else{
					intent.putExtra(INTENT_STORE, storeid);
				}
				startActivity(intent);
			}
		}
	}
	/*************************************************************************************************************/
	/**
     *<b>功能描述：</b>listView 和 标题列 的触摸监听事件<br>
     * <b>使用说明：</b>无<br>
     * <b>特别异常：</b>无<br>
     */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener
	{
		public boolean onTouch(View arg0, MotionEvent arg1)
		{
			try
			{
				// The touch is fed to the header's scroll view, and returning false lets the
				// touched view handle it too.
				HorizontalScrollView head	= (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
				head.onTouchEvent(arg1);
				return false;
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			return false;
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_stats_detail_new;
	}
}
