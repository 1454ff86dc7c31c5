/*
 * Shows a form for creating or editing one appointment and submits it to the server. onCreate
 * reads the appointment, the operation type and any preselected customer from the intent, and init
 * binds each row. init then prefills the rows according to the type. Taps open pickers or child
 * screens, and onActivityResult writes their answers back into the fields. The finish button
 * checks the inputs, builds a parameter map and posts it; on success the screen returns result 110
 * and closes. The room list is fetched on first use and kept for later taps.
 */
package com.obdebex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.job.PriceListActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.AppointOperatorTypeConstant;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.appointment.BookerActivity;
import com.obdebex.ui.activity.appointment.RemarkActivity;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.appoint.BeautyAppointInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddAppointActivity extends BaseActivity {
    /**
     * Must be present in the intent; every prefill branch, the time picker and the submit step
     * read or write it without a null check.
     */
    private BeautyAppointInfoVO appointVO;//预约信息
    private int type;//预约类型
    private String bookerName = "";//客户名
    private String bookerTel = "";//客户电话
    /**
     * Zero means no customer chosen; submit sends the customer name and id only when this is
     * non-zero.
     */
    private int bookid;//客户id
    private String placeid = "";//房间id
    private List<BaseKeyValueInfoVO> placeList = null;//房间list

    /**
     * Duration in hours. Zero blocks submission, so it must be set by the duration picker, by the
     * modify prefill or by picking a project.
     */
    private double spendTime = 0;//用时

    private View mBookingTimeLayout;//预约时间
    private TextView mBookingTimeText;
    private View mSpendTimeLayout;//用时
    private TextView mSpendTimeText;
    private View mPlaceLayout;//房间
    private TextView mPlaceText;
    private View mBookerLayout;//客户
    private TextView mBookerText;
    /**
     * Assigned only when the phone row is shown. Every later use of mTelText sits behind the same
     * visibility test, or returns early on its inverse, so it is never read while null.
     */
    private View mTelLayout;//电话
    private TextView mTelText;
    private View mProjectLayout;//项目
    private TextView mProjectText;
    private View mRemarkLayout;//备注
    private TextView mRemarkText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appont);
        appointVO = (BeautyAppointInfoVO) getIntent().getExtras().get("infoVO");
        type = getIntent().getIntExtra("type", 0);
        bookerName = getIntent().getStringExtra("name");
        bookerTel = getIntent().getStringExtra("mobile");
        bookid = getIntent().getIntExtra("custid", 0);

        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.head_title)).setText("预约信息");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_booking_finish_btn).setOnClickListener(this);

        mBookingTimeLayout = findViewById(R.id.id_booking_time_2_shop);
        ((TextView) mBookingTimeLayout.findViewById(R.id.id_item_text)).setText("预约时间");
        mBookingTimeLayout.setOnClickListener(this);
        mBookingTimeText = ((TextView) mBookingTimeLayout.findViewById(R.id.id_item_content));

        mSpendTimeLayout = findViewById(R.id.id_booking_spend_time);
        ((TextView) mSpendTimeLayout.findViewById(R.id.id_item_text)).setText("用时");
        mSpendTimeLayout.setOnClickListener(this);
        mSpendTimeText = (TextView) mSpendTimeLayout.findViewById(R.id.id_item_content);

        mPlaceLayout = findViewById(R.id.id_booking_place);
        ((TextView) mPlaceLayout.findViewById(R.id.id_item_text)).setText("房间");
        mPlaceLayout.setOnClickListener(this);
        mPlaceText = (TextView) mPlaceLayout.findViewById(R.id.id_item_content);
        mBookerLayout = findViewById(R.id.id_booking_people);
        ((TextView) mBookerLayout.findViewById(R.id.id_item_text)).setText("客户");
        mBookerLayout.setOnClickListener(this);
        mBookerText = ((TextView) mBookerLayout.findViewById(R.id.id_item_content));
        // The phone row is shown to users who are neither beauticians nor consultants, or to
        // anyone when AppUtil.isShowPhone() is true; otherwise both the row and its divider are
        // hidden.
        if ((!AppUtil.isBeauty() && !AppUtil.isConsultant()) || AppUtil.isShowPhone()) {
            mTelLayout = findViewById(R.id.id_booking_tel);
            ((TextView) mTelLayout.findViewById(R.id.id_item_text)).setText("联系电话");
            mTelLayout.setOnClickListener(this);
            mTelText = (TextView) mTelLayout.findViewById(R.id.id_item_content);
        } else {//美容师
            findViewById(R.id.id_booking_tel).setVisibility(View.GONE);
            findViewById(R.id.id_booking_tel_line).setVisibility(View.GONE);
        }
        mProjectLayout = findViewById(R.id.id_booking_project);
        ((TextView) mProjectLayout.findViewById(R.id.id_item_text)).setText("项目");
        mProjectLayout.setOnClickListener(this);
        mProjectText = (TextView) mProjectLayout.findViewById(R.id.id_item_content);
        mRemarkLayout = findViewById(R.id.id_booking_remarks);
        ((TextView) mRemarkLayout.findViewById(R.id.id_item_text)).setText("备注");
        mRemarkLayout.setOnClickListener(this);
        mRemarkText = ((TextView) mRemarkLayout.findViewById(R.id.id_item_content));
        // Any type other than these three ids leaves every row blank apart from its label.
        if (type == AppointOperatorTypeConstant.BEAUTY_ADD.id)
            initBeautyAdd();
        else if (type == AppointOperatorTypeConstant.BEAUTY_MODIFY.id)
            initBeautyModify();
        else if (type == AppointOperatorTypeConstant.MANAGER_ADD.id)
            initManagerAdd();
    }

    private void initBeautyAdd() {
        mBookingTimeText.setText(appointVO.a_time);
        mBookerText.setText(bookerName);
        if ((AppUtil.isBeauty() || AppUtil.isConsultant()) && !AppUtil.isShowPhone()) {//美容师
        } else {
            mTelText.setText(bookerTel);
        }
    }

    private void initBeautyModify() {
        bookerName = appointVO.custname;
        bookerTel = appointVO.custtel;
        // The customer id arrives as a string and is parsed here, so a value that is not numeric
        // throws during init.
        bookid = Integer.parseInt(appointVO.custid);
        placeid = appointVO.placeid;

        mBookingTimeText.setText(appointVO.a_time);
        // The duration is the gap between the appointment's end and begin values, shown with an
        // hour suffix, e.g. 1.5 becomes "1.5小时".
        spendTime = appointVO.getEndTime() - appointVO.getBeginTime();
        mSpendTimeText.setText(spendTime + "小时");
        mBookerText.setText(appointVO.custname);
        // When editing, the customer cannot be changed: the arrow is hidden and the row stops
        // taking clicks.
        mBookerLayout.findViewById(R.id.id_item_arrow).setVisibility(View.INVISIBLE);
        mBookerLayout.setClickable(false);
        if ((AppUtil.isBeauty() || AppUtil.isConsultant()) && !AppUtil.isShowPhone()) {//美容师
        } else {
            mTelText.setText(appointVO.custtel);
        }
        mProjectText.setText(appointVO.item_name);
        mPlaceText.setText(appointVO.placename);
        mRemarkText.setText(appointVO.message);
    }

    private void initManagerAdd() {
        mBookingTimeText.setText(appointVO.a_time);
        mBookerText.setText(bookerName);
        if ((AppUtil.isBeauty() || AppUtil.isConsultant()) && !AppUtil.isShowPhone()) {//美容师
        } else {
            mTelText.setText(bookerTel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_booking_time_2_shop:
                // a_time is split on "-", then " ", then ":" and is expected to look like
                // year-month-day hour:minute. Only the date parts are reused when the new time is
                // built.
                String[] beginTime = appointVO.a_time.split("-");
                final String year = beginTime[0];
                final String month = beginTime[1];
                final String[] day_m_h_m = beginTime[2].split(" ");
                final String day = day_m_h_m[0];
                String hour = day_m_h_m[1].split(":")[0];
                String minte = day_m_h_m[1].split(":")[1];
                final String[] nums;
                // If either bound is zero, a fixed list of 26 half-hour slots from 9:00 to 21:30
                // is offered.
                if (appointVO.start_time == 0 || appointVO.end_time == 0) {
                    nums = new String[]{
                            "9:00", "9:30", "10:00", "10:30",
                            "11:00", "11:30", "12:00", "12:30",
                            "13:00", "13:30", "14:00", "14:30",
                            "15:00", "15:30", "16:00", "16:30",
                            "17:00", "17:30", "18:00", "18:30",
                            "19:00", "19:30", "20:00", "20:30", "21:00", "21:30"
                    };
                } else {
                    double start_time = appointVO.start_time;
                    double end_time = appointVO.end_time;
                    // Counts the half-hour slots between the bounds, rounded to the nearest whole
                    // slot. For example, start 9.0 and end 12.5 give (3.5 × 2 + 0.5) = 7.5,
                    // truncated to 7 slots: 9:00 through 12:00.
                    int size = (int) ((appointVO.end_time - appointVO.start_time) * 2 + 0.5);
                    nums = new String[size];
                    int i = 0;
                    for (double num = start_time; num < end_time; num += 0.5) {
                        // A whole number gets ":00". Any fractional value is cut at its decimal
                        // point and gets ":30". So 9.0 ("9.0") becomes "9:00" and 9.5 ("9.5")
                        // becomes "9:30".
                        if ((int) num == num) {
                            nums[i] = String.valueOf(num).substring(0, String.valueOf(num).lastIndexOf(".")) + ":00";
                        } else {
                            nums[i] = String.valueOf(num).substring(0, String.valueOf(num).lastIndexOf(".")) + ":30";
                        }
                        i++;
                    }
                }

                new AlertDialog.Builder(this)
                        .setTitle("预约时间")
                        .setItems(nums, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String item = nums[which];
                                // The kept date is joined with the chosen slot and ":00" seconds.
                                // The hour is not zero-padded, so picking "9:30" gives a time
                                // ending " 9:30:00".
                                String times = year + "-" + month + "-" + day + " " + item + ":00";
                                appointVO.a_time = times;
                                mBookingTimeText.setText(appointVO.a_time);
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.id_booking_spend_time:
                // Offers 24 durations from 0.5 to 12.0 hours in half-hour steps.
                final String[] time = {"0.5", "1.0", "1.5", "2.0", "2.5", "3.0", "3.5", "4.0", "4.5", "5.0", "5.5", "6.0", "6.5",
                        "7.0", "7.5", "8.0", "8.5", "9.0", "9.5", "10.0", "10.5", "11.0", "11.5", "12.0"};
                new AlertDialog.Builder(this)
                        .setTitle("项目耗时")
                        .setItems(time, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                double item = Double.parseDouble(time[which]);
                                spendTime = item;
                                mSpendTimeText.setText(spendTime + "小时");
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.id_booking_place:
                // The first tap fetches the rooms, and the chooser opens from the fetch callback.
                // Later taps reuse the cached list.
                if (placeList == null)
                    queryPlaceTask();
                else
                    placeChooseItem();
                break;
            case R.id.id_booking_people:
                Intent customInt = new Intent(this, CustomBaseListActivity.class);
                customInt.putExtra("queryType", "appoint");
                // The customer list answers with result code 790, which onActivityResult matches
                // without checking this request code.
                startActivityForResult(customInt, 750);
                break;
            case R.id.id_booking_tel:
                Intent intent = new Intent(this, BookerActivity.class);
                intent.putExtra("bookerName", bookerName);
                intent.putExtra("bookerTel", bookerTel);
                intent.putExtra("type", type);
                // The booker screen answers with result code 800, which onActivityResult also
                // matches without checking the request code.
                startActivityForResult(intent, 760);
                break;
            case R.id.id_booking_project:
                Intent intent1 = new Intent(this, PriceListActivity.class);
                intent1.putExtra("activity", "AddAppointActivity");
                // The price list answers with 830. Choosing a project also overwrites spendTime
                // with the project's own duration.
                startActivityForResult(intent1, 820);
                break;
            case R.id.id_booking_remarks:
                startActivityForResult(new Intent(this, RemarkActivity.class), 650);
                break;
            case R.id.id_booking_finish_btn:
                if (spendTime == 0) {
                    AppToast.show("请选择花费时长");
                    return;
                }
                // A project id or a non-empty remark is required; either one alone is enough.
                if (TextUtils.isEmpty(appointVO.item) && TextUtils.isEmpty(mRemarkText.getText())) {
                    AppToast.show("请选择项目或填写备注说明");
                    return;
                }

                // Operation "1" means modify. Both add types send "0".
                String oper = "";
                if (type == AppointOperatorTypeConstant.BEAUTY_MODIFY.id) {
                    oper = "1";
                } else {
                    oper = "0";
                }

                Map<String, Object> paraData = new HashMap<>();//设置参数
                paraData.put("beautid", appointVO.beautyid);
                paraData.put("a_time", appointVO.a_time);
                paraData.put("usetime", String.valueOf(spendTime));
                // The appointment id is sent only when modifying, which is how the server can tell
                // an edit apart from a new booking.
                if (type == AppointOperatorTypeConstant.BEAUTY_MODIFY.id)
                    paraData.put("aid", appointVO.aid);
                if (!TextUtils.isEmpty(appointVO.item))
                    paraData.put("item_id", appointVO.item);

                // The name is taken from the displayed text, so it reflects the latest customer
                // pick or typed name rather than the original intent extra.
                bookerName = mBookerText.getText().toString();
                if ((!AppUtil.isBeauty() && !AppUtil.isConsultant()) || AppUtil.isShowPhone()) {
                    bookerTel = mTelText.getText().toString();
                }
                // The name and id are sent together or not at all. A name without a non-zero id is
                // dropped.
                if (!TextUtils.isEmpty(bookerName) && bookid != 0) {
                    paraData.put("custname", "" + bookerName);
                    paraData.put("custid", "" + bookid);
                }
                if (!TextUtils.isEmpty(bookerTel)) {
                    paraData.put("custtel", bookerTel);
                }
                if (!TextUtils.isEmpty(mRemarkText.getText())) {
                    try {
                        paraData.put("message", mRemarkText.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Room id and room name are added independently: the id comes from the picker or
                // the modify prefill, and the name from the displayed text.
                if (!TextUtils.isEmpty(placeid)) {
                    paraData.put("placeid", placeid);
                }
                if (!TextUtils.isEmpty(mPlaceText.getText().toString())) {
                    paraData.put("placename", mPlaceText.getText().toString());
                }
                paraData.put("operation", oper);
                addAppointTask(paraData);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch reads data without a null check. The remark and project branches also check
        // the request code, but the customer (790) and phone (800) branches match on the result
        // code alone.
        if (requestCode == 650 && resultCode == 660) {//备注
            mRemarkText.setText(data.getStringExtra("remark"));
        } else if (resultCode == 790) {//选择中客户
            bookerName = data.getStringExtra("name");
            mBookerText.setText(bookerName);
            bookid = data.getIntExtra("custid", 0);
            if ((!AppUtil.isBeauty() && !AppUtil.isConsultant()) || AppUtil.isShowPhone()) {
                bookerTel = data.getStringExtra("tel");
                mTelText.setText(bookerTel);
            }
        } else if (requestCode == 820 && resultCode == 830) {//选择中项目
            mProjectText.setText(data.getStringExtra("item_name"));
            // item_time must parse as a number, or this throws.
            spendTime = Double.parseDouble(data.getStringExtra("item_time"));
            mSpendTimeText.setText(spendTime + "小时");
            appointVO.item = data.getStringExtra("item_id");
        } else if (resultCode == 800) {//输入的电话
            // When the phone row is hidden, a typed phone result is ignored entirely, including
            // its name.
            if ((AppUtil.isBeauty() || AppUtil.isConsultant()) && !AppUtil.isShowPhone()) {
                return;
            }
            bookerTel = data.getStringExtra("tel");
            mTelText.setText(bookerTel);
            bookerName = data.getStringExtra("name");
            mBookerText.setText(bookerName);
        }
    }

    /**
     * 预约
     */
    private void addAppointTask(Map<String, Object> paraData) {
        Log.e("params", paraData.toString());
        String strJson = AppContext.getContext().getToken();
        // The wait dialog cannot be dismissed by an outside touch. Only the callbacks below close
        // it.
        final WaitDialog dialog = DialogHelper.getWaitDialog(AddAppointActivity.this, "正在处理...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HttpClientBase.postAsyn(this, strJson, BeauticianCommand.APPOINT_OPERATORE, paraData, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String strResult) {
                dialog.dismiss();
                // Result 110 tells the calling screen that the appointment was saved.
                AddAppointActivity.this.setResult(110);
                AddAppointActivity.this.finish();
            }

            @Override
            public void doFail(String errorMessage) {
                // On failure only the dialog closes, and the form stays filled so it can be
                // submitted again.
                dialog.dismiss();
            }
        });
    }

    /**
     * 房间选择
     */
    private void placeChooseItem() {
        // Each room is shown by its name in a one-line list row. Picking one stores both its id
        // and name, and both are then sent on submit.
        new AlertDialog.Builder(AddAppointActivity.this).setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, placeList) {
            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                BaseKeyValueInfoVO vo = getItem(position);
                ((TextView) holder.getView(android.R.id.text1)).setText(vo.name);
                return convertView;
            }

            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }

        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                placeid = placeList.get(which).id;
                mPlaceText.setText(placeList.get(which).name);
            }
        }).create().show();
    }

    /**
     * 查询房间list
     */
    private void queryPlaceTask() {
        final WaitDialog dialog = DialogHelper.getWaitDialog(AddAppointActivity.this, "正在处理...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String strJson = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(AddAppointActivity.this, strJson, BeauticianCommand.QUERY_PLACE,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String strResult) {
                        dialog.dismiss();
                        TypeToken<List<BaseKeyValueInfoVO>> token = new TypeToken<List<BaseKeyValueInfoVO>>() {
                        };
                        // The response is parsed as a JSON array of key/value entries. The chooser
                        // is opened straight away with the result.
                        placeList = new Gson().fromJson(strResult, token.getType());
                        placeChooseItem();
                    }

                    @Override
                    public void doFail(String errorMessage) {
                        // On failure placeList stays null, so the next tap on the room row queries
                        // again.
                        dialog.dismiss();
                        AppToast.show("查询房间失败" + errorMessage);
                    }
                });
    }
}
