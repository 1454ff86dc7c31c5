/*
 * Lets the user choose a customer's birthday as a solar date or a lunar date and returns the
 * choice to the caller. Both pickers write the same two fields, the date text and its type code,
 * so the last choice wins and the other picker's text is cleared. Lunar data comes from a
 * shared-preferences cache that holds for the year it was saved. Otherwise a server request
 * fetches it, fills the cache and then opens the lunar dialog. Confirm returns date and type with
 * result code 172, and only when both are set.
 */
package com.obdebex.activity.custom;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.DateUtil;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.LunarPicker;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.lunar.LunarInfoVO;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 客户详情 生日设置
 */
public class ModifyBirthdayActivity extends BaseActivity {
    /**
     * Type codes returned with the date; they tell the caller which calendar birthdate is in.
     */
    private static final String BIRTHDAY_TYPE_SOLAR = "S2602";
    private static final String BIRTHDAY_TYPE_LUNAR = "S2603";
    private TextView lunarText;
    private TextView solarText;

    private View lunarPickerLayout;
    private LunarPicker lunarPicker;
    private AlertDialog lunarDialog;

    /**
     * yyyy-MM-dd text for a solar pick, or the picker's date id for a lunar pick; null or empty
     * means nothing chosen yet.
     */
    private String birthdate;
    private String birthdatetype;
    /**
     * Null when no cache exists for the current year; the lunar row then fetches the data before
     * opening the dialog.
     */
    private List<LunarInfoVO> mList = null;


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mList = getLunarData();

        ((TextView) findViewById(R.id.head_title)).setText("设置生日");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_modify_birthday_solar_layout).setOnClickListener(this);
        findViewById(R.id.id_modify_birthday_lunar_layout).setOnClickListener(this);
        findViewById(R.id.id_modify_birthday_confirm).setOnClickListener(this);

        solarText = (TextView) this.findViewById(R.id.id_modify_birthday_solar_text);
        lunarText = (TextView) this.findViewById(R.id.id_modify_birthday_lunar_text);

        // The dialog and its picker are built once and reused; the picker is filled here only from
        // cached data, otherwise after the fetch.
        lunarPickerLayout = getLayoutInflater().inflate(R.layout.dialog_lunar_picker, null);
        lunarPicker = (LunarPicker) lunarPickerLayout.findViewById(R.id.citypicker);
        if (mList != null) {
            lunarPicker.refreshListDate(mList);
        }

        lunarDialog = new AlertDialog.Builder(this)
                .setView(lunarPickerLayout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A lunar choice replaces any solar one: it stores the picker's id and the
                        // lunar type, and clears the solar text.
                        birthdate = lunarPicker.getDateId();
                        lunarText.setText(lunarPicker.getDateName());

                        solarText.setText("");
                        birthdatetype = BIRTHDAY_TYPE_LUNAR;
                    }

                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling clears the pending date and type, whichever picker set them,
                        // so confirm asks for a date again.
                        birthdate = "";
                        lunarText.setText(birthdate);
                        birthdatetype = "";
                    }
                })
                .create();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:// 返回
                finish();
                break;
            case R.id.id_modify_birthday_solar_layout: // 修改阳历
                solarDateChoose();
                break;
            case R.id.id_modify_birthday_lunar_layout: // 修改阴历
                // A null list means no data yet, so the fetch runs and opens the dialog itself
                // once it succeeds.
                if (mList == null) {
                    getLunarTask();
                } else {
                    lunarDateChoose();
                }
                break;
            case R.id.id_modify_birthday_confirm: // 确定
                confirmDate();
                break;
        }
    }

    /**
     * 日期确定--返回
     */
    private void confirmDate() {

        // Both the date and its type must be non-blank; a cancelled lunar dialog leaves both empty
        // and lands here.
        if (StringUtil.isBlank(this.birthdate) || StringUtil.isBlank(this.birthdatetype)) {
            AppToast.show("请选择日期");
        } else {
            Intent intent = new Intent();
            intent.putExtra("birthdate", this.birthdate);
            intent.putExtra("birthdatetype", this.birthdatetype);
            this.setResult(172, intent);
            finish();
        }
    }

    /**
     * 阳历选择
     */
    private void solarDateChoose() {
        // Calendar months start at 0, so the picker opens on 1 January 1970.
        Calendar startDate=Calendar.getInstance();
        startDate.set(1970, 0, 1);
        // 时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // For example, a pick of 7 March 1985 is stored as "1985-03-07" and marked solar,
                // and the lunar text is cleared.
                birthdate = DateUtil.formatDate( date,"yyyy-MM-dd");
                solarText.setText(birthdate);
                lunarText.setText("");
                birthdatetype = BIRTHDAY_TYPE_SOLAR;
            }
        }).setDate(startDate).build();
        pvTime.show();
    }

    @SuppressWarnings("unused")
    private void solarDateChoose_old() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker viewdate, int year, int month, int dayOfMonth) {
                        birthdate = year + "-" + (month + 1) + "-" + dayOfMonth;
                        solarText.setText(birthdate);
                        lunarText.setText("");
                        birthdatetype = BIRTHDAY_TYPE_SOLAR;
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        );
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 阴历选择
     */
    private void lunarDateChoose() {
        lunarDialog.show();
    }

    //========================================================================
    //=====================================异步请求
    //========================================================================
    private void getLunarTask() {
        // Fetches the lunar table with no parameters, caches it, fills the picker and opens the
        // dialog; the wait dialog closes after all of that. On failure it only closes, and mList
        // stays null, so the next tap on the lunar row fetches again.
        String token = AppContext.getContext().getToken();
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.GET_LUNAR, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String json) {
                TypeToken<List<LunarInfoVO>> token = new TypeToken<List<LunarInfoVO>>() {
                };
                mList = new Gson().fromJson(json, token.getType());
                saveLunarData(mList);
                lunarPicker.refreshListDate(mList);
                lunarDateChoose();
                loading.dismiss();
            }

            @Override
            public void doFail(String msg) {
                loading.dismiss();
            }
        });
    }

    /**
     * 保存日历信息
     */
    private void saveLunarData(List<LunarInfoVO> mList) {

        // The current year is saved with the data so getLunarData can tell when the cache is out
        // of date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String lunarJsstr = new Gson().toJson(mList);

        // Mode 0 is private mode; the "lunar" file holds the JSON list under "date" and the save
        // year under "year", both written in one synchronous commit.
        SharedPreferences preferences = getSharedPreferences("lunar", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("date", lunarJsstr);
        editor.putInt("year", calendar.get(Calendar.YEAR));
        editor.commit();
    }

    /**
     * 获取日历信息
     */
    private List<LunarInfoVO> getLunarData() {
        // Returns null when the current year is later than the saved one. With nothing saved, the
        // year defaults to 0, so the first run also gets null. Data saved in year Y is used
        // throughout Y and dropped in Y+1.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        SharedPreferences preferences = getSharedPreferences("lunar", 0);
        int year = preferences.getInt("year", 0);

        if (calendar.get(Calendar.YEAR) > year) {
            return null;
        }
        // Reached only when a saved year is present, and that year is always written together with
        // the "date" string.
        String lunarJsstr = preferences.getString("date", null);
        TypeToken<List<LunarInfoVO>> token = new TypeToken<List<LunarInfoVO>>() {
        };
        return new Gson().fromJson(lunarJsstr, token.getType());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_birthday;
    }
}
