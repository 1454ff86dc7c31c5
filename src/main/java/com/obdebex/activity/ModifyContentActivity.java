/*
 * Lets the user edit a block of text whose meaning is chosen by the TITLE extra, then either hands
 * it back to the caller or posts it to the server. init reads sendtime, custid and cid from the
 * launching intent and fills the editor. Work-summary titles also load a target list, and each
 * entry whose range covers sendtime becomes a TargetGridFragment page in a ViewPager. A template
 * screen's reply replaces the editor text through onActivityResult. The target list is reloaded in
 * onResume and whenever EventBus posts the string "成功", so the register in init must stay paired
 * with the unregister in onDestroy.
 */
package com.obdebex.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.emojicon.rockerhieu.emojicon.EmojiconEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.activity.job.daily.DailyTempleteActivity;
import com.obdebex.activity.job.daily.TargetGridFragment;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.target.TargetListInfoVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyContentActivity extends BaseActivity {

    public static final String TYPE_CONTENT = "content";
    public static final String TITLE = "title";
    public static final int MODULE_DAILY = 1;//工作总结
    public static final int MODULE_INVITE = 2;//邀约回访
    private EmojiconEditText et;
    /**
     * Targets from the last successful query; cleared and refilled on each response.
     */
    private List<TargetListInfoVO> mList = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Pages backing the pager adapter; rebuilt on every target response, which is why the adapter
     * is replaced each time too.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    /**
     * Time string from the launching intent: sent as curdate for the target query and as
     * contactdate for a new invite, and compared as a string with target date ranges.
     */
    private String sendtime;
    private String custid;
    /**
     * Record id sent when modifying an invite; 0 if the intent carries no cid extra.
     */
    private long cid;
    /**
     * Chooses behaviour throughout: the header, the hint, which controls show, and what confirm
     * and save send.
     */
    private String title;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Registered before any query so onEventMainThread can trigger reloads.
        EventBus.getDefault().register(this);
        Intent it = getIntent();
        sendtime = it.getStringExtra("sendtime");
        custid = it.getStringExtra("custid");
        cid = it.getLongExtra("cid", 0);

        ((TextView) findViewById(R.id.head_title)).setText("内容");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        et = (EmojiconEditText) findViewById(R.id.id_speciality_et);
        // Prefills the editor only when a content extra exists.
        String content = getIntent().getStringExtra(TYPE_CONTENT);

        if (content != null) {
            et.setText(content);
        }
        title = getIntent().getStringExtra(TITLE);
        // Only the two work-summary titles load targets here; onResume repeats the same query.
        if (title.equals("修改工作总结") || title.equals("工作总结")) {
            queryTargetList();
        }

        if (title != null) {
            ((TextView) findViewById(R.id.head_title)).setText(title);
            if (title.equals("工作总结")) {
                et.setHint("请输入您的" + title);
            } else if (title.equals("邀约回访")) {
                et.setHint("请输入您的邀约内容");
            }
        }
        // Only these four titles make the template and save controls visible and attach this
        // activity as their click listener.
        if (title.equals("修改工作总结") || title.equals("工作总结") || title.equals("邀约回访") || title.equals("修改邀约")) {
            TextView tv = ((TextView) findViewById(R.id.head_more));
            tv.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.daily_template_icon);
            // Bounds must be set by hand because setCompoundDrawables, unlike
            // setCompoundDrawablesWithIntrinsicBounds, draws nothing for a drawable without
            // bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            tv.setCompoundDrawables(drawable, null, null, null);
            tv.setOnClickListener(this);

            ImageView imageView = ((ImageView) findViewById(R.id.id_daily_save));
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_daily;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.confirm_btn:
                // Raw, untrimmed text; the two server branches read the editor again and trim it
                // themselves.
                String s = et.getText().toString();
                Intent intent = new Intent();
                intent.putExtra(TYPE_CONTENT, s);
                // Both server branches finish the screen only after the request succeeds. They set
                // no result, so the caller receives RESULT_CANCELED.
                if (title.equals("今日邀约")) {//新增邀约记录
                    saveInviteTask();
                } else if (title.equals("修改邀约回访")) {//修改邀约记录
                    modifyInviteTask();
                } else {
                    // Any other title hands the text back locally with result code 161 under
                    // TYPE_CONTENT.
                    setResult(161, intent);
                    finish();
                }
                break;
            case R.id.head_more:
                // Both branches use request code 6100, the code onActivityResult matches; only the
                // title extra differs.
                Intent toTemplete = new Intent(this, DailyTempleteActivity.class);
                if (title.equals("工作总结") || title.equals("修改工作总结")) {
                    toTemplete.putExtra("title", "工作总结模版");
                    startActivityForResult(toTemplete, 6100);
                } else {
                    toTemplete.putExtra("title", "邀约模版");
                    startActivityForResult(toTemplete, 6100);
                }

                break;
            case R.id.id_daily_save://保存工作总结或邀约回访
                saveMessageTask();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the template request with result code 6101 is taken, and the returned content
        // replaces the editor text as a whole; a null content extra leaves the field empty.
        if (requestCode == 6100 && resultCode == 6101) {
            if (data != null) {
                String content = data.getStringExtra("content");
                et.setText(content);
            }
        }
    }

    /**
     * 保存工作总结
     */
    private void saveMessageTask() {
        String content = et.getText().toString().trim();
        // Blank input is rejected before any dialog or request: three spaces trim to empty, so
        // only the toast shows.
        if (StringUtil.isBlank(content)) {
            AppToast.show("内容不能为空！");
            return;
        }
        // Not dismissed by an outside touch, so it stays up until doSuccess or doFail dismisses
        // it.
        final WaitDialog loading = (WaitDialog) DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        Map<String, Object> params = new HashMap<String, Object>();
        // A title in neither group sends no module key at all.
        if (title.equals("工作总结") || title.equals("修改工作总结")) {
            // Module 1 is used for work-summary titles, 2 for the invite titles.
            params.put("module", MODULE_DAILY);
        } else if (title.equals("今日邀约") || title.equals("邀约回访") || title.equals("修改邀约")) {
            params.put("module", MODULE_INVITE);
        }
        params.put("content", content);

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.SAVE_MESSAGE, params, new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        loading.dismiss();
                        // Unlike the invite tasks, success keeps the screen open so editing can go
                        // on.
                        AppToast.show("保存成功！");

                    }

                    @Override
                    public void doFail(String result) {
                        loading.dismiss();
                    }
                });
    }


    /**
     * 保存邀约
     */
    private void saveInviteTask() {
        String content = et.getText().toString().trim();
        final WaitDialog loading = (WaitDialog) DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        Map<String, Object> params = new HashMap<String, Object>();
        // New invite records carry type 0, the customer id, the trimmed text and sendtime as the
        // contact date.
        params.put("type", 0);
        params.put("custid", custid);
        params.put("content", content);
        params.put("contactdate", sendtime);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.SAVE_INVITE, params, new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        loading.dismiss();
                        AppToast.show("邀约成功！");
                        ModifyContentActivity.this.finish();

                    }

                    @Override
                    public void doFail(String result) {
                        loading.dismiss();
                    }
                });
    }

    /**
     * 修改邀约
     */
    private void modifyInviteTask() {
        String content = et.getText().toString().trim();
        final WaitDialog loading = (WaitDialog) DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        Map<String, Object> params = new HashMap<String, Object>();
        // A modification sends only the record id and the new text.
        params.put("cid", cid);
        params.put("content", content);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.MODIFY_INVITE, params, new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        loading.dismiss();
                        AppToast.show("修改成功！");
                        ModifyContentActivity.this.finish();

                    }

                    @Override
                    public void doFail(String result) {
                        loading.dismiss();
                    }
                });
    }

    /**
     * 获取目标列表
     */
    private void queryTargetList() {
        Map<String, Object> params = new HashMap<String, Object>();
        // sendtime is the only query parameter.
        params.put("curdate", sendtime);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.QUERY_TARGET_LIST, params,
                new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        TypeToken<List<TargetListInfoVO>> token = new TypeToken<List<TargetListInfoVO>>() {
                        };
                        // Gson needs the TypeToken to keep the List element type, which erasure
                        // would otherwise lose.
                        List<TargetListInfoVO> targetList = new Gson().fromJson(result, token.getType());
                        mList.clear();
                        mList.addAll(targetList);
                        fragmentList.clear();
                        TargetGridFragment fragment;
                        for (int i = 0; i < mList.size(); i++) {
                            // Keeps targets whose inclusive range holds sendtime. The compare is
                            // on strings, so it matches date order only when all three share one
                            // fixed-width format; when sendtime equals startdate, compareTo gives
                            // 0 and the target is kept.
                            if (sendtime.compareTo(mList.get(i).startdate) >= 0
                                    && sendtime.compareTo(mList.get(i).enddate) <= 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("tid", mList.get(i).tid);
                                // Written to the static field before each matching fragment is
                                // built; every write holds the same value.
                                SPApplication.sendtime = sendtime;
                                // Each page gets its target id and toModify set to 0.
                                bundle.putInt("toModify", 0);
                                fragment = new TargetGridFragment();
                                fragment.setArguments(bundle);
                                fragmentList.add(fragment);
                            }
                        }
                        viewPager = (ViewPager) findViewById(R.id.id_daily_viewpager);
                        // The pager is made visible only once at least one target matches
                        // sendtime.
                        if (fragmentList.size() > 0) {
                            viewPager.setVisibility(View.VISIBLE);
                        }
                        try {
                            // A fresh adapter is made on every response because fragmentList has
                            // just been rebuilt.
                            mAdapter = new FragmentPagerAdapter(
                                    getSupportFragmentManager()) {
                                @Override
                                public int getCount() {
                                    return fragmentList.size();
                                }

                                @Override
                                public Fragment getItem(int position) {
                                    return fragmentList.get(position);
                                }

                                @Override
                                public long getItemId(int position) {
                                    // FragmentPagerAdapter tags the fragments it adds by item id,
                                    // so a per-instance id keeps it from reusing a fragment left
                                    // over from an earlier list at the same position.
                                    return System.identityHashCode(fragmentList.get(position));
                                }
                            };
                            viewPager.setAdapter(mAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored, and the pages already shown stay.
                    @Override
                    public void doFail(String result) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Work-summary titles reload their targets on every resume.
        if (title.equals("修改工作总结") || title.equals("工作总结")) {
            queryTargetList();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted String; only "成功" triggers a target
     * reload.
     */
    public void onEventMainThread(String str) {
        if (str.equals("成功")) {
            queryTargetList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in init so the bus stops delivering events to this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

}
