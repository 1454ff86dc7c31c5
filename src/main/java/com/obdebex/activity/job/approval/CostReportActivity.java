/*
 * Handles one income or expense record: the user picks a type (0 or 1), a name taken from a server
 * list for that type, two dates, an amount held to two decimals, a remark, and up to four photos.
 * A serialized "vo" extra puts the screen in edit mode. In edit mode queryCostTask loads the
 * detail and updateVO fills the fields; without the extra a new record is entered. Photos chosen
 * from the gallery or camera come back through onActivityResult and are uploaded at once by
 * saveImageTask, which places the returned ids into empty grid slots. modifyCostTask validates and
 * posts the form. When AppUtil.isMaster or isFinance is true, or the record has examstatus 1, the
 * form is read-only and shows an audit button instead of submit.
 */
package com.obdebex.activity.job.approval;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.emojicon.rockerhieu.emojicon.EmojiconEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.job.cashier.AuditActivity;
import com.obdebex.activity.today.FileImageActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.GetPathFromUri4kitkat;
import com.obdebex.apputil.LuBanLisUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.utils.network.HttpClientBase.ResultCallback;
import com.obdebex.view.NoScrollGridView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.ImageURLInfoVO;
import com.obdebex.vo.cost.CostDetailInfoVO;
import com.obdebex.vo.cost.CostListInfoVO;
import com.obdebex.vo.cost.CostTypeInfoVO;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CostReportActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell the camera result from the gallery result.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// ---------拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// ----------相册
	/**
	 * Name of the camera output file under external storage. It is saved in the instance state so
	 * it survives recreation of the activity while the camera app is in front.
	 */
	private static String photoNAME;

	private TextView typeText;
	private TextView nameText;
	private EditText amountText;
	private TextView producetimeText;
	private TextView confirmtimeText;
	private EmojiconEditText remarkText;

	/**
	 * -1 means no type is chosen yet; otherwise it is the picker index, with 0 shown as 收入 and any
	 * other value as 支出.
	 */
	private int type = -1;
	/**
	 * Holds the tid of the chosen name, or -1 when none is chosen; it is reset whenever the type
	 * changes.
	 */
	private int flowname = -1;
	private String producetime;
	private String confirmtime;

	private NoScrollGridView mGridView;
	private ImageAdapter imageAdapter;
	/**
	 * Always kept at four slots; an entry with a blank id marks a free slot that opens the image
	 * picker.
	 */
	private List<ImageURLInfoVO> imageList = new ArrayList<ImageURLInfoVO>();

	private CostDetailInfoVO vo;
	private CostListInfoVO listVO;
	/**
	 * Stays null until the first fetch, then caches the names of both types; each chooser filters
	 * this cache by the current type.
	 */
	private List<CostTypeInfoVO> typeNameList = null;
	private String flowid;
	
	private boolean isModify = false;
	private boolean hadPass= false;//是否审核通过

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cost_report;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Restores the camera file name so a photo taken before a recreation can still be found in
		// onActivityResult.
		if (savedInstanceState != null && savedInstanceState.containsKey("photoNAME")) {
			photoNAME = savedInstanceState.getString("photoNAME");
		}

		((TextView) findViewById(R.id.head_title)).setText("收支报备");
		findViewById(R.id.navBack).setOnClickListener(this);

		listVO = (CostListInfoVO) getIntent().getSerializableExtra("vo");
		// A "vo" extra means an existing record is being edited; its flowid keys every later
		// request.
		isModify = (listVO != null);
		if (isModify) {
			flowid = listVO.flowid;
			hadPass = (listVO.examstatus == 1) ? true : false;
		}

		typeText = (TextView) findViewById(R.id.id_cost_report_type);
		nameText = (TextView) findViewById(R.id.id_cost_report_name);
		amountText = (EditText) findViewById(R.id.id_cost_report_amount);
		// Trims the amount as it is typed: two decimal places with a point, at most 8 characters
		// without one, no bare point, and no leading zero before a digit. Each setText fires this
		// watcher again, and the second pass finds nothing left to change.
		amountText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.toString().contains(".")) {// 输入有点
					// Example: for "12.345" the length is 6 and the point is at index 2, so
					// 6-1-2=3 is more than 2, and the text is cut at index 2+3=5, giving "12.34".
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {// 保留两位小数
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						amountText.setText(s);
						amountText.setSelection(s.length());
					}
				} else {
					// Example: "123456789" becomes "12345678" and the cursor goes to the end.
					if (s.length() > 8) {// 无小数点时最长8位
						s = s.toString().subSequence(0, 8);
						amountText.setText(s);
						amountText.setSelection(s.length());
					}
				}

				// A lone "." becomes "0." with the cursor after the point.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					amountText.setText(s);
					amountText.setSelection(2);
				}

				// A leading zero may only be followed by a point, so "05" is cut back to "0". The
				// return skips nothing further, because this is the last check.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						amountText.setText(s.subSequence(0, 1));
						amountText.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		producetimeText = (TextView) findViewById(R.id.id_cost_report_producetime);
		confirmtimeText = (TextView) findViewById(R.id.id_cost_report_confirmtime);
		// The report date defaults to today in yyyy-MM-dd form. modifyCostTask reads the date back
		// from this text, so the default is what gets submitted unless the user picks another
		// date.
		String cunrrentDate = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date(System.currentTimeMillis()));
		confirmtimeText.setText(cunrrentDate);
		remarkText = (EmojiconEditText) findViewById(R.id.id_cost_report_remark);

		// In read-only mode the arrow drawables are removed and the layout rows get no click
		// listeners, so none of the pickers can open. Submit is hidden and the audit button is
		// shown in its place.
		if (AppUtil.isMaster() || AppUtil.isFinance() || hadPass) {
			typeText.setCompoundDrawables(null, null, null, null);
			nameText.setCompoundDrawables(null, null, null, null);
			producetimeText.setCompoundDrawables(null, null, null, null);
			confirmtimeText.setCompoundDrawables(null, null, null, null);
			amountText.setFocusable(false);
			remarkText.setFocusable(false);
			findViewById(R.id.id_cost_report_confirm).setVisibility(View.GONE);
			findViewById(R.id.id_cost_report_shenhe).setVisibility(
					View.VISIBLE);
			findViewById(R.id.id_cost_report_shenhe).setOnClickListener(this);
		} else {
			// When editing, only the type is locked; the name, both dates and submit stay active.
			if (isModify) {// 不可修改类型
				typeText.setCompoundDrawables(null, null, null, null);
			} else {
				findViewById(R.id.id_cost_report_type_layout).setOnClickListener(this);// 收支类型
			}
			findViewById(R.id.id_cost_report_name_layout).setOnClickListener(this);// 收支名称
			findViewById(R.id.id_cost_report_producetime_layout).setOnClickListener(this);// 发生日期
			findViewById(R.id.id_cost_report_confirmtime_layout).setOnClickListener(this);// 报备日期
			findViewById(R.id.id_cost_report_confirm).setOnClickListener(this);// 提交
		}

		// Four placeholders fill the grid so each free slot shows as tappable; uploads and deletes
		// replace entries rather than grow the list.
		imageList.add(new ImageURLInfoVO());
		imageList.add(new ImageURLInfoVO());
		imageList.add(new ImageURLInfoVO());
		imageList.add(new ImageURLInfoVO());
		mGridView = (NoScrollGridView) findViewById(R.id.id_cost_report_photo_grid);
		imageAdapter = new ImageAdapter(this, imageList);
		mGridView.setAdapter(imageAdapter);

		// The detail is fetched after the adapter exists, because updateVO writes into imageList
		// and calls notifyDataSetChanged.
		if (isModify) {
			queryCostTask();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoNAME", photoNAME);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_cost_report_shenhe:// 审核
			Intent intent = new Intent(CostReportActivity.this,
					AuditActivity.class);
			// objtype 1 is passed along with the record id to the audit screen.
			intent.putExtra("objid", flowid);
			intent.putExtra("objtype", 1);
			startActivity(intent);
			break;
		case R.id.id_cost_report_confirm:// 提交
			modifyCostTask();
			break;

		// =================收支报备==============
		case R.id.id_cost_report_type_layout:// 收支类型
			typeChooseItem();
			break;
		case R.id.id_cost_report_name_layout:// 收支名称
			// A name can only be chosen once a type is set, because the name list is filtered by
			// type.
			if (type == -1) {
				AppToast.show("请先选择收支类型");
				return;
			}
			// The first tap fetches the names, and queryCostTypeTask then opens the chooser
			// itself; later taps use the cache.
			if (typeNameList == null) {
				queryCostTypeTask();
			} else {
				typeNameChooseItem();
			}
			break;
		case R.id.id_cost_report_producetime_layout:// 发生日期
			producetimeChooseItem();
			break;
		case R.id.id_cost_report_confirmtime_layout:// 报备日期
			confirmtimeChooseItem();
			break;
		}
	}

	/**
	 * 收支类型
	 */
	private void typeChooseItem() {
		String[] sexs = { "收入", "支出" };
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setItems(sexs, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						// which is 0 or 1 and becomes the type. Switching from one type to the
						// other clears the chosen name, so a name of the other type cannot be
						// submitted.
						if (type != -1 && type != which) {// 类型改变时清空收支名称
							flowname = -1;
							nameText.setText("");
						}
						type = which;
						typeText.setText(sexs[which]);
					}
				}).create().show();
	}

	/**
	 * 收支名称
	 */
	private void typeNameChooseItem() {
		// Keeps only the names whose type matches the current type; list indexes then line up with
		// the dialog rows.
		final List<CostTypeInfoVO> list = new ArrayList<CostTypeInfoVO>();
		for (CostTypeInfoVO tvo : typeNameList) {
			if (tvo.type == type) {
				list.add(tvo);
			}
		}

		new AlertDialog.Builder(this)
				.setAdapter(
						new SimpleBaseAdapter<CostTypeInfoVO>(CostReportActivity.this, list) {
							@Override
							public int getItemResource() {
								return android.R.layout.simple_list_item_1;
							}

							@Override
							public View getItemView(int position,
													View convertView, SimpleBaseAdapter<CostTypeInfoVO>.ViewHolder holder) {
								CostTypeInfoVO vo = getItem(position);
								TextView temp = (TextView) holder.getView(android.R.id.text1);
								temp.setText(vo.name);
								return convertView;
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The row index maps into the filtered list, and its tid is what
								// modifyCostTask sends as flowname.
								flowname = list.get(which).tid;
								nameText.setText(list.get(which).name);
							}
						}).create().show();
	}

	/**
	 * 报备日期
	 */
	private void confirmtimeChooseItem() {
		// The picker always opens on today, whatever date is already shown.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1. The parts are not zero-padded,
						// so the fourth month on day 5 gives "-4-5" and not the "-04-05" of the
						// default format.
						confirmtime = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						confirmtimeText.setText(confirmtime);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	/**
	 * 发生日期
	 */
	private void producetimeChooseItem() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Same format as the report date. The occurrence date is optional and is
						// only sent once it has been set, here or by updateVO.
						producetime = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						producetimeText.setText(producetime);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	/**
	 * 图片
	 */
	private void imageChooseItem(final CharSequence[] items) {
		new AlertDialog.Builder(this)
				.setTitle("上传图片").setIcon(android.R.drawable.ic_menu_gallery)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						// Indexes follow the items array built in ImageAdapter: 0 is the album, 1
						// is the camera.
						if (which == 0) {// 相册
							gallery();
						} else if (which == 1) {// 拍照
							camera();
						}
					}
				}).create().show();
	}

	/**
	 * 收支报备名称
	 */
	private void queryCostTypeTask() {
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		Map<String, Object> map = new HashMap<String, Object>();
		// flowid is null for a new record.
		map.put("flowid", flowid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.QUERY_COST_TYPE, map, new ResultCallback() {
					@Override
					public void doSuccess(String result) {
						loading.dismiss();
						Gson gson = new Gson();
						TypeToken<List<CostTypeInfoVO>> token = new TypeToken<List<CostTypeInfoVO>>() {
						};
						// The whole list for both types is cached and the chooser opens right
						// away, so the user's tap is not lost.
						typeNameList = gson.fromJson(result, token.getType());

						typeNameChooseItem();
					}

					@Override
					public void doFail(String error) {
						loading.dismiss();
					}
				});
	}

	/**
	 * 收支详情
	 */
	private void queryCostTask() {
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("flowid", flowid);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.QUERY_COST, map, new ResultCallback() {
					@Override
					public void doSuccess(String result) {
						loading.dismiss();
						Log.e("result", result);
						Gson gson = new Gson();
						TypeToken<CostDetailInfoVO> token = new TypeToken<CostDetailInfoVO>() {
						};
						// The detail replaces vo; updateVO then copies it into the fields and the
						// grid.
						vo = gson.fromJson(result, token.getType());

						updateVO();
					}

					@Override
					public void doFail(String error) {
						loading.dismiss();
					}
				});
	}

	private void updateVO() {
		type = vo.type;
		flowname = vo.flowname;
		producetime = vo.flowtime;
		confirmtime = vo.confirmtime;

		// Type 0 shows as 收入; any other value shows as 支出, matching the picker order.
		typeText.setText((vo.type == 0) ? "收入" : "支出");
		nameText.setText(vo.name);
		// Shows the amount rounded half up to two places, for example 12.5 as "12.50", which fits
		// the watcher's two-decimal rule.
		amountText.setText(new BigDecimal(vo.amount).setScale(2,
				BigDecimal.ROUND_HALF_UP).toString());
		producetimeText.setText(vo.flowtime);
		confirmtimeText.setText(vo.confirmtime);
		remarkText.setText(vo.remark);

		// Copies the server photos into slots 0 to 3 in place. The break at index 3 keeps at most
		// four photos, and any slots left over stay blank placeholders, so the list keeps its size
		// of four.
		if (vo.list != null && vo.list.size() > 0) {
			for (int i = 0; i < vo.list.size(); i++) {
				imageList.remove(i);
				imageList.add(i, vo.list.get(i));
				if (i == 3) {
					break;
				}
			}
		}
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * 修改收支
	 */
	private void modifyCostTask() {
		// The checks run in order: type, name, report date, amount. The first one that is missing
		// shows a toast and stops the submit.
		if (type == -1) {
			AppToast.show("请选择收支类型");
			return;
		}
		if (flowname == -1) {
			AppToast.show("请选择收支名称");
			return;
		}
		// The date is taken from the visible text, not the field, so today's default counts as
		// chosen.
		confirmtime = confirmtimeText.getText().toString();
		if (StringUtil.isBlank(confirmtime)) {
			AppToast.show("请选择报备日期");
			return;
		}
		String amount = amountText.getText().toString();
		if (StringUtil.isBlank(amount)) {
			AppToast.show("请填写金额");
			return;
		}
		String remark = remarkText.getText().toString();

		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("flowname", flowname);
		map.put("type", type);
		map.put("amount", amount);
		if (producetime != null) {
			map.put("flowtime", producetime);
		}
		map.put("confirmtime", confirmtime);
		map.put("remark", remark);
		// An edit sends flowid, and its photos are already linked because each upload carried the
		// same id. A new record instead sends the ids of the photos uploaded so far.
		if (isModify) {
			map.put("flowid", flowid);
		} else {
			map.put("photoids", getPhotoids());
		}

		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.MODIFY_COST, map, new ResultCallback() {
					@Override
					public void doSuccess(String result) {
						loading.dismiss();
						AppToast.show("提交成功");
						// Result code 10011 tells the caller that a record was saved.
						setResult(10011);
						finish();
					}

					@Override
					public void doFail(String error) {
						loading.dismiss();
					}
				});
	}

	/**
	 * Joins the non-blank ids with commas and skips free slots. For example, slots "a", blank,
	 * "b", blank give "a,b"; with no photos the result is an empty string.
	 */
	private String getPhotoids() {
		String ids = "";
		for (ImageURLInfoVO vo : imageList) {
			if (!StringUtil.isBlank(vo.id)) {
				ids += (StringUtil.isBlank(ids)) ? "" : ",";
				ids += vo.id;
			}
		}
		return ids;
	}

	/**
	 * 添加图片
	 */
	private void saveImageTask(final File imageFile) {
		final WaitDialog loading = DialogHelper.getWaitDialog(CostReportActivity.this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		Map<String, Object> map = new HashMap<String, Object>();
		// In edit mode the record id goes with the upload so the server can link the photo to the
		// record directly.
		map.put("uptype", "CASHFLOW");
		if (isModify) {
			map.put("id", flowid);
		}
		HttpClientBase.postFileAsyn(this,
				AppContext.getContext().getToken(),
				BeauticianCommand.COST_UPLOAD_PHOTO, map, "file", imageFile,
				new ResultCallback() {
					@Override
					public void doSuccess(String result) {
						loading.dismiss();
						Log.e("1101result", result);
						Gson gson = new Gson();
						TypeToken<ImageURLInfoVO> token = new TypeToken<ImageURLInfoVO>() {
						};
						ImageURLInfoVO vo = gson.fromJson(result,
								token.getType());
						// The parsed photo, which carries the id used by getPhotoids and
						// deleteImageList, is placed into the first free slot.
						addImageList(vo);
					}

					@Override
					public void doFail(String error) {
						loading.dismiss();
						if (error.equals("Read timed out")) {
							AppToast.show("");
						} else {
							AppToast.show("上传图片失败！");
						}
					}
				});
	}

	/**
	 * Puts the photo into the first slot with a blank id. An upload only starts from a tap on a
	 * blank slot, so a free slot exists then. If none is found the list is left unchanged.
	 */
	private void addImageList(ImageURLInfoVO vo) {
		for (int i = 0; i < imageList.size(); i++) {
			if (StringUtil.isBlank(imageList.get(i).id)) {
				imageList.remove(i);
				imageList.add(i, vo);
				break;
			}
		}
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除图片
	 */
	private void deleteImageTask(final String deleteId) {
		final WaitDialog loading = DialogHelper.getWaitDialog(CostReportActivity.this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("deleteId", deleteId);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
				BeauticianCommand.COST_DELETE_PHOTO, map, new ResultCallback() {
					@Override
					public void doSuccess(String result) {
						loading.dismiss();
						deleteImageList(deleteId);
					}

					@Override
					public void doFail(String error) {
						loading.dismiss();
						AppToast.show("删除失败！");
					}
				});
	}

	/**
	 * Removes the matching photo and appends a blank slot at the end, so later photos move left
	 * and the list stays at four.
	 */
	private void deleteImageList(String id) {
		for (int i = 0; i < imageList.size(); i++) {
			if (imageList.get(i).id.equals(id)) {
				imageList.remove(i);
				imageList.add(new ImageURLInfoVO());
				break;
			}
		}
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * 文件列表
	 */
	private class ImageAdapter extends SimpleBaseAdapter<ImageURLInfoVO> {
		public ImageAdapter(Context context, List<ImageURLInfoVO> imageList) {
			super(context, imageList);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_filedetail_image;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			final ImageURLInfoVO vo = getItem(position);
			ImageView image = (ImageView) holder
					.getView(R.id.item_filedetail_img);
			View imageBg = (View) holder.getView(R.id.item_filedetail_bg);
			Picasso.with(context).load(vo.url).into(image);

			imageBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A slot with an id opens the viewer with request 3261, and the viewer may
					// answer 3262 with a deleteId. A blank slot offers the album or camera unless
					// isMaster is true or the record has passed audit.
					if (!StringUtil.isBlank(vo.id)) {
						Intent intent = new Intent(CostReportActivity.this,
								FileImageActivity.class);
						intent.putExtra("req", "2");
						intent.putExtra("vo", vo);
						startActivityForResult(intent, 3261);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					} else {
						if(!AppUtil.isMaster()&& !hadPass){
							CharSequence[] items = { "手机相册", "手机拍照" };
							imageChooseItem(items);
						}
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * 相册
	 */
	public void gallery() {
		// Asks for storage and phone-state permissions first; the picker only opens once they are
		// granted.
		Acp.getInstance(CostReportActivity.this).request(
				new AcpOptions.Builder().setPermissions(
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE).build(),
				new AcpListener() {
					@Override
					public void onGranted() {
						try {
							photoNAME = "mgc_" + System.currentTimeMillis()
									+ ".jpg";
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							// 使用startactivityForResult这种方法获取返回值
							startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
						} catch (Exception e) {
						}
					}

					@Override
					public void onDenied(List<String> permissions) {
					}
				});
	}

	/**
	 * 相机
	 */
	public void camera() {
		Acp.getInstance(CostReportActivity.this).request(
				new AcpOptions.Builder().setPermissions(
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.CAMERA).build(),
				new AcpListener() {
					@Override
					public void onGranted() {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定拍照输出文件
						if (hasSdcard()) {
							photoNAME = "mgc_" + System.currentTimeMillis()
									+ ".jpeg";
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											photoNAME)));
						}
						startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
					}

					@Override
					public void onDenied(List<String> permissions) {
					}
				});
	}

	/**
	 * 检查是否存在SDCard
	 * 
	 * @return
	 */
	private boolean hasSdcard() {
		// Storage counts as usable only when its state is exactly MEDIA_MOUNTED.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取返回的数据
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// =================删除文件===============
		if (!AppUtil.isMaster() && !hadPass && requestCode == 3261 && resultCode == 3262) {
			String deleteId = data.getStringExtra("deleteId");
			deleteImageTask(deleteId);
		}

		// ======================相册======================
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				if (hasSdcard()) {
					// 得到图片的全路径
					Uri uri = data.getData();

					// If the Uri cannot be turned into a file path, the user is told and nothing
					// is uploaded.
					String path = GetPathFromUri4kitkat.getPath(CostReportActivity.this, uri);
					if (path == null) {
						AppToast.show("无法读取所选图片");
						return;
					}
					final File imageFile = new File(path);
					// Integer division gives whole megabytes, so only files of 2 MiB or more reach
					// the compress call. For example, 1.9 MB gives 1 and is not compressed, while
					// 2,097,152 bytes gives 2 and is. Both branches then upload the same File
					// object.
					if (imageFile.length() / 1024 / 1024 > 1) {
						LuBanLisUtil.compressSingleListener(1, imageFile,
								AppContext.getContext());
						saveImageTask(imageFile);
					} else {
						saveImageTask(imageFile);
					}
				} else {
					Toast.makeText(CostReportActivity.this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// ======================拍照======================
		else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (hasSdcard()) {
				File imageFile = new File(
						Environment.getExternalStorageDirectory(), photoNAME);

				if (imageFile.length() / 1024 / 1024 > 1) {
					LuBanLisUtil.compressSingleListener(1, imageFile,
							AppContext.getContext());
					saveImageTask(imageFile);
				} else {
					saveImageTask(imageFile);
				}
			} else {
				Toast.makeText(CostReportActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
