/*
 * Shows a full-screen popup listing the chosen card-use entries, with their count, and lets the
 * user delete single entries or clear them all. The window keeps its own copy of the entries in
 * mList, which backs the adapter, and onListChange replaces that copy. Both delete and clear first
 * report to the WindowClickListener, then update mList, refresh the list and the count label.
 * setWindowClickListener must be called before any delete or clear tap, because both handlers call
 * the listener directly. Taps on the top, count or bottom areas only dismiss the window, while
 * emptying the list dismisses it as well.
 */
package com.obdebex.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.vo.usecard.CommitUseCardInfoVO;

import java.util.ArrayList;
import java.util.List;

public class UseCardWindow extends PopupWindow implements View.OnClickListener{

    private WindowClickListener windowClickListener;

    public interface WindowClickListener{

        void onItemClick(int index, String detailId, String serviceId);//单个清除时，传入清除的index、detailId和serviceId
        void onClear();//清空列表
    }

    /**
     * The fields declared below the constructor are already set when this body runs, because
     * instance initializers run right after super(context), so mList is non-null here.
     */
    public UseCardWindow(Context context, List<CommitUseCardInfoVO> list){
        super(context);

        this.context = context;

        mView = LayoutInflater.from(context).inflate(R.layout.window_usecard, null);
        mView.findViewById(R.id.window_usecard_top_view).setOnClickListener(this);
        mView.findViewById(R.id.window_usecard_selected_layout).setOnClickListener(this);
        mView.findViewById(R.id.window_usecard_bottom_view).setOnClickListener(this);
        mView.findViewById(R.id.window_usecard_clear).setOnClickListener(this);

        mListView = (ListView) mView.findViewById(R.id.window_usecard_listView);
        // The adapter is bound to mList while it is still empty, and onListChange then fills it
        // and refreshes the adapter.
        mAdapter = new MyAdapter(context, mList);
        mListView.setAdapter(mAdapter);
        onListChange(list);

        setContentView(mView);
        setFocusable(true);      //设置PopupWindow可获得焦点
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);      //设置PopupWindow的窗口的大小
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.UseCardWindowAnim);
        setBackgroundDrawable(new ColorDrawable(0x50000000));      // 设置PopupWindow的背景
    }


    private View mView;
    private Context context;
    private List<CommitUseCardInfoVO> mList = new ArrayList<>();
    private MyAdapter mAdapter;
    private ListView mListView;

    /**
     * Copies the entries into mList rather than keeping the caller's list, so deletions inside the
     * window do not shrink the caller's list. The count label shows the new size, for example "3"
     * for three entries, and an empty input shows "0" but leaves the window open.
     */
    public void onListChange(List<CommitUseCardInfoVO> list){
        mList.clear();
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();

        TextView textView = (TextView) mView.findViewById(R.id.window_usecard_selected);
        textView.setText(mList.size()+"");
    }




    private class MyAdapter extends SimpleBaseAdapter<CommitUseCardInfoVO> {

        public MyAdapter(Context context, List<CommitUseCardInfoVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_window_usecard;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final CommitUseCardInfoVO vo = (CommitUseCardInfoVO) getItem(position);

            TextView detail = (TextView) holder.getView(R.id.item_usecard_detail);
            TextView service = (TextView) holder.getView(R.id.item_usecard_service);
            TextView quantity = (TextView) holder.getView(R.id.item_usecard_quantity);
            ImageView delete = (ImageView) holder.getView(R.id.item_usecard_delete);

            detail.setText(vo.goodsname);
            service.setText(vo.servicename);
            quantity.setText(vo.quantity+"");

            // The listener receives the index the entry had when this row was bound, before the
            // entry is removed. Removing it and refreshing rebinds the rows, so the indices stay
            // current. With two entries, deleting index 0 leaves one entry and the label "1";
            // deleting the last one makes the size 0 and closes the window.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    windowClickListener.onItemClick(position, vo.detailid, vo.serviceid);
                    mList.remove(position);
                    mAdapter.notifyDataSetChanged();
                    TextView textView = (TextView) mView.findViewById(R.id.window_usecard_selected);
                    textView.setText(mList.size()+"");
                    if(mList.size() == 0){
                        dismiss();
                    }
                }
            });

            return convertView;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.window_usecard_top_view:
            case R.id.window_usecard_selected_layout:
            case R.id.window_usecard_bottom_view:
                dismiss();
                break;

            // Notifies the listener first, then empties mList, sets the label to "0" and closes
            // the window.
            case R.id.window_usecard_clear:
                windowClickListener.onClear();
                mList.clear();
                mAdapter.notifyDataSetChanged();
                TextView textView = (TextView) mView.findViewById(R.id.window_usecard_selected);
                textView.setText(mList.size()+"");
                dismiss();
                break;
        }
    }


    public void setWindowClickListener(WindowClickListener windowClickListener) {
        this.windowClickListener = windowClickListener;
    }
}
