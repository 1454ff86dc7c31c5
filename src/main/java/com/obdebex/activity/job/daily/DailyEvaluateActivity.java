/*
 * Shows one work-summary or invite-follow-up record with its comments and replies, and lets the
 * user comment, reply or like it. The intent's "title" picks the mode: init fetches the record
 * through queryDailyTask or queryInviteTask, whose callbacks store the parsed DailyDetailInfoVO in
 * vo and call updateView to fill the header and comment list. Submitting goes through
 * saveDailyTask, which posts to EXAM_DAILY and on success re-queries, so the screen is rebuilt
 * from the server response. The shared cid field carries the reply target from a comment's reply
 * button to the next submission and is reset when the keyboard hides or a submission succeeds. In
 * work-summary mode queryTargetList also fills a ViewPager with target fragments whose date range
 * contains sendtime.
 */
package com.obdebex.activity.job.daily;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.emojicon.rockerhieu.emojicon.EmojiconEditText;
import com.emojicon.rockerhieu.emojicon.EmojiconTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.SPApplication;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.CircleImageView;
import com.obdebex.view.NoScrollListView;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.daily.DailyCommentInfoVO;
import com.obdebex.vo.daily.DailyDetailInfoVO;
import com.obdebex.vo.target.TargetListInfoVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DailyEvaluateActivity extends BaseActivity {
    /**
     * Values sent as "type" to EXAM_DAILY; saveDailyTask adds content and cid only for
     * TYPE_EVALUATE.
     */
    private static final int TYPE_EVALUATE = 0;
    private static final int TYPE_SUPPORT = 1;

    private String wrid;
    private String title;
    private String sendtime;
    /**
     * Filled from the "objid" extra each time invite mode posts or queries, not from the server
     * response.
     */
    private long objid;
    private String beautid;
    private ScrollView mScrollView;
    private EmojiconEditText commentEdit;
    private NoScrollListView mListView;
    private MyAdapter mAdapter;
    private DailyDetailInfoVO vo;
    private TextView supportText;
    /**
     * Comment id being replied to; 0 means the next submission is a top-level comment. Set by a
     * comment's reply button, cleared when the keyboard hides and after a successful save.
     */
    private long cid = 0;
    /**
     * Backing list handed to MyAdapter; updateView refills it in place so the adapter sees new
     * data without being replaced.
     */
    private List<DailyCommentInfoVO> mList = new ArrayList<>();
    private List<TargetListInfoVO> mList2 = new ArrayList<>();
    /**
     * Pages for viewPager, added only in queryTargetList's callback; the pager adapter reads size
     * and items straight from this list.
     */
    private List<Fragment> fragmentList =  new ArrayList<Fragment>();
    private ViewPager viewPager;
    private FragmentPagerAdapter mAdapter2;

    @Override
    protected int getLayoutId() {
        //设置键盘弹出时的布局效果
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return R.layout.activity_daily_evaluate;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // beautid is used only as the "executor" filter in queryTargetList.
        beautid = getIntent().getStringExtra("beautid");
        title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.head_title)).setText(title);
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_daily_evaluate_confirm).setOnClickListener(this);
        supportText = (TextView) findViewById(R.id.id_daily_evaluate_support);


        supportText.setOnClickListener(this);

        wrid = getIntent().getStringExtra("wrid");
        sendtime = getIntent().getStringExtra("sendtime");

        mScrollView = (ScrollView) findViewById(R.id.id_daily_evaluate_scroll);
        mListView = (NoScrollListView) findViewById(R.id.id_daily_evaluate_comment_list);
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);

        commentEdit = (EmojiconEditText) findViewById(R.id.id_daily_evaluate_evaluate);

        final View rootView = findViewById(R.id.id_daily_evaluate_layout);
        // Runs after every layout pass; with adjustResize set in getLayoutId the root shrinks when
        // the keyboard opens, so the gap between the window's root height and this view's height
        // shows whether the keyboard is up.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                // A gap of 100 pixels or less counts as no keyboard. For example a 1920 window
                // over an 1800 root (gap 120) keeps the reply target, while a 1920 root (gap 0)
                // drops it, so closing the keyboard cancels a pending reply.
                if (heightDiff <= 100) {
                    // 软键盘隐藏
                    cid = 0;
                    commentEdit.clearFocus();
                }
            }
        });

        // The title string is the mode switch here, in updateView and in saveDailyTask; any other
        // title loads nothing and leaves vo null.
        if(title.equals("工作总结评论")){
            queryTargetList();
            queryDailyTask(false);
        }else if(title.equals("邀约回访评论")){
            queryInviteTask();
        }

    }


    /**
     * 刷新页面
     */
    private void updateView() {
        CircleImageView head = (CircleImageView) findViewById(R.id.id_daily_evaluate_head);
        // Needs vo non-null, so it is called only from the query callbacks after parsing.
        Picasso.with(this).load(AppUtil.getBeautyHeadImgUrl(vo.beautid))
                .error(R.drawable.my_head).placeholder(R.drawable.my_head).into(head);
        ((TextView) findViewById(R.id.id_daily_evaluate_name)).setText(vo.beautname);
        // The time line shows sendtime for work summaries and contactdate for invite follow-ups.
        if(title.equals("工作总结评论")){
            ((TextView) findViewById(R.id.id_daily_evaluate_sendtime)).setText(vo.sendtime);
        }else if(title.equals("邀约回访评论")){
            ((TextView) findViewById(R.id.id_daily_evaluate_sendtime)).setText(vo.contactdate);
        }

        ((EmojiconTextView) findViewById(R.id.id_daily_evaluate_content)).setText(vo.content);

        supportText.setText(String.valueOf(vo.support));
        // Only the liked state swaps in the left icon; its bounds must be set by hand because
        // setCompoundDrawables draws nothing for a drawable without bounds.
        if (vo.issupport.equals("Y")) {
            Drawable support = getResources().getDrawable(R.drawable.daily_evaluate_is_support);
            support.setBounds(0, 0, support.getMinimumWidth(), support.getMinimumHeight());
            supportText.setCompoundDrawables(support, null, null, null);
        }
        ((TextView) findViewById(R.id.id_daily_evaluate_comment)).setText(String.valueOf(vo.comment.size()));

        mList.clear();
        mList.addAll(vo.comment);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_daily_evaluate_confirm:
                // 确认评论
                confirmEvaluate();
                break;

            case R.id.id_daily_evaluate_support:
                // vo stays null until the first query succeeds, so taps before that are ignored.
                if (vo == null) {
                    return;
                }
                // A record already liked ("Y") ignores further taps; only "N" sends TYPE_SUPPORT,
                // with no content. Any other value does nothing.
                switch (vo.issupport) {
                    case "Y": //已点赞
                        break;

                    case "N": //点赞
                        saveDailyTask(TYPE_SUPPORT, null);
                        break;
                }
                break;
        }
    }

    /**
     * 确认评论
     */
    private void confirmEvaluate() {
        String content = commentEdit.getText().toString();
        // Blank input is rejected with a toast; non-blank text is sent as typed, untrimmed.
        if (StringUtil.isBlank(content)) {
            AppToast.show("评论内容不能为空白");
            return;
        }

        saveDailyTask(TYPE_EVALUATE, content);
    }

    /**
     * 提交评论或点赞
     * @param type 0:评论; 1:点赞
     * @param content 评论内容
     */
    private void saveDailyTask(final int type, String content) {
        Map<String, Object> map = new HashMap<>();
        // Work summaries are sent as module 0 with wrid, invite follow-ups as module 1 with the
        // "objid" extra; both go through the same EXAM_DAILY command.
        if(title.equals("工作总结评论")){
            map.put("module",0);
            map.put("objid", wrid);
        }else if(title.equals("邀约回访评论")){
            map.put("module",1);
            map.put("objid", objid = getIntent().getLongExtra("objid", 0));

        }

        map.put("type", type);
        if (type == 0) {
            map.put("content", content);
            // cid is added only for comments and only when a reply target is set, so the comment
            // is posted as a reply to that comment.
            if (cid != 0) {
                map.put("cid", cid);
            }
        }
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.EXAM_DAILY, map,
                new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                // Clearing the text and cid puts the form back into top-level comment mode before
                // the reload.
                commentEdit.setText("");
                commentEdit.clearFocus();
                cid = 0;

                if(title.equals("工作总结评论")){
                    // The mode string is posted on EventBus so other subscribers can refresh, then
                    // the record is re-queried to show the new comment or like count.
                    EventBus.getDefault().post("工作总结评论");
                    queryDailyTask(type == TYPE_EVALUATE);
                }else if(title.equals("邀约回访评论")){
                    EventBus.getDefault().post("邀约回访评论");
                    queryInviteTask();
                }


            }

            // On failure the input text and cid are kept, so the same submission can be sent
            // again.
            @Override
            public void doFail(String desc) {

            }
        });

    }

    /**
     * 获取评论列表
     */
    private void queryDailyTask(final boolean isEvaluate) {
        // The dialog cannot be dismissed by tapping outside and is closed in both callbacks.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        Map<String, Object> map = new HashMap<>();
        // Requests the record by wrid and sendtime with type "0", the same request
        // DailyExamActivity makes.
        map.put("type", "0");
        map.put("sendtime", sendtime);
        map.put("wrid", wrid);

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_DAILY, map,
                new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                TypeToken<DailyDetailInfoVO> token = new TypeToken<DailyDetailInfoVO>() {};
                // Replacing vo wholesale means the like state and comments shown always come from
                // the latest response.
                vo = new Gson().fromJson(result, token.getType());
                updateView();
            }

            @Override
            public void doFail(String desc) {
                loading.dismiss();
            }
        });

    }

    /**
     * 获取回访评论列表
     */
    private void queryInviteTask() {
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        Map<String, Object> map = new HashMap<>();

        // The invite record is looked up by the "objid" extra sent under the key "cid"; objid is
        // refreshed from the intent as a side effect.
        map.put("cid", objid = getIntent().getLongExtra("objid", 0));

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_INVITE_COMMENT, map,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        loading.dismiss();
                        TypeToken<DailyDetailInfoVO> token = new TypeToken<DailyDetailInfoVO>() {};
                        vo = new Gson().fromJson(result, token.getType());
                        updateView();
                    }

                    @Override
                    public void doFail(String desc) {
                        loading.dismiss();
                    }
                });

    }


    /**
     * 滚动到scrollView的底部
     * @param scrollView
     * @param inner
     */
    public static void scrollToBottom(final View scrollView,final View inner) {

        // Posting defers the scroll until pending layout is done so the measured heights are
        // current; the Handler binds to the calling thread's looper, so the caller must be on a
        // thread that has one.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scrollView == null || inner == null) {
                    return;
                }

                // Scrolls so the inner view's bottom meets the scroll view's bottom, e.g. inner
                // 1500 tall in a 1000 tall view scrolls to 500; content shorter than the view
                // clamps to 0.
                int offset = inner.getMeasuredHeight() - scrollView.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scrollView.scrollTo(0, offset);
            }
        });
    }

    /*
     * 点击空白处，隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press the keyboard is hidden when the focused view is an EditText and the press
        // falls outside its vertical band; the event is still dispatched normally either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Only the Y coordinate is tested, so a touch anywhere across the width at the input's height
     * keeps the keyboard. Example: an input at top 800 with height 100 spans 800 to 900; a press
     * at y 850 returns false, at y 300 true. The bounds are exclusive, so y 800 itself counts as
     * outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * Binds each top-level comment with its header fields, a nested reply list, and a reply button
     * that targets it.
     */
    private class MyAdapter extends SimpleBaseAdapter<DailyCommentInfoVO> {
        public MyAdapter(Context context, List<DailyCommentInfoVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_daily_evaluate;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final DailyCommentInfoVO vo = getItem(position);

            CircleImageView head = (CircleImageView) holder.getView(R.id.id_daily_comment_head);
            Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.commentator))
                    .error(R.drawable.my_head).placeholder(R.drawable.my_head).into(head);
            TextView name = (TextView) holder.getView(R.id.id_daily_comment_name);
            EmojiconTextView content = (EmojiconTextView) holder.getView(R.id.id_daily_comment_content);
            TextView time = (TextView) holder.getView(R.id.id_daily_comment_time);
            ImageView reply = (ImageView) holder.getView(R.id.id_daily_comment_reply);

            NoScrollListView replyList = (NoScrollListView) holder.getView(R.id.id_daily_comment_list);
            // A new reply adapter over the comment's nested list is built on every bind, so a
            // recycled row always shows the current comment's replies.
            SimpleBaseAdapter<DailyCommentInfoVO> replyAdapter = new SimpleBaseAdapter<DailyCommentInfoVO>(context, vo.list) {
                @Override
                public int getItemResource() {
                    return R.layout.item_daily_evaluate_reply;
                }

                @Override
                public View getItemView(int position, View convertView, ViewHolder holder) {
                    DailyCommentInfoVO v = getItem(position);

                    EmojiconTextView replyContent = (EmojiconTextView) holder.getView(R.id.id_daily_comment_reply_content);
                    TextView replyTime = (TextView) holder.getView(R.id.id_daily_comment_reply_time);

                    // The "name: " prefix is colored separately from the reply text. The span
                    // covers up to reply.length() characters from the start of the converted string.
                    String reply = v.commentatorname + ": ";
                    // ToDBC runs on the whole line, so both the name and the content pass through
                    // the character mapping and filter before display.
                    SpannableStringBuilder builder = new SpannableStringBuilder(ToDBC(reply + v.content));
                    //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xffd7a544);
                    // Math.min keeps the span in range because stringFilter can delete characters
                    // and trim, leaving the text shorter than the raw prefix.
                    builder.setSpan(foregroundColorSpan, 0, Math.min(reply.length(), builder.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    replyContent.setText(builder);
                    replyTime.setText(v.commenttime);

                    return convertView;
                }
            };
            replyList.setAdapter(replyAdapter);

            name.setText(vo.commentatorname);
            content.setText(vo.content);
            time.setText(vo.commenttime);

            reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers this comment's id so the next confirmed comment is sent as a reply
                    // to it; the keyboard listener clears it again once the keyboard closes.
                    cid = vo.cid;

                    commentEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput opens the keyboard when it is hidden; when it is already
                    // showing the same call can hide it instead.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });

            return convertView;
        }
    }


    /**
     * Maps characters by code, then filters: code 12288 becomes 32, and any code strictly between
     * 65280 and 65375 is lowered by 65248, e.g. 65281 becomes 33 and 65338 becomes 90; all other
     * characters pass unchanged.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }

        return stringFilter(new String(c));
    }

    public static String stringFilter(String str) {
        // Swaps four bracket and punctuation characters for ASCII ones, deletes 『 and 』, and trims
        // the ends, so the result can be shorter than the input.
        String temp = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");

        Pattern pattern = Pattern.compile("[『』]");
        Matcher matche = pattern.matcher(temp);
        return matche.replaceAll("").trim();
    }
    /**
     * 加载所有目标列表
     */
    private void  queryTargetList(){
        Map<String, Object> map = new HashMap<>();

        // Targets are fetched for executor beautid on the day given by sendtime.
        map.put("curdate", sendtime);// 当前日期
        map.put("executor", beautid);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_TARGET_LIST, map,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {

                        TypeToken<List<TargetListInfoVO>> token = new TypeToken<List<TargetListInfoVO>>() {};
                        List<TargetListInfoVO> list = new Gson().fromJson(result, token.getType());

                        mList2.clear();
                        mList2.addAll(list);
                        for(int i=0;i<mList2.size();i++){
                            // Start and end dates are compared with sendtime as strings, so the
                            // inclusive range test is lexicographic and depends on all three
                            // sharing one sortable format.
                            if(sendtime.compareTo(mList2.get(i).startdate)>=0&&sendtime.compareTo(mList2.get(i).enddate)<=0){

                                Bundle bundle = new Bundle();
                                bundle.putString("tid",mList2.get(i).tid);
                                // The static SPApplication.sendtime is set for each matching
                                // target, giving the fragments a shared value outside their
                                // arguments.
                                SPApplication.sendtime=sendtime;
                                // Each matching target becomes a page whose arguments carry its
                                // tid and toModify 1.
                                bundle.putInt("toModify",1);
                                TargetGridFragment t = new TargetGridFragment();
                                t.setArguments(bundle);
                                fragmentList.add(t);

                            }
                        }
                        viewPager = (ViewPager)findViewById(R.id.id_daile_viewpager);

                        // The pager keeps its layout visibility unless at least one target
                        // matched.
                        if(fragmentList.size()>0)
                        {
                            viewPager.setVisibility(View.VISIBLE);
                        }

                        // The adapter reads fragmentList directly, so pages appear in the server's
                        // target order.
                        mAdapter2 = new FragmentPagerAdapter(getSupportFragmentManager()){

                            @Override
                            public int getCount() {
                                return fragmentList.size();
                            }
                            @Override
                            public Fragment getItem(int position) {
                                return fragmentList.get(position);
                            }
                        };

                        viewPager.setAdapter(mAdapter2);

                    }

                    @Override
                    public void doFail(String desc) {

                    }
                });
    }
}
