/*
 * Displays the head image of the user held by AppContext and closes when the image is tapped. The
 * URL is built from the user's beautid, and the image loads asynchronously through the shared
 * ImageLoader instance.
 */
package com.obdebex.activity.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdebex.R;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.ui.vo.UserInfoVO;

/**
 * 头像展示页面
 */
public class HeadImageActivity extends BaseActivity {

    private UserInfoVO userInfo;
    private ImageView headImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_head_image;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        userInfo = AppContext.getContext().getUserVO();


        headImage = (ImageView) this.findViewById(R.id.id_head_image);

        headImage.setOnClickListener(this);

        // RGB_565 uses two bytes per pixel instead of four and drops alpha; the my_head drawable
        // appears when the URL is empty or loading fails.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.my_head)
                .showImageOnFail(R.drawable.my_head)
                .build();

        // A timestamp query is appended so each opening uses a different URL, which keeps the
        // loader from reusing an image cached under an earlier key.
        ImageLoader.getInstance()
                .displayImage(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?" + System.currentTimeMillis(),
                        headImage,
                        options);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.id_head_image:
                finish();
                break;
        }
    }
}
