/*
 * Full-screen image viewer whose behaviour is picked by the "req" extra. If req is missing or "2",
 * the URL comes from a serialized ImageURLInfoVO and a delete button is shown. If it is "1", a
 * "url" extra is shown and can be saved by long press. If it is "3", that extra is only displayed.
 * Tapping the image closes the screen. Saving hands the URL to saveBitmap, which loads it through
 * Picasso into the shared target field, and target's onBitmapLoaded writes the JPEG with
 * saveImageToGallery. The delete button returns the item's id to the caller, and onDestroy cancels
 * any save still pending on target.
 */
package com.obdebex.activity.today;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obdebex.R;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.vo.baseinfo.ImageURLInfoVO;

import java.io.File;
import java.io.FileOutputStream;

public class FileImageActivity extends BaseActivity {

    public static final String REQ = "req";// 1:可长按保存，2(或未传):可删除并长按保存，3:仅查看
    /**
     * Holds the REQ extra; null selects the same deletable mode as "2".
     */
    private String req;

    private ImageView image;
    private TextView filter;
    /**
     * Set only in the deletable mode, which is the only mode where the head_more button has a
     * listener that reads vo.id.
     */
    private ImageURLInfoVO vo;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.navBack).setOnClickListener(this);

        req = getIntent().getStringExtra(REQ);
        filter = (TextView) findViewById(R.id.head_more);
        image = (ImageView) findViewById(R.id.id_fileimage_img);

        // The null test comes first so req.equals only runs on a non-null value. A value other
        // than null, "1", "2" or "3" matches no branch and leaves the image empty and without
        // listeners.
        if (req == null || req.equals("2")) {// 可删除的大图
            filter.setVisibility(View.VISIBLE);

            // setCompoundDrawables draws with the bounds already on the drawable, so the bounds
            // are set to its minimum size first.
            Drawable drawable = getResources().getDrawable(android.R.drawable.ic_menu_delete);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            filter.setCompoundDrawables(drawable, null, null, null);
            filter.setOnClickListener(this);

            Intent intent = getIntent();
            if (intent == null) return;
            vo = (ImageURLInfoVO) intent.getSerializableExtra("vo");

            // Picasso loads asynchronously and fills the ImageView when the download finishes.
            Picasso.with(this).load(vo.url).into(image);

            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //长按保存
            image.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(FileImageActivity.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 is the only entry in items, "保存图片".
                            if (which == 0) {
                                //保存图片
                                saveBitmap(vo.url);
                            }
                        }
                    });

                    builder.show();

                    return true;
                }

            });
        } else if (req.equals("1")) {// 可长按保存的大图
            // The delete button is hidden and gets no listener in this mode, so onClick never
            // reads the unset vo here.
            filter.setVisibility(View.INVISIBLE);
            final String url = getIntent().getStringExtra("url");
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //长按保存
            image.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(FileImageActivity.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                //保存图片
                                saveBitmap(url);
                            }
                        }
                    });

                    builder.show();
                    return true;
                }

            });

            // The picture shown and the picture saved come from separate Picasso requests for the
            // same url extra.
            Picasso.with(this).load(url).into(image);
        } else if (req.equals("3")) {// 仅查看的大图
            filter.setVisibility(View.INVISIBLE);
            final String url = getIntent().getStringExtra("url");
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            Picasso.with(this).load(url).into(image);
        }

    }

    /**
     * 保存图片到指定路径
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "mkd");
        // Only the single "mkd" level is created. If that fails, opening the stream below throws
        // and the catch reports the failure.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The millisecond timestamp gives each save its own name, such as mkd_<millis>.jpg. Two
        // saves in the same millisecond would write to the same file.
        String fileName = "mkd_" + System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality that Bitmap.compress accepts.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppToast.show("保存失败");
            return;
        }
        //通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        AppToast.show("保存成功");
    }

    /**
     * The dialog lists these labels in order, so the which == 0 checks refer to "保存图片".
     */
    final String[] items = new String[]{"保存图片"};

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                onFinish();
                break;
            // Sends vo.id back under result code 3262 and closes. vo is non-null only in the
            // deletable mode, where this button is visible.
            case R.id.head_more:
                Intent intent = new Intent();
                intent.putExtra("deleteId", vo.id);
                setResult(3262, intent);
                onFinish();
                break;
            default:
                break;
        }
    }

    // 识别返回键，回退效果
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through onFinish so that it gets the same fade as the navBack button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onFinish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void onFinish() {
        finish();
        // 淡入淡出
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_image;
    }

    /**
     * Starts a second load of the URL into target instead of a view. The catch shows the message
     * of any exception thrown while the request is being built.
     */
    private void saveBitmap(String imageUrl) {
        try {
            Picasso.with(this).load(imageUrl).into(target);
        } catch (Exception e) {
            e.printStackTrace();
            AppToast.show(e.getMessage() + "");
        }
    }

    /**
     * Picasso keeps Targets only weakly, so this one is held in a field; a local Target could be
     * collected before its callback runs.
     */
    private Target target = new Target() {
        @Override
        public void onPrepareLoad(Drawable arg0) {
            /** 准备加载图片 */
        }

        @Override
        public void onBitmapLoaded(Bitmap arg0, Picasso.LoadedFrom arg1) {
            /** 判断是否加载到图片，加载则保存 */
            if (arg0 != null) {
                // Saving runs inside Picasso's delivery callback with the full decoded bitmap, not
                // the scaled one shown in the ImageView.
                saveImageToGallery(FileImageActivity.this, arg0);
            } else {
                AppToast.show("获取图片失败");
            }
        }

        // A failed load shows no message, so the user gets no feedback in this case.
        @Override
        public void onBitmapFailed(Drawable arg0) {
            /** 加载图片失败 */
        }
    };

    @Override
    public void onDestroy() {
        /** 关闭页面是取消加载图片请求 */
        Picasso.with(this).cancelRequest(target);
        super.onDestroy();
    }
}
