/*
 * A full-screen popup for picking a region from a tree of CityVO entries, showing one level per
 * window. Tapping an entry with no children reports a one-element list holding that entry. Tapping
 * an entry with children remembers it in confirmVO and opens a nested CityWindow on the children;
 * that window's result comes back with the remembered entry inserted at the front, so a pick three
 * levels deep arrives as [top, middle, leaf]. The "all" header button reports null at the top
 * level, and only the path chosen so far when pressed in a nested window.
 */
package com.obdebex.view.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.vo.city.CityVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市窗口
 *
 */
public class CityWindow extends PopupWindow implements OnClickListener{

    private Context context;
    private View mView;
    private ListView mListView;
    private MyAdapter mAdapter;
    /**
     * The list given to the constructor is used as is and is changed by refreshList; nested
     * windows are given a copy (see chooseCity).
     */
    private List<CityVO> mList;
    /**
     * This is the single child window for the next level; it is created on first use and then
     * refilled for whichever entry was tapped.
     */
    private CityWindow mWindow;
    /**
     * Holds the entry whose children the child window is showing. It is read when the child
     * reports back, so it matches the entry opened most recently.
     */
    private CityVO confirmVO;
    private ItemClickListener itemClickListener;

    public CityWindow(Context context,List<CityVO> list){
        super(context);
        this.context=context;
        mList=list;
        mView=LayoutInflater.from(context).inflate(R.layout.window_contacts_list, null);
        init();
    }

    private void init(){
        //设置title
        ((TextView)mView.findViewById(R.id.head_title)).setText("选择");
        ((TextView)mView.findViewById(R.id.head_more)).setVisibility(View.VISIBLE);
        ((TextView)mView.findViewById(R.id.head_more)).setText("全部");
        //设置返回监听
        mView.findViewById(R.id.navBack).setOnClickListener(this);
        //查询全部
        mView.findViewById(R.id.head_more).setOnClickListener(this);
        mListView=(ListView) mView.findViewById(R.id.window_contacts_listView);
        //设置适配器
        mAdapter=new MyAdapter(context, mList);
        mListView.setAdapter(mAdapter);
        //为弹出窗口设置视图
        setContentView(mView);
        setFocusable(true);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        setAnimationStyle(R.style.FilterWindowAnim);
        setBackgroundDrawable(new ColorDrawable(0x50000000));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_more:
            // Null here means no specific region was chosen; a parent window turns it into a list
            // holding only its own remembered entry.
            itemClickListener.onClick(null);
            dismiss();
            break;
        case R.id.navBack:
            dismiss();
            break;

        }

    }

    /**
     * 回调接口
     *
     */
    public interface ItemClickListener{
        public void onClick(List<CityVO> list);
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    /**
     * 显示下一级选择窗口，回调时在列表首位添加已选区域
     * @param list
     */
    private void chooseCity(List<CityVO> list){
        if(mWindow==null){
            // The list is copied so that the child's later refreshList calls clear the copy, not
            // the entry's own child list.
            mWindow=new CityWindow(context, new ArrayList<CityVO>(list));
            mWindow.setItemClickListener(new ItemClickListener() {
                @Override
                public void onClick(List<CityVO> list) {
                    // For example, if the child's "all" button reports null, the result becomes
                    // [confirmVO]; a child pick of [leaf] becomes [confirmVO, leaf].
                    if (list == null) {
                        list = new ArrayList<CityVO>();
                    }
                    // Each level inserts at index 0 as the result passes back up, which builds the
                    // path from top to bottom.
                    list.add(0, confirmVO);
                    itemClickListener.onClick(list);
                    // Each level dismisses itself after its callback returns, so one pick closes
                    // every open level.
                    dismiss();
                }
            });
        }else{
            // The reused child keeps its original listener, which reads confirmVO when it is
            // called rather than when it was created.
            mWindow.refreshList(list);
        }
        mWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    private class MyAdapter extends SimpleBaseAdapter<CityVO>{

        public MyAdapter(Context context, List<CityVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_window_store;
        }

        @Override
        public View getItemView(int position, View convertView,ViewHolder holder) {
            final CityVO vo=getItem(position);
            TextView nameText=(TextView)holder.getView(R.id.window_item_text);
            ImageView checkImage=(ImageView)holder.getView(R.id.window_item_check);
            nameText.setText(vo.name);
            // Every row shows the same check icon; no selection state is tracked.
            checkImage.setImageResource(R.drawable.result_right);
            //监听
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An entry with a sub-list opens the next level; the pick there comes back
                    // with this entry in front.
                    if (vo.list != null && vo.list.size() > 0) {
                        // The parent is remembered before the child opens, because the child's
                        // callback puts it at the front of the result.
                        confirmVO = vo;
                        chooseCity(vo.list);
                        return;
                    }
                    // A leaf ends the chain here with a one-element list.
                    List<CityVO> list=new ArrayList<CityVO>();
                    list.add(vo);
                    itemClickListener.onClick(list);
                    dismiss();
                }
            });
            return convertView;
        }

    }

    /**
     * Replaces the contents in place and redraws. Because mList is the list given to the
     * constructor (or a copy, for a child window), that same list object is what gets changed.
     */
    public void refreshList(List<CityVO> list){
        mList.clear();
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

}
