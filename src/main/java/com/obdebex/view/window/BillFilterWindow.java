/*
 * A full-screen popup that gathers bill filter criteria and reports them together to a
 * BillFilterListener: a name typed in a search box, a status, a bill type and a date range.
 * Tapping the status, type or date rows opens child popups (two BillListWindow instances fed from
 * fixed lists, and a BillDateWindow). Their callbacks write the chosen ids or dates into this
 * window's fields and update the matching labels. Confirm reads the search box and submits the
 * current fields, while the "all" header button resets every field to an empty string and submits
 * at once; both paths go through tofilter, which also closes the window.
 */
package com.obdebex.view.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.vo.bill.BillFilterInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费单过滤窗口
 *
 */
public class BillFilterWindow extends PopupWindow implements OnClickListener{

    private Context context;
    private View mView;
    private BillFilterListener billFilterListener;
    private EditText nameText;
    private BillListWindow stateWindow,typeWindow;
    private BillDateWindow dateWindow;
    /**
     * These are the values sent to the listener. Each starts as an empty string, which is also
     * what the "all" button resets it to, and stays empty until its picker or the confirm button
     * sets it.
     */
    private String startDate="",endDate="",name="",type="",status="";
    /**
     * Both lists are filled once in init and handed to the status and type list windows when those
     * windows are first opened.
     */
    private List<BillFilterInfoVO> stateList=new ArrayList<BillFilterInfoVO>();
    private List<BillFilterInfoVO> typeList=new ArrayList<BillFilterInfoVO>();

    public BillFilterWindow(Context context){
        super(context);
        this.context=context;
        mView=LayoutInflater.from(context).inflate(R.layout.window_bill_filter, null);
        init();
    }
    private void init(){
        mView.findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView)mView.findViewById(R.id.head_title)).setText("消费单");
        //确定按钮
        mView.findViewById(R.id.window_bill_confirm).setOnClickListener(this);
        //全部按钮
        TextView moreText=(TextView)mView.findViewById(R.id.head_more);
        // The header's extra button is made visible here and acts as the reset-and-submit button
        // in onClick.
        moreText.setText("全部");
        moreText.setVisibility(View.VISIBLE);
        moreText.setOnClickListener(this);
        nameText=(EditText)mView.findViewById(R.id.window_bill_searchText);
        mView.findViewById(R.id.window_bill_state).setOnClickListener(this);
        mView.findViewById(R.id.window_bill_type).setOnClickListener(this);
        mView.findViewById(R.id.window_bill_date).setOnClickListener(this);
        // The lists are filled during construction, so the list windows created later already have
        // their rows.
        setStateList();
        setTypeList();

        //为弹出窗口设置视图
        setContentView(mView);
        // Focusable so the search EditText can take keyboard input.
        setFocusable(true);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        setAnimationStyle(R.style.FilterWindowAnim);
        setBackgroundDrawable(new ColorDrawable(0x50000000));
    }

    /**
     * 初始化消费单状态数据
     */
    private void setStateList(){
        // Each entry pairs a label, the id sent on as the status filter, and an icon that
        // BillListWindow draws beside the label.
        addData(stateList, "未结账", "S2102", R.drawable.bill_state_wjz);
        addData(stateList, "已结账", "S2103", R.drawable.bill_state_yjz);
        addData(stateList, "作废", "S2104", R.drawable.bill_state_zf);
    }

    /**
     * 初始化消费类型
     */
    private void setTypeList(){
        // These ids become the type filter value, and the rows in the type list appear in the
        // order of these calls.
        addData(typeList, "购买", "S1802", R.drawable.bill_type_gm);
        addData(typeList, "充值", "S1803", R.drawable.bill_type_cz);
        addData(typeList, "还款", "S1804", R.drawable.bill_type_hk);
        addData(typeList, "开户", "S1805", R.drawable.bill_type_kh);
        addData(typeList, "退款", "S1806", R.drawable.bill_type_tk);
        addData(typeList, "补欠款", "S1807", R.drawable.bill_type_blqk);
        addData(typeList, "销户", "S1808", R.drawable.bill_type_xh);
        addData(typeList, "耗卡", "S1809", R.drawable.bill_type_xk);
        addData(typeList, "取款", "S1810", R.drawable.bill_type_qk);
        addData(typeList, "散客消费", "S1811", R.drawable.bill_type_skxf);
        addData(typeList, "转次卡", "S1812", R.drawable.bill_type_zck);
        addData(typeList, "转会员卡", "S1813", R.drawable.bill_type_zhyk);
        addData(typeList, "员工购买", "S1814", R.drawable.bill_type_yggm);
        addData(typeList, "划卡", "S1815", R.drawable.bill_type_huak);
    }

    /**
     * 封装数据
     * @param list
     * @param name  类型名称
     * @param id    类型ID
     * @param imageId 显示的图片ID
     */
    private void addData(List<BillFilterInfoVO> list,String name,String id,int imageId) {
        // The fields are set directly on the VO; BillListWindow reads name, id and imageId from
        // it.
        BillFilterInfoVO vo=new BillFilterInfoVO();
        vo.name=name;
        vo.id=id;
        vo.imageId=imageId;
        list.add(vo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_more://显示全部按钮
            // Every filter is reset to empty and the placeholder labels are restored before
            // submitting, so the listener receives five empty strings. The search box keeps its
            // text, and the child windows keep their own current selections.
            startDate="";
            endDate="";
            name="";
            type="";
            status="";
            ((TextView)mView.findViewById(R.id.window_bill_state_text)).setText("点击选择状态");
            ((TextView)mView.findViewById(R.id.window_bill_type_text)).setText("点击选择消费类型");
            ((TextView)mView.findViewById(R.id.window_bill_date_text)).setText("请选择日期");
            tofilter();
            break;
        case R.id.navBack://返回按钮
            dismiss();
            break;
        case R.id.window_bill_confirm://确定
            // The typed name is only read at confirm time; trim removes the surrounding spaces, so
            // a box holding only spaces sends an empty string.
            name=nameText.getText().toString().trim();
            tofilter();
            break;
        case R.id.window_bill_date:
            showDateWindow();
            break;
        case R.id.window_bill_state:
            showStateWindow();
            break;
        case R.id.window_bill_type:
            showTypeWindow();
            break;
        }

    }

    /***************************** 日期选择 控制部分**************************/
    /**
     * 显示日期选择窗口
     */
    private void showDateWindow(){
        // The date window is created on first use and reused afterwards, so its pickers still show
        // the dates chosen last time.
        if(dateWindow==null){
            dateWindow=new BillDateWindow(context);
            dateWindow.setWindowTitle("消费日期");
            dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
                @Override
                public void onClick(String startDate, String endDate) {
                    // The fields are qualified with BillFilterWindow.this because the callback's
                    // parameters shadow them.
                    BillFilterWindow.this.startDate=startDate;
                    BillFilterWindow.this.endDate=endDate;
                    ((TextView)mView.findViewById(R.id.window_bill_date_text)).setText(startDate+"至"+endDate);
                }
            });
        }
        // The cast requires the context given to the constructor to be an Activity. The child
        // popup is anchored to that Activity's decor view at offset 0,0, and being full screen it
        // covers this window.
        dateWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }


    /***************************** 状态类型窗口 控制部分**************************/
    /**
     * 显示状态选择窗口
     */
    private void showStateWindow(){
        if(stateWindow==null){
            stateWindow=new BillListWindow(context, stateList);
            stateWindow.setItemClickListener(new BillListWindow.ItemClickListener() {
                @Override
                public void onClick(String id, String name) {
                    // The entry's id, not its label, is stored as the status filter; the label
                    // text is only used for display.
                    status=id;
                    ((TextView)mView.findViewById(R.id.window_bill_state_text)).setText(name);
                }
            });
        }
        stateWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 显示类型选择窗口
     */
    private void showTypeWindow(){
        if(typeWindow==null){
            typeWindow=new BillListWindow(context, typeList);
            typeWindow.setItemClickListener(new BillListWindow.ItemClickListener() {
                @Override
                public void onClick(String id, String name) {
                    // As with status, the id becomes the type filter and the name only updates the
                    // label.
                    type=id;
                    ((TextView)mView.findViewById(R.id.window_bill_type_text)).setText(name);
                }
            });
        }
        typeWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }


    /**
     * 提交查询
     */
    private void tofilter(){
        // Sends the current field values, so setBillFilterListener must have been called first.
        // Dismissing afterwards closes the filter window after both confirm and reset.
        billFilterListener.onClick(startDate,endDate,name,type,status);
        dismiss();
    }

    /**
     * 回调接口
     *
     */
    public interface BillFilterListener{
        public void onClick(String startDate,String endDate,String name,String type,String status);
    }

    public void setBillFilterListener(BillFilterListener billFilterListener){
        this.billFilterListener=billFilterListener;
    }

}
