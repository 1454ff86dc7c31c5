/*
 * Collects the details for opening a new customer account on one screen and posts them to the
 * server. init binds the widgets, sets defaults (today's open date, index 0 for sex and
 * experience), routes every row's clicks to onClick, copies the mobile field into the
 * account-number field, asks for contacts permission and starts fetching the beautician and
 * adviser lists. Most pickers write two things at once: a label into a TextView and a submitted
 * value into a matching String field. The job and to-shop-way lists are fetched on first use and
 * then cached. confirm reads the three text boxes and hands off to openAccountTask, whose success
 * closes the activity.
 */
package com.obdebex.activity.job.cashier;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.custom.ModifyBirthdayActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.ContactsListWindow;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.baseinfo.BeauticianInfoVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each widget next to the String value that is sent for it; the values reach the server only
 * through openAccountTask, so a new picker must set both its label and its field for them to stay
 * in step.
 */
public class OpenAccountActivity extends BaseActivity {

    //6.0 已使用权限
    private final int SDK_PERMISSION_REQUEST = 127;

    private EditText nameText,mobileText, accountnoText;
    private TextView sexText, birthdateText, professionalText, experienceText,
            toshopwayText, openDateText,beauticianText,adviserText;
    /**
     * Most values start as "" so that an unpicked field is sent as an empty string rather than
     * null; beautician and adviser start as null, which is why openAccountTask tests both null and
     * empty before adding them. sex and experience hold the picked index as text.
     */
    private String introducerId = "",introducerName = "",name = "",mobile = "",accountno = "",sex = "",experience = "",
            birthdate = "",professional = "",toshopway = "",openDate = "",beautician,adviser;
    /**
     * An item's position doubles as its submitted value: picking the entry at index 1 stores sex
     * as "1", and the default index 0 stores "0".
     */
    private final CharSequence[] sexs = new CharSequence[] { "女", "男" };
    private final CharSequence[] experiences = new CharSequence[] { "否", "是" };
    private ContactsListWindow contactsWindow = null;

    /**
     * Both lists stay empty until their fetch in getBeauticianListTask succeeds, so a dialog
     * opened before then shows no rows.
     */
    private List<BeauticianInfoVO> beauticianList = new ArrayList<>();
    private List<BeauticianInfoVO> adviserList = new ArrayList<>();
    /**
     * null means "not fetched yet" and is the test onClick uses to fetch instead of showing a
     * dialog; once a fetch succeeds the list is reused for every later click.
     */
    private List<BaseKeyValueInfoVO> jobList = null;
    private List<BaseKeyValueInfoVO> wayList = null;
    /**
     * Filled from the logged-in user in init and sent as the store filter for the beautician and
     * adviser lists.
     */
    private String storeid = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_account;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Must be read before getBeauticianListTask runs at the end of init, since that method
        // builds its params from this field.
        storeid = AppContext.getContext().getUserVO().storeid;
        TextView tv = (TextView) findViewById(R.id.head_title);
        tv.setText("开户");
        View backView = findViewById(R.id.navBack);
        backView.setOnClickListener(this);
        nameText = (EditText) findViewById(R.id.id_open_name);
        mobileText = (EditText) findViewById(R.id.id_open_mobile);
        accountnoText = (EditText) findViewById(R.id.id_open_accountno);
        sexText = (TextView) findViewById(R.id.id_open_sex);
        birthdateText = (TextView) findViewById(R.id.id_open_birthdate);
        professionalText = (TextView) findViewById(R.id.id_open_professional);
        experienceText = (TextView) findViewById(R.id.id_open_experience);
        toshopwayText = (TextView) findViewById(R.id.id_open_toshopway);
        openDateText = (TextView) findViewById(R.id.id_open_openDate);
        beauticianText = (TextView) findViewById(R.id.id_open_beautician);
        adviserText = findViewById(R.id.id_open_adviser);
        // Formats today with a zero-padded pattern, so the default open date looks like
        // year-03-05, while a date picked later in openDateChooseItem is built without padding.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(
                System.currentTimeMillis()));
        openDateText.setText(date);
        openDate = date;
        // Label and value are set together for index 0 so the default matches the first item of
        // the sex dialog; the literal text is then overwritten with the same array element.
        sexText.setText("女");
        sex = String.valueOf(0);
        sexText.setText(sexs[0]);
        experienceText.setText("否");
        experience = String.valueOf(0);
        experienceText.setText(experiences[0]);
        findViewById(R.id.id_open_sex_layout).setOnClickListener(this);
        findViewById(R.id.id_open_birthdate_layout).setOnClickListener(this);
        findViewById(R.id.id_open_professional_layout).setOnClickListener(this);
        findViewById(R.id.id_open_toshopway_layout).setOnClickListener(this);
        findViewById(R.id.id_open_openDate_layout).setOnClickListener(this);
        findViewById(R.id.id_open_experience_layout).setOnClickListener(this);
        findViewById(R.id.id_open_beautician_layout).setOnClickListener(this);
        findViewById(R.id.id_open_adviser_layout).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        findViewById(R.id.id_open_introduce_layout).setOnClickListener(this);
        findViewById(R.id.id_addStaff_contacts).setOnClickListener(this);
        // Every edit to the mobile number is copied into the account-number box, so the account
        // number defaults to the mobile; a manual change to the account number is overwritten by
        // the next mobile edit, including one made by picking a contact.
        mobileText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks up the same view already held in accountnoText.
                TextView accountNo = (TextView) findViewById(R.id.id_open_accountno);
                accountNo.setText(s);
            }
        });
        // Asks for contacts access before the contacts window can be opened; init does not wait
        // for the answer.
        getPersimmions();
        // Both list fetches start here, in parallel with the user filling in the form.
        getBeauticianListTask();
    }

    /**
     * Sends two independent requests with the same store param. On success each one adds a "not
     * specified" entry with id "-1" first and then the server's entries, so position 0 in each
     * dialog is that entry. On failure nothing is added and the list stays empty.
     */
    private void getBeauticianListTask() {
        Map<String, Object> params = new HashMap<>();
        params.put("storeid", storeid);

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.GET_BEAUTICIAN_LIST, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String body) {
                TypeToken<List<BeauticianInfoVO>> token = new TypeToken<List<BeauticianInfoVO>>(){};
                List<BeauticianInfoVO> list = new Gson().fromJson(body, token.getType());
                // Picking this entry stores "-1" as the id, and openAccountTask sends it because
                // it only skips null or empty values.
                BeauticianInfoVO unFundBeautician = new BeauticianInfoVO();
                unFundBeautician.beautid = "-1";
                unFundBeautician.beautname = "--未指定--";
                beauticianList.add(unFundBeautician);
                if (list != null && list.size() >0) {
                    beauticianList.addAll(list);
                }
            }

            @Override
            public void doFail(String msg) {
            }
        });

        HttpClientBase.postAsyn(this, token, BeauticianCommand.GET_ADVISER_LIST, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String body) {
                TypeToken<List<BeauticianInfoVO>> token = new TypeToken<List<BeauticianInfoVO>>(){};
                List<BeauticianInfoVO> list = new Gson().fromJson(body, token.getType());
                BeauticianInfoVO unFundBeautician = new BeauticianInfoVO();
                unFundBeautician.beautid = "-1";
                unFundBeautician.beautname = "--未指定--";
                adviserList.add(unFundBeautician);
                if (list != null && list.size() >0) {
                    adviserList.addAll(list);
                }
            }

            @Override
            public void doFail(String msg) {
            }
        });
    }


    /**
     * On API 23 and above READ_CONTACTS is requested only when it is not already granted; below 23
     * runtime requests do not exist, so nothing happens.
     */
    @TargetApi(23)
    private void getPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            /*
             * 读联系人权限
             */
            if (checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.READ_CONTACTS);
            }

            // Skips the system dialog entirely when nothing is missing.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }

    }

    /**
     * Returns true when the permission is granted or when the system says a rationale should be
     * shown; only in the remaining case is the permission added to the list, and false is
     * returned.
     */
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    /**
     * Leaves the result entirely to the base class; nothing here reacts to a denial.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    /**
     * Dispatches by view id after the base class has had its turn. The birthdate and introducer
     * rows open other activities whose answers come back in onActivityResult under request codes
     * 0xab and 0xcd.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.id_open_sex_layout:
                sexChooseItem();
                break;
            case R.id.id_open_birthdate_layout:
                startActivityForResult(new Intent(this, ModifyBirthdayActivity.class), 0xab);
                break;
            case R.id.id_open_professional_layout:
                // On the first click the fetch callback opens the dialog itself once data arrives;
                // later clicks open it straight from the cached list.
                if (jobList == null) {
                    queryJobTask();
                } else {
                    jobChooseItem();
                }
                break;
            case R.id.id_open_toshopway_layout:
                if (wayList == null) {
                    queryWayTask();
                } else {
                    wayChooseItem();
                }
                break;
            case R.id.id_open_openDate_layout:
                openDateChooseItem();
                break;
            case R.id.id_open_experience_layout:
                experiencesChooseItem();
                break;
            case R.id.confirm_btn:
                confirm();
                break;
            case R.id.navBack:
                finish();
                break;
            case R.id.id_open_introduce_layout:
                startActivityForResult(new Intent(this, IntroduceActivity.class), 0xcd);
                break;
            case R.id.id_addStaff_contacts:
                showContactsWindow();
                break;
            case R.id.id_open_beautician_layout:
                beauticianChooseItem();
                break;
            case R.id.id_open_adviser_layout:
                adviserChooseItem();

                break;
        }
    }
    /**
     * 美容师
     */
    private void beauticianChooseItem() {
        // Lists beautname for each entry; the tapped position indexes the same beauticianList, so
        // its beautid becomes the submitted beautician value and its name becomes the label.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(new SimpleBaseAdapter<BeauticianInfoVO>(this, beauticianList) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        BeauticianInfoVO beautician = getItem(position);
                        TextView textView = holder.getView(android.R.id.text1);
                        textView.setText(beautician.beautname);
                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        beautician = beauticianList.get(which).beautid;
                        beauticianText.setText(beauticianList.get(which).beautname);
                    }
                }).create();
        dialog.show();
    }
    /**
     * 顾问
     */
    private void adviserChooseItem() {
        // Same flow as beauticianChooseItem but over adviserList, setting the adviser value and
        // label.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(new SimpleBaseAdapter<BeauticianInfoVO>(this, adviserList) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        BeauticianInfoVO beautician = getItem(position);
                        TextView textView = holder.getView(android.R.id.text1);
                        textView.setText(beautician.beautname);
                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adviser = adviserList.get(which).beautid;
                        adviserText.setText(adviserList.get(which).beautname);
                    }
                }).create();
        dialog.show();
    }


    /**
     * Each branch matches a request code with the result code the child activity is expected to
     * return. For the introducer only the id is submitted (as "introducer"); the name is just
     * shown. For the birthdate the returned string is used both as the label and as the value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0xcd && resultCode == 0xce) {
            introducerName = data.getStringExtra("name");
            introducerId = data.getStringExtra("id");
            TextView introduceText = (TextView) findViewById(R.id.id_open_introduce);
            introduceText.setText(introducerName);
        }
        if (requestCode == 0xab && resultCode == 0xac) {
            if (data != null) {
                birthdate = data.getStringExtra("birthdate");
                birthdateText.setText(birthdate);
            }
        }
    }

    /**
     * Opens a date picker at today. monthOfYear is 0-based, hence the +1, and no padding is added:
     * month index 2 with day 5 gives year-3-5.
     */
    private void openDateChooseItem() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                openDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                openDateText.setText(openDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .show();
    }

    /**
     * The window is built once, on first use, with its listener attached; later calls show the
     * same window again. Picking a contact fills name and mobile, and the mobile watcher then
     * copies the number into the account-number box.
     */
    private void showContactsWindow() {
        if (contactsWindow == null) {
            contactsWindow = new ContactsListWindow(this);
            contactsWindow.setItemClickListener(new ContactsListWindow.ItemClickListener() {
                @Override
                public void onClick(String name, String mobile) {
                    nameText.setText(name);
                    mobileText.setText(mobile);
                }
            });
        }
        contactsWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Stores the picked way's id. The introducer row is shown only when that id equals DDTJ03 and
     * hidden otherwise; hiding it leaves introducerId as it was, and openAccountTask sends it
     * either way.
     */
    private void wayChooseItem() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, wayList) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        BaseKeyValueInfoVO way = getItem(position);
                        TextView textView = holder.getView(android.R.id.text1);
                        textView.setText(way.name);
                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toshopway = wayList.get(which).id;
                        toshopwayText.setText(wayList.get(which).name);
                        if(toshopway.equals("DDTJ03")) {
                            findViewById(R.id.id_open_introduce_layout).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.id_open_introduce_layout).setVisibility(View.GONE);
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * Shows jobList by name and stores the picked entry's id as the professional value.
     */
    private void jobChooseItem() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, jobList) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        BaseKeyValueInfoVO job = getItem(position);
                        TextView textView = holder.getView(android.R.id.text1);
                        textView.setText(job.name);
                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        professional = jobList.get(which).id;
                        professionalText.setText(jobList.get(which).name);
                    }
                }).create();
        dialog.show();
    }

    /**
     * Opens a date picker starting at a fixed year, month index 0 and day 1, and builds an
     * unpadded year-month-day string from the pick, as openDateChooseItem does.
     */
    private void birthdateChooseItem() {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                birthdate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                birthdateText.setText(birthdate);
            }
        }, 1970, 0, 1).show();
    }

    /**
     * which is the tapped position in sexs, so the stored value is "0" or "1" and the label is the
     * matching array entry.
     */
    private void sexChooseItem() {
        AlertDialog menuDialog = new AlertDialog.Builder(this, 3)
                .setItems(sexs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sex = String.valueOf(which);
                        sexText.setText(sexs[which]);
                    }
                }).create();
        menuDialog.show();
    }

    /**
     * Same index-as-value scheme as sexChooseItem, applied to the experiences array.
     */
    private void experiencesChooseItem() {
        AlertDialog menuDialog = new AlertDialog.Builder(this, 3)
                .setItems(experiences, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        experience = String.valueOf(which);
                        experienceText.setText(experiences[which]);
                    }
                }).create();
        menuDialog.show();
    }

    /**
     * Reads and trims the three text boxes just before sending; nothing is checked here, so an
     * empty box goes out as an empty string.
     */
    private void confirm() {
        name = nameText.getText().toString().trim();
        mobile = mobileText.getText().toString().trim();
        accountno = accountnoText.getText().toString().trim();
        openAccountTask();
    }

    /**
     * Shows a wait dialog that an outside touch cannot close, then posts every collected field. On
     * success it shows a toast and finishes the activity; on failure it dismisses the dialog and
     * shows the server's message, leaving the form filled in so it can be sent again.
     */
    private void openAccountTask() {
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("sex", sex);
        params.put("mobile", mobile);
        params.put("birthdate", birthdate);
        params.put("experience", experience);
        params.put("professional", professional);
        params.put("toshopway", toshopway);
        params.put("accountno", accountno);
        params.put("openDate", openDate);
        params.put("introducer", introducerId);
        // beautician stays null until a pick is made, so the key is left out of the request; the
        // placeholder's "-1" still counts as a value and is sent.
        if (beautician != null && !beautician.equals("")) {
            params.put("beautician", beautician);
        }

        if (adviser != null && ! adviser.equals("")) {
            params.put("adviser", adviser);
        }

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(OpenAccountActivity.this, token, BeauticianCommand.OPEN_ACCOUNT,
                params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String body) {
                        loading.dismiss();
                        AppToast.show("开户成功");
                        OpenAccountActivity.this.finish();
                    }

                    @Override
                    public void doFail(String msg) {
                        loading.dismiss();
                        AppToast.show(msg);
                    }
                });

    }

    /**
     * Uses the postAsyn form without params. On success it replaces jobList and opens the picker
     * at once. On failure jobList stays null, so the next click on the row fetches again.
     */
    private void queryJobTask() {
        final WaitDialog loading = DialogHelper.getWaitDialog(OpenAccountActivity.this,
                "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(OpenAccountActivity.this, token, BeauticianCommand.QUERY_PROFESSIONAL,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String body) {
                        loading.dismiss();
                        TypeToken<List<BaseKeyValueInfoVO>> token = new TypeToken<List<BaseKeyValueInfoVO>>(){};
                        jobList = new Gson().fromJson(body, token.getType());
                        jobChooseItem();
                    }
                    @Override
                    public void doFail(String msg) {
                        loading.dismiss();
                        AppToast.show("查询职务失败" + msg);
                    }
                });
    }

    /**
     * Same flow as queryJobTask for the to-shop-way list; a failure leaves wayList null, so the
     * next click retries.
     */
    private void queryWayTask() {
        final WaitDialog loading = DialogHelper.getWaitDialog(OpenAccountActivity.this,
                "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(OpenAccountActivity.this, token, BeauticianCommand.QUERY_TOSHOPWAY,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String body) {
                        loading.dismiss();
                        TypeToken<List<BaseKeyValueInfoVO>> token = new TypeToken<List<BaseKeyValueInfoVO>>(){};
                        wayList = new Gson().fromJson(body, token.getType());
                        wayChooseItem();
                    }
                    @Override
                    public void doFail(String msg) {
                        loading.dismiss();
                        AppToast.show("查询到店途径失败" + msg);
                    }
                });
    }
}
