/*
 * Shows products as tabs, one tab per category, in a pager. An IndicatorViewPager binds the title
 * strip to the content. init wires the header and the pager to an empty category list, then motask
 * fetches the categories. On success motask puts a "全部" entry with an empty classid first, builds
 * one BlankFragment per category in the same order, and notifies the adapter. MyAdapter reads the
 * same list object the activity fills, and takes each page's fragment from fragments, so the two
 * lists must stay the same length and order. The header filter button opens a FilterListWindow
 * whose picks reload the first fragment.
 */
package com.obdebex.activity.job.approval;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.beautician.BlankFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.utils.network.HttpClientBase.ResultCallback;
import com.obdebex.view.CusViewpager;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.FilterListWindow;
import com.obdebex.vo.price.ItemTypeGroupVO;

import java.util.ArrayList;
import java.util.List;

public class PurshListActivity extends BaseActivity {
	/**
	 * TITLE
	 */
	private FixedIndicatorView vpTitle;
	/**
	 * CONTENT
	 */
	private CusViewpager vpContent;
	private IndicatorViewPager indicatorViewPager;
	private MyAdapter myAdapter;
	/**
	 * Read from the "flag" extra. It decides which kind of filter window is built and is passed to
	 * every fragment and filter query.
	 */
	private String flag;
    /**
     * Created on the first filter click and reused after that, so its item listener is registered
     * only once.
     */
    private FilterListWindow mWindow = null;

	/**
	 * 产品分类list
	 */
	private List<ItemTypeGroupVO> itemTypeGroupVOs = new ArrayList<ItemTypeGroupVO>();
	/**
	 * Holds one fragment per entry of itemTypeGroupVOs at the same index; index 0 is the "全部" tab.
	 */
	private List<BlankFragment> fragments = new ArrayList<BlankFragment>();

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		flag = getIntent().getStringExtra("flag");
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("产品列表");
		TextView more = (TextView)findViewById(R.id.head_more);
		more.setVisibility(View.VISIBLE);

		Drawable pic = getResources().getDrawable(R.drawable.custom_filter);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the filter icon has no size.
		pic.setBounds(0,0,pic.getMinimumWidth(),pic.getMinimumHeight());
		more.setCompoundDrawables(pic,null,null,null);
		more.setOnClickListener(this);

		 vpTitle = (FixedIndicatorView)findViewById(R.id.vp_title);
		 vpContent = (CusViewpager)findViewById(R.id.viewpager);
		vpTitle.setScrollBar(new LayoutBar(this,R.layout.title_image, ScrollBar.Gravity.BOTTOM_FLOAT)
		);
		int selectColor = getResources().getColor(R.color.blue);
		int unSelectColor = getResources().getColor(R.color.booked_text_color);
		vpTitle.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(16,16));
		// Links the tab strip and the pager, so selecting a tab moves the page and swiping moves
		// the tab.
		indicatorViewPager = new IndicatorViewPager(vpTitle,vpContent);
		vpContent.setScanScroll(false);
		this.myAdapter = new MyAdapter(this, getSupportFragmentManager(), itemTypeGroupVOs);
		indicatorViewPager.setAdapter(myAdapter);
		// Keeps pages within four positions of the current one alive instead of rebuilding them on
		// each swipe.
		indicatorViewPager.setPageOffscreenLimit(4);
		// Called last so that myAdapter already exists when the success callback calls
		// notifyDataSetChanged.
		motask();
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			for (int i = 0; i < SPApplication.priceInfoVOs.size(); i++) {
				if(SPApplication.priceInfoVOs.get(i).curstocknum!=null){
				if(SPApplication.priceInfoVOs.get(i).curstocknum.equals("0")){
				}}
				if(SPApplication.priceInfoVOs.get(i).number.equals("0")){
				}
				if (SPApplication.priceInfoVOs.get(i).curstocknum != null && SPApplication.priceInfoVOs.get(i).curstocknum!=null) {
					float f1 = Float.parseFloat(SPApplication.priceInfoVOs.get(i).curstocknum);
					float f2 = Float.parseFloat(SPApplication.priceInfoVOs.get(i).number);
				}
				SPApplication.priceInfoVOs.clear();
			}
			finish();
			break;
		case R.id.head_more:
			showWindow();
			break;

		default:
			break;
		}
	}

	private void showWindow() {
		if (mWindow == null) {
			// A flag of "0" builds a "prod" filter window; any other value builds a "stock" one.
			if (flag.equals("0")) {
				mWindow = new FilterListWindow(this, null, "prod");
			}else{
				mWindow = new FilterListWindow(this, null, "stock");
			}
			mWindow.setItemClickListener(new FilterListWindow.ItemClickListener() {
				@Override
				public void onClick(String id,String name, String classid, String classlevel ) {
					// Filter results always go to the first fragment, the "全部" tab, whichever tab
					// is showing. fragments stays empty until the category request succeeds, and
					// the pick is ignored before then.
					if (fragments.isEmpty()) {
						return;
					}
					BlankFragment blankFragment = fragments.get(0);
					// Passes the picked classid and name along with this screen's flag and the
					// caller's "activity" extra.
					blankFragment.queryGoodsInfoTask(classid, flag, getIntent().getStringExtra("activity"),name);
				}
			});
		}
		// The inflated view is never added to the screen; it only gives showAtLocation a window
		// anchor for position (0,0).
		View view = LayoutInflater.from(this).inflate(R.layout.activity_allcustom_list,null);
		mWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 查询产品分类
	 */
	private void motask() {
		// Cannot be dismissed by tapping outside, so it stays until one of the callbacks closes
		// it.
		final WaitDialog mDialog = DialogHelper.getWaitDialog(this, "正在处理...");
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(this, token,BeauticianCommand.PRODUCT_TYPE,
				new ResultCallback() {
					@Override
					public void doSuccess(String result) {
						mDialog.dismiss();
						// The anonymous TypeToken subclass keeps the generic type, so Gson builds
						// ItemTypeGroupVO objects rather than plain maps.
						TypeToken<List<ItemTypeGroupVO>> token = new TypeToken<List<ItemTypeGroupVO>>() {};
						Gson gson = new Gson();
						// This local list shadows the field; the lines below qualify the field
						// with PurshListActivity.this.
						List<ItemTypeGroupVO> itemTypeGroupVOs = gson.fromJson(result, token.getType());
						 
						PurshListActivity.this.itemTypeGroupVOs.addAll(itemTypeGroupVOs);
						ItemTypeGroupVO iItemTypeGroupVO = new ItemTypeGroupVO();
						iItemTypeGroupVO.name = "全部";
						iItemTypeGroupVO.classid = "";
						// Example: a reply [A, B] leaves the field as [全部, A, B]. The "全部" entry's
						// empty classid is what its fragment receives.
						PurshListActivity.this.itemTypeGroupVOs.add(0,iItemTypeGroupVO);
						 
						// Walks the combined list, so the example above yields three fragments,
						// and fragment 0 is built with classid "".
						for (int i = 0; i < PurshListActivity.this.itemTypeGroupVOs.size(); i++) {
							PurshListActivity.this.fragments.add(
									BlankFragment.newInstance(
											PurshListActivity.this.itemTypeGroupVOs.get(i).classid,
											flag,getIntent().getStringExtra("activity")));
						}
						myAdapter.notifyDataSetChanged();
					 

					}

					@Override
					public void doFail(String error) {
						// On failure only the dialog closes; no tabs appear and filter picks are
						// ignored because fragments stays empty.
						mDialog.dismiss();
					}
				});
	}
	/**
	 * adapter
	 * 
	 */
	private  class MyAdapter extends
			IndicatorViewPager.IndicatorFragmentPagerAdapter {
		/**
		 * Same list object as the activity's itemTypeGroupVOs, so getCount reflects whatever
		 * motask has added.
		 */
		private List<ItemTypeGroupVO> itemTypeGroupVOs;
		private Context context;

		public MyAdapter(Context context, FragmentManager fragmentManager, List<ItemTypeGroupVO> itemTypeGroupVOs) {
			super(fragmentManager);
			this.itemTypeGroupVOs = itemTypeGroupVOs;
			this.context = context;
		}

		@Override
		public int getCount() {

			return itemTypeGroupVOs.size();
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				// Inflates item_text only when no recycled tab view is supplied; a reused view
				// just gets its text replaced.
				convertView =  LayoutInflater.from(context).inflate(R.layout.item_text, container, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.textVieww);
			textView.setText(itemTypeGroupVOs.get(position).name);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// Pages come from the outer activity's fragments list, not from itemTypeGroupVOs.
			// Position i returns the fragment built for category i.
			return fragments.get(position);
			 
		}

	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_pursh_list;
	}
}
