/*
 * Shows the beautician's daily message screen: init sets the header title, hides the back button,
 * attaches a grid adapter and queries today's info. onResume builds a fresh adapter and queries
 * again, so on first display the query is sent twice, once from init and once from onResume. The
 * info callback parses a TodayFragmentInfoVO, copies its loseday into the static AppConst.Loseday
 * and, for each nonzero count, shows and sets the matching BadgeView when that badge field is not
 * null. The grid items come from getTodaySetting.
 */
package com.obdebex.fragment.beautician;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.obdebex.R;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.job.NewsClassInfoVO;
import com.obdebex.vo.today.TodayFragmentInfoVO;
import com.obdebex.vo.today.TodayGridItemVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美容师消息列表
 */
public class TodayFragment extends Fragment {
	
	/** 显示视图 **/
	private View mView;
	/** 美容师当天消息 对象 **/
	private TodayFragmentInfoVO msgInfoVo = new TodayFragmentInfoVO();
	/**用于储存表格内容**/
	private MyGridAdapter newsAdapter;
	/**用于显示表格**/
	private GridView newsGridView;
	/**
	 * Each badge is updated only while its field is non-null; onResume sets newBV to null before
	 * querying.
	 */
	BadgeView caresBV,consumeBV,appointmentBV,approveBV,newBV;
	/**
	 * Opened in init from the private "logonContext" preferences file.
	 */
	private SharedPreferences sharedPreferences;
	/**美容师当天消息   新增预约单条数**/
	private static final String COUNT_TYPE_APPOINTMENT = "appointment";
	/**美容师当天消息   新增导入消费数据单条数**/
	private static final String COUNT_TYPE_CONSUME = "consume";
	/**美容师当天消息   新增审批记录单条数**/
	private static final String COUNT_TYPE_APPRO = "approve";
	/**美容师当天消息   新增新文章单条数**/
	private static final String COUNT_TYPE_ARTICLE = "article";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_beautician_today, container, false);
		init(mView);
		return mView;
	}

	/**
	 * 组件初始化
	 * @param v
	 */
	private void init(View v) {
		sharedPreferences = AppContext.getContext().getSharedPreferences(
				"logonContext", Context.MODE_PRIVATE);
		
		//添加头部标题内容
		TextView canceTextView = (TextView) v.findViewById(R.id.head_title);
		canceTextView.setText("消息");
		
		View iconText = v.findViewById(R.id.navBack);
		iconText.setVisibility(View.GONE);
		
		newsGridView = (GridView) v.findViewById(R.id.id_today_news);
		// getTodaySetting returns an empty list, so the grid starts with no cells.
		newsAdapter = new MyGridAdapter(getActivity(),getTodaySetting());
		newsGridView.setAdapter(newsAdapter);
		newsGridView.setSelection(0);
		
		newsAdapter.notifyDataSetChanged();
		
		execAsynQueryInfoTask();
	}
	
	
	/**
	 * 美容师当天消息设置
	 */
	private List<TodayGridItemVo> getTodaySetting() {
		// Returns a new empty list on every call, so each adapter built from it has no items.
		List<TodayGridItemVo> list = new ArrayList<TodayGridItemVo>();
		return list;
	}
	
	/**
	 * 生成  ItemBean
	 * @param firstname
	 * @param secondname
	 * @param imageId
	 * @param classId
	 * @return
	 */
	private NewsClassInfoVO getNewsClassInfoVO(String firstname, String secondname,int imageId,Class classId) {
		// Copies the four arguments into a new NewsClassInfoVO; classId holds a Class object.
		NewsClassInfoVO vo = new NewsClassInfoVO();
		vo.firstname = firstname;
		vo.secondname = secondname;
		vo.imageId=imageId;
		vo.classId=classId;
		return vo;
	}
	
	


	/**
	 * 返回指定键对应的可见性：不存在或为true返回VISIBLE，为false返回GONE。
	 * @param sharedPreferences
	 * @param key
	 * @return
	 */
	private int getViewVisible(SharedPreferences sharedPreferences,String key){
		if(sharedPreferences.getBoolean(key, true)){
			return View.VISIBLE;
		}else{
			return View.GONE;
		}
	}
	

	@Override
	public void onResume(){
		super.onResume();
		
		// With newBV null, the query below skips the article badge even when the article count is
		// nonzero.
		newBV=null;//重置
		
		// Replaces the adapter built in init with one over a new list, then queries the counts
		// again.
		newsAdapter = new MyGridAdapter(getActivity(),getTodaySetting());
		newsGridView.setAdapter(newsAdapter);
		newsGridView.setSelection(0);
		newsAdapter.notifyDataSetChanged();
		
		execAsynQueryInfoTask();
	}
	
	
	/**
	 * 获取美容师当天消息信息
	 */
	private void execAsynQueryInfoTask(){
		String token = AppContext.getContext().getToken();
		// This overload sends no parameter map; the response is one JSON object, not a list.
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_TODAY_INFO, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String content) {
				TypeToken<TodayFragmentInfoVO> token = new TypeToken<TodayFragmentInfoVO>() {};
				// Gson returns null for an empty body, which is why each use of msgInfoVo below is
				// guarded.
				msgInfoVo = new Gson().fromJson(content, token.getType());
				if(msgInfoVo!=null){
					// Kept in a static field, so the value outlives this fragment and is
					// overwritten by each successful query.
					AppConst.Loseday=msgInfoVo.loseday;
				}
				if(msgInfoVo!=null){
					// A zero count leaves the badge untouched rather than hiding it, so a badge
					// shown earlier keeps its last count.
					if(msgInfoVo.appointment!=0){
						if(appointmentBV!=null){
							appointmentBV.setVisibility(View.VISIBLE);
							appointmentBV.setBadgeCount(msgInfoVo.appointment);
						}
					}
					if(msgInfoVo.consume!=0){
						if(consumeBV!=null){
							consumeBV.setVisibility(View.VISIBLE);
							consumeBV.setBadgeCount(msgInfoVo.consume);
						}
					}
					if(msgInfoVo.cares!=0){
						if(caresBV!=null){
							caresBV.setVisibility(View.VISIBLE);
							caresBV.setBadgeCount(msgInfoVo.cares);
						}
					}
					if(msgInfoVo.approve!=0){
						if(approveBV!=null){
							approveBV.setVisibility(View.VISIBLE);
							approveBV.setBadgeCount(msgInfoVo.approve);
						}
					}
					if(msgInfoVo.article!=0){
						if(newBV!=null){
							newBV.setVisibility(View.VISIBLE);
							newBV.setBadgeCount(msgInfoVo.article);
						}
					}
				}
			}
			
			@Override
			public void doFail(String content) {
				
			}
		});
	}
	
	
	/**
	 * 查询并更新今日消息的新条数
	 * */
	private void queryTodayCountTask(String type , int count){
		// Posts a type string and a count; both callbacks ignore the server's reply.
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("type", type);
		map.put("count", count);

		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_TODAY_COUNT, map, new HttpClientBase.ResultCallback() {

			@Override
			public void doFail(String content) {

			}

			@Override
			public void doSuccess(String content) {
			}
		});
	}
	
	
	
	
	/**
	 * 美容师 当天消息表格适配器
	 */
	private class MyGridAdapter extends SimpleBaseAdapter<TodayGridItemVo>{

		public MyGridAdapter(Context context, List<TodayGridItemVo> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_news_grid;
		}

		@Override
		public View getItemView(final int position, View convertView,ViewHolder holder) {
			
			// Fills the icon, first name and second name from the item at this position.
			TodayGridItemVo item = (TodayGridItemVo) getItem(position);
			
			ImageView showImg = holder.getView(R.id.today_news_icon);
			TextView showFirstname = holder.getView(R.id.today_news_firstname);
			TextView showSecondname = holder.getView(R.id.today_news_secondname);
			LinearLayout sideView = holder.getView(R.id.today_news_right);
			// The item's image id is used directly as a drawable resource id.
			showImg.setImageResource(item.getImageId());
			showFirstname.setText(item.getName());
			showSecondname.setText(item.getSecondname());
			
			return convertView;
		}
		
	}
}
