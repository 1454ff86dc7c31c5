/*
 * Shows one customer's detail screen: it loads the customer record from the server, then builds
 * five tab pages and a contextual action bar from it. The activity also lets the user call the
 * customer, book an appointment, send an invitation message, open the purchase list, or replace
 * the customer's head photo. The photo flow chains permission request, gallery or camera, system
 * crop, local JPEG save and upload, with the shared static photoNAME carrying the file name across
 * those separate activity results. Most views only get click listeners once the query succeeds, so
 * actions that read vo cannot run before it is set.
 */
package com.obdebex.activity.custom;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.AppointActivity;
import com.obdebex.activity.today.birthday.BirthdayMessageActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.DateUtil;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.UploadHeadImgReader;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.custom.AccountFragment;
import com.obdebex.fragment.custom.BaseInfoFragment;
import com.obdebex.fragment.custom.CardListFragment;
import com.obdebex.fragment.custom.FilesFragment;
import com.obdebex.fragment.custom.InviteFragment;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 客户详情信息
 */
public class CustomDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static and saved in onSaveInstanceState, so the name chosen before launching the camera or
     * gallery survives if this activity is recreated while the other app is in front.
     */
    private static  String photoNAME ;  // 照片的名称
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍摄照片
    private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
    private static final int PHOTO_REQUEST_CUT = 3;// 剪切
    /**
     * Request code used only by getPersimmions when it batches permission requests.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    private String permissionInfo;
    /**
     * Null until execAsynQueryInfoTask succeeds; onClick reads it, which is safe because those
     * listeners are attached in updateView after it is assigned.
     */
    private CustomBaseInfoVO vo;// 基本信息
    private String custid;// 客户id
    private UserInfoVO userInfo;// 登录用户
    /**
     * Page order here must match the tab indices 0 to 4 set up in updateView.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private ImageView headImage; // 头像
    private Bitmap bitmap;
    private File tempFile;
    /**
     * Parallel lists filled by setTab in call order, so index i in each refers to tab i; changeTab
     * relies on this.
     */
    private List<TextView> texts = new ArrayList<TextView>();
    private List<View> lines = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_detail);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Restores the pending photo file name after process or configuration recreation so the
        // camera result handler can find the captured file.
        if (savedInstanceState != null && savedInstanceState.containsKey("photoNAME")) {
            photoNAME = savedInstanceState.getString("photoNAME");
        }
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoNAME", photoNAME);
    }

    /**
     * Sets up what does not depend on server data, then starts the query whose success callback
     * builds the rest of the screen.
     */
    private void init() {
        custid = getIntent().getStringExtra("custid");
        userInfo = AppContext.getContext().getUserVO();
        findViewById(R.id.navBack).setOnClickListener(this);
        // The same role rules are reapplied by changeTab on every tab switch, so this only covers
        // the moment before the first tab is selected.
        if (AppUtil.isMaster()) {
            findViewById(R.id.id_custom_appoint).setVisibility(View.GONE);
        }
        if (AppUtil.isBeauty() || AppUtil.isConsultant()) {

            if (!AppUtil.isShowPhone()) {
                findViewById(R.id.id_custom_phone).setVisibility(View.GONE);
            }

        }
        execAsynQueryInfoTask();
    }

    /**
     * Runs once per successful query, and it appends to fragmentList, texts and lines, so calling
     * it twice would double those lists.
     */
    protected void updateView(CustomBaseInfoVO vo) {
        findViewById(R.id.id_custom_appoint).setOnClickListener(this);
        findViewById(R.id.id_custom_contact).setOnClickListener(this);
        findViewById(R.id.id_custom_phone).setOnClickListener(this);
        findViewById(R.id.id_custom_buylist).setOnClickListener(this);
        headImage = (ImageView) findViewById(R.id.id_custom_head);
        headImage.setOnClickListener(this);
        String url = AppUtil.getCustomHeadImgUrl(custid, vo.headimg);
        // The timestamp query parameter makes every load a distinct URL, so a cached copy of an
        // older head image is not reused.
        Picasso.with(this).load(url + "?ramdom=" + System.currentTimeMillis())
                .error(R.drawable.my_head)
                .placeholder(R.drawable.my_head).into(headImage);
        ((TextView) findViewById(R.id.id_custom_name)).setText(vo.name);

        // 传递参数
        Bundle bundle = new Bundle();

        Fragment accountFragment = new AccountFragment();
        bundle.putSerializable("vo", vo);
        bundle.putString("custid", custid);
        accountFragment.setArguments(bundle);

        Fragment baseInfoFragment = new BaseInfoFragment();
        baseInfoFragment.setArguments(bundle);


        Fragment cardListFragment = new CardListFragment();

        cardListFragment.setArguments(bundle);

        Fragment filesFragment = new FilesFragment();
        filesFragment.setArguments(bundle);

        Fragment inviteFragment = new InviteFragment();
        inviteFragment.setArguments(bundle);

        fragmentList.add(baseInfoFragment);
        fragmentList.add(accountFragment);
        fragmentList.add(cardListFragment);
        fragmentList.add(filesFragment);
        fragmentList.add(inviteFragment);
        mViewPager = (ViewPager) findViewById(R.id.id_custom_viewPager);
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };
        mViewPager.setAdapter(mAdapter);
        // With five pages, a limit of 5 keeps every page alive instead of destroying and
        // recreating fragments when swiping away.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // changeTab also calls setCurrentItem; asking for the page already shown does not
                // fire another selection, so this does not loop.
                changeTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setTab(findViewById(R.id.id_custom_tab_item0), "基本信息", 0);
        setTab(findViewById(R.id.id_custom_tab_item1), "账户信息", 1);
        setTab(findViewById(R.id.id_custom_tab_item2), "卡项列表", 2);
        setTab(findViewById(R.id.id_custom_tab_item3), "护理记录", 3);
        setTab(findViewById(R.id.id_custom_tab_item4), "邀约回访", 4);
        // Must come after the five setTab calls, since changeTab indexes texts and lines.
        changeTab(0);
    }

    /**
     * Wires the tab header to its page index and records its text and underline so changeTab can
     * restyle them by index.
     */
    public void setTab(View tabView, String title, final int num) {
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(num);
            }
        });
        TextView text = (TextView) tabView.findViewById(R.id.id_tab_text);
        text.setText(title);
        View line = tabView.findViewById(R.id.id_tab_line);
        texts.add(text);
        lines.add(line);
    }

    /**
     * Resets every tab to gray with no underline, highlights tab i, swaps the action buttons for
     * that page, then moves the pager. For example i = 2 shows only the purchase-list button, i =
     * 4 only the contact button, and i = 0, 1 or 3 show the appoint button unless the user is a
     * master, plus the phone button unless the user is beauty or consultant without show-phone
     * rights.
     */
    private void changeTab(int i) {
        for (TextView t : texts) {
            t.setTextColor(getResources().getColor(R.color.darkgray));
        }
        for (View l : lines) {
            l.setVisibility(View.INVISIBLE);
        }
        texts.get(i).setTextColor(getResources().getColor(R.color.text_pink_color));
        lines.get(i).setVisibility(View.VISIBLE);
        if (i == 0 || i == 1) {
            findViewById(R.id.id_custom_buylist).setVisibility(View.GONE);
            findViewById(R.id.id_custom_appoint).setVisibility(AppUtil.isMaster() ? View.GONE : View.VISIBLE);
            findViewById(R.id.id_custom_contact).setVisibility(View.GONE);
            findViewById(R.id.id_custom_phone).setVisibility((AppUtil.isBeauty() || AppUtil.isConsultant()) && !AppUtil.isShowPhone() ? View.GONE : View.VISIBLE);
        } else if (i == 2) {
            findViewById(R.id.id_custom_buylist).setVisibility(View.VISIBLE);
            findViewById(R.id.id_custom_appoint).setVisibility(View.GONE);
            findViewById(R.id.id_custom_contact).setVisibility(View.GONE);
            findViewById(R.id.id_custom_phone).setVisibility(View.GONE);
        } else if (i == 3) {
            findViewById(R.id.id_custom_buylist).setVisibility(View.GONE);
            findViewById(R.id.id_custom_appoint).setVisibility(AppUtil.isMaster() ? View.GONE : View.VISIBLE);
            findViewById(R.id.id_custom_contact).setVisibility(View.GONE);
            findViewById(R.id.id_custom_phone).setVisibility((AppUtil.isBeauty() || AppUtil.isConsultant()) && !AppUtil.isShowPhone() ? View.GONE : View.VISIBLE);
        } else if (i == 4) {
            findViewById(R.id.id_custom_buylist).setVisibility(View.GONE);
            findViewById(R.id.id_custom_appoint).setVisibility(View.GONE);
            findViewById(R.id.id_custom_contact).setVisibility(View.VISIBLE);
            findViewById(R.id.id_custom_phone).setVisibility(View.GONE);
        }
        mViewPager.setCurrentItem(i);
    }

    /**
     * Each case except navBack reads vo; those views only receive this listener in updateView,
     * after vo is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_custom_appoint:
                Intent intent = new Intent(CustomDetailActivity.this,AppointActivity.class);
                intent.putExtra("name", vo.name);
                intent.putExtra("mobile", vo.mobile);
                intent.putExtra("custid", vo.custid);
                startActivity(intent);
                break;
            case R.id.id_custom_contact:
                intent = new Intent(CustomDetailActivity.this, BirthdayMessageActivity.class);
                intent.putExtra("sendtime", DateUtil.formatDate(DateUtil.getCurrentDate(), "yyyy-MM-dd"));
                intent.putExtra("cid", vo.custid);
                // Passed as a string here while cid above carries the raw value of the same field.
                intent.putExtra("custid", "" + vo.custid);
                intent.putExtra("title", "邀约回访");
                intent.putExtra("mobile", vo.mobile);
                startActivity(intent);
                break;
            case R.id.id_custom_buylist:
                intent = new Intent(CustomDetailActivity.this, CustomGoodsActivity.class);
                intent.putExtra("custid", String.valueOf(vo.custid));
                // String.valueOf turns a null name into the text "null" rather than failing.
                intent.putExtra("name", String.valueOf(vo.name));
                startActivity(intent);
                break;
            case R.id.id_custom_head:
                imageChooseItem(new CharSequence[]{"手机相册", "手机拍照"});
                break;
            case R.id.id_custom_phone:
                // A blank number shows an info dialog; otherwise permissions are requested first
                // and the call is placed only if all are granted, with no feedback when denied.
                if (StringUtil.isBlank(vo.mobile)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示").setMessage("没有客户的联系号码！").setPositiveButton("知道了", null)
                            .create().show();
                } else {
                    Acp.getInstance(this).request(new AcpOptions.Builder()
                                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_PHONE_STATE,
                                            Manifest.permission.CALL_PHONE).build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    // ACTION_CALL dials directly without showing the dialer, which
                                    // is why CALL_PHONE must be granted first.
                                    Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + vo.mobile));
                                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    CustomDetailActivity.this.startActivity(dialIntent);
                                }

                                @Override
                                public void onDenied(List<String> permissions) {

                                }
                            });
                }
                break

                    ;
        }
    }

    /**
     * The chosen row index maps to the order of items passed in: 0 opens the gallery, 1 the
     * camera.
     */
    private void imageChooseItem(CharSequence[] items) {
        AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("更新头像")
                .setIcon(android.R.drawable.ic_menu_gallery)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // 手机相册
                        if (item == 0) {
                            gallery();
                        }// 手机拍照
                        else if (item == 1) {
                            camera();
                        }
                    }
                })
                .create();
        imageDialog.show();
    }

    public void gallery() {
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        try {
                            // The name is picked now and used later by saveFile as the file name
                            // for the cropped image.
                            CustomDetailActivity.photoNAME = "mgc_" + System.currentTimeMillis() + ".jpg";
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {

                    }
                });


    }

    public void camera() {
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.CAMERA).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Without mounted external storage no output file is set and photoNAME
                        // keeps whatever value it already had.
                        if (hasSdcard()) {
                            // The camera writes its full-size picture to this file in the external
                            // storage root; onActivityResult rebuilds the same path from
                            // photoNAME.
                            CustomDetailActivity.photoNAME = "mgc_" + System.currentTimeMillis() + ".jpeg";
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                    CustomDetailActivity.photoNAME)));
                        }
                        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

                    }

                    @Override
                    public void onDenied(List<String> permissions) {

                    }
                });

    }

    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks a crop activity for a square 1:1 crop scaled to 250 by 250. With return-data set, the
     * result comes back as a Bitmap in the result Intent's "data" extra instead of as a file.
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned Intent is cropped, regardless of resultCode; a picker closed without a
        // result usually returns null data and is skipped.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                if (hasSdcard()) {
                    crop(data.getData());
                } else {
                    Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
            if (hasSdcard()) {
                tempFile = new File(Environment.getExternalStorageDirectory(), photoNAME);
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // If the crop returns no Intent or no bitmap, the resulting exception is caught here
            // and only printed, and nothing is saved or uploaded.
            try {
                bitmap = data.getParcelableExtra("data");
                saveFile(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 23 and above, gathers storage, phone-state and camera permissions that are not yet
     * granted and requests them together under SDK_PERMISSION_REQUEST; older versions grant at
     * install time, so nothing is done.
     */
    private void getPersimmions() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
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
     * Returns true when the permission is already granted or when a rationale should be shown, and
     * adds it to the list only when it is missing and no rationale is needed, returning false in
     * that case.
     */
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { 
            //如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)){
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // No result handling happens here beyond the default; the Acp requests elsewhere report
        // through their own listeners.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Writes the cropped bitmap to the app folder under external storage, then uploads that file
     * as the customer's logo. The stream is closed in finally before the upload starts, so the
     * uploader sees the complete file. Exceptions from writing propagate to onActivityResult.
     */
    public void saveFile(Bitmap bm) throws Exception {
        String path = Environment.getExternalStorageDirectory() + "/ZMCloud/";
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            // mkdir creates only this last folder level; the external storage root is expected to
            // exist.
            dirFile.mkdir();
        }
        File myCaptureFile = new File(path + photoNAME);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            // JPEG at quality 80; the 250 by 250 crop keeps the file small.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("uptype", "CUSTOMLOGO");
        dataMap.put("id", custid);
        new UploadHeadImgReader(new UploadHeadImgReader.UploadSuccessListen() {
            @Override
            public void onSuccess() {
                AppToast.show("上传头像成功");
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageForEmptyUri(R.drawable.my_head) //设置图片Uri为空时显示的图片
                        .showImageOnFail(R.drawable.my_head) //设置图片加载/解码过程中错误时候显示的图片
                        .build();
                // Reloads from the server URL with a fresh timestamp so the view shows the newly
                // uploaded image rather than a cached one.
                ImageLoader.getInstance().displayImage(AppUtil.getCustomHeadImgUrl(custid, null) + "?ramdom=" + System.currentTimeMillis(), headImage, options);
            }
        }).uploadPhoto(this, myCaptureFile, dataMap, BeauticianCommand.COST_UPLOAD_PHOTO);
    }

    /**
     * Posts the customer id with the login token and blocks the screen with a wait dialog until
     * the server answers.
     */
    private void execAsynQueryInfoTask() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("custid", custid);
        String token = AppContext.getContext().getToken();
        final WaitDialog dialog = DialogHelper.getWaitDialog(this, "正在处理...");
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_INFO, dataMap,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String json) {
                        dialog.dismiss();
                        TypeToken<CustomBaseInfoVO> type = new TypeToken<CustomBaseInfoVO>() {
                        };
                        // The field is assigned before updateView so click handlers attached there
                        // can read it.
                        vo = new Gson().fromJson(json, type.getType());
                        updateView(vo);
                    }

                    @Override
                    public void doFail(String msg) {
                        // On failure only the dialog is closed; the tabs are never built and the
                        // action buttons keep no listeners, leaving only back navigation working.
                        dialog.dismiss();
                    }
                });

    }
}
