/*
 * Shows one day's work summaries in two panes. The "mine" pane holds the user's own summary with
 * likes and threaded comments; the "staff" pane lists staff summaries for a store. A pager of
 * target check-in pages sits alongside. Every change of day (previous, next or the date picker)
 * goes through setDate, which rebuilds sendtime and fires the own-summary query, the staff query
 * for non-beauticians, and the target query. Writing and editing happen in ModifyContentActivity
 * and return through onActivityResult to the save call; likes and comments post to a separate
 * endpoint and then reload the own summary. The fields wrid, cid, sendtime and storeid carry the
 * current summary, reply target, day and store between these calls.
 */
package com.obdebex.activity.job.daily;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.emojicon.rockerhieu.emojicon.EmojiconEditText;
import com.emojicon.rockerhieu.emojicon.EmojiconTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.ModifyContentActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.CircleImageView;
import com.obdebex.view.NoScrollListView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.StoreListWindow;
import com.obdebex.vo.baseinfo.MessageVO;
import com.obdebex.vo.daily.DailyCommentInfoVO;
import com.obdebex.vo.daily.DailyDetailInfoVO;
import com.obdebex.vo.daily.StaffStateInfoVO;
import com.obdebex.vo.target.TargetListInfoVO;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工作总结的界面
 * 
 * 美容师
 * 查看自己的总结和领导的评论
 *
 * 领导
 * 查看员工的总结和评论
 *
 */
public class DailyActivity extends BaseActivity {

	/**
	 * Intent extra key under which a staff member's summary id is passed to DailyEvaluateActivity
	 * when a staff row is tapped.
	 */
	public static final String INTENT_WRID = "wrid";
	public static final String INTENT_SENDTIME = "sendtime";

	private boolean isBeautician;//是否是美容师

	/**
	 * The selected day as zero-padded "yyyy-MM-dd", rebuilt only by setDate and sent as the day
	 * parameter of every query; the string comparisons in queryTargetList depend on this
	 * fixed-width form.
	 */
	private String sendtime;//发表日期
	private TextView dateText;
	private String date;

	private ListView mListView;
	private StoreListWindow mWindow = null;
	/**
	 * Store whose staff summaries are queried; it starts as the user's own store and is replaced
	 * when a store is picked in the store window.
	 */
	private String storeid;
	private MyAdapter mAdapter;
	private List<StaffStateInfoVO> mList = new ArrayList<StaffStateInfoVO>();
	private TextView modifyText;

	/**
	 * Set by updateView from the last loaded own summary; used as objid for likes and comments and
	 * as the key when editing. It stays null until a summary has loaded.
	 */
	private String wrid;//工作总结编号
	private RadioGroup mRadioGroup;
	private RadioButton staffButton;
	private RadioButton mineButton;
	private View layoutView;

	/**
	 * True only when the loaded own summary has no comments yet, meaning it may still be edited;
	 * it decides whether the header button shows on the mine pane.
	 */
	private boolean showModify = false;
	private String modify_content;//修改内容
	private List<StoreInfoVO> storeList;//门店列表

	private ScrollView mScrollView;
	private TextView supportText;
	private EmojiconEditText commentEdit;
	/**
	 * Id of the comment being replied to, where 0 means a top-level comment. A reply tap sets it;
	 * a closing keyboard and a successful post reset it to 0.
	 */
	private long cid = 0;
	private NoScrollListView commentListView;
	private CommentAdapter commentAdapter;
	private List<DailyCommentInfoVO> commentList = new ArrayList<DailyCommentInfoVO>();

	/**
	 * Date behind sendtime; the previous and next buttons move it by whole days and the picker
	 * replaces it.
	 */
	private Date sendDate;//当前发表日期

	private List<TargetListInfoVO> mList2 = new ArrayList<TargetListInfoVO>();
	/**
	 * fragmentList and fragmentflag are cleared and refilled together in queryTargetList, one true
	 * flag per fragment, so both have the same length when the pager adapter reads them by
	 * position.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private List<Boolean> fragmentflag = new ArrayList<Boolean>();

	private ViewPager viewPager;
	private FragmentPagerAdapter mAdapter2;

	@Override
	protected int getLayoutId() {
        // Resize mode shrinks the content area when the keyboard opens; the height-difference
        // check installed in init relies on this to tell whether the keyboard is showing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return R.layout.activity_daily;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Registration lets onEventMainThread receive posted strings; it is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);

		isBeautician = AppUtil.isBeauty();

		TextView noData = (TextView) findViewById(R.id.id_nothing);

		findViewById(R.id.navBack).setOnClickListener(this);

		findViewById(R.id.id_daily_last).setOnClickListener(this);
		findViewById(R.id.id_daily_next).setOnClickListener(this);
		findViewById(R.id.id_daily_write).setOnClickListener(this);

		dateText = (TextView) findViewById(R.id.id_daily_date);
		dateText.setOnClickListener(this);

		modifyText = (TextView) findViewById(R.id.head_more);
		modifyText.setOnClickListener(this);

		mRadioGroup = (RadioGroup) findViewById(R.id.id_daily_radioGroup);
		staffButton = (RadioButton) findViewById(R.id.id_daily_radio_staff);
		mineButton = (RadioButton) findViewById(R.id.id_daily_radio_mine);

		layoutView = findViewById(R.id.id_daily_layout_isBeauty);

		mListView = (ListView) findViewById(R.id.id_daily_listView);
		mListView.setEmptyView(noData);

		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);

		// Swaps the panes. On the staff pane the header button becomes a store-picker icon, shown
		// only for masters. On the mine pane it becomes the text "修改", shown only while showModify
		// is true.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == staffButton.getId()) {
					layoutView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);

					if(AppUtil.isMaster()) {
						modifyText.setVisibility(View.VISIBLE);
					} else {
						modifyText.setVisibility(View.GONE);
					}
					Drawable drawable01 = getResources().getDrawable(R.drawable.store_choose);
					drawable01.setBounds(0, 0, drawable01.getMinimumWidth(), drawable01.getMinimumHeight());
					modifyText.setCompoundDrawables(drawable01, null, null, null);
					modifyText.setText("");
				} else if(checkedId == mineButton.getId()) {
					layoutView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);

					if(showModify) {
						modifyText.setVisibility(View.VISIBLE);
					} else {
						modifyText.setVisibility(View.GONE);
					}
					modifyText.setCompoundDrawables(null, null, null, null);
					modifyText.setText("修改");
				}
			}
		});

		// Checking staff first runs the listener above, so the staff-pane state is set up; the
		// role branches below may then switch to the mine pane.
		staffButton.setChecked(true);//默认切到全店总结

		//如果是美容师或者接待，默认显示的是我的总结，不需顾切换，如果是领导默认显示的是员工的总结，可以切换
		if(isBeautician || AppUtil.isReception()) {
			mRadioGroup.setVisibility(View.GONE);
			TextView title = ((TextView)findViewById(R.id.head_title));
			title.setText("我的总结");
			mineButton.setChecked(true);
		} else if(AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
		    mRadioGroup.setVisibility(View.GONE);
			TextView title = ((TextView)findViewById(R.id.head_title));
			title.setText("员工总结");
        } else {
			findViewById(R.id.head_title).setVisibility(View.GONE);//默认标题，不需显示
		}

		// Masters get the store-picker icon and the store list that feeds StoreListWindow; every
		// role starts from its own store id.
		if(AppUtil.isMaster()) {
			//判断是店长，并可以选择门店
			Drawable drawable01 = getResources().getDrawable(R.drawable.store_choose);
			drawable01.setBounds(0, 0, drawable01.getMinimumWidth(), drawable01.getMinimumHeight());
			modifyText.setCompoundDrawables(drawable01, null, null, null);
			modifyText.setText("");

			storeList = AppContext.getContext().getUserVO().storeList;
			storeid = AppContext.getContext().getUserVO().storeid;
		} else {
			storeid = AppContext.getContext().getUserVO().storeid;
		}

		findViewById(R.id.id_daily_evaluate_confirm).setOnClickListener(this);
		supportText = (TextView) findViewById(R.id.id_daily_evaluate_support);
		supportText.setOnClickListener(this);

		mScrollView = (ScrollView) findViewById(R.id.id_daily_evaluate_scroll);

		commentListView = (NoScrollListView) findViewById(R.id.id_daily_evaluate_comment_list);
		commentAdapter = new CommentAdapter(this, commentList);
		commentListView.setAdapter(commentAdapter);

		commentEdit = (EmojiconEditText) findViewById(R.id.id_daily_evaluate_evaluate);

		// Keyboard detection: if the window is 1920 px tall and the layout 1900 px, the gap of 20
		// is at most 100, so the keyboard counts as closed. The reply target is then dropped and
		// the input loses focus, which means a reply only survives while the keyboard stays open.
		final View rootView = findViewById(R.id.id_daily_layout);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override   
		    public void onGlobalLayout() { 
		        //根视图与当前布局的高度差，差值很小说明软键盘已收起
		        int height = rootView.getRootView().getHeight() - rootView.getHeight();   
		        if(height <= 100) {
					cid = 0;//清除回复对象
		        	commentEdit.clearFocus();
		        }
		    }
		});

		viewPager = (ViewPager) findViewById(R.id.id_daily_viewpager);
		// Pager adapter over fragmentList. Because getItemPosition returns POSITION_NONE, every
		// notifyDataSetChanged makes the pager rebuild all pages, so a new day's target list
		// replaces the old pages.
		mAdapter2 = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			// FragmentPagerAdapter reuses whatever fragment the manager already holds under the
			// page's tag. When that fragment is not the one now in fragmentList, this removes it
			// and adds the new one under the same tag in one transaction, so pages left from a
			// previous day are swapped out.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				String fragmentTag = fragment.getTag();
				if(fragmentflag.get(position % fragmentflag.size())
						&& fragment != fragmentList.get(position % fragmentList.size())) {
					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.remove(fragment);
					fragment = fragmentList.get(position % fragmentList.size());
					fragmentTransaction.add(container.getId(), fragment, fragmentTag);
					fragmentTransaction.attach(fragment);
					fragmentTransaction.commit();
				}
				return fragment;
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};
        viewPager.setAdapter(mAdapter2);

		// This must run last, because setDate writes dateText and reads the buttons, adapters and
		// pager set up above.
		initDate();
	}

	private void initDate() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// The current moment becomes the initial day; setDate then fires the first round of
		// queries.
		sendDate = c.getTime();//记录当前日期

		setDate();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.navBack:
				DailyActivity.this.finish();
				break;
			case R.id.id_daily_last:
				setLastDate();
				break;
			case R.id.id_daily_next:
				setNextDate();
				break;
			case R.id.id_daily_date:
				DateChoose();
				break;
			// Opens the editor for a new summary for the shown day; onActivityResult turns the
			// returned text into a save with type "0".
			case R.id.id_daily_write:
				Intent intent = new Intent(DailyActivity.this, ModifyContentActivity.class);
				intent.putExtra("title", "工作总结");
				intent.putExtra("sendtime", sendtime);
				startActivityForResult(intent, 121);
				break;
			case R.id.head_more:
				//员工总结时选择门店，我的总结时修改内容
				if(mRadioGroup.getCheckedRadioButtonId() == staffButton.getId()) {
					showWindow();
				} else {
					Intent intent2 = new Intent(this, ModifyContentActivity.class);
					intent2.putExtra("title", "修改工作总结");
					intent2.putExtra("content", modify_content);
					intent2.putExtra("sendtime", sendtime);
					startActivityForResult(intent2, 131);
				}
				break;
			case R.id.id_daily_evaluate_confirm://确定评论
				confirmEvaluate();
				break;
			// A like is posted as type 1 with no content; updateView removes this listener once
			// the server reports the summary as liked.
			case R.id.id_daily_evaluate_support:
				saveDailyTask(1, null);
				break;
		}
	}

	private void showWindow() {
		// The window is built on first use from storeList and reused afterwards. Picking a store
		// sets storeid and reloads only the staff list; the own summary and the targets are not
		// re-queried.
		if(mWindow == null) {
			mWindow = new StoreListWindow(this, storeList);
			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
				@Override
				public void onClick(String id, String name) {
					storeid = id;

					getStaffDailyTask();
				}
			});
		}
		mWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 确定评论
	 */
	private void confirmEvaluate() {
		String content = commentEdit.getText().toString();

		// Whitespace-only text is rejected with a toast before any request is made.
		if (StringUtil.isBlank(content)) {
			AppToast.show("评论内容不能为空白");
			return;
		}

		// Type 0 marks a comment; saveDailyTask adds cid when a reply target is set.
		saveDailyTask(0, content);
	}

	//翻到前一天
	private void setLastDate() {
		Calendar c = Calendar.getInstance();
		c.setTime(sendDate);
		// Calendar.DATE arithmetic rolls over month and year boundaries, so the first day of a
		// month steps back to the last day of the previous month.
		c.add(Calendar.DATE, -1);

		sendDate = c.getTime();
		setDate();
	}

	//翻到后一天
	private void setNextDate() {
		Calendar c = Calendar.getInstance();
		c.setTime(sendDate);
		c.add(Calendar.DATE, 1);

		sendDate = c.getTime();
		setDate();
	}

	//设置日期
	private void setDate() {
		// The label uses a Chinese date format for display, while sendtime keeps the dashed form
		// the server queries receive.
		dateText.setText(DateFormat.format("yyyy年MM月dd日", sendDate).toString());
		sendtime = DateFormat.format("yyyy-MM-dd", sendDate).toString();

		// setDate is the single refresh point for a day change. The three requests run
		// independently, and their callbacks may arrive in any order.
		queryDailyTask(false);

		if(!isBeautician) {
			getStaffDailyTask();
		}

		queryTargetList();
	}

	/**
	 * 选择日期
	 */
	private void DateChoose() {
		// The picker always opens on today, not on the day currently shown.
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener(){
			public void onDateSet(DatePicker dp, int year, int month,int dayOfMonth) { // 获取点击日期后的值
				// DatePicker months are 0-based, hence the +1. Month index 2 and day 5 give the
				// unpadded "-3-5", which the "yyyy-MM-dd" parser still accepts.
				date = year + "-" + (month + 1) + "-" + dayOfMonth;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				try {
					// If parsing fails, sendDate keeps its old value and setDate below simply
					// reloads that day.
					sendDate = sdf.parse(date);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				setDate();
			}
		}
		, now.get(Calendar.YEAR)
        , now.get(Calendar.MONTH)
        , now.get(Calendar.DAY_OF_MONTH));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each request code is paired with the result code the launched screen returns; a new
		// summary is saved as type "0" for the current sendtime.
		if (requestCode == 121 && resultCode == 161) {//写工作总结
		    String content = data.getStringExtra("content");

			Map<String, Object> params = new HashMap<>();
			params.put("type", "0");
			params.put("content", content);
			params.put("sendtime", sendtime);

			saveDailyTask(params);
        }
        // An edit is keyed by the summary id in wrid alone, with no day parameter.
        if (requestCode == 131 && resultCode == 161) {//修改工作总结
        	String content = data.getStringExtra("content");

			Map<String, Object> params = new HashMap<>();
			params.put("wrid", wrid);
			params.put("content", content);

			saveDailyTask(params);
        }

        // Coming back from the evaluate screen with its result code refreshes the staff list, so
        // that row's state is current.
        if (requestCode == 101 && resultCode == 111) {//员工工作总结评论，返回刷新
        	getStaffDailyTask();
        }
	}

//======================本地评论信息操作========================================================
    /**
     * 获取更新界面
     */
    private void updateView(DailyDetailInfoVO infoVO) {
    	// wrid is stored first so that later like and comment posts target this summary.
    	wrid = infoVO.wrid;

    	CircleImageView headImg = (CircleImageView) findViewById(R.id.id_daily_evaluate_head);
		Picasso.with(DailyActivity.this)
				.load(AppUtil.getBeautyHeadImgUrl(infoVO.beautid))
				.error(R.drawable.my_head)
				.placeholder(R.drawable.my_head)
				.into(headImg);

		TextView name = (TextView)findViewById(R.id.id_daily_evaluate_name);
		name.setText(infoVO.beautname);

		TextView sendTime = (TextView)findViewById(R.id.id_daily_evaluate_sendtime);
		sendTime.setText(infoVO.sendtime);

		EmojiconTextView content = (EmojiconTextView)findViewById(R.id.id_daily_evaluate_content);
		content.setText(infoVO.content);


		supportText.setText(String.valueOf(infoVO.support));
		// "Y" means the user has already liked it. The highlighted icon is shown and the click
		// listener is removed, so a second like cannot be sent; otherwise the plain icon and the
		// listener are restored.
		if(infoVO.issupport.equals("Y")) {
			//如果已经点过赞图标为亮的状态
			Drawable drawableLeft = getResources().getDrawable(R.drawable.daily_evaluate_is_support);
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
			supportText.setCompoundDrawables(drawableLeft, null, null, null);
			supportText.setOnClickListener(null);
		} else {
			Drawable drawableLeft = getResources().getDrawable(R.drawable.daily_evaluate_support);
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
			supportText.setCompoundDrawables(drawableLeft, null, null, null);
			supportText.setOnClickListener(this);
		}

		TextView comment = (TextView)findViewById(R.id.id_daily_evaluate_comment);
		// The count covers top-level comments only; replies are nested in each comment's own list.
		comment.setText(String.valueOf(infoVO.comment.size()));

		commentList.clear();
		commentList.addAll(infoVO.comment);
		commentAdapter.notifyDataSetChanged();
    }

    /**
     * Posts a like (type 1) or a comment (type 0) on the current summary to the exam endpoint with
     * module 0. On success it clears the input, focus and reply target, then reloads the own
     * summary.
     */
    private void saveDailyTask(final int type, String content) {
		Map<String, Object> params = new HashMap<>();
		params.put("objid", wrid);
		params.put("type", type);
		params.put("module", 0);

		if(type==0) {//评论
			params.put("content", content);
			// A cid of 0 is left out, so the post becomes a top-level comment; any other value
			// makes it a reply to that comment.
			if(cid != 0) {
				params.put("cid", cid);
			}
		}

		HttpClientBase.postAsyn(DailyActivity.this,
				AppContext.getContext().getToken(),
				BeauticianCommand.EXAM_DAILY, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				commentEdit.setText("");
				commentEdit.clearFocus();

				cid = 0;

				//更新数据
				queryDailyTask(type == 0);
			}

			@Override
			public void doFail(String errorMsg) {
			}
		});
	}

    /**
     * 查询自己的工作总结
     */
    private void queryDailyTask(boolean isPostComment) {
    	// The wait dialog appears only when the mine tab is checked, so refreshes started while
    	// the staff pane is visible stay silent; both callbacks dismiss it.
    	final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		if(mineButton.isChecked()) {
			loading.show();
		}

		Map<String, Object> params = new HashMap<>();
		params.put("type", "0");
		params.put("sendtime", sendtime);

		HttpClientBase.postAsyn(DailyActivity.this,
				AppContext.getContext().getToken(),
				BeauticianCommand.QUERY_DAILY, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				loading.dismiss();

				TypeToken<DailyDetailInfoVO> typeToken = new TypeToken<DailyDetailInfoVO>() {};
				DailyDetailInfoVO infoVO = new Gson().fromJson(result, typeToken.getType());
				// A null parse result, for example from an empty body, is treated as no summary
				// for the day.
				if (infoVO == null) {
					showModify = false;
					findViewById(R.id.id_daily_layout_nodaily).setVisibility(View.VISIBLE);
					findViewById(R.id.id_daily_layout_haddaily).setVisibility(View.GONE);
				} else {
					findViewById(R.id.id_daily_layout_nodaily).setVisibility(View.GONE);
					findViewById(R.id.id_daily_layout_haddaily).setVisibility(View.VISIBLE);

					//判断是否已经评论，没有评论，则可以继续修改
					if(infoVO.comment.size() > 0) {
						modify_content = null;
						showModify = false;
					} else {
						modify_content = infoVO.content;
						showModify = true;
					}

					updateView(infoVO);
				}

				// The header button shows when the mine pane is visible and editable, or when a
				// master is on the staff pane, where it serves as the store picker.
				if((showModify && layoutView.getVisibility()==View.VISIBLE)
						|| (AppUtil.isMaster() && mRadioGroup.getCheckedRadioButtonId() == staffButton.getId())) {
					modifyText.setVisibility(View.VISIBLE);
				} else {
					modifyText.setVisibility(View.GONE);
				}
			}

			@Override
			public void doFail(String errorMsg) {
				loading.dismiss();
			}
		});
	}

    private void getStaffDailyTask() {
    	final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		// Same rule as the own-summary query: the dialog shows only while its own pane, the staff
		// tab, is checked.
		if(staffButton.isChecked()) {
			loading.show();
		}

		Map<String, Object> params = new HashMap<>();
		params.put("type", "0");
		params.put("storeid", storeid);
		params.put("sendtime", sendtime);
		HttpClientBase.postAsyn(DailyActivity.this,
        				AppContext.getContext().getToken(),
        				BeauticianCommand.QUERY_STAFF_DAILY, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				loading.dismiss();

				TypeToken<List<StaffStateInfoVO>> typeToken = new TypeToken<List<StaffStateInfoVO>>() {};
				List<StaffStateInfoVO> list = new Gson().fromJson(result, typeToken.getType());

				// mList is the list the adapter was built on, so it is cleared and refilled in
				// place rather than replaced.
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String errorMsg) {
				loading.dismiss();
			}
		});
	}

    /**
     * Shared save path for both a new summary and an edit; the caller's params decide which one
     * happens.
     */
    private void saveDailyTask(Map<String, Object> params) {
    	final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		if(staffButton.isChecked()) {
			loading.show();
		}

		HttpClientBase.postAsyn(DailyActivity.this,
				AppContext.getContext().getToken(),
				BeauticianCommand.SAVE_DAILY, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				loading.dismiss();

				// The server's message is shown when present; otherwise a default success text is
				// used, including when the body is null.
				if(result != null) {
					TypeToken<MessageVO> typeToken = new TypeToken<MessageVO>() {};
					MessageVO vo = new Gson().fromJson(result, typeToken.getType());
					if(vo != null && vo.message != null) {
						AppToast.show(vo.message);
					} else {
						AppToast.show("保存成功！");
					}
				} else {
					AppToast.show("保存成功！");
				}

				// Targets are reloaded as well as the own summary, so target pages reflect the
				// saved day.
				queryTargetList();
				queryDailyTask(false);
			}

			@Override
			public void doFail(String errorMsg) {
				loading.dismiss();

				AppToast.show(errorMsg);
			}
		});
	}

//========================================评论=================================================
    private static final int TYPE_EVALUATE = 0;
    private static final int TYPE_SUPPORT = 1;

    /**
     * Binds top-level comments. Each row builds a fresh reply adapter over that comment's nested
     * list, and its reply icon sets the reply target.
     */
    private class CommentAdapter extends SimpleBaseAdapter<DailyCommentInfoVO> {

        public CommentAdapter(Context context, List<DailyCommentInfoVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_daily_evaluate;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final DailyCommentInfoVO infoVO = getItem(position);

            CircleImageView headImg = (CircleImageView) holder.getView(R.id.id_daily_comment_head);
            Picasso.with(context)
                    .load(AppUtil.getBeautyHeadImgUrl(infoVO.commentator))
                    .error(R.drawable.my_head)
                    .placeholder(R.drawable.my_head)
                    .into(headImg);

            TextView name = (TextView) holder.getView(R.id.id_daily_comment_name);
            EmojiconTextView content = (EmojiconTextView) holder.getView(R.id.id_daily_comment_content);
            TextView time = (TextView) holder.getView(R.id.id_daily_comment_time);
            ImageView reply = (ImageView) holder.getView(R.id.id_daily_comment_reply);

            NoScrollListView replyList = (NoScrollListView) holder.getView(R.id.id_daily_comment_list);
            SimpleBaseAdapter<DailyCommentInfoVO> replyAdapter = new SimpleBaseAdapter<DailyCommentInfoVO>(context, infoVO.list) {
                @Override
                public int getItemResource() {
                    return R.layout.item_daily_evaluate_reply;
                }

                @Override
                public View getItemView(int position, View convertView, ViewHolder holder) {
                    DailyCommentInfoVO replyInfoVO = getItem(position);

                    EmojiconTextView replyContent = (EmojiconTextView) holder.getView(R.id.id_daily_comment_reply_content);
                    TextView replyTime = (TextView) holder.getView(R.id.id_daily_comment_reply_time);

                    String commentStr = replyInfoVO.commentatorname + ": ";
                    // ToDBC converts and trims the text, so the result can be shorter than prefix
                    // plus content, which is why the span end below is capped.
                    SpannableStringBuilder style = new SpannableStringBuilder(ToDBC(commentStr + replyInfoVO.content));
                    // Colours only the "name: " prefix. The span length is taken from the
                    // unconverted prefix, capped at the converted text's length.
                    style.setSpan(new ForegroundColorSpan(0xffd7a544), 0, Math.min(commentStr.length(), style.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    replyContent.setText(style);
                    replyTime.setText(replyInfoVO.commenttime);

                    return convertView;
                }
            };
            replyList.setAdapter(replyAdapter);

            name.setText(infoVO.commentatorname);
            content.setText(infoVO.content);
            time.setText(infoVO.commenttime);

            // Tapping reply stores this comment's cid, focuses the input and toggles the keyboard,
            // so the next confirmed comment is sent as a reply to it.
            reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cid = infoVO.cid;

                    commentEdit.requestFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });

            return convertView;
        }
    }

    /**
     * On a press that lands outside the focused text field, the keyboard is hidden before the
     * event is dispatched. Other actions go to the window first and fall back to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if(isShouldHideInput(v, ev)) {
                InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                if(imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if(getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Only the vertical band of a focused EditText counts as inside. With the field at top 500 and
     * height 100, a touch at y 550 keeps the keyboard (false) and a touch at y 700 hides it
     * (true). Any view that is not an EditText gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if(v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if(event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

	/**
	 * 全角转半角
	 * @param input String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input) {
        // 12288 is the full-width space, mapped to a normal space. The full-width forms from 65281
        // to 65374 are shifted down by 65248 to ASCII, so '！' (65281) becomes '!' (33).
        char[] c = input.toCharArray();
        for(int i = 0; i < c.length; i++) {
            if(c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if(c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return stringFilter(new String(c));
    }

    /**
     * 将中文括号和标点替换为英文的，并去掉『』
     * @param str
     */
	public static  String stringFilter(String str) {
		// 【 and 】 lie outside the range ToDBC shifts, so they are replaced here; ！ and ： are
		// replaced too, 『』 are deleted, and the result is trimmed.
		String regEx = "[『』]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str.replaceAll("【", "[").replaceAll("】","]").replaceAll("！","!").replaceAll("：", ":"));
		return m.replaceAll("").trim();
	}

//=============================================目标打卡==================================================

	private void queryTargetList() {
		// Fetches all targets for the day and keeps a page only for those whose date span includes
		// it.
		Map<String, Object> params = new HashMap<>();
		params.put("curdate",sendtime);
		HttpClientBase.postAsyn(DailyActivity.this,
				AppContext.getContext().getToken(),
				BeauticianCommand.QUERY_TARGET_LIST, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				TypeToken<List<TargetListInfoVO>> typeToken = new TypeToken<List<TargetListInfoVO>>() {};
				List<TargetListInfoVO> list = new Gson().fromJson(result, typeToken.getType());

				mList2.clear();
				mList2.addAll(list);

				//更新目标打卡
				fragmentList.clear();
				fragmentflag.clear();
				for(int i=0;i<mList2.size();i++) {
					// The range is inclusive. Zero-padded strings of equal width compare in date
					// order, so "…-03-05" falls between "…-03-01" and "…-03-10".
					if(sendtime.compareTo(mList2.get(i).startdate) >= 0 && sendtime.compareTo(mList2.get(i).enddate) <= 0){
						fragmentflag.add(true);
						Bundle bundle = new Bundle();
						bundle.putString("tid", mList2.get(i).tid);
						// The day is written into a static field on the application object,
						// overwritten once for each matching target.
						SPApplication.sendtime=sendtime;
						// Each page is told its target id and given toModify set to 1.
						bundle.putInt("toModify", 1);
						TargetGridFragment fragment = new TargetGridFragment();
						fragment.setArguments(bundle);
						fragmentList.add(fragment);
					}
				}
				// The pager is made visible only when at least one target covers the day; it is
				// notified either way.
				if(fragmentList.size() > 0) {
					viewPager.setVisibility(View.VISIBLE);
				}
				// The adapter is notified even when the list is empty, which drops the previous
				// day's pages.
				mAdapter2.notifyDataSetChanged();
			}

			@Override
			public void doFail(String errorMsg) {

			}
		});
	}

//=============================自己的总结的EventBus通知==============================================

	public void onEventMainThread(String message) {
		// Only this exact string triggers a reload of the staff list; any other posted string is
		// ignored.
		if(message.equals("工作总结评论")) {//工作总结的评论回复
			getStaffDailyTask();//重新请求数据
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering here stops EventBus from holding on to this finished activity.
		EventBus.getDefault().unregister(this);
	}

    //====================================================================================
    private class MyAdapter extends SimpleBaseAdapter<StaffStateInfoVO> {

        public MyAdapter(Context context, List<StaffStateInfoVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_daily_staff;
        }

        /**
         * Binds one staff summary row: name, text, time, the good and judge counts, and the
         * avatar.
         */
        @Override
        public View getItemView(int position, View convertView, SimpleBaseAdapter.ViewHolder holder) {
            final StaffStateInfoVO vo = getItem(position);

            CircleImageView headImg = (CircleImageView) holder.getView(R.id.id_daily_staff_head);
            TextView name = (TextView) holder.getView(R.id.id_daily_staff_name);
            TextView content = (TextView) holder.getView(R.id.id_daily_staff_content);
            TextView time = (TextView) holder.getView(R.id.id_daily_staff_time);

            TextView good = (TextView) holder.getView(R.id.id_daily_staff_evaluate_good);
            TextView judge = (TextView) holder.getView(R.id.id_daily_staff_evaluate_judge);

            name.setText(vo.beautname);
            content.setText(vo.content);
            time.setText(vo.sendtime);

            good.setText(vo.good);
            judge.setText(vo.judge);

			Picasso.with(context)
					.load(AppUtil.getBeautyHeadImgUrl(vo.beautid))
					.error(R.drawable.my_head)
					.placeholder(R.drawable.my_head)
					.into(headImg);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status "-1" means no summary yet and only shows a toast; "0" and "1" both
                    // open the evaluate screen with request code 101; any other status does
                    // nothing.
                    if (vo.status.equals("-1")) {
                        AppToast.show("员工还没有提交工作总结");
                    } else if (vo.status.equals("0")) {
                        Intent intent = new Intent(DailyActivity.this, DailyEvaluateActivity.class);
                        intent.putExtra("title", "工作总结评论");
                        intent.putExtra("sendtime", sendtime);
                        intent.putExtra(INTENT_WRID, vo.wrid);
                        intent.putExtra("beautid", vo.beautid);
                        startActivityForResult(intent, 101);
                    } else if (vo.status.equals("1")) {
                        Intent intent = new Intent(DailyActivity.this, DailyEvaluateActivity.class);
                        intent.putExtra("title", "工作总结评论");
                        intent.putExtra("sendtime", sendtime);
                        intent.putExtra(INTENT_WRID, vo.wrid);
                        intent.putExtra("beautid", vo.beautid);
                        startActivityForResult(intent, 101);
                    }
                }
            });

            return convertView;
        }
    }
}
