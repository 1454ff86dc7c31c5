/*
 * A store picker with single and multi selection, switched by setSelectType. In single mode,
 * tapping a row reports that store and dismisses. In multi mode, a tap toggles the isCheck flag on
 * the StoreInfoVO itself, and confirm joins every checked store into comma-separated id and name
 * strings. setChecked and cleanChedk preload or clear those flags. Because the selection lives on
 * the items of the caller's list, it persists between showings of the window.
 */
package com.obdebex.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.StringUtil;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.ui.vo.StoreInfoVO;

import java.util.Arrays;
import java.util.List;

public class StoreSelectWindow extends PopupWindow implements View.OnClickListener{

	private ItemClickListener itemClickListener;
	private ListView mListView;
	private Context context;
	private List<StoreInfoVO> storeList;
	private View mView;
	/**
	 * Starts in single mode, but the confirm button's visibility is set only by setSelectType, so
	 * until that call it stays as the layout defines it.
	 */
	private boolean isSingle = true;
	private MyAdapter mAdapter;
	
	public StoreSelectWindow(Context context,List<StoreInfoVO> storeList) {
		super(context);
		this.context = context;
		this.storeList = storeList;
		mView = LayoutInflater.from(context).inflate(R.layout.window_store_select, null);
		init();
		
	}
	
	
	private void init(){
		((TextView)mView.findViewById(R.id.head_title)).setText("选择门店");
		mView.findViewById(R.id.navBack).setOnClickListener(this);
		mView.findViewById(R.id.window_store_confirm).setOnClickListener(this);
		mListView = (ListView) mView.findViewById(R.id.window_listView);
		mAdapter = new MyAdapter(context, storeList);
		mListView.setAdapter(mAdapter);
		setContentView(mView);
		setFocusable(true);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.FilterWindowAnim);
		setBackgroundDrawable(new ColorDrawable(0x50000000));
		
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.navBack:
			dismiss();
			break;
		case R.id.window_store_confirm:
			getCheckedStore();
			break;
		default:
			break;
		}

	}

	
	private void getCheckedStore(){
		// Walks storeList in order; for example, checked stores with ids 3 and 7 and names A and C
		// give "3,7" and "A,C".
		String ids = "";
		String names = "";
		
		for(StoreInfoVO item:storeList){
			if(item.isCheck){
				if(StringUtil.isBlank(ids)){
					ids = item.storeid;
					names = item.storename;
				}else{
					ids = ids + "," + item.storeid;
					names = names + "," + item.storename;
				}
			}
		}
		// With nothing checked, a toast is shown and the window stays open, so the listener never
		// receives empty strings from this path.
		if(StringUtil.isBlank(ids)){
			AppToast.show("请选择门店");
		}else{
			itemClickListener.onClick(ids, names);	
			dismiss();
		}

	}
	
	/**
	 * The refresh redraws every row's icon for the new mode; confirm is shown only in multi mode,
	 * where it is the only way to report a choice.
	 */
	public void setSelectType(boolean isSingle){
		this.isSingle = isSingle;
		mAdapter.notifyDataSetChanged();
		if(isSingle){
			mView.findViewById(R.id.window_store_confirm).setVisibility(View.GONE);
		}else{
			mView.findViewById(R.id.window_store_confirm).setVisibility(View.VISIBLE);
		}
	}

	public void setChecked(String checkIds){
		// checkIds is a comma-separated id list, compare whole ids
		List<String> ids = Arrays.asList(checkIds.split(","));
		for(StoreInfoVO item:storeList){
			if(ids.contains(item.storeid)){
				item.isCheck = true;
			}else{
				// Ids not listed are unchecked, so this replaces the selection rather than adding
				// to it.
				item.isCheck = false;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	public void cleanChedk(){
		for(StoreInfoVO item:storeList){
			item.isCheck = false;
		}
		mAdapter.notifyDataSetChanged();
	}

	
	
	private class MyAdapter extends SimpleBaseAdapter<StoreInfoVO>{
		

		public MyAdapter(Context context, List<StoreInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_window_store;
		}

		@Override
		public View getItemView(int position, View convertView, SimpleBaseAdapter<StoreInfoVO>.ViewHolder holder){
			final StoreInfoVO item = getItem(position);
			TextView nameText = (TextView) holder.getView(R.id.window_item_text);
			ImageView checkImage = (ImageView) holder.getView(R.id.window_item_check);
			nameText.setText(item.storename);
			// Single mode shows the same icon on every row whatever its isCheck value.
			if(isSingle){
				checkImage.setImageResource(R.drawable.result_right);
			}else{
				if(item.isCheck){
					checkImage.setImageResource(android.R.drawable.checkbox_on_background);
				}else{
					checkImage.setImageResource(android.R.drawable.checkbox_off_background);
				}
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isSingle){
						itemClickListener.onClick(item.storeid,item.storename);
						dismiss();
					}else{
						// Toggles the shared item flag, then refreshes so the checkbox icon
						// matches it; mAdapter is this same adapter instance.
						item.isCheck = !item.isCheck;
						mAdapter.notifyDataSetChanged();
					}

				}
			});
			return convertView;
		}
	}
	

	public interface ItemClickListener{
		public void onClick(String id,String name);
	}

}
