/*
 * A full-screen stock filter form that gathers four string choices (store id, warehouse id,
 * product class id, product type id) and hands them to a StockFilterListener. Tapping a row opens
 * a StockListWindow; its item callback writes the chosen id into a field and the chosen name into
 * that row's label. Confirm reports all four values and dismisses, and the header action resets
 * them all to empty. The store id comes from the constructor and is passed on to the warehouse
 * list, so the warehouse choices are scoped by it. setStockFilterListener must be called before
 * confirm is tapped, because tofilter calls the listener directly.
 */
package com.obdebex.view.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.ui.vo.StoreInfoVO;
import com.obdebex.vo.bill.BillFilterInfoVO;
import com.obdebex.vo.cost.PurshTaVo;

import java.util.ArrayList;
import java.util.List;

public class StockFilterWindow extends PopupWindow implements View.OnClickListener{

	private Context context;
	private View mView;
	
	private List<StoreInfoVO> storeList;
	private List<PurshTaVo> houseList;
	
	/**
	 * Set only by the constructor and cleared by the header reset. No picker here changes it, and
	 * when it is empty the warehouse request is sent without a storeid parameter.
	 */
	private String storeid = "";
	private String houseid = "";
	private String classid = "";
	private String type = "";

	private StoreListWindow storeWindow = null;
	private StockListWindow typeWindow = null;
	private StockListWindow ClassWindow = null;
	private StockListWindow houseWindow = null;
	
	private List<BillFilterInfoVO> stateList = new ArrayList<BillFilterInfoVO>();
	private List<BillFilterInfoVO> typeList = new ArrayList<BillFilterInfoVO>();
	private StockFilterListener stockFilterListener;

	/**
	 * A null storeids is stored as "", so storeid always holds a string when it is passed to the
	 * warehouse list or the listener.
	 */
	public StockFilterWindow(final Context context , String storeids) {
		super(context);
		this.context = context;
		this.storeid = storeids == null ? "" : storeids;
		mView = LayoutInflater.from(context).inflate(R.layout.window_stock_filter, null);
		init();
	}
	
	
	private void init(){


		mView.findViewById(R.id.navBack).setOnClickListener(this);
		((TextView)mView.findViewById(R.id.head_title)).setText("产品库存");
		mView.findViewById(R.id.window_stock_confirm).setOnClickListener(this);
		((TextView)mView.findViewById(R.id.head_more)).setText("清除");
		mView.findViewById(R.id.head_more).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.head_more).setOnClickListener(this);
		mView.findViewById(R.id.window_stock_house).setOnClickListener(this);
		mView.findViewById(R.id.window_stock_type).setOnClickListener(this);
		mView.findViewById(R.id.window_stock_class).setOnClickListener(this);
		storeList = AppContext.getContext().getUserVO().storeList;

		
		setContentView(mView);
		// A focusable popup takes input focus, so the back key dismisses it instead of reaching
		// the activity underneath.
		setFocusable(true);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.FilterWindowAnim);
		setBackgroundDrawable(new ColorDrawable(0x50000000));
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The reset also empties storeid. A confirm right after it reports four empty strings, and
		// the next warehouse list is unscoped.
		case R.id.head_more:
			storeid = "";
			houseid = "";
			classid = "";
			type = "";
			((TextView) mView.findViewById(R.id.window_stock_house_text)).setText("点击选择所属仓库");
			((TextView) mView.findViewById(R.id.window_stock_type_text)).setText("点击选择产品类型");
			((TextView) mView.findViewById(R.id.window_stock_class_text)).setText("点击选择产品分类");
			break;
		case R.id.navBack:
			dismiss();
			break;
		case R.id.window_stock_class:
			// The class and type windows are created on first tap and reused. Their lists are
			// fetched once, and the callback registered at creation keeps writing to this form.
			if(ClassWindow == null){
				ClassWindow = new StockListWindow(context,"class",null);
				ClassWindow.setItemClickListener(new StockListWindow.ItemClickListener() {
					
					@Override
					public void onClick(String id, String name) {
						classid = id;
						((TextView) mView.findViewById(R.id.window_stock_class_text)).setText(name);
					}
				});
			}

			// Shown over the activity's decor view, so the context given to the constructor must
			// be an Activity or this cast throws.
			ClassWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
			break;
		case R.id.window_stock_confirm:
			tofilter();
			break;
		case R.id.window_stock_house:
			// A new warehouse window is built on every tap, so each request carries the storeid
			// current at tap time, and the list is fetched again each time.
			houseWindow = new StockListWindow(context,"house",storeid);
			houseWindow.setItemClickListener(new StockListWindow.ItemClickListener() {
				
				@Override
				public void onClick(String id, String name) {
					houseid = id;

					((TextView) mView.findViewById(R.id.window_stock_house_text)).setText(name);
					
				}
			});
			houseWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
			break;
		case R.id.window_stock_type:
			if(typeWindow == null){
				typeWindow = new StockListWindow(context,"type",null);
				typeWindow.setItemClickListener(new StockListWindow.ItemClickListener() {
					
					@Override
					public void onClick(String id, String name) {
						type = id;
						((TextView) mView.findViewById(R.id.window_stock_type_text)).setText(name);
					}
				});
			}

			typeWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
			break;
		}
	}

	/**
	 * Passes the current values as they stand; an empty string means nothing was chosen for that
	 * field, either initially or after a reset.
	 */
	private void tofilter(){
		stockFilterListener.onClick(storeid,houseid,classid,type);
		dismiss();
		
	}
	public void setStockFilterListener(StockFilterListener stockFilterListener) {
		this.stockFilterListener = stockFilterListener;
	}


	/**
	 * The arguments arrive in the order store id, warehouse id, class id, type id.
	 */
	public interface StockFilterListener{
		public void onClick(String storeId,String poshId,String classid,String type);
	}
	
}
