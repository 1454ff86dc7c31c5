/*
 * A full-screen popup whose mode is fixed by type at construction. In class mode the list shows
 * product or stock categories, reloaded from the server on each showAtLocation, and tapping a row
 * reports it and dismisses. Otherwise a customer filter panel is shown: each row opens a choice
 * dialog (staff and sales status after an async request) and stores the choice in four string
 * fields until confirm passes them on. A non-blank store id is sent with the staff and category
 * requests.
 */
package com.obdebex.view.window;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.baseinfo.BeauticianInfoVO;
import com.obdebex.vo.price.ItemTypeChildVO;
import com.obdebex.vo.price.ItemTypeGroupVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 筛选窗口
 * type为空：客户筛选（美容师、顾问、销售进度、体验客），确定时回调 onClick(美容师id, 顾问id, 销售进度, 体验客)，未选为空串；
 * type为"prod"或"stock"：产品分类，点选一行回调 onClick(名称, 参数名"classid", 分类id, 级别)，“全部”的分类id为空串。
 */
public class FilterListWindow extends PopupWindow implements OnClickListener {

	/** 参数名：按分类查询 */
	public static final String KEY_CLASS = "classid";

	private Context context;
	private View mView;
	private String type;
	/** 门店ID，打开窗口时按它查询 */
	public String storeid;
	private ItemClickListener itemClickListener;

	// 客户筛选
	private String beautician = "", adviser = "", salesstatus = "", experience = "";

	// 产品分类
	private List<ClassItem> classList = new ArrayList<ClassItem>();
	/**
	 * Created only in class mode. queryClassList notifies it, which works because that query also
	 * runs only in class mode.
	 */
	private SimpleBaseAdapter<ClassItem> classAdapter;

	public FilterListWindow(Context context, String storeid, String type) {
		super(context);
		this.context = context;
		// storeid is public and read again on each request, so changing it after construction
		// affects later queries.
		this.storeid = storeid;
		this.type = type;
		mView = LayoutInflater.from(context).inflate(R.layout.window_filter_list, null);
		init();
	}

	private void init() {
		mView.findViewById(R.id.navBack).setOnClickListener(this);
		TextView title = (TextView) mView.findViewById(R.id.head_title);
		TextView moreText = (TextView) mView.findViewById(R.id.head_more);
		ListView listView = (ListView) mView.findViewById(R.id.window_filter_listView);
		// null or any type other than "prod" and "stock" selects customer mode.
		if (isClassFilter()) {
			title.setText("stock".equals(type) ? "库存分类" : "产品分类");
			moreText.setVisibility(View.GONE);
			mView.findViewById(R.id.window_filter_custom).setVisibility(View.GONE);
			classAdapter = new SimpleBaseAdapter<ClassItem>(context, classList) {
				@Override
				public int getItemResource() {
					return R.layout.item_window_filter;
				}

				@Override
				public View getItemView(int position, View convertView, ViewHolder holder) {
					final ClassItem item = getItem(position);
					TextView textView = (TextView) holder.getView(R.id.window_item_text);
					// 二级分类缩进显示
					textView.setText(item.level.equals("2") ? "    " + item.name : item.name);
					convertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (itemClickListener != null) {
								// In class mode the listener's four arguments are the name, the
								// "classid" key, the category id ("" for 全部) and the level.
								itemClickListener.onClick(item.name, KEY_CLASS, item.classid, item.level);
							}
							dismiss();
						}
					});
					return convertView;
				}
			};
			listView.setAdapter(classAdapter);
		} else {
			title.setText("筛选");
			moreText.setText("清除");
			moreText.setVisibility(View.VISIBLE);
			moreText.setOnClickListener(this);
			// Customer mode hides the list and uses the fixed filter rows in the layout.
			listView.setVisibility(View.GONE);
			mView.findViewById(R.id.window_filter_beautician).setOnClickListener(this);
			mView.findViewById(R.id.window_filter_adviser).setOnClickListener(this);
			mView.findViewById(R.id.window_filter_salesstatus).setOnClickListener(this);
			mView.findViewById(R.id.window_filter_experience).setOnClickListener(this);
			mView.findViewById(R.id.window_filter_confirm).setOnClickListener(this);
		}

		setContentView(mView);
		setFocusable(true);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.FilterWindowAnim);
		setBackgroundDrawable(new ColorDrawable(0x50000000));
	}

	private boolean isClassFilter() {
		return "prod".equals(type) || "stock".equals(type);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Categories load after the window is already visible, so the previous rows, or none, show
		// until the response arrives. Only this show method is overridden, so showAsDropDown loads
		// nothing.
		if (isClassFilter()) {
			queryClassList();
		}
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			dismiss();
			break;
		case R.id.head_more:
			// Resets all four filters to "" and their labels to 全部 without calling the listener;
			// the caller only gets values on confirm.
			beautician = "";
			adviser = "";
			salesstatus = "";
			experience = "";
			setText(R.id.window_filter_beautician_text, "全部");
			setText(R.id.window_filter_adviser_text, "全部");
			setText(R.id.window_filter_salesstatus_text, "全部");
			setText(R.id.window_filter_experience_text, "全部");
			break;
		case R.id.window_filter_beautician:
			queryStaffList(BeauticianCommand.GET_BEAUTICIAN_LIST, "选择美容师", R.id.window_filter_beautician_text);
			break;
		case R.id.window_filter_adviser:
			queryStaffList(BeauticianCommand.GET_ADVISER_LIST, "选择顾问", R.id.window_filter_adviser_text);
			break;
		case R.id.window_filter_salesstatus:
			querySalesStatus();
			break;
		case R.id.window_filter_experience:
			// values match names by index, and "" means no filter.
			final String[] names = { "全部", "是", "否" };
			final String[] values = { "", "1", "0" };
			new AlertDialog.Builder(context).setTitle("体验客").setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					experience = values[which];
					setText(R.id.window_filter_experience_text, names[which]);
				}
			}).show();
			break;
		case R.id.window_filter_confirm:
			if (itemClickListener != null) {
				// Sends the current choices; each one is "" when never chosen or set to 全部.
				itemClickListener.onClick(beautician, adviser, salesstatus, experience);
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	private void setText(int id, String text) {
		((TextView) mView.findViewById(id)).setText(text);
	}

	private Map<String, Object> storeParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		// A blank store id sends an empty parameter map.
		if (!StringUtil.isBlank(storeid)) {
			params.put("storeid", storeid);
		}
		return params;
	}

	/**
	 * 查询美容师或顾问，选中后记下员工ID（首项“全部”为空串）
	 */
	private void queryStaffList(final int command, final String title, final int textId) {
		HttpClientBase.postAsyn(context, AppContext.getContext().getToken(), command, storeParams(),
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						List<BaseKeyValueInfoVO> list = new ArrayList<BaseKeyValueInfoVO>();
						// Staff records become id and name pairs. A null parse result leaves the
						// list empty, so the dialog offers only 全部.
						List<BeauticianInfoVO> staffList = new Gson().fromJson(result,
								new TypeToken<List<BeauticianInfoVO>>() {}.getType());
						if (staffList != null) {
							for (BeauticianInfoVO staff : staffList) {
								BaseKeyValueInfoVO vo = new BaseKeyValueInfoVO();
								vo.id = staff.beautid;
								vo.name = staff.beautname;
								list.add(vo);
							}
						}
						chooseItem(title, list, textId, command);
					}

					// Failures do nothing: no dialog opens and the current choice stays.
					@Override
					public void doFail(String result) {
					}
				});
	}

	private void querySalesStatus() {
		HttpClientBase.postAsyn(context, AppContext.getContext().getToken(), BeauticianCommand.QUERY_CUSTOM_SALESSTATUS,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						List<BaseKeyValueInfoVO> list = new Gson().fromJson(result,
								new TypeToken<List<BaseKeyValueInfoVO>>() {}.getType());
						chooseItem("选择销售进度", list == null ? new ArrayList<BaseKeyValueInfoVO>() : list,
								R.id.window_filter_salesstatus_text, BeauticianCommand.QUERY_CUSTOM_SALESSTATUS);
					}

					// Failures do nothing: no dialog opens and the current choice stays.
					@Override
					public void doFail(String result) {
					}
				});
	}

	private void chooseItem(String title, final List<BaseKeyValueInfoVO> list, final int textId, final int command) {
		// Index 0 is 全部, so list item i sits at i+1 and which-1 maps back. With 3 items there are
		// 4 names, and tapping index 2 picks list.get(1).
		final String[] names = new String[list.size() + 1];
		names[0] = "全部";
		for (int i = 0; i < list.size(); i++) {
			names[i + 1] = list.get(i).name;
		}
		new AlertDialog.Builder(context).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String id = which == 0 ? "" : list.get(which - 1).id;
				// command decides which field gets the id; any command other than the two staff
				// commands writes salesstatus.
				if (command == BeauticianCommand.GET_BEAUTICIAN_LIST) {
					beautician = id;
				} else if (command == BeauticianCommand.GET_ADVISER_LIST) {
					adviser = id;
				} else {
					salesstatus = id;
				}
				setText(textId, names[which]);
			}
		}).show();
	}

	/**
	 * 查询产品分类，一级分类下列出二级分类，首行为“全部”
	 */
	private void queryClassList() {
		HttpClientBase.postAsyn(context, AppContext.getContext().getToken(), BeauticianCommand.PRODUCT_TYPE, storeParams(),
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						List<ItemTypeGroupVO> groups = new Gson().fromJson(result,
								new TypeToken<List<ItemTypeGroupVO>>() {}.getType());
						// Refills in place the same list the adapter holds, so the notify below
						// makes the new rows show.
						classList.clear();
						// 全部 comes first, with an empty classid and level "0".
						classList.add(new ClassItem("全部", "", "0"));
						if (groups != null) {
							for (ItemTypeGroupVO group : groups) {
								// Each group is followed directly by its children, flattening two
								// levels into one list.
								classList.add(new ClassItem(group.name, group.classid, "1"));
								if (group.list != null) {
									for (ItemTypeChildVO child : group.list) {
										classList.add(new ClassItem(child.name, child.classid, "2"));
									}
								}
							}
						}
						classAdapter.notifyDataSetChanged();
					}

					// Failures leave the category list as it was.
					@Override
					public void doFail(String result) {
					}
				});
	}

	private static class ClassItem {
		/**
		 * level is "0" for 全部, "1" for a group and "2" for a child category.
		 */
		String name, classid, level;

		ClassItem(String name, String classid, String level) {
			this.name = name;
			this.classid = classid;
			this.level = level;
		}
	}

	/**
	 * 回调接口：客户筛选为(美容师id, 顾问id, 销售进度, 体验客)，产品分类为(名称, 参数名, 分类id, 级别)
	 */
	public interface ItemClickListener {
		public void onClick(String arg1, String arg2, String arg3, String arg4);
	}
}
