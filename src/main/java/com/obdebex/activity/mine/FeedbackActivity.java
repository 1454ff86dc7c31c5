/*
 * Collects feedback text and hands it, together with this activity, to a JavaScript function
 * loaded from a raw resource and run with Rhino. A tap on confirm trims the input and stops with a
 * toast when it is blank. Otherwise execAsynQueryInfoTask forwards to test, which evaluates the
 * script through JSTool and then calls the script's execAsynQueryInfoTask function with the
 * activity and the text.
 */
package com.obdebex.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.ui.activity.base.BaseActivity;

import java.io.InputStream;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class FeedbackActivity extends BaseActivity {

    private EditText et;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView) this.findViewById(R.id.head_title)).setText("意见反馈");

        this.findViewById(R.id.navBack).setOnClickListener(this);
        this.findViewById(R.id.confirm_btn).setOnClickListener(this);

        et = (EditText) this.findViewById(R.id.id_feedback_et);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.confirm_btn:
                String content = et.getText().toString().trim();
                if (StringUtil.isBlank(content)) {
                    AppToast.show("内容不能为空");
                    return;
                }

                execAsynQueryInfoTask(content);
                break;
        }
    }

    /**
     * @param content
     * @todo 将反馈内容交给脚本处理
     */
    private void execAsynQueryInfoTask(String content) {
        test(content);
    }

    private void test(String content) {
        InputStream ims = getResources().openRawResource(R.raw.test);

        JSTool t = new JSTool();
        // JSTool exits its Rhino context after evaluating, so a fresh Context.enter is needed
        // below before calling into the script; the scope built during evaluation stays usable.
        t.runJavaScript(convertStreamToString(ims));

        Scriptable scope = t.getScope();

        //调用JS函数
        org.mozilla.javascript.Context.enter();
        try {
            // If the script defines no function by this name, scope.get returns
            // Scriptable.NOT_FOUND and the cast throws ClassCastException; the finally block still
            // exits the context.
            Function fct = (Function) scope.get("execAsynQueryInfoTask", scope);
            // The function gets a null this object and the activity as its first argument, so the
            // script can call back into Android through it.
            fct
                    .call(org.mozilla.javascript.Context.getCurrentContext(), fct,
                            null,
                            new Object[]{this, content});
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    /**
     * 逐行读取输入流并拼成字符串，读完后关闭输入流。
     */
    public static String convertStreamToString(java.io.InputStream is) {
        java.io.BufferedReader reader = new java.io.BufferedReader(
                new java.io.InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // Each line gets a newline appended, so input "a\nb" comes back as "a\nb\n"; an
            // IOException mid-read returns the text read so far. Bytes are decoded with the
            // platform default charset.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
