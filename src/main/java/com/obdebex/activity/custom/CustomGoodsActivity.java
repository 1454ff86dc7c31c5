/*
 * Shows one customer's goods split across four status tabs. The activity reads the customer id
 * from its launching intent and posts a customer-info query. Only when the reply arrives does it
 * build the header, the four list fragments and the pager, so until then the tab and page lists
 * stay empty. Tab state lives in two parallel lists of labels and underlines whose indexes match
 * the pager's page indexes. changeTab keeps the highlighted tab and the current page in step,
 * whether the change comes from a tab click or a swipe.
 */
package com.obdebex.activity.custom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.custom.GoodsListFragment;
import com.obdebex.ui.vo.UserInfoVO;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.baseinfo.CustomBaseInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户详情产品
 **/
public class CustomGoodsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bound in updateView, so it stays null until the info query succeeds.
     */
    private ImageView headImage;
    private String custid;
    private UserInfoVO userInfo;
    /**
     * Parsed reply of the customer-info query; set in the success callback just before updateView
     * is called with it.
     */
    private CustomBaseInfoVO vo;

    /**
     * Pages in tab order; the entry at index i must be the page behind tab i in texts and lines.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * Label and underline of each tab, appended by setTab in call order, so index 0 is the first
     * tab set up.
     */
    private List<TextView> texts = new ArrayList<TextView>();
    private List<View> lines = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_goods);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        init();
    }

    /**
     * Needs a "custid" intent extra; it is sent as the query parameter and later handed to each
     * page.
     */
    private void init() {
        custid = this.getIntent().getStringExtra("custid");
        userInfo = AppContext.getContext().getUserVO();
        findViewById(R.id.navBack).setOnClickListener(this);

        // The rest of the screen is built from the reply inside the callback, not here.
        execAsynQueryInfoTask();
    }

    protected void updateView(CustomBaseInfoVO vo) {
        headImage = (ImageView) findViewById(R.id.id_custom_head);
        headImage.setOnClickListener(this);
        // Appending the current time gives every load a different URL, so Picasso's cache cannot
        // serve an older head image for the same address; the default head drawable shows while
        // loading and on error.
        Picasso.with(this).load(AppUtil.getCustomHeadImgUrl(custid, vo.headimg) + "?ramdom=" + System.currentTimeMillis())
                .error(R.drawable.my_head).placeholder(R.drawable.my_head).into(headImage);

        ((TextView) findViewById(R.id.id_custom_name)).setText(vo.name);

        // Each page is the same list fragment given the customer info, the id and a status code;
        // the four codes, in the order added, pair by index with the tabs labelled further down.
        Bundle data1 = new Bundle();
        data1.putSerializable("vo", vo);
        data1.putString("custid", custid);
        data1.putString("status", "S2402");
        GoodsListFragment fragment1 = new GoodsListFragment();
        fragment1.setArguments(data1);
        fragmentList.add(fragment1);

        Bundle data2 = new Bundle();
        data2.putSerializable("vo", vo);
        data2.putString("custid", custid);
        data2.putString("status", "S2403");
        Fragment fragment2 = new GoodsListFragment();
        fragment2.setArguments(data2);
        fragmentList.add(fragment2);

        Bundle data3 = new Bundle();
        data3.putSerializable("vo", vo);
        data3.putString("custid", custid);
        data3.putString("status", "S2404");
        Fragment fragment3 = new GoodsListFragment();
        fragment3.setArguments(data3);
        fragmentList.add(fragment3);

        Bundle data4 = new Bundle();
        data4.putSerializable("vo", vo);
        data4.putString("custid", custid);
        data4.putString("status", "S2405");
        Fragment fragment4 = new GoodsListFragment();
        fragment4.setArguments(data4);
        fragmentList.add(fragment4);

        mViewPager = (ViewPager) findViewById(R.id.id_custom_viewPager);
        // Serves pages straight from fragmentList, so the pager shows exactly what was added
        // above, in that order.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
        // With four pages this keeps every page alive, so switching tabs does not recreate a
        // fragment or reload its list.
        mViewPager.setOffscreenPageLimit(4);
        // 页面改变监听
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe goes through the same path as a tab click, so the highlight follows the
                // page.
                changeTab(position);
            }
        });

        this.setTab(findViewById(R.id.id_custom_tab_item0), "使用中", 0);
        this.setTab(findViewById(R.id.id_custom_tab_item1), "已完成", 1);
        this.setTab(findViewById(R.id.id_custom_tab_item2), "已作废", 2);
        this.setTab(findViewById(R.id.id_custom_tab_item3), "已退款", 3);
        // Must come after the four setTab calls, since changeTab indexes texts and lines and would
        // fail on empty lists.
        this.changeTab(0);
    }

    /**
     * Each call appends one label and one underline, so the calling order fixes the index, and num
     * must equal that position.
     */
    public void setTab(View tab, String tabtext, final int num) {
        tab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                changeTab(num);
            }
        });
        TextView tv = (TextView) tab.findViewById(R.id.id_tab_text);
        tv.setText(tabtext);
        View tabline = tab.findViewById(R.id.id_tab_line);
        texts.add(tv);
        lines.add(tabline);
    }

    /**
     * Resets every tab to grey with a hidden underline, then marks tab num; num must be below the
     * number of tabs set up. A click on tab 2 switches the pager, whose onPageSelected runs this
     * again for 2, and that second pass finds page 2 already current.
     */
    private void changeTab(int num) {
        for (TextView text : texts) {
            text.setTextColor(getResources().getColor(R.color.darkgray));
        }

        for (View line : lines) {
            line.setVisibility(View.INVISIBLE);
        }

        texts.get(num).setTextColor(
                getResources().getColor(R.color.text_pink_color));
        lines.get(num).setVisibility(View.VISIBLE);

        mViewPager.setCurrentItem(num); // 切换当前显示的页卡
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;

        }
    }

    //========================================================================
    //=====================================异步请求
    //========================================================================

    private void execAsynQueryInfoTask() {
        // The query carries only the customer id; the token from the app context goes with the
        // request.
        Map<String, Object> ps = new HashMap<String, Object>();
        ps.put("custid", custid);

        String token = AppContext.getContext().getToken();
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_INFO, ps, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String json) {
                loading.dismiss();
                // The wait dialog is closed before parsing, and the TypeToken gives Gson the
                // target type for the reply.
                TypeToken<CustomBaseInfoVO> token = new TypeToken<CustomBaseInfoVO>() {
                };
                vo = new Gson().fromJson(json, token.getType());

                updateView(vo);

            }

            @Override
            public void doFail(String msg) {
                // On failure only the dialog closes, leaving the header, tabs and pages unbuilt.
                loading.dismiss();
            }
        });
    }
}
