/*
 * Builds the toker menu screen: a banner slider at the top filled from a server query, and a grid
 * of feature tiles below it. init binds the header and back button, starts the banner request,
 * then builds the tile list. The first five tiles depend on AppUtil.isCompany() and the last three
 * are shared. Banner slides are added only when the request succeeds, and onStart/onStop start and
 * stop the slider's auto cycling. Tapping a banner opens StudyWebViewActivity with that item, and
 * tapping a tile either opens the tile's activity class or shows an in-test notice, chosen by the
 * tile's icon id.
 */
package com.obdebex.activity.job.toker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.activity.job.study.StudyWebViewActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.job.JobClassInfoVO;
import com.obdebex.vo.today.news.NewsInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: [拓客列表页，顶部轮播，下方为拓客功能格子]</p>
 */

public class TokerActivity extends BaseActivity{

    private SliderLayout sliderLayout;
    private PagerIndicator indicator;
    private MyGridAdapter mAdapter;
    private GridView mGridView;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        TextView text = (TextView) findViewById(R.id.head_title);
        text.setText("拓客狗");

        findViewById(R.id.navBack).setOnClickListener(this);

        sliderLayout = (SliderLayout) findViewById(R.id.toker_slider);
        indicator= (PagerIndicator) findViewById(R.id.toker_indicator);

        //初始化轮播
        queryTokerSliderTask();

        // Both branches add five tiles and three more follow, so the grid always holds eight
        // tiles. In each branch two tiles share WxAutoTokerActivity, and the click handler tells
        // them apart by icon id, not by name.
        List<JobClassInfoVO> mList = new ArrayList<JobClassInfoVO>();


        if(AppUtil.isCompany()){


            mList.add(getJobClassInfoVO("附近打招呼", R.drawable.beautician_job_toker_tk, WxAutoTokerActivity.class));
            mList.add(getJobClassInfoVO("群发助手", R.drawable.beautician_job_toker_ai, WxAutoQunfaActivity.class));
            mList.add(getJobClassInfoVO("微信群加人",  R.drawable.beautician_job_toker_jq, WxAutoTokerActivity.class));
            mList.add(getJobClassInfoVO("通讯录加人", R.drawable.beautician_job_toker_txl,  TokerAddressBookActivity.class));
            mList.add(getJobClassInfoVO("客源财富", R.drawable.beautician_job_toker_zy, WxResourcesActivity.class ));



        }else {

            mList.add(getJobClassInfoVO("附近拓客", R.drawable.beautician_job_toker_tk, WxAutoTokerActivity.class));
            mList.add(getJobClassInfoVO("群内拓客", R.drawable.beautician_job_toker_jq, WxAutoTokerActivity.class));
            mList.add(getJobClassInfoVO("朋友圈点赞", R.drawable.beautician_job_toker_dz,WxAutoDianZanActivity.class));
            mList.add(getJobClassInfoVO("红包拓客", R.drawable.beautician_job_toker_hb, TokerRedpacketActivity.class));
            mList.add(getJobClassInfoVO("拼团拓客", R.drawable.beautician_job_toker_pt,WxAutoSaleActivity.class));

        }

        // These three are appended after either branch, so they always end the grid.
        mList.add(getJobClassInfoVO("群发销售", R.drawable.beautician_job_toker_xs,WxAutoSaleActivity.class));
        mList.add(getJobClassInfoVO("邀约回访", R.drawable.beautician_job_toker_yyhf, WxAutoInviteActivity.class));
        mList.add(getJobClassInfoVO("我要分享", R.drawable.beautician_job_toker_fx, TokerShareActivity.class));

        mGridView= (GridView) findViewById(R.id.id_toker_gridView);
        mAdapter=new MyGridAdapter(this, mList);
        mGridView.setAdapter(mAdapter);

    }
    //查询拓客狗轮播
    private void queryTokerSliderTask(){
        // The options map stays empty, so the banner query passes only the token and the
        // QUERY_TOP_TOKER command to postAsyn.
        Map<String,Object> options=new HashMap<String, Object>();

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_TOP_TOKER, options, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {

                // Parses the response as a JSON array of NewsInfoVO; the TypeToken keeps the
                // generic List type that a plain class literal would lose to erasure.
                Type typetoken= new TypeToken<List<NewsInfoVO>>(){}.getType();
                List<NewsInfoVO> adList=new Gson().fromJson(result, typetoken);
                initSliderAdapter(adList);


            }

            // Failure is ignored, which leaves the slider with no slides.
            @Override
            public void doFail(String errMsg) {
            }
        });

    }

    private void initSliderAdapter(List<NewsInfoVO> adList){

        // A null or empty list adds no slides, but the transformer, duration and indicator below
        // are still applied.
        if(adList!=null&&adList.size()>0){
            // vo is final so each slide's click listener captures its own item: tapping the second
            // slide opens the second NewsInfoVO.
            for (final NewsInfoVO vo:adList) {
                TextSliderView sliderView=new TextSliderView(this);
                sliderView.image(vo.img).description(vo.title);
                sliderLayout.addSlider(sliderView);
                sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {

                        gotoWebViewActivity(vo);

                    }
                });

            }
        }

        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
        // Sets the auto-cycle interval to 5000 ms.
        sliderLayout.setDuration(5000);
        sliderLayout.setCustomIndicator(indicator);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cycling runs only while the activity is started; onStop pairs with this call to halt it.
        sliderLayout.startAutoCycle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sliderLayout.stopAutoCycle();
    }

    // 跳转到网页浏览活动
    private void gotoWebViewActivity(NewsInfoVO vo) {
        // Passes the whole item plus its title and its channel name, the latter under the key
        // className.
        Intent intent = new Intent(this, StudyWebViewActivity.class);
        intent.putExtra("vo", vo);
        intent.putExtra("title", vo.title);
        intent.putExtra("className", vo.channelname);
        startActivity(intent);
    }

    /**
     * Builds one grid tile; classId holds the activity class that the tile's click later hands to
     * Intent.setClass.
     */
    private JobClassInfoVO getJobClassInfoVO(String name, int resId, Class className){

        JobClassInfoVO vo=new JobClassInfoVO();
        vo.name=name;
        vo.imageId=resId;
        vo.classId=className;

        return vo;
    }


    @Override
    public void onClick(View v) {
        // super.onClick runs first, then the back arrow closes the screen.
        super.onClick(v);
        switch(v.getId()) {
            case R.id.navBack:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_toker;
    }



    /**
     * Grid adapter over the eight tiles; getItemResource names the tile layout whose image and
     * text views getItemView fills.
     */
    private class MyGridAdapter extends SimpleBaseAdapter<JobClassInfoVO>{

        public MyGridAdapter(Context context, List<JobClassInfoVO> mList) {
            super(context, mList);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_toker_grid;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // A new click listener is set on every bind, replacing any left on a recycled
            // convertView, so each tile always acts on its current item.
            final JobClassInfoVO vo =(JobClassInfoVO) getItem(position);
            //显示类型图标和类名
            ImageView imgView=(ImageView) holder.getView(R.id.id_job_grid_image);
            TextView textView=(TextView) holder.getView(R.id.id_job_grid_text);

            imgView.setImageResource(vo.imageId);
            textView.setText(vo.name);


            //设置格子点击
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The action is chosen by icon id. The pt, pyq and cj icons only show the
                    // 功能内测中 notice, so the 拼团拓客 tile shows the notice instead of opening
                    // WxAutoSaleActivity.
                    if(vo.imageId == R.drawable.beautician_job_toker_pt ||
                            vo.imageId == R.drawable.beautician_job_toker_pyq ||
                            vo.imageId == R.drawable.beautician_job_toker_cj ){

                        AlertDialog.Builder dialog=new AlertDialog.Builder(TokerActivity.this);
                        dialog.setTitle(R.string.alerttitle_info).setMessage("功能内测中...").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).create();
                        dialog.show();


                    }else {

                        Intent intent=new Intent();
                        intent.setClass(context,vo.classId);

                        // The tk and jq tiles both open WxAutoTokerActivity, so the type extra
                        // selects the mode: 附近打招呼 or 附近拓客 send 0, 微信群加人 or 群内拓客 send 1, and every
                        // other tile sends no type extra.
                        if(vo.imageId==R.drawable.beautician_job_toker_tk){
                            intent.putExtra("type",0);
                        }else if(vo.imageId==R.drawable.beautician_job_toker_jq){
                            intent.putExtra("type",1);
                        }
                        startActivity(intent);

                    }


                }
            });

            return convertView;
        }
    }

}
