/*
 * Three linked scroll pickers choose one entry from a three-level tree of LunarInfoVO. The first
 * picker lists the top-level entries, the second lists the children of the chosen entry, and the
 * third lists the children of the chosen child. refreshListDate must run after onFinishInflate has
 * found the pickers: it loads the tree, selects index 0 on each level, and installs listeners that
 * reload the lower pickers when a higher one changes. Each completed selection posts a message to
 * handler, which notifies the OnSelectingListener. The getters read the selected indexes back into
 * mList.
 */
package com.obdebex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obdebex.R;
import com.obdebex.view.ScrollerNumberPicker.OnSelectListener;
import com.obdebex.vo.lunar.LunarInfoVO;

import java.util.ArrayList;
import java.util.List;

public class LunarPicker extends LinearLayout {
	
	/**
	 * Levels one to three of the tree, found in onFinishInflate.
	 */
	private ScrollerNumberPicker provincePicker;
	private ScrollerNumberPicker cityPicker;
	private ScrollerNumberPicker counyPicker;

	private OnSelectingListener onSelectingListener;
	
	/**
	 * Index each picker last ended on; starting at -1 makes the first endSelect of each picker
	 * count as a change.
	 */
	private int tempProvinceIndex=-1;
	private int temCityIndex=-1;
	private int tempCounyIndex=-1;
	private Context context;
	private String city_string;//返回结果
	private String city_code_string;
	/**
	 * Value of msg.what that the listeners send; handler acts only on this value.
	 */
	private static final int REFRESH_VIEW = 0x001;
	
	/**
	 * Tree data, where each entry's list holds its children.
	 */
	private List<LunarInfoVO> mList = new ArrayList<LunarInfoVO>();
	
	
	/**
	 * Appends list to mList instead of replacing it, then fills the first picker from all of
	 * mList. The first entry must have at least one child, and that child must have its own
	 * children, or the initial list.get calls throw.
	 */
	public void  refreshListDate(List<LunarInfoVO> list){
		mList.addAll(list);
		provincePicker.setData(getYearStringArray(this.mList));
		provincePicker.setDefault(0);
		cityPicker.setData(getDateStringArray(mList.get(provincePicker.getSelected()).list));
		cityPicker.setDefault(0);
		counyPicker.setData(getDateStringArray(mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).list));
		counyPicker.setDefault(0);
		
		provincePicker.setOnSelectListener(new OnSelectListener() {
			
			@Override
			public void endSelect(int id, String text) {
				
				// Empty text means no real item, so nothing changes and no message is sent.
				if(text == null || text.equals(""))
					return;
				// Only a changed index reloads the lower levels. If either lower picker shows
				// nothing, the method returns before tempProvinceIndex is updated.
				if( tempProvinceIndex != id){
					String selectDay = cityPicker.getSelectedText();
					
					if( selectDay ==null || selectDay.equals(""))
						return;
					String selectMonth =counyPicker.getSelectedText();
					if( selectMonth ==null || selectMonth.equals(""))
						return;
					
					// Reloads the children of the new top entry. Resetting temCityIndex to 0 keeps
					// it in step, so a later endSelect at 0 is not taken as a change.
					cityPicker.setData(getDateStringArray(mList.get(provincePicker.getSelected()).list));
					cityPicker.setDefault(0);
					temCityIndex = 0;
					counyPicker.setData(getDateStringArray(mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).list));
					counyPicker.setDefault(0);
					
					
					// If the reported id is past the list size, the picker moves to its last item,
					// e.g. size 12 and id 13 selects 11.
					int selectDayId = Integer.valueOf(provincePicker.getListSize());
					if(id > selectDayId){
						provincePicker.setDefault(selectDayId -1);
					}
				}
				tempProvinceIndex = id;
				// Posting through handler delivers the selected callback on a later pass of
				// handler's looper, after this endSelect has returned.
				Message msg = new Message();
				msg.what =1;
				handler.sendMessage(msg);
				
				
			}

			@Override
			public void selecting(int id, String text) {
			}

		});
		
		cityPicker.setOnSelectListener(new OnSelectListener() {
			
			@Override
			public void endSelect(int id, String text) {
				
				if(text == null || text.equals(""))
					return;
				// A change in the second picker reloads only the third level; the first picker is
				// left as it is.
				if( temCityIndex !=id){
					String selectYear = provincePicker.getSelectedText();
					
					if( selectYear ==null || selectYear.equals(""))
						return;
					String selectMonth =counyPicker.getSelectedText();
					if( selectMonth ==null || selectMonth.equals(""))
						return;
					counyPicker.setData(getDateStringArray(mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).list));
					counyPicker.setDefault(0);
					int selectMonthId = Integer.valueOf(cityPicker.getListSize());
					if(id > selectMonthId){
						cityPicker.setDefault(selectMonthId -1);
					}
				}
				temCityIndex = id;
				Message msg = new Message();
				msg.what =1;
				handler.sendMessage(msg);
			}

			@Override
			public void selecting(int id, String text) {
			}

		});
		
		
		
		counyPicker.setOnSelectListener(new OnSelectListener() {
			
			@Override
			public void endSelect(int id, String text) {
				
				if(text == null || text.equals(""))
					return;
				// The third picker has no lower level, so only its own index is clamped.
				if( tempCounyIndex !=id){
					String selectYear = provincePicker.getSelectedText();
					
					if( selectYear ==null || selectYear.equals(""))
						return;
					String selectMonth =cityPicker.getSelectedText();
					if( selectMonth ==null || selectMonth.equals(""))
						return;
					
					int selectCountId = Integer.valueOf(counyPicker.getListSize());
					if(id > selectCountId){
						counyPicker.setDefault(selectCountId-1);
					}
				}
				tempCounyIndex =id;
				Message msg = new Message();
				msg.what =1;
				handler.sendMessage(msg);
			}

			@Override
			public void selecting(int id, String text) {
			}

		});
	}
	
	public LunarPicker(Context context) {
		super(context);
		this.context = context;
	}

	public LunarPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Runs only when the view is inflated from XML; a LunarPicker built only through a constructor
	 * has null pickers.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);
		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
		counyPicker = (ScrollerNumberPicker) findViewById(R.id.couny);
		
		
	}
	
	/**
	 * Top-level labels join name and id, e.g. name "A" with id 3 gives "A3".
	 */
	private ArrayList<String> getYearStringArray(List<LunarInfoVO> list) {
		ArrayList<String> mDaysList = new ArrayList<String>(); 
		for (LunarInfoVO date : list) {
			mDaysList.add( date.name + date.id);
		}
		return mDaysList;
	}
	
	/**
	 * Lower levels show the name only.
	 */
	private ArrayList<String> getDateStringArray(List<LunarInfoVO> list) {
		ArrayList<String> mDaysList = new ArrayList<String>(); 
		for (LunarInfoVO date : list) {
			mDaysList.add( date.name);
		}
		return mDaysList;
	}
	
	
	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final int what = msg.what;
			switch (what) {
			case REFRESH_VIEW:
				if(onSelectingListener != null)
					onSelectingListener.selected(true);
				break;
			default:
				break;
			}
		}
	};

	public interface OnSelectingListener {
		public void selected(boolean selected);
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		
		this.onSelectingListener = onSelectingListener;
	}

	public String getCity_code_string() {
		return city_code_string;
	}

	/**
	 * Joins the three visible texts with no separator, e.g. "A3", "B" and "C" give "A3BC".
	 */
	public String getCity_string() {
		city_string =  provincePicker.getSelectedText()
			+ cityPicker.getSelectedText() + counyPicker.getSelectedText();
		return city_string;
	}
	
	public int getYearSelected() {
		return provincePicker.getSelected();
	}
	
	public int getMonthSelected() {
		return cityPicker.getSelected();
	}
	
	public int getDaySelected() {
		return counyPicker.getSelected();
	}
	
	/**
	 * Walks mList by the three selected indexes and joins the ids with "-", e.g. ids 5, 3 and 12
	 * give "5-3-12". mList must already be filled by refreshListDate.
	 */
	public String getDateId() {
		return mList.get(provincePicker.getSelected()).id
				+"-"+mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).id
				+"-"+mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).list.get(counyPicker.getSelected()).id;
		
	}
	
	/**
	 * Same walk as getDateId, using names, with the top level also carrying its id.
	 */
	public String getDateName() {
		return mList.get(provincePicker.getSelected()).name + mList.get(provincePicker.getSelected()).id
				+"-"+mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).name
				+"-"+mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).list.get(counyPicker.getSelected()).name;
		
	}

	
}
