/*
 * Shows the target types fetched from the server as a checklist and records each ticked type
 * directly in the static list TargetActivity.mList. init wires the header buttons, binds the
 * adapter to this screen's own mList and then starts the async query, whose callback appends the
 * parsed types and refreshes the list. Every row rebuilds its checkbox state from
 * TargetActivity.mList, and toggling it adds or removes entries there and sets RESULT_OK with an
 * Intent that carries no extras, so the choices live only in that shared list.
 */
package com.obdebex.activity.job.target;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.target.AddTargetInfoVO;
import com.obdebex.vo.target.TargetTypeInfoVO;

import java.util.ArrayList;
import java.util.List;

public class TargetTypeActivity extends BaseActivity{
	private List<TargetTypeInfoVO> mList = new ArrayList<TargetTypeInfoVO>();
	private ListView mListView;
	
	private MyAdapter mAdapter;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("目标类型");
		
		findViewById(R.id.navBack).setOnClickListener(this);
		title = (TextView) findViewById(R.id.head_more);
		title.setText("确定");
		title.setVisibility(View.VISIBLE);
		title.setOnClickListener(this);
				
		mListView = (ListView)findViewById(R.id.id_listView);
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
		queryTargetTypeTask();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Confirm and back both just finish, because each tick has already been written into
		// TargetActivity.mList when it changed.
		case R.id.head_more:// 确定
			this.finish();
			break;
		case R.id.navBack:// 返回
			this.finish();
			break;
		default:
			break;
		}
	}
	
	private void queryTargetTypeTask() {
		String token = AppContext.getContext().getToken();
		
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_TARGET_TYPE
					, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String resultJson) {
				TypeToken<List<TargetTypeInfoVO>> type = new TypeToken<List<TargetTypeInfoVO>>(){};
				List<TargetTypeInfoVO> list = new Gson().fromJson(resultJson, type.getType());

				// Parsed types are appended rather than replacing the list, so the adapter, which
				// holds this same list instance, sees them after the refresh.
				mList.addAll(list);
				
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String code) {
				
			}
		});
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_list;
	}
	
	private class MyAdapter extends SimpleBaseAdapter<TargetTypeInfoVO> {
		
		public MyAdapter(Context context, List<TargetTypeInfoVO> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int itemResoure,final View parent, ViewHolder holder) {
			final TargetTypeInfoVO infoVO = getItem(itemResoure);
			
			TextView title = (TextView)holder.getView(R.id.id_target_codename);
			title.setText(infoVO.codename);
			
			CheckBox checkBox = (CheckBox)holder.getView(R.id.id_target_type_checkbox);
			// The old listener is detached before the state is reset, so that setChecked on a
			// recycled row cannot fire the previous item's handler and add or remove entries in
			// the shared list.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(false);
			
			// The box is ticked when any stored entry's type equals this row's id; for example,
			// stored types 3 and 7 tick only the row whose id is 7.
			if(TargetActivity.mList.size() >0){
				for(int i=0; i<TargetActivity.mList.size(); i++){
					if(TargetActivity.mList.get(i).type == infoVO.id){
						checkBox.setChecked(true);
					}
				}
			}
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					// A newly ticked type is stored with a target value of 0, and its name is
					// copied from the row's codename.
					AddTargetInfoVO vo = new AddTargetInfoVO();;
					
					Intent data = new Intent();
					
					if(isChecked){
						vo.type = infoVO.id;
						vo.typename = infoVO.codename;
						vo.targetvalue = 0d;
						TargetActivity.mList.add(vo);
						
						TargetTypeActivity.this.setResult(Activity.RESULT_OK, data);
					}else{
						// Every entry with this type is removed, and i-- keeps the index on the
						// element that shifted down; for example, types 5, 5, 2 with id 5 remove
						// index 0 twice and leave only 2.
						for(int i=0; i<TargetActivity.mList.size(); i++){
							if(TargetActivity.mList.get(i).type == infoVO.id){
								TargetActivity.mList.remove(i--);
							}
						}
						TargetTypeActivity.this.setResult(Activity.RESULT_OK, data);
					}
				}
			});

			return parent;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_target_type;
		}
	}
}
