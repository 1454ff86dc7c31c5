/*
 * Lists the invite and return-visit records for one day, fetched with that day as "contactdate"
 * and, when given, the beautid extra. sendDate is the current day: initDate, the previous and next
 * buttons and the date picker each change it, then call setDate. setDate updates the header,
 * rewrites sendtime as yyyy-MM-dd and requests the list, and onResume reloads it too. Each row
 * opens a different screen depending on its cid, the user's role and the comment count. A long
 * press on the user's own record offers deletion and the like button posts a support request; both
 * reload the list on success.
 */
package com.obdebex.activity.today;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.emojicon.rockerhieu.emojicon.EmojiconTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.CustomBaseListActivity;
import com.obdebex.activity.ModifyContentActivity;
import com.obdebex.activity.job.daily.DailyEvaluateActivity;
import com.obdebex.activity.today.birthday.BirthdayMessageActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.invite.InviteInfoVO;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteActivity extends BaseActivity {

    /**
     * Wraps mList itself, so refilling mList and calling notifyDataSetChanged is how the rows
     * change.
     */
    private MyAdapter mAdapter;

    private ListView mListView;

    /**
     * One list instance shared with the adapter; it is never replaced, only cleared and refilled.
     */
    private List<InviteInfoVO> mList = new ArrayList<InviteInfoVO>();

    private TextView dateText;// 显示日期

    /**
     * The day on screen; every date change goes through this field and then setDate.
     */
    private Date sendDate;

    /**
     * Holds the text built by the date picker before it is parsed into sendDate.
     */
    private String date;

    private UserInfoVO userInfo;

    /**
     * Starts as the "sendtime" extra, then setDate rewrites it from sendDate. It is sent as
     * contactdate and passed to the screens opened from here.
     */
    private String sendtime;

    private TextView mInvite;// 添加服务记录

    /**
     * Stays null when the intent has no "beautid" extra; the list request then omits the
     * parameter.
     */
    private String beautid = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // 获取个人信息
        userInfo = AppContext.getContext().getUserVO();

        TextView empty = (TextView) findViewById(R.id.id_nothing);

        dateText = (TextView) findViewById(R.id.id_invite_date);
        dateText.setOnClickListener(this);

        TextView mTitle = (TextView) findViewById(R.id.head_title);
        mTitle.setText("邀约回访");
        Intent intent = getIntent();
        beautid = intent.getStringExtra("beautid");
        sendtime = intent.getStringExtra("sendtime");

        findViewById(R.id.id_invite_last).setOnClickListener(this);
        findViewById(R.id.id_invite_next).setOnClickListener(this);

        findViewById(R.id.navBack).setOnClickListener(this);
        mInvite = (TextView) findViewById(R.id.head_more);
        // Only these four roles have the add button made visible here, though the click listener
        // is attached for everyone.
        if (AppUtil.isBeauty() || AppUtil.isConsultant() || AppUtil.isManager() || AppUtil.isReception()) {
            mInvite.setVisibility(View.VISIBLE);
        }

        Drawable drawable = getResources().getDrawable(R.drawable.invite_more_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mInvite.setCompoundDrawables(drawable, null, null, null);

        mInvite.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.id_invite_listView);
        // The empty view replaces the list whenever the adapter holds no rows.
        mListView.setEmptyView(empty);

        mAdapter = new MyAdapter(this, mList);

        mListView.setAdapter(mAdapter);

        initDate();

    }

    private void initDate() {

        // A null or empty sendtime, or one that fails to parse, falls back to the current moment.
        // For example, "abc" throws ParseException.
        if (sendtime != null && !sendtime.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                sendDate = sdf.parse(sendtime);
            } catch (ParseException e) {
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                sendDate = mCalendar.getTime();
            }

        } else {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            sendDate = mCalendar.getTime();
        }

        setDate();
    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.navBack:
                finish();
                break;

            case R.id.id_invite_date:
                DateChoose();
                break;
            case R.id.id_invite_last:
                setLastDate();
                break;
            case R.id.id_invite_next:
                setNextDate();
                break;
            case R.id.head_more:
                // Opens the list screen in "invite" mode for the day currently shown.
                Intent intent = new Intent(this, CustomBaseListActivity.class);
                intent.putExtra("queryType", "invite");
                intent.putExtra("sendtime", sendtime);
                startActivity(intent);
            default:
                break;
        }
    }

    /**
     * 日期递减
     */
    private void setLastDate() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(sendDate);
        // Calendar.add rolls across month and year boundaries, so the first of a month steps back
        // to the last day of the month before.
        mCalendar.add(Calendar.DATE, -1);
        sendDate = mCalendar.getTime();
        setDate();
    }

    /**
     * 日期递增
     */
    private void setNextDate() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(sendDate);
        mCalendar.add(Calendar.DATE, 1);
        sendDate = mCalendar.getTime();
        setDate();
    }

    /**
     * 设置日期
     */
    private void setDate() {
        if (sendDate != null) {
            // The header uses the yyyy年MM月dd日 form, while sendtime keeps yyyy-MM-dd for the
            // server.
            CharSequence cs = android.text.format.DateFormat.format("yyyy年MM月dd日", sendDate);
            dateText.setText(cs.toString());

            sendtime = android.text.format.DateFormat.format("yyyy-MM-dd", sendDate).toString();
        }

        // The list is requested even when sendDate is null, using whatever sendtime holds.
        getInviteListTask();
    }


    /**
     * 日期选择框
     */
    private void DateChoose() {

        Calendar mCalendar = Calendar.getInstance();
        // The picker always opens on today, not on the day being shown.
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        DatePickerDialog mDateDialog = new DatePickerDialog(InviteActivity.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at 0, hence the +1. No zero padding is added, which
                // gives text like "<year>-1-5"; SimpleDateFormat still parses that with the
                // yyyy-MM-dd pattern.
                date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    sendDate = sim.parse(date);
                } catch (ParseException e) {
                    // If parsing fails, sendDate keeps its old value and setDate still reloads
                    // that day.
                    e.printStackTrace();
                }
                setDate();
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));

        mDateDialog.setCancelable(true);
        mDateDialog.setCanceledOnTouchOutside(true);
        mDateDialog.show();
    }


    /**
     * Item 0 deletes the record with this cid; "取消" just closes the dialog.
     */
    private void chooseItem(final long cid) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    queryDeleteInviteTask(cid);
                }
            }
        });
        builder.create().show();

    }

    /**
     * 获取当天的邀约回访列表
     */
    private void getInviteListTask() {
        final WaitDialog mWaitDialog = DialogHelper.getWaitDialog(this, "" + "正在处理...");
        // The wait dialog cannot be dismissed by touching outside it; both callbacks dismiss it.
        mWaitDialog.setCanceledOnTouchOutside(false);
        mWaitDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("contactdate", sendtime);

        if (beautid != null) {
            params.put("beautid", beautid);
        }

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_INVITE_LIST, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String data) {
                mWaitDialog.dismiss();
                Type type = new TypeToken<List<InviteInfoVO>>() {
                }.getType();
                // Parses the JSON array into records, then swaps the contents of mList in place so
                // the adapter sees them.
                List<InviteInfoVO> temp = new Gson().fromJson(data, type);
                mList.clear();
                mList.addAll(temp);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void doFail(String data) {
                mWaitDialog.dismiss();
            }
        });
    }

    /**
     * 删除回访
     *
     * @param cid
     */
    private void queryDeleteInviteTask(final long cid) {

        Map<String, Object> params = new HashMap<String, Object>();
        // On success the whole day's list is fetched again, so the deleted row disappears; a
        // failure changes nothing.
        params.put("cid", cid);

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.DELETE_INVITE, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String data) {
                getInviteListTask();

            }

            @Override
            public void doFail(String data) {


            }
        });

    }

    /**
     * 点赞
     *
     * @param objid 邀约回访记录id
     */
    private void saveSupportTask(long objid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("objid", objid);
        params.put("type", 1);
        // Posts the like for this record with fixed type and module values. On success the list is
        // reloaded, so the count and the liked icon update.
        params.put("module", 1);

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.EXAM_DAILY, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String data) {
                getInviteListTask();

            }

            @Override
            public void doFail(String data) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up changes made in the edit, comment or message screens that rows
        // open.
        getInviteListTask();
    }

    private class MyAdapter extends SimpleBaseAdapter<InviteInfoVO> {

        public MyAdapter(Context context, List<InviteInfoVO> list) {
            super(context, list);

        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final InviteInfoVO vo = (InviteInfoVO) getItem(position);

            ImageView headImg = (ImageView) holder.getView(R.id.id_custom_head);
            TextView customNname = (TextView) holder.getView(R.id.id_invite_custom_name);
            TextView createTime = (TextView) holder.getView(R.id.id_item_invite_date);

            EmojiconTextView content = (EmojiconTextView) holder.getView(R.id.id_invite_content);

            TextView typeName = (TextView) holder.getView(R.id.id_invite_typename);
            TextView support = (TextView) holder.getView(R.id.id_invite_support);
            TextView comment = (TextView) holder.getView(R.id.id_invite_comment);

            //非美容师且联系人名称不为空时，在内容前显示联系人名称
            if (!AppUtil.isBeauty() && vo.contactorname != null && !vo.contactorname.trim().equals("")) {
                String title = vo.contactorname + ":  " + vo.content;
                SpannableString styledText = new SpannableString(title);

                // The colour span covers only the name's characters. A two-character name colours
                // indices 0 to 2 (exclusive), leaving ":  " and the content plain.
                styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_color)), 0, vo.contactorname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setText(styledText);
            } else {
                content.setText(vo.content);
            }

            customNname.setText(vo.custname);
            // Shows the text after the first space of contactdate, so "day 10:30" shows "10:30".
            // With no space, indexOf gives -1 and the whole string is shown.
            createTime.setText(vo.contactdate.substring(vo.contactdate.indexOf(" ") + 1));

            if (vo.typename != null && !vo.typename.equals("")) {
                typeName.setVisibility(View.VISIBLE);
                typeName.setText(vo.typename);
                // "邀约" and "回访" get fixed opaque ARGB colours; any other type name leaves the text
                // colour as it is.
                if (vo.typename.equals("邀约")) {
                    typeName.setTextColor(0xfff46076);
                } else if (vo.typename.equals("回访")) {
                    typeName.setTextColor(0xff87c637);
                }
            } else {
                typeName.setVisibility(View.INVISIBLE);
            }

            support.setText(String.valueOf(vo.support));
            // Liked rows get the filled icon, and their listener is removed so they cannot like
            // again. The removal also matters because convertView may carry a listener from
            // another row.
            if (vo.issupport.equals("Y")) {
                Drawable drawable = getResources().getDrawable(R.drawable.daily_evaluate_is_support);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                support.setCompoundDrawables(drawable, null, null, null);
                support.setOnClickListener(null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.daily_evaluate_support);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                support.setCompoundDrawables(drawable, null, null, null);
                support.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveSupportTask(vo.cid);
                    }
                });
            }

            comment.setText(String.valueOf(vo.comment));

            // The changing query parameter makes each bind a new URL, so the head image is fetched
            // again instead of coming from Picasso's cache. my_head is shown both while loading
            // and on error.
            Picasso.with(context).load(AppUtil.getCustomHeadImgUrl(String.valueOf(vo.custid), vo.headimg) + "?ramdom=" + System.currentTimeMillis()).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(headImg);

            // Rows with cid 0 open BirthdayMessageActivity with the customer id, mobile and day.
            // The title is "邀约回访" when type is 0 and "回访" otherwise.
            if (vo.cid == 0) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BirthdayMessageActivity.class);
                        intent.putExtra("sendtime", sendtime);
                        intent.putExtra("custid", vo.custid + "");
                        if (vo.type == 0) {
                            intent.putExtra("title", "邀约回访");

                        } else {
                            intent.putExtra("title", "回访");
                        }
                        intent.putExtra("mobile", vo.mobile);
                        startActivity(intent);
                    }
                });
            } else {

                // Editing is offered only when the record has no comments and the user is a
                // beautician, or a consultant whose beautid matches the record's contactor. All
                // other rows open the comment screen for this cid.
                if ((AppUtil.isBeauty() && vo.comment == 0) ||
                        (AppUtil.isConsultant() && vo.comment == 0 && userInfo.beautid.equals(String.valueOf(vo.contactor)))) {
                    //如果没评论可直接修改邀约
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(context, ModifyContentActivity.class);
                            intent.putExtra("content", vo.content);
                            intent.putExtra("cid", vo.cid);
                            intent.putExtra("title", "修改邀约");
                            startActivity(intent);
                        }
                    });

                } else {
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            Intent intent = new Intent(context, DailyEvaluateActivity.class);
                            intent.putExtra("title", "邀约回访评论");
                            intent.putExtra("objid", vo.cid);
                            startActivity(intent);

                        }
                    });
                }
            }
            // Only the contactor of a record gets the delete menu. Other rows clear the listener
            // that a recycled view may still carry. A cid of 0 consumes the long press without
            // showing anything.
            if (userInfo.beautid.equals(String.valueOf(vo.contactor))) {
                convertView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so the row's click action does
                        // not also run when the finger lifts.
                        if (vo.cid != 0) {
                            chooseItem(vo.cid);
                        }
                        return true;
                    }
                });
            } else {
                convertView.setOnLongClickListener(null);
            }
            return convertView;
        }

        @Override
        public int getItemResource() {
            // Inflated by SimpleBaseAdapter for each row; getItemView looks up its child views by
            // id.
            return R.layout.item_invite_list;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }
}
