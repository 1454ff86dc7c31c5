/*
 * A full-screen popup listing stores from a list supplied by the caller, with no network request.
 * The adapter is built in init, so the list must be ready when the constructor runs. Tapping a row
 * reports storeid and storename and dismisses the window. The "all" control reports an empty id
 * with a fixed label; background and cancel dismiss without reporting anything.
 */
package com.obdebex.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.ui.vo.StoreInfoVO;

import java.util.List;

public class StoreListWindow extends PopupWindow implements View.OnClickListener{

	private ItemClickListener itemClickListener;
	private ListView mListView;
	private Context context;
	private List<StoreInfoVO> storeList;
	private View mView;
	
	/**
	 * The list is handed to the adapter by reference, so the rows follow its contents when the
	 * adapter is refreshed.
	 */
	public StoreListWindow(Context context,List<StoreInfoVO> storeList) {
		super(context);
		this.context = context;
		this.storeList = storeList;
		mView = LayoutInflater.from(context).inflate(R.layout.window_store_list, null);
		init();
		
	}
	
	
	private void init(){
		mView.findViewById(R.id.window_background).setOnClickListener(this);
		mView.findViewById(R.id.window_cancel).setOnClickListener(this);
		mView.findViewById(R.id.window_all).setOnClickListener(this);
		mListView = (ListView) mView.findViewById(R.id.window_listView);
		mListView.setAdapter(new SimpleBaseAdapter<StoreInfoVO>(context, storeList) {
			
			@Override
			public int getItemResource() {
				return R.layout.item_window_filter;
			}

			@Override
			public View getItemView(int position, View convertView, SimpleBaseAdapter<StoreInfoVO>.ViewHolder holder) {
				final StoreInfoVO item = getItem(position);
				TextView textView = (TextView) holder.getView(R.id.window_item_text);
				textView.setText(item.storename);
				// Set again on each bind so recycled rows report the store they currently display.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// itemClickListener must be set before the window is shown, or a tap has
						// no receiver.
						itemClickListener.onClick(item.storeid,item.storename);
						dismiss();
					}
				});
				return convertView;
			}
		});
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
		case R.id.window_background:
			dismiss();
			break;
		case R.id.window_cancel:
			dismiss();
			break;
		// Reports an empty id, the same convention StockListWindow's warehouse query treats as "no
		// store filter".
		case R.id.window_all:
			itemClickListener.onClick("","全部门店");
			dismiss();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Hiding "all" forces the user to pick one specific store.
	 */
	public void setAllTextGONE()
	{
		mView.findViewById(R.id.window_all).setVisibility(View.GONE);
	}
	
	public void setBackgroundViewGONE()
	{
		mView.findViewById(R.id.window_background).setVisibility(View.GONE);
	}
	
	/**
	 * Same as in the stock list: bounds must be set before setCompoundDrawables or the arrow is
	 * drawn with zero size.
	 */
	public void setCancelTextTONav(){
		((TextView) mView.findViewById(R.id.window_cancel)).setText("");
		Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_left);
		drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
		((TextView) mView.findViewById(R.id.window_cancel)).setCompoundDrawables(drawable, null, null, null);
	}



	public interface ItemClickListener{
		public void onClick(String id,String name);
	}

}
