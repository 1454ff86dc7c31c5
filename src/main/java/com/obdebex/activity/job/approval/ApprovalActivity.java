/*
 * Shows a grid of approval entries, each built from a name, an icon and a target activity class,
 * and starts that class when its cell is tapped. The list currently holds one entry, and the
 * adapter binds each item's icon and name and sets its click action.
 */
package com.obdebex.activity.job.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.vo.job.JobClassInfoVO;

import java.util.ArrayList;
import java.util.List;

/***
 * 审批Activity
 * 
 * 
 */
public class ApprovalActivity extends BaseActivity {

	private GridView mGridView;
	private MyGridAdapter mAdapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		 
		((TextView) this.findViewById(R.id.head_title)).setText("审批");
		this.findViewById(R.id.navBack).setOnClickListener(this);
		
		
		// The list order is the grid order.
		List<JobClassInfoVO> classList = new ArrayList<JobClassInfoVO>();
		
		classList.add(getJobClassInfoVO("呈报", R.drawable.approval_bao, CpostActivity.class));
		
		mGridView = (GridView) findViewById(R.id.id_approval_gridView);
        
 		mAdapter = new MyGridAdapter(this, classList);
		mGridView.setAdapter(mAdapter);
	}
	
	/**
	 * Packs the three values into a JobClassInfoVO that the adapter reads at bind time.
	 */
	private JobClassInfoVO getJobClassInfoVO(String name, int image, @SuppressWarnings("rawtypes") Class classId){
		
		JobClassInfoVO vo = new JobClassInfoVO();
		vo.name = name;
		vo.imageId = image;
		vo.classId = classId;
		
		return vo;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_approval;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		case R.id.navBack: // 返回
			this.finish();
			break;
		}
	}
 
	private class MyGridAdapter extends SimpleBaseAdapter<JobClassInfoVO>{
		
		public MyGridAdapter(Context context, List<JobClassInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_jobclass_grid;
		}

		@Override
		public View getItemView(int position, View convertView,ViewHolder holder) {
			final JobClassInfoVO vo = getItem(position);
			
			final ImageView image = (ImageView) holder.getView(R.id.id_job_grid_image);
			final TextView text = (TextView) holder.getView(R.id.id_job_grid_text);
			
			image.setImageResource(vo.imageId);
			text.setText(vo.name);
			
			// The listener is set again on every bind, replacing the old one on a recycled view,
			// so a tap always uses the vo of the current position.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
						// Only the entry with this name gets the "fragment" extra. Any other entry
						// starts its class with an empty intent.
						if(vo.name.equals("呈报"))
							intent.putExtra("fragment","CpostActivity");//呈报
					 
					intent.setClass(context, vo.classId);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	
	}

}
