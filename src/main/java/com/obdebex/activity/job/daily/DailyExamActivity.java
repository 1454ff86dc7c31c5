/*
 * Lets a reviewer read one work summary and submit an evaluation of it. init reads wrid and
 * sendtime from the intent and calls queryDailyTask, whose callback fills in the content, submit
 * time and any earlier evaluation. The confirm button trims the input and passes it to
 * saveDailyTask, which posts wrid and the text to EXAM_DAILY and, on success, returns result code
 * 111 and closes.
 */
package com.obdebex.activity.job.daily;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.daily.DailyDetailInfoVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 审查工作总结
 */
public class DailyExamActivity extends BaseActivity {
    private EditText evaluateEdit;
    private String wrid;
    private String sendtime;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_daily_exam;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_daily_exam_confirm).setOnClickListener(this);
        findViewById(R.id.id_daily_exam_cancel).setOnClickListener(this);

        Intent intent = getIntent();
        // Returning here skips reading the extras, binding evaluateEdit and the query.
        if(intent==null){
            return;
        }

        wrid = intent.getStringExtra("wrid");
        sendtime = intent.getStringExtra("sendtime");

        evaluateEdit = (EditText) findViewById(R.id.id_daily_exam_evaluate);

        queryDailyTask();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack: //返回
                finish();
                break;
            case R.id.id_daily_exam_confirm: //确认评语
                // Input is trimmed before the blank check, and the trimmed text is what gets
                // saved.
                String content = evaluateEdit.getText().toString().trim();
                if (StringUtil.isBlank(content)) {
                    AppToast.show("请填上你的意见");
                    return;
                }

                saveDailyTask(content);
                break;
            case R.id.id_daily_exam_cancel: //取消
                finish();
                break;
        }
    }

    private void updateView(DailyDetailInfoVO vo) {
        ((TextView) findViewById(R.id.id_daily_exam_content)).setText(vo.content);
        ((TextView) findViewById(R.id.id_daily_exam_sendtime)).setText("提交时间：" + vo.sendtime);
        // The earlier evaluation, if any, is preloaded so the reviewer edits it rather than
        // starting from empty.
        evaluateEdit.setText(vo.evaluate);
    }

    /**
     * 请求工作日志详情
     */
    private void queryDailyTask() {
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        Map<String, Object> map = new HashMap<>();
        // Same request as the comment screen's summary query: type "0" with sendtime and wrid.
        map.put("type", "0");
        map.put("sendtime", sendtime);
        map.put("wrid", wrid);

        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.QUERY_DAILY, map,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        loading.dismiss();
                        TypeToken<DailyDetailInfoVO> token = new TypeToken<DailyDetailInfoVO>() {
                        };
                        DailyDetailInfoVO vo = new Gson().fromJson(result, token.getType());
                        updateView(vo);
                    }

                    @Override
                    public void doFail(String desc) {
                        loading.dismiss();
                    }
                });
    }

    /**
     * 保存审查信息
     */
    private void saveDailyTask(String content) {
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        Map<String, Object> map = new HashMap<>();
        // Only wrid and evaluate are sent, whereas the comment screen posts module, objid and type
        // to the same command.
        map.put("wrid", wrid);
        map.put("evaluate", content);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.EXAM_DAILY, map,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        loading.dismiss();
                        AppToast.show("审核成功!");
                        // Result code 111 tells the launching screen the evaluation was saved; on
                        // failure only the dialog closes, and the screen stays open with the text
                        // kept.
                        setResult(111);
                        finish();
                    }

                    @Override
                    public void doFail(String desc) {
                        loading.dismiss();
                    }
                });

    }

}
