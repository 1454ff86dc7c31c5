/*
 * Lets the user type or paste text and send it to the server as an import under the
 * IMPORT_MYRESOURCES command. onClick routes the clear, confirm and back buttons, and the confirm
 * path validates the trimmed text, shows a wait dialog that outside touches cannot dismiss, and
 * posts the text under the key "content". Both callbacks dismiss the dialog, only success shows a
 * toast, and the text stays in the field either way.
 */
package com.obdebex.activity.job.toker;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地导入
 */
public class ImportFriendsActivity extends BaseActivity implements View.OnClickListener {
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_toker_improtfriend);
		
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("本地导入");
		content = (EditText)findViewById(R.id.id_toker_content);
		// The hint only shows the expected layout of one entry per line; the text is sent unparsed
		// as a single string.
		content.setHint("格式如下：\n"
						+"1868888****\n"
						+ "900089****\n"
						+ "ww2008***");
				
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_toker_clear).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		
	}
	
	private void improtTask(){
		// The text is trimmed first, so input made only of spaces or newlines is rejected as
		// empty.
		String value = content.getText().toString().trim();
		if(StringUtil.isBlank(value)){
			AppToast.show("内容不能为空！");
			return;
		}
		
		final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", value);
		HttpClientBase.postAsyn(this, AppContext.getContext().getToken(), BeauticianCommand.IMPORT_MYRESOURCES, map, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String resultJson) {
				loading.dismiss();
				
				AppToast.show("导入成功");
			}
			
			@Override
			public void doFail(String code) {
				// A failure only closes the dialog; the returned code is not shown to the user.
				loading.dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_toker_clear:
			content.setText("");
			break;
		case R.id.confirm_btn:
			improtTask();
			break;
		case R.id.navBack:
			this.finish();
			break;
		}
	}

}
