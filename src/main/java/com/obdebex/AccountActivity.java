/*
 * Account management screen that swaps between an account menu layout and a change-password layout
 * inside one activity. It sends change-password and unbind requests to the server. Each request
 * wraps a logon context in JSON, Base64-encodes it and passes it to `HttpRequestAsyncTask`, tagged
 * with the command id. The reply comes back through `didFinishHttpRequest`, which branches on that
 * tag. Change password writes the new credentials into the application's user info before sending.
 * For that tag, each failure path therefore calls `reloadLogonContext` to restore the values saved
 * in the "logonContext" preferences, while success saves the new values there. Logout, local
 * clearing and the version check do not go through the HTTP callback.
 */
package com.obdebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;

import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppHelper;
import com.obdebex.apputil.DataModel;
import com.obdebex.apputil.HttpRequestAct;
import com.obdebex.apputil.HttpRequestAsyncTask;
import com.obdebex.apputil.UpdateManager;
import com.obdebex.apputil.http.ReaderTast;
import com.obdebex.reader.appoint.VersionCheckReader;
import com.obdebex.reader.base.ReaderBase;
import com.obdebex.ui.vo.Upgrade;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理页面
 */
public class AccountActivity extends Activity implements HttpRequestAct {

    /**
     * These view fields are rebound each time the menu layout is set. The three password fields
     * and the two change-password buttons exist only after `gotoChangePwdPage` has run.
     */
    TableRow changePwd;
    TableRow disbindApp;
    TableRow clearbindApp;
    TableRow logout;
    ImageButton goback;
    ImageButton close_pwd;
    Button submit_changepwd;
    EditText oldpwd;
    EditText newpwd;
    EditText confirmpwd;

    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除title
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_main);

        changePwd = (TableRow) findViewById(R.id.trow_changepwd);
        disbindApp = (TableRow) findViewById(R.id.trow_disbindapp);
        clearbindApp = (TableRow) findViewById(R.id.trow_clearbindapp);
        logout = (TableRow) findViewById(R.id.trow_logout);
        goback = (ImageButton) findViewById(R.id.btn_goback);

        goback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoMainPage();
            }
        });
        changePwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoChangePwdPage();// 跳转至更改密码界面
            }
        });

        // In this menu setup, clear, unbind and logout each ask for confirmation first.
        // `gobackAccountMainPage` binds the same rows to act at once.
        clearbindApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 弹出警告信息框
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        AccountActivity.this);
                dialog.setTitle(R.string.alerttitle_warn)
                        .setMessage(R.string.msg_clearbind)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("清空", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 清空绑定信息
                                clearBindApp();
                            }
                        }).setNegativeButton("取消", null).create();
                dialog.show();
            }
        });

        disbindApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 弹出警告信息框
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        AccountActivity.this);
                dialog.setTitle(R.string.alerttitle_warn)
                        .setMessage(R.string.msg_disbind)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("解绑", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 解除绑定
                                disbindApp();
                            }
                        }).setNegativeButton("取消", null).create();
                dialog.show();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 弹出警告信息框
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        AccountActivity.this);
                dialog.setTitle(R.string.alerttitle_warn)
                        .setMessage(R.string.msg_logout)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("登出", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 登出
                                logout();
                            }
                        }).setNegativeButton("取消", null).create();
                dialog.show();
            }
        });

        // The version check runs as a `ReaderTast`, and its result arrives in
        // `VersionCheckTast.doSuccess`.
        findViewById(R.id.id_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new VersionCheckTast(AccountActivity.this).execute();
            }
        });
    }

    /**
     * 登出，跳转到登陆界面
     */
    private void logout() {

        // Logout keeps the stored logon context but marks it as not logged on before saving. The
        // binding and credentials therefore stay in preferences.
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                "logonContext",
                Context.MODE_PRIVATE);
        SPApplication app = (SPApplication) getApplication();
        app.setHasLogon(AppConst.HasLogonStatus.NO.getId());
        AppHelper.saveLogonContext(app.getLogonContext(), sharedPreferences,
                this);
        gotoLoginPage();
    }

    /**
     * 跳转至登陆界面
     */
    private void gotoLoginPage() {
        Intent intent = new Intent();
        // The "action" extra tells the login screen that it was opened from the account page.
        intent.putExtra("action", getResources().getString(R.string.action_account));
        intent.setClass(AccountActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转至首页
     */
    private void gotoMainPage() {
        Intent intent = new Intent();
        intent.putExtra("action", getResources().getString(R.string.action_account));
        intent.setClass(AccountActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转至账户管理页面
     */
    private void gobackAccountMainPage() {
        // Setting the content view replaces every view, so each menu field is looked up and each
        // listener attached again. Here the clear, unbind and logout rows call their actions
        // directly, without the confirmation dialogs used in `onCreate`.
        setContentView(R.layout.activity_account_main);

        changePwd = (TableRow) findViewById(R.id.trow_changepwd);
        disbindApp = (TableRow) findViewById(R.id.trow_disbindapp);
        clearbindApp = (TableRow) findViewById(R.id.trow_clearbindapp);
        logout = (TableRow) findViewById(R.id.trow_logout);
        goback = (ImageButton) findViewById(R.id.btn_goback);

        goback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoMainPage();
            }
        });
        changePwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoChangePwdPage();// 跳转至更改密码界面
            }
        });

        disbindApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 解除绑定
                disbindApp();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logout();
            }
        });

        clearbindApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 清空绑定信息
                clearBindApp();
            }
        });

        findViewById(R.id.id_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new VersionCheckTast(AccountActivity.this).execute();
            }
        });

    }

    /**
     * 跳转至更改密码界面
     */
    private void gotoChangePwdPage() {
        // Swaps the layout in place rather than starting a new activity. The close button returns
        // through `gobackAccountMainPage`, which rebuilds the menu.
        setContentView(R.layout.activity_account_changepwd);

        // 输入框
        oldpwd = (EditText) findViewById(R.id.et_oldpwd);
        newpwd = (EditText) findViewById(R.id.et_newpwd);
        confirmpwd = (EditText) findViewById(R.id.et_confirmpwd);

        close_pwd = (ImageButton) findViewById(R.id.btn_closepwd);
        close_pwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gobackAccountMainPage();
            }
        });
        // 提交按钮
        submit_changepwd = (Button) findViewById(R.id.btn_submit);
        submit_changepwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changePwd();
            }
        });

    }

    /**
     * 提交更改密码申请
     */
    private void changePwd() {
        // The checks run in order: old password, then new password, then confirmation. The first
        // failure shows a message and returns without sending anything.
        String strOldpwd = oldpwd.getText().toString();
        String strNewpwd = newpwd.getText().toString();
        String strConfirmpwd = confirmpwd.getText().toString();

        if (strOldpwd == null || strOldpwd.equals("")) {// 判断原密码是否为空
            AppHelper.showMessage(AccountActivity.this,
                    R.string.alerttitle_error, R.string.error_noinputoldpassword);
            return;
        }

        // Only the local copy is encoded, so an early return below discards it.
        strOldpwd = AppHelper.passwordEncode(strOldpwd);

        if (strNewpwd == null || strNewpwd.equals("")) {
            AppHelper.showMessage(AccountActivity.this,
                    R.string.alerttitle_error, R.string.error_noinputnewpassword);
            return;
        }

        // For example, new "abc" with confirmation "abd" fails here with
        // `error_confirmpwdiswrong`.
        if (strConfirmpwd == null || strConfirmpwd.equals("")
                || !strConfirmpwd.equals(strNewpwd)) {

            AppHelper.showMessage(AccountActivity.this,
                    R.string.alerttitle_error, R.string.error_confirmpwdiswrong);
            return;
        }

        strNewpwd = AppHelper.passwordEncode(strNewpwd);

        SPApplication app = (SPApplication) getApplication();
        JSONObject userInfo = app.getUserInfo();

        // The encryption key is the application key with "00" appended.
        String serverKey = app.getAppKey() + "00";

        // `JSONObject.put` returns the same object, so both encoded passwords end up in
        // `userInfo`. The whole object is then encrypted.
        try {
            // 将userinfo设置为修改密码的信息
            userInfo = userInfo
                    .put(DataModel.UserInfoModel.OldPassword.getId(), strOldpwd);
            // 新密码，重设userinfo信息
            userInfo = userInfo.put(DataModel.UserInfoModel.Password.getId(), strNewpwd);
            String userInfoEncrypt = AppHelper.encyptData(userInfo.toString(),
                    serverKey);

            // The resulting payload has the shape {LogonContext key: {"userInfo": encrypted text,
            // "appserialnumber": serial}}. It is serialised and Base64-encoded before sending.
            Map<String, String> logonContextJson = new HashMap<String, String>();

            logonContextJson.put("userInfo",
                    userInfoEncrypt);

            logonContextJson.put(
                    "appserialnumber",
                    app.getAppSerialNumber());

            JSONObject logonContextJsonOBJ = new JSONObject(logonContextJson);
            Map<String, JSONObject> sendMap = new HashMap<String, JSONObject>();
            sendMap.put(AppConst.RemoteDataMapKeys.LogonContext.getId(),
                    logonContextJsonOBJ);

            JSONObject sendJson = new JSONObject(sendMap);

            String data = sendJson.toString();
            String base64DataString = AppHelper.base64Encode(data);


            // 请求期间等待对话框显示的文字
            String[] connectDialogMsgArray = {
                    getResources().getString(
                            R.string.connect_request),
                    getResources().getString(
                            R.string.connect_getresponse)};

            // The tag is the command id parsed as an int. `didFinishHttpRequest` compares against
            // it to tell which request answered. A non-numeric id would throw here and be reported
            // through the generic catch.
            HttpRequestAsyncTask asyncTask = new HttpRequestAsyncTask(this, connectDialogMsgArray);
            // 设置标记
            asyncTask.setTaskTag(Integer.parseInt(AppConst.RemoteCommands.ChangePassword.getId()));
            // `execute` returns at once. The user info holding the new password is stored in the
            // application straight after, before any reply arrives. This is why the callback
            // restores from preferences on failure and saves to them on success.
            asyncTask.execute(AppConst.RemoteCommands.ChangePassword.getId(),
                    base64DataString);

            // 保存userinfo中的变动,修改密码,确认时需要
            app.setUserInfo(userInfo);
            return;

        } catch (JSONException e) {
            // JSON building errors and any other failure, such as encryption or encoding, show
            // different messages. In both cases no request is started.
            e.printStackTrace();
            AppHelper.showMessage(AccountActivity.this,
                    R.string.alerttitle_error, R.string.error_jsonerror);
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.showMessage(AccountActivity.this,
                    R.string.alerttitle_error, R.string.error_encryptwrong);
        }

    }

    /**
     * 提交解绑申请
     */
    private void disbindApp() {
        // 提交解绑申请，成功，则清空本地Context 实例中的信息

        SPApplication app = (SPApplication) getApplication();

        // Unbinding sends the serial number and a utoken built from the app key, login name and
        // password, rather than encrypted user info. The local context is cleared only when the
        // server reports success.
        try {
            Map<String, String> logonContextJson = new HashMap<String, String>();
            // 设置账户信息中的序列号
            logonContextJson.put(
                    "appserialnumber",
                    app.getAppSerialNumber());

            // 设置utoken
            String utoken = AppHelper.makeUToken(app.getAppKey(),
                    app.getLoginName(), app.getPassword());

            logonContextJson
                    .put("utoken", utoken);

            // 将接口数据包装成json对象
            JSONObject logonContextJsonOBJ = new JSONObject(logonContextJson);
            Map<String, JSONObject> sendMap = new HashMap<String, JSONObject>();
            sendMap.put(AppConst.RemoteDataMapKeys.LogonContext.getId(),
                    logonContextJsonOBJ);

            JSONObject sendJson = new JSONObject(sendMap);

            String data = sendJson.toString();
            String base64DataString = AppHelper.base64Encode(data);


            // 请求期间等待对话框显示的文字
            String[] connectDialogMsgArray = {
                    getResources().getString(
                            R.string.connect_request),
                    getResources().getString(
                            R.string.connect_getresponse)};

            // It is tagged with `DISBINDAPP` so the callback takes the unbind branch.
            HttpRequestAsyncTask asyncTask = new HttpRequestAsyncTask(this, connectDialogMsgArray);
            // 设置标记
            asyncTask.setTaskTag(Integer.parseInt(AppConst.RemoteCommands.DISBINDAPP.getId()));
            asyncTask.execute(AppConst.RemoteCommands.DISBINDAPP.getId(),
                    base64DataString);

        } catch (JSONException e) {
            e.printStackTrace();
            AppHelper.showMessage(AccountActivity.this,
                    R.string.alerttitle_error, R.string.error_jsonerror);
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.showMessage(AccountActivity.this,
                    R.string.alerttitle_error, R.string.error_encryptwrong);
        }
    }

    /**
     * 清空绑定信息
     *
     */
    public void clearBindApp() {
        // 从本地清空用户信息，清空LogonContext 实例中的信息
        ((SPApplication) getApplication()).clearContext();

        // Clearing is local only: no server call is made. The login activity is opened with the
        // account action set as the intent action, whereas `gotoLoginPage` passes it as an extra.
        AppHelper.showMessage(AccountActivity.this, R.string.alerttitle_info, R.string.msg_clearbindsuccess);

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setAction(getResources().getString(R.string.action_account));
        this.startActivity(intent);
    }

    /**
     * 服务返回数据，接受服务请求
     */
    @Override
    public void didFinishHttpRequest(int callBackTaskTag, String result) {
        // 判断返回结果是否有效
        JSONObject appContext = null;
        SPApplication app = (SPApplication) getApplication();
        // A null result means no response, which is handled in the final else branch.
        if (result != null) {
            // A null or empty decode is treated as a failure. A change-password request is rolled
            // back, and the menu is shown again.
            String tempResult = AppHelper.base64Decode(result);
            if (tempResult == null || tempResult.equals("")) {
                AppHelper.showMessage(AccountActivity.this,
                        R.string.alerttitle_error, R.string.error_b64decodewrong);
                // 解码失败
                if (callBackTaskTag == Integer
                        .parseInt(AppConst.RemoteCommands.ChangePassword.getId())) {
                    // 出错后，因为在请求之前已经设置了新密码信息，此处应该进行还原
                    reloadLogonContext();
                }

                this.gobackAccountMainPage();
                return;
            }
            try {
                appContext = new JSONObject(tempResult);
                // The response type selects the handling. "error" shows the server message,
                // "object" is handled per tag, and any other value counts as failure. `getString`
                // throws `JSONException` if a key is missing, which lands in the catch below.
                String responsetType = appContext
                        .getString(AppConst.RemoteDataMapKeys.ResponseType.getId());
                if (responsetType.trim().equals(
                        AppConst.ResponseType.error.getId())) {
                    String errcode = appContext
                            .getString(AppConst.RemoteDataMapKeys.ErrCode.getId());
                    String errmsg = appContext
                            .getString(AppConst.RemoteDataMapKeys.ErrMsg.getId());
                    if (callBackTaskTag == Integer
                            .parseInt(AppConst.RemoteCommands.ChangePassword.getId())) {
                        // 出错后，因为在请求之前已经设置了新密码信息，此处应该进行还原
                        reloadLogonContext();
                    }

                    // An empty `errmsg` falls back to the generic unknown-error text. This error
                    // branch does not call `gobackAccountMainPage`, so the current layout stays on
                    // screen.
                    if (errmsg == null || errmsg.equals("")) {
                        // 弹出警告信息框
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                AccountActivity.this);
                        dialog.setTitle(R.string.alerttitle_error)
                                .setMessage(R.string.error_unknowerror)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setPositiveButton("确定", null).create();
                        dialog.show();
                    } else {
                        // 弹出警告信息框
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                AccountActivity.this);
                        dialog.setTitle(R.string.alerttitle_error)
                                .setMessage(errmsg)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setPositiveButton("确定", null).create();
                        dialog.show();
                    }
                } else if (responsetType.trim().equals(
                        AppConst.ResponseType.object.getId())) {
                    if (callBackTaskTag == Integer
                            .parseInt(AppConst.RemoteCommands.ChangePassword.getId())) {

                        // `optString` returns "" when the key is absent, so the default success
                        // message is shown instead.
                        String rMessage = appContext.optString(AppConst.RemoteDataMapKeys.Message.getId());
                        if (rMessage != null && !rMessage.equals("")) {
                            AppHelper.showMessage(AccountActivity.this, "消息", rMessage);
                        } else {
                            AppHelper.showMessage(AccountActivity.this,
                                    R.string.alerttitle_info, R.string.msg_changepwdsuccess);
                        }

                        // 更新bindcontext中新密码的信息
                        SharedPreferences sharedPreferences = this
                                .getSharedPreferences(
                                        "logonContext",
                                        Context.MODE_PRIVATE);

                        // Saves the application's logon context, which now holds the new password,
                        // to preferences. Later calls to `reloadLogonContext` then restore the new
                        // values rather than the old ones.
                        AppHelper.saveLogonContext(app.getLogonContext(),
                                sharedPreferences, this);

                        // Returning here leaves the change-password layout on screen.
                        return;

                    } else if (callBackTaskTag == Integer
                            .parseInt(AppConst.RemoteCommands.DISBINDAPP.getId())) {
                        // 从本地清空绑定信息
                        app.clearContext();

                        String message = appContext
                                .getString(AppConst.RemoteDataMapKeys.Message
                                        .getId());

                        // 操作成功，提示信息并跳转至登陆界面
                        if (message.equals("")) {
                            AppHelper.showMessage(AccountActivity.this,
                                    R.string.alerttitle_info,
                                    R.string.msg_disbindappsuccess);
                        } else {
                            AppHelper.showMessage(AccountActivity.this, "消息",
                                    message);
                        }
                        gotoLoginPage();
                    } else {
                        // An "object" reply whose tag matches neither known command is treated as
                        // a failed operation.
                        AppHelper.showMessage(this,
                                R.string.alerttitle_error,
                                R.string.error_unknowerror);
                        // 服务返回了客户端不识别的对象，需变更密码不成功，解除绑定不成功
                        this.gobackAccountMainPage();
                    }
                } else {
                    if (callBackTaskTag == Integer
                            .parseInt(AppConst.RemoteCommands.ChangePassword.getId())) {
                        // 出错后，因为在请求之前已经设置了新密码信息，此处应该进行还原
                        reloadLogonContext();
                    }
                    this.gobackAccountMainPage();
                }
            } catch (JSONException e) {
                // This handler covers malformed JSON and missing required keys. For a
                // change-password request, it also undoes the change.
                e.printStackTrace();
                if (callBackTaskTag == Integer
                        .parseInt(AppConst.RemoteCommands.ChangePassword.getId())) {
                    // 出错后，因为在请求之前已经设置了新密码信息，此处应该进行还原
                    reloadLogonContext();
                }
                AppHelper.showMessage(AccountActivity.this,
                        R.string.alerttitle_error, R.string.error_jsonerror);

                this.gobackAccountMainPage();
            }
        } else {
            AppHelper.showMessage(AccountActivity.this,
                    R.string.alerttitle_error, R.string.error_noresponse);
            if (callBackTaskTag == Integer
                    .parseInt(AppConst.RemoteCommands.ChangePassword.getId())) {
                // 出错后，因为在请求之前已经设置了新密码信息，此处应该进行还原
                reloadLogonContext();
            }
            this.gobackAccountMainPage();
        }

    }

    /**
     * 客户端调用远程接口，出错后，将登陆信息还原
     *
     * @return
     */
    private boolean reloadLogonContext() {
        // Rebuilds user info, serial number and app key from the "logonContext" preferences,
        // undoing the credentials that `changePwd` set. It returns false when nothing is stored,
        // the serial is empty, or user info does not parse. Callers in this class ignore the
        // return value.
        Map<String, String> bindContextMap = AppHelper
                .getLogonContextFromShare(this.getSharedPreferences(
                        "logonContext",
                        Context.MODE_PRIVATE));

        if (bindContextMap != null) {
            JSONObject bindContext = new JSONObject(bindContextMap);
            System.out.println("SplashAct Loading,Get LogonContext is:"
                    + "loaded");
            Log.i("SplashAct Loading", "Get LogonContext is:"
                    + "loaded");
            try {
                // 应用对象的应用序列号（唯一标识），用于服务器识别请求的api所需的key加密
                String appSN = "";
                // 获得appcontext对象

                SPApplication app = (SPApplication) getApplication();
                // The serial number decides whether there is a binding to restore. A null or empty
                // serial leaves the application's state untouched.
                appSN = bindContextMap
                        .get("appserialnumber");
                if (appSN != null && !appSN.equals("")) {
                    Log.i("splashAct show:the appSn is ", appSN);
                    // 将用户的登录信息保存到appContext对象中
                    app.setUserInfo(new JSONObject(bindContextMap
                            .get("userInfo")));
                    // 将app序列号保存到appContext对象中
                    app.setAppSerialNumber(appSN);
                    // app对接私钥
                    app.setAppKey(bindContextMap
                            .get("appprivatekey"));

                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;

        } else {
            Log.i("SplashAct Loading", "Get LogonContext is NULL!");
            return false;
        }
    }

    /**
     * Version Check
     */
    private class VersionCheckTast extends ReaderTast {

        /**
         * `doReader` only creates the reader. `doSuccess` shows the update prompt only when
         * `isNew` is true, and does nothing otherwise.
         */
        public VersionCheckTast(Activity context) {
            super(context);
        }

        @Override
        public VersionCheckReader doReader(String[] params) throws Exception {
            VersionCheckReader reader = new VersionCheckReader();
            return reader;
        }

        @Override
        public void doSuccess(final ReaderBase reader) {
            VersionCheckReader r = (VersionCheckReader) reader;
            final Upgrade info = r.getInfo();
            if (r.isNew()) {
                new AlertDialog.Builder(AccountActivity.this, 3).setMessage("发现可更新版本")
                        .setPositiveButton("马上查看", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                UpdateManager
                                        .getUpdateManager(AccountActivity.this, info)
                                        .showNoticeDialog();
                            }
                        }).setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
                    // Leaving this empty means the button only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        }
    }
}
