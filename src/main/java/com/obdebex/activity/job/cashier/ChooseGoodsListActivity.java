/*
 * Lets the user pick goods across up to three tabbed lists (items, products, cards) and returns
 * every checked entry on confirm. Each tab is a GoodsListFragment built from a type, list type and
 * title, and it reports its current selection through setCheckMap, keyed by that type. The
 * "operate" extra decides both how many tabs are built and which result code is sent back.
 * Switching tabs rebuilds the classify drop-down for that goods type, and a pick in it is
 * broadcast on EventBus as a ClassifyEvent.
 */
package com.obdebex.activity.job.cashier;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.cashier.GoodsListFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.view.window.ItemListWindow;
import com.obdebex.vo.baseinfo.GoodsInfoVO;
import com.obdebex.vo.price.ClassifyEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择商品：项目/产品/卡项标签页（GoodsListFragment），确定后以 "goodsList" 返回。
 * operate：无-销售/转卡(910) 1-初始化卡(930) 2-卡项选项目(990) 3-散客消费(6601) 4-员工内购(6701)；2、3、4 不选卡项
 */
public class ChooseGoodsListActivity extends BaseActivity implements GoodsListFragment.FragmentInteraction {

	/**
	 * Indexed by operate: 0 gives 910, 1 gives 930, 2 gives 990, 3 gives 6601 and 4 gives 6701.
	 */
	private static final int[] RESULT_CODES = {910, 930, 990, 6601, 6701};
	private String[] titles = new String[]{"项目", "产品", "卡项"};
	/**
	 * titles, types and listtypes are parallel arrays; index i describes tab i in all three.
	 */
	private int[] types = {BeauticianCommand.ITEM_TYPE, BeauticianCommand.PRODUCT_TYPE, BeauticianCommand.CARD_TYPE};
	private int[] listtypes = {BeauticianCommand.ITEM_PRICE, BeauticianCommand.PRODUCT_STOCK, BeauticianCommand.CARD_PRICE};
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private List<View> lines = new ArrayList<View>();
	/**
	 * Holds the checked goods for each goods type; a later setCheckMap for the same type replaces
	 * the earlier map instead of merging with it.
	 */
	private HashMap<Integer, HashMap<String, GoodsInfoVO>> checkedMaps = new HashMap<Integer, HashMap<String, GoodsInfoVO>>();
	private ViewPager mViewPager;
	private ItemListWindow mWindow;
	private int operate;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_price_list;
	}

	@Override
	public void setCheckMap(HashMap<String, GoodsInfoVO> checkMap, int type) {
		checkedMaps.put(type, checkMap);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		operate = getIntent().getIntExtra("operate", 0);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.classify).setOnClickListener(this);
		findViewById(R.id.id_choose_confirm).setVisibility(View.VISIBLE);
		findViewById(R.id.id_choose_confirm).setOnClickListener(this);
		// An operate of 2 or more builds only the first two tabs, so cards cannot be picked; for
		// example, operate 3 gives count 2 and hides tab index 2.
		int count = operate >= 2 ? 2 : 3;
		int[] tabs = {R.id.id_price_tab_item0, R.id.id_price_tab_item1, R.id.id_price_tab_item2};
		for (int i = 0; i < 3; i++) {
			View tab = findViewById(tabs[i]);
			// A hidden tab gets no fragment and no underline, so fragmentList and lines stay
			// aligned with pager positions 0 to count-1.
			if (i >= count) {
				tab.setVisibility(View.GONE);
				continue;
			}
			Bundle args = new Bundle();
			args.putInt("type", types[i]);
			args.putInt("listtype", listtypes[i]);
			args.putString("title", titles[i]);
			Fragment fragment = new GoodsListFragment();
			fragment.setArguments(args);
			fragmentList.add(fragment);
			((TextView) tab.findViewById(R.id.id_tab_text)).setText(titles[i]);
			lines.add(tab.findViewById(R.id.id_tab_line));
			// Final copy of the loop index, so each tab's click listener jumps to its own page.
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
		}
		mViewPager = (ViewPager) findViewById(R.id.id_price_viewPager);
		// With at most three pages, a limit of 2 keeps every page loaded, so no fragment is torn
		// down while the user swipes between tabs.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentList.size();
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}
		});
		// Called directly because onPageSelected does not fire for the first page; it also creates
		// mWindow before the classify button can show it.
		changeTab(0);
	}

	/** 切换标签，并换成该类商品的分类窗口 */
	private void changeTab(int index) {
		// Hides every underline and then shows the selected one. The classify window is replaced
		// by a new one for the selected type, and a pick in it posts a ClassifyEvent with status
		// 1, the class id and the class type.
		for (View line : lines) {
			line.setVisibility(View.INVISIBLE);
		}
		lines.get(index).setVisibility(View.VISIBLE);
		mWindow = new ItemListWindow(this, titles[index], types[index], -1, -1);
		mWindow.setItemClickListener(new ItemListWindow.ItemClickListener() {
			@Override
			public void onClick(String classType, String classId, String className) {
				ClassifyEvent event = new ClassifyEvent();
				event.setStatus(1);
				event.setClassId(classId);
				event.setClassType(classType);
				EventBus.getDefault().post(event);
			}
		});
		// Loads the window's class list asynchronously.
		mWindow.execAsynQueryTypeTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.classify:
			mWindow.showAsDropDown(findViewById(R.id.navBack));
			break;
		case R.id.id_choose_confirm:
			// Merges the selections from all tabs into one list; the order follows HashMap
			// iteration, not tab order.
			ArrayList<GoodsInfoVO> goodsList = new ArrayList<GoodsInfoVO>();
			for (HashMap<String, GoodsInfoVO> map : checkedMaps.values()) {
				goodsList.addAll(map.values());
			}
			Intent intent = new Intent();
			intent.putExtra("goodsList", goodsList);
			setResult(RESULT_CODES[operate], intent);
			finish();
			break;
		}
	}
}
