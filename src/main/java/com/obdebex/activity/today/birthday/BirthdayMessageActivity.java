/*
 * Lets staff write a text and send it by SMS or share it to WeChat, and records each send or save
 * on the server as an invitation or follow-up contact. init reads the contact's extras and sets up
 * the send buttons. It also picks the phrase module from the title and loads the saved phrase
 * groups. Tapping a group opens MessageListActivity with request code 6100. onActivityResult puts
 * the chosen phrase into the editor, or reloads the groups after a deletion. The fields type_save,
 * module and content are shared between the click handlers, the network callbacks and onResume.
 */
package com.obdebex.activity.today.birthday;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.MessageVO;
import com.obdebex.vo.today.birthday.MessageGroupInfoVO;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短信祝福
 */
public class BirthdayMessageActivity extends BaseActivity {
    private EmojiconEditText mEditText;

    private RadioGroup mRadioGroup;
    private RadioButton leftButton;
    private RadioButton rightButton;

    private String title;     //标题
    private String content;  //内容
    /**
     * Sent as "type" by saveInviteTask: 0 records an invitation and 1 records a follow-up; only
     * the radio group changes it.
     */
    private int type_save = 1; //保存的类型
    /**
     * Set only by the invite-save button; both callbacks of saveInviteTask read it to close the
     * screen once the request ends.
     */
    private boolean finishAfterSave = false; //保存后关闭页面

    private String mobile; //手机号
    private String custid; //会员id

    /**
     * Zero means no contact record was passed, and then saveInviteTask leaves "cid" out of the
     * request.
     */
    private long cid; // 联系记录id
    /**
     * Sent to the phrase queries and saves, and passed on to MessageListActivity: 2 for invitation
     * phrases, 0 otherwise.
     */
    private int module = 0;  //模块
    private String type = "";

    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Date curDate = new Date(System.currentTimeMillis());
    /**
     * Defaults to today's date as a ten-character "yyyy-MM-dd" string, worked out when the
     * activity is built; init overrides it only with a non-blank "sendtime" extra.
     */
    private String sendtime = sDateFormat.format(curDate);

    private ListView mListView;
    private MyAdapter mAdapter;
    private List<MessageGroupInfoVO> mList = new ArrayList<>();

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;


    /**
     * 重写父类的方法(先调用)
     *
     * @param savedInstanceState
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // The WeChat API has to exist before init reaches the isWXAppInstalled checks below.
        super.init(savedInstanceState);
        /** 1. 通过WXAPIFactory工厂，获取IWXAPI的实例 */
        regToWx();

        // The title is required: it is dereferenced further down to choose the screen mode.
        title = getIntent().getStringExtra("title");
        mobile = getIntent().getStringExtra("mobile");
        custid = getIntent().getStringExtra("custid");
        cid = getIntent().getLongExtra("cid", 0);
        if (!StringUtil.isBlank(getIntent().getStringExtra("sendtime"))) {
            sendtime = getIntent().getStringExtra("sendtime");
        }
        type = getIntent().getStringExtra("type");

        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText(title);

        findViewById(R.id.navBack).setOnClickListener(this);

        TextView sendView = (TextView) findViewById(R.id.id_birthday_message_send);
        sendView.setOnClickListener(this);
        TextView wechatView = (TextView) findViewById(R.id.id_birthday_message_wechat);
        wechatView.setOnClickListener(this);
        //保存文字内容
        findViewById(R.id.id_birthday_message_save).setOnClickListener(this);
//        邀约内容保存
        findViewById(R.id.id_birthday_save).setOnClickListener(this);

        Drawable drawable;
        //判断是否为顾问或美容师,或者是否有查看电话的权限
        if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
            if (!AppUtil.isShowPhone()) {
                findViewById(R.id.id_birthday_message_send).setVisibility(View.GONE);
            } else {
                if (StringUtil.isBlank(mobile)) {
                    drawable = getResources().getDrawable(R.drawable.birthday_send_message_no);
                    sendView.setTextColor(getResources().getColor(R.color.darkgray));
                } else {
                    drawable = getResources().getDrawable(R.drawable.birthday_send_message);
                    sendView.setTextColor(getResources().getColor(R.color.dominanthue));
                }

                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sendView.setCompoundDrawables(null, drawable, null, null);
                // The enabled state matches the grey icon, so sendMessage is only reachable with a
                // non-blank mobile.
                sendView.setEnabled(!StringUtil.isBlank(mobile));
            }

        } else {
            if (StringUtil.isBlank(mobile)) {
                drawable = getResources().getDrawable(R.drawable.birthday_send_message_no);
                sendView.setTextColor(getResources().getColor(R.color.darkgray));
            } else {
                drawable = getResources().getDrawable(R.drawable.birthday_send_message);
                sendView.setTextColor(getResources().getColor(R.color.dominanthue));
            }

            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sendView.setCompoundDrawables(null, drawable, null, null);
            sendView.setEnabled(!StringUtil.isBlank(mobile));
        }

        if (!api.isWXAppInstalled()) {
            drawable = getResources().getDrawable(R.drawable.birthday_send_wechat_no);
            wechatView.setTextColor(getResources().getColor(R.color.darkgray));
        } else {
            drawable = getResources().getDrawable(R.drawable.birthday_send_wechat);
            wechatView.setTextColor(getResources().getColor(R.color.dominanthue));
        }

        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        wechatView.setCompoundDrawables(null, drawable, null, null);
        // The WeChat button is greyed and disabled when the app is not installed; sendWechat
        // checks again anyway.
        wechatView.setEnabled(api.isWXAppInstalled());

        mEditText = (EmojiconEditText) findViewById(R.id.id_birthday_message_editText);

//        判断是否为邀约回访，添加单选样式
        if (title.equals("邀约回访")) {
            mRadioGroup = (RadioGroup) findViewById(R.id.id_custom_radioGroup);
            leftButton = (RadioButton) findViewById(R.id.id_custom_radio_left);
            rightButton = (RadioButton) findViewById(R.id.id_custom_radio_right);

            // The listener is attached before leftButton is checked, so that check fires it and
            // loads the invitation phrases (module 2, type_save 0). Switching to the right button
            // reloads with module 0 and type_save 1.
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == leftButton.getId()) {
//                    邀约内容
                        mEditText.setHint("请输入邀约内容（文字最多不超过800个字）");
                        type_save = 0;
                        module = 2;
                        queryMessageGroupTask();

                    } else if (checkedId == rightButton.getId()) {
//                    回访内容
                        mEditText.setHint("请输入回访内容（文字最多不超过800个字）");
                        type_save = 1;
                        module = 0;
                        queryMessageGroupTask();
                    }
                }
            });
            leftButton.setChecked(true);
            // In this mode the radio group replaces the heading.
            findViewById(R.id.head_title).setVisibility(View.GONE);
            mRadioGroup.setVisibility(View.VISIBLE);
        } else if (title.equals("短信祝福") || title.equals("回访")) {
            module = 0;
            queryMessageGroupTask();
        }

        mListView = (ListView)findViewById(R.id.id_birthday_message_listView);
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);
    }


    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_birthday_message_send:
                sendMessage();
                break;
            case R.id.id_birthday_message_wechat:
                sendWechat();
                break;
            case R.id.id_birthday_message_save:
                // Stores the editor text as a reusable phrase under the current module. This is
                // separate from the contact record written by the invite-save button.
                saveMessageTask(module);
                break;
            case R.id.id_birthday_save:
                String msg = mEditText.getText().toString().trim();
                if (StringUtil.isBlank(msg)) {
                    AppToast.show("内容不能为空！");
                    return;
                }

                // Saves with the current type_save and closes the screen once the reply arrives.
                finishAfterSave = true;
                saveInviteTask(msg);
                break;
            default:
                break;
        }
    }

    /**
     * 发送短信
     */
    private void sendMessage() {
        String msg = mEditText.getText().toString().trim();
        if (StringUtil.isBlank(msg)) {
            AppToast.show("内容不能为空！");
            return;
        }
        // Opens the system SMS composer addressed to mobile with the text filled in; the user
        // still sends it there.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sms_body", msg);
        startActivity(intent);
        //把内容也保存到系统
        saveInviteTask(msg);
    }

    /**
     * 分享短信到微信
     */
    private void sendWechat() {
        if (!api.isWXAppInstalled()) {
            AppToast.show("未安装微信");
            return;
        }

        // Kept in the field, not a local, so that onResume can post the same text again after
        // WeChat reports success.
        content = mEditText.getText().toString().trim();
        if (StringUtil.isBlank(content)) {
            AppToast.show("内容不能为空！");
            return;
        }

        //把内容也保存到系统
        saveInviteTask(content);

        sendToWx(content);
    }

    /**
     * 结果返回并做相应的操作
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6100 is the request code used by the group list adapter. 6101 comes back when a phrase
        // row was tapped, carrying its text; isDelete is set as well when phrases were deleted
        // first, so the groups are reloaded.
        if (requestCode == 6100 &&
                resultCode == 6101) {
            if (data != null) {
                String msg = data.getStringExtra("content");
                mEditText.setText(msg);

                boolean isDelete = data.getBooleanExtra("isDelete", false);
                if (isDelete) {
                    queryMessageGroupTask();
                }
            }
        }

        // 6151 comes back when MessageListActivity closed after a deletion without a phrase being
        // picked; only the groups are reloaded.
        if (requestCode == 6100 &&
                resultCode == 6151) {

            queryMessageGroupTask();
        }
    }

    /**
     * 保存邀约/回访记录到服务端
     */
    private void saveInviteTask(String msg) {
        // Posts a contact record and blocks the screen with a non-cancellable wait dialog until
        // the server replies.
        final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();

        Map<String, Object> para = new HashMap<>();
        para.put("type", type_save);
        para.put("custid", custid);
        para.put("content", msg);
        // contactdate is today's date unless the caller passed a sendtime extra.
        para.put("contactdate", sendtime);
        if (cid != 0) {
            para.put("cid", cid);
        }

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.SAVE_INVITE, para
                , new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String json) {
                        waitDialog.dismiss();
                        // With finishAfterSave set, the screen closes on success and on failure
                        // alike.
                        if (finishAfterSave) {
                            finish();
                        }
                        MessageVO mVO;

                        // A non-null reply is parsed as a MessageVO and its message is shown. A
                        // null reply falls back to a fixed toast chosen by type_save: 0 shows the
                        // invitation text, anything else the follow-up text.
                        if (json != null) {
                            Type type = new TypeToken<MessageVO>() {
                            }.getType();
                            mVO = new Gson().fromJson(json, type);
                            String msg = mVO.message;

                            AppToast.show(msg);
                        } else {
                            if (type_save == 0) {
                                AppToast.show("邀约成功！");
                            } else {
                                AppToast.show("回访成功！");
                            }
                        }
                    }

                    @Override
                    public void doFail(String msg) {
                        waitDialog.dismiss();
                        if (finishAfterSave) {
                            finish();
                        }
                    }
                });
    }

    /**
     * 查询常用短信
     */
    private void queryMessageGroupTask() {
        // Loads the phrase groups for the current module and the type extra. Each call shows its
        // own wait dialog, so two quick calls stack two dialogs.
        final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();

        Map<String, Object> para = new HashMap<>();
        para.put("module", module);
        para.put("type", type);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.QUERY_MESSAGE, para,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String json) {
                        waitDialog.dismiss();
                        Type mType = new TypeToken<List<MessageGroupInfoVO>>() {
                        }.getType();
                        List<MessageGroupInfoVO> temList = new Gson().fromJson(json, mType);
                        // The existing list object is emptied and refilled, not replaced, before
                        // the adapter is told to redraw.
                        mList.clear();
                        mList.addAll(temList);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doFail(String msg) {
                        waitDialog.dismiss();
                    }
                });
    }

    /**
     * 保存短信
     */
    private void saveMessageTask(int module) {
        // The module parameter shadows the field; callers pass the field's current value.
        String msg = mEditText.getText().toString().trim();
        if (StringUtil.isBlank(msg)) {
            AppToast.show("内容不能为空！");
            return;
        }

        final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();

        Map<String, Object> para = new HashMap<>();
        para.put("module", module);
        para.put("content", msg);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.SAVE_MESSAGE, para,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String json) {
                        waitDialog.dismiss();
                        AppToast.show("保存成功");
                        // The group list is reloaded after a save so that its counts include the
                        // new phrase.
                        queryMessageGroupTask();
                    }

                    @Override
                    public void doFail(String msg) {
                        waitDialog.dismiss();
                    }
                });
    }

    /**
     * 布局
     * @return
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_birthday_message;
    }

    /*---分享到微信方法------------*/
    /**
     * 注册到微信
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 分享文本内容到微信
     */
    private void sendToWx(String msg) {
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        // The text goes in twice: as the shared text object and as the message description.
        textObj.text = msg;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msgs = new WXMediaMessage();
        msgs.mediaObject = textObj;
        msgs.description = msg;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Prefixes the current milliseconds with "text", so each share request gets a distinct
        // transaction tag.
        req.transaction = buildTransaction("text");
        req.message = msgs;
        // WXSceneSession sends the text to a WeChat chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口，发送数据到微信
        api.sendReq(req);
    }

    /**
     * 构造一个唯一标识
     *
     * @param type 区分发送类型
     * @return
     */
    private String buildTransaction(final String type) {
        // Builds the tag from the type and the current milliseconds, e.g. "text" and 12345 give
        // "text12345". A null type gives "12345" on its own.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 分享成功后重新返回时发起
     */
    @Override
    protected void onResume() {
        super.onResume();
        //当前状态为分享成功，通知后台
        if (SPApplication.isSuccess) {
            saveInviteTask(content);
        }
//        防止重复请求
        SPApplication.isSuccess = false;
    }

    /*--------------------------------------------------*/

    private class MyAdapter extends SimpleBaseAdapter<MessageGroupInfoVO>{

        public MyAdapter(Context mContext, List<MessageGroupInfoVO> mList) {
            super(mContext, mList);
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final MessageGroupInfoVO vo = getItem(position);
            TextView mTextView = holder.getView(R.id.item_birthday_message_text);
            // Each row shows the group name followed by its value in parentheses, e.g. typename
            // "生日" with value 3 shows "生日(3)".
            mTextView.setText(vo.typename + "(" + vo.value + ")");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MessageListActivity.class);
                    // The module is read when the row is tapped, so it follows the radio button
                    // that is checked at that moment.
                    intent.putExtra("module", module);
                    intent.putExtra("vo", vo);
                    // Request code 6100 routes the reply to onActivityResult above.
                    startActivityForResult(intent, 6100);
                }
            });
            return convertView;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_birthday_message;
        }
    }
}
