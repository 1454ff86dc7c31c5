/*
 * Lets the user replace their head image, either picked from the gallery or taken with the camera,
 * and then uploads it. gallery() or camera() first gets permissions through Acp and sets the
 * static photoNAME. onActivityResult then sends the image to the system crop activity, which
 * writes its output to the external-storage file named by photoNAME. When the crop returns, that
 * file is decoded and passed to saveFile, which re-encodes it into the ZMCloud folder and uploads
 * it. On success the local copy is deleted and the head is reloaded. photoNAME is also written to
 * the saved-instance bundle so the result handlers can rebuild the same path after the activity is
 * recreated.
 */
package com.obdebex.activity.mine;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdebex.R;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.UploadHeadImgReader;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.view.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改头像.
 */
public class ModifyHeadActivity extends BaseActivity {
    /**
     * Request codes that let onActivityResult tell the gallery, camera and crop results apart.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    /* 请求识别码 */
    private final int SDK_PERMISSION_REQUEST = 127;

    private String permissionInfo;
    /* 临时文件路径 */
    private File				tempFile;
    /**
     * Output Uri handed to the crop activity; it points at the same external-storage path that the
     * PHOTO_REQUEST_CUT branch later decodes.
     */
    private Uri                uriTempFile;
    /* 头像名称 */
    private static String photoNAME;

    private Bitmap bitmap;

    private UserInfoVO userInfo;

    private CircleImageView headImage;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The camera or crop activity may be in front long enough for this activity, or its
        // process, to be recreated; restoring the name keeps the result handlers building the same
        // file path.
        if (savedInstanceState != null && savedInstanceState.containsKey("photoNAME")) {
            photoNAME = savedInstanceState.getString("photoNAME");
        }

        // beautid from this user object builds the head URL here and again after a successful
        // upload.
        userInfo = AppContext.getContext().getUserVO();
        findViewById(R.id.navBack).setOnClickListener(this);
        TextView title = (TextView)findViewById(R.id.head_title);
        title.setText("个人信息");

        headImage = (CircleImageView)findViewById(R.id.id_info_head);
        headImage.setOnClickListener(this);
        // RGB_565 uses two bytes per pixel instead of four, and the default head drawable covers
        // both an empty URL and a failed load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.my_head)
                .showImageOnFail(R.drawable.my_head)
                .build();
        // The timestamp query makes each URL distinct, so the image loader fetches the current
        // head instead of reusing an older cached copy.
        ImageLoader.getInstance().displayImage(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?ramdom=" + System.currentTimeMillis(), headImage, options);
        findViewById(R.id.id_choose_from_album).setOnClickListener(this);
        findViewById(R.id.id_take_photos).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in init so a pending camera or crop result still finds its file.
        outState.putString("photoNAME", photoNAME);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_head;
    }

    @TargetApi(23)
    private void getPersimmions() {
        // Gathers the permissions that are not yet granted and requests them in one batch under
        // code 127; it does nothing below Android 6.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            if (addPermission(permissions, Manifest.permission.CAMERA)) {
                permissionInfo += "Manifest.permission.CAMERA Deny \n";
            }
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }
    /**
     * Returns true without touching the list when the permission is already granted or a rationale
     * should be shown; otherwise adds it for the batch request and returns false.
     */
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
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

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            // Tapping the head opens HeadImageActivity rather than changing the image.
            case R.id.id_info_head:
                Intent personHead = new Intent(this, HeadImageActivity.class);
                startActivity(personHead);
                break;
            case R.id.id_choose_from_album://打开本地图册作为头像
                gallery();
                break;
            case R.id.id_take_photos://调用照相机获取图片作为头像
                camera();
                break;
        }
    }

    /**
     * A gallery result is skipped when it carries no data, and camera and crop results are used
     * only when resultCode is RESULT_OK; they then use the file named by photoNAME.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {//从相册返回的数据
                if (hasSdcard()) {
                    // The picked image's Uri goes straight to crop, and the cropped output is
                    // written to the photoNAME file chosen in gallery().
                    crop(data.getData());//剪切图片
                } else {
                    Toast.makeText(ModifyHeadActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
            if (hasSdcard()) {
                try {
                    // camera() told the camera app to write the full photo to this same path, so
                    // the name is rebuilt from photoNAME rather than read from the result Intent.
                    tempFile = new File( Environment.getExternalStorageDirectory(), photoNAME);
                    crop(Uri.fromFile(tempFile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(ModifyHeadActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
            try {
                // The crop activity wrote its output to the photoNAME file; if decoding yields
                // null, saveFile throws, and that error is only printed.
                bitmap = BitmapFactory.decodeFile(new File( Environment.getExternalStorageDirectory(), photoNAME ).getAbsolutePath());
                saveFile(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 剪切图片
     */
    private void crop(Uri uri) {
        // Requests a square 1:1 crop scaled to 500 by 500, encoded as JPEG.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        /* 开启剪切功能 */
        intent.putExtra("crop", "true");
        // 设置剪切下来的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 设置比例后打出来的图片大小
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        /* 设置输出格式 */
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);// 不戴人脸识别
        // With return-data false the cropped image is not carried back in the result Intent, so
        // the PHOTO_REQUEST_CUT branch reads it from the output file instead.
        intent.putExtra("return-data", false);
        // For a camera photo this is the same file as the source, so the crop overwrites the
        // original capture.
        uriTempFile = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoNAME));
        intent.putExtra("output", uriTempFile);
        /* 开适图片剪切程序 */
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 从相册选择
     */
    public void gallery() {

        // Only READ_EXTERNAL_STORAGE is requested for the picker; on denial nothing happens and no
        // picker opens.
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE).build(), new AcpListener() {
            @Override
            public void onGranted() {

                try {
                    // The name must be set before the picker opens because both the crop output
                    // and the later decode use it, for example mgc_ followed by the current millis
                    // and .jpg.
                    photoNAME = "mgc_" + System.currentTimeMillis() + ".jpg";
                    // 激活系统图库，选择一张图片
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                } catch (Exception e) {

                }

            }

            @Override
            public void onDenied(List<String> permissions) {

            }

        });

    }

    /**
     * 从相机获取
     */
    public void camera() {

        // Both storage write and camera permissions are needed, since the photo is written to
        // external storage.
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).build(), new AcpListener() {
            @Override
            public void onGranted() {


                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without mounted storage, no EXTRA_OUTPUT is set and photoNAME keeps its old
                // value; the camera result branch then shows the no-storage toast if storage is
                // still unmounted.
                if (hasSdcard()) {
                    photoNAME = "mgc_" + System.currentTimeMillis()
                            + ".jpeg";

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(new File( Environment.getExternalStorageDirectory(), photoNAME)));
                }
                startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

            }

            @Override
            public void onDenied(List<String> permissions) {

            }

        });


    }

    /**
     * 判断SD卡是否存在
     */
    private boolean hasSdcard() {
        // Counts as available only when the state is exactly MEDIA_MOUNTED, so read-only or
        // removed storage returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * 保存方法
     */
    public void saveFile(Bitmap bm) throws Exception {
        // mkdir creates only the final ZMCloud level under the external storage root.
        String path = Environment.getExternalStorageDirectory()+"/ZMCloud/";
        File dirs = new File(path);
        if (!dirs.exists()) {
            dirs.mkdir();
        }
        // A null bitmap raises an exception that onActivityResult catches and prints, so no upload
        // starts.
        if (bm == null) {
            throw new Exception("bitmap is null");
        }
        // The file keeps the photoNAME, so the cropped image is re-encoded at JPEG quality 100
        // into ZMCloud before upload.
        final File myCaptureFile = new File(path + photoNAME);
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();
        // Only the success callback is handled: it shows a toast, deletes the uploaded local copy
        // and reloads the head with a fresh cache-busting URL.
        UploadHeadImgReader headImgReader = new UploadHeadImgReader(new UploadHeadImgReader.UploadSuccessListen() {

            @Override
            public void onSuccess() {

                AppToast.show("上传头像成功");
                if (myCaptureFile.exists() && myCaptureFile.isFile()) {
                    myCaptureFile.delete();
                }
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageForEmptyUri(R.drawable.my_head)
                        .showImageOnFail(R.drawable.my_head)
                        .build();
                ImageLoader.getInstance().displayImage(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?ramdom=" + System.currentTimeMillis(), headImage, options);
            }
        });
        // Uploads the saved file under the SAVE_HEADIAMGE command; the callback above runs when
        // the upload reports success.
        headImgReader.uploadBeautPhoto(this, myCaptureFile, BeauticianCommand.SAVE_HEADIAMGE );

    }
}
