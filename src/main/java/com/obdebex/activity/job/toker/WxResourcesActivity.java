package com.obdebex.activity.job.toker;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.obdebex.R;
import com.obdebex.activity.pay.PayListActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.CityWindow;
import com.obdebex.view.window.ResourcesFilterWindow;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.view.xlistview.XListView.IXListViewListener;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;
import com.obdebex.vo.city.CityVO;
import com.obdebex.vo.toker.MyResourceInfoVO;
import com.obdebex.wechathelper.WxAutoClickAccessibilityService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WxResourcesActivity extends BaseActivity implements OnClickListener
{
	private IWXAPI api;

	private RadioGroup mRadioGroup;
	
	private RadioButton myButton, libraryButton;
	
	// RadioGroup切换View
	private View myLayoutView, libraryLayoutView;
	
	private List<CityVO> cityList;

	private TextView myTotalInfoText, chooseProvinceBtn, delBtn, importText, chooseBtn, libraryChooseBtn, filter, libraryTotalInfoText;
	
	private MyAdapter myAdapter;
	
	private List<MyResourceInfoVO> myList = new ArrayList<MyResourceInfoVO>();
	
	private MyXListViewListener myListener = new MyXListViewListener();

	private XListView myListView;
	
	private MyLibraryAdapter libraryAdapter;
	
	private List<MyResourceInfoVO> libraryList = new ArrayList<MyResourceInfoVO>();
	
	private LibraryXListViewListener libraryListener = new LibraryXListViewListener();
	
	private XListView libraryListView;

	private int rows = 50;

	private int page = 1;
	
	private String status, type, province, totalInfo = "";
	
	// 选中Map
	private HashMap<String, MyResourceInfoVO> checkedMap = new HashMap<String, MyResourceInfoVO>();

	// 我的资源标签
	private List<BaseKeyValueInfoVO> myResourcesTagList = null;
	
	private boolean flag = false, libFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toker_resources);

		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_my_confirm).setOnClickListener(this);
		findViewById(R.id.id_library_confirm).setOnClickListener(this);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.id_resources_radioGroup);
		myButton = (RadioButton) findViewById(R.id.id_resources_radio_my);
		

		myTotalInfoText = (TextView) findViewById(R.id.id_my_total);
		myTotalInfoText.setText("已选" + checkedMap.size() + "个");
		importText = (TextView) findViewById(R.id.head_more);
		importText.setOnClickListener(this);
		myLayoutView = findViewById(R.id.id_resources_layout_my);

		chooseBtn = (TextView) findViewById(R.id.id_my_choose);
		chooseBtn.setOnClickListener(this);
		libraryChooseBtn = (TextView) findViewById(R.id.id_library_choose);
		libraryChooseBtn.setOnClickListener(this);
		filter = (TextView) findViewById(R.id.filter);
		/* 设置drawbleleft */
	    Drawable dImg=getResources().getDrawable(R.drawable.custom_filter);
	    dImg.setBounds(0, 0, dImg.getMinimumWidth(), dImg.getMinimumHeight());
	    filter.setCompoundDrawables(dImg, null, null, null);
	    filter.setOnClickListener(this);

		libraryButton = (RadioButton) findViewById(R.id.id_resources_radio_library);
		libraryLayoutView = findViewById(R.id.id_resources_layout_library);
		libraryTotalInfoText = (TextView) findViewById(R.id.id_library_total);
		chooseProvinceBtn = (TextView) findViewById(R.id.id_choose_province);
		chooseProvinceBtn.setOnClickListener(this);

		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{

				if (checkedId == libraryButton.getId())
				{
					myLayoutView.setVisibility(View.GONE);
					libraryLayoutView.setVisibility(View.VISIBLE);
					importText.setVisibility(View.GONE);
					filter.setVisibility(View.VISIBLE);
					page = 1;
					libFlag = false;
					// Clearing here keeps rid keys from the library tab from mixing with mid keys
					// in the My tab. The page counter, also shared, restarts at 1.
					checkedMap.clear();
					execAsynQueryLibraryTotalTask();
					execAsynQueryLibraryTask();
				} else if (checkedId == myButton.getId())
				{
					libraryLayoutView.setVisibility(View.GONE);
					myLayoutView.setVisibility(View.VISIBLE);
					importText.setVisibility(View.VISIBLE);
					filter.setVisibility(View.GONE);
					page = 1;
					flag = false;
					checkedMap.clear();
					execAsynQueryMyTask();
				}

			}
		});
		// Checking this button fires the listener above. That listener resets page and libFlag and
		// starts both library queries from here.
		libraryButton.setChecked(true);

		libraryListView = (XListView) findViewById(R.id.id_library_listView);
		libraryListView.setPullRefreshEnable(true);
		libraryListView.setPullLoadEnable(true);
		libraryListView.setXListViewListener(this.libraryListener);
		libraryAdapter = new MyLibraryAdapter(this, libraryList);
		libraryListView.setAdapter(libraryAdapter);

		TextView nothing = (TextView) findViewById(R.id.id_nothing);
		myListView = (XListView) findViewById(R.id.id_wx_listView);
		myListView.setPullRefreshEnable(true);
		myListView.setPullLoadEnable(true);
		myListView.setXListViewListener(this.myListener);
		myListView.setEmptyView(nothing);
		myAdapter = new MyAdapter(this, myList);
		myListView.setAdapter(myAdapter);
		
		execAsynQueryLibraryTotalTask();
		execAsynQueryLibraryTask();
	}

	private CityWindow cityWindow = null;
	
	private ResourcesFilterWindow mWindow = null;

	private class MyLibraryAdapter extends SimpleBaseAdapter<MyResourceInfoVO>
	{


		public MyLibraryAdapter(Context context, List<MyResourceInfoVO> datas)
		{
			super(context, datas);

		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder)
		{
			final MyResourceInfoVO vo = this.getItem(position);
			CheckedTextView checkedView = holder.getView(R.id.id_checked);
			
			// checkedMap is shared by both tabs. It is keyed by rid in the library tab and by mid
			// in the My tab, which is why every tab switch clears it.
			if (checkedMap.get(vo.rid) == null)
			{
				checkedView.setChecked(false);
			} else
			{
				checkedView.setChecked(true);
			}
		
			// The tag is built only when times is present. Status 1 and 2 override the attempt
			// count.
			String times = "";
			if (vo.times != null)
			{
				if(vo.status == 1) {
					times = " [已通过]";
				} else if(vo.status == 2) {
					times = " [无效微信号]";
				} else {
					times = " [已加 " + vo.times + " 次]";
				}
				
			}
			
			// 已加次数后面的备注信息（Type为1，表示为微信号，该处显示微信号，不显示备注信息）
			String remark = "";
					
			// Type 1 always shows the WeChat ID label, even when a remark exists. Other types fall
			// back to a label only when the remark is null.
			if(vo.type == 1) {
				remark = "微信号";
			} else {
				if(vo.remark != null) {
					remark = vo.remark;
				} else {
					if(vo.type == 2) {
						remark = "电话号码";
					} else {
						remark = "手机号";
					}
				}
			}
			// Layout is title, status tag, newline, then remark or the type label.
			String text = vo.title + times + '\n' + remark;
			
			SpannableString spannableString = new SpannableString(text);
			final int colorBlack = ContextCompat.getColor(this.context, R.color.text_black_color);
			final int colorPink = ContextCompat.getColor(this.context, R.color.text_pink_color);

			spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, text.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// lastIndexOf returns -1 when the text has no "*". In that case the black span is
			// empty (0 to 0) and the pink span covers the whole text. For "138****1234" the last
			// "*" is at 6, so 0 to 6 is black and pink starts at 7.
			spannableString.setSpan(new ForegroundColorSpan(colorBlack), 0, text.lastIndexOf("*") + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(colorPink), text.lastIndexOf("*") + 1, text.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// The status tag is found with lastIndexOf, so this works only while the remark after
			// it contains no "[" or "]". Pass, invalid and attempt-count tags each get their own
			// colour.
			if(!times.equals("")) {
				if(vo.status == 1) {
					// 设置颜色
					spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.file_pink)),
							text.lastIndexOf("["), text.lastIndexOf("]") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					if(vo.status == 2) {
						spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.text_black_color)),
								text.lastIndexOf("["), text.lastIndexOf("]") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.boss_text_yellow)),
								text.lastIndexOf("["), text.lastIndexOf("]") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
				
			checkedView.setText(spannableString);
			checkedView.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					CheckedTextView text = (CheckedTextView) v;
					if (checkedMap.get(vo.rid) == null)
					{
						checkedMap.put(vo.rid, vo);
					} else
					{
						checkedMap.remove(vo.rid);
					}

					text.toggle();

					notifyResourcesToolbar();
				}
			});

			// In the library tab a long press toggles the row like a tap and also copies the name.
			// In the My tab a long press only copies.
			checkedView.setOnLongClickListener(new OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					CheckedTextView text = (CheckedTextView) v;
					if (checkedMap.get(vo.rid) == null)
					{
						checkedMap.put(vo.rid, vo);
					} else
					{
						checkedMap.remove(vo.rid);
					}

					text.toggle();

					notifyResourcesToolbar();
					
					// 复制内容到剪切板
					ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("Label", vo.name);
					cm.setPrimaryClip(clipData);
					AppToast.show("已复制");
					
					return true;
				}
			});
			
			return convertView;
		}

		@Override
		public int getItemResource()
		{
			return R.layout.item_resources_list;
		}

	}

	private class MyAdapter extends SimpleBaseAdapter<MyResourceInfoVO>
	{

		public MyAdapter(Context context, List<MyResourceInfoVO> datas)
		{
			super(context, datas);

		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder)
		{
			final MyResourceInfoVO vo = this.getItem(position);
			CheckedTextView checkedView = holder.getView(R.id.id_checked);
			
			if (checkedMap.get(vo.mid) == null)
			{
				checkedView.setChecked(false);
			} else
			{
				checkedView.setChecked(true);
			}

			
			if (vo.name != null && !vo.name.equals(""))
			{
				if(vo.status == 0) {
					final String value = vo.name + " [已加 " + vo.times + " 次]"+ (vo.remark == null || vo.remark.equals("")?"":("\n"+ vo.remark));
					SpannableString spannableString = new SpannableString(value);
					if(vo.type == 0) {
					spannableString.setSpan(new ClickableSpan() {
						
						
							@Override
							public void onClick(View widget) {
								Intent intent = new Intent(Intent.ACTION_DIAL); 
								// Cuts off the space before "[" to leave only the name for the
								// dialer. In "13800001111 [已加 3 次]", "[" is at 12, so substring(0,
								// 11) gives "13800001111".
								Uri data = Uri.parse("tel:" + value.substring(0,value.lastIndexOf("[")-1));
								intent.setData(data);
								startActivity(intent); 
								
							}
						}, 0, value.lastIndexOf("[")-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.boss_text_yellow)), 
							value.lastIndexOf("["), value.lastIndexOf("]")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					checkedView.setText(spannableString);
					if(vo.type == 0)
						checkedView.setMovementMethod(LinkMovementMethod.getInstance());
				} else  {
					if(vo.status == 1) {
						final String value = vo.name + " [已通过]"+ (vo.remark == null || vo.remark.equals("")?"":("\n"+ vo.remark));
						SpannableString spannableString = new SpannableString(value);
						if(vo.type == 0) {
						spannableString.setSpan(new ClickableSpan() {
							
							
								@Override
								public void onClick(View widget) {
									Intent intent = new Intent(Intent.ACTION_DIAL); 
									Uri data = Uri.parse("tel:" + value.substring(0,value.lastIndexOf("[")-1));
									intent.setData(data);
									startActivity(intent); 
									
								}
							}, 0, value.lastIndexOf("[")-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.file_pink)), 
								value.lastIndexOf("["), value.lastIndexOf("]")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						checkedView.setText(spannableString);
						if(vo.type == 0)
						checkedView.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						// Status 2 rows get no colour span on the tag.
						if(vo.status == 2) {
							final String value = vo.name + " [无效微信号]"+ (vo.remark == null || vo.remark.equals("")?"":("\n"+ vo.remark));
							SpannableString spannableString = new SpannableString(value);
							if(vo.type == 0) {
							spannableString.setSpan(new ClickableSpan() {
								
								
									@Override
									public void onClick(View widget) {
										Intent intent = new Intent(Intent.ACTION_DIAL); 
										Uri data = Uri.parse("tel:" + value.substring(0,value.lastIndexOf("[")-1));
										intent.setData(data);
										startActivity(intent); 
										
									}
								}, 0, value.lastIndexOf("[")-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							checkedView.setText(spannableString);
							if(vo.type == 0)
							checkedView.setMovementMethod(LinkMovementMethod.getInstance());
						}
					}
				}
			} else
			{
				checkedView.setText("");
			}

			checkedView.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					CheckedTextView text = (CheckedTextView) v;
					if (checkedMap.get(vo.mid) == null)
					{
						checkedMap.put(vo.mid, vo);
					} else
					{
						checkedMap.remove(vo.mid);
					}

					text.toggle();

					notifyToolbar();
				}
			});

			
			checkedView.setOnLongClickListener(new OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					
					// 复制内容到剪切板
					ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					// Copies vo.name, not the displayed text, so status tags and the remark are
					// left out.
					ClipData clipData = ClipData.newPlainText("Label", vo.name);
					cm.setPrimaryClip(clipData);
					AppToast.show("已复制");
					
					return true;
				}
			});

			return convertView;
		}

		@Override
		public int getItemResource()
		{
			return R.layout.item_myresources_list;
		}

	}

	private class MyXListViewListener implements IXListViewListener
	{
		// 刷新
		@Override
		public void onRefresh()
		{

			// Waits 2 seconds before refreshing, then reloads page 1.
			page = 1;
			// 延时2秒再刷新
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					execAsynQueryMyTask();
				}
			}, 2000);
		}

		// 加载更多
		@Override
		public void onLoadMore()
		{
			// page is raised before the delayed request, so the request asks for the next page.
			page++;
			// 延时2秒再加载
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					execAsynQueryMyTask();
				}
			}, 2000);
		}
	}

	/**
	 * 我的资源
	 */
	private void execAsynQueryMyTask()
	{

		Map<String, Object> params = new HashMap<String, Object>();
	
		params.put("rows", String.valueOf(this.rows));
		params.put("page", String.valueOf(this.page));

		String token = AppContext.getContext().getToken();
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_MYRESOURCES, params, new HttpClientBase.ResultCallback()
		{

			@Override
			public void doSuccess(String response)
			{
				loading.dismiss();
				myListView.stopRefresh();
				myListView.stopLoadMore();
				myListView.setPullLoadEnable(true);

				// 格式化Json
				TypeToken<List<MyResourceInfoVO>> typeToken = new TypeToken<List<MyResourceInfoVO>>()
				{
				};
				List<MyResourceInfoVO> data = new Gson().fromJson(response, typeToken.getType());

				// A page shorter than rows means the server has no more data, so load-more is
				// turned off. With rows = 50, a reply of 37 ends paging. A null reply leaves
				// load-more on.
				if (data != null && data.size() < rows)
				{
					myListView.setPullLoadEnable(false);
				}

				// Page 1 replaces the list and later pages append. The same page field drives both
				// tabs, so the tab listener resets it before querying.
				if (page == 1)
				{
					if (myList != null && myList.size() != 0)
					{
						myList.clear();
					}

				} 

				if (data != null)
				{
					myList.addAll(data);
				}
				myAdapter.notifyDataSetChanged();

			}

			@Override
			public void doFail(String e)
			{
				loading.dismiss();
				myListView.stopRefresh();
				myListView.stopLoadMore();
				if (page > 1)
				{
					page--;
				}
			}
		});
	}
	
	/**
	 * 资源合计
	 */
	private void execAsynQueryLibraryTotalTask()
	{

		Map<String, Object> params = new HashMap<String, Object>();
		if (this.type != null && !this.type.equals(""))
		{
			params.put("type", this.type);
		}
		if (this.status != null && !this.status.equals(""))
		{
			params.put("status", this.status);
		}
		if (this.province != null)
		{
			params.put("province", this.province);
		}
		
		
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.TOTAL_RESOURCES, params, new HttpClientBase.ResultCallback()
		{

			@Override
			public void doSuccess(String response)
			{
				// 格式化Json
				TypeToken<CustomBaseInfoVO> typeToken = new TypeToken<CustomBaseInfoVO>()
				{
				};
				CustomBaseInfoVO data = new Gson().fromJson(response, typeToken.getType());

				if (data != null && data.total != null)
				{
					DecimalFormat df = new DecimalFormat(); 
					df.setGroupingSize(3); 
					libraryTotalInfoText.setText("");
					// Integer.valueOf throws if total is not a whole number. Grouping by 3 turns
					// 12345 into "12,345", using the grouping separator of the default locale.
					totalInfo = "共" + df.format(Integer.valueOf(data.total)) + "个";
					libraryTotalInfoText.setText(totalInfo);
				}

			}

			@Override
			public void doFail(String e)
			{
				
			}
		});
	}

	private void execAsynQueryLibraryTask()
	{

		Map<String, Object> params = new HashMap<String, Object>();
		if (this.type != null && !this.type.equals(""))
		{
			params.put("type", this.type);
		}
		if (this.status != null && !this.status.equals(""))
		{
			params.put("status", this.status);
		}
		if (this.province != null)
		{
			params.put("province", this.province);
		}
		
		params.put("rows", String.valueOf(this.rows));
		params.put("page", String.valueOf(this.page));

		String token = AppContext.getContext().getToken();
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_RESOURCES, params, new HttpClientBase.ResultCallback()
		{

			@Override
			public void doSuccess(String response)
			{
				// 格式化Json
				loading.dismiss();
				libraryListView.stopRefresh();
				libraryListView.stopLoadMore();
				libraryListView.setPullLoadEnable(true);
				TypeToken<List<MyResourceInfoVO>> typeToken = new TypeToken<List<MyResourceInfoVO>>()
				{
				};
				List<MyResourceInfoVO> data = new Gson().fromJson(response, typeToken.getType());
				
				// Same paging rule as the My tab: fewer than rows items turns off load-more.
				if (data != null && data.size() < rows)
				{
					libraryListView.setPullLoadEnable(false);
				}
				
				// A refresh, filter change, province change or delete sets page to 1, so the old
				// rows are dropped here before the new ones are added.
				if (page == 1)
				{
					if (libraryList != null && libraryList.size() != 0)
					{
						libraryList.clear();
					}
				}

				if (data != null)
				{
					libraryList.addAll(data);
				}
				libraryAdapter.notifyDataSetChanged();

			}

			@Override
			public void doFail(String e)
			{
				loading.dismiss();
				libraryListView.stopRefresh();
				libraryListView.stopLoadMore();
				if (page > 1)
				{
					page--;
				}
			}
		});
	}

	private void notifyToolbar()
	{
		myTotalInfoText.setText("已选" + checkedMap.size() + "个");

		if (delBtn == null)
		{
			return;
		}

		if (checkedMap.size() > 0)
		{
			delBtn.setTextColor(getResources().getColor(R.color.dominanthue));
			// The red style marks that at least one row is selected. With none selected the button
			// falls back to grey on white.
			delBtn.setBackground(getResources().getDrawable(R.drawable.button_red_selector));
		} else
		{
			delBtn.setTextColor(getResources().getColor(R.color.darkgray));
			delBtn.setBackground(getResources().getDrawable(R.drawable.btn_white_selector));
		}

	}

	/**
	 * 读取城市
	 */
	private List<CityVO> getCityList()
	{
		InputStream in = getResources().openRawResource(R.raw.area);
		String cityJson;
		try
		{
			cityJson = getString(in);
		} finally
		{
			try
			{
				in.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		TypeToken<List<CityVO>> typeToken = new TypeToken<List<CityVO>>()
		{
		};
		List<CityVO> data = new Gson().fromJson(cityJson, typeToken.getType());
		return data;
	}

	public static String getString(InputStream inputStream)
	{
		InputStreamReader inputStreamReader = null;
		try
		{
			// The area resource is decoded as GBK. Each line gets "\n" appended, so the result
			// always ends with a newline when the stream is not empty.
			inputStreamReader = new InputStreamReader(inputStream, "gbk");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}

	private class LibraryXListViewListener implements IXListViewListener
	{
		// 刷新
		@Override
		public void onRefresh()
		{
			page = 1;
			// 延时2秒再刷新
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					execAsynQueryLibraryTask();
				}
			}, 2000);
		}

		// 加载更多
		@Override
		public void onLoadMore()
		{
			page++;
			// 延时2秒再加载
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					execAsynQueryLibraryTask();
				}
			}, 2000);
		}
	}

	private void notifyResourcesToolbar()
	{
		// Appends the selected count to the last total text. Before the total query answers,
		// totalInfo is "" and only the count shows.
		libraryTotalInfoText.setText(totalInfo + "，已选" + checkedMap.size() + "个");

	}

	private void deleteResources(String ids)
	{

		AlertDialog alerDialog = new AlertDialog.Builder(this).setItems(new CharSequence[] { "删除", "取消" }, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int position)
			{
				switch (position)
				{
				case 0:
					deleteTask(ids);
					break;
				case 1:
					break;
				}
			}
		}).create();
		alerDialog.show();
	}

	private void chooseMyResources(String id)
	{
		
		AlertDialog alerDialog = new AlertDialog.Builder(this).setItems(new CharSequence[] { "删除", "取消" }, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int position)
			{
				switch (position)
				{
				case 0:
					deleteTask(id);
					break;
				case 1:
					break;
				}
			}
		}).create();
		alerDialog.show();
	
	}

	/**
	 * 删除
	 */
	private void deleteTask(String ids)
	{

		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("ids", ids);
		
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.DELETE_MYRESOURCES, params, new HttpClientBase.ResultCallback()
		{

			@Override
			public void doSuccess(String response)
			{
				// After deleting, selection and paging restart, and only the library list and its
				// total are reloaded. The selected count is shown until the total arrives.
				page = 1;
				checkedMap.clear();
				libFlag = false;
				libraryChooseBtn.setText("批量选择");
				libraryTotalInfoText.setText("已选" + checkedMap.size() + "个");
				// 删除成功后重新加载
				execAsynQueryLibraryTotalTask();
				execAsynQueryLibraryTask();

			}

			@Override
			public void doFail(String e)
			{

			}
		});
	}

	private void queryMyResourcesTagTask(final MyResourceInfoVO vo)
	{
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(this, token, BeauticianCommand.GET_MYRESOURCESTAG, new HttpClientBase.ResultCallback()
		{

			@Override
			public void doSuccess(String response)
			{
				loading.dismiss();
				TypeToken<List<BaseKeyValueInfoVO>> typeToken = new TypeToken<List<BaseKeyValueInfoVO>>()
				{
				};
				myResourcesTagList = new Gson().fromJson(response, typeToken.getType());

				chooseMyResourcesTag(vo);

			}

			@Override
			public void doFail(String e)
			{
				loading.dismiss();
			}
		});
	}

	private void chooseMyResourcesTag(final MyResourceInfoVO vo)
	{

		AlertDialog alerDialog = new AlertDialog.Builder(this).setAdapter(
				new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, myResourcesTagList)
				{

					@Override
					public View getItemView(int position, View convertView, ViewHolder holder)
					{
						BaseKeyValueInfoVO vo = this.getItem(position);
						TextView text = holder.getView(android.R.id.text1);
						text.setText(vo.codename);
						return convertView;
					}

					@Override
					public int getItemResource()
					{
						return android.R.layout.simple_list_item_1;
					}

				}, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int position)
					{
						// position indexes the same myResourcesTagList that backs the dialog
						// adapter. That field must not be replaced while the dialog is open.
						setMyResourcesTagTask(vo, myResourcesTagList.get(position).id);
					}
				}).create();
		alerDialog.show();
	}

	/**
	 * 设置
	 */
	private void setMyResourcesTagTask(final MyResourceInfoVO vo, String tag)
	{
		
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rid", vo.rid);
		if (vo.mid != null && !vo.mid.equals(""))
		{
			params.put("mid", vo.mid);
		}
		params.put("tag", tag);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.SET_MYRESOURCESTAG, params, new HttpClientBase.ResultCallback()
		{

			@Override
			public void doSuccess(String response)
			{
				loading.dismiss();
				// The row is marked locally with status 2 and redrawn, without reloading from the
				// server.
				vo.status = 2;
				libraryAdapter.notifyDataSetChanged();
				AppToast.show("设置成功");
			}

			@Override
			public void doFail(String e)
			{
				loading.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v)
	{
		// The My tab and the library tab share checkedMap and page, so every case here works on
		// whichever tab is visible.
		switch (v.getId())
		{
		case R.id.navBack:
			this.finish();
			break;

		case R.id.head_more:
			Intent intent = new Intent(this, ImportFriendsActivity.class);
			startActivity(intent);
			break;

		case R.id.id_my_choose:

			if (flag)
			{
				if (myList != null && myList.size() > 0)
				{
					// Cancelling clears every selection, not only the rows on this list, and
					// resets each row's checked field.
					checkedMap.clear();
					for (MyResourceInfoVO vo : myList)
					{
						vo.checked = false;
					}
					chooseBtn.setText("批量选择");
					flag = false;
				}
			} else
			{
				if (myList != null && myList.size() > 0)
				{
					// 处理上次选中的数据
					boolean selected = false;
					String key = null;
					// Keys come out in HashMap order, not in the order items were checked. So key
					// ends up as whichever entry happens to be iterated last. When nothing is
					// checked, key stays null and selection starts at the first row.
					if (checkedMap != null && checkedMap.size() > 0)
					{
						for (String k : checkedMap.keySet())
						{
							key = k;
						}
					}
					// Rows before the row matching key are skipped. From that row on, rows are
					// added until the map holds 10 entries, and entries already in the map count
					// toward the 10. With an empty map and 30 rows, rows 1 to 10 get checked.
					for (MyResourceInfoVO vo : myList)
					{
						if (key == null || key.equals(vo.mid))
						{
							selected = true;
						}
						if (selected)
						{
							if (checkedMap.size() < 10)
							{
								vo.checked = true;
								if (checkedMap.get(vo.mid) == null)
								{
									checkedMap.put(vo.mid, vo);
								}
							}
						}
					}
					chooseBtn.setText("批量取消");
					flag = true;
				}
			}
			notifyToolbar();
			myAdapter.notifyDataSetChanged();
			break;

		case R.id.id_my_confirm:
			if (checkedMap.size() == 0)
			{
				AppToast.show("请选择客户资源!");
				return;
			}
			// The confirm limit matches the batch-select cap of 10.
			if (checkedMap.size() > 10)
			{
				AppToast.show("每次最多不能大于10个!");
				return;
			}
			
			// 判断是否是会员
			if(AppUtil.isVIP()) {
				Intent myIntent = new Intent(WxResourcesActivity.this, WxAutoAddFriendActivity.class);
				// The whole HashMap goes into the Intent as a Serializable extra. Every
				// MyResourceInfoVO value must therefore be serializable, or starting the activity
				// fails.
				myIntent.putExtra("friends", checkedMap);
				this.startActivity(myIntent);
			} else {
				// Non-VIP users with no licence days left are sent to the payment list instead of
				// the add-friend screen.
				if (AppUtil.getLicenseDay()<=0)
				{
					Intent payIntent = new Intent(WxResourcesActivity.this, PayListActivity.class);
					startActivity(payIntent);
				} else {
					// 直接添加好友
					Intent wxIntent = new Intent(WxResourcesActivity.this, WxAutoAddFriendActivity.class);
					wxIntent.putExtra("friends", checkedMap);
					this.startActivity(wxIntent);
				}
			}
			
			break;

		case R.id.id_library_confirm:
			if (checkedMap.size() == 0)
			{
				AppToast.show("请选择客户资源!");
				return;
			}
			if (checkedMap.size() > 10)
			{
				AppToast.show("每次最多不能大于10个!");
				return;
			}
			// Builds a comma-separated list of rids that ends with a comma, e.g. "a1,b2,".
			String ids = "";
			for (Map.Entry<String, MyResourceInfoVO> entry : checkedMap.entrySet())
			{
				ids += entry.getValue().rid + ",";
			}
			deleteResources(ids);
			break;

		case R.id.id_library_choose:
			if (libFlag)
			{
				if (libraryList != null && libraryList.size() > 0)
				{
					checkedMap.clear();
					for (MyResourceInfoVO vo : libraryList)
					{
						vo.checked = false;
					}
					libraryChooseBtn.setText("批量选择");
					libFlag = false;
				}
			} else
			{
				if (libraryList != null && libraryList.size() > 0)
				{
					// 处理上次选中的数据
					boolean selected = false;
					String key = null;
					// Same rule as the My tab, but keyed by rid. Selection starts at the row whose
					// rid matches the last iterated key and fills the map up to 10 entries.
					if (checkedMap != null && checkedMap.size() > 0)
					{
						for (String k : checkedMap.keySet())
						{
							key = k;
						}
					}
					for (MyResourceInfoVO vo : libraryList)
					{
						if (key == null || key.equals(vo.rid))
						{
							selected = true;
						}
						if (selected)
						{
							if (checkedMap.size() < 10)
							{
								vo.checked = true;
								if (checkedMap.get(vo.rid) == null)
								{
									checkedMap.put(vo.rid, vo);
								}
							}
						}

					}
					libraryChooseBtn.setText("批量取消");
					libFlag = true;
				}
			}
			notifyResourcesToolbar();
			libraryAdapter.notifyDataSetChanged();
			break;

		case R.id.id_choose_province:
			chooseCity();
			break;

		case R.id.filter:
			showWindow();
			break;

		}
	}

	/**
	 * 检查微信资源数
	 */
	private void checkValidTask()
	{
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "0");
		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(this, token, BeauticianCommand.CHECK_VALID, params, new HttpClientBase.ResultCallback()
		{

			@Override
			public void doSuccess(String response)
			{
				// 格式化处理
				TypeToken<BaseKeyValueInfoVO> typeToken = new TypeToken<BaseKeyValueInfoVO>()
				{
				};
				BaseKeyValueInfoVO data = new Gson().fromJson(response, typeToken.getType());

				// A positive id is shown as the daily limit message. Only a null or non-positive
				// id opens the add-friend screen. A non-numeric id makes Integer.valueOf throw.
				if (data.id != null && Integer.valueOf(data.id) > 0)
				{
					AppToast.show("每天最多拓客" + data.id + "!");
				} else
				{
					Intent intent = new Intent(WxResourcesActivity.this, WxAutoAddFriendActivity.class);
					intent.putExtra("friends", checkedMap);
					startActivity(intent);
				}
			}

			@Override
			public void doFail(String e)
			{
			}
		});
	}

	private void chooseCity()
	{
		if (cityList == null)
		{
			cityList = getCityList();
		}
		// The city window and its listener are built once and reused on later taps.
		if (cityWindow == null)
		{
			cityWindow = new CityWindow(this, cityList);
			cityWindow.setItemClickListener(new CityWindow.ItemClickListener()
			{
				@Override
				public void onClick(List<CityVO> list)
				{
					if (list != null && list.size() > 0)
					{
						CityVO vo = list.get(0);
						chooseProvinceBtn.setText(vo.name);
						// The chosen entry's numeric id is what the queries send as province. Only
						// the first entry of the returned list is used.
						province = String.valueOf(vo.id);
					} else
					{
						chooseProvinceBtn.setText("全国");
						// "" rather than null, so after choosing nationwide the province parameter
						// is still sent, as an empty value.
						province = "";
					}
					page = 1;
					
					execAsynQueryLibraryTotalTask();
					execAsynQueryLibraryTask();

				}
			});
		}
		cityWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

	}
	
	// 组装交易id
	private String buildTransaction(final String type)
	{
		// With a null type the id is just the current time in milliseconds. Otherwise the type is
		// prefixed, e.g. "img" followed by the milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ String.valueOf(System.currentTimeMillis());
	}
	
	private void showWindow() {
		// Built once and reused, so the filter window keeps its last selection between openings.
		if (mWindow == null) {
			mWindow = new ResourcesFilterWindow(this, 0);
			mWindow.setItemClickListener(new ResourcesFilterWindow.ItemClickListener()
			{
				@Override
				public void onClick(String type, String status)
				{
					// Filter values replace type and status. Blank values make the queries omit
					// them.
					WxResourcesActivity.this.type = type;
					WxResourcesActivity.this.status = status;
					page = 1;
					
					execAsynQueryLibraryTotalTask();
					execAsynQueryLibraryTask();

				}
			});
		}
		mWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
	
	private boolean isAccessibilitySettingsOn(Context mContext) {
	    // Stays 0 when the setting is missing, which means the service is reported off.
	    int accessibilityEnabled = 0;
	    final String service = getPackageName() + "/" + WxAutoClickAccessibilityService.class.getCanonicalName();
	    try {
	        accessibilityEnabled = Settings.Secure.getInt(
	                mContext.getApplicationContext().getContentResolver(),
	                Settings.Secure.ACCESSIBILITY_ENABLED);
	    } catch (Settings.SettingNotFoundException e) {
	    }
	    // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of "package/class" entries.
	    // Each entry is compared, ignoring case, against this package plus the service's canonical
	    // class name.
	    TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

	    if (accessibilityEnabled == 1) {
	        String settingValue = Settings.Secure.getString(
	                mContext.getApplicationContext().getContentResolver(),
	                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
	        if (settingValue != null) {
	            mStringColonSplitter.setString(settingValue);
	            while (mStringColonSplitter.hasNext()) {
	                String accessibilityService = mStringColonSplitter.next();

	                if (accessibilityService.equalsIgnoreCase(service)) {
	                    return true;
	                }
	            }
	        }
	    }

	    return false;
	}
	
	
	private void resetAndReturnApp() {
		ActivityManager mAm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Looks at no more than three recent tasks. It brings the first one belonging to this
		// package to the front together with the home screen.
		List<ActivityManager.RunningTaskInfo> tasks = mAm.getRunningTasks(3);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (getPackageName().equals(task.topActivity.getPackageName())) {
				mAm.moveTaskToFront(task.id,
						ActivityManager.MOVE_TASK_WITH_HOME);
				break;
			}
		}
	}
}
