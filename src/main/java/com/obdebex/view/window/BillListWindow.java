/*
 * A full-screen popup that lists BillFilterInfoVO entries, each shown as its name with its icon on
 * the left. Tapping a row reports that entry's id and name to an ItemClickListener and then closes
 * the window. The list passed to the constructor is given to the adapter, and the back button
 * closes the window without a callback.
 */
package com.obdebex.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.vo.bill.BillFilterInfoVO;

import java.util.List;

/**
 * 消费单（状态、类型）列表窗口
 *
 */
public class BillListWindow extends PopupWindow implements OnClickListener{

    private Context context;
    private View mView;
    private ItemClickListener itemClickListener;
    private ListView mListView;

    public BillListWindow(Context context,List<BillFilterInfoVO> list){
        super(context);
        this.context=context;
        mView=LayoutInflater.from(context).inflate(R.layout.window_bill_list, null);
        init(list);
    }

    private void init(List<BillFilterInfoVO> list){
        mView.findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView)mView.findViewById(R.id.head_title)).setText("消费单");
        mListView=(ListView) mView.findViewById(R.id.window_bill_listView);
        // Rows use the platform's simple_list_item_1 layout, so the single TextView is looked up
        // by android.R.id.text1.
        mListView.setAdapter(new SimpleBaseAdapter<BillFilterInfoVO>(context,list) {
            @Override
            public View getItemView(int position, View convertView,ViewHolder holder) {
                final BillFilterInfoVO vo=getItem(position);
                TextView nameText=(TextView)holder.getView(android.R.id.text1);
                nameText.setText(vo.name);
                // Text, background and icon are all set on every bind, because a recycled row view
                // may still carry another entry's values.
                nameText.setBackgroundColor(context.getResources().getColor(R.color.white));
                Drawable drawable=context.getResources().getDrawable(vo.imageId);
                // setCompoundDrawables uses the drawable's bounds as given, so the bounds are set
                // first from its minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameText.setCompoundDrawables(drawable, null, null, null);
                //条目点击
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //接口回调
                        itemClickListener.onClick(vo.id,vo.name);
                        //隐藏窗口
                        dismiss();
                    }
                });
                return convertView;
            }
            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }
        });

        setContentView(mView);
        setFocusable(true);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        setAnimationStyle(R.style.FilterWindowAnim);
        setBackgroundDrawable(new ColorDrawable(0x50000000));
    }

    /**
     * 回调接口
     *
     */
    public interface ItemClickListener{
        public void onClick(String id,String name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navBack:
            dismiss();
            break;
        // Only the back button is registered with this listener; any other id is ignored.
        default:
            break;
        }

    }

    /**
     * This must be set before a row is tapped, because the row listener calls it without a check.
     */
    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

}
