/*
 * Shows the about screen: a title, the installed version name, and rows that open web pages, start
 * a phone call or open the download page. On creation it wires the row clicks, asks on API 23 and
 * later for the contacts and call permissions not yet granted, and posts a version query whose
 * answer can reveal the update row. Taps go through onClick. The call row asks for the call
 * permission again through Acp before dialing, because the earlier request in getPersimmions may
 * have been refused.
 */
package com.obdebex.activity.mine;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.obdebex.R;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

    private String versionName = "";
    private String companyInfo2 = "示例软件公司\\n@2019 Sample Software Inc.";

    /**
     * Request code sent with the batch request in getPersimmions; onRequestPermissionsResult gets
     * it back but only forwards it to the superclass.
     */
    private final int SDK_PERMISSION_REQUEST = 127;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView) this.findViewById(R.id.head_title)).setText("关于");

        this.findViewById(R.id.navBack).setOnClickListener(this);
        this.findViewById(R.id.id_about_web).setOnClickListener(this);
        this.findViewById(R.id.id_about_tel).setOnClickListener(this);
        this.findViewById(R.id.id_about_update).setOnClickListener(this);
        this.findViewById(R.id.id_about_privacy).setOnClickListener(this);
        this.findViewById(R.id.id_about_xieyi).setOnClickListener(this);

        // Read once and shown with a label prefix; the server check below compares against the
        // version code, not this name.
        versionName = AppUtil.getAppVersionName();

        ((TextView) findViewById(R.id.id_about_version)).setText("版本号:" + versionName);

        // Permissions are requested before the version query is sent; both run asynchronously, so
        // the query does not wait for the user's answer.
        getPersimmions();

        queryVersionTask();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_about_web:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example")));
                break;
            case R.id.id_about_tel:
                // The call is placed only in onGranted, after the call permission is granted;
                // if it is denied, the tap does nothing.
                Acp.getInstance(AboutActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                // ACTION_CALL dials at once without showing the dialer, which is
                                // why CALL_PHONE must be granted before this runs.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:00000000000"));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                            }
                        });
                break;
            case R.id.id_about_update:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.app.example/download.htm")));
                break;
            case R.id.id_about_privacy:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.app.example/privacy.htm")));
                break;
            case R.id.id_about_xieyi:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.app.example/agreement.htm")));
                break;
        }
    }

    /**
     * @todo 查询服务端版本信息
     */
    private void queryVersionTask() {
        // Posts the version command with the current session token; the JSON reply arrives in
        // doSuccess, while doFail ignores errors and the screen keeps its initial state.
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.GET_VERSION_INFO, new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String Json) {
                        try {
                            JSONObject obj = new JSONObject(Json);
                            // getString throws JSONException when the key is missing; the catch
                            // below prints it and leaves the update row untouched.
                            String version = obj.getString("version");
                            if (StringUtil.isBlank(version)) {
                                return;
                            }
                            // Dots are removed so the version string becomes one number: a reply
                            // of "1.2.3" becomes 123, and the update row is made visible only if
                            // 123 exceeds the installed version code. This depends on both values
                            // using the same digit scheme.
                            version = version.replace(".", "");

                            if (Integer.valueOf(version) > AppUtil.getAppVersionCode()) {
                                AboutActivity.this.findViewById(R.id.id_about_update)
                                        .setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void doFail(String msg) {

                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void getPersimmions() {
        // Runtime permissions exist only from API 23; older systems grant them at install time and
        // skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();

            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_CONTACTS);
            }
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }
            // Only permissions not yet granted are collected, so the system dialog appears only
            // when at least one is missing, and both are asked in a single request.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }else{
                permissionsList.add(permission);
                return false;
            }

        }else{
            return true;
        }
    }
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        // The outcome is only passed on; this screen records nothing about which permissions were
        // granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
