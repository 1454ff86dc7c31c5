/*
 * Builds a study home screen: onCreateView inflates the layout and init wires a radio group that
 * swaps between two panels, then sends four asynchronous posts whose callbacks fill a channel tab
 * pager, an image carousel and two lesson grids. The channel response becomes one
 * StudyListFragment per channel under a PagerSlidingTabStrip. Carousel slides and grid cells open
 * LessonInfoActivity with their LessonVO as the "lesson" extra. Every request carries the session
 * token from AppContext, and the grid callbacks refill list fields that their adapters already
 * hold, so each adapter is assigned before its query is sent.
 */
package com.obdebex.fragment.beautician;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.study.LessonInfoActivity;
import com.obdebex.activity.study.StudySearchActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.study.StudyListFragment;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.NoScrollGridView;
import com.obdebex.view.crop.RoundedCornersTransformation;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.lesson.LessonVO;
import com.obdebex.vo.today.news.NewsChannelVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习首页碎片模块
 */
public class StudyFragment_bak extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/** Fragment主界面视图 **/
	private View mView;
	/** 当前加载页数 **/
	private int page = 1;
	/** 每页加载数 **/
	private int rows = 20;
	private LinearLayout mLinearLayout;
	private int mTitleMargin;
	/** 用户信息**/
	private UserInfoVO userInfo;
	/** 轮播滑动器**/
	private SliderLayout sliderLayout;
	/** 轮播滑动器**/
	private ViewPager slider;

	/**学习培训和学习工具切换按钮组**/
	private RadioGroup mRadioGroup;
	/**学习培训切换按钮**/
	private RadioButton trainButton;
	/**学习工具切换按钮**/
	private RadioButton articleButton;
	/**学习培训视图布局**/
	private View trainLayoutView;
	/**学习工具视图布局**/
	private View articleLayoutView;
	
	/**滑动视图列表**/
	private ViewPager study;
	/** 指针滑动指标**/
	private PagerIndicator indicator;
	/**轮播滑动器页囊**/
	private ViewGroup sliderGroup;
	/**轮播滑动器指示图片**/
	private ImageView[] sliderTips;
	/**轮播滑动器图片组**/
	private ImageView[] sliderImgs;
	private List<TextView> texts = new ArrayList<TextView>();
	private List<View> lines = new ArrayList<View>();
	/**轮播滑动View  列表**/
	private List<View> sliderPagers;

	/**公开课网格View**/
	private NoScrollGridView gkkGridView;
	/**收费课网格View**/
	private NoScrollGridView jpkGridView;
	/**滑动的Fragment列表**/
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	/**滑动页标题列表**/
	private List<String> titles = new ArrayList<String>();
	/**
	 * Adapter over gkkList; the public-lesson success callback refreshes it after refilling that
	 * list.
	 */
	private GridItemAdapter gkkGridItemAdapter;

	/**
	 * Adapter over jpkList, refreshed by the paid-lesson success callback in the same way.
	 */
	private GridItemAdapter jpkGridItemAdapter;
	
	/** 标签布局Bar **/
	private HorizontalScrollView scrollView;

	/**
	 * Bound to the study pager only once the channel list arrives; until then it shows no tabs.
	 */
	private PagerSlidingTabStrip tab;

	private FragmentPagerAdapter mAdapter;

	/**
	 * Shared by reference with the grid adapters, so callbacks must clear and refill these lists
	 * in place rather than replace them, or the adapters would keep showing the old objects.
	 */
	private List<LessonVO> gkkList = new ArrayList<LessonVO>();
	private List<LessonVO> jpkList = new ArrayList<LessonVO>();

	private XListView mListView;

	/**
	 * 滑动适配器
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * addTabView passes in the fragment's own titles and fragmentList, filled in step, so
		 * getPageTitle finds a title for every position that getCount reports.
		 */
		private List<String> titles;
		List<Fragment> fragments;

		public MyPagerAdapter(FragmentManager fm,List<String> titles,List<Fragment> fragments) {
			super(fm);
			this.titles = titles;
			this.fragments=fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns a prebuilt fragment; FragmentPagerAdapter calls getItem only when no
			// fragment for that position is already attached.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	
	/**
	 * grid 适配器
	 */
	private class GridItemAdapter extends SimpleBaseAdapter<LessonVO>{

		public GridItemAdapter(Context context, List<LessonVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_lesson_group;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			// Binds the lesson's name, teacher name and cover; Picasso shows the default drawable
			// while loading and on error, and applies a rounded-corners transformation.
			final LessonVO vo =(LessonVO) getItem(position);
			TextView title = holder.getView(R.id.item_lesson_title);
			TextView author = holder.getView(R.id.item_lesson_author);
			ImageView image = holder.getView(R.id.item_lesson_img);
			
			title.setText(vo.name);
			author.setText(vo.teachername);
			Picasso.with(context)
			.load(vo.cover)
			.error(R.drawable.defalt)
			.placeholder(R.drawable.defalt)
			.transform(new RoundedCornersTransformation(20, 0))
			.into(image);
			
			// Set on every bind, so a recycled cell replaces the previous lesson's listener; the
			// final vo makes the click open the lesson bound here.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), LessonInfoActivity.class);
					intent.putExtra("lesson", vo);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * 页面组件滑动监听
	 */
	class MyPageChangeListener  implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			int tabChildCount = tab.getChildCount();
		}
	}
	
	/**
	 * 轮播滑动适配器
	 */
	class SliderPagerAdapter extends PagerAdapter{
		/**
		 * The pages are the prebuilt views themselves: instantiateItem adds the view for the
		 * position to the pager and returns that view as its key, which is why isViewFromObject
		 * can compare by identity.
		 */
		private List<View> mListViews;

		public SliderPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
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
			return arg0 == arg1;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_beautician_study_bak, container, false);
		// init looks up some views through mView rather than v, so mView must be assigned before
		// init runs.
		init(mView);
		return mView;
	}
	
	/**
	 * Multiplies dp by the display density and adds 0.5 before the int cast to round to nearest;
	 * e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px, while 10 dp gives 15.5, cast to 15.
	 */
	public static int dip2px(Context context, float dipValue) { 
		 final float scale = context.getResources().getDisplayMetrics().density; 
		 return (int)(dipValue * scale + 0.5f); 
		 }

	/**
	 * 组件初始化
	 */
	private void init(View v) {
		// 获取界面各个组件
		TextView headMore = (TextView) v.findViewById(R.id.head_more);

		headMore.setVisibility(View.VISIBLE);
		// setCompoundDrawables draws with the drawable's current bounds, so they are set to its
		// minimum size first; with empty bounds the search icon would have no size.
		Drawable drawable = getResources().getDrawable(
				R.drawable.study_search);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		headMore.setCompoundDrawables(drawable, null, null, null);
		headMore.setOnClickListener(this);
		
		//切换按钮组
		mRadioGroup = (RadioGroup) v.findViewById(R.id.id_study_radioGroup);
		trainButton = (RadioButton) v.findViewById(R.id.id_study_radio_train);
		articleButton = (RadioButton) v.findViewById(R.id.id_study_radio_article);
		trainLayoutView = v.findViewById(R.id.id_study_layout_train);
		articleLayoutView = v.findViewById(R.id.id_study_layout_article);

		// Shows exactly one of the two panels for the checked button; any other checked id leaves
		// both visibilities as they are.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if ( arg1 == trainButton.getId()) {
					articleLayoutView.setVisibility(View.GONE);
					trainLayoutView.setVisibility(View.VISIBLE);
				} else if( arg1 == articleButton.getId() ){
					trainLayoutView.setVisibility(View.GONE);
					articleLayoutView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Checked after the listener is attached so the change can apply the initial panel
		// visibility.
		trainButton.setChecked(true);
		
		tab = (PagerSlidingTabStrip) v.findViewById(R.id.psts_indicator);
		// Looked up before queryStudyChannelTask because addTabView later sets this pager's
		// adapter.
		study=(ViewPager) mView.findViewById(R.id.id_study_list);

		/**
		 * 查询频道
		 */
		queryStudyChannelTask();
		
		//轮播滑动器
		slider=(ViewPager) mView.findViewById(R.id.id_lesson_slider);
		// The carousel and its indicator must be found before queryLessonSliderTask, whose
		// callback adds slides to them.
		sliderLayout = (SliderLayout)v.findViewById(R.id.slider);
		indicator = (PagerIndicator)v.findViewById(R.id.custom_indicator);

		/**
		 * 查询课程slider
		 */
		queryLessonSliderTask();
		
		//公开课网格
		gkkGridView=(NoScrollGridView) mView.findViewById(R.id.id_lesson_public);
		// A transparent selector hides the grid's default press and selection highlight.
		gkkGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gkkGridItemAdapter = new GridItemAdapter(getActivity(), gkkList);
		gkkGridView.setAdapter(gkkGridItemAdapter);
		// Sent after the adapter is assigned, because the success callback calls
		// notifyDataSetChanged on gkkGridItemAdapter.
		queryGkkLessonTask();
		
		jpkGridView=(NoScrollGridView) mView.findViewById(R.id.id_lesson_charge);
		jpkGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		jpkGridItemAdapter = new GridItemAdapter(getActivity(), jpkList);
		jpkGridView.setAdapter(jpkGridItemAdapter);
		queryJpkLessonTask();
	}
	
	/**
	 * 查询公开课课程
	 */
	private void queryGkkLessonTask(){
		// page and rows are never changed in this class, so every lesson query asks for page 1
		// with 20 rows.
		Map<String, Object> param =new HashMap<String, Object>();		
		param.put("page", page);	
		param.put("rows", rows);	
		
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_GKK_LESSON, param, new HttpClientBase.ResultCallback() {

			// A failed request leaves gkkList and the grid as they were.
			@Override
			public void doFail(String content) {
			}

			@Override
			public void doSuccess(String content) {
				TypeToken<List<LessonVO>> typeToken = new TypeToken<List<LessonVO>>() {
				};
				// Gson parses the body as a JSON array of LessonVO; the TypeToken keeps the
				// element type that a raw List class would lose.
				List<LessonVO> list=(List<LessonVO>) new Gson().fromJson(content, typeToken.getType());
				// Each query asks for the first page, so its results replace the lessons shown.
				gkkList.clear();
				gkkList.addAll(list);
				gkkGridItemAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 查询收费课程
	 */
	private void queryJpkLessonTask(){
		Map<String, Object> param =new HashMap<String, Object>();		
		param.put("page", page);	
		param.put("rows", rows);	
		
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_JPK_LESSON, param, new HttpClientBase.ResultCallback() {

			@Override
			public void doFail(String content) {
			}

			@Override
			public void doSuccess(String content) {
				TypeToken<List<LessonVO>> typeToken = new TypeToken<List<LessonVO>>() {
				};
				List<LessonVO> list=(List<LessonVO>) new Gson().fromJson(content, typeToken.getType());
				// Clears and refills jpkList in place, as the public-lesson callback does, so the
				// adapter keeps its reference to the same list.
				jpkList.clear();
				jpkList.addAll(list);
				jpkGridItemAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 查询学习频道
	 */
	private void queryStudyChannelTask(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		String token = AppContext.getContext().getToken();
		// A wait dialog covers only the channel query; both callbacks dismiss it, and a touch
		// outside does not close it.
		WaitDialog dialog=DialogHelper.getWaitDialog(getActivity(), "正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_STUDY_CHANNEL, map, new HttpClientBase.ResultCallback() {

			@Override
			public void doFail(String content) {
				dialog.dismiss();
			}

			@Override
			public void doSuccess(String content) {
				dialog.dismiss();
				// The dialog is dismissed before the attachment check, then the result is dropped
				// when the fragment has no activity, since addTabView needs
				// getChildFragmentManager and resources.
				if (getActivity() == null) {
					return;
				}
				TypeToken<List<NewsChannelVO>> typeToken = new TypeToken<List<NewsChannelVO>>() {
				};
				List<NewsChannelVO> list=(List<NewsChannelVO>) new Gson().fromJson(content, typeToken.getType());
				addTabView(list);
			}
		});
	}
	
	/**
	 * 查询slider
	 */
	private void queryLessonSliderTask(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		String token = AppContext.getContext().getToken();
		// The response is parsed as a list of LessonVO and handed to initSliderAdapter; a failure
		// adds no slides.
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_TOP_LESSON, map, new HttpClientBase.ResultCallback() {

			@Override
			public void doFail(String content) {
			}

			@Override
			public void doSuccess(String content) {
				TypeToken<List<LessonVO>> typeToken = new TypeToken<List<LessonVO>>() {
				};
				List<LessonVO> list=(List<LessonVO>) new Gson().fromJson(content, typeToken.getType());
				initSliderAdapter(list);
			}
		});
	}
	
	/**
	 * 初始化轮播滑动器
	 * @param list
	 */
	private void initSliderAdapter(List<LessonVO> list){
		// Adds one TextSliderView per lesson with its cover and name; for a null or empty list no
		// slides are added, but the transformer, duration of 3000 and indicator are still applied.
		if(null!=list && list.size()>0){
			for(final LessonVO vo:list){
		        TextSliderView sliderView = new TextSliderView(getActivity());
		        sliderView
		                .image(vo.cover)
		        .description(vo.name);
		        // Each slide captures its own vo, so a tap opens LessonInfoActivity for that
		        // slide's lesson.
		        sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
					@Override
					public void onSliderClick(BaseSliderView slider) {
						Intent intent=new Intent(getActivity(), LessonInfoActivity.class);
						intent.putExtra("lesson", vo);
						StudyFragment_bak.this.startActivity(intent);		
					}
				});
		        sliderLayout.addSlider(sliderView);
			}
		}
		sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
		sliderLayout.setDuration(3000);
		
		sliderLayout.setCustomIndicator(indicator);
	}
		

	/**
	 * 添加标签和滑动页布局
	 */
	private void addTabView(List<NewsChannelVO> list) {
		// Only a non-empty list rebuilds the tabs; titles and fragmentList are cleared and
		// refilled together so index i of both refers to channel i, and each StudyListFragment
		// gets its channel id as a string under "channel".
		if(null!=list && list.size()>0){
			titles.clear();
			fragmentList.clear();
			//设置每个标签
			for(int i=0;i<list.size();i++){
				titles.add(list.get(i).name);
				
				Bundle bundle = new Bundle();
				Fragment fragment = new StudyListFragment();

				bundle.putString("channel", String.valueOf(list.get(i).cid));
				fragment.setArguments(bundle);
				fragmentList.add(fragment);
			}
			
			//设置滑动
			FragmentManager fm = getChildFragmentManager();
			// The child fragment manager ties the channel fragments to this fragment rather than
			// to the activity; a new adapter is set on every call.
			study.setAdapter(new MyPagerAdapter(fm,titles,fragmentList));
			study.setCurrentItem(0);
			// Keeps up to two pages on each side of the current one alive, so with three channels
			// and page 0 shown, all three stay created.
			study.setOffscreenPageLimit(2);
			study.setOnPageChangeListener(new MyPageChangeListener());

			// Bound after setAdapter, because the strip builds its tabs from the pager's adapter.
			tab.setViewPager(study);
			
			tab.setDividerColor(Color.TRANSPARENT);
			tab.setIndicatorHeight(10);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Sizes go through applyDimension; e.g. at density 2.0 the 1 dp underline becomes 2 px
			// and the 2 dp indicator 4 px.
			tab.setUnderlineHeight((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1, dm));
			tab.setIndicatorHeight((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 2, dm)); //指示条高度

			tab.setDividerPadding((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20, dm));//页卡分割线
			// 15 sp is scaled by the user's font scale as well as density, e.g. 30 px at a scaled
			// density of 2.0.
			tab.setTextSize((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 15, dm)); //字体大小
			tab.setUnderlineColor(Color.TRANSPARENT); //设置底部线的颜色
			tab.setIndicatorColor(getResources().getColor(R.color.blue));//指示条颜色		 
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_more:	//学习频道搜索
			// The head_more button, shown with the search icon in init, opens the study search
			// screen.
			startActivity(new Intent(getActivity(), StudySearchActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Maps the position onto the tips by modulo; e.g. with 4 images position 6 selects tip 2.
		if(null!=sliderImgs && sliderImgs.length>0){
			int m = position % sliderImgs.length;
			setImageBackground(m);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 设置选中的tip的背景
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
	    // Marks only the tip at selectItems as focused and every other tip as unfocused; does
	    // nothing while sliderTips is null.
	    if(null!=sliderTips){
		    for (int i = 0; i < sliderTips.length; i++) {
		        if (i == selectItems) {
		            sliderTips[i].setBackgroundResource(R.drawable.page_indicator_focused);
		        } else {
		            sliderTips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
		        }
		    }
	    }
	}
}
