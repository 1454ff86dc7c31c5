/*
 * Builds the study page (titled "财富" for a boss role). init sets the title, adds a search button
 * that opens StudySearchActivity, and posts a channel-list request behind a wait dialog. On
 * success the JSON is parsed with Gson into channel VOs. addTabView then creates one
 * StudyListFragment per channel, passing its cid as the "channel" argument. It binds these
 * fragments to the ViewPager through MyPagerAdapter and styles the PagerSlidingTabStrip. The pager
 * listens through MyPageChangeListener, while the fragment's own page callbacks and slider helpers
 * are separate from the tab pager.
 */
package com.obdebex.fragment.beautician;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.study.StudySearchActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.study.StudyListFragment;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.today.news.NewsChannelVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 技师角色学习列表
 * 
 */
public class StudyFragment extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener {
	private View mView;
	private HorizontalScrollView scrollView;
	private LinearLayout mLinearLayout;
	//viewPager
	private ViewPager study;
	private ViewGroup sliderGroup;
	private ImageView[] sliderTips;
	private ImageView[] sliderImgs;
	private List<View> sliderPagers;
	private int page=1;
	private int rows=20;
	private int mTitleMargin;
	private UserInfoVO userInfo;
	private FragmentPagerAdapter mAdapter;
	private XListView mListView;
	
	/**
	 * titles and fragmentList are appended together in addTabView, so index i in each belongs to
	 * the same channel.
	 */
	private List<TextView> texts=new ArrayList<TextView>();
    private List<View> lines=new ArrayList<View>();
    private List<Fragment> fragmentList=new ArrayList<Fragment>();
    private List<String> titles=new ArrayList<String>();
    PagerSlidingTabStrip tab;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_beautician_study, container, false);
		init(mView);
		return mView;
	}
	
	/**
	  * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	  */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. density 3.0 and 16.5dp
        // give 49.5 + 0.5 = 50px, and density 1.5 and 15dp give 22.5 + 0.5 = 23px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
	
	 /**
     * 初始化
     * @param view
     */
    private void init(View view) {
    	//设置title
		if(AppUtil.isBoss()){
			((TextView)view.findViewById(R.id.head_title)).setText("财富");
		}else{
			((TextView)view.findViewById(R.id.head_title)).setText("学习");
		}
		view.findViewById(R.id.navBack).setVisibility(View.GONE);
		TextView head_more = (TextView) view
				.findViewById(R.id.head_more);
		head_more.setVisibility(View.VISIBLE);
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
		// minimum size first; without them the icon would not appear.
		Drawable drawable = getResources().getDrawable(
				R.drawable.study_search);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		head_more.setCompoundDrawables(drawable, null, null, null);
		head_more.setOnClickListener(this);
		tab=(PagerSlidingTabStrip)view.findViewById(R.id.psts_indicator);
		// Uses the field mView, which is the same view passed to init from onCreateView.
		study = (ViewPager) mView.findViewById(R.id.id_study_list);
		queryStudyChannelTask();
		
    }
    
    /**
	 * 加载栏目
	 */
	private void queryStudyChannelTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		String token = AppContext.getContext().getToken();
		// Cannot be dismissed by touching outside; each callback dismisses it.
		final WaitDialog dialog = DialogHelper.getWaitDialog(getActivity(),"正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_STUDY_CHANNEL,
				params, new HttpClientBase.ResultCallback() {
					@Override
					public void doFail(String result) {
						dialog.dismiss();
					}

					@Override
					public void doSuccess(String result) {
						dialog.dismiss();
						// The dialog is dismissed first; if the fragment has since detached, the
						// tabs are not built, because addTabView needs the child fragment manager
						// and resources.
						if (getActivity() == null) {
							return;
						}
						// The anonymous TypeToken subclass keeps the generic type, so Gson builds
						// a list of NewsChannelVO rather than plain maps.
						TypeToken<List<NewsChannelVO>> type = new TypeToken<List<NewsChannelVO>>() {
						};
						List<NewsChannelVO> list = new Gson().fromJson(result,
								type.getType());
						addTabView(list);
					}
				});
	}
	
	private void addTabView(List<NewsChannelVO> channelList){
		// A null or empty channel list leaves the pager with no adapter and the tab strip unbound.
		if(channelList!=null&&channelList.size()>0){
			for (int i = 0; i < channelList.size(); i++) {
				titles.add(channelList.get(i).name);
				Fragment mFragment=null;
				Bundle bundle=new Bundle();
				mFragment=new StudyListFragment();
				bundle.putString("channel", String.valueOf(channelList.get(i).cid));
				
				mFragment.setArguments(bundle);
				fragmentList.add(mFragment);
			}
			// The pages are nested inside this fragment, so they use the child fragment manager.
			FragmentManager fm = getChildFragmentManager();
			MyPagerAdapter mAdapter = new MyPagerAdapter(fm,titles,fragmentList);
    	    study.setAdapter(mAdapter);
    	    study.setCurrentItem(0);
    	    // Keeps up to two pages on each side of the current page alive.
    	    study.setOffscreenPageLimit(2);
    	    study.addOnPageChangeListener(new MyPageChangeListener());
    	    // The strip reads titles from the pager's adapter, so it is bound only after
    	    // setAdapter.
    	    tab.setViewPager(study);
    	    tab.setDividerColor(Color.TRANSPARENT);
    	    // This 10 is overwritten below by the 2dp indicator height.
    	    tab.setIndicatorHeight(10);
    	    DisplayMetrics dm = getResources().getDisplayMetrics();
    	    // Converts dp/sp to pixels for the current display. At density 2.0 the underline is
    	    // 1dp = 2px, the indicator 2dp = 4px and the divider padding 20dp = 40px, and 15sp is
    	    // 30px when scaledDensity is also 2.0.
    	    int underlineHeight = (int) TypedValue.applyDimension(
    	    	    TypedValue.COMPLEX_UNIT_DIP, 1, dm);
    	    	tab.setUnderlineHeight(underlineHeight);
    	    int indicatorHeight = (int) TypedValue.applyDimension(
    	    	    TypedValue.COMPLEX_UNIT_DIP, 2, dm);
    	    	tab.setIndicatorHeight(indicatorHeight);
    	    int dividerPadding = (int) TypedValue.applyDimension(
    	    	    TypedValue.COMPLEX_UNIT_DIP, 20, dm);
    	    	tab.setDividerPadding(dividerPadding);
    	    int textSize = (int) TypedValue.applyDimension(
    	    	    TypedValue.COMPLEX_UNIT_SP, 15, dm);
    	    	tab.setTextSize(textSize);
    	    	tab.setUnderlineColor(Color.TRANSPARENT);
    	    	tab.setIndicatorColor(getResources().getColor(R.color.red));
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_more:
			 startActivity(new Intent(getActivity(),
			 StudySearchActivity.class));
			break;

		default:
			break;
		}
	}
	//设置轮播背景色
	private void setImageBackground(int selectItems){
		// Gives the focused drawable to the dot whose index equals selectItems and the unfocused
		// drawable to every other dot; does nothing while sliderTips is null.
		if(sliderTips == null){
			return;
		}
		for(int i = 0; i < sliderTips.length; i++){
			if(i == selectItems){
				sliderTips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				sliderTips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}
	
	/**
	 * viewPager适配器
	 * 
	 */
	class sliderPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public sliderPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}
	}
  
	/**
	 * Holds the lists built in addTabView and returns the prebuilt fragment at each position.
	 * getCount follows the fragment list, so the title list must be at least that long.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter{
        List<Fragment> fragments;
        private List<String> titles;
        public MyPagerAdapter(FragmentManager fm,List<String> titles,List<Fragment> fragments) {
            super(fm);
            this.titles=titles;
            this.fragments=fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	return titles.get(position);
        }
        
       @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

       @Override
        public int getCount() {
            return fragments.size();
        }
        
    }
    /**
     * Attached to the tab pager in addTabView; its callbacks change no state.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageSelected(int position) {
        	int count=tab.getChildCount();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
       public void onPageScrolled(int arg0, float arg1, int arg2) {
        	
        }
    }
	
}
