/*
 * Shows one staff member's profile, loaded by the "beautid" intent extra, and lets the user edit
 * its fields one at a time. init registers the WeChat API, sets up the name header that follows
 * scrolling, and starts queryStaffInfoTask. Its response replaces the shared vo field and calls
 * updateView, which binds every label and attaches the editor click listeners. Each editor (result
 * screens, item dialogs, hour picker, date picker, group list, store window) writes into vo,
 * updates its label and calls modifyStaffInfoTask. That method posts the whole vo and then queries
 * again, so the screen is rebuilt from the server's copy; once a save succeeds, finish reports
 * result code 7052.
 */
package com.obdebex.activity.job.staff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.ModifyContentActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.DateUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.CircleImageView;
import com.obdebex.view.MyScrollView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.StoreSelectWindow;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.staff.GroupListVo;
import com.obdebex.vo.staff.StaffInfoVO;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements MyScrollView.OnScrollListener so the scroll view reports each new offset to onScroll,
 * which keeps the duplicated name header pinned.
 */
public class StaffInfoActivity extends BaseActivity implements MyScrollView.OnScrollListener{
    /**微信分享appid*/
    private static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Page link placed in the WeChat webpage object built by sendToWx.
     */
    private static final String RECOMMEND_URL = "http://m.xinghe.example/download.htm";//推广
    /**
     * Appended after the logged-in user's name to form the shared message title.
     */
    private static final String RECOMMEND_TITEL = "我向您推荐 星河助手 专业运营管理专家！亲，请点击下载 *_*";
    /**微信分享api*/
    private IWXAPI api;
    /**
     * Reports scroll offsets to onScroll and supplies getScrollY when a layout pass repositions
     * the header.
     */
    private MyScrollView mScrollView;
    /**
     * nameText is the name inside the scrolling content and topNameText is its copy laid over it;
     * entrytimeText is updated directly by the date picker.
     */
    private TextView nameText,topNameText,entrytimeText;
    /**
     * Staff record shared by every editor; it is replaced whole by each query response and by the
     * object returned from ModifyStaffInfoAcivity.
     */
    private StaffInfoVO vo;
    /**
     * Created on the first store click and then reused, so its listener cannot capture the
     * position argument of later calls.
     */
    private StoreSelectWindow mWindow = null;
    /**
     * Id taken from the launching intent and sent with both the query and the modify request.
     */
    private String beautid;
    /**
     * Assigned only when AppUtil.isMaster() is true; otherwise it stays null, and only masters get
     * the store row listener.
     */
    private List<StoreInfoVO> storeList;
    /**
     * Set after the first successful save and read by finish to choose the activity result.
     */
    private boolean isModified = false;
    private TextView groupText;
    /**
     * Null means the group list has not been fetched yet; after a successful query it caches the
     * parsed list for later clicks.
     */
    private List<GroupListVo> grouplist = null;
    /**
     * Position most recently passed to showStoreWindow, read by the reused window's listener when
     * a store is picked.
     */
    private String storeWindowPosition;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The base class presumably inflates getLayoutId(), so the findViewById calls below must
        // come after this call.
        super.init(savedInstanceState);
        // Registered first because the share button's handler calls api.isWXAppInstalled.
        regToWx();//注册微信
        mScrollView = (MyScrollView)findViewById(R.id.id_staffInfo_scrollView);
        nameText = (TextView)findViewById(R.id.id_staffInfo_name);
        topNameText = (TextView)findViewById(R.id.id_staffInfo_name_top);
        entrytimeText = (TextView)findViewById(R.id.id_staffInfo_entrytime);
        mScrollView.setOnScrollListener(this);
        // Re-runs onScroll after every layout pass, because a relayout (for example after
        // updateView changes the texts) would otherwise reset the header position set by layout().
        findViewById(R.id.id_staffInfo_parent_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {  
                onScroll(mScrollView.getScrollY());
            }
        });
        
        findViewById(R.id.navBack).setOnClickListener(this);
        TextView txtMore = (TextView) findViewById(R.id.head_more);
        txtMore.setVisibility(View.VISIBLE);

        // setCompoundDrawables uses the drawable's current bounds, so they are set to its minimum
        // size first; without this the icon would have empty bounds and not be drawn.
        Drawable drawable = getResources().getDrawable(R.drawable.staff_info_share2);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txtMore.setCompoundDrawables(drawable, null, null, null);

        txtMore.setOnClickListener(this);
        beautid = getIntent().getStringExtra("beautid");
        CircleImageView view = (CircleImageView) findViewById(R.id.id_staffInfo_head);
        // Appending the current milliseconds makes every URL unique, so Picasso loads the head
        // image again instead of reusing a cached copy.
        Picasso.with(this).load(AppUtil.getBeautyHeadImgUrl(beautid)+"?"+System.currentTimeMillis() ).error(R.drawable.my_head)
        .placeholder(R.drawable.my_head).into(view);
        SPApplication app = (SPApplication)AppContext.getContext();
        if(AppUtil.isMaster()){
            storeList = app.getUserVO().storeList;//当前用户所属门店列表
        }
        // Asynchronous: the labels are filled only when the response arrives and updateView runs.
        queryStaffInfoTask();
    }
    
    @Override
    public void onScroll(int scrollY) {
        // The header goes to the larger of the scroll offset and the in-content name's top. With
        // nameText top 300 and scrollY 120 it sits at 300, over the name; with scrollY 450 it sits
        // at 450, the top of the visible area, so it sticks.
        int top = Math.max(scrollY, nameText.getTop());
        topNameText.layout(0, top, topNameText.getWidth(), top + topNameText.getHeight());
    }

    /**
     * Runs after each query response, so listeners and visibility are set again every time with
     * the same result.
     */
    private void updateView() {
        nameText.setText(vo.beautname);
        topNameText.setText(vo.beautname);
        ((TextView)findViewById(R.id.id_staffInfo_jobno)).setText(vo.jobno);
        ((TextView)findViewById(R.id.id_staffInfo_beautname)).setText(vo.beautname);
        ((TextView)findViewById(R.id.id_staffInfo_sex)).setText(vo.sex==0?"女":"男");
        ((TextView)findViewById(R.id.id_staffInfo_birthday)).setText(vo.birthday);
        // The clickable span is built only for a non-empty number; otherwise the mobile label
        // keeps whatever text it already had.
        if(vo.mobile!=null&&!vo.mobile.equals("")){
            SpannableString spannableString = new SpannableString(vo.mobile);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + vo.mobile));
                    startActivity(intent);
                }
            };
            // The span covers the whole number; LinkMovementMethod on the next lines is what makes
            // a tap reach onClick.
            spannableString.setSpan(clickableSpan, 0, vo.mobile.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView)findViewById(R.id.id_staffInfo_mobile)).setText(spannableString);
            ((TextView)findViewById(R.id.id_staffInfo_mobile)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        
        ((TextView)findViewById(R.id.id_staffInfo_isappointment)).setText(vo.isappointment==0?"是":"否");
        ((TextView)findViewById(R.id.id_staffInfo_onduty)).setText(vo.onduty+"点");
        ((TextView)findViewById(R.id.id_staffInfo_offduty)).setText(vo.offduty+"点");
        ((TextView)findViewById(R.id.id_staffInfo_entrytime)).setText(vo.entrytime);//入职时间：
        ((TextView)findViewById(R.id.id_staffInfo_experience)).setText(vo.experience+"年");//从业年数
        ((TextView)findViewById(R.id.id_staffInfo_speciality)).setText(vo.speciality);//专长：
        ((TextView)findViewById(R.id.id_staffInfo_iscross)).setText(vo.iscross==0?"不允许":"允许");
        ((TextView)findViewById(R.id.id_staffInfo_status)).setText(vo.status==0?"在职":"离职");
        ((TextView)findViewById(R.id.id_staffInfo_store)).setText(vo.storename);
        
        //专业
        for(BaseKeyValueInfoVO position : vo.positionList){
            // Linear search of positionList for the id equal to vo.position; if none matches, the
            // position label is left unchanged.
            if(position.id.equals(vo.position)){
                ((TextView)findViewById(R.id.id_staffInfo_position)).setText(position.name);
                break;
            }
        }
        
        //监听事件
        findViewById(R.id.id_staffInfo_jobno_layout).setOnClickListener(this);
        findViewById(R.id.id_staffInfo_beautname_layout).setOnClickListener(this);
        findViewById(R.id.id_staffInfo_position_layout).setOnClickListener(this);
        findViewById(R.id.id_staffInfo_isappointment_layout).setOnClickListener(this);
        findViewById(R.id.id_staffInfo_iscross_layout).setOnClickListener(this);
        findViewById(R.id.id_staffInfo_onduty_layout).setOnClickListener(this);
        findViewById(R.id.id_staffInfo_offduty_layout).setOnClickListener(this);
        findViewById(R.id.id_staffInfo_status_layout).setOnClickListener(this);
        findViewById(R.id.id_staffInfo_group_layout).setOnClickListener(this);//组
        findViewById(R.id.id_staffInfo_entrytime_layout).setOnClickListener(this);// 入职时间
        // Only masters can open the store window; other users get no listener, and the row's
        // trailing icon is cleared.
        if(AppUtil.isMaster()){
            findViewById(R.id.id_staffInfo_store_layout).setOnClickListener(this);//门店
        }else{ 
            findViewById(R.id.id_staffInfo_store_layout).setOnClickListener(null);//门店
            ((TextView)findViewById(R.id.id_staffInfo_store)).setCompoundDrawables(null, null, null, null);//清空右侧图标
        }
        // Row visibility follows the position type: for example "MRZW13" gives type 1, so the
        // store row is shown and the appointment and cross rows are hidden.
        switch (getPositionType(vo.position)) {
        case 0://普通人员：全部隐藏
            setTypeVisible(View.GONE,View.GONE,View.GONE);
            break;
        case 1://门店管理人员：只显示门店
            setTypeVisible(View.VISIBLE, View.GONE, View.GONE);
            break;
        default:  //后勤人员：全部显示
            setTypeVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
            break;
        }
        //所属组：
        if(vo.position.equals("MRZW03") ||vo.position.equals("MRZW07") ||vo.position.equals("MRZW04") ||vo.position.equals("MRZW11")){
            // The group row appears only for the four position codes tested above, and groupText
            // is assigned only in this branch.
            findViewById(R.id.id_staffInfo_group_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.id_staffInfo_group_line).setVisibility(View.VISIBLE);
            groupText=(TextView)findViewById(R.id.id_staffInfo_group);
            groupText.setText(vo.groupname);
        }else{
            findViewById(R.id.id_staffInfo_group_layout).setVisibility(View.GONE);
            findViewById(R.id.id_staffInfo_group_line).setVisibility(View.GONE);
        }
    }
    
    /**
     * 获取专业的类型
     * 0普通,1门店管理,2后勤人员
     * @param posId 专业id
     * @return 专业类型
     */
    private int getPositionType(String posId) {
        // Unknown ids fall to default and return 0, the same as the first group; for example
        // "MRZW07" gives 2. posId must not be null, since a switch on a null String throws
        // NullPointerException.
        switch (posId) {
        case "MRZW05":
        case "MRZW09":
        case "MRZW10":
        case "MRZW12":
            return 0;
        case "MRZW13":
        case "MRZW14":
            return 1;
        case "MRZW02":
        case "MRZW03":
        case "MRZW04":
        case "MRZW06":
        case "MRZW07":
        case "MRZW08":
        case "MRZW11":
            return 2;
        default:
            return 0;
        }
    }

    //设置专业类型的显示
    private void setTypeVisible(int storeVisibility,int appointmentVisibility,int crossVisibility) {
        // Each row is hidden or shown together with its divider line.
        findViewById(R.id.id_staffInfo_store_layout).setVisibility(storeVisibility);//门店
        findViewById(R.id.id_staffInfo_store_line).setVisibility(storeVisibility);
        findViewById(R.id.id_staffInfo_isappointment_layout).setVisibility(appointmentVisibility);//是否可预约
        findViewById(R.id.id_staffInfo_isappointment_line).setVisibility(appointmentVisibility);
        findViewById(R.id.id_staffInfo_iscross_layout).setVisibility(crossVisibility);//是否允许跨店
        findViewById(R.id.id_staffInfo_iscross_line).setVisibility(crossVisibility);
    }
    @Override
    public void finish() {
        // Without a successful save no result is set, so the caller receives the default
        // RESULT_CANCELED.
        if(isModified){
            setResult(7052);//更新成功
        }
        super.finish();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.head_more:{
            // Checked before vo, so the toast appears even while the profile is still loading.
            if (!api.isWXAppInstalled()) {
                AppToast.show("未安装微信");
                return;
            }
            if (vo == null) {
                return;
            }
            sendToWx();
            break;
        }
        case R.id.navBack:{
            finish();
            break;
        }
        case R.id.id_staffInfo_jobno_layout:{
            // The request codes 141 and 142 are what onActivityResult uses to tell the job number
            // from the name.
            modifyText("工号",vo.jobno,141);
            break;
        }
        case R.id.id_staffInfo_beautname_layout:{//姓名
            modifyText("姓名",vo.beautname,142);
            break;
        }
        case R.id.id_staffInfo_position_layout:{//专业
            // The full vo travels in the intent; result code 7054 returns a replacement vo under
            // request code 7053.
            Intent in = new Intent(this,ModifyStaffInfoAcivity.class);
            in.putExtra("vo", vo);
            startActivityForResult(in,7053);
            break;
        }
        case R.id.id_staffInfo_store_layout:{//门店
            // Opens the store window for the staff member's current position.
            showStoreWindow(vo.position);
            break;
        }
        case R.id.id_staffInfo_isappointment_layout:{//是否可预约  0是  1否
            // chooseItem stores the chosen item's index as the field value, so the item order
            // defines the encoding: index 0 "是" is stored as isappointment 0.
            chooseItem(new CharSequence[]{"是","否"}, R.id.id_staffInfo_isappointment);
            break;
        }
        case R.id.id_staffInfo_iscross_layout:{//是否允许跨店操作   0不允许  1允许
            chooseItem(new CharSequence[]{"不允许","允许"}, R.id.id_staffInfo_iscross);
            break;
        }
        case R.id.id_staffInfo_onduty_layout:{//上班时间
            // The current hour is the picker's start value; the label id tells the callback which
            // field to set.
            setDutetimes(vo.onduty, R.id.id_staffInfo_onduty);
            break;
        }
        case R.id.id_staffInfo_offduty_layout:{//下班时间
            setDutetimes(vo.offduty, R.id.id_staffInfo_offduty);
            break;
        }
        case R.id.id_staffInfo_status_layout:{//在职状态
            chooseItem(new CharSequence[]{"在职","离职"}, R.id.id_staffInfo_status);
            break;
        }
        case R.id.id_staffInfo_group_layout://所属组
            // Other users' clicks do nothing.
            if(AppUtil.isMaster()||AppUtil.isManager()){//仅院长或管理者可以修改
                // The list is fetched once on the first click; later clicks reuse grouplist
                // without a request.
                if(grouplist==null){//还没有获取过组列表则先请求
                    queryGroupTask();
                }else{//已经获取过组列表则直接弹出
                    groupChooseItem();
                }
            }
            break;
            
        case R.id.id_staffInfo_entrytime_layout://入职时间
            entrytimeDateChooseItem();
            break;
        default:{
            break;
        }
        }
    }
    /** 入职时间*/
    private void entrytimeDateChooseItem() {
        // The picker always starts on 2000-01-01 (Calendar months count from 0), not on the stored
        // entry date; the time-of-day fields keep the current time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2000);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        TimePickerBuilder builder = new TimePickerBuilder(this,new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Stored as text, for example 8 March 2015 becomes "2015-03-08", and saved at
                // once.
                vo.entrytime= DateUtil.formatDate(date, "yyyy-MM-dd");
                entrytimeText.setText(vo.entrytime);
                modifyStaffInfoTask();// 入职时间
            }
        });
        builder.setDate(calendar);
        TimePickerView pickerView = builder.build();
        pickerView.show();
    }

    /**请求组的列表*/
    private void queryGroupTask() {
        // The wait dialog ignores outside taps and is dismissed in both callbacks before any
        // further UI.
        final WaitDialog loading = DialogHelper.getWaitDialog(this,"正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this,token,BeauticianCommand.QUERY_GROUP, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String response) {
                loading.dismiss();
                TypeToken<List<GroupListVo>> stafflist = new TypeToken<List<GroupListVo>>(){};
                // The TypeToken keeps the List<GroupListVo> element type so Gson can parse the
                // JSON array into group objects.
                grouplist = new Gson().fromJson(response, stafflist.getType());
                // The choice dialog opens right after the first fetch, so the user's click is not
                // lost.
                groupChooseItem();
            }
            @Override
            public void doFail(String errormsg) {
                loading.dismiss();
                AppToast.show("查询组失败"+errormsg);
            }
        });
    }
    
    /**组列表的弹出框*/
    private void groupChooseItem(){
        // Rows are built from grouplist, so the dialog's "which" index addresses grouplist
        // directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<GroupListVo>(this,grouplist) {
            
            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }
            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                GroupListVo groupListVo = getItem(position);
                TextView text = (TextView) holder.getView(android.R.id.text1);
                text.setText(groupListVo.groupname);
                return convertView;
            }
        },  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The group id goes into vo and the name into groupText; the whole record is
                    // then saved.
                    vo.groupid = grouplist.get(which).groupid;//选择的组的id
                    groupText.setText(grouplist.get(which).groupname);
                    modifyStaffInfoTask();
                }
            });     
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    //显示传过来的专业id对应的门店列表
    private void showStoreWindow(final String positon) {
        // Stored in a field because the listener below is created only once and must see the
        // position of the latest call.
        storeWindowPosition = positon;
        if(mWindow==null){
            mWindow = new StoreSelectWindow(this,storeList);
            mWindow.setItemClickListener(new StoreSelectWindow.ItemClickListener() {
                
                @Override
                public void onClick(String storeid, String storename) {
                    // The position is applied only when a store is picked, so dismissing the
                    // window leaves vo.position unchanged.
                    final String position = storeWindowPosition;
                    vo.position = position;
                    vo.storeid =storeid;
                    modifyStaffInfoTask();
                }
            });
        }
        // Type 1 calls setSelectType(false) and pre-checks the current vo.storeid; every other
        // type calls setSelectType(true).
        if(getPositionType(positon)==1){
            mWindow.setSelectType(false);
            mWindow.setChecked(vo.storeid);//设置已选门店
        }else{
            mWindow.setSelectType(true);
        }
        // Shown over the whole window, anchored to the decor view at offset 0,0.
        mWindow.showAtLocation(getWindow().getDecorView(),Gravity.NO_GRAVITY, 0, 0);
    }

    //修改工号，姓名
    private void modifyText(String title,String content, int requetCode) {
        // The chosen request code comes back to onActivityResult, which accepts the edited text
        // only with result code 161.
        Intent in = new Intent(this,ModifyContentActivity.class);
        in.putExtra("content", content);
        in.putExtra("title", title);
        startActivityForResult(in,requetCode);
    }
    
    //选择专业时，如果专业类型不为0则需要弹出门店选择框
    private void positionChooseItem() {
        // For masters, a non-zero position type hands off to the store window, which saves the
        // position together with a store; type 0 clears storeid and saves directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(this,vo.positionList) {
            
            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }
            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                BaseKeyValueInfoVO item = getItem(position);
                TextView text = (TextView) holder.getView(android.R.id.text1);
                text.setText(item.name);
                return convertView;
            }
        },  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //如果是院长选择专业时
                    if(AppUtil.isMaster()){
                        // Example: picking "MRZW13" (type 1) opens the store window and returns
                        // without saving here.
                        if(getPositionType(vo.positionList.get(which).id)!=0){//专业类型不为普通时弹出门店选择列表
                            showStoreWindow(vo.positionList.get(which).id);
                            return;
                        }
                        // Type 0 positions are saved with an empty storeid.
                        vo.storeid="";
                        vo.position = vo.positionList.get(which).id;
                    }else{
                        // Non-masters set the position directly, with the store left as it was.
                        vo.position = vo.positionList.get(which).id;
                    }
                    modifyStaffInfoTask();
                }
            });     
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    //弹出选择框并修改
    private void chooseItem(final CharSequence[] msgs,final int textViewId) {
        AlertDialog dialog = new AlertDialog.Builder(this)
        .setItems(msgs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {//which为所选项的下标
                // The selected index is written straight into the field matching the label id; an
                // unlisted id only updates the label.
                switch (textViewId) {
                case R.id.id_staffInfo_isappointment://是否可预约
                    vo.isappointment=which;
                    break;
                case R.id.id_staffInfo_iscross://是否允许跨店操作
                    vo.iscross=which;
                    break;
                case R.id.id_staffInfo_status:// 在职
                    vo.status = which;
                    break;
                default:
                    break;
                }
                ((TextView)findViewById(textViewId)).setText(msgs[which]);
                modifyStaffInfoTask();
            }
        })
        .create();
        dialog.show();
    }
    
    // 设置上下班的时间
    private void setDutetimes(int hour,final int textViewId) {
        // Limited to whole hours 0 to 23; the label shows the hour followed by "点", for example
        // "9点".
        final NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(0);
        picker.setMaxValue(23);
        picker.setValue(hour);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setView(picker)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same picker value feeds whichever duty field matches the label id; the
                // negative button only closes the dialog.
                switch (textViewId) {
                case R.id.id_staffInfo_onduty://上班时间
                    vo.onduty = picker.getValue();
                    break;
                case R.id.id_staffInfo_offduty://下班时间
                    vo.offduty = picker.getValue();
                    break;
                }
                ((TextView)findViewById(textViewId)).setText((picker.getValue()+"点"));
                // Saved right after the label update; the re-query in modifyStaffInfoTask then
                // replaces the displayed values with the server's.
                modifyStaffInfoTask();
            }
        })
        .setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch needs both its expected result code and non-null data; anything else,
        // including a cancelled screen, changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 142://修改了美容师姓名
            if(resultCode == 161 && data!=null){
                vo.beautname =  data.getStringExtra("content");
                ((TextView)findViewById(R.id.id_staffInfo_beautname)).setText(vo.beautname);
                modifyStaffInfoTask();
            }
            break;
        case 141://修改了工号
            if(resultCode == 161 && data!=null){
                vo.jobno =  data.getStringExtra("content");
                ((TextView)findViewById(R.id.id_staffInfo_jobno)).setText(vo.jobno);
                modifyStaffInfoTask();
            }
            break; 
        case 7053://专业，门店
            if(resultCode == 7054 && data!=null){
                // The returned object replaces vo whole before saving, so fields changed in that
                // screen are posted as well.
                vo = (StaffInfoVO) data.getSerializableExtra("vo");
                modifyStaffInfoTask();
            }
            break;
        default:
            break;
        }
    }
    /**
     * A failed query is ignored, so the screen keeps its previous values, or stays empty on the
     * first load.
     */
    private void queryStaffInfoTask() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("beautid", beautid);
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this,token,BeauticianCommand.QUERY_STAFF_INFO,map, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String response) {
                TypeToken<StaffInfoVO> stafflist = new TypeToken<StaffInfoVO>(){};
                // The parsed object replaces vo, and updateView redraws every field from it.
                vo = new Gson().fromJson(response, stafflist.getType());
                updateView();
            }
            @Override
            public void doFail(String errormsg) {
            }
        });
    }
    /**
     * Posts every editable field, not only the changed one, so the request always carries the
     * whole current state of vo.
     */
    private void modifyStaffInfoTask() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("beautid", beautid);
        map.put("jobno", vo.jobno);
        map.put("beautname", vo.beautname);
        map.put("position", vo.position);
        map.put("isappointment", vo.isappointment);
        map.put("iscross", vo.iscross);
        map.put("entrytime", vo.entrytime);
        map.put("onduty", vo.onduty);
        map.put("offduty", vo.offduty);
        map.put("status", vo.status);
        map.put("storeid", vo.storeid);
        map.put("groupid", vo.groupid);//组id
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this,token,BeauticianCommand.MODIFY_STAFF_INFO,map, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String response) {
                // Re-queries on both outcomes, so a rejected edit shown locally is overwritten by
                // the server's values; only success marks isModified.
                queryStaffInfoTask();
                isModified = true;
            }
            @Override
            public void doFail(String errormsg) {
                queryStaffInfoTask();
            }
        });
    }
    /**
     * 向微信注册
     */
    private void regToWx() {
        // Creates the API with signature checking enabled and registers the app id before any
        // share request.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * 发送到微信
     */
    private void sendToWx() {
        // Builds a webpage message with the logged-in user's name plus RECOMMEND_TITEL as the
        // title and vo.loginname in the description.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = RECOMMEND_URL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = AppContext.getContext().getUserVO().beautname + RECOMMEND_TITEL;
        msg.description = "亲，您的登录帐号" + vo.loginname;
        try {
            // Any exception while decoding or scaling the icon only shows a toast; the request
            // below is still sent, possibly without a thumbnail.
            Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.icon);
            if (thumb != null) {
                // The icon is scaled to 200 by 200 pixels for the thumbnail, and the scaled copy
                // is recycled after setThumbImage.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 200, 200,
                        true);
                if (thumbBmp != null) {
                    msg.setThumbImage(thumbBmp);
                    thumbBmp.recycle();
                }
            }
        } catch (Exception e) {
            AppToast.show("error:" + e.getMessage());
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" followed by the current milliseconds, so requests sent at
        // different times get different ids.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession targets a chat session rather than the moments timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 用时间戳生成事务标识
     *
     * @param type 前缀
     * @return 事务标识
     */
    private String buildTransaction(final String type) {
        // With type null the result is only the millisecond digits; otherwise the type comes
        // first, for example "webpage1234" at 1234 ms.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }



    @Override
    protected int getLayoutId() {
        // Layout that holds every view id looked up in init and updateView.
        return R.layout.activity_staff_info;
    }
}
