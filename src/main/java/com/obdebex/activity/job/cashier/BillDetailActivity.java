/*
 * Shows one consumption bill, identified by the consumeid intent extra, and lets staff act on it:
 * review it, cancel or void it, upload receipt or signature images, and share its link through
 * WeChat. init registers for EventBus events and calls queryDetailTask(true). The Gson-parsed
 * response is kept in vo; updateVO fills the text fields, role-dependent buttons and three lists,
 * and updateGridView fills the two-cell image grid. Uploads, deletions and other activity results
 * end in another queryDetailTask call, with false when only the grid needs refreshing. Result code
 * 6161 is set whenever the bill may have changed, and onDestroy unregisters from EventBus.
 */
package com.obdebex.activity.job.cashier;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obdebex.R;
import com.obdebex.activity.custom.CustomDetailActivity;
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
import com.obdebex.view.NoScrollGridView;
import com.obdebex.view.NoScrollListView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.ExamDialog;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.ImageURLInfoVO;
import com.obdebex.vo.bill.BillDetailInfoVO;
import com.obdebex.vo.bill.BillDetail_CommissionInfoVO;
import com.obdebex.vo.bill.BillDetail_DetailInfoVO;
import com.obdebex.vo.bill.BillDetail_ModeInfoVO;
import com.obdebex.vo.bill.CheckEvent;
import com.obdebex.zxing.encoding.EncodingHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillDetailActivity extends BaseActivity {
    /**
     * Backing list of the image grid. MyAdapter holds this same instance, so updateGridView clears
     * and refills it in place and then notifies, rather than replacing the list.
     */
    private List<ImageURLInfoVO> mList = new ArrayList<ImageURLInfoVO>();
    /**
     * Last parsed detail response. It is replaced on every queryDetailTask success and read by the
     * QR code click for shareurl.
     */
    private BillDetailInfoVO vo;
    /**
     * typecode and statuscode are copied in updateVO on full updates only. The click handlers and
     * list adapters read them at click or bind time, so a full update must have run first.
     */
    private String typecode;
    private String statuscode;
    private String confirmor;
    private String consumeid;
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    /**
     * Static, so every instance shares it. gallery and camera overwrite it before launching, and
     * the camera result branch rebuilds the capture file path from it.
     */
    private static String photoNAME;// 照片名字定义
    private NoScrollGridView mGridView;
    private MyAdapter mAdapter;

    private IWXAPI api;
    private ImageView qrcode;

    /**
     * Request code for the READ_PHONE_STATE prompt raised by the signature branch of
     * onActivityResult. It shares the value 1 with PHOTO_REQUEST_CAMERA, but it arrives through
     * onRequestPermissionsResult rather than onActivityResult.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;
    private String permissionInfo;
    /**
     * Request code for the contacts and phone call prompt in getPersimmions;
     * onRequestPermissionsResult has no case for this value.
     */
    private final int SDK_PERMISSION_REQUEST = 127;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_billdetail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Pairs with the unregister in onDestroy; while registered, onEventMainThread receives
        // CheckEvent posts.
        EventBus.getDefault().register(this);

        findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText("消费详情");
        findViewById(R.id.id_billdetail_confirm).setOnClickListener(this);
        findViewById(R.id.id_billshe_confirm).setOnClickListener(this);
        findViewById(R.id.signIcon).setOnClickListener(this);
        qrcode = (ImageView) findViewById(R.id.id_qrcode_image);

        // consumeid identifies the bill in every request this screen sends, so it must be read
        // before queryDetailTask or any task method runs.
        consumeid = getIntent().getStringExtra("consumeid");
        regToWx();
        mGridView = (NoScrollGridView) findViewById(R.id.id_billdetail_grid);
        mAdapter = new MyAdapter(this, mList);
        mGridView.setAdapter(mAdapter);
        getPersimmions();
        // Only this first load passes true, which runs updateVO as well as updateGridView.
        queryDetailTask(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                // The nav back button always reports 6161, so the caller treats leaving this way
                // as a possible change.
                setResult(6161);
                finish();
                break;
            case R.id.id_billdetail_confirm:

                // Only a bill with typecode S1809 in status S2103 goes to CancelCardActivity. Its
                // 6161 result on request 6160 triggers a full reload in onActivityResult. Every
                // other bill gets the cancel-or-void menu from chooseItem.
                if (typecode.equals("S1809") && statuscode.equals("S2103")) {
                    // 跳转到注销会员卡界面

                    Intent intent = new Intent(BillDetailActivity.this, CancelCardActivity.class);
                    intent.putExtra("consumeid", consumeid);
                    startActivityForResult(intent, 6160);
                } else {
                    chooseItem();
                }
                break;
            case R.id.id_billshe_confirm:
                // ExamDialog hands the chosen status and text to examConsumeTask; its cancel
                // callback does nothing.
                new ExamDialog(this, 0).setClickListener(new ExamDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm(String status, String content) {

                        examConsumeTask(status, content);
                    }


                    @Override
                    public void doCancel() {
                    }

                });
                break;
            case R.id.signIcon:
                // SignAcitivity reports a finished signature with result 6171 on request 6170,
                // after which onActivityResult uploads the saved sign.png.
                Intent intent3 = new Intent(BillDetailActivity.this, SignAcitivity.class);
                startActivityForResult(intent3, 6170);
                break;

            //扫码分享
            case R.id.id_qrcode_image:
                // updateVO only attaches this listener when shareurl is non-null, so vo is present
                // here. Without WeChat installed, only a toast is shown.
                if (!api.isWXAppInstalled()) {
                    AppToast.show("未安装微信");
                    return;
                }
                sendToWx(vo.shareurl);
                break;
            default:
                break;
        }
    }

    /**
     * 审核
     */
    private void examConsumeTask(String status, String content) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("consumeid", consumeid);
        // The reviewer sent is the logged-in user's beautid; status and content come straight from
        // ExamDialog.
        map.put("examer", AppContext.getContext().getUserVO().beautid);
        map.put("examstatus", status);// 审核结果
        map.put("examcontent", content);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.QUERY_SHENHE_DETAIL, map, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String content) {
                        // On success the bill is reported changed through 6161 and the screen
                        // closes. A failure leaves the screen open and shows no message.
                        AppToast.show("审核成功!");
                        setResult(6161);
                        finish();
                    }

                    @Override
                    public void doFail(String throwable) {

                    }
                });
    }

    /**
     * 撤销或者作废
     */
    private void chooseItem() {
        // The first menu item reads 作废 for status S2103 and 撤销 otherwise. Only index 0 acts, so
        // the second item, 取消, just dismisses the dialog.
        String msg = statuscode.equals("S2103") ? "作废" : "撤销";
        AlertDialog dialog = new AlertDialog.Builder(this).setItems(new String[]{msg, "取消"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // 撤销或者作废
                    cancelCardTask(consumeid);
                }
            }
        }).create();
        dialog.show();
    }

    /**
     * 更新界面
     */
    private void updateVO(final BillDetailInfoVO vo) {
        // These fields change only on full updates (isFirst true), which the click handlers and
        // the list adapters below depend on.
        this.typecode = vo.typecode;
        this.statuscode = vo.statuscode;
        this.confirmor = vo.confirmor;

        // 生成二维码
        if (vo.shareurl != null) {
            // The QR code is generated at size 320 and becomes tappable for WeChat sharing only
            // when encoding succeeds. A WriterException leaves the image unchanged and attaches no
            // listener.
            try {
                qrcode.setImageBitmap(EncodingHandler.createQRCode(vo.shareurl, 320));
                qrcode.setOnClickListener(this);
            } catch (WriterException ex) {
                ex.printStackTrace();
            }
        }

        // 消费单状态
        if (vo.statuscode.equals("S2103")) {
            if (!AppUtil.isBeauty() && !AppUtil.isReception()) {
                ((Button) findViewById(R.id.id_billdetail_confirm)).setText("作废");
                ((Button) findViewById(R.id.id_billshe_confirm)).setText("审核");
                if (vo.examstatus.equals("审核通过")) {
                    findViewById(R.id.id_billdetail_confirm).setVisibility(View.GONE);
                } else if (AppUtil.isConsultant()) {
                    findViewById(R.id.id_billdetail_confirm).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.id_billdetail_confirm).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.id_billshe_confirm).setVisibility(View.VISIBLE);
            }
        } else if (vo.statuscode.equals("S2102")) {
            if (!AppUtil.isBeauty() && !AppUtil.isReception()) {
                ((Button) findViewById(R.id.id_billdetail_confirm)).setText("撤销");
                ((Button) findViewById(R.id.id_billshe_confirm)).setText("审核");
                if (AppUtil.isConsultant()) {
                    findViewById(R.id.id_billdetail_confirm).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.id_billdetail_confirm).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.id_billshe_confirm).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.id_billdetail_confirm).setVisibility(View.GONE);
            findViewById(R.id.id_billshe_confirm).setVisibility(View.GONE);
        }

        // 客户类型：散客或会员
        String custtype = null;
        // custtype 0 hides the customer link, and 1 wires the row to CustomDetailActivity with
        // custid passed as a string. Any other value leaves the label text null.
        if (vo.custtype.equals("0")) {
            findViewById(R.id.id_billdetail_custom).setVisibility(View.INVISIBLE);
            custtype = "散客";
        } else if (vo.custtype.equals("1")) {
            findViewById(R.id.id_billdetail_custom_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BillDetailActivity.this, CustomDetailActivity.class);
                    intent.putExtra("custid", String.valueOf(vo.custid));
                    startActivity(intent);
                }
            });
            custtype = "会员";
        }

        // The right arrow and the staff performance link appear only for other roles, and only
        // when commissionlist has at least one entry. Tapping then opens CgDetailActivity with
        // consumeid and the bill's type text.
        if (AppUtil.isBeauty() || AppUtil.isConsultant() || AppUtil.isReception()) {
            // 美容师、顾问、前台不显示
            findViewById(R.id.rightIcon).setVisibility(View.GONE);
        } else {
            if (vo.commissionlist.size() > 0) {
                findViewById(R.id.rightIcon).setVisibility(View.VISIBLE);
                findViewById(R.id.id_billdetail_yeji_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //人员业绩
                        Intent intent = new Intent(BillDetailActivity.this, CgDetailActivity.class);
                        intent.putExtra("consumeid", consumeid);
                        intent.putExtra("type", vo.type);
                        startActivity(intent);
                    }
                });
            } else {
                findViewById(R.id.rightIcon).setVisibility(View.GONE);
            }

        }

        ((TextView) findViewById(R.id.id_billdetail_custtype)).setText(custtype);
        ((TextView) findViewById(R.id.id_billdetail_name)).setText(vo.name);
        ((TextView) findViewById(R.id.id_billdetail_consumeno)).setText(vo.consumeno);
        ((TextView) findViewById(R.id.id_billdetail_transtime)).setText(vo.transtime);
        ((TextView) findViewById(R.id.id_billdetail_type)).setText(vo.type);
        ((TextView) findViewById(R.id.id_billdetail_status)).setText(vo.status);
        // S1809 bills carry no total amount, so the whole amount row hides. Other bills show the
        // amount through StringUtil.formalMoney followed by 元.
        if (!typecode.equals("S1809")) {
            ((TextView) findViewById(R.id.id_billdetail_amount)).setText(StringUtil.formalMoney(vo.amount) + "元");
        } else {
            findViewById(R.id.id_billdetail_amount_layout).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.id_billdetail_confirmor)).setText(vo.confirmor);
        ((TextView) findViewById(R.id.id_billdetail_peoplenum)).setText(vo.peoplenum + "人");
        ((TextView) findViewById(R.id.id_billdetail_remark)).setText(vo.remark);
        ((TextView) findViewById(R.id.id_billdetail_examstatus)).setText(vo.examstatus);
        ((TextView) findViewById(R.id.id_billdetail_examcontent)).setText(vo.examcontent);



        ((NoScrollListView) findViewById(R.id.id_billdetail_detaillist)).setAdapter(new SimpleBaseAdapter<BillDetail_DetailInfoVO>(this, vo.detaillist) {
            @Override
            public int getItemResource() {
                return R.layout.item_billdetail_detail;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                BillDetail_DetailInfoVO vo = getItem(position);
                TextView name = holder.getView(R.id.billdetail_detail_name);
                TextView quantity = holder.getView(R.id.billdetail_detail_quantity);

                TextView type = holder.getView(R.id.billdetail_detail_type);
                TextView mode = holder.getView(R.id.billdetail_detail_mode);
                name.setText(vo.name);

                // Outside S1809 a row shows price, discount as a percentage (80 becomes 80%) and
                // discounted price. S1809 rows instead show remaining times and hide the three
                // money rows.
                if (!typecode.equals("S1809")) {
                    TextView price = holder.getView(R.id.billdetail_detail_price);
                    TextView discount = holder.getView(R.id.billdetail_detail_discount);
                    TextView disprice = holder.getView(R.id.billdetail_detail_disprice);
                    price.setText(StringUtil.formalMoney(vo.price) + "元");
                    discount.setText(vo.discount + "%");
                    disprice.setText(StringUtil.formalMoney(vo.disprice) + "元");
                } else {
                    // 会员卡才有剩余次数这个字段信息
                    holder.getView(R.id.billdetail_detail_lefttimes_layout).setVisibility(View.VISIBLE);
                    // lefttimes 不限 is shown as is; any other value gets 次 appended, so 5 shows as
                    // 5次.
                    if (vo.lefttimes != null && vo.lefttimes.equals("不限")) {
                        ((TextView) holder.getView(R.id.billdetail_detail_lefttimes)).setText(vo.lefttimes);
                    } else {
                        ((TextView) holder.getView(R.id.billdetail_detail_lefttimes)).setText(vo.lefttimes + "次");
                    }

                    holder.getView(R.id.billdetail_detail_price_layout).setVisibility(View.GONE);
                    holder.getView(R.id.billdetail_detail_discount_layout).setVisibility(View.GONE);
                    holder.getView(R.id.billdetail_detail_disprice_layout).setVisibility(View.GONE);

                }
                // A quantity of -99 is displayed as 不限; any other number is shown as a count, so 3
                // becomes 3次.
                if (vo.quantity == -99) {
                    quantity.setText("不限");
                } else {
                    quantity.setText(vo.quantity + "次");
                }
                type.setText(vo.type);
                mode.setText(vo.mode);
                return convertView;
            }
        });

        ((NoScrollListView) findViewById(R.id.id_billdetail_modelist)).setAdapter(new SimpleBaseAdapter<BillDetail_ModeInfoVO>(this, vo.modelist) {
            @Override
            public int getItemResource() {
                return R.layout.item_billdetail_mode;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                BillDetail_ModeInfoVO vo = getItem(position);
                TextView mode = holder.getView(R.id.billdetail_mode_mode);
                TextView amount = holder.getView(R.id.billdetail_mode_amount);
                mode.setText(vo.mode);

                // For S1809 the amount text is left unset, so only the payment mode is filled.
                if (!typecode.equals("S1809")) {
                    amount.setText(StringUtil.formalMoney(vo.amount) + "元");
                }
                return convertView;
            }
        });

        ((NoScrollListView) findViewById(R.id.id_billdetail_commissionlist)).setAdapter(new SimpleBaseAdapter<BillDetail_CommissionInfoVO>(this, vo.commissionlist) {
            @Override
            public int getItemResource() {
                return R.layout.item_billdetail_commission;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                BillDetail_CommissionInfoVO vo = getItem(position);
                TextView beautname = holder.getView(R.id.billdetail_commission_beautname);
                TextView position2 = holder.getView(R.id.billdetail_commission_position);
                TextView type = holder.getView(R.id.billdetail_commission_type);
                beautname.setText(vo.beautname);
                position2.setText(vo.position);
                type.setText(vo.type);

                // Commission, amount and handwork rows apply only outside S1809 and are hidden for
                // S1809.
                if (!typecode.equals("S1809")) {
                    TextView commission = holder.getView(R.id.billdetail_commission_commission);
                    TextView commission_amount = holder.getView(R.id.billdetail_commission_amount);
                    TextView commission_handwork = holder.getView(R.id.billdetail_commission_handwork);
                    // commission is appended as is, while amount and handwork pass through
                    // formalMoney.
                    commission.setText(vo.commission + "元");
                    commission_amount.setText(StringUtil.formalMoney(vo.amount) + "元");
                    commission_handwork.setText(StringUtil.formalMoney(vo.handwork) + "元");
                } else {
                    holder.getView(R.id.billdetail_commission_commission_layout).setVisibility(View.GONE);
                    holder.getView(R.id.billdetail_commission_amount_layout).setVisibility(View.GONE);
                    holder.getView(R.id.billdetail_commission_handwork_layout).setVisibility(View.GONE);


                }
                return convertView;
            }
        });

    }

    /**
     * 刷新小票图片，固定显示两格
     */
    private void updateGridView(BillDetailInfoVO vo) {
        //1.先清空数据
        mList.clear();
        // Only the first two images are kept: with 5 notes, indices 0 and 1 stay; with 1 note,
        // that one stays.
        if (vo.notelist.size() > 2) {
            for (int i = 0; i < 2; i++) {
                mList.add(vo.notelist.get(i));
            }
        } else {
            mList.addAll(vo.notelist);
        }

        //2.与item数量固定的差值
        int rowpic = 2 - mList.size();
        for (int j = 0; j < rowpic; j++) {
            mList.add(new ImageURLInfoVO());
        }
        // mAdapter wraps mList, so notifying is enough and no new adapter is needed.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 查询详情
     */
    private void queryDetailTask(final boolean isFirst) {
        // isFirst true rebuilds the whole page; false is used after image uploads and deletes,
        // where only the grid changes.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("consumeid", consumeid);

        final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        // The wait dialog ignores outside taps and is dismissed in both callbacks.
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.QUERY_BILL_DETAIL, map, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String content) {
                        waitDialog.dismiss();
                        Type resultType = new TypeToken<BillDetailInfoVO>() {
                        }.getType();
                        Gson gson = new Gson();
                        // vo is replaced on every success, even when isFirst is false. The QR
                        // share therefore uses the newest shareurl, while typecode and statuscode
                        // stay from the last full update.
                        vo = gson.fromJson(content, resultType);
                        if (isFirst) {
                            updateVO(vo);
                        }

                        updateGridView(vo);
                    }

                    @Override
                    public void doFail(String throwable) {
                        waitDialog.dismiss();

                    }
                });
    }

    /**
     * 选择将图片到哪里去选择
     */
    private void imageChooseItem(CharSequence[] items) {
        AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传小票").setIcon(android.R.drawable.ic_menu_gallery).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 matches 手机相册 and index 1 matches 手机拍照 in the items array built by
                // MyAdapter.
                if (item == 0) {
                    gallery();
                } else if (item == 1) {
                    camera();
                }


            }
        }).create();
        imageDialog.show();
    }

    /**
     * 从相册中取图片
     */

    public void gallery() {

        // Acp asks for storage read and phone state access. Only after both are granted does the
        // picker open; a denial ends silently.
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE").build(), new AcpListener() {
            @Override
            public void onGranted() {
                try {
                    // photoNAME is set here as well, though the gallery result works from the
                    // picked Uri and not from this name.
                    photoNAME = "mgc_" + System.currentTimeMillis() + ".jpg";
                    Intent openAlbumIntent = new Intent(
                            Intent.ACTION_PICK);
                    openAlbumIntent.setType("image/*");
                    // Any exception thrown while starting the picker is swallowed.
                    startActivityForResult(openAlbumIntent, PHOTO_REQUEST_GALLERY);
                } catch (Exception e) {

                }
            }

            @Override
            public void onDenied(List<String> permissions) {
            }
        });
    }

    /**
     * 请求Camera权限 调用相机
     */

    public void camera() {

        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE", "android.permission.CAMERA").build(), new AcpListener() {
            @Override
            public void onGranted() {
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可以用，可用进行存储
                if (hasSdcard()) {

                    photoNAME = "mgc_" + System.currentTimeMillis() + ".jpeg";

                    // The capture target is photoNAME in the external storage root; the
                    // PHOTO_REQUEST_CAMERA branch of onActivityResult rebuilds this exact path to
                    // upload the photo.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), photoNAME)));
                }
                startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAMERA);
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        });
    }


    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts as available; every other state returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 页面返回回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A 6161 return from CancelCardActivity reloads the full page and passes 6161 on to this
        // screen's caller.
        if (requestCode == 6160 && resultCode == 6161) {
            // 从注销会员卡界面返回
            queryDetailTask(true);
            setResult(6161);
        }

        // FileImageActivity returns 3262 with the image's deleteId when the user deletes it from
        // the full-size view.
        if (requestCode == 3261 && resultCode == 3262) {
            String url = intent.getStringExtra("deleteId");
            deleteImageTask(url);
        }

        // The gallery branch checks no resultCode. A null intent is skipped, and a null path from
        // GetPathFromUri4kitkat ends with a toast.
        if (requestCode == PHOTO_REQUEST_GALLERY) {

            // 从相册返回的数据
            if (intent != null) {
                // 判断是否挂载了SD卡
                if (hasSdcard()) {
                    // 得到图片的全路径
                    Uri uri = intent.getData();


                    String path = GetPathFromUri4kitkat.getPath(this, uri);
                    if (path == null) {
                        AppToast.show("无法读取所选图片");
                        return;
                    }
                    File file = new File(path);
                    File outputFile;

                    // The size test uses integer division in MiB, so only files of at least 2 MiB
                    // pass. A 1.9 MiB file gives 1992294/1024/1024 = 1, which is not above 1,
                    // while 2 MiB gives 2. Larger files go through LuBanLisUtil first, and then
                    // the same path is uploaded.
                    if (file.length() / 1024 / 1024 > 1) {
                        LuBanLisUtil.compressSingleListener(1, file, AppContext.getContext());
                        outputFile = file;
                        saveImageTask(outputFile, false);
                    } else {
                        saveImageTask(file, false);
                    }
                } else {
                    Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK && photoNAME != null) {
            if (hasSdcard()) {

                File tempFile = new File(Environment.getExternalStorageDirectory(), photoNAME);
                File outputFile;
                if (tempFile.length() / 1024 / 1024 > 1) {
                    LuBanLisUtil.compressSingleListener(1, tempFile, AppContext.getContext());
                    outputFile = tempFile;
                    saveImageTask(outputFile, false);
                } else {
                    saveImageTask(tempFile, false);
                }

            } else {

                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();

            }
        } else if (requestCode == 6170 && resultCode == 6171) {
            if (hasSdcard()) {
                if (ContextCompat.checkSelfPermission(BillDetailActivity.this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BillDetailActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                } else {
                    try {
                        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/ZMSign", "sign.png");
                        if (file.exists()) {
                            //上传签名图片
                            File outputFile;
                            if (file.length() / 1024 / 1024 > 1) {
                                LuBanLisUtil.compressSingleListener(1, file, AppContext.getContext());
                                outputFile = file;
                                saveImageTask(outputFile, true);
                            } else {
                                saveImageTask(file, true);
                            }
                        }
                    } catch (Exception ex) {
                        AppToast.show("未获取保存签名权限" + ex.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                // A granted result takes no further action, so after granting, the signature is
                // uploaded only on a later return from SignAcitivity.
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {


                }
                break;
        }
    }


    /**
     * Uploads the file as the multipart field file, with consumeid, to UPLOAD_TICKET_IAMGE. isSign
     * marks the signature file so its cached copy is deleted afterwards.
     */
    private void saveImageTask(File file, final boolean isSign) {
        final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();


        Map<String, Object> map = new HashMap<String, Object>();
        map.put("consumeid", consumeid);
        HttpClientBase.postFileAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.UPLOAD_TICKET_IAMGE, map, "file", file, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String content) {
                waitDialog.dismiss();
                // sign.png is deleted on success and on failure alike, so any retry needs a new
                // signature.
                if (isSign) {
                    //如果签名图片上传成功,删除签名图片的缓存文件
                    File file1 = new File(Environment.getExternalStorageDirectory().getPath() + "/ZMSign", "sign.png");
                    if (file1.exists()) {
                        file1.delete();
                    }
                }
                // Both outcomes reload with false, which refreshes only the image grid.
                queryDetailTask(false);
            }

            @Override
            public void doFail(String throwable) {
                waitDialog.dismiss();
                // A failure message of exactly Read timed out takes its own toast branch; every
                // other message shows 上传图片失败！.
                if (throwable.equals("Read timed out")) {
                    AppToast.show("");
                } else {
                    AppToast.show("上传图片失败！");
                }

                if (isSign) {
                    //如果签名图片上传失败,删除签名图片的缓存文件
                    File file1 = new File(Environment.getExternalStorageDirectory().getPath() + "/ZMSign", "sign.png");
                    if (file1.exists()) {
                        file1.delete();
                    }
                }

                queryDetailTask(false);
            }
        });
    }


    /**
     * Deletes the image named by deleteId, the value FileImageActivity returned. Success refreshes
     * only the grid; failure shows a toast.
     */
    private void deleteImageTask(String deleteId) {


        final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();


        Map<String, Object> map = new HashMap<String, Object>();
        map.put("deleteId", deleteId);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.DELETE_IMAGE, map, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String content) {
                        waitDialog.dismiss();

                        queryDetailTask(false);
                    }

                    @Override
                    public void doFail(String throwable) {
                        waitDialog.dismiss();
                        AppToast.show("删除失败！");
                    }
                });
    }

    /**
     * 撤销或者作废
     */
    private void cancelCardTask(String consumeid) {
        final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();


        Map<String, Object> map = new HashMap<String, Object>();
        map.put("consumeid", consumeid);
        // detailids is always sent as an empty string alongside consumeid.
        map.put("detailids", "");
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.CANCEL_BILL_USED_CARD, map, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String content) {
                        waitDialog.dismiss();
                        // statuscode here is the value from the last full update, the same one
                        // chooseItem used for the menu label.
                        String info = statuscode.equals("S2103") ? "作废" : "撤销成功";

                        AppToast.show(info);
                        setResult(6161);
                        // An S2103 bill stays open and reloads in full; any other status closes
                        // the screen after setting 6161.
                        if (statuscode.equals("S2103")) {
                            queryDetailTask(true);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void doFail(String throwable) {
                        waitDialog.dismiss();
                    }
                });
    }


    /**
     * Binds each grid cell. Picasso loads vo.url into the image, and the cell background decides
     * between picking a new image and viewing an existing one.
     */
    private class MyAdapter extends SimpleBaseAdapter<ImageURLInfoVO> {
        public MyAdapter(Context context, List<ImageURLInfoVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_filedetail_image;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final ImageURLInfoVO vo = getItem(position);
            ImageView imageView = holder.getView(R.id.item_filedetail_img);
            View mBg = holder.getView(R.id.item_filedetail_bg);
            Picasso.with(context).load(vo.url).into(imageView);
            mBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank id marks a padding cell from updateGridView, so tapping offers album
                    // or camera. Otherwise FileImageActivity opens on request 3261 with a fade
                    // transition, and a 3262 result deletes the image.
                    if (StringUtil.isBlank(vo.id)) {
                        CharSequence[] items = {"手机相册", "手机拍照"};
                        imageChooseItem(items);

                    } else {
                        //进入查看大图界面
                        Intent intent = new Intent(BillDetailActivity.this, FileImageActivity.class);
                        intent.putExtra("vo", vo);
                        startActivityForResult(intent, 3261);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Event states 1 and 2 lead to a full reload; any other state returns without reloading.
     */
    public void onEventMainThread(CheckEvent event) {
        switch (event.state) {
            case 1:
                queryDetailTask(true);
                break;
            case 2:
                break;
            default:
                return;
        }
        queryDetailTask(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 注册微信
     */
    private void regToWx() {
        // api is used by the QR click to check that WeChat is installed and by sendToWx to send
        // the share request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }


    private void sendToWx(String basePath) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = basePath;
        // The bill link is shared as a webpage message with a fixed title and description into a
        // WeChat chat session (WXSceneSession).
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "亲，您在本店的消费单";
        msg.description = "请点击查看详情";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // The transaction id is the type followed by the current time in milliseconds, so sendToWx
        // produces webpage plus the millis; a null type yields just the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void getPersimmions() {
        // Below Android M nothing is requested. From M on, READ_CONTACTS and CALL_PHONE are asked
        // for in one batch with code 127, but only those not yet granted; if neither is missing,
        // no prompt appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();

            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_CONTACTS);
            }

            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * Returns true without adding the permission when it is already granted or a rationale should
     * be shown. Otherwise it adds the permission to permissionsList and returns false.
     */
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


}
