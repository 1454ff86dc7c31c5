/*
 * Lets the user compose a sales text and send it to a WeChat chat through the WeChat open SDK,
 * next to a list of saved message groups loaded from the server. onCreate registers with WeChat,
 * binds the list and loads the groups for module 7. Saving posts the typed text under the same
 * module and then reloads the groups. Tapping a group opens MessageListActivity with request code
 * 6100. A 6101 result puts the chosen text into the editor and, if isDelete is set, reloads the
 * list.
 */
package com.obdebex.activity.job.toker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.emojicon.rockerhieu.emojicon.EmojiconEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obdebex.R;
import com.obdebex.activity.today.birthday.MessageListActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.today.birthday.MessageGroupInfoVO;
import com.obdebex.wechathelper.WxAutoClickAccessibilityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WxAutoSaleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared by save and send, and overwritten by text picked in MessageListActivity.
	 */
	private EmojiconEditText content;

	/**
	 * Set by regToWx in onCreate before any click can reach isWXAppInstalled or sendReq.
	 */
	private IWXAPI api;
	private Intent intent;
	
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Cleared and refilled in place, never reassigned, then notifyDataSetChanged is called so the
	 * list redraws.
	 */
	private List<MessageGroupInfoVO> mList = new ArrayList<MessageGroupInfoVO>();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		regToWx();
		setContentView(R.layout.activity_invite_autowx);

		((TextView) findViewById(R.id.head_title)).setText("群发销售");
		content = ((EmojiconEditText) findViewById(R.id.id_toker_content));
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		findViewById(R.id.id_autowx_saveTemplate).setOnClickListener(this);
		((Button) findViewById(R.id.confirm_btn)).setText("发送");
		((Button) findViewById(R.id.confirm_btn)).setBackgroundResource(R.drawable.btn_bank_confirm_selector);
		mListView = (ListView) findViewById(R.id.id_template_listView);
		mAdapter = new MyAdapter(this,mList);
		mListView.setAdapter(mAdapter);
		
		// Loads the groups once when the screen is created; later reloads follow a save or a
		// delete in MessageListActivity.
		queryMessageGroupTask();
	}
	
	
	/**
	 * 获取群发语分组信息
	 * 
	 */
	private void queryMessageGroupTask()
	{
		// The dialog cannot be dismissed by a tap outside and is dismissed on both success and
		// failure.
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		loading.show();	

		Map<String, Object> params = new HashMap<String, Object>();
		// Module 7 marks this screen's messages, and the adapter passes the same value to
		// MessageListActivity. An empty type is sent as is.
		params.put("module", 7);
		params.put("type", "");
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_MESSAGE, params, new HttpClientBase.ResultCallback()
		{
			@Override
			public void doSuccess(String result)
			{
				loading.dismiss();
				
				TypeToken<List<MessageGroupInfoVO>> token=new TypeToken<List<MessageGroupInfoVO>>() {
				};
				
				// Reads the response as a JSON array of MessageGroupInfoVO through a TypeToken, so
				// Gson keeps the element type.
				List<MessageGroupInfoVO> list=new Gson().fromJson(result,token.getType());
				
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();

			}
			@Override
			public void doFail(String result)
			{
				// A failure only closes the dialog, and the list keeps its earlier entries.
				loading.dismiss();

			}
		});

	}
	private void saveMessageTask() {

		// Trimmed, so text made only of spaces counts as blank and shows the toast instead of a
		// request.
		String text=content.getText().toString().trim();

		if(StringUtil.isBlank(text))
		{
			AppToast.show("内容不能为空！");
			return;
		}

		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		loading.show();	

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("module", 7);
		params.put("content", text);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.SAVE_MESSAGE, params, new HttpClientBase.ResultCallback()
		{
			@Override
			public void doSuccess(String result)
			{
				loading.dismiss();

				AppToast.show("保存成功");
				// Reloads after saving so the group counts include the new message.
				queryMessageGroupTask();
			}
			@Override
			public void doFail(String result)
			{
				loading.dismiss();

			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		//群发语列表
		if(requestCode==6100 && resultCode==6101)
		{
			if(data!=null)
			{
				String str=data.getStringExtra("content");
				this.content.setText(str);
				boolean flag=data.getBooleanExtra("isDelete", false);
				if(flag)
				{
					queryMessageGroupTask();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.navBack:
			
			this.finish();

			break;

		case R.id.confirm_btn:
			
			// This checks the trimmed text, which is also what gets sent.
			if(content.getText().toString().trim().equals(""))
			{
				AppToast.show("请输入内容！");
				
			}else 
			{
				String content2=content.getText().toString().trim();
				// Checks that WeChat is installed before any send; only then is sendToWx called.
				if (!api.isWXAppInstalled())
				{
					AppToast.show("未安装微信");
				} else 
				{
					sendToWx(content2);
				}
			}
			break;
			
		case R.id.id_autowx_saveTemplate:
			
			saveMessageTask();
			break;

		}
	}


	/**
	 * Creates the API with checkSignature set to true and registers the same app ID; the two
	 * strings have to match.
	 */
	private void regToWx() {
		//设置AppID
		api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);
		//注册AppID
		api.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * Wraps the text in a WXTextObject, reuses it as the description, and sends it to the
	 * WXSceneSession scene, which is a chat the user picks in WeChat.
	 */
	private void sendToWx(String str)//发送文本消息
	{
		WXTextObject textObj=new WXTextObject();
		textObj.text = str;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = str;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message=msg;
		req.scene=SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private String buildTransaction(final String type)
	{
		// The type plus the current milliseconds, so "text" at 12345 ms gives "text12345", and a
		// null type gives only "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Returns true only when the global accessibility switch is 1 and the colon-separated list of
	 * enabled services holds "package/class", compared without case.
	 */
	private boolean isAccessibilitySettingsOn(Context mContext) {
		String yourService=this.getPackageName() + "/"+ WxAutoClickAccessibilityService.class.getCanonicalName();

		int accessibilityEnabled = 0;
		try {
			accessibilityEnabled = Settings.Secure.getInt(mContext.getApplicationContext()
					.getContentResolver(),
					Settings.Secure.ACCESSIBILITY_ENABLED);

		} catch (Settings.SettingNotFoundException e) {
			// 未找到该设置时按未开启处理
		}
		TextUtils.SimpleStringSplitter mStringColonSplitter =new TextUtils.SimpleStringSplitter(':');

		if (accessibilityEnabled == 1) {
			String settingValue = Settings.Secure
					.getString(
							mContext.getApplicationContext()
							.getContentResolver(),
							Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
				mStringColonSplitter.setString(settingValue);
				while (mStringColonSplitter.hasNext()) {
					String componentName = mStringColonSplitter.next();
					if (componentName.equalsIgnoreCase(yourService)) {
						return true;
					}
				}
			}
		} 


		return false;
	}
	/**
	 * 重新设置activity在任务列表中显示的位置
	 */
	private void resetAndReturnApp()
	{
		// Moves the first of up to three running tasks whose top activity is in this package to
		// the front, with the home screen.
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(3);
		for (ActivityManager.RunningTaskInfo rti : taskList)
		{
			if (this.getPackageName().equals(rti.topActivity.getPackageName()))
			{
				am.moveTaskToFront(rti.id, ActivityManager.MOVE_TASK_WITH_HOME);
				break;
			}
		}

	}

	/**
	 * 列表适配器
	 */
	private class MyAdapter extends SimpleBaseAdapter<MessageGroupInfoVO> {

		/**
		 * @param context
		 *            上下文对象
		 * @param list
		 *            数据源
		 */
		public MyAdapter(Context context, List<MessageGroupInfoVO> list) {
			super(context, list);

		}

		@Override
		public int getItemResource() {
			// Each row uses the birthday-message item layout and its single text view.
			return R.layout.item_birthday_message;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {

			// Declared final so that the click listener below can use this row's item.
			final MessageGroupInfoVO vo = (MessageGroupInfoVO) getItem(position);
			
			TextView message_text=(TextView) holder.getView(R.id.item_birthday_message_text);
			
			// Shows the group name with its value in brackets; typename "A" and value 3 give
			// "A(3)".
			message_text.setText(vo.typename+"("+vo.value+")");
			
			// A new listener is set on each bind because convertView is reused across rows.
			// Request code 6100 is the one onActivityResult checks.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent=new Intent(context,MessageListActivity.class);
					intent.putExtra("module", 7);
					intent.putExtra("vo", vo);
					startActivityForResult(intent, 6100);
					
					
					
				}
			});
			return convertView;
		}

	}

}
