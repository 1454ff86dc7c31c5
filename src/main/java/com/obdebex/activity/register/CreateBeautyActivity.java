/*
 * Drives the create-a-salon form: it collects a salon name and a province/county pair picked from
 * a city list parsed from a bundled raw resource. When isBoss is false it also collects an owner's
 * name, sex, mobile and password. onClick routes taps either to pop-up pickers or to
 * createBeautyTask, which validates the fields in order, builds a nested parameter map and posts
 * it asynchronously. On success the reply's userInfo object is stored on the application and
 * persisted to the "logonContext" preferences, then the main page opens and this screen closes.
 * The city list and both pop-up windows are built on first use and reused afterwards.
 */
package com.obdebex.activity.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.LoginActivity;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.BeauticianMainActivity;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.CityWindow;
import com.obdebex.view.window.ContactsListWindow;
import com.obdebex.vo.city.CityVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBeautyActivity extends BaseActivity {
    private EditText nameText;
    private EditText beautnameText;
    private EditText upasswordText;
    private EditText mobileText;

    /**
     * Created on the first chooseCity call and reused, so later taps reopen the same window with
     * its existing listener.
     */
    private CityWindow mWindow = null;
    private List<CityVO> cityList;
    /**
     * Both hold area ids as strings and stay null until a city with at least two levels is picked;
     * createBeautyTask refuses to post while either is blank.
     */
    private String province, county;

    /**
     * Set from the picker's row index, which matches this encoding because the choices are listed
     * female first.
     */
    private int sex = 0;//0-女,1-男

    /**
     * When false, which is its default, createBeautyTask nests the owner fields from getBossInfo
     * under the "boss" key.
     */
    private boolean isBoss;

    /**
     * Built on the first tap of the contacts entry and then reused.
     */
    private ContactsListWindow contactsWindow = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView) findViewById(R.id.head_title)).setText("创建美容院");

        findViewById(R.id.navBack).setOnClickListener(this);

        findViewById(R.id.id_create_beauty_next).setOnClickListener(this);
        findViewById(R.id.id_create_beauty_type_layout).setOnClickListener(this);

        nameText = (EditText) findViewById(R.id.id_create_beauty_name);
        // The owner section is made visible here; its fields feed getBossInfo.
        findViewById(R.id.id_create_beauty_bossInfo).setVisibility(View.VISIBLE);
        beautnameText = (EditText) findViewById(R.id.id_addStaff_beautname);
        upasswordText = (EditText) findViewById(R.id.id_addStaff_upassword);
        mobileText = (EditText) findViewById(R.id.id_addStaff_mobile);
        // Mirrors every edit of the mobile field into the login-name label, so the login name
        // shown is the mobile number as typed.
        mobileText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((TextView) findViewById(R.id.id_addStaff_loginname)).setText(s);
            }
        });

        findViewById(R.id.id_addStaff_contacts).setOnClickListener(this);
        findViewById(R.id.id_addStaff_sex_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_addStaff_sex_layout:
                chooseItem(new CharSequence[]{"女", "男"}, R.id.id_addStaff_sex);
                break;
            case R.id.id_addStaff_contacts:
                showContactsWindow();
                break;
            // Back opens LoginActivity explicitly and finishes this screen instead of only
            // returning to whatever started it.
            case R.id.navBack:
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.id_create_beauty_type_layout:
                chooseCity();
                break;
            case R.id.id_create_beauty_next:
                createBeautyTask();
                break;
        }
    }

    /**
     * Choosing a contact fills the owner name and mobile; the login-name label is also set
     * directly, in addition to the update from the mobile field's watcher.
     */
    private void showContactsWindow() {
        if (contactsWindow == null) {
            contactsWindow = new ContactsListWindow(this);
            contactsWindow.setItemClickListener(new ContactsListWindow.ItemClickListener() {
                @Override
                public void onClick(String name, String mobile) {
                    beautnameText.setText(name);
                    mobileText.setText(mobile);
                    ((TextView) findViewById(R.id.id_addStaff_loginname)).setText(mobile);
                }
            });
        }
        contactsWindow.showAtLocation(getWindow().getDecorView(), 0, 0, 0);
    }

    /**
     * Shows a list dialog and writes the picked label into the given TextView; only the sex field
     * also records the index, so tapping the second entry sets sex to 1.
     */
    private void chooseItem(final CharSequence[] items, final int textViewId) {
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (textViewId == R.id.id_addStaff_sex) {
                    sex = which;
                }
                ((TextView) findViewById(textViewId)).setText(items[which]);
            }
        }).create().show();
    }

    private void chooseCity() {
        // The area JSON is parsed once and kept in cityList; later taps reuse it.
        if (cityList == null) {
            cityList = getCityList();
        }
        if (mWindow == null) {
            mWindow = new CityWindow(this, cityList);
            mWindow.setItemClickListener(new CityWindow.ItemClickListener() {
                @Override
                public void onClick(List<CityVO> areaList) {
                    // Selections with fewer than two levels are ignored, leaving the earlier
                    // label, province and county unchanged.
                    if (areaList == null || areaList.size() < 2) {
                        return;
                    }
                    // The label joins every level name with no separator, but only the first two
                    // ids are kept: for a three-level pick the label shows three names while
                    // county holds the second level's id.
                    String city = "";
                    for (CityVO cityVO : areaList) {
                        city += cityVO.name;
                    }
                    ((TextView) findViewById(R.id.id_create_beauty_city)).setText(city);
                    // Prefixing "" turns the id into a string for the post map.
                    province = "" + areaList.get(0).id;
                    county = "" + areaList.get(1).id;
                }
            });
        }
        mWindow.showAtLocation(getWindow().getDecorView(), 0, 0, 0);
    }

    /**
     * Gson maps the whole resource text onto a List<CityVO>, using the TypeToken to carry the
     * generic element type.
     */
    private List<CityVO> getCityList() {
        String content = getString(this.getResources().openRawResource(R.raw.area));
        // 使用Gson解析
        Type listType = new TypeToken<List<CityVO>>() {
        }.getType();
        Gson gson = new Gson();

        List<CityVO> areaList = gson.fromJson(content, listType);
        return areaList;
    }

    /**
     * Decodes the stream as GBK line by line and appends "\n" after each line, so non-empty
     * content ends with a newline. Read errors are printed and whatever was read so far is
     * returned; the reader is closed in finally.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "gbk");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     * Checks run in the order name, city, owner fields; the first failure shows a toast and
     * returns before any dialog or request is started.
     */
    private void createBeautyTask() {
        String orgname = nameText.getText().toString().trim();
        if (StringUtil.isBlank(orgname)) {
            AppToast.show("请填写美容院名称");
            return;
        }
        if (StringUtil.isBlank(province) || StringUtil.isBlank(county)) {
            AppToast.show("请选择城市");
            return;
        }

        // The owner map, when present, is nested as one value under "boss" rather than merged into
        // these top-level keys.
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("orgname", orgname);
        postParams.put("province", province);
        postParams.put("county", county);

        if (!isBoss) {
            Map<String, Object> postBoss = getBossInfo();
            if (postBoss == null)
                return;
            else
                postParams.put("boss", postBoss);
        }
        // Outside taps cannot dismiss the wait dialog; both callbacks close it.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.SAVE_BEAUTY, postParams, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String jsonRet) {
                // Login info is saved before the main page starts; if the reply lacks a parsable
                // userInfo, the exception is only printed and navigation still goes ahead.
                saveLoginInfo(jsonRet);
                gotoMainPage();
                finish();
                loading.dismiss();
            }

            @Override
            public void doFail(String msg) {
                // On failure only the dialog closes, so the form keeps its values for another
                // attempt.
                loading.dismiss();
            }
        });
    }

    /**
     * Returns null after a toast when a rule fails: a blank name, or a mobile that is blank or
     * shorter than 11 characters (10 digits is rejected, 11 or more passes). The password is
     * passed through AppHelper.passwordEncode before it goes into the map.
     */
    private Map<String, Object> getBossInfo() {
        String beautname = beautnameText.getText().toString().trim();
        String mobile = mobileText.getText().toString().trim();
        String upassword = upasswordText.getText().toString().trim();
        if (StringUtil.isBlank(beautname)) {
            AppToast.show("请填写姓名");
            return null;
        }
        if (StringUtil.isBlank(mobile) || mobile.length() < 11) {
            AppToast.show("请填写正确的手机号码");
            return null;
        }
        String loginpass;
        if (StringUtil.isBlank(upassword))
            loginpass = "123456";
        else
            loginpass = upassword;
        upassword = AppHelper.passwordEncode(loginpass);
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("beautname", beautname);
        postParams.put("sex", sex);
        postParams.put("mobile", mobile);
        postParams.put("position", "MRZW05");
        postParams.put("upassword", upassword);

        return postParams;
    }

    //保存登录信息
    private void saveLoginInfo(String jsonRet) {
        // userInfo is read as a string and parsed again into a JSONObject. The logon context built
        // from it is then written to the private "logonContext" preferences (mode 0).
        try {
            SPApplication app = (SPApplication) getApplication();
            JSONObject jsonObject = new JSONObject(jsonRet);
            String jsonData = jsonObject.getString("userInfo");
            app.setUserInfo(new JSONObject(jsonData));

            SharedPreferences preferences = this.getSharedPreferences("logonContext", 0);
            AppHelper.saveLogonContext(app.getLogonContext(), preferences, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the main page without clearing the back stack; the caller finishes this screen
     * afterwards.
     */
    private void gotoMainPage() {
        Intent intent = new Intent(this, BeauticianMainActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_beauty;
    }

}
