/*
 * Collects a report's date, subject, department, content, up to three uploaded photos and ordered
 * approver and cc lists, then posts them to the server. Three lists are shared across the code:
 * three photo slots in mList, and two person lists that each end in an empty entry. Adapters
 * render these lists and start child activities. onActivityResult feeds the picked staff, the
 * picked or captured images and any deletion requests back into the lists. Upload and delete calls
 * update the photo slots, and modifyCpostTask validates the form, drops the empty entries and
 * submits everything with the comma-joined photo ids.
 */
package com.obdebex.activity.job.approval;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.emojicon.rockerhieu.emojicon.EmojiconEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.job.staff.StaffActivity;
import com.obdebex.activity.today.FileImageActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.GetPathFromUri4kitkat;
import com.obdebex.apputil.LuBanLisUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.CircleImageView;
import com.obdebex.view.NoScrollGridView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.ImageURLInfoVO;
import com.obdebex.vo.cost.CpostListVo;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 呈报详情
 */
public class CpostReActivity extends BaseActivity {

    /**
     * Adapter for the photo slots in mList. It is notified after each upload or deletion changes a
     * slot.
     */
    private MyAdapter mAdapter;
    private NoScrollGridView myGridView;
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    /**
     * Name of the camera output file under the external storage root. camera() sets it before
     * launching the capture intent, and gallery() also assigns it.
     */
    private static String photoNAME;// 图片名
    /**
     * Report date sent as "reportdate". init writes today's date here, the date picker overwrites
     * it, and modifyCpostTask re-reads it from issuetimeText before submitting.
     */
    private String confirmtime;
    private TextView issuetimeText, approvalName;
    private NoScrollGridView mGridView, csGridView;
    private ImageAdapter imageAdapter1, imageAdapter2;
    private EditText reportText, themeText, departText;
    private EmojiconEditText remarkText;

    /**
     * Exactly three photo slots, where a blank id marks a free slot. addImageList fills the first
     * free slot and deleteImageList appends a new free slot at the end, so filled slots always
     * stay ahead of free ones.
     */
    private List<ImageURLInfoVO> mList = new ArrayList<>();
    /**
     * Scratch list of ids, rebuilt on every staff-picker result to check whether the picked person
     * is already in the target list.
     */
    private List<String> arrayString;
    /**
     * Approver entries in display order. The last element is always the empty entry because new
     * picks are inserted at size - 1.
     */
    private List<CpostListVo> listVos1 = new ArrayList<>();
    /**
     * Cc entries, kept in the same way as listVos1: the empty entry stays last and it is
     * identified by a null cc field.
     */
    private List<CpostListVo> listVos2 = new ArrayList<>();

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:// 返回
                this.finish();
                break;
            case R.id.id_cost_report_confirm:// 修改呈报审批
                modifyCpostTask();
                break;
            case R.id.id_cost_report_type_layout:// 选择申请日期
                confirmtimeChooseItem();
                break;
            default:
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Restores the camera file name so the camera result branch can still locate the captured
        // file after the activity is recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey("photoNAME")) {
            photoNAME = savedInstanceState.getString("photoNAME");
        }

        TextView head_title = (TextView) findViewById(R.id.head_title);// 标题栏
        head_title.setText("呈报详情");

        findViewById(R.id.id_cost_report_photo_grid).setVisibility(View.VISIBLE);

        issuetimeText = (TextView) findViewById(R.id.id_cost_report_type);// 申请日期
        approvalName = (TextView) findViewById(R.id.id_cost_report_confirmtime);// 申请者姓名
        reportText = (EditText) findViewById(R.id.id_cost_report_amount);
        themeText = (EditText) findViewById(R.id.id_cost_report_name);// 主题
        departText = (EditText) findViewById(R.id.id_cost_report_producetime);// 部门
        remarkText = (EmojiconEditText) findViewById(R.id.id_cost_report_remark);// 内容

        // The applicant's display name is shown here, while modifyCpostTask sends the user's
        // beautid rather than this name.
        approvalName.setText(AppContext.getContext().getUserVO().beautname);

        mGridView = (NoScrollGridView) findViewById(R.id.id_cost_report_photo_grid);
        csGridView = (NoScrollGridView) findViewById(R.id.id_cost_csong_photo_grid);

        // 末尾的空项用作"添加"按钮
        CpostListVo list1 = new CpostListVo();
        listVos1.add(list1);
        CpostListVo list2 = new CpostListVo();
        listVos2.add(list2);

        // The third argument (1 for approvers, 2 for cc) selects which list and which fields the
        // adapter reads. The same value is passed to the staff picker and comes back as the "flag"
        // extra.
        imageAdapter1 = new ImageAdapter(this, listVos1, 1);
        imageAdapter2 = new ImageAdapter(this, listVos2, 2);
        mGridView.setAdapter(imageAdapter1);
        csGridView.setAdapter(imageAdapter2);

        // Today's date, zero-padded as yyyy-MM-dd. This is the value submitted unless the picker
        // is used.
        confirmtime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        issuetimeText.setText(confirmtime);

        // 返回上一页
        findViewById(R.id.navBack).setOnClickListener(this);

        // 修改呈报审批
        findViewById(R.id.id_cost_report_confirm).setOnClickListener(this);
        findViewById(R.id.id_cost_report_confirmtime_layout).setOnClickListener(this);
        findViewById(R.id.id_cost_report_type_layout).setOnClickListener(this);

        // 初始加载图片列表
        myGridView = (NoScrollGridView) findViewById(R.id.id_billdetail_grid);
        // 初始化图片控件
        for (int i = 0; i < 3; i++) {
            mList.add(new ImageURLInfoVO());
        }
        mAdapter = new MyAdapter(this, mList);
        myGridView.setAdapter(mAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoNAME", photoNAME);
    }

    /**
     * 日期
     */
    private void confirmtimeChooseItem() {
        // The picker always opens on the current day, not on a date chosen earlier.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence the + 1. The result is not zero-padded:
                // month index 2 and day 5 give "year-3-5", unlike the padded format written in
                // init.
                confirmtime = "" + year + "-" + (month + 1) + "-" + (dayOfMonth);
                issuetimeText.setText(confirmtime);
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * 修改申请
     */
    private void modifyCpostTask() {
        // Checks run in this order and stop at the first empty field. Content may be empty because
        // remark is not validated.
        if (themeText.getText().toString().equals("")) {
            AppToast.show("请选择申报主题");
            return;
        }
        confirmtime = issuetimeText.getText().toString();
        if (StringUtil.isBlank(confirmtime)) {
            AppToast.show("请选择呈报日期");
            return;
        }
        if (departText.getText().toString().equals("")) {
            AppToast.show("请填写申请部门");
            return;
        }
        final String remark = remarkText.getText().toString();
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        Map<String, Object> param = new HashMap<>();
        param.put("reportdate", confirmtime);
        param.put("subject", themeText.getText().toString());
        param.put("dept", departText.getText().toString());
        param.put("applicant", AppContext.getContext().getUserVO().beautid);
        param.put("content", remark);
        param.put("photoids", getPhotoids());

        // The empty trailing entries carry a null approver or cc, so these filters send only real
        // picks, each keeping the listorder it was given.
        List<CpostListVo> list1 = new ArrayList<>();
        List<CpostListVo> list2 = new ArrayList<>();
        for (int i = 0; i < listVos1.size(); i++) {
            if (listVos1.get(i).approver != null) {
                list1.add(listVos1.get(i));
            }
        }
        for (int i = 0; i < listVos2.size(); i++) {
            if (listVos2.get(i).cc != null) {
                list2.add(listVos2.get(i));
            }
        }
        param.put("approveList", list1);
        param.put("ccList", list2);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.QUERY_CPOST_TYPE, param, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String jsonResultStr) {
                        // On success the screen closes with result code 10021 for the caller. On
                        // failure only the dialog is dismissed, so the form stays filled in for
                        // another attempt.
                        loading.dismiss();
                        AppToast.show("提交成功");
                        setResult(10021);
                        finish();
                    }

                    @Override
                    public void doFail(String errorMsg) {
                        loading.dismiss();
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from FileImageActivity, which was started with request 3261 for a filled photo
        // slot. Result code 3262 carries the id of the image to delete on the server.
        if (requestCode == 3261 && resultCode == 3262) {
            String deleteid = data.getStringExtra("deleteId");
            deleteImageTask(deleteid);
        } else if (resultCode == 10031) {
            if (data != null) {
                if (data.getIntExtra("flag", 0) == 1) {
                    arrayString = new ArrayList<String>();
                    CpostListVo list = new CpostListVo();
                    // Both branches set listorder to the current list size, which is the number of
                    // real entries plus one. For example, [A, empty] gives the new pick "2".
                    if (listVos1.size() == 1) {
                        list.listorder = String.valueOf(1);
                    } else {
                        list.listorder = String.valueOf(listVos1.size());
                    }
                    list.name = data.getStringExtra("beautname");
                    // A missing "beautid" extra defaults to 0, which becomes the string "0".
                    list.approver = String.valueOf(data.getIntExtra("beautid", 0));
                    for (int i = 0; i < listVos1.size(); i++) {
                        arrayString.add(listVos1.get(i).approver);
                    }
                    // The pick is inserted only if the id is not already listed and differs from
                    // the current user. The picker's "position" extra must also match neither of
                    // the two listed codes. Otherwise the list is unchanged but still redrawn.
                    if (!arrayString.contains(list.approver) && !list.approver.equals(AppContext.getContext().getUserVO().beautid)) {
                        if (!data.getStringExtra("position").equals("MRZW03") && !data.getStringExtra("position").equals("MRZW07")) {
                            // Inserting at size - 1 places the pick just before the empty entry,
                            // keeping that entry last.
                            listVos1.add(listVos1.size() - 1, list);
                        }
                    }
                    imageAdapter1.notifyDataSetChanged();
                } else if (data.getIntExtra("flag", 0) == 2) {
                    arrayString = new ArrayList<String>();
                    CpostListVo list = new CpostListVo();
                    if (listVos2.size() == 1) {
                        list.listorder = String.valueOf(1);
                    } else {
                        list.listorder = String.valueOf(listVos2.size());
                    }
                    list.ccname = data.getStringExtra("beautname");
                    list.cc = String.valueOf(data.getIntExtra("beautid", 0));
                    for (int i = 0; i < listVos2.size(); i++) {
                        arrayString.add(listVos2.get(i).cc);
                    }
                    // Same duplicate, self and position checks as the approver branch, applied to
                    // cc ids.
                    if (!arrayString.contains(list.cc) && !list.cc.equals(AppContext.getContext().getUserVO().beautid)) {
                        if (!data.getStringExtra("position").equals("MRZW03") && !data.getStringExtra("position").equals("MRZW07")) {
                            listVos2.add(listVos2.size() - 1, list);
                        }
                    }
                    imageAdapter2.notifyDataSetChanged();
                }
            }
        } else if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回
            if (data != null) {
                // 得到图片的全路径
                if (hasSdcard()) {
                    Uri uri = data.getData();
                    String path = GetPathFromUri4kitkat.getPath(this, uri);
                    if (path == null) {
                        AppToast.show("无法读取所选图片");
                        return;
                    }
                    File uploadFile = new File(path);
                    // Integer division truncates the size to whole MiB. A file of 1,500,000 bytes
                    // gives 1 and is uploaded directly, while compression runs only from 2,097,152
                    // bytes (2 MiB) upward.
                    long filetMB = uploadFile.length() / 1024 / 1024;
                    if (filetMB > 1) {
                        //判断如果大于1M就执行压缩
                        LuBanLisUtil.compressSingleListener(1, uploadFile, AppContext.getContext());
                        saveImageTask(uploadFile);
                    } else {
                        saveImageTask(uploadFile);
                    }
                } else {
                    Toast.makeText(CpostReActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
            // 从相机返回
            if (hasSdcard()) {
                // photoNAME is static and kept in the saved instance state, so the name set in
                // camera() can still be read here even if this activity or its process was
                // recreated while the camera app ran.
                File uploadFile = new File(Environment.getExternalStorageDirectory(), photoNAME);
                long filetMB = uploadFile.length() / 1024 / 1024;
                if (filetMB > 1) {
                    //判断如果大于1M就执行压缩
                    LuBanLisUtil.compressSingleListener(1, uploadFile, AppContext.getContext());
                    saveImageTask(uploadFile);
                } else {
                    saveImageTask(uploadFile);
                }
            } else {
                Toast.makeText(CpostReActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 自定义图片
     *
     * @param items
     */
    private void imageChooseItem(CharSequence[] items) {
        // Item 0 opens the gallery and item 1 opens the camera. The order must match the items
        // array built in MyAdapter.
        AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传图片")
                .setIcon(android.R.drawable.ic_menu_gallery)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // 相册选图
                        if (item == 0) {
                            gallery();
                        }
                        // 手机拍照
                        else if (item == 1) {
                            camera();
                        }
                    }
                }).create();
        imageDialog.show();
    }

    public void gallery() {
        // Acp requests the permissions first. The picker opens only in onGranted, and a denial
        // leaves the screen unchanged.
        AcpOptions options = new AcpOptions.Builder()
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .build();
        Acp.getInstance(this).request(options, new AcpListener() {
            @Override
            public void onGranted() {
                try {
                    // 跳转相册
                    photoNAME = "mgc_" + System.currentTimeMillis() + ".jpg";
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    // The gallery result is read from the returned content Uri, which
                    // GetPathFromUri4kitkat resolves to a file path.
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
        AcpOptions options = new AcpOptions.Builder()
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
                .build();
        Acp.getInstance(this).request(options, new AcpListener() {
            @Override
            public void onGranted() {
                // 跳转相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output file is attached only when external storage is mounted. The result
                // branch checks the same condition before reading the file.
                if (hasSdcard()) {
                    photoNAME = "mgc_" + System.currentTimeMillis() + ".jpeg";
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoNAME)));
                }
                startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        });
    }

    /**
     * 检查sdcard是否存在
     */
    private boolean hasSdcard() {
        // Returns true only when the state equals MEDIA_MOUNTED.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 保存图片
     *
     * @param imfile
     */
    private void saveImageTask(File imfile) {
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        Map<String, Object> param = new HashMap<String, Object>();
        // The file goes in the multipart field "file", with uptype "REPORT". The JSON response is
        // parsed with Gson into the ImageURLInfoVO stored in the next free slot.
        param.put("uptype", "REPORT");
        HttpClientBase.postFileAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.COST_UPLOAD_PHOTO, param, "file", imfile, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String jsonResultStr) {
                        loading.dismiss();
                        Type type = new TypeToken<ImageURLInfoVO>() {
                        }.getType();
                        ImageURLInfoVO vo = new Gson().fromJson(jsonResultStr, type);
                        addImageList(vo);
                    }

                    @Override
                    public void doFail(String errorMsg) {
                        loading.dismiss();
                        // A timeout message selects a different toast from the generic
                        // upload-failure text.
                        if (errorMsg.equals("Read timed out")) {
                            AppToast.show("");
                        } else {
                            AppToast.show("上传图片失败！");
                        }
                    }
                });
    }

    /**
     * 增加图片列表
     *
     * @param vo
     */
    private void addImageList(ImageURLInfoVO vo) {
        // Replaces the first slot with a blank id. When all three slots are filled, the uploaded
        // image is not added to the list.
        for (int i = 0; i < mList.size(); i++) {
            if (StringUtil.isBlank(mList.get(i).id)) {
                mList.remove(i);
                mList.add(i, vo);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 删除图片
     */
    private void deleteImageTask(final String deleteId) {
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("deleteId", deleteId);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.COST_DELETE_PHOTO, param, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String jsonResultStr) {
                        loading.dismiss();
                        deleteImageList(deleteId);
                    }

                    @Override
                    public void doFail(String errorMsg) {

                        loading.dismiss();
                        AppToast.show("删除失败！");
                    }
                });
    }


    /**
     * 移除该图片
     *
     * @param deleteId
     */
    private void deleteImageList(String deleteId) {
        // Removes the matching slot and appends a blank one at the end, so later images shift
        // forward. For example, deleting the first of ids [12, 15, blank] leaves [15, blank,
        // blank].
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).id.equals(deleteId)) {
                mList.remove(i);
                mList.add(new ImageURLInfoVO());
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    //--------------------------获取照片--------------------------------
    /**
     * 获取图片ids
     */
    private String getPhotoids() {
        // Joins the ids of filled slots with commas, for example "12,15". It returns an empty
        // string when no photo is uploaded.
        String photoids = "";
        for (ImageURLInfoVO vo : mList) {
            if (!StringUtil.isBlank(vo.id)) {
                photoids += (StringUtil.isBlank(photoids) ? "" : ",") + vo.id;
            }
        }
        return photoids;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cpost_re;
    }

    //------------------------------图片适配器------------------------------
    private class MyAdapter extends SimpleBaseAdapter<ImageURLInfoVO> {

        public MyAdapter(Context context, List<ImageURLInfoVO> items) {
            super(context, items);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final ImageURLInfoVO vo = getItem(position);

            ImageView img = holder.getView(R.id.item_filedetail_img);
            View bg = holder.getView(R.id.item_filedetail_bg);

            // Blank slots have no url, so Picasso is given whatever vo.url holds.
            Picasso.with(context).load(vo.url).into(img);

            bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank slot opens the gallery or camera chooser. A filled slot opens the
                    // image viewer with request code 3261, whose delete result is handled in
                    // onActivityResult.
                    if (StringUtil.isBlank(vo.id)) {
                        CharSequence[] items = {"手机相册", "手机拍照"};
                        imageChooseItem(items);

                    } else {
                        Intent intent = new Intent(CpostReActivity.this, FileImageActivity.class);
                        intent.putExtra("vo", vo);
                        startActivityForResult(intent, 3261);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });
            return convertView;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_filedetail_image;
        }
    }

    //------------------------------审批人/抄送人适配器------------------------------
    private class ImageAdapter extends SimpleBaseAdapter<CpostListVo> {
        /**
         * 1 renders the approver list (name, approver) and 2 the cc list (ccname, cc). The value
         * is also forwarded to the staff picker.
         */
        private int flag;
        /**
         * Recomputed from the backing list on every bind, so the last position, which holds the
         * empty entry, is detected even after inserts and removals.
         */
        private int size;

        public ImageAdapter(Context context, List<CpostListVo> mobjects, int flag) {
            super(context, mobjects);
            this.flag = flag;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_cpostreport;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final CpostListVo vo = getItem(position);
            CircleImageView iamge = holder.getView(R.id.iamge);
            TextView name = holder.getView(R.id.name);
            if (flag == 1) {
                name.setText(vo.name);
                size = listVos1.size();
            } else {
                name.setText(vo.ccname);
                size = listVos2.size();
            }
            // The last row is the empty entry. It shows the default image, and tapping it opens
            // the staff picker with request code 10030; its result is handled by the 10031 branch.
            if (position == size - 1) {
                holder.getView(R.id.textv).setVisibility(View.GONE);
                if (flag == 1) {
                    Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.approver + "")).error(R.drawable.my_default).placeholder(R.drawable.my_default).into(iamge);
                } else {
                    Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.cc + "")).error(R.drawable.my_default).placeholder(R.drawable.my_default).into(iamge);
                }

                holder.getView(R.id.iamge).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StaffActivity.class);
                        intent.putExtra("activity", "CpostReActivity");
                        intent.putExtra("flag", flag);
                        startActivityForResult(intent, 10030);
                    }
                });
            } else {
                // Every other row is a real pick, and tapping its image removes that person from
                // the list.
                holder.getView(R.id.textv).setVisibility(View.GONE);
                if (flag == 1) {
                    Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.approver + "")).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(iamge);
                } else {
                    Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.cc + "")).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(iamge);
                }

                holder.getView(R.id.iamge).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag == 1) {
                            // Removes by object, then renumbers listorder 1..n across the
                            // remaining entries, the empty one included. For example, removing B
                            // from [A1, B2, C3, empty] gives A1, C2, empty3. Nothing is renumbered
                            // when only the empty entry remains.
                            listVos1.remove(listVos1.get(position));
                            for (int i = 0; i < listVos1.size(); i++) {
                                if (listVos1.size() != 1) {
                                    CpostListVo tasknumVos = listVos1.get(i);
                                    tasknumVos.listorder = String.valueOf(i + 1);
                                }
                            }
                        } else {
                            listVos2.remove(listVos2.get(position));
                            for (int i = 0; i < listVos2.size(); i++) {
                                if (listVos2.size() != 1) {
                                    CpostListVo tasknumVos = listVos2.get(i);
                                    tasknumVos.listorder = String.valueOf(i + 1);
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }
}
