/*
 * Builds a grid menu of stock screens. Each JobClassInfoVO holds a label, an icon and the activity
 * class to start. Entries are added in order: purchase orders; then, for managers or reception
 * users only, requisition and presale replacement; then stocktaking and product stock, which opens
 * RepertActivity. Tapping a cell starts that cell's activity with no extras.
 */
package com.obdebex.activity.job.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.activity.job.cashier.PurchActivity;
import com.obdebex.activity.job.cashier.ReplacementGoodsActivity;
import com.obdebex.activity.job.cashier.UsingGoodsActivity;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.vo.job.JobClassInfoVO;

import java.util.ArrayList;
import java.util.List;

/** 库存 页面 */
public class StockActivity extends BaseActivity {

    /**
     * Menu grid; its cells come from the list built in init.
     */
    private GridView mGridView;
    private MyGridAdapter mAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView) findViewById(R.id.head_title)).setText("库存");
        findViewById(R.id.navBack).setOnClickListener(this);

        List<JobClassInfoVO> jobClassInfoVOs = new ArrayList<>();

        // Purchase orders are always the first cell for every user type.
        JobClassInfoVO temp0 = getJobClassInfoVO("采购单", R.drawable.icon01_0, PurchActivity.class);
        jobClassInfoVOs.add(temp0);

        // 店长或前台才显示领用单和预售补领
        if (AppUtil.isManager() || AppContext.getContext().getUserType().equals(AppConst.UserType.Reception.getId())) {
            JobClassInfoVO temp1 = getJobClassInfoVO("领用单", R.drawable.cashier_use_goods, UsingGoodsActivity.class);
            jobClassInfoVOs.add(temp1);

            JobClassInfoVO temp2 = getJobClassInfoVO("预售补领", R.drawable.beautician_job_weixin_shop_icon, ReplacementGoodsActivity.class);
            jobClassInfoVOs.add(temp2);
        }

        // Stocktaking and product stock follow the optional entries, so their positions shift when
        // those entries are hidden.
        JobClassInfoVO temp3 = getJobClassInfoVO("盘点单", R.drawable.beautician_stock_pd_icon, StocktakingListActivity.class);
        jobClassInfoVOs.add(temp3);

        JobClassInfoVO temp6 = getJobClassInfoVO("产品库存", R.drawable.pursh_icon, RepertActivity.class);
        jobClassInfoVOs.add(temp6);

        mGridView = (GridView) findViewById(R.id.id_stock_gridView);
        mAdapter = new MyGridAdapter(StockActivity.this, jobClassInfoVOs);
        mGridView.setAdapter(mAdapter);

    }

    /**
     * Packs a label, drawable id and target activity class into one menu entry.
     */
    private JobClassInfoVO getJobClassInfoVO(String name, int image, Class class1) {
        JobClassInfoVO temp0 = new JobClassInfoVO();
        temp0.name = name;
        temp0.imageId = image;
        temp0.classId = class1;
        return temp0;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.navBack:// 返回
                finish();
                break;
            default:
                break;

        }
    }

    private class MyGridAdapter extends SimpleBaseAdapter<JobClassInfoVO> {

        public MyGridAdapter(Context context, List<JobClassInfoVO> datas) {
            super(context, datas);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_jobclass_grid;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final JobClassInfoVO vo = getItem(position);
            ImageView imageView = holder.getView(R.id.id_job_grid_image);
            TextView textView = holder.getView(R.id.id_job_grid_text);

            imageView.setImageResource(vo.imageId);
            textView.setText(vo.name);

            // The listener is set again on every bind so that a recycled cell opens its current
            // entry's activity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent1 = new Intent();
                    // The target comes only from the class stored in the entry, and no extras are
                    // passed.
                    intent1.setClass(context, vo.classId);
                    startActivity(intent1);
                }
            });

            return convertView;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock;
    }
}
