/*
 * Shows a goods line with a read-only name, sale date and two quantity fields, plus one editable
 * quantity. It writes the entered quantity back into the given ReplacementGoodsInfoVO. Confirm
 * stores num's text in vo.replacementnum and then calls doConfirm, so the callback reads the
 * result from the same vo it passed in. Cancel calls doCancel and changes nothing. The constructor
 * fills the fields and shows the dialog, so setClickListener should follow construction at once.
 */
package com.obdebex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.vo.bill.ReplacementGoodsInfoVO;

public class ReplacementGoodsDialog extends Dialog {
    public TextView cancelText, confirmText;

    public EditText name,transtime,ylnum,dlnum,num,remark;
    private ClickListenerInterface clickListenerInterface;
    /**
     * Shared with the caller: read in init and updated on confirm.
     */
    private ReplacementGoodsInfoVO vo;

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    public ReplacementGoodsDialog(Context context,ReplacementGoodsInfoVO vo) {
        super(context);
        this.vo = vo;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_replacementgoods);

        ((TextView) findViewById(R.id.id_stock_name_item).findViewById(R.id.id_edittext_item)).setText("产品名称");
        ((TextView) findViewById(R.id.id_stock_transtime_item).findViewById(R.id.id_edittext_item)).setText("销售日期");

        // Disabling the field, making it unfocusable and removing its key listener together stop
        // it from taking focus or typed input.
        name = ((EditText) findViewById(R.id.id_stock_name_item).findViewById(R.id.id_edittext_content));
        name.setEnabled(false);
        name.setFocusable(false);
        name.setKeyListener(null);
        transtime = ((EditText) findViewById(R.id.id_stock_transtime_item).findViewById(R.id.id_edittext_content));
        transtime.setEnabled(false);
        transtime.setFocusable(false);
        transtime.setKeyListener(null);
        ylnum = ((EditText) findViewById(R.id.id_stock_ylnum_content));
        ylnum.setEnabled(false);
        ylnum.setFocusable(false);
        ylnum.setKeyListener(null);
        dlnum = ((EditText) findViewById(R.id.id_stock_dlnum_content));
        dlnum.setEnabled(false);
        dlnum.setFocusable(false);
        dlnum.setKeyListener(null);
        num = ((EditText) findViewById(R.id.id_stock_num_content));

        // num and dlnum both start from vo.goodsnum, and ylnum starts from vo.realnum. Only num
        // stays editable.
        name.setText(vo.goodsname);
        num.setText(vo.goodsnum);
        ylnum.setText(vo.realnum);
        dlnum.setText(vo.goodsnum);
        transtime.setText(vo.transtime);

        this.show();

        findViewById(R.id.id_booked_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplacementGoodsDialog.this.cancel();
            }
        });

        cancelText = (TextView) findViewById(R.id.id_stock_cancel);
        confirmText = (TextView) findViewById(R.id.id_stock_confirm);
        cancelText.setOnClickListener(new ClickListener());
        confirmText.setOnClickListener(new ClickListener());
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.id_stock_confirm:
                    // Only an empty field is refused. The text is stored unparsed and untrimmed,
                    // so " 3" is saved with its leading space.
                    if (num.getText().toString().equals("")){
                        AppToast.show("请输入数量!");
                        return;
                    }
                    // Written before doConfirm so the callback sees the new value.
                    vo.replacementnum = num.getText().toString();
                    clickListenerInterface.doConfirm();
                    ReplacementGoodsDialog.this.cancel();
                    break;
                case R.id.id_stock_cancel:
                    clickListenerInterface.doCancel();
                    ReplacementGoodsDialog.this.cancel();
                    break;
            }
        }

    };

    /**
     * Returns 0 for a string that StringUtil.isBlank accepts, otherwise Double.valueOf, which
     * throws NumberFormatException on non-numeric text.
     */
    private double getEditTextToNumber(String str) {
        if (StringUtil.isBlank(str)) {
            return 0;
        } else {
            return Double.valueOf(str);
        }
    }

}
