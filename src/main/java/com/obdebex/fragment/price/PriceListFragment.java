/*
 * Shows a paged, searchable list of price entries (items, products or cards) fetched from the
 * server with the request command passed in the arguments, and shapes each row and its taps by the
 * "title" argument. onCreateView reads the arguments, registers with EventBus and calls init,
 * which builds the list and runs the first query. Search, pull-to-refresh, load-more,
 * classification events and successful deletes all set or advance page and call
 * execAsynQueryTypeTask, whose callback replaces or extends mList in place. In multi-choice mode
 * the picked rows go to the host activity through FragmentInteraction; in card-use mode a tap
 * opens CommissionActivity with an adjusted serviceinfo.
 */
package com.obdebex.fragment.price;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.job.CardInfoActivity;
import com.obdebex.activity.job.ItemInfoActivity;
import com.obdebex.activity.job.ProdInfoActivity;
import com.obdebex.activity.job.cashier.CommissionActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.price.ClassifyEvent;
import com.obdebex.vo.price.PriceInfoVO;
import com.obdebex.vo.usecard.CardDetailInfoVO;
import com.obdebex.vo.usecard.CardServiceInfoVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
@SuppressWarnings("all")
public class PriceListFragment extends Fragment implements OnClickListener
{

	private View mView;

	private TextView typeText;

	private XListView mListView;

	private MyAdapter mAdapter;

	/**
	 * Shared with onResume, which calls its onRefresh directly to reload the list.
	 */
	private MyXListViewListener mListener = new MyXListViewListener();

	/**
	 * The same list instance is handed to the adapter and filled in place by the query callback,
	 * so it must not be reassigned.
	 */
	private List<PriceInfoVO> mList = new ArrayList<PriceInfoVO>();

	private EditText searchText;

	private String name = ""; // 搜索框输入内容

	/**
	 * One-based page number: search, refresh, delete and classify reset it to 1, load-more
	 * increments it, and a failed load-more steps it back.
	 */
	private int page = 1;

	/**
	 * Used only in UseCardActivity mode, where every row tap overwrites its price, points, id and
	 * name before passing it on.
	 */
	private CardServiceInfoVO serviceinfo;

	/**
	 * Price and points taken from serviceinfo only when it was still null, so a recreated view
	 * keeps the first values; each tap restores them before applying row overrides.
	 */
	private Double basePrice;

	private String basePoints;

	private CardDetailInfoVO cardVo;

	private String transtime;

	/**
	 * Page size; a response with fewer entries than this turns off load-more.
	 */
	private int rows = 10;

	/**
	 * classType is used as the request parameter key and classId as its value; both stay empty
	 * until a ClassifyEvent arrives.
	 */
	private String classType = "";

	private String classId = "";

	/**
	 * Picked rows in multi-choice mode, keyed by itemid with "name:times" as the value.
	 */
	private HashMap<String, String> checkedMap = new HashMap<String, String>();

	/**
	 * Compared with the BeauticianCommand constants to pick the price label, the detail screen and
	 * the delete request.
	 */
	private int type;

	private int listtype;// 查询列表所用的请求命令

	private String checked;

	private String title;// 来源页面或列表标题

	// 用于与acticity交互
	public interface FragmentInteraction
	{
		/**
		 * Receives the same checkedMap instance after every toggle, not a copy.
		 */
		void setCheckMap(HashMap<String, String> map);
	}

	private FragmentInteraction listterner;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must implement FragmentInteraction, because row toggles report to it through
		// listterner.
		if (!(activity instanceof FragmentInteraction))
		{
			throw new IllegalArgumentException("activity must implements FragmentInteraction");
		}
		listterner = (FragmentInteraction) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_price_list, container, false);

		// Paired with the unregister in onDestroy; needed so onEventMainThread receives
		// ClassifyEvent posts.
		EventBus.getDefault().register(this);

		if (getArguments() != null)
		{
			type = getArguments().getInt("type");

			listtype = getArguments().getInt("listtype");

			title = getArguments().getString("title");

			if (getArguments().getSerializable("serviceinfo") != null)
			{
				// Tells whether this is the first serviceinfo seen, so later reads do not
				// overwrite basePrice and basePoints.
				boolean firstInfo = serviceinfo == null;
				serviceinfo = (CardServiceInfoVO) getArguments().getSerializable("serviceinfo");
				if (firstInfo)
				{
					basePrice = serviceinfo.price;
					basePoints = serviceinfo.consumepoints;
				}
			}

			if (getArguments().getSerializable("cardvo") != null)
			{
				cardVo = (CardDetailInfoVO) getArguments().getSerializable("cardvo");
			}

			if (getArguments().get("transtime") != null)
			{
				transtime = getArguments().getString("transtime");
			}

		}
		// init dereferences title, so the arguments must carry a "title" string.
		init();

		return mView;
	}

	private void init()
	{

		typeText = (TextView) mView.findViewById(R.id.id_price_type);

		mListView = (XListView) mView.findViewById(R.id.id_price_listview);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(mListener);

		mAdapter = new MyAdapter(getActivity(), mList);

		// Only the appointment mode lets rows be checked; other modes leave the default choice
		// mode.
		if (title.equals("AddAppointActivity"))
		{
			mListView.setItemsCanFocus(false);
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

		mListView.setAdapter(mAdapter);

		searchText = (EditText) mView.findViewById(R.id.id_custom_searchText);

		searchText.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the search action starts a new query from page 1; returning false leaves
				// the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					name = v.getText().toString();

					page = 1;

					// 加载数据
					execAsynQueryTypeTask(true);
				}
				return false;
			}
		});

		// First load as soon as the view is built, with the progress dialog shown.
		execAsynQueryTypeTask(true);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		}
	}

	/**
	 * Offers delete or cancel; only index 0 acts, and any type other than item or product is
	 * deleted as a card.
	 */
	private void chooseItem(final String id, final int type)
	{

		String[] items = new String[] {"删除", "取消"};
		new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)// 删除
				{
					if (type == BeauticianCommand.ITEM_TYPE)
					{
						deleteItemTask(id);
					}
					else if (type == BeauticianCommand.PRODUCT_TYPE)
					{
						deleteProdTask(id);
					}
					else
					{
						deleteCardTask(id);
					}

				}
			}
		}).create().show();

	}

	/** 删除项目 */
	private void deleteItemTask(final String id)
	{
		// On success the list reloads from page 1; doFail is empty, so the list stays as it was.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("itemid", id);
		String access_token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), access_token, BeauticianCommand.DELETE_ITEM, param, new HttpClientBase.ResultCallback()
		{
			@Override
			public void doSuccess(String data)
			{
				page = 1;
				// 加载数据
				execAsynQueryTypeTask(true);
			}

			@Override
			public void doFail(String reqCode)
			{
			}
		});
	}

	/** 删除产品 */
	private void deleteProdTask(final String id)
	{
		// Products are deleted by their "gid" parameter, then the list reloads from page 1.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("gid", id);
		String access_token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), access_token, BeauticianCommand.DELETE_PROD, param, new HttpClientBase.ResultCallback()
		{
			@Override
			public void doSuccess(String data)
			{
				page = 1;
				// 加载数据
				execAsynQueryTypeTask(true);
			}

			@Override
			public void doFail(String reqCode)
			{
			}
		});
	}

	/** 删除卡 */
	private void deleteCardTask(final String id)
	{
		// Cards are deleted by their "cardid" parameter, then the list reloads from page 1.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cardid", id);
		String access_token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), access_token, BeauticianCommand.DELETE_CARD, param, new HttpClientBase.ResultCallback()
		{
			@Override
			public void doSuccess(String data)
			{
				page = 1;
				// 加载数据
				execAsynQueryTypeTask(true);
			}

			@Override
			public void doFail(String reqCode)
			{
			}
		});
	}

	/**
	 * EventBus calls this on the main thread; only status 1 applies a new classification and
	 * reloads page 1 without the dialog.
	 */
	public void onEventMainThread(ClassifyEvent event)
	{
		if (event.getStatus() == 1)
		{
			// 重置
			page = 1;
			classType = event.getClassType();
			classId = event.getClassId();
			execAsynQueryTypeTask(false);
		}
	}

	/** 查询项目／产品／卡 */
	private void execAsynQueryTypeTask(boolean isShowDialog)
	{
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("page", String.valueOf(page));
		param.put("rows", String.valueOf(rows));

		// The product list sends the search text as "prodname", every other list as "name".
		if (title.equals("产品"))
		{
			param.put("prodname", String.valueOf(name));
		}
		else
		{
			param.put("name", String.valueOf(name));
		}

		param.put(classType, classId); // 类型id

		String access_token = AppContext.getContext().getToken();
		// Captures the page this request is for, so a reply that arrives after page changed is
		// dropped; e.g. page 2 is requested, a refresh sets page to 1, and the page-2 reply is
		// then ignored.
		final int reqPage = page;
		HttpClientBase.postAsyn(getActivity(), access_token, listtype, param, new HttpClientBase.ResultCallback()
		{
			@Override
			public void doSuccess(String data)
			{
				if (reqPage != page)
				{
					return;
				}
				// 停止刷新
				mListView.stopRefresh();
				// 停止加载更多
				mListView.stopLoadMore();
				// Load-more is turned back on for every reply and turned off again below only when
				// this page came back short.
				mListView.setPullLoadEnable(true);

				TypeToken<List<PriceInfoVO>> typeToken = new TypeToken<List<PriceInfoVO>>()
				{};

				Gson gson = new Gson();
				List<PriceInfoVO> datas = gson.fromJson(data, typeToken.getType());

				// With rows 10, a reply of 7 entries marks the last page; a null result leaves
				// load-more on.
				if (datas != null && datas.size() < rows)
				{
					mListView.setPullLoadEnable(false);
				}

				// Page 1 replaces the old rows instead of appending to them.
				if (page == 1 && mList != null && mList.size() != 0)
				{
					mList.clear();
				}

				if (datas != null)
				{
					mList.addAll(datas);
				}
				// 更新数据
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String reqCode)
			{
				// A failed load-more steps page back so the next pull asks for the same page
				// again; e.g. page 3 fails, page becomes 2, and the next onLoadMore asks for 3
				// again.
				if (reqPage == page && page > 1)
				{
					page--;
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	}

	private class MyXListViewListener implements XListView.IXListViewListener
	{

		/**
		 * 下拉刷新
		 */
		@Override
		public void onRefresh()
		{
			// page is reset at once but the query runs 2000 ms later; replies for other pages
			// arriving meanwhile are dropped by the reqPage check.
			page = 1;

			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					execAsynQueryTypeTask(true);
				}
			}, 2000);
		}

		/**
		 * 上拉加载更多
		 */
		@Override
		public void onLoadMore()
		{
			// Advances page at once and queries it 2000 ms later; a failure steps it back in
			// doFail.
			page++;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					execAsynQueryTypeTask(true);
				}
			}, 2000);
		}
	}

	/**
	 * Binds each row in one of three modes picked by title: appointment multi-choice, card use, or
	 * browse with delete.
	 */
	private class MyAdapter extends SimpleBaseAdapter<PriceInfoVO>
	{

		public MyAdapter(Context context, List<PriceInfoVO> list)
		{
			super(context, list);
		}

		@Override
		public int getItemResource()
		{
			return R.layout.item_price_info;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder)
		{

			final PriceInfoVO vo = (PriceInfoVO) this.getItem(position);

			if (title.equals("AddAppointActivity"))
			{
				holder.getView(R.id.id_price_name).setVisibility(View.GONE);
				holder.getView(R.id.id_price_price).setVisibility(View.GONE);
				holder.getView(R.id.id_price_more_layout).setVisibility(View.GONE);
				holder.getView(R.id.id_price_item_layout).setVisibility(View.VISIBLE);

				CheckedTextView tv_item = (CheckedTextView) holder.getView(R.id.id_price_item);
				tv_item.setText(vo.name);
				// Rows are recycled, so the check mark is rebuilt from checkedMap each time
				// instead of kept in the view.
				if (checkedMap.get(vo.itemid) == null)
				{
					tv_item.setChecked(false);
				}
				else
				{
					tv_item.setChecked(true);
				}

				tv_item.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CheckedTextView isCheck = (CheckedTextView) v;
						// Adds or removes the row, then pushes the whole map to the host and flips
						// the mark; e.g. name "A" with no totaltimes is stored as "A:0".
						if (checkedMap.get(vo.itemid) == null)
						{
							String times = vo.totaltimes == null ? "0" : vo.totaltimes;
							String key = vo.name + ":" + times;
							checkedMap.put(vo.itemid, key);
						}
						else
						{
							checkedMap.remove(vo.itemid);
						}
						listterner.setCheckMap(checkedMap);
						isCheck.toggle();
					}
				});
			}
			else if (title.equals("UseCardActivity"))
			{
				TextView tv_name = (TextView) holder.getView(R.id.id_price_name);
				TextView tv_price = (TextView) holder.getView(R.id.id_price_price);
				tv_name.setText(vo.name);
				// A card with price "100" and times "5" shows "100元/5次"; blank times shows only
				// "100元".
				if (type == BeauticianCommand.CARD_TYPE) // 卡
				{
					if (StringUtil.isBlank(vo.times))
					{
						tv_price.setText(vo.price + "元");
					}
					else
					{
						tv_price.setText(vo.price + "元/" + vo.times + "次");
					}
				}
				else if (type == BeauticianCommand.ITEM_TYPE)
				{
					tv_price.setText("体验价：" + vo.price + "元");
				}
				else
				{
					tv_price.setText("单价：" + vo.price + "元");
				}

				convertView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(getActivity(), CommissionActivity.class);
						// Resets to the base values first so overrides from an earlier tap do not
						// carry over to this row.
						serviceinfo.price = basePrice;
						serviceinfo.consumepoints = basePoints;

						// 会员卡才取项目价格
						if (cardVo.membercard == 1 && vo.price != null && !vo.price.equals(""))
						{
							serviceinfo.price = Double.parseDouble(vo.price);
						}
						serviceinfo.serviceid = vo.itemid;
						serviceinfo.servicename = vo.name;

						// 如果可兑积分不为空 设置已兑积分值
						if (vo.consumepoints != null && !vo.consumepoints.equals(""))
						{
							serviceinfo.consumepoints = vo.consumepoints;
						}

						intent.putExtra("vo", serviceinfo);
						intent.putExtra("cardvo", cardVo);
						intent.putExtra("transtime", transtime);
						// Opens CommissionActivity for a result with request code 605, carrying
						// the adjusted serviceinfo, the card and the transaction time.
						startActivityForResult(intent, 605);
					}
				});
			}
			else
			{

				final TextView tv_name = (TextView) holder.getView(R.id.id_price_name);
				final TextView tv_price = (TextView) holder.getView(R.id.id_price_price);

				holder.getView(R.id.id_price_more_layout).setVisibility(View.VISIBLE);
				tv_name.setText(vo.name);
				if (type == BeauticianCommand.CARD_TYPE) // 卡
				{
					if (StringUtil.isBlank(vo.times))
					{
						tv_price.setText(vo.price + "元");
					}
					else
					{
						tv_price.setText(vo.price + "元/" + vo.times + "次");
					}
				}
				else if (type == BeauticianCommand.ITEM_TYPE)
				{
					tv_price.setText("体验价：" + vo.price + "元");
				}
				else
				{
					tv_price.setText("单价：" + vo.price + "元");
				}

				// 显示分类名称
				if (vo.servicetypename != null && !vo.servicetypename.equals(""))
				{
					((TextView) holder.getView(R.id.id_servicetype)).setText(vo.servicetypename);
				}
				else
				{
					((TextView) holder.getView(R.id.id_servicetype)).setText("");
				}

				convertView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Each type opens its own detail screen, keyed by a different id field:
						// itemid, prodid or gid.
						if (type == BeauticianCommand.ITEM_TYPE)
						{
							Intent intent = new Intent(getActivity(), ItemInfoActivity.class);
							intent.putExtra("itemid", vo.itemid);
							startActivity(intent);
						}
						else if (type == BeauticianCommand.PRODUCT_TYPE)
						{
							Intent intent = new Intent(getActivity(), ProdInfoActivity.class);
							intent.putExtra("gid", vo.prodid);
							startActivity(intent);
						}
						else if (type == BeauticianCommand.CARD_TYPE)
						{
							Intent intent = new Intent(getActivity(), CardInfoActivity.class);
							intent.putExtra("cardid", vo.gid);
							startActivity(intent);
						}
					}
				});

				// 长按删除
				if (AppUtil.isMaster() || AppUtil.isManager() || AppUtil.isInit())
				{
					convertView.setOnLongClickListener(new OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							if (type == BeauticianCommand.ITEM_TYPE)
							{
								chooseItem(vo.itemid, type);
							}
							else if (type == BeauticianCommand.PRODUCT_TYPE)
							{
								chooseItem(vo.prodid, type);
							}
							else if (type == BeauticianCommand.CARD_TYPE)
							{
								chooseItem(vo.gid, type);
							}

							// Returning true consumes the long press so the row's click does not
							// also fire.
							return true;
						}
					});
				}
			}

			return convertView;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads page 1 each time the fragment resumes; on first display this follows init's
		// immediate query with a second load two seconds later.
		mListener.onRefresh();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Undoes the registration made in onCreateView.
		EventBus.getDefault().unregister(this);
	}

}
