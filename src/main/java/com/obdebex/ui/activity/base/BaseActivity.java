/*
 * Base for the app's activities: each one adds itself to the shared static activityList on
 * creation and removes itself on destruction, so goHome can finish the stacked ones. onCreate sets
 * resize-on-keyboard mode, then sets the layout from getLayoutId and calls init, which subclasses
 * override.
 */
package com.obdebex.ui.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/****************************************************

 * @Title: BaseActivity
 * @Description: activity基类

 *****************************************************/
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener{
    public static List<Activity> activityList = new ArrayList<Activity>();


    //回到主页
    public static void goHome(){
        // Walks from the last entry down to index 1 and finishes each one, so index 0 keeps
        // running. With 3 entries, i takes 2 then 1; with 0 or 1 entries nothing is finished.
        for (int i=activityList.size();--i>0;){
            activityList.get(i).finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //键盘弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //加入队列
        activityList.add(this);

        // 0 is what getLayoutId returns unless overridden, and it means no content view is set
        // here; init still runs either way.
        if(getLayoutId() != 0)
            setContentView(getLayoutId());
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityList.remove(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {

            InputMethodManager inputMethodManager =

                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // When a view has focus, the touch only hides the keyboard and returns that call's
            // result, and super.onTouchEvent is skipped.
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取ContentView布局文件ID
     * @return
     */
    protected int getLayoutId(){
        return 0;
    }

    /**
     * 初始化数据方法
     */
    protected void init(Bundle savedInstanceState){

    }


}
