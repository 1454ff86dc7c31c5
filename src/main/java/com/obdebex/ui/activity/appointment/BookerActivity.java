/*
 * Edits an appointment's booker name and phone and returns them to the caller. The starting values
 * come from the bookerName and bookerTel extras. When the type extra is BEAUTY_MODIFY, the name
 * field is locked and tapping it shows a toast instead. Saving requires a non-empty phone and
 * finishes with both values.
 */
package com.obdebex.ui.activity.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.AppointOperatorTypeConstant;

/**
 *
 * 预约人手机号码编辑
 *
 */
public class BookerActivity extends Activity implements View.OnClickListener {

    private EditText nameText;

    private EditText telText;

    private String bookerName;

    private String bookerTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appoint_booker);

        this.init();
    }

    private void init() {

        TextView headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setText("手机号码");

        this.nameText = (EditText) this.findViewById(R.id.id_booker_name_et);
        this.telText = (EditText) this.findViewById(R.id.id_booker_tel_et);
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_booker_save_btn).setOnClickListener(this);

        Intent intent = this.getIntent();
        this.bookerName = intent.getStringExtra("bookerName");
        if (this.bookerName != null) {
            this.nameText.setText(this.bookerName);
        }
        this.bookerTel = intent.getStringExtra("bookerTel");
        if (this.bookerTel != null) {
            this.telText.setText(this.bookerTel);
        }

        // A missing type extra reads as 0 and leaves the name editable.
        int type = intent.getIntExtra("type", 0);
        if (type == AppointOperatorTypeConstant.BEAUTY_MODIFY.id) {
            // Without focus the field cannot be typed into, and the click listener sends a tap to
            // onClick, which shows the toast.
            this.nameText.setFocusable(false);// 不让修改
            this.nameText.setOnClickListener(this);
            this.nameText.setTextColor(this.getResources().getColor(R.color.text_grey_color));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.navBack://返回按钮
                this.finish();
                break;
            case R.id.id_booker_name_et:
                AppToast.show("预约人姓名不能更改");
                break;
            case R.id.id_booker_save_btn:
                String tel = this.telText.getText().toString();
                // Only an empty string is rejected; a phone made of spaces passes.
                if (tel.isEmpty()) {
                    AppToast.show("电话不能为空");
                    return;
                }
                // The name is returned even when it was locked, so the caller always gets both
                // extras.
                String name = this.nameText.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("tel", tel);
                intent.putExtra("name", name);
                // The caller gets result code 800 with the "tel" and "name" extras.
                this.setResult(800, intent);
                this.finish();
                break;
        }

    }
}
