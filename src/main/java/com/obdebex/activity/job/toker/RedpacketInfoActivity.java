/*
 * Shows a red-packet activity for creation or editing, and once its status is 1 it hides the
 * submit area and shows a QR code that can be shared to WeChat. init chooses the mode from the
 * "id" extra: with none it enables the date pickers and loads a default remark, and with one it
 * loads the record and lets updateView choose between the editable and the published layout. The
 * name, the date fields and the remark feed confirm, which posts them, plus the id when editing,
 * and closes the screen on success. The WeChat API object is created in regToWx only on the
 * status-1 path, which is also the only path that makes the QR image clickable, so sharing cannot
 * run before the API exists.
 */
package com.obdebex.activity.job.toker;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.toker.RedpacketInfoVO;
import com.obdebex.zxing.encoding.EncodingHandler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RedpacketInfoActivity extends BaseActivity implements
		View.OnTouchListener {
	// 微信朋友圈分享所需的最低版本
	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;

	private EditText nameText,remarkText;
	private TextView startDateText,endDateText;
	private ImageView qrcode;
	private Button confirm;
	private String id;// id（为空时表示新增）
	private String remark = "";
	private String name = "";
	/**
	 * The date strings start empty so that confirm rejects a submit until a date is picked or
	 * loaded from the record.
	 */
	private String endDate = "";
	private String startDate = "";

	/**
	 * Set only by the record query and read later when the QR image is tapped, for its url and
	 * name.
	 */
	private RedpacketInfoVO vo;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("活动详情");
		
		findViewById(R.id.navBack).setOnClickListener(this);
		
		nameText = (EditText) findViewById(R.id.id_redpacket_name);
		startDateText = (TextView) findViewById(R.id.id_redpacket_startdate);
		endDateText = (TextView) findViewById(R.id.id_redpacket_enddate);
		remarkText = (EditText) findViewById(R.id.id_redpacket_content);
		remarkText.setOnTouchListener(this);
		qrcode = (ImageView) findViewById(R.id.id_qrcode_image);
		confirm = (Button) findViewById(R.id.confirm_btn);
		confirm.setOnClickListener(this);
		
		id = getIntent().getStringExtra("id");
		// A missing or empty id means a new activity, so the date rows become clickable here and
		// the remark is prefilled from the server.
		if (id == null || id.equals("")) {
			confirm.setText("确定");
			
			findViewById(R.id.id_redpacket_startdate_layout).setOnClickListener(this);
			findViewById(R.id.id_redpacket_enddate_layout).setOnClickListener(this);
			
			execAsynQueryRemarkTask();
		} else {
			execAsynQueryInfoTask();
		}
	}

	/**
	 * 更新详情信息
	 * 
	 * @param vo
	 */
	protected void updateView(RedpacketInfoVO vo) {
		nameText.setText(vo.name);
		startDateText.setText(vo.startdate);
		// The loaded dates are copied into the fields confirm sends, so saving an edited record
		// without re-picking keeps the stored dates.
		startDate = vo.startdate;
		endDateText.setText(vo.enddate);
		endDate = vo.enddate;
		remarkText.setText(vo.remark);
		
		// Status 1 is the published layout: the submit area is hidden, WeChat is registered, and
		// vo.url is encoded as a 250-pixel QR image; a WriterException is only logged.
		if (vo.status == 1) {
			findViewById(R.id.confirm_layout).setVisibility(View.GONE);
			regToWx();
			try {
				findViewById(R.id.id_qrcode_image_layout).setVisibility(View.VISIBLE);
				qrcode.setImageBitmap(EncodingHandler.createQRCode(vo.url, 250));
				qrcode.setOnClickListener(this);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		} else {
			// Any other status uses the same editable layout as a new activity.
			findViewById(R.id.id_qrcode_image_layout).setVisibility(View.GONE);
			confirm.setText("确定");
			
			findViewById(R.id.id_redpacket_startdate_layout).setOnClickListener(this);
			findViewById(R.id.id_redpacket_enddate_layout).setOnClickListener(this);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the remark box can scroll, the parent is told not to intercept the touch, so the
		// drag scrolls the text, and the request is released on ACTION_UP; returning false still
		// lets the EditText handle the event.
		if (v.getId() == R.id.id_redpacket_content) {
			if (canVerticalScroll(remarkText)) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}
		return false;
	}

	// EditText竖直方向是否可以滚动
	private boolean canVerticalScroll(EditText editText) {
		// 滚动的距离
		int scrollY = editText.getScrollY();
		// 控件内容的总高度
		int scrollRange = editText.getLayout().getHeight();
		// 控件实际显示的高度
		int scrollExtent = editText.getHeight()
				- editText.getCompoundPaddingTop()
				- editText.getCompoundPaddingBottom();
		// 控件内容总高度与实际显示高度的差值
		int scrollDifference = scrollRange - scrollExtent;

		// The difference is content height minus visible height, for example 300 minus 200 gives
		// 100; zero means the text fits exactly and nothing can scroll.
		if (scrollDifference == 0) {
			return false;
		}

		// True when the text is not at its top or not at its bottom; with a difference of 100, a
		// scrollY of 0 gives 0 < 99, which is true, and a negative difference such as -50 with
		// scrollY 0 gives false.
		return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}

	private void execAsynQueryRemarkTask() {
		String token = AppContext.getContext().getToken();

		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		HttpClientBase.postAsyn(this, token, BeauticianCommand.LOAD_REDPACKET_REMAEK, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String resultJson) {
				loading.dismiss();

				// The reply is read as a string map, and only its "content" entry is used, to
				// prefill the remark.
				TypeToken<HashMap<String, String>> type = new TypeToken<HashMap<String, String>>() {
				};
				Map<String, String> item = new Gson().fromJson(resultJson,
						type.getType());
				if (item != null) {
					if (item.get("content") != null) {// 备注信息
						remarkText.setText(item.get("content").toString());
					}

				}
			}

			@Override
			public void doFail(String code) {
				loading.dismiss();
			}
		});
	}
	
	/**
	 * 活动查询
	 */
	private void execAsynQueryInfoTask() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", this.id);

		String token = AppContext.getContext().getToken();

		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		HttpClientBase.postAsyn(this, token, BeauticianCommand.LOAD_REDPACKET, map, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String resultJson) {
				loading.dismiss();

				TypeToken<RedpacketInfoVO> type = new TypeToken<RedpacketInfoVO>() {
				};
				// The parsed record is kept in the field, because the QR click handler reads it
				// later.
				vo = new Gson().fromJson(resultJson, type.getType());
				updateView(vo);
			}

			@Override
			public void doFail(String code) {
				loading.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
		case R.id.navBack:// 返回
			this.finish();
			break;
		case R.id.confirm_btn:// 确定按钮
			confirm();
			break;
		case R.id.id_redpacket_startdate_layout:
			startDateChooseItem();
			break;
		case R.id.id_redpacket_enddate_layout:
			endDateChooseItem();
			break;		
		case R.id.id_qrcode_image:
			// The installation check runs before the share dialog is built, so an absent WeChat
			// only shows a toast.
			if (!api.isWXAppInstalled()) {
				AppToast.show("未安装微信");
				return;
			}
			sendToWx(vo.url, vo.name);
			break;
		}
	}

	/**
	 * 微信分享
	 */
	private void regToWx() {
		this.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		this.api.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * 微信分享实现
	 * 
	 * @param webpageUrl
	 * @param title
	 */
	private void sendToWx(String webpageUrl, String title) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;

		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag is the type followed by the current millisecond clock, for example
		// "webpage12345", so requests made in different milliseconds get distinct tags.
		req.transaction = buildTransaction("webpage");
		req.message = msg;

		// Item 0 sends to a chat; item 1 posts to the timeline only when the installed WeChat
		// reports an API level at least TIMELINE_SUPPORTED_VERSION, and otherwise shows a toast.
		new AlertDialog.Builder(this).setItems(new String[] { "分享到微信会话", "分享到微信朋友圈" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				} else if (which == 1) {
					if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
						AppToast.show("微信版本4.2以上支持，请更新微信版本");
					} else {
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
					}
				}
			}
		}).create().show();
	}

	private IWXAPI api;

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only delegates; no result from another screen is handled here.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 选择开始时间
	 */
	private void startDateChooseItem() {
		// 构造对话框布局
		Calendar c = Calendar.getInstance();
		// The picker always opens on today, not on a date picked earlier.
		c.setTimeInMillis(System.currentTimeMillis());

		DatePickerDialog dia = new DatePickerDialog(RedpacketInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, hence the +1, and the parts are not zero-padded; for
				// example monthOfYear 2 and day 5 give "year-3-5".
				startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				startDateText.setText(startDate);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DATE));
		dia.show();
	}

	/**
	 * 选择结束时间
	 */
	private void endDateChooseItem() {
		// 构造对话框布局
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		DatePickerDialog dia = new DatePickerDialog(RedpacketInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Same format as the start date; the two dates are not compared, so an end before
				// the start is accepted.
				endDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				endDateText.setText(endDate);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		dia.show();
	}

	/**
	 * 活动内容提交
	 */
	private void confirm() {
		// Validation runs in this order: name, start date, end date; the first failure shows a
		// toast and stops the submit. The remark may be empty.
		name = nameText.getText().toString().trim();
		if (name == null || name.equals("")) {
			AppToast.show("请输入活动标题");
			return;
		}
		
		if (startDate == null || startDate.equals("")) {
			AppToast.show("请选择开始日期");
			return;
		}

		if (endDate == null || endDate.equals("")) {
			AppToast.show("请选择结束日期");
			return;
		}
		
		remark = remarkText.getText().toString().trim();

		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		
		// A new activity is posted without an id key at all, while an edit includes the id it was
		// opened with.
		if (this.id != null && !this.id.equals("")) {
			map.put("id", this.id);
		}
		
		map.put("startdate", this.startDate);
		map.put("enddate", this.endDate);
		map.put("remark", this.remark);

		HttpClientBase.postAsyn(this,
				AppContext.getContext().getToken(),
				BeauticianCommand.SAVE_REDPACKET, map,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String resultJson) {
						loading.dismiss();

						AppToast.show("提交成功");
						// The screen closes only after a successful save, so a failed submit keeps
						// the user's input for another try.
						RedpacketInfoActivity.this.finish();
					}

					@Override
					public void doFail(String code) {
						loading.dismiss();
						// On failure the raw code string from the callback is shown as the toast
						// text.
						AppToast.show(code);
					}
				});
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_redpacket;
	}
}
