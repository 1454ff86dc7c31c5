/*
 * Collects a new staff member's name, sex and position and posts them with INIT_STAFF_INFO. The
 * position choices are fetched from the server on the first tap of the position row and cached in
 * positionList, so later taps open the picker straight away. On success the returned userInfo is
 * stored and persisted, then JoinOrCreateActivity opens and this screen finishes. The back arrow
 * is hidden and the Back key is not passed to the superclass handler; the header instead offers a
 * return to login.
 */
package com.obdebex.activity.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.LoginActivity;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitInfoActivity extends BaseActivity {
    private EditText nameText;

    /**
     * Holds the id of the chosen position, not its display name; it stays null until a choice is
     * made, and a blank value blocks submission.
     */
    private String position;

    /**
     * 0 or 1, taken from the row index of the two-item sex picker, which lists female first.
     */
    private int sex = 0;
    private List<BaseKeyValueInfoVO> positionList;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // With no back arrow, the header's right-hand text becomes the way back to login.
        findViewById(R.id.navBack).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.head_title)).setText("完善资料");
        TextView headMore = (TextView) findViewById(R.id.head_more);
        headMore.setText("返回登录");
        headMore.setVisibility(View.VISIBLE);
        headMore.setOnClickListener(this);
        findViewById(R.id.id_addinfo_sex_layout).setOnClickListener(this);
        findViewById(R.id.id_addinfo_position_layout).setOnClickListener(this);
        findViewById(R.id.id_addinfo_next).setOnClickListener(this);
        nameText = (EditText) findViewById(R.id.id_addinfo_beautname);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_addinfo_sex_layout:
                chooseItem(new CharSequence[]{"女", "男"}, R.id.id_addinfo_sex);
                break;
            case R.id.id_addinfo_position_layout:
                // The first tap triggers a fetch whose success opens the picker; if the fetch
                // fails, positionList stays null and the next tap fetches again.
                if (positionList == null) {
                    queryPositionTask();
                } else {
                    positionChooseItem();
                }
                break;
            case R.id.id_addinfo_next:
                initInfoTask();
                break;
            case R.id.head_more:
                gotoLoginPage();
                break;
        }
    }

    /**
     * Opens login with a left-in, right-out slide and finishes this screen.
     */
    private void gotoLoginPage() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        finish();
    }

    /**
     * The tapped index is stored in sex only when the target is the sex TextView; the chosen label
     * is copied into the target view in every case.
     */
    private void chooseItem(final CharSequence[] items, final int textViewId) {
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (textViewId == R.id.id_addinfo_sex) {
                    sex = which;
                }
                ((TextView) findViewById(textViewId)).setText(items[which]);
            }
        }).create().show();
    }

    /**
     * Each row shows the item's codename in a stock single-line layout; a tap uses the same index
     * into positionList to store the id in position and show the codename.
     */
    private void positionChooseItem() {
        new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, positionList) {
            @Override
            public View getItemView(int position, View convertView, SimpleBaseAdapter<BaseKeyValueInfoVO>.ViewHolder viewHolder) {
                BaseKeyValueInfoVO item = getItem(position);
                TextView textView = (TextView) viewHolder.getView(android.R.id.text1);
                textView.setText(item.codename);
                return convertView;
            }

            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                position = positionList.get(which).id;
                ((TextView) findViewById(R.id.id_addinfo_position)).setText(positionList.get(which).codename);
            }
        }).create().show();
    }

    private void queryPositionTask() {
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        Map<String, Object> postParams = new HashMap<>();
        // queryInit set to "Y" is the only parameter sent.
        postParams.put("queryInit", "Y");

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_POSITION, postParams, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String jsonRet) {
                Type type = new TypeToken<List<BaseKeyValueInfoVO>>() {
                }.getType();

                // The whole reply is decoded as a JSON array of key/value entries; the picker is
                // opened before the wait dialog is dismissed.
                positionList = new Gson().fromJson(jsonRet, type);

                positionChooseItem();
                loading.dismiss();
            }

            @Override
            public void doFail(String msg) {
                loading.dismiss();
            }
        });
    }

    private void initInfoTask() {
        // The name is sent as typed, without trimming.
        String beautname = nameText.getText().toString();
        if (StringUtil.isBlank(beautname)) {
            AppToast.show("请填写姓名");
            return;
        }
        if (StringUtil.isBlank(position)) {
            AppToast.show("请选择职务");
            return;
        }

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("beautname", beautname);
        postParams.put("sex", sex);
        postParams.put("position", position);

        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.INIT_STAFF_INFO, postParams, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String jsonRet) {
                // The dialog closes first, then the reply's userInfo is saved before the
                // join-or-create screen opens.
                loading.dismiss();
                saveLoginInfo(jsonRet);
                gotoChoosePage();
                finish();
            }

            @Override
            public void doFail(String msg) {
                loading.dismiss();
            }
        });
    }

    private void gotoChoosePage() {
        Intent intent = new Intent(this, JoinOrCreateActivity.class);
        startActivity(intent);
    }

    //保存登录信息
    private void saveLoginInfo(String jsonRet) {
        // A JSONException from the reply is printed and the method returns without saving
        // anything.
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

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_info;
    }

    /**
     * Back returns false without calling the superclass handler; every other key returns true,
     * reporting it as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return true;
        }
    }
}
