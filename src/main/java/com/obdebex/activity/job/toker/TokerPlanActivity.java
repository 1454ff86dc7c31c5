/*
 * Shows toker content split into channels. init fetches the channel list from the server behind a
 * wait dialog that outside touches cannot cancel. On success, addTabView creates one
 * StudyListFragment per channel and binds them to a ViewPager with a PagerSlidingTabStrip above
 * it. The titles and fragmentList fields are handed by reference to MyPagerAdapter, so their
 * indices follow the channel order. changeTab and setTab share the texts and lines lists for
 * manual tab highlighting, and gotoWebViewActivity opens an item in StudyWebViewActivity, then
 * reports the click to the server by the item's acid.
 */
package com.obdebex.activity.job.toker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.job.study.StudyWebViewActivity;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.study.StudyListFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.NoScrollListView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.xlistview.XListView;
import com.obdebex.vo.today.news.NewsChannelVO;
import com.obdebex.vo.today.news.NewsInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: [拓客页，按拓客类型分栏展示]</p>
 */

public class TokerPlanActivity extends BaseActivity {

    private ViewPager study;
    PagerSlidingTabStrip tab;
    private XListView mListView;
    private FragmentPagerAdapter mAdapter;

    private int page=1,rows=20;
    private List<NewsInfoVO> mList=new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<String>();
    /**
     * These lists are filled only by setTab, in call order; changeTab indexes them by tab
     * position, so both must hold an entry for every position it is given.
     */
    private List<TextView> texts = new ArrayList<TextView>();
    private List<View> lines = new ArrayList<View>();

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        TextView text=(TextView) findViewById(R.id.head_title);
        text.setText("拓客");

        findViewById(R.id.navBack).setOnClickListener(this);
        tab=(PagerSlidingTabStrip) findViewById(R.id.id_study_layout);
        study=(ViewPager) findViewById(R.id.id_study_list);

        queryStudyChannelTask();

    }

    /**
     * Resets every label to dark gray and hides every underline before marking the chosen one, so
     * exactly one tab is highlighted; the pager then moves to the same position. A position past
     * texts.size()-1 throws IndexOutOfBoundsException.
     */
    private void changeTab(int position){
        for (TextView tv : texts) {
            tv.setTextColor(getResources().getColor(R.color.darkgray));
        }
        for (View v : lines) {
            v.setVisibility(View.INVISIBLE);
        }
        texts.get(position).setTextColor(getResources().getColor(R.color.text_pink_color));
        lines.get(position).setVisibility(View.VISIBLE);

        study.setCurrentItem(position);
    }


    @Override
    public void onClick(View v) {
        // super.onClick runs first, then the back arrow closes the screen.
        super.onClick(v);
        switch(v.getId()){
            case R.id.navBack:
                finish();
                break;
        }
    }

    // 跳转到网页浏览活动
    private void gotoWebViewActivity(NewsInfoVO vo) {

        // The click is recorded by vo.acid only after the web view start has been requested.
        Intent intent = new Intent(this, StudyWebViewActivity.class);
        intent.putExtra("vo", vo);
        startActivity(intent);
        markNewsCilckTimesTask(vo.acid);
    }


    //首次查询拓客类型
    private void queryStudyChannelTask(){

        Map<String,Object> options=new HashMap<String, Object>();
        String token = AppContext.getContext().getToken();

        // Outside touches cannot dismiss the dialog, so both callbacks below dismiss it; otherwise
        // it would stay on screen.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        HttpClientBase.postAsyn(TokerPlanActivity.this, token, BeauticianCommand.QUERY_TOKER_CHANNEL, options, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss();

                // The TypeToken preserves List<NewsChannelVO> for Gson at runtime.
                Type typetoken= new TypeToken<List<NewsChannelVO>>(){}.getType();


                List<NewsChannelVO> channelsList=new Gson().fromJson(result,typetoken);

                //显示导航条
                addTabView(channelsList);

            }

            @Override
            public void doFail(String errMsg) {
                loading.dismiss();

            }
        });
    }

    // 显示导航条
    private void addTabView(List<NewsChannelVO> list) {

        // A null or empty channel list builds nothing, leaving the pager without an adapter.
        if(list!=null&&list.size()>0){

            // Each channel gives one title and one fragment at the same index, and the fragment
            // receives the channel's cid as a String under the key channel. titles and
            // fragmentList are appended, never cleared, so a second call would add after the first
            // set.
            for(int i=0;i<list.size();i++){
                titles.add(list.get(i).name);

                Bundle bundle = new Bundle();
                Fragment fragment = new StudyListFragment();

                bundle.putString("channel", String.valueOf(list.get(i).cid));
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }

            FragmentManager fm = getSupportFragmentManager();
            // The adapter holds these same list objects, so its count and page titles follow
            // fragmentList and titles.
            study.setAdapter(new MyPagerAdapter(fm, titles,fragmentList));
            study.setCurrentItem(0);
            // Keeps two pages on each side of the current one alive, so with three channels all
            // three fragments stay created.
            study.setOffscreenPageLimit(2);
            study.addOnPageChangeListener(new MyPageChangeListener());

            // Must follow setAdapter, since the strip reads its tab titles from the pager's
            // adapter.
            tab.setViewPager(study);
            // 0x00000000 has zero alpha, which makes the dividers invisible; the underline below
            // uses the same value.
            tab.setDividerColor(0x00000000);
            tab.setIndicatorHeight(10);

            // The dp and sp values are converted to pixels and truncated to int. At density 2.0, 1
            // dp becomes 2 px, 2 dp becomes 4 px and 20 dp becomes 40 px, and 15 sp at a scale of
            // 2.0 becomes 30 px.
            DisplayMetrics dm = getResources().getDisplayMetrics();

            int underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);

            int indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);

            tab.setUnderlineHeight(underlineHeight);
            // This 2 dp height replaces the earlier setIndicatorHeight(10), since the later call
            // wins.
            tab.setIndicatorHeight(indicatorHeight);
            tab.setDividerPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm));
            tab.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, dm));

            tab.setUnderlineColor(0x00000000);
            tab.setIndicatorColor(getResources().getColor(R.color.blue));

        }

    }



    /**
     * Registered on the pager in addTabView; none of its callbacks change any state.
     */
    class MyPageChangeListener implements  ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            int childCount = tab.getChildCount();


        }
    }


    /**
     * Serves the prebuilt fragments by position. FragmentPagerAdapter calls getItem only when a
     * position's fragment is not yet in the FragmentManager, and getPageTitle supplies the strip's
     * labels.
     */
    class MyPagerAdapter extends FragmentPagerAdapter{

        private List<String> titles;
        List<Fragment> fragments;


        public MyPagerAdapter(FragmentManager fm, List<String> titles,List<Fragment> fragments){
            super(fm);
            this.titles = titles;
            this.fragments = fragments;

        }



        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);

        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * Wires a tab view to changeTab and records its label and underline in texts and lines in call
     * order, so the nth call must pass position n for changeTab to highlight the matching view.
     */
    public void setTab(View tab,String text,final int position){
        tab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeTab(position);
            }
        });
        TextView tv = (TextView) tab.findViewById(R.id.id_tab_text);
        tv.setText(text);
        View line = tab.findViewById(R.id.id_tab_line);
        texts.add(tv);
        lines.add(line);

    }

    /**
     * 标记新闻的点击次数
     * @param acid 新闻id
     */
    private void markNewsCilckTimesTask(String acid) {
        // Sends only the item's acid, under the key acid, with the NEWS_CILCK_TIMES command.
        Map<String,Object> options=new HashMap<String, Object>();


        options.put("acid", acid);


        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.NEWS_CILCK_TIMES, options, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {

                        AppToast.show("");

                    }

                    @Override
                    public void doFail(String errMsg) {

                        AppToast.show("");
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_job_study;
    }


    /**
     * List adapter for NewsInfoVO rows: it binds title, author and image, and opens the item on
     * tap.
     */
    private class MyAdapter extends SimpleBaseAdapter<NewsInfoVO> {

        public MyAdapter(Context context, List<NewsInfoVO> mList) {
            super(context, mList);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_study_list_first;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final NewsInfoVO vo = (NewsInfoVO) getItem(position);

            //顶部大图片样式
            TextView tilte = (TextView) holder.getView(R.id.item_news_list_title);
            TextView author=(TextView) holder.getView(R.id.item_news_list_author);
            ImageView img= (ImageView) holder.getView(R.id.item_news_list_img);
            NoScrollListView listView= (NoScrollListView) holder.getView(R.id.item_news_listView);

            tilte.setText(vo.title);
            author.setText(vo.author);

            // Picasso shows job_study_photo while the image loads and again if the load fails.
            Picasso.with(context).load(vo.img).error(R.drawable.job_study_photo).placeholder(R.drawable.job_study_photo).into(img);
            // Each bind replaces the row's listener, so a recycled view opens its current item.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    gotoWebViewActivity(vo);

                }
            });

            return convertView;
        }

    }


}
