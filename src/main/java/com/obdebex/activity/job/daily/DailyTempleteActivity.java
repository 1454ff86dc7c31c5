/*
 * Shows a list of message templates for one category, lets the user pick one to send back to the
 * caller, and lets personal entries be deleted by long press. The category comes from the title
 * extra read in init, which also sets the header text and decides the module number that
 * queryMessageGroupTask sends. Loaded entries go into mList, the list the adapter was built on, so
 * each refresh clears and refills it in place. Tapping a row ends the activity with that row's
 * text as the result. Deleting an entry posts a delete request and then reloads the whole list
 * from the server.
 */
package com.obdebex.activity.job.daily;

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
import com.obdebex.vo.today.birthday.MessageListInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//工作总结模版
public class DailyTempleteActivity extends BaseActivity {
    
    /**
     * Key of the intent extra that carries the header text; queryMessageGroupTask picks the module
     * from this title, and the module numbers it sends match the constants below (e.g. 护理模版 sends
     * 3, like FILE_DAILY).
     */
    public final static String TITLE = "title";
    
    // 工作总结
    public final static int MODULE_DAILY = 1;
    // 邀约
    public final static int MODULE_INVITE = 2;
    // 护理
    public final static int FILE_DAILY = 3;
    // 顾问批阅
    public final static int CPY_DAILY = 4;
    // 店长批阅
    public final static int DPY_DAILY = 5;
    // 通用模板
    public final static int DZH = 6;
    
    private String title;
    private ListView mListView;
    /**
     * This list is shared with mAdapter and is only ever cleared and refilled, never replaced, so
     * the adapter always sees the current data.
     */
    private List<MessageListInfoVO> mList = new ArrayList<MessageListInfoVO>();
    private MyAdapter mAdapter;
    
    private boolean isDelete = false;
    
    @Override
    protected void init(Bundle savedInstance) {
        super.init(savedInstance);
        getIntent();
        // The title must be read before queryMessageGroupTask runs, because that method compares
        // it to choose the module parameter.
        title = getIntent().getStringExtra(TITLE);
        
        findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText(title);
        mListView = (ListView) findViewById(R.id.id_listView);
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        
        // 初始化数据
        queryMessageGroupTask();
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
        }
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }
    
    private class MyAdapter extends SimpleBaseAdapter<MessageListInfoVO> {
        
        public MyAdapter(Context context, List<MessageListInfoVO> mList) {
            super(context, mList);
        }
        
        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // The item is held in a final local so the click listeners below capture the entry for
            // this position.
            final MessageListInfoVO vo = getItem(position);
            
            TextView contentTextView = holder.getView(R.id.item_birthday_message_text);
            contentTextView.setText(vo.content);
            
            // A tap returns the row text to the starting activity under the "content" extra with
            // result code 6101, then closes this screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("content", vo.content);
                    setResult(6101, intent);
                    
                    finish();
                }
            });
            
            // Only type 1 entries get the long-press delete menu; for any other type the listener
            // is cleared, so a row view reused from a type 1 item does not keep its delete action.
            if (vo.type == 1) {// 个人常用
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    
                    @Override
                    public boolean onLongClick(View v) {
                        chooseItem(vo.mid);
                        return true;
                    }
                });
            } else {// 默认模板
                convertView.setOnLongClickListener(null);
            }
            
            return convertView;
        }
        
        @Override
        public int getItemResource() {
            return R.layout.item_birthday_message;
        }
        
    }
    
    /**
     * Shows a two-item menu for the entry with this mid: index 0 starts the delete request and
     * index 1 does nothing; the list dialog closes itself after either choice.
     */
    private void chooseItem(final int mid) {
        
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        final String[] items = new String[] { "删除", "取消" };
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        deleteMessageTask(mid);
                        
                        break;
                    case 1:
                        break;
                }
            }
        });
        listDialog.create().show();
    }
    
    // 删除 常用留言消息
    private void deleteMessageTask(final int mid) {
        
        // 1.初始化Dialog
        final WaitDialog operateDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        // Touching outside cannot close the wait dialog, so it stays up until one of the callbacks
        // below dismisses it.
        operateDialog.setCanceledOnTouchOutside(false);
        // 2.显示操作Dialog
        operateDialog.show();
        
        // 请求参数
        Map<String, Object> params = new HashMap<String, Object>();
        // The server identifies the entry to remove only by its mid.
        params.put("mid", mid);
        
        String token = AppContext.getContext().getToken();
        
        HttpClientBase.postAsyn(this, token, BeauticianCommand.DELETE_MESSAGE, params,
                                new HttpClientBase.ResultCallback() {
                                    
                                    @Override
                                    public void doSuccess(String result) {
                                        // After a delete the list is fetched again from the server
                                        // rather than edited locally; that reload shows its own
                                        // wait dialog.
                                        operateDialog.dismiss();
                                        // 查询列表
                                        queryMessageGroupTask();
                                        
                                        isDelete = true;
                                        
                                        AppToast.show("删除成功！");
                                    }
                                    
                                    @Override
                                    public void doFail(String msg) {
                                        // On failure only the dialog is closed and the list keeps
                                        // its current rows.
                                        operateDialog.dismiss();
                                    }
                                });
    }
    
    // 查询消息列表
    private void queryMessageGroupTask() {
        // 1.初始化Dialog
        final WaitDialog operateDialog = DialogHelper.getWaitDialog(this, "正在处理...");
        operateDialog.setCanceledOnTouchOutside(false);
        // 2.显示操作Dialog
        operateDialog.show();
        
        // 请求参数
        Map<String, Object> params = new HashMap<String, Object>();
        
        // Title-to-module mapping: 工作总结模版 1, 邀约模版 2, 护理模版 3, 顾问批阅 4, 店长批阅 5, 通用模板 6; any other
        // title sends the request with no module parameter at all.
        if (title.equals("工作总结模版")) {// module=1
            params.put("module", 1);
        } else if (title.equals("邀约模版")) {// module=2
            params.put("module", 2);
        } else if (title.equals("护理模版")) {// module=3
            params.put("module", 3);
        } else if (title.equals("顾问批阅")) {// module=4
            params.put("module", 4);
        } else if (title.equals("店长批阅")) {// module=5
            params.put("module", 5);
        } else if (title.equals("通用模板")) {// module=6
            params.put("module", 6);
        }
        
        String token = AppContext.getContext().getToken();
        
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_MESSAGE_LIST, params,
                                new HttpClientBase.ResultCallback() {
                                    
                                    @Override
                                    public void doSuccess(String result) {
                                        operateDialog.dismiss();
                                        
                                        // 将result转换为对象
                                        TypeToken<List<MessageListInfoVO>> typeToken =
                                                new TypeToken<List<MessageListInfoVO>>() {
                                                };
                                        // The JSON array is parsed into a new local list that
                                        // shadows the field, which is why the lines below qualify
                                        // the field with the activity instance.
                                        List<MessageListInfoVO> mList =
                                                new Gson().fromJson(result, typeToken.getType());
                                        
                                        // The adapter's own list is cleared and refilled, then
                                        // notified, so the rows are replaced in place; entries are
                                        // added in server order, duplicates included.
                                        DailyTempleteActivity.this.mList.clear();
                                        DailyTempleteActivity.this.mList.addAll(mList);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    
                                    @Override
                                    public void doFail(String msg) {
                                        // Dismiss runs only while the dialog is still showing, and
                                        // any exception it throws is caught, so the failure
                                        // callback does not throw from here.
                                        try {
                                            if (operateDialog != null && operateDialog.isShowing()) {
                                                operateDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                        
                                        }
                                    }
                                });
    }
    
}
