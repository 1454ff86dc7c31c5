/*
 * Shows the signed-in user's attendance for today and lets them record a start-of-work or
 * end-of-work sign-in by photo, request leave, or sign in by scanning a QR code. onCreateView
 * inflates the layout and init wires the buttons, loads the avatar and date, binds the list
 * adapter and fetches today's records. The photo path runs signinForPhoto (stores signType, asks
 * for permissions, opens the camera), then onActivityResult (compresses the photo with Luban),
 * then photoSignTask (uploads it). The QR path runs startQrCode, then onActivityResult, then
 * execAsynQueryInfoTask. Every successful sign-in, and every leave or map screen that returns 305,
 * ends by calling execAsynQueryTypeTask to reload the list.
 */
package com.obdebex.fragment.sign;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdebex.R;
import com.obdebex.activity.job.sign.LeaveInfoActivity;
import com.obdebex.activity.job.sign.SigninGdMapActivity;
import com.obdebex.activity.job.sign.SigninHistoryActivity;
import com.obdebex.activity.job.sign.SigninMapActivity;
import com.obdebex.activity.today.FileImageActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.DateUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.CircleImageView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.MessageVO;
import com.obdebex.vo.signin.SigninTodayInfoVO;
import com.obdebex.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

public class MySigninFragment extends Fragment implements View.OnClickListener {
    /**
     * Key of the Intent extra that carries the sign-in type to the map screens; the three values
     * below are the types sent to the server, and the adapter uses the same numbers as indexes 0,
     * 1 and 2 of its icon arrays.
     */
    public static final String SIGNIN_TYPE = "type";
    public static final String SIGNIN_IN = "0";
    public static final String SIGNIN_OUT = "1";
    public static final String SIGNIN_LEAVE = "2";

    private View mView;
    private ListView mListView;
    /**
     * The adapter holds this same list object, so refreshes clear and refill it in place instead
     * of replacing it.
     */
    private List<SigninTodayInfoVO> mList = new ArrayList<SigninTodayInfoVO>();
    private MyAdapter mAdapter;
    /**
     * Type of the pending photo sign-in; set before the camera opens and read again when the
     * upload is built and when its success toast is chosen.
     */
    private String signType;
    private TextView stateText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mysign, container, false);
        init();
        return mView;
    }

    private void init() {
        mView.findViewById(R.id.history).setOnClickListener(this);
        mView.findViewById(R.id.id_signin_in).setOnClickListener(this);
        mView.findViewById(R.id.id_signin_out).setOnClickListener(this);
        mView.findViewById(R.id.id_signin_qrcode).setOnClickListener(this);
        mView.findViewById(R.id.id_signin_leave).setOnClickListener(this);

        stateText = (TextView) mView.findViewById(R.id.id_signin_state);
        UserInfoVO userInfoVO = AppContext.getContext().getUserVO();

        CircleImageView im = (CircleImageView) mView.findViewById(R.id.id_signin_head);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.my_head) // resource or  drawable
                .showImageOnFail(R.drawable.my_head) // resource or drawable
                .build();

        // Appending the current time makes the URL different on every call, so the disk cache
        // never returns an older head image for this user.
        ImageLoader.getInstance().displayImage(AppUtil.getBeautyHeadImgUrl(userInfoVO.beautid)+"?"+System.currentTimeMillis(), im, options);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Date d = calendar.getTime();
        TextView today = (TextView) mView.findViewById(R.id.id_signin_today);
        // The pattern gives year, month and day with Chinese unit characters; the weekday from
        // DateUtil is then added in parentheses.
        String todayStr = DateFormat.format("yyyy年MM月dd日", d).toString();

        today.setText(todayStr + "(" + DateUtil.getWeekStr(d) + ")");

        mListView = (ListView) mView.findViewById(R.id.id_signin_listView);
        mAdapter = new MyAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);

        // First load of today's records; the method also shows a blocking wait dialog while the
        // request runs.
        this.execAsynQueryTypeTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_signin_in:
                this.signinForPhoto(SIGNIN_IN);
                break;
            case R.id.id_signin_out:
                this.signinForPhoto(SIGNIN_OUT);
                break;
            case R.id.id_signin_leave:
                // Uses request code 304, the same code the map screens use; onActivityResult
                // reloads the list only when that screen returns result code 305.
                startActivityForResult(new Intent(getActivity(), LeaveInfoActivity.class), 304);
                break;
            case R.id.id_signin_qrcode:
                this.startQrCode();
                break;
            case R.id.history:
                startActivity(new Intent(getActivity(), SigninHistoryActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the map sign-in screen with the chosen type under request code 304, so a 305 result
     * triggers a reload.
     */
    private void signinForBaiduMap(String type) {
        Intent intent = new Intent(getActivity(), SigninMapActivity.class);
        intent.putExtra(SIGNIN_TYPE, type);
        startActivityForResult(intent, 304);
    }

    private void signinForGdMap(String type) {
        Intent intent = new Intent(getActivity(), SigninGdMapActivity.class);
        intent.putExtra(SIGNIN_TYPE, type);
        startActivityForResult(intent, 304);
    }

    // 拍照签到
    private void signinForPhoto(String type) {
        // Stored on the fragment because the upload runs later, from the camera result, and needs
        // to know which type was requested.
        signType=type;
        //存储空间权限/电话权限/相机权限
        Acp.getInstance(getActivity()).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        // This action string is the value of MediaStore.ACTION_IMAGE_CAPTURE.
                        Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
                        //判断SD卡是否可用，SD卡用以临时保存拍照获取到的图片
                        if (hasSdcard()) {
                            // The file name includes the current time, so each capture gets a new
                            // file. It is kept in a static field so onActivityResult can rebuild
                            // the same path after the camera returns.
                            photoName = "mgc_" + System.currentTimeMillis() + ".jpeg";
                            intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoName)));
                        }
                        // The camera-facing extra is only a hint, and camera apps are free to
                        // ignore it.
                        intent2.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        startActivityForResult(intent2, PHOTO_REQUEST_CAMERA);
                    }

                    // When any permission is refused, no camera is opened and signType keeps the
                    // value set above.
                    @Override
                    public void onDenied(List<String> permissions) {
                    }
                });
    }

    private static final int PHOTO_REQUEST_CAMERA = 1;

    private void startQrCode() {
        // Checks only the camera permission; scanning needs nothing else here.
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            // Request code 11003 is handled in onRequestPermissionsResult, which calls this method
            // again once the permission is granted.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 11003);
        } else {
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 11002);
        }
    }

    /**
     * Posts QUERY_SIGNIN_TODAY, parses the reply as a JSON array of SigninTodayInfoVO and redraws
     * the list and the status line. Failures only close the wait dialog.
     */
    private void execAsynQueryTypeTask() {
        String token = AppContext.getContext().getToken();
        final WaitDialog loading = DialogHelper.getWaitDialog(getActivity(), "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_SIGNIN_TODAY, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                TypeToken<List<SigninTodayInfoVO>> typeToken = new TypeToken<List<SigninTodayInfoVO>>() {
                };
                List<SigninTodayInfoVO> list = new Gson().fromJson(result, typeToken.getType());
                // A null or empty list counts as no sign-in today and takes the else branch below.
                if (list != null && list.size() != 0) {
                    if (mList != null && mList.size() != 0) mList.clear();
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    if(list.size()==1){
                        // Both branches show the totaltime of the first record followed by the
                        // unit for hours, so the first record in the reply decides the status
                        // text.
                        stateText.setText(list.get(0).totaltime + "小时");
                    }else if(list.size()>1){
                        stateText.setText(list.get(0).totaltime + "小时");
                    }


                    Drawable drawable= getResources().getDrawable(R.drawable.sign_time);
                    //必须设置图片大小，否则不显示
                    drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    // Puts the clock icon on the left of the status text; its bounds were set just
                    // above.
                    stateText.setCompoundDrawables(drawable, null, null, null);

                    TextView nodata=(TextView)mView.findViewById(R.id.id_signin_nodata);
                    nodata.setText("");

                } else {
                    stateText.setText("没签到");
                    TextView nodata=(TextView)mView.findViewById(R.id.id_signin_nodata);
                    nodata.setText("亲爱的您今天还没有签到哦~");
                }
            }

            @Override
            public void doFail(String error) {
                loading.dismiss();
            }
        });
    }


    /**
     * Static, so the name of the last capture outlives this fragment instance while the process
     * lives.
     */
    private static String photoName;

    /**
     * 判断SD卡是否可用
     *
     * @return 可用返回true，不可用返回false
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = null;
        // resultCode is not checked here. A cancelled capture is filtered out by the exists and
        // length checks, because the camera then writes no file or an empty one.
        if (requestCode == PHOTO_REQUEST_CAMERA) {  //调用Camera返回后
            if (hasSdcard()) { //有SD卡
                file = new File(Environment.getExternalStorageDirectory(), photoName);
                if (file != null && file.exists() && file.length() > 0) {
                    // Compresses the photo into the app's private files directory, then uploads
                    // the compressed copy. If compression fails, the user sees a sign-in failure
                    // toast and nothing is sent.
                    Luban.compress(file, AppContext.getContext().getFilesDir())
                            .putGear(1)
                            .launch(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    photoSignTask(file, true);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    AppToast.show("签到失败");

                                }
                            });
                }
            } else {
                Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        }

        // 304 is shared by the leave screen and the map screens; each returns 305 after it has
        // saved something, so the list is reloaded.
        if (requestCode == 304 && resultCode == 305) {   //选择了地点/申请请假后的返回数据
            this.execAsynQueryTypeTask();
        }
        // The scanner returns its decoded text in the "qr_scan_result" extra.
        if (requestCode == 11002 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("qr_scan_result");

            this.execAsynQueryInfoTask(scanResult);
        }
    }

    /**
     * Uploads the file as the multipart field "file", with the stored signType as the "type"
     * parameter. When isSign is true, sign.png under ZMSign on external storage is deleted after
     * the request, whether it succeeds or fails.
     */
    private void photoSignTask(File file,final boolean isSign) {
        final WaitDialog loading = DialogHelper.getWaitDialog(getActivity(), "签到中...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", signType);

        String token = AppContext.getContext().getToken();
        HttpClientBase.postFileAsyn(getActivity(), token, BeauticianCommand.PHOTO_SIGNIN, params, "file", file, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                // Any type other than SIGNIN_IN gets the end-of-work message, so this toast only
                // tells the two photo types apart.
                if(signType.equals(SIGNIN_IN)){
                    AppToast.show("上班签到成功！");
                }else{
                    AppToast.show("下班签到成功！");
                }

                if(isSign){
                    File sign = new File(Environment.getExternalStorageDirectory().getPath() + "/ZMSign", "sign.png");
                    if (sign != null && sign.exists()) sign.delete();
                }

                // Reloads today's records so the new sign-in appears in the list.
                MySigninFragment.this.execAsynQueryTypeTask();
            }

            @Override
            public void doFail(String error) {
                loading.dismiss();
                if (error.equals("Read timed out")) {
                    AppToast.show("");
                }

                if(isSign){
                    File sign = new File(Environment.getExternalStorageDirectory().getPath() + "/ZMSign", "sign.png");
                    if (sign != null && sign.exists()) sign.delete();
                }
            }
        });

    }

    /**
     * Only text that, once trimmed, is longer than six characters and starts with "#SIGN#" is
     * accepted. Anything else shows the invalid-QR toast and sends nothing.
     */
    private void execAsynQueryInfoTask(String info) {
        if (info != null && !info.trim().equals("") && info.trim().length() > 6 && info.trim().startsWith("#SIGN#")) {
            Map<String, Object> params = new HashMap<String, Object>();
            // Skips seven characters: the six of "#SIGN#" and one separator after them. For
            // example, "#SIGN#?type=0&timeStamp=99&ip=abc" leaves "type=0&timeStamp=99&ip=abc".
            String str = info.trim().substring(7);
            // Each "&" part is split on "=" and only the text before the second "=" is kept, so
            // "a=b=c" yields the value "b". Unknown keys are ignored.
            String[] array = str.split("&");
            for (int i = 0; i < array.length; i++) {
                String singel = array[i];
                String[] childs = singel.split("=");
                if (childs != null && childs[0] != null) {
                    if (childs[0].equals("type")) {       //签到类型
                        if (childs.length > 1 && childs[1] != null) params.put("type", childs[1]);
                    } else if (childs[0].equals("timeStamp")) { //日期
                        // A timeStamp key with no value is still sent, as an empty value, while
                        // type and ip are sent only when they have a value.
                        if (childs.length > 1 && childs[1] != null) params.put("timeStamp", childs[1]);
                        else params.put("timeStamp", "");
                    } else if (childs[0].equals("ip")) {  //地点
                        if (childs.length > 1 && childs[1] != null) {
                            // The single ip value is sent under all three server keys: site,
                            // address and coordinate.
                            params.put("site", childs[1]);
                            params.put("address", childs[1]);
                            params.put("coordinate", childs[1]);
                        }
                    }
                }
            }
            String token = AppContext.getContext().getToken();
            final WaitDialog loading = DialogHelper.getWaitDialog(getActivity(), "正在处理...");
            loading.setCanceledOnTouchOutside(false);
            loading.show();

            // Posts the parsed parameters to SAVE_SIGNIN. On success it shows the server's
            // message, or a default text when the reply is null, and then reloads the list.
            HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.SAVE_SIGNIN, params, new HttpClientBase.ResultCallback() {
                @Override
                public void doSuccess(String result) {
                    loading.dismiss();
                    if (result != null) {
                        TypeToken<MessageVO> typeToken = new TypeToken<MessageVO>() {
                        };
                        MessageVO vo = new Gson().fromJson(result, typeToken.getType());
                        AppToast.show(vo.message);
                    } else {
                        AppToast.show("签到成功");
                    }
                    MySigninFragment.this.execAsynQueryTypeTask();
                }

                @Override
                public void doFail(String error) {
                    loading.dismiss();
                }
            });
        } else {
            AppToast.show("无效二维码");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11003:
                // When the permission was granted, calling startQrCode again passes its check and
                // opens the scanner directly.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.startQrCode();
                } else {
                    Toast.makeText(getActivity(), "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds one row per record: the row's icon and background are chosen by using vo.type as an
     * index, so type 0 is in, 1 is out and 2 is leave. Leave rows reuse the sign-out background.
     */
    private class MyAdapter extends SimpleBaseAdapter<SigninTodayInfoVO> {
        //上班签到/下班签到/请假记录
        private int[] imageIds = new int[]{R.drawable.sign_in_ic, R.drawable.sign_out_ic, R.drawable.sign_leave_ic};
        private int[] bgIds = new int[]{R.drawable.sign_in_bg, R.drawable.sign_out_bg, R.drawable.sign_out_bg};

        public MyAdapter(Context context, List<SigninTodayInfoVO> dataList) {
            super(context, dataList);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_signin_today;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final SigninTodayInfoVO vo = (SigninTodayInfoVO) getItem(position);
            TextView time = (TextView) holder.getView(R.id.id_signin_today_time);
            TextView site = (TextView) holder.getView(R.id.id_signin_today_site);
            TextView address = (TextView) holder.getView(R.id.id_signin_today_address);
            ImageView im = (ImageView) holder.getView(R.id.id_signin_today_typeimg);
            LinearLayout linear = (LinearLayout) holder.getView(R.id.id_signin_today_bg);
            time.setText(vo.time);
            site.setText(vo.site);
            address.setText(vo.address);
            // vo.type must be 0, 1 or 2, because the arrays have three entries and any other value
            // is outside their bounds.
            im.setImageResource(imageIds[vo.type]);
            linear.setBackgroundResource(bgIds[vo.type]);
            // The listener is set again on every bind because recycled row views would otherwise
            // still open the image of the record they showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with no image URL do nothing when tapped; otherwise the photo opens in
                    // FileImageActivity with a fade transition.
                    if (vo.url != null && !vo.url.equals("")) {
                        Intent intent = new Intent(getActivity(), FileImageActivity.class);
                        intent.putExtra("url", vo.url);
                        intent.putExtra("req", "3");
                        startActivity(intent);
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });
            return convertView;
        }
    }

}
