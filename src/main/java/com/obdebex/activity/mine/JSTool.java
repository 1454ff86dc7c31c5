/*
 * Wraps one Rhino context and its standard-object scope: the constructor enters the context and
 * builds the scope, and runJavaScript evaluates a script in that scope and then exits the context.
 * Callers such as FeedbackActivity read functions from the scope afterwards under their own
 * Context.enter.
 */
package com.obdebex.activity.mine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class JSTool {
    private Context cx = null;
    private Scriptable scope = null;

    public JSTool() {
        //创建一个Rhino上下文实例
        cx = Context.enter();
        //申明执行优化等级，如果是android平台，只能用-1这个等级
        cx.setOptimizationLevel(-1);
        //初始化标准对象
        scope = cx.initStandardObjects();
    }

    public Context getCx() {
        return cx;
    }

    public Scriptable getScope() {
        return scope;
    }

    public Object runJavaScript(String script) {
        //该句为执行js脚本语句
        Object result;
        try {
            result = cx.evaluateString(scope, script, "test", 1, null);
        } finally {
            //exit这个上下文
            org.mozilla.javascript.Context.exit();
        }
        return result;
    }
}
