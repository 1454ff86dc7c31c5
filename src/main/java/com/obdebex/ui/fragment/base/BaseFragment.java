/*
 * Base fragment with a toast helper that ignores null, a back-key hook that returns false unless
 * overridden, and an empty click handler for subclasses.
 */
package com.obdebex.ui.fragment.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.obdebex.apputil.toast.AppToast;

/****************************************************

 * @Title: BaseFragment
 * @Description: 基础fragment

 *****************************************************/
public class BaseFragment extends Fragment implements View.OnClickListener{

    public void toast(String msg){
        // Null messages are dropped here and never reach AppToast.
        if(msg == null) return;
        AppToast.show(msg);
    }

    /**
     * 处理返回键
     * @return
     */
    public boolean onBackPressed(){
        return false;
    }



    @Override
    public void onClick(View v) {

    }
}
