/*
 * Shows a ranked table of statistics fetched from a server for a chosen date range and store. init
 * reads the StatsInfoVO passed in the intent, builds a header row from its semicolon-separated
 * column specs, and either fetches one configuration directly or builds a tab strip whose tabs
 * each switch configuration, rebuild the header and refetch. getstatsListTask posts the shared id,
 * date range and storeid, then refills mList, which MyAdapter renders by reading each column's
 * field from StatsDetailInfoVO through reflection. The date and store pop-ups update that shared
 * state and refetch, and touches on the header or the list are forwarded to the header's
 * horizontal scroll view.
 */
package com.obdebex.activity.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.job.stats.StatsDetailListActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.ListViewAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.BillDateWindow;
import com.obdebex.view.window.BillDateWindow.DateClickListener;
import com.obdebex.view.window.StoreListWindow;
import com.obdebex.view.window.StoreListWindow.ItemClickListener;
import com.obdebex.vo.stats.StatsDetailInfoVO;
import com.obdebex.vo.stats.StatsInfoVO;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：等级查询
 */
public class QueryCustomLevelActivity extends BaseActivity {
	//按类缓存的字段表，供反射读取字段值
	public static Map<Class, Map<String, Field>> map = new HashMap<Class, Map<String, Field>>();

	/**
	 * Screen width in pixels, read once in init and used to split the rank column and data columns
	 * evenly when there are fewer than four data columns.
	 */
	private int width;
	
	private LinearLayout mHead;
	private LinearLayout mHead2;
	private LinearLayout mLinearLayout ;
	private ListView mListView;
	private StoreListWindow mWindow = null;
	private BillDateWindow dateWindow = null;
	
	private MyAdapter mAdapter;
	private StatsInfoVO infoVO = null;
	
	private List<TextView> texts = new ArrayList<TextView>();
	private List<View> lines = new ArrayList<View>();
	
	private TextView dateText;
	private String startStr ,endStr;
	/**
	 * Each title entry has the form "label:fieldName": the label goes in the header, and the field
	 * name picks the StatsDetailInfoVO field shown in every row.
	 */
	private String col,title[];
	private String id;//即configId
	private String storeid;
	private List<StoreInfoVO> storeList;
	private TextView storeText;
	private Date startDate, endDate;
	private int type = 0;//默认天按钮

	/**
	 * Reads a field through the static cache. setMap must first have been called for the object's
	 * exact runtime class, because the lookup is keyed by getClass(). Fields declared only in a
	 * superclass are not cached by setMap.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object obj, String fieldName) throws Exception {
		return (T) map.get(obj.getClass()).get(fieldName).get(obj);
	}

	/**
	 * Caches every field that the class itself declares, made accessible and keyed by name.
	 * Calling it again for the same class replaces the earlier entry.
	 */
	public static void setMap(Class<?> c) {
		Map<String, Field> fields = new HashMap<String, Field>();
		for (Field field : c.getDeclaredFields()) {
			field.setAccessible(true);
			fields.put(field.getName(), field);
		}
		map.put(c, fields);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		
		// Screen width is needed before any header or row cell is sized.
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;

		infoVO = (StatsInfoVO) getIntent().getSerializableExtra("stats");
		// Everything below depends on infoVO, so without the "stats" extra the screen stays
		// without a header, an adapter or any listeners.
		if(infoVO==null)return;
		if(infoVO.col!=null){
			title = infoVO.col.split(";");
		}
		
		mHead = (LinearLayout) findViewById(R.id.head);
		mHead2 = (LinearLayout) mHead.findViewById(R.id.id_stats_head);
		
		((TextView)findViewById(R.id.head_title)).setText("等级查询");
		
		mLinearLayout = (LinearLayout) findViewById(R.id.id_stats_layout);//tab
		mListView = (ListView) findViewById(R.id.id_stats_listView);
		// mList is created at declaration, before init runs. The adapter and getstatsListTask
		// share this one list instance, so refilling it and calling notifyDataSetChanged is enough
		// to refresh the rows.
		mAdapter = new MyAdapter(this,mList,mHead);
		mListView.setAdapter(mAdapter);
		
		storeText = (TextView)findViewById(R.id.id_performance_store);
		SPApplication spApplication = AppContext.getContext();
		// Only master users get the store picker. They start with an empty storeid and the label
		// "全部门店", while other users are fixed to their own storeid and have the store label
		// hidden.
		if(AppUtil.isMaster()){
			TextView textView = (TextView)findViewById(R.id.head_more);
			Drawable left = getResources().getDrawable(R.drawable.store_choose);
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
			textView.setCompoundDrawables(left, null, null, null);
			textView.setVisibility(View.VISIBLE);
			textView.setOnClickListener(this);
			
			//用户详细信息
			storeList = spApplication.getUserVO().storeList; 
			storeid = "";
			storeText.setVisibility(View.VISIBLE);
			storeText.setText("全部门店");
		}else{
			storeid = spApplication.getUserVO().storeid;
			storeText.setVisibility(View.GONE);
		}
		
		initDate();
		// Types 1 and 3 both fetch infoVO.id at once with the tab strip hidden, and only type 3
		// lets rows open the detail list. Type 2 builds tabs and fetches through changeTab(0). Any
		// other type fetches nothing here.
		switch (infoVO.type) {
		case 1://明细配置
			hadDetail = false;
			mLinearLayout.setVisibility(View.GONE);
			id = infoVO.id;
			getstatsListTask();
			break;
		case 2://统计配置，tab页签
			addTabView();
			changeTab(0);
			break;
		case 3:
			hadDetail = true;
			mLinearLayout.setVisibility(View.GONE);
			id = infoVO.id;
			getstatsListTask();
			break;
		}
		
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		
		if(infoVO.col!=null){
			// Tab mode builds its header in changeTab.
			if(infoVO.type==2)return;
			LinearLayout.LayoutParams layoutParams = null;
			// Width is split over title.length + 1 because of the extra rank column. For example,
			// a width of 1080 with 3 columns gives 270 pixels per cell. The adapter uses the same
			// rule so that row cells line up with header cells.
			if(title!=null&&title.length<4){//少于4列时按屏宽平分
				layoutParams = new LinearLayout.LayoutParams(width/(title.length+1), LayoutParams.MATCH_PARENT);	
			}else{//默认宽300
				layoutParams = new LinearLayout.LayoutParams(300, LayoutParams.MATCH_PARENT);	
			}
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setText("排名");
			tv.setTextColor(Color.BLACK);
			mHead2.addView(tv,layoutParams);
			
			// Only the part before the colon is shown as the header label. The field name after it
			// is used by the adapter.
			title = infoVO.col.split(";");
			for (int i = 0; i < title.length; i++) {
				String[] item = title[i].split(":");
				tv = new TextView(this);
				tv.setGravity(Gravity.CENTER);
				mHead2.addView(tv,layoutParams);
				tv.setText(item[0]);
				tv.setTextColor(Color.BLACK);
			}
			return;
		}
		
		mHead.setVisibility(View.GONE);//无列配置时隐藏表头
	}

	/**
	 * Sets the default range from January 1 of the current year to today, both as yyyy-MM-dd, and
	 * hides the previous and next arrows.
	 */
	private void initDate() {
		findViewById(R.id.id_performance_date_layout).setOnClickListener(this);
		findViewById(R.id.id_performance_before).setVisibility(View.GONE);
		findViewById(R.id.id_performance_after).setVisibility(View.GONE);
		dateText = (TextView)findViewById(R.id.id_performance_date);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		startStr = cal.get(Calendar.YEAR) + "-01-01";
		endStr = DateFormat.format("yyyy-MM-dd",  cal.getTime()).toString();
		dateText.setText(startStr + " 至 " + endStr);
	}
	
	/**
	 * The window is created once and reused. Each pick stores the new range and refetches with the
	 * current storeid.
	 */
	private void showDateWindow(){
		if(dateWindow==null){
			dateWindow = new BillDateWindow(this);
			dateWindow.setWindowTitle("日期选择");
			dateWindow.setDateClickListener(new DateClickListener() {
				@Override
				public void onClick(String start,String end) {
					startStr = start;
					endStr = end;
					dateText.setText(start + " 至 " + end);
					getstatsListTask();
				}
			});
		}
		dateWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, and then this switch routes only the three ids
		// it knows.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			this.finish();
			break;
		case R.id.head_more:
			showWindow();
			break;
		case R.id.id_performance_date_layout:
			showDateWindow();
			break;
		}
	}
	
	/**
	 * Created lazily on first use, so the store list it shows is the one read in init. A pick
	 * keeps the current date range and refetches for that store.
	 */
	private void showWindow() {
		if(mWindow==null){
			mWindow = new StoreListWindow(this,storeList);
			mWindow.setItemClickListener(new ItemClickListener() {
				@Override
				public void onClick(String id, String name) {
					storeid = id;
					storeText.setText(name);
					getstatsListTask();
				}
			});
		}
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	private List<StatsDetailInfoVO> mList = new ArrayList<StatsDetailInfoVO>();
	private boolean hadDetail = false ;
	/**
	 * Sends the current id, startStr, endStr and storeid. Callers must update those fields before
	 * calling. The wait dialog is dismissed on both success and failure.
	 */
	private void getstatsListTask(){
		final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
		params.put("configId", id);
		params.put("startDate", startStr);
		params.put("endDate", endStr);
		params.put("storeid", storeid);
		
		HttpClientBase.postAsyn(QueryCustomLevelActivity.this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_STATS_DETAIL, 
				params, new HttpClientBase.ResultCallback() {
					
			@Override
			public void doSuccess(String value) {
				dialog.dismiss();
				Type listType = new TypeToken<List<StatsDetailInfoVO>>() { }.getType();  
				// The response body is parsed as a JSON array of StatsDetailInfoVO, and the result
				// replaces the whole list instead of being appended.
				List<StatsDetailInfoVO> list = (new Gson()).fromJson(value, listType);
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void doFail(String value) {
				dialog.dismiss();
				// On failure the table is emptied, so rows from an earlier query are not left on
				// screen under new filters.
				mList.clear();
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	// 列表项按title中配置的字段名反射取值
	private class MyAdapter extends ListViewAdapter<StatsDetailInfoVO>{

		public MyAdapter(Context context, List<StatsDetailInfoVO> mList,LinearLayout mHead) {
			super(context, mList,mHead);
		}

		@Override
		public int getItemResource() {
			return R.layout.head;
		}
		
		@Override
		public View getItemView(final int position, View convertView, final ViewHolder holder) {
			final StatsDetailInfoVO item = (StatsDetailInfoVO) getItem(position);
			
			final LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.id_stats_head);
			// Rows are recycled, so old cells are removed before this position's cells are added.
			linearLayout.removeAllViews();
			
			// Even and odd positions alternate between the two background colors.
			if(position%2==0){
				linearLayout.setBackgroundResource(R.color.line_one_color);
			}else{
				linearLayout.setBackgroundResource(R.color.line_two_color);
			}
			
			TextView textView = new TextView(context);
			LinearLayout.LayoutParams layoutParams = null;
			if(title!=null&&title.length<4){//少于4列时按屏宽平分
				layoutParams = new LinearLayout.LayoutParams(width/(title.length+1), LayoutParams.MATCH_PARENT);	
			}else{//默认宽300
				layoutParams = new LinearLayout.LayoutParams(300, LayoutParams.MATCH_PARENT);	
			}
			textView.setGravity(Gravity.CENTER);
			// The rank is the 1-based list position, so it follows the server's order.
			textView.setText("" + (position+1));
			linearLayout.addView(textView,layoutParams);
			
			for (int i = 0; title != null && i < title.length; i++) {
				try {
					textView = new TextView(context);
					textView.setGravity(Gravity.CENTER);
					
					// The part after the colon names a field declared on StatsDetailInfoVO. A spec
					// with no colon, or an unknown field name, throws. That cell is then skipped
					// and an alert shows the exception message.
					Field field = StatsDetailInfoVO.class.getDeclaredField(title[i].split(":")[1]);
					field.setAccessible(true);
					textView.setText(String.valueOf(field.get(item)));
					// A "-1" value is shown empty, so every cell stays under its header.
					if(textView.getText().toString().equals("-1"))
						textView.setText("");
					
					linearLayout.addView(textView,layoutParams);
				} catch (Exception e) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			    	alertDialog.setTitle(R.string.alerttitle_error).setMessage(e.getMessage())
			    	.setPositiveButton("确定",null)
			    	.create();
			    	alertDialog.show();
				}
			}
			
			// The listener is cleared explicitly because a recycled row could otherwise keep the
			// click target of an earlier item. Rows open details only when hadDetail is set and
			// the item has a non-blank detailId.
			if(!hadDetail||StringUtil.isBlank(item.detailId)){
				linearLayout.setOnClickListener(null);
			}else{
				linearLayout.setOnClickListener(new  MyOnClickListener(item));	
			}
			
			return convertView;
		}
		
		class MyOnClickListener implements OnClickListener {
			private StatsDetailInfoVO vo ;
			public MyOnClickListener(StatsDetailInfoVO vo) {
				this.vo = vo;
			}
			@Override
			public void onClick(View v) {
				// The detail screen gets this row's id and detailId plus the range and store in
				// effect when the row is tapped.
				Intent intent = new Intent(QueryCustomLevelActivity.this, StatsDetailListActivity.class);
				intent.putExtra("id", vo.id);
				intent.putExtra("detailId", vo.detailId);
				intent.putExtra("startStr", startStr);
				intent.putExtra("endStr", endStr);
				intent.putExtra("store", storeid);
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * 添加tabView
	 */
	private void addTabView(){
		// Adds one tab per child configuration, each with equal weight and a base width of 300.
		for (int i = 0; i < infoVO.child.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.tab_item, null, false);
			LayoutParams layoutParams = new LayoutParams(300, LayoutParams.MATCH_PARENT, 1.0f);
			mLinearLayout.addView(view,layoutParams);
			setTab(view, i);
		}
	}
	
	/**
	 * The tab's text and underline are appended to texts and lines at the same index as i, which
	 * is what lets changeTab(pos) address them. addTabView must run before changeTab, or these
	 * lists are empty.
	 */
	private void setTab(View view, final int i) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(i);
			}
		});
		
		TextView title = (TextView) view.findViewById(R.id.id_tab_text);
		title.setText(infoVO.child.get(i).title);// 赋值
		View line = view.findViewById(R.id.id_tab_line);
		texts.add(title);
		lines.add(line);

	}
	
	/**
	 * Greys every tab and hides every underline, then highlights the chosen one. It copies that
	 * child's id and type into the shared state, rebuilds the header from the child's col, and
	 * refetches.
	 */
	private void changeTab(int pos) {
		for (int i = 0; i < texts.size(); i++) {
			texts.get(i).setTextColor(getResources().getColor(R.color.text_grey_color));
		}
		
		for (int i = 0; i < lines.size(); i++) {
			lines.get(i).setVisibility(View.INVISIBLE);
		}
		
		texts.get(pos).setTextColor(getResources().getColor(R.color.text_pink_color));
		lines.get(pos).setVisibility(View.VISIBLE);

		//更新mHead和ListView
		id = infoVO.child.get(pos).id;
		if(infoVO.child.get(pos).type==3){
			hadDetail = true ;
		}else{
			hadDetail = false;
		}
		
		mHead2.removeAllViews();
		
		col = infoVO.child.get(pos).col;
		// A child with no col gets a header with only the rank column, which then takes the full
		// width (width / 1).
		int count = col != null ? col.split(";").length : 0;
		LinearLayout.LayoutParams layoutParams = count<4 ? new LinearLayout.LayoutParams(width/(count+1), LayoutParams.MATCH_PARENT) : new LinearLayout.LayoutParams(300, LayoutParams.MATCH_PARENT);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("排名");
		tv.setTextColor(Color.BLACK);
		mHead2.addView(tv,layoutParams);
		
		// Replacing title also changes the columns the adapter reads, so rows built after this
		// point use the new tab's fields.
		title = col != null ? col.split(";") : new String[0];
		for (int i = 0; i < title.length; i++) {
			String[] item = title[i].split(":");
			tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			mHead2.addView(tv,layoutParams);
			tv.setText(item[0]);
			tv.setTextColor(Color.BLACK);
			col = null;
		}
		
		getstatsListTask();
	}
	/**
	 * Supplies the layout for the base activity to inflate.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_stats_detail_new;
	}
	
	/**
	 * Sends each touch on the header or the list to the header's HorizontalScrollView so both
	 * scroll sideways together. It returns false so the touched view still handles the event
	 * itself.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			try{
				HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
						.findViewById(R.id.horizontalScrollView1);
				headSrcrollView.onTouchEvent(event);
			}catch(IllegalArgumentException  e){
				e.printStackTrace();
			}
			return false;
		}
	}
	
	private void setDate() {
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
		
		getstatsListTask();
	}
	
	/** 向前移动一个周期 */
	private void setBeforeDate(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		switch (type) {
		case 0:
			cal.add(Calendar.DATE, -1);
			startDate = cal.getTime();
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日",  startDate));
			break;
		case 1:
			cal.add(Calendar.DATE, -7); //先减7天
			cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);//当前日设置为上周日
			startDate = cal.getTime();
			cal.add(Calendar.DATE, 6);//再加6天（周六）
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + 
					"-" + DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			cal.add(Calendar.MONTH, -1);//减一月
			startDate = cal.getTime();
			cal.add(Calendar.MONTH, 1);//加一月
			cal.add(Calendar.DAY_OF_MONTH, -1);//减一天，避免为下月的第一天
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月",startDate));
			break;
		case 3:
			cal.add(Calendar.MONTH, -3);//减一季度（三月）
			startDate = cal.getTime();
			cal.add(Calendar.MONTH, 3);//加三月
			cal.add(Calendar.DAY_OF_MONTH, -1);//减一天，避免为下季度的第一天
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年第", endDate) 
					+ String.valueOf(cal.get(Calendar.MONTH)/3+1) + "季度");
			break;
		case 4:
			cal.add(Calendar.YEAR, -1);//减一年
			cal.set(Calendar.DAY_OF_YEAR, 1);//当前日设为第一天
			startDate = cal.getTime();
			cal.add(Calendar.YEAR, 1);//加一年
			cal.add(Calendar.DAY_OF_YEAR, -1);//减一天，避免为明年的第一天
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年",startDate));
			break;
		}
		
		setDate();
	}
	
	/** 向后移动一个周期 */
	private void setAfterDate(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		switch (type) {
		case 0:
			cal.add(Calendar.DATE, 1);
			startDate = cal.getTime();
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日",  startDate));
			break;
		case 1:
			cal.add(Calendar.DATE, 7); //先加上7天
			cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);//当前日设置为下周日
			startDate = cal.getTime();
			cal.add(Calendar.DATE, 6);//再加6天（周六）
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + 
					"-" + DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			cal.add(Calendar.MONTH, 1);//加一月
			startDate = cal.getTime();
			cal.add(Calendar.MONTH, 1);//加一月
			cal.add(Calendar.DAY_OF_MONTH, -1);//减一天，避免为下月的第一天
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月",startDate));
			break;
		case 3:
			cal.add(Calendar.MONTH, 3);//加一季度（三月）
			startDate = cal.getTime();
			cal.add(Calendar.MONTH, 3);//加三月
			cal.add(Calendar.DAY_OF_MONTH, -1);//减一天，避免为下季度的第一天
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年第", endDate) 
					+ String.valueOf(cal.get(Calendar.MONTH)/3+1) + "季度");
			break;
		case 4:
			cal.add(Calendar.YEAR, 1);//加一年
			cal.set(Calendar.DAY_OF_YEAR, 1);//当前日设为第一天
			startDate = cal.getTime();
			cal.add(Calendar.YEAR, 1);//加一年
			cal.add(Calendar.DAY_OF_YEAR, -1);//减一天，避免为第二年的第一天
			endDate = cal.getTime();
			dateText.setText(DateFormat.format("yyyy年",startDate));
			break;
		}
		
		setDate();
	}
}
