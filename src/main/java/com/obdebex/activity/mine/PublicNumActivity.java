/*
 * Shows the user's public-account QR code and lets them share it to WeChat. On start, the activity
 * registers with the WeChat API and asks the server for the QR image URL. It downloads that image
 * to a fixed file in the ZMCloud folder, decodes it into qrBitmap and displays it. Only then does
 * it reveal the share button in the header. Sharing builds a webpage message whose thumbnail comes
 * from qrBitmap, so it depends on the download having finished, and the user then chooses between
 * a chat and the timeline.
 */
package com.obdebex.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.utils.network.OKHttpClientManager;
import com.obdebex.utils.weixin.Util;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 关注公众号
 */
public class PublicNumActivity extends BaseActivity {
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    /**
     * Edge length in pixels of the square thumbnail attached to the shared message.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Image URL returned by the server; imagePath is where the download is stored, and qrBitmap is
     * the decoded result that is shown and later shared.
     */
    private String qrcodeURL;
    private ImageView qrImage;
    private String imagePath;
    private Bitmap  qrBitmap;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.navBack).setOnClickListener(this);
        qrImage = (ImageView)findViewById(R.id.id_qrcode_image);

        // Registration must happen before any share, because onClick and sendToWx use api.
        regToWx();
        queryQRCodeTask();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int resId = v.getId();
        switch (resId) {
            case R.id.head_more:
                // Sharing stops with a toast when WeChat is not installed, so sendReq is never
                // called without it.
                if (!api.isWXAppInstalled()) {
                    AppToast.show("未安装微信");
                    return;
                }
                sendToWx();
                break;
            case R.id.navBack:
                finish();
                break;
        }
    }

    private void regToWx() {
        // Creates the API with signature checking on and registers the same app id that is used
        // for requests.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // 将该app注册到微信
        api.registerApp("YOUR_WX_APP_ID");
    }

    private void sendToWx() {
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared link carries the current user's beautid as a query parameter.
        webpage.webpageUrl = "http://m.share.example//initQrcode.do?beautid="
                + AppContext.getContext().getUserVO().beautid;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = AppContext.getContext().getUserVO().beautname + "给您分享公众号，请点击关注";

        // The full QR bitmap is scaled with filtering to 150 by 150 and turned into bytes for the
        // message thumbnail.
        Bitmap bmp = Bitmap.createScaledBitmap(qrBitmap, THUMB_SIZE,
                THUMB_SIZE, true);
        msg.thumbData = Util.bmpToByteArray(bmp, true);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current millis gives each send its own transaction string, for example
        // webpage followed by the timestamp.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        new AlertDialog.Builder(this)
                .setItems(new String[] { "分享到微信会话", "分享到微信朋友圈" }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item index 0 is the chat list entry and index 1 the timeline entry.
                        if (which == 0) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            api.sendReq(req);

                        } else if (which == 1) {
                            // Timeline sharing is sent only when the installed WeChat reports an
                            // API level at or above the threshold below; otherwise the user is
                            // told to update.
                            int wxSdkVersion = api.getWXAppSupportAPI();
                            // 朋友圈分享所需的最低微信 SDK 版本
                            if (wxSdkVersion >= 553779201) {
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                api.sendReq(req);
                            } else {
                                AppToast.show("微信版本4.2以上支持，请更新微信版本");
                            }
                        }

                    }
                })
                .create()
                .show();

    }

    private String buildTransaction(final String type) {
        // A null type yields just the millis value; otherwise the type is used as a prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private void queryQRCodeTask(){
        int URL = BeauticianCommand.GET_QR_CODE;
        String token = AppContext.getContext().getToken();

        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        // The success payload is treated directly as the QR image URL.
        HttpClientBase.postAsyn(this, token, URL, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String data) {
                loading.dismiss();

                qrcodeURL = data;
				/*
				 * 判断sd卡是否存在
				 */
                if (hasSDcard()) {
                    // The image goes under ZMCloud on external storage, and only the last
                    // directory level is created if missing.
                    String dirs = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZMCloud/";
                    File dir = new File(dirs);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // A fixed file name, so each visit overwrites the previous download.
                    imagePath = dirs + "qrcodeImage.jpg";
                    downloadQRCode(qrcodeURL);
                } else {
                    AppToast.show("SD卡不可用,二维码下载失败");
                }
            }

            @Override
            public void doFail(String string) {
                loading.dismiss();
                // Without a QR code the page has nothing to show, so failure shows the server
                // message and closes it.
                AppToast.show(string);
                finish();
            }
        });
    }

    /**
     * 判断SD卡是否存在
     */
    private boolean hasSDcard() {
        // Only the exact MEDIA_MOUNTED state counts as usable.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 下载二维码图片(okhttp)
     */
    private void downloadQRCode(String qrcodeUrl){
        // Errors are ignored, so a failed download leaves the image empty and the share button
        // hidden.
        OKHttpClientManager.downloadAsyn(qrcodeUrl, imagePath, new OKHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {

                try {
                    // The image is read back from the file the download just wrote.
                    FileInputStream fis = new FileInputStream(imagePath);
                    qrBitmap = BitmapFactory.decodeStream(fis);
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                    qrImage.setImageBitmap(qrBitmap);
                    Log.i("MyQRCodeActivity", imagePath);

                    // The share button appears only after qrBitmap is set, which keeps sendToWx
                    // from scaling a missing bitmap.
                    TextView shareTv = (TextView)findViewById(R.id.head_more);
                    shareTv.setVisibility(View.VISIBLE);
                    shareTv.setText("分享");
                    shareTv.setOnClickListener(PublicNumActivity.this);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
