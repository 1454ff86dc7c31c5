/*
 * Shows an editor headed 工作年限. Confirm returns its text with result code 161 under TYPE_CONTENT,
 * while back finishes without setting a result. The editor starts empty because no intent extra is
 * read.
 */
package com.obdebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.ui.activity.base.BaseActivity;

public class ModifyExperienceActivity extends BaseActivity {
    
    public static final String TYPE_CONTENT = "content";
    private EditText et;
    
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        
        ((TextView) findViewById(R.id.head_title)).setText("工作年限");
        
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        
        et = (EditText) findViewById(R.id.id_modify_et);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_experience;
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.confirm_btn:
                String s = et.getText().toString();
                Intent intent = new Intent();
                // Text is sent exactly as typed, with no trimming or check, so an empty field
                // returns an empty string.
                intent.putExtra(TYPE_CONTENT, et.getText().toString());
                setResult(161, intent);
                finish();
                break;
            default:
                break;
        }
    }
    
}
