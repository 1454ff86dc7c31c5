/*
 * Shows the saved phrases of one group, received as the "vo" extra, and sends a picked phrase back
 * to the screen that opened it. The phrases come from QUERY_MESSAGE_LIST, keyed by the module
 * extra and the group's type. Tapping a row returns its content with result 6101. Long-pressing a
 * row of type 1 offers deletion; each successful deletion reloads the list and sets isDelete.
 * isDelete then decides whether the caller is told to refresh, either as an extra on the 6101
 * result or as result 6151 from finish.
 */
package com.obdebex.activity.today.birthday;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.today.birthday.MessageGroupInfoVO;
import com.obdebex.vo.today.birthday.MessageListInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用短信中列表界面
 */
public class MessageListActivity extends BaseActivity {
    private int module;
    private MessageGroupInfoVO vo;
    private ListView mListView;
    private MyAdapter mAdapter;
    private List<MessageListInfoVO> mList = new ArrayList<>();
    /**
     * Becomes true after any successful deletion. It is cleared only when a phrase is picked,
     * after being copied into the result.
     */
    private boolean isDelete = false;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        module = getIntent().getIntExtra("module", 0);
        // The "vo" extra is required: its typename and type are read straight away.
        vo = (MessageGroupInfoVO) getIntent().getSerializableExtra("vo");

        findViewById(R.id.navBack).setOnClickListener(this);
        TextView mTextView =(TextView)findViewById(R.id.head_title);
        mTextView.setText(vo.typename);

        mListView = (ListView)findViewById(R.id.id_listView);
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);

        queryMessageGroupTask();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.navBack) {
            finish();
        }
    }

    /**
     * 弹出选择删除
     */
    private void chooseItem (final int mid) {
        // Item 0 deletes and item 1 cancels; any choice other than 0 just closes the dialog.
        new AlertDialog.Builder(MessageListActivity.this).setItems(
            new String[] { "删除", "取消" }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    deleteMessageTask(mid);
                }
            }
        }).create().show();
    }
    /**
     * 查询常用短信
     */
    private void queryMessageGroupTask() {
        final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();

        Map<String, Object> para = new HashMap<>();
        para.put("module", module);
        para.put("type", vo.type);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.QUERY_MESSAGE_LIST, para,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String json) {
                        waitDialog.dismiss();
                        Type mType = new TypeToken<List<MessageListInfoVO>>() {
                        }.getType();
                        List<MessageListInfoVO> temList = new Gson().fromJson(json, mType);
                        mList.clear();
                        mList.addAll(temList);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doFail(String msg) {
                        waitDialog.dismiss();
                    }
                });
    }

    /**
     * 删除常用语
     * @param mid
     */
    private void deleteMessageTask(int mid) {
        final WaitDialog waitDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();

        Map<String, Object> para = new HashMap<>();
        para.put("mid", mid);
        HttpClientBase.postAsyn(this, AppContext.getContext().getToken(),
                BeauticianCommand.DELETE_MESSAGE, para,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String json) {
                        waitDialog.dismiss();
                        // isDelete is set here, after the reload request has been sent.
                        queryMessageGroupTask();
                        isDelete = true;
                        AppToast.show("删除成功！");
                    }

                    @Override
                    public void doFail(String msg) {
                        waitDialog.dismiss();
                    }
                });
    }

    /**
     * 回退返回处理
     */
    @Override
    public void finish() {
        // Any exit after a deletion reports 6151, including the back button. A row tap clears
        // isDelete before calling finish, so its 6101 result is kept.
        if (isDelete) {
            setResult(6151);
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    /**
     * 内部类
     */
    private class MyAdapter extends SimpleBaseAdapter<MessageListInfoVO> {

        public MyAdapter(Context mContext, List<MessageListInfoVO> mList) {
            super(mContext, mList);
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final MessageListInfoVO vo = getItem(position);
            TextView mTextView = holder.getView(R.id.item_birthday_message_text);
            mTextView.setText(vo.content);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("content", vo.content);
                    // The deletion flag travels with the picked phrase and is then cleared, so
                    // finish does not replace 6101 with 6151.
                    if (isDelete) {
                        intent.putExtra("isDelete", isDelete);
                        isDelete = false;
                    }
                    setResult(6101, intent);
                    finish();
                }
            });

            // Only rows of type 1 can be deleted. Other rows get their long-press listener
            // cleared, so a reused row view does not keep one from an earlier deletable row.
            if (vo.type == 1) {
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        //选择删除对话框
                        chooseItem(vo.mid);
                        // Returning true consumes the long press, so the tap listener does not
                        // also fire.
                        return true;
                    }
                });
            } else {
                convertView.setOnLongClickListener(null);
            }
            return convertView;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_birthday_message;
        }
    }
}
